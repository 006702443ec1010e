/*
 * Reads the "my event" e-mail texts and the widgets that can be e-mailed, all in the constructor,
 * and the getters return what was read. The keys in "emailMyEventWidgets" become widgets in array
 * order, and unknown keys are dropped.
 */
package com.ixnelio.android.db.config.widgets;

import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.GenieWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "myEvent" widget, which e-mails the visitor a summary of their event: its texts and the
 * "My" widgets that can be sent ("emailMyEventWidgets", widget keys). The object may be null.
 */
public final class MyEventConfig extends BaseConfig {

    private final String mEmailMeMyEventDesc;
    private final String mEmailMeMyEventNoFavouritesText;
    private final String mEmailMeMyEventConfirmation;
    /**
     * Filled only by the constructor; duplicates in the array are kept, so a key listed twice
     * appears twice.
     */
    private final List<GenieWidget> mEmailMyEventWidgets = new ArrayList<GenieWidget>();

    protected MyEventConfig(JSONObject object) {
        super(GenieWidget.MY_EVENT, object);
        mEmailMeMyEventDesc = optString(object, "emailMeMyEventDesc");
        mEmailMeMyEventNoFavouritesText = optString(object, "emailMeMyEventNoFavouritesText");
        mEmailMeMyEventConfirmation = optString(object, "emailMeMyEventConfirmation");

        // The null check keeps optJSONArray off a null object; a missing or non-array value leaves
        // the list empty.
        final JSONArray widgets = (object == null) ? null : object.optJSONArray("emailMyEventWidgets");
        if (widgets != null) {
            for (int i = 0; i < widgets.length(); i++) {
                final GenieWidget w = GenieWidget.fromString(widgets.optString(i));
                // fromString gives NONE for "none" and for any unknown key, so both are skipped:
                // ["myAgenda", "x", "myNotes"] gives MY_AGENDA, MY_NOTES.
                if (w != GenieWidget.NONE) {
                    mEmailMyEventWidgets.add(w);
                }
            }
        }
    }

    public String getEmailMeMyEventConfirmation() {
        return mEmailMeMyEventConfirmation;
    }

    public String getEmailMeMyEventDesc() {
        return mEmailMeMyEventDesc;
    }

    public String getEmailMeMyEventNoFavouritesText() {
        return mEmailMeMyEventNoFavouritesText;
    }

    public List<GenieWidget> getEmailMyEventWidgets() {
        return mEmailMyEventWidgets;
    }
}
