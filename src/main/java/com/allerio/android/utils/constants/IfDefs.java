package com.allerio.android.utils.constants;

/**
 * Compile-time feature switches, in the spirit of C's #ifdef.
 */
public class IfDefs {
    /**
     * Debug aid: puts each entity's id in front of its name in lists and details.
     */
    private static final boolean SHOW_ENTITY_IDS = false;

    /**
     * On: downloadable rows open DownloadableDetailsActivity. Off: they show the old download
     * dialog (DownloadAlertDialogUtils).
     */
    private static final boolean USE_NEW_DOWNLOADABLES = true;

    public static boolean isShowEntityIdsEnabled() {
        return SHOW_ENTITY_IDS;
    }

    public static boolean isUseNewDownloadables() {
        return USE_NEW_DOWNLOADABLES;
    }
}
