/*
 * Runs once per process before any component and sets up the shared services in a fixed order. The
 * app context comes first, since the platform and its header helper are built from it. The logger,
 * the platform, the time formats for the device locale and the image loader follow. The static
 * getters give the context and the locale helper to code that has no Context of its own.
 */
package com.allerio.android;

import android.app.Application;
import android.content.Context;

import com.allerio.android.utils.Log;
import com.ixnelio.android.net.providers.NetworkHeaderUtils;
import com.ixnelio.android.platform.AndroidPlatform;
import com.ixnelio.android.platform.json.AndroidJsonManager;
import com.ixnelio.common.platform.PlatformManager;
import com.ixnelio.common.utils.date.TimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

/**
 * The application: sets up what the rest of the code uses unchecked (the platform, the logger,
 * the time formats and the image loader) before any screen or service runs.
 */
public class AlleRioApplication extends Application {

    private static Context sAppContext;
    private static final LocaleManager sLocaleManager = new LocaleManager();

    /**
     * The app's current language.
     */
    public static class LocaleManager {
        public String getCurrentLocale() {
            // The default locale is read on each call, so a changed default shows at once; the
            // result is a language code such as "de".
            return Locale.getDefault().getLanguage();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        Log.Logger().init("AlleRio", true);
        PlatformManager.init(new AndroidPlatform(sAppContext, new AndroidJsonManager(),
                new NetworkHeaderUtils(sAppContext)));
        TimeFormatter.init();
        TimeFormatter.resetFormatting(Locale.getDefault());
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(sAppContext));
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static LocaleManager getLocaleManager() {
        return sLocaleManager;
    }
}
