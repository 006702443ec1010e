/*
 * Android implementation of the shared platform interface: it returns the JSON manager and network
 * settings given to its constructor, and looks up the locale, logger and namespace from app-wide
 * singletons on each call.
 */
package com.ixnelio.android.platform;

import android.content.Context;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.common.platform.ILogger;
import com.ixnelio.common.platform.INetworkSettings;
import com.ixnelio.common.platform.IPlatform;
import com.ixnelio.common.platform.json.IJsonManager;

public class AndroidPlatform implements IPlatform {

	private Context mContext;
	private IJsonManager mJsonManager;
	private INetworkSettings mNetworkSettings;

	public AndroidPlatform(Context context, IJsonManager jsonManager,
			INetworkSettings networkSettings) {
		mContext = context;
		mJsonManager = jsonManager;
		mNetworkSettings = networkSettings;
	}

	@Override
	public String getCurrentLocale() {
		return AlleRioApplication.getLocaleManager().getCurrentLocale();
	}

	@Override
	public ILogger getLogger() {
		return Log.Logger();
	}

	@Override
	public IJsonManager getJsonManager() {
		return mJsonManager;
	}

	@Override
	public long currentNamespace() {
        // Reads the namespace from the datastore's config for the context given at construction;
        // false is passed here, whereas the post-delta code passes true after a remote config
        // change to fetch the config again.
        return DataStoreSingleton.getInstance(mContext).getConfig(mContext, false).getNamespace();
	}

	@Override
	public INetworkSettings getNetworkSettings() {
		return mNetworkSettings;
	}

}
