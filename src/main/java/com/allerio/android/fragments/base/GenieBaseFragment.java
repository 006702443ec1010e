/*
 * Gives each subclass the shared data store by passing the given context to
 * GenieActivityStaticMethods.getDataStore; it adds nothing else to Fragment.
 */
package com.allerio.android.fragments.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.allerio.android.activities.base.GenieActivityStaticMethods;
import com.ixnelio.android.db.datastore.DataStoreSingleton;

/**
 * Base of the app's plain fragments.
 */
public class GenieBaseFragment extends Fragment {

    public DataStoreSingleton getDataStore(final Context context) {
        return GenieActivityStaticMethods.getDataStore(context);
    }
}
