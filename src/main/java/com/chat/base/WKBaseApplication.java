package com.chat.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKNetworkPool;
import com.chat.base.utils.ActManagerUtils;
import com.chat.base.utils.AndroidUtilities;
import com.chat.base.utils.WindowInsetsActivityLifecycleCallbacks;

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

    /**
     * The holder class makes the single instance on the first getInstance, and class
     * initialization keeps that thread-safe.
     */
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
            // If the package is not found, versionName keeps its empty default.
            versionName = application.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // These set the URLs and the network pool that the models read, so init must run before
        // any request.
        AndroidUtilities.init(application);
        WKApiConfig.init(application);
        WKNetworkPool.get().initialize(application, true);
        // Every screen is padded above the navigation bar unless it handles its insets itself.
        application.registerActivityLifecycleCallbacks(new WindowInsetsActivityLifecycleCallbacks());
        ActManagerUtils.getInstance().init(application);
    }

    /**
     * Null until init has run.
     */
    public Context getContext() {
        return application;
    }

    /** The app's local database, holding the cached contacts (user_contact) that WKFriendStatusDB updates. */
    public SQLiteDatabase getDbHelper() {
        // Each call opens a handle of its own. CREATE TABLE IF NOT EXISTS lets any call be the
        // first, on a fresh install as well as later.
        SQLiteDatabase db = application.openOrCreateDatabase("wk_base.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS user_contact (uid TEXT PRIMARY KEY, is_friend INTEGER)");
        return db;
    }

    public String getFileDir() {
        return application.getFilesDir().getAbsolutePath();
    }
}
