package com.allerio.android.activities.base;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.allerio.android.R;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.datastore.DataStoreSingleton;

/**
 * Helpers shared by GenieBaseActivity and GenieTabActivity, which cannot share a superclass.
 */
public final class GenieActivityStaticMethods {

	/**
	 * Request code of the login screen launched for secure screens and login-gated actions.
	 */
	public static final int REQUEST_CODE_LOGIN = 5001;

	private GenieActivityStaticMethods() {
	}

	public static DataStoreSingleton getDataStore(final Context context) {
		return DataStoreSingleton.getInstance(context);
	}

	@SuppressWarnings("deprecation")
	public static void requery(final Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.requery();
		}
	}

	/**
	 * Starts the activity; a missing target is logged instead of crashing.
	 */
	public static void startActivityCarefully(final Activity activity, final Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.err("^ BASE: no activity for " + intent, e);
		}
	}

	public static boolean isInsideTab(final Activity activity) {
		return activity.getParent() instanceof TabActivity;
	}

	/**
	 * Inflates the layout inside the baseui frame: top action bar, filter box, content and bottom
	 * action bar.
	 */
	public static View inflateInFrame(final Activity activity, final int layoutResID) {
		final View frame = activity.getLayoutInflater().inflate(R.layout.baseui_frame, null);
		activity.getLayoutInflater().inflate(layoutResID, (ViewGroup) frame.findViewById(R.id.baseui_content), true);
		return frame;
	}
}
