package com.allerio.android.utils.intents;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The unit of navigation: one Intent, which may be null when no screen exists for the target.
 * Factories return it, dashboard modules store it and Navigation.navigateTo starts it.
 */
public class NavigationIntent implements Parcelable {

    public static final Parcelable.Creator<NavigationIntent> CREATOR = new Parcelable.Creator<NavigationIntent>() {
        @Override
        public NavigationIntent createFromParcel(final Parcel source) {
            return new NavigationIntent(source);
        }

        @Override
        public NavigationIntent[] newArray(final int size) {
            return new NavigationIntent[size];
        }
    };

    private final Intent mIntent;

    public NavigationIntent(final Intent intent) {
        mIntent = intent;
    }

    private NavigationIntent(final Parcel source) {
        if (source.readInt() == 1) {
            mIntent = Intent.CREATOR.createFromParcel(source);
        } else {
            mIntent = null;
        }
    }

    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        if (mIntent == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            mIntent.writeToParcel(dest, flags);
        }
    }
}
