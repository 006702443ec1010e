package com.ixnelio.android.db.config;

/**
 * A widget icon, as GenieMobileModule.getIcon returns it. Nothing reads its name, drawable or
 * variant, so none are kept.
 */
public class WidgetIcon {
}
