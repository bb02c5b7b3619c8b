package com.elvirex.im.local

import android.app.Application
import android.text.TextUtils
import cn.telrenix.im.crystalgift.CrystalGiftApplication
import cn.telrenix.im.file.GGFileApplication
import cn.telrenix.im.livekit.GGVideoApplication
import com.chat.base.WKBaseApplication
import com.chat.base.config.WKConfig
import com.chat.base.config.WKSharedPreferencesUtil
import com.chat.push.HonorPushRegistration
import com.chat.push.PushKeys
import com.chat.uikit.WKUIKitApplication
import com.chat.video.WKVideoApplication
import com.xinbida.wukongim.WKIM
import org.telegram.RlottieApplication

/**
 * The app. The base and the modules start only once the user has agreed to the privacy dialog
 * (MainActivity calls initializeServices() then); when that was done on an earlier launch, they
 * start here.
 */
class GGApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // MainActivity reads the settings and inits the base with these before any consent.
        WKBaseApplication.getInstance().packageName = packageName
        WKBaseApplication.getInstance().application = this
        // While the agreement dialog is still pending, nothing starts here; MainActivity calls
        // initializeServices() after consent.
        if (!WKSharedPreferencesUtil.getInstance().getBoolean("show_agreement_dialog_v2_20260906")) {
            // The base is initialised before the modules it serves.
            WKBaseApplication.getInstance().init(packageName, this)
            initializeServices()
        }
    }

    fun initializeServices() {
        // The IM sends as the signed-in user.
        if (!TextUtils.isEmpty(WKConfig.getInstance().token)) {
            // Without a token there is no signed-in user, so the IM uid is left as it is.
            WKIM.getInstance().uid = WKConfig.getInstance().uid
        }
        // Push registers for the session signed in now and again for each one after it.
        PushKeys.load(this)
        HonorPushRegistration.start(this)
        WKConfig.getInstance().addBusinessSessionListener { HonorPushRegistration.start(this) }
        // Animated stickers: its native library cannot load everywhere; init goes on without it.
        RlottieApplication.getInstance().init(this)
        WKUIKitApplication.getInstance().init(this)
        GGFileApplication.getInstance().init(this)
        CrystalGiftApplication.getInstance().init(this)
        WKVideoApplication.getInstance().init(this)
        GGVideoApplication.getInstance().init(this)
    }
}
