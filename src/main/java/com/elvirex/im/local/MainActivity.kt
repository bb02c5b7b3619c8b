/*
 * Runs the launch screen, then decides where the app opens. onCreate starts two timers, at 900 ms
 * and 2500 ms, and may fetch a remote launch config and load its image with Glide. Each timer and
 * load callback calls resolveLaunchFlow, which acts once: it either shows the image screen or
 * calls initView. The boolean fields, all changed on the main thread, control that choice.
 * initView then shows the agreement dialog or goes straight to gotoApp, which opens login, profile
 * completion or the main tabs and finishes this activity.
 */
package com.elvirex.im.local

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chat.base.WKBaseApplication
import com.chat.base.act.WKWebViewActivity
import com.chat.base.common.WKCommonModel
import com.chat.base.config.WKConfig
import com.chat.base.config.WKSharedPreferencesUtil
import com.chat.base.entity.LaunchConfig
import com.chat.base.ui.components.AlertDialog
import com.chat.base.ui.components.NormalClickableContent
import com.chat.base.ui.components.NormalClickableSpan
import com.chat.base.utils.AndroidUtilities
import com.chat.base.utils.LauncherRestartGuard
import com.chat.base.utils.language.WKMultiLanguageUtil
import com.chat.login.ui.PerfectUserInfoActivity
import com.chat.login.ui.WKLoginActivity
import com.chat.uikit.TabActivity
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.utils.WKLoggerUtils
import kotlin.ranges.coerceIn

class MainActivity:Activity() {
    /**
     * Set by the first resolveLaunchFlow call that passes its gates, so later timer or image
     * callbacks do nothing.
     */
    private var launchDecisionMade = false
    /**
     * Set by finishOperationalLaunch, so the skip tap and the auto-close timer start navigation
     * only once between them.
     */
    private var navigationStarted = false
    /**
     * Becomes true after the 900 ms timer; until then no launch decision is made, even if the
     * image is already loaded.
     */
    private var minimumLaunchTimeElapsed = false
    /**
     * Both stay null unless the image loads; resolveLaunchFlow shows the image screen only when
     * both are set.
     */
    private var operationalLaunch: LaunchConfig? = null
    private var operationalDrawable: Drawable? = null
    /**
     * True once the config fetch has ended in any way (usable image, no config, or failed load),
     * or at once when the agreement dialog is still pending.
     */
    private var operationalLoadFinished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the guard reports a duplicate launch, all setup, timers and config fetching are
        // skipped.
        if (LauncherRestartGuard.finishDuplicate(this)) {
            return
        }
        // Lets content draw into the display cutout area on API 28 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val params = window.attributes
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = params
        }
        hideSystemUI()
        hideSystemBars()
        setContentView(R.layout.activity_main)
        // While the agreement flag is set, no launch config is fetched. The load counts as
        // finished, so the 900 ms timer leads straight to the dialog.
        if (WKSharedPreferencesUtil.getInstance().getBoolean("show_agreement_dialog_v2_20260906")) {
            operationalLoadFinished = true
        } else {
            prepareOperationalLaunch()
        }
        // Non-forced attempt: if the image is already ready, it is shown; if the load is still
        // running, the decision waits for the load or the forced attempt.
        window.decorView.postDelayed({
            minimumLaunchTimeElapsed = true
            resolveLaunchFlow(force = false)
        }, 900)
        // Forced attempt: skips waiting for the image load. Example: an image ready at 3000 ms
        // arrives after this call has already chosen initView and is ignored.
        window.decorView.postDelayed({
            resolveLaunchFlow(force = true)
        }, 2500)
    }

    private fun prepareOperationalLaunch() {
        WKCommonModel.getInstance().getLaunchConfig { config ->
            if (config == null || config.enabled != 1 || config.image_url.isNullOrBlank() || isFinishing || isDestroyed) {
                operationalLoadFinished = true
                resolveLaunchFlow(force = false)
                return@getLaunchConfig
            }
            // The config and drawable are stored only on success, and always together.
            Glide.with(this).load(config.image_url).into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    operationalLaunch = config
                    operationalDrawable = resource
                    operationalLoadFinished = true
                    resolveLaunchFlow(force = false)
                }

                // If Glide clears the image before the decision, the null drawable makes
                // resolveLaunchFlow pick initView.
                override fun onLoadCleared(placeholder: Drawable?) {
                    operationalDrawable = null
                }

                // A failed image load is treated as finished without an image.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    operationalLoadFinished = true
                    resolveLaunchFlow(force = false)
                }
            })
        }
    }

    private fun resolveLaunchFlow(force: Boolean) {
        // Gate against repeat calls and against a closing activity.
        if (launchDecisionMade || navigationStarted || isFinishing || isDestroyed) return
        // The minimum time must always have passed. After that, only a forced call may go ahead
        // while the image load is still pending.
        if (!minimumLaunchTimeElapsed || (!force && !operationalLoadFinished)) return
        launchDecisionMade = true
        val config = operationalLaunch
        val drawable = operationalDrawable
        // enabled is checked again because both stored values must still be present and the config
        // active.
        if (config != null && drawable != null && config.enabled == 1) {
            showOperationalLaunch(config, drawable)
        } else {
            initView()
        }
    }

    private fun showOperationalLaunch(config: LaunchConfig, drawable: Drawable) {
        val contentView = findViewById<FrameLayout>(android.R.id.content)
        val launchView = FrameLayout(this).apply {
            setBackgroundColor(0xFFF6F8FC.toInt())
            tag = "operational_launch"
        }
        val imageView = ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageDrawable(drawable)
            contentDescription = getString(R.string.app_name)
        }
        launchView.addView(imageView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        // The skip button is added only when skippable is 1; otherwise the screen closes only
        // through the timer below.
        if (config.skippable == 1) {
            val skipButton = TextView(this).apply {
                text = "跳过"
                textSize = 14f
                setTextColor(Color.WHITE)
                setTypeface(typeface, Typeface.BOLD)
                gravity = Gravity.CENTER
                setBackgroundColor(0x66000000)
                setPadding(AndroidUtilities.dp2px(this@MainActivity, 16f), 0, AndroidUtilities.dp2px(this@MainActivity, 16f), 0)
                setOnClickListener { finishOperationalLaunch() }
            }
            launchView.addView(skipButton, FrameLayout.LayoutParams(
                AndroidUtilities.dp2px(this@MainActivity, 72f),
                AndroidUtilities.dp2px(this@MainActivity, 40f),
                Gravity.TOP or Gravity.END
            ).apply {
                topMargin = AndroidUtilities.dp2px(this@MainActivity, 48f)
                marginEnd = AndroidUtilities.dp2px(this@MainActivity, 16f)
            })
        }
        // The overlay is added on top of the inflated layout, so the layout stays underneath.
        contentView.addView(launchView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        // The configured duration is clamped to 1–10 s, for example 500 becomes 1000, 15000
        // becomes 10000, and 3000 stays 3000.
        contentView.postDelayed({ finishOperationalLaunch() }, config.duration_ms.coerceIn(1000, 10000).toLong())
    }

    private fun finishOperationalLaunch() {
        // Reached from both the skip tap and the timer. The flag lets only the first one through.
        if (navigationStarted || isFinishing || isDestroyed) return
        navigationStarted = true
        initView()
    }

    /**
     * Requests full-screen immersive mode through the decor view visibility flags, hiding the
     * status and navigation bars.
     */
    private fun hideSystemUI() {
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // 隐藏导航栏
                        or View.SYSTEM_UI_FLAG_FULLSCREEN    // 全屏
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY  // 沉浸模式
                )
    }

    /**
     * Hides the system bars through the compat insets controller, and lets a swipe show them for a
     * moment.
     */
    private fun hideSystemBars() {
        val decorView = window.decorView
        val windowInsetsController = ViewCompat.getWindowInsetsController(decorView)
        if (windowInsetsController != null) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
            windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }

    }
    /**
     * The same preference is read again here. Clearing it through the dialog's agree button makes
     * later launches skip the dialog.
     */
    fun initView() {
        if (WKSharedPreferencesUtil.getInstance().getBoolean("show_agreement_dialog_v2_20260906")) {
            showDialog()
        } else {
            gotoApp()
        }
    }

    private fun gotoApp() {
        // With no token, the user goes to login. With a token but an empty user name, the user
        // goes to profile completion. Otherwise the user goes to the main tabs.
        if (!TextUtils.isEmpty(WKConfig.getInstance().token)) {
            if (TextUtils.isEmpty(WKConfig.getInstance().userInfo.name)) {
                startActivity(Intent(this, PerfectUserInfoActivity::class.java))
            } else {
                val cmdManager = WKIM.getInstance().cmdManager
                // The RSA key is copied from the saved user info only when the IM command manager
                // has none and the saved key is not empty.
                if (TextUtils.isEmpty(cmdManager.rsaPublicKey)) {
                    val rsaPublicKey = WKConfig.getInstance().userInfo.rsa_public_key
                    if (!TextUtils.isEmpty(rsaPublicKey)) {
                        cmdManager.setRSAPublicKey(rsaPublicKey)
                    }
                }
                startActivity(Intent(this, TabActivity::class.java))
            }

        } else {
            val loginIntent = Intent(this, WKLoginActivity::class.java)
            // Passes on the incoming "from" extra, which defaults to 0 when it is absent.
            loginIntent.putExtra("from", intent.getIntExtra("from", 0))
            startActivity(loginIntent)
        }
        // Finishes in every branch, so this launcher screen leaves the back stack.
        finish()
    }

    /**
     * Builds the agreement text with two clickable ranges, and shows it in a dialog that cannot be
     * dismissed by tapping outside.
     */
    private fun showDialog() {
        val uAgreement = getString(R.string.main_user_agreement)
        val uPrivacy = getString(R.string.main_privacy_policy)
        val content = getString(R.string.dialog_content, uAgreement, uPrivacy)
        val stringBuilder = SpannableStringBuilder()
        stringBuilder.append(content)
        // The span range is found with indexOf, so dialog_content must contain the agreement name;
        // a -1 index gives an invalid span range.
        var startIndex = content.indexOf(uAgreement)
        stringBuilder.setSpan(
            NormalClickableSpan(
                true,
                ContextCompat.getColor(this, R.color.blue),
                NormalClickableContent(NormalClickableContent.NormalClickableTypes.Other, ""),
                object : NormalClickableSpan.IClick {
                    override fun onClick(view: View) {
                        if (WKMultiLanguageUtil.getInstance().switchType
                                .equals("cn")
                        ) {
                            showWebView("file:///android_asset/legal/user_agreement.html")
                        } else {
                            showWebView("file:///android_asset/legal/user_agreement.html")
                        }
                    }
                }), startIndex, startIndex + uAgreement.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Same lookup for the privacy policy name; only its first occurrence becomes clickable.
        startIndex = content.indexOf(uPrivacy)
        stringBuilder.setSpan(
            NormalClickableSpan(
                true,
                ContextCompat.getColor(this, R.color.blue),
                NormalClickableContent(NormalClickableContent.NormalClickableTypes.Other, ""),
                object : NormalClickableSpan.IClick {
                    override fun onClick(view: View) {
                        WKLoggerUtils.getInstance().d("")
                        if (WKMultiLanguageUtil.getInstance().switchType
                                .equals("cn")
                        ) {
                            showWebView("file:///android_asset/legal/privacy_policy.html")
                        } else {
                            showWebView("file:///android_asset/legal/privacy_policy.html")
                        }
                    }
                }), startIndex, startIndex + uPrivacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val dialogView = LayoutInflater.from(this).inflate(R.layout.privacy_agreement_dialog_view, null)

        val titleTv: TextView = dialogView.findViewById(R.id.titleTv)
        titleTv.text = getString(R.string.dialog_title)
        val contentTv: TextView = dialogView.findViewById(R.id.contentTv)
        contentTv.text = stringBuilder
        // Without LinkMovementMethod, the clickable spans would get no tap events.
        contentTv.movementMethod = LinkMovementMethod.getInstance()

        val dialog = AlertDialog.Builder(this).setView(dialogView).create()
        dialog.setCanceledOnTouchOutside(false)

        val okBtn: Button = dialogView.findViewById(R.id.agreeBtn)
        okBtn.setOnClickListener {
            // Agreeing clears the flag first, then runs base application and service setup. Only
            // then does it navigate, so the next activity starts after setup.
            WKSharedPreferencesUtil.getInstance().putBoolean("show_agreement_dialog_v2_20260906", false)
            WKBaseApplication.getInstance().init(WKBaseApplication.getInstance().packageName, WKBaseApplication.getInstance().application)
            dialog.dismiss()
            (application as GGApplication).initializeServices()
            gotoApp()
        }
        val cancelBtn: Button = dialogView.findViewById(R.id.disagreeBtn)
        // Declining closes the dialog and the activity without navigating, so the flag stays set
        // and the dialog shows again on the next launch.
        cancelBtn.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()

        // set width and height of dialog
        val window = dialog.window
        // Width is set to 88% of the screen once the dialog has been shown; for example, 1080 px
        // gives 950 px.
        window?.let {
            val params = it.attributes
            params.width = (AndroidUtilities.getScreenWidth() * 0.88f).toInt()
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = params
        }
    }

    /**
     * Opens the given URL, such as the bundled legal HTML asset, in the shared web view activity.
     */
    fun showWebView(url: String?) {
        val intent = Intent(this, WKWebViewActivity::class.java)
        intent.flags =  Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("url", url)
        startActivity(intent)
    }

}
