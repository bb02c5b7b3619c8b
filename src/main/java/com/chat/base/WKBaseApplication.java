package com.chat.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.chat.base.config.WKApiConfig;
import com.chat.base.utils.ActManagerUtils;
import com.chat.base.utils.AndroidUtilities;

/**
 * The app's shared base: holds the Application, its package and version for the modules.
 */
public class WKBaseApplication {
    public Application application;
    public String packageName;
    public String versionName = "";
    // Set to false while the app leaves for a system picker, so going to the background keeps the IM connection.
    public boolean disconnect = true;

    private WKBaseApplication() {
    }

    private static class WKBaseApplicationBinder {
        static final WKBaseApplication instance = new WKBaseApplication();
    }

    public static WKBaseApplication getInstance() {
        return WKBaseApplicationBinder.instance;
    }

    public void init(String packageName, Application application) {
        this.packageName = packageName;
        this.application = application;
        try {
            versionName = application.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        AndroidUtilities.init(application);
        WKApiConfig.init(application);
        ActManagerUtils.getInstance().init(application);
    }

    public Context getContext() {
        return application;
    }

    public String getFileDir() {
        return application.getFilesDir().getAbsolutePath();
    }
}
