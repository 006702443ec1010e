/*
 * Holds one dashboard module's widget type, key, label, icon name and set, navigation intent and
 * namespace, and carries them between Android components as a Parcelable. Both constructors look
 * up a badge counter from BadgeCounter for the widget and namespace instead of parcelling it, and
 * the latest count is cached in a mutable field. toEmail turns the module into parameters for an
 * event e-mail request through EmailMyEvent.
 */
package com.ixnelio.android.db.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.allerio.android.utils.intents.NavigationIntent;
import com.ixnelio.android.db.config.badgecount.BadgeCount;
import com.ixnelio.android.db.config.badgecount.BadgeCounter;
import com.ixnelio.android.db.config.widgets.WidgetConfig;

import java.util.List;

import org.apache.http.NameValuePair;

public class GenieMobileModule implements Parcelable {

    /**
     * Bundle keys shared by writeToParcel and the Parcel constructor; both sides must use the same
     * key for each field.
     */
    private static final String PARCEL_KEY_WIDGET = "widget_type";
    private static final String PARCEL_KEY_ICON_NAME = "icon_name";
    private static final String PARCEL_KEY_ICON_SET = "icon_set";
    private static final String PARCEL_KEY_INTENT = "intent";
    private static final String PARCEL_KEY_LABEL = "label_string";
    private static final String PARCEL_KEY_KEY = "key";
    private static final String PARCEL_KEY_NAMESPACE = "namespace";

    private final String mKey;
    private final GenieWidget mGenieWidget;
    private final BadgeCount mBadgeCounter;
    private final NavigationIntent mIntent;
    /**
     * Last value from performBadgeCount or setBadgeCount; it is not parcelled, so a copy rebuilt
     * from a Parcel starts at 0.
     */
    private int mBadgeCount;
    private final String mIconName;
    private final String mIconSet;
    private final long mNamespace;
    private final String mLabelString;
    /**
     * Emailer from the latest toEmail call, read again only by toString; not parcelled.
     */
    private EmailMyEvent.Emailer mEmailer;

    /**
     * Required by Parcelable for unmarshalling; delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<GenieMobileModule> CREATOR
        = new Parcelable.Creator<GenieMobileModule>() {

            @Override
            public GenieMobileModule createFromParcel(Parcel p) {
                return new GenieMobileModule(p);
            }

            @Override
            public GenieMobileModule[] newArray(int size) {
                return new GenieMobileModule[size];
            }
    };

    /**
     * The badge counter is obtained once here and kept for the module's whole life.
     */
    public GenieMobileModule(Context context,
                             long namespace,
                             String key,
                             NavigationIntent intent,
                             String labelString,
                             String iconName,
                             String iconSet,
                             GenieWidget widget) {
        mIntent = intent;
        mKey = key;
        mLabelString = labelString;
        mGenieWidget = widget;
        mNamespace = namespace;
        mIconName = iconName;
        mIconSet = iconSet;
        mBadgeCounter = new BadgeCounter().getBadgeForWidget(mGenieWidget, mNamespace);
    }


    /**
     * Reads the Bundle written by writeToParcel; the class loader lets the nested NavigationIntent
     * and the serialized GenieWidget be unmarshalled, and a missing namespace key reads as 0.
     */
    public GenieMobileModule(Parcel source) {
        Bundle b = source.readBundle(getClass().getClassLoader());
        mGenieWidget = (GenieWidget) b.getSerializable(PARCEL_KEY_WIDGET);
        mIconName = b.getString(PARCEL_KEY_ICON_NAME);
        mIconSet = b.getString(PARCEL_KEY_ICON_SET);
        mIntent = b.getParcelable(PARCEL_KEY_INTENT);
        mKey = b.getString(PARCEL_KEY_KEY);
        mLabelString = b.getString(PARCEL_KEY_LABEL);
        mNamespace = b.getLong(PARCEL_KEY_NAMESPACE);
        mBadgeCounter = new BadgeCounter().getBadgeForWidget(mGenieWidget, mNamespace);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBadgeCount() {
        return mBadgeCount;
    }

    /**
     * Uses the namespace argument, not the stored mNamespace, together with the stored icon name
     * and set.
     */
    public synchronized WidgetIcon getIcon(Context context, long namespace, WidgetConfig.IconType iconType) {
        return IconManager.getIcon(context, namespace, mIconName, mIconSet, iconType);
    }

    public String getKey() {
        return mKey;
    }

    public String getLabel() {
        return mLabelString;
    }

    public NavigationIntent getNavigationIntent() {
        return mIntent;
    }


    public GenieWidget getWidget() {
        return mGenieWidget;
    }

    /**
     * False when there is no NavigationIntent or it wraps no Intent.
     */
    public boolean hasValidIntent(){
        return (mIntent != null) && (mIntent.getIntent() != null);
    }
    /**
     * Runs the counter on every call and stores the result, which getBadgeCount returns until the
     * next run or setBadgeCount.
     */
    public int performBadgeCount(Context context) {
        mBadgeCount =  mBadgeCounter.perform(context);
        return mBadgeCount;
    }

    public void setBadgeCount(int count) {
        mBadgeCount = count;
    }

    /**
     * Adds this module's parameters for the event e-mail request to the list.
     *
     * @param loggedIn Set true if the user is logged in.
     * @param emailStrings The list the parameter(s) are added to.
     *
     */
    public void toEmail(boolean loggedIn, List<NameValuePair> emailStrings) {
        // A fresh EmailMyEvent per call fetches the database from the data store singleton. The
        // pair added can be null, e.g. for MY_VISITORS when not logged in, so the list may hold
        // null entries.
        mEmailer = new EmailMyEvent().getToEmailWidget(
            mGenieWidget,
            mNamespace,
            loggedIn);
        emailStrings.add(mEmailer.perform());

        // A guest's agenda e-mail also carries subsession favourites as a second parameter, while
        // a logged-in agenda request sends only the agendaitems flag.
        if (mGenieWidget == GenieWidget.MY_AGENDA && !loggedIn) {
            mEmailer = new EmailMyEvent().getSubsessionToEmailWidget(mNamespace, loggedIn);
            emailStrings.add(mEmailer.perform());
        }
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("GenieMobileModule [mBadgeCounter=");
        builder.append(mBadgeCounter);
        builder.append(", mGenieWidget=");
        builder.append(mGenieWidget);
        builder.append(", mIntent=");
        builder.append(mIntent);
        builder.append(", mIconName=");
        builder.append(mIconName);
        builder.append(", mIconSet=");
        builder.append(mIconSet);
        builder.append(", mKey=");
        builder.append(mKey);
        builder.append(", mLabelString=");
        builder.append(mLabelString);
        builder.append(", mNamespace=");
        builder.append(mNamespace);
        builder.append(", mEmailer=");
        builder.append(mEmailer);
        builder.append(", mBadgeCount=");
        builder.append(mBadgeCount);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Every field goes into one keyed Bundle, so the write order need not match the read order
        // in the Parcel constructor; the badge count, badge counter and emailer are not written.
        Bundle b = new Bundle(getClass().getClassLoader());
        b.putLong(PARCEL_KEY_NAMESPACE, mNamespace);
        b.putParcelable(PARCEL_KEY_INTENT, mIntent);
        b.putSerializable(PARCEL_KEY_WIDGET, mGenieWidget);
        b.putString(PARCEL_KEY_ICON_NAME, mIconName);
        b.putString(PARCEL_KEY_ICON_SET, mIconSet);
        b.putString(PARCEL_KEY_KEY, mKey);
        b.putString(PARCEL_KEY_LABEL, mLabelString);

        p.writeBundle(b);
    }
}
