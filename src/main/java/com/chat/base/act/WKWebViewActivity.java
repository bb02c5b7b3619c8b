/*
 * Hosts one web page inside the chat app and controls what that page may load and which native
 * bridge calls it may make. initPresenter reads the intent extras and decides whether the page is
 * a plain page, a short drama container, a live container or a dream factory entry; the last three
 * are business entries. A business entry first loads a session bootstrap document on each new
 * origin, through loadSessionPage and awaitBusinessBootstrap, before the real URL loads, and a
 * dream entry must also pass validateDreamPage. The WebViewClient callbacks move the shared
 * customerNavigation state through start, finish and failure, and record trustedMainFrameUrl when
 * a main frame finishes; each JsBridge handler checks isBridgeEnabledForCurrentPage before acting.
 * Authorization requests from the page fetch app info and an auth code, and are bound to the login
 * session, so logout, session changes or a new navigation abandon them.
 */
package com.chat.base.act;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.webkit.ScriptHandler;
import androidx.webkit.WebViewCompat;

import com.chat.base.R;
import com.chat.base.ads.TheaterInterstitial;
import com.chat.base.app.BusinessAuthorizationStore;
import com.chat.base.app.WKAppModel;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.common.DreamH5FailoverState;
import com.chat.base.common.DreamH5NodeSelector;
import com.chat.base.config.AccountStatusGate;
import com.chat.base.config.SessionBoundAuthorization;
import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKBinder;
import com.chat.base.config.WKConfig;
import com.chat.base.customer.CustomerDiagnostics;
import com.chat.base.customer.CustomerMediaUrl;
import com.chat.base.customer.CustomerNavigationState;
import com.chat.base.customer.WebLoadDiagnostics;
import com.chat.base.databinding.ActWebvieiwLayoutBinding;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChatChooseContacts;
import com.chat.base.endpoint.entity.ChatViewMenu;
import com.chat.base.endpoint.entity.ChooseChatMenu;
import com.chat.base.entity.AppInfo;
import com.chat.base.entity.AuthInfo;
import com.chat.base.entity.PopupMenuItem;
import com.chat.base.entity.ZhiwangModuleConfig;
import com.chat.base.glide.GlideUtils;
import com.chat.base.live.LiveEntryGate;
import com.chat.base.live.LiveMediaController;
import com.chat.base.live.LivePresentationPolicy;
import com.chat.base.live.LiveQaEntryScope;
import com.chat.base.live.LiveRoomPresentation;
import com.chat.base.net.AccountStatusCheck;
import com.chat.base.net.CFCandidatePool;
import com.chat.base.net.CFWebViewTunnel;
import com.chat.base.player.AliyunPlayerAdapter;
import com.chat.base.player.AliyunPlayerControlFactory;
import com.chat.base.player.AliyunPlayerRuntime;
import com.chat.base.player.PlayerSession;
import com.chat.base.player.ShortDramaEntryGate;
import com.chat.base.player.ShortDramaPlayerBridge;
import com.chat.base.player.ShortDramaPlayerLog;
import com.chat.base.player.ShortDramaPlayerTransport;
import com.chat.base.ui.Theme;
import com.chat.base.ui.components.AvatarView;
import com.chat.base.ui.components.BottomSheet;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKLogUtils;
import com.chat.base.utils.WKToastUtils;
import com.chat.base.utils.WebViewKeyboardInsets;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.JsonObject;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKSendOptions;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class WKWebViewActivity extends WKBaseActivity<ActWebvieiwLayoutBinding> {
    /**
     * Intent extra keys read by applyWindowInsets, initPresenter and initView.
     * INITIAL_STATE_UNOPENED is the only value of EXTRA_INITIAL_BUSINESS_STATE the code checks;
     * with it, a page that uses the state shell shows its unopened panel and loads no URL at all.
     */
    public static final String EXTRA_MODULE_NAME = "module_name";
    public static final String EXTRA_DREAM_FACTORY = "dream_factory_entry";
    public static final String EXTRA_INITIAL_BUSINESS_STATE = "initial_business_state";
    public static final String INITIAL_STATE_UNOPENED = "unopened";
    public static final String EXTRA_SIMPLE_NAVIGATION = "simple_navigation";
    public static final String EXTRA_SHORT_DRAMA_ENTRY_TOKEN = "short_drama_entry_token";
    public static final String EXTRA_LIVE_ENTRY_TOKEN = "live_entry_token";
    /**
     * These flags are set once in initPresenter from the intent. simpleNavigation replaces the
     * title bar with the business host bar. shortDramaContainer and liveContainer are true only
     * when the entry gate for that type accepted its token.
     */
    private boolean simpleNavigation;
    private boolean shortDramaContainer;
    private boolean liveContainer;
    /**
     * Whether the short drama page currently hides the host bar, status bar and system bars.
     * setShortDramaImmersive keeps this flag in step with the visibilities it saves.
     */
    private boolean shortDramaImmersive;
    /**
     * Set only for a live entry whose admission carried a QA scope. While the scope is not
     * current, the bridge is closed, and liveQaExpiry finishes the activity once the scope is
     * revoked.
     */
    private LiveQaEntryScope liveQaScope;
    private LiveMediaController liveMedia;
    private LiveRoomPresentation livePresentation;
    private final Handler liveQaHandler = new Handler(Looper.getMainLooper());
    /**
     * Polls the QA scope on the main thread. While the scope is current, the runnable posts itself
     * again after one second, or after the remaining time if that is shorter; for example, 400 ms
     * remaining reposts after 400 ms. Once the scope lapses, revokeIfExpired invalidates live
     * media and finishes the activity.
     */
    private final Runnable liveQaExpiry = new Runnable() {
        @Override
        public void run() {
            // Stops polling once the scope is gone or the activity is ending, so a post still
            // pending after finish does nothing.
            if (liveQaScope == null || isFinishing() || isDestroyed()) return;
            if (liveQaScope.current()) {
                liveQaHandler.postDelayed(this, Math.min(1000L, liveQaScope.remaining()));
                return;
            }
            liveQaScope.revokeIfExpired(() -> {
                if (liveMedia != null) liveMedia.invalidate();
                finish();
            });
        }
    };
    /**
     * System UI flags and bar visibilities saved when immersive mode starts and put back when it
     * ends.
     */
    private int shortDramaSystemUi;
    private int shortDramaHostBarVisibility;
    private int shortDramaStatusVisibility;
    /**
     * The player bridge, its request transport and the control factory that places player views in
     * shortDramaPlayerSurfaceHost. initPresenter creates all three for every entry type, not only
     * for short drama.
     */
    private ShortDramaPlayerBridge shortDramaPlayerBridge;
    private ShortDramaPlayerTransport shortDramaPlayerTransport;
    private AliyunPlayerControlFactory shortDramaPlayerControls;
    /**
     * Counter that grows by one for each native player event sent to the page, so the page
     * receives events in a known order.
     */
    private long shortDramaPlayerEventSequence;
    /**
     * Created in initListener only for short drama containers; onPageStarted tells it about each
     * page start.
     */
    private TheaterInterstitial theaterInterstitial;

    /**
     * Non-business pages handle the keyboard insets themselves; live and short drama entries use the base insets.
     */
    @Override
    protected void applyWindowInsets() {
        // Pages without a live or short drama token tag the decor view with
        // tag_window_insets_applied and pass keyboard handling to WebViewKeyboardInsets. onDestroy
        // disposes that instance.
        if (!getIntent().hasExtra(EXTRA_LIVE_ENTRY_TOKEN) && !getIntent().hasExtra(EXTRA_SHORT_DRAMA_ENTRY_TOKEN)) {
            getWindow().getDecorView().setTag(R.id.tag_window_insets_applied, true);
            keyboardInsets = new WebViewKeyboardInsets(this, wkVBinding.getRoot());
            return;
        }
        super.applyWindowInsets();
    }

    /**
     * Pending file chooser callbacks. onShowFileChooser stores the array form, and
     * onActivityResult delivers one result and then clears it.
     */
    ValueCallback<Uri[]> mUploadCallbackAboveL;
    ValueCallback<Uri> mUploadMessage;


    private WebViewKeyboardInsets keyboardInsets;

    /**
     * Request code that matches a file chooser result in onActivityResult to the chooser that
     * onShowFileChooser started.
     */
    private final int FILE_CHOOSER_RESULT_CODE = 101;

    /**
     * Conversation the page was opened from. initPresenter copies it from the intent, and the
     * getChannel handler returns it; channelType stays 0 when the extra is missing.
     */
    private String channelID;//频道id
    private byte channelType;

    @Override
    protected ActWebvieiwLayoutBinding getViewBinding() {
        return ActWebvieiwLayoutBinding.inflate(getLayoutInflater());
    }


    @Override
    protected void setTitle(TextView titleTv) {
        this.titleTv = titleTv;
        if (simpleNavigation) this.titleTv.setText("");
    }

    TextView titleTv;

    /**
     * The entry URL after initView has normalized it. Retries and reloads fall back to it, and a
     * successful dream failover replaces it with the new node URL.
     */
    private String initialUrl;
    /**
     * The orientation requested before a short drama entry changed it. initPresenter captures it
     * once per instance, and finish restores it.
     */
    private boolean entryOrientationCaptured;
    private int entryRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * The orientation gate checks orientation requests from the page and is reset at each page
     * start. The state machine supplies the states that renderBusinessState draws.
     */
    private final ShortDramaOrientationGate shortDramaOrientationGate = new ShortDramaOrientationGate();
    private final BusinessPageStateMachine businessPageState = new BusinessPageStateMachine();
    /**
     * The diagnostics session for web events, and the navigation tracker. Most methods check the
     * tracker's generation, active URL, failure state and canUseWebView before they touch the
     * WebView.
     */
    private final CustomerDiagnostics.Session customerTrace = new CustomerDiagnostics.Session();
    private final CustomerNavigationState customerNavigation = new CustomerNavigationState();
    /**
     * Time the current navigation started; customerWebEvent reports the time elapsed since then.
     */
    private long customerNavigationStarted = SystemClock.elapsedRealtime();
    /**
     * Login uid, token, session generation and business web session, captured in initPresenter.
     * isCustomerEntrySessionCurrent compares the first three with the current values, and
     * loadSessionPage writes the web session into the bootstrap document.
     */
    private String customerEntryUid;
    private String customerEntryToken;
    private String customerEntryWebSession;
    private long customerEntryGeneration;
    /**
     * Host taken from the navigation URL for diagnostics. customerWebEvent also uses it to choose
     * the category it reports.
     */
    private String customerResourceHost = "";
    /**
     * Version name of the system WebView package, read once per activity instance.
     */
    private final String customerWebViewVersion = customerWebViewVersion();
    /**
     * Actions behind the state panel's primary and return buttons in simple navigation.
     * renderBusinessState clears both for every state except AUTHORIZATION.
     */
    private Runnable businessPrimaryAction;
    private Runnable businessReturnAction;
    /**
     * onPageFinished sets these for a main frame that finished without error, and
     * disableBridgeForNavigation clears them. The bridge stays open only while the WebView's
     * current URL has the same origin as trustedMainFrameUrl.
     */
    private boolean trustedMainFrameActive;
    private String trustedMainFrameUrl;
    /**
     * True once the current main frame failed, timed out or lost its renderer. While it is set,
     * onPageFinished keeps the bridge closed and a dream onResume shows the failure panel.
     */
    private boolean mainFrameFailed;
    /**
     * True while the bootstrap document for a business origin is loading and being polled. During
     * this time, page callbacks, failover and the bridge do not act.
     */
    private boolean businessStoragePreparing;
    /**
     * Set when a bootstrap failed. A retry then reloads businessBootstrapTarget through the
     * bootstrap instead of using the active URL, and no dream failover is tried.
     */
    private boolean businessStorageFailed;
    /**
     * Lower-cased scheme and authority of each origin whose session storage has been reset. In a
     * business entry, a navigation to any other allowed origin goes through loadSessionPage first.
     */
    private final Set<String> preparedBusinessOrigins = new HashSet<>();
    /**
     * Attempt counter. Every bootstrap start or failure, every failover, session loss and destroy
     * increments it. A delayed poll or watchdog that carries an older value returns without
     * acting.
     */
    private int businessBootstrapSequence;
    /**
     * URL that the current bootstrap loads once the storage reset reports ready.
     */
    private String businessBootstrapTarget;
    /**
     * initPresenter registers this with WKConfig and onDestroy removes it. When the business
     * session changes, it runs on the UI thread, cancels any node selection and bootstrap, blanks
     * and hides the WebView, and finishes. Plain entries ignore it.
     */
    private final Runnable businessSessionInvalidated = () -> runOnUiThread(() -> {
        if (!isBusinessEntry() || wkVBinding == null) return;
        cancelDreamSelection();
        this.dreamFailover.invalidate();
        businessBootstrapSequence++;
        businessStoragePreparing = false;
        disableBridgeForNavigation();
        wkVBinding.webView.stopLoading();
        wkVBinding.webView.loadUrl("about:blank");
        wkVBinding.webView.setVisibility(View.INVISIBLE);
        finish();
    });
    /**
     * Handle of the document-start script installed for the active tunnel origin.
     * configureCfApiScript removes the previous handle before it adds a new one.
     */
    private ScriptHandler cfApiScript;
    /**
     * Pending 25-second timeout for the current navigation. It is kept so it can be removed when
     * the page finishes or fails, or when the activity exits.
     */
    private Runnable customerPageDeadline;
    /**
     * Set only when the account check returns ALLOW; each new check and each pause clears it.
     * While it is false, the dream WebView stays hidden, the bootstrap keeps waiting and the
     * bridge stays closed.
     */
    private boolean dreamAccountValidated;
    /**
     * Set when a dream page gets a 401 or 403 main-frame response. It blocks failover and switches
     * the failure message; beginCustomerPageLoad clears it.
     */
    private boolean dreamAccessDenied;
    /**
     * Failover bookkeeping and the node selection in progress. cancelDreamSelection drops the
     * selection on pause, finish, destroy and session loss.
     */
    private final DreamH5FailoverState dreamFailover = new DreamH5FailoverState();
    private DreamH5NodeSelector.Selection dreamSelection;
    /**
     * True after a failover loaded a new node. From then on, onPageStarted stops dream navigations
     * to any other origin unless the failover state reports that it has been entered.
     */
    private boolean dreamNodeReselected;
    /**
     * Whether the first dream load has already started, so onResume starts it only once.
     */
    private boolean dreamPageLoaded;
    /**
     * True between onResume and onPause. Together with the root view being shown, it decides
     * isDreamHostVisible.
     */
    private boolean dreamHostForeground;
    /**
     * The account check in progress. While it is non-null, validateDreamPage starts no second
     * check, and the result callback ignores a check that has been replaced.
     */
    private AccountStatusCheck dreamStatusCheck;
    /**
     * Every session-bound authorization captured for a business entry. abandonDreamAuthorizations
     * cancels and clears them on navigation, on destroy, and when a dream page pauses.
     */
    private final List<SessionBoundAuthorization> dreamAuthorizations = new ArrayList<>();
    /**
     * Counts dream load stages so that only the first 32 are also sent as diagnostics events.
     */
    private int dreamLoadStageEvents;
    private final Handler customerPageHandler = new Handler(Looper.getMainLooper());
    private final WebLoadDiagnostics dreamLoadDiagnostics = new WebLoadDiagnostics();
    /**
     * Business entries are the ones that use the session bootstrap, session-bound authorizations
     * and the ZhongheBusinessSession interface.
     */
    private boolean isBusinessEntry() {
        return shortDramaContainer || liveContainer || isDreamFactoryEntry();
    }

    private static String businessOrigin(String url) {
        Uri uri = Uri.parse(url);
        return (uri.getScheme() + "://" + uri.getAuthority()).toLowerCase(Locale.ROOT);
    }

    /**
     * For dream entries, installs the tunnel routing script so it runs at document start on the
     * selected candidate's origin only. It returns true when there is no dream entry or no active
     * candidate. If the asset cannot be read or the script cannot be added, it marks the candidate
     * failed, clears the tunnel and returns false, and the caller then shows the failure page.
     */
    private boolean configureCfApiScript() {
        if (!isDreamFactoryEntry()) return true;
        ScriptHandler previous = cfApiScript;
        if (previous != null) {
            // A failure to remove the old script is ignored, so a stale handle never blocks
            // installing the new one.
            try {
                previous.remove();
            } catch (RuntimeException ignored) {
            }
            cfApiScript = null;
        }
        CFCandidatePool.Candidate selected = CFWebViewTunnel.active();
        if (selected == null) return true;
        // Reads the whole asset in 4 KB chunks before decoding it as UTF-8.
        try (InputStream in = getAssets().open("cf-api-route.js")) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int size; (size = in.read(buffer)) != -1; ) {
                output.write(buffer, 0, size);
            }
            String source = output.toString("UTF-8");
            cfApiScript = WebViewCompat.addDocumentStartJavaScript(
                    wkVBinding.webView, source, Collections.singleton(selected.origin()));
            return true;
        } catch (Exception ex) {
            CFCandidatePool.get("dream").failSelected();
            CFWebViewTunnel.clear(() -> {
            });
            return false;
        }
    }

    /**
     * Non-business entries load the URL directly. A business entry finishes unless it still has
     * its entry session and the URL passes isTrustedWebUrl with a host. Otherwise the real URL is
     * not loaded here: a bootstrap document is loaded on the target origin with the WebView hidden
     * and the bridge closed, and onPageFinished passes control to awaitBusinessBootstrap.
     */
    private void loadSessionPage(String value) {
        if (!isBusinessEntry()) {
            wkVBinding.webView.loadUrl(value);
            return;
        }
        if (!isCustomerEntrySessionCurrent()) {
            finish();
            return;
        }
        Uri uri = Uri.parse(value);
        // Origin, not lower-cased, used as the bootstrap base URL, so that the reset script runs
        // against the storage of the target origin.
        String origin = uri.getScheme() + "://" + uri.getAuthority();
        if (!isTrustedWebUrl(value) || uri.getHost() == null) {
            finish();
            return;
        }
        dreamLoadStage("session_prepare");
        businessStoragePreparing = true;
        businessStorageFailed = false;
        mainFrameFailed = false;
        businessBootstrapTarget = value;
        // Captured so the 10-second watchdog below can fail only this attempt. By the time it
        // fires, a later attempt has a different sequence number, and a finished bootstrap has
        // cleared businessStoragePreparing.
        int attempt = ++businessBootstrapSequence;
        disableBridgeForNavigation();
        wkVBinding.webView.setVisibility(View.INVISIBLE);
        try (InputStream input = getAssets().open("business-session-reset.js")) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int size; (size = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, size);
            }
            // JSONObject.quote turns the expected session into a JavaScript string literal.
            // awaitBusinessBootstrap then polls window.__zhSessionReset and waits for the values
            // ready or failed.
            String header = "<html><head><meta charset='utf-8'></head><body><script>"
                    + "window.__zhExpectedSession=" + JSONObject.quote(customerEntryWebSession) + ";"
                    + output.toString("UTF-8") + "</script></body></html>";
            // A bootstrap document on the target origin resets the business session storage
            // before the real page is loaded.
            wkVBinding.webView.loadDataWithBaseURL(
                    origin + "/", header, "text/html", "UTF-8", null);
            // Watchdog: if the reset has reported neither ready nor failed after 10 seconds, this
            // attempt fails.
            customerPageHandler.postDelayed(() -> {
                if (businessStoragePreparing && businessBootstrapSequence == attempt) failBusinessBootstrap();
            }, 10000);
        } catch (Exception ex) {
            failBusinessBootstrap();
        }
    }

    /**
     * Marks both the storage and the main frame as failed, and increments the sequence so pending
     * polls and the watchdog stop. Short drama shows the authorization-failed state, with a
     * primary action that restarts the bootstrap for the same target. Other entries go to
     * showCustomerPageFailure, which skips dream failover because businessStorageFailed is set.
     */
    private void failBusinessBootstrap() {
        dreamLoadStage("session_prepare_failed");
        businessStorageFailed = true;
        mainFrameFailed = true;
        businessBootstrapSequence++;
        businessStoragePreparing = false;
        disableBridgeForNavigation();
        wkVBinding.webView.stopLoading();
        if (shortDramaContainer) {
            renderBusinessState(businessPageState.authorizationFailed());
            businessPrimaryAction = () -> loadSessionPage(businessBootstrapTarget);
        }
        else showCustomerPageFailure();
    }

    /**
     * Polls the bootstrap document every 50 ms. The attempt and the session are checked both
     * before the call and inside the JavaScript callback, because the callback arrives later and
     * the state may have changed. evaluateJavascript returns the value JSON-encoded, so the
     * strings are compared with their quotes.
     */
    private void awaitBusinessBootstrap(int attempt) {
        if (!businessStoragePreparing || attempt != businessBootstrapSequence) return;
        if (!isCustomerEntrySessionCurrent()) {
            finish();
            return;
        }
        wkVBinding.webView.evaluateJavascript("window.__zhSessionReset", result -> {
            if (!businessStoragePreparing || attempt != businessBootstrapSequence) return;
            if (!isCustomerEntrySessionCurrent()) {
                finish();
                return;
            }
            if ("\"ready\"".equals(result)) {
                // Dream pages keep waiting until the account check has passed.
                if (isDreamFactoryEntry() && !dreamAccountValidated) {
                    customerPageHandler.postDelayed(() -> awaitBusinessBootstrap(attempt), 50);
                    return;
                }
                // The order matters. The origin is recorded as prepared before the load, so
                // onPageStarted and handleMainFrameNavigation let the target through instead of
                // starting another bootstrap. beginCustomerPageLoad starts navigation tracking
                // before the load is issued.
                String target = businessBootstrapTarget;
                dreamLoadStage("session_ready");
                preparedBusinessOrigins.add(businessOrigin(target));
                businessStoragePreparing = false;
                beginCustomerPageLoad(target);
                // The tunnel script must be installed before the real page starts; if it cannot be
                // installed, the page is not loaded.
                if (!configureCfApiScript()) {
                    showCustomerPageFailure();
                    return;
                }
                // Replace the bootstrap document with the real page.
                wkVBinding.webView.loadUrl(target);
                wkVBinding.webView.setVisibility(View.VISIBLE);
            } else if ("\"failed\"".equals(result)) {
                failBusinessBootstrap();
            } else {
                // Any other value, including null while the reset script has not run yet, means
                // not ready, so polling continues.
                customerPageHandler.postDelayed(() -> awaitBusinessBootstrap(attempt), 50);
            }
        });
    }

    /**
     * Removes the pending timeout if there is one; with no timeout pending, only the field is
     * cleared.
     */
    private void cancelCustomerPageDeadline() {
        if (customerPageDeadline != null) customerPageHandler.removeCallbacks(customerPageDeadline);
        customerPageDeadline = null;
    }

    /**
     * Starts tracking a new navigation in customerNavigation and resets the per-navigation
     * diagnostics. Short drama containers stop here, with no timeout and no panel change. Other
     * entries replace the old timeout with a 25-second one bound to this generation and start
     * time. When it fires and still applies, it marks the frame failed, closes the bridge, stops
     * loading and shows the failure page.
     */
    private void beginCustomerPageLoad(String url) {
        dreamAccessDenied = false;
        customerNavigation.start(url);
        customerNavigationStarted = SystemClock.elapsedRealtime();
        customerResourceHost = CustomerMediaUrl.resourceHost(url);
        if (isDreamFactoryEntry()) dreamLoadDiagnostics.target(url);
        dreamLoadStage("navigation_requested");
        if (shortDramaContainer) return;
        cancelCustomerPageDeadline();
        int generation = customerNavigation.generation();
        long started = customerNavigationStarted;
        mainFrameFailed = false;
        if (liveContainer) renderBusinessState(businessPageState.loading());
        else wkVBinding.businessStatePanel.setVisibility(View.GONE);
        // A dream page stays hidden until the account check has passed; awaitBusinessBootstrap and
        // the onResume path make it visible afterwards.
        wkVBinding.webView.setVisibility(isDreamFactoryEntry() && !dreamAccountValidated
                ? View.INVISIBLE : View.VISIBLE);
        Runnable deadline;
        customerPageDeadline = deadline = () -> {
            // The deadline acts only if customerNavigation.timeout accepts its generation and the
            // time elapsed since its start.
            if (isFinishing() || isDestroyed()
                    || !customerNavigation.timeout(generation, SystemClock.elapsedRealtime() - started)) {
                return;
            }
            mainFrameFailed = true;
            disableBridgeForNavigation();
            // -1001 is the error code this class reports for its own navigation timeout.
            customerWebEvent("web_timeout", -1001);
            wkVBinding.webView.stopLoading();
            showCustomerPageFailure();
        };
        customerPageHandler.postDelayed(deadline, 25000);
    }

    /**
     * Dream entries show nothing while the host is hidden; onResume shows the failure later
     * because mainFrameFailed is set. A dream failure first tries an automatic failover, unless
     * access was denied, the bootstrap failed or failover has already been entered. If a selection
     * is already running, or a new one starts, the switching panel stays up instead of the error
     * page.
     */
    private void showCustomerPageFailure() {
        if (isDreamFactoryEntry() && !isDreamHostVisible()) return;
        if (isDreamFactoryEntry() && !dreamAccessDenied && !businessStorageFailed
                && !dreamFailover.hasEntered()
                && (dreamFailover.isSelecting() || startDreamFailover(false))) {
            return;
        }
        showCustomerPageFailureWithoutFailover();
    }

    /**
     * Shows the unavailable panel for every entry except short drama, which uses
     * renderBusinessState instead. The primary button offers node reselection while a dream
     * failover is still possible, and otherwise plain retry; both go through retryCustomerPage.
     * The return button finishes.
     */
    private void showCustomerPageFailureWithoutFailover() {
        if (shortDramaContainer || isFinishing() || isDestroyed()) return;
        cancelCustomerPageDeadline();
        // A WebView destroyed after a renderer loss is not touched.
        if (customerNavigation.canUseWebView()) wkVBinding.webView.setVisibility(View.INVISIBLE);
        wkVBinding.progress.setVisibility(View.GONE);
        wkVBinding.businessStatePanel.setVisibility(View.VISIBLE);
        wkVBinding.businessStateProgress.setVisibility(View.GONE);
        wkVBinding.businessStateTitle.setText(R.string.business_state_page_unavailable_title);
        wkVBinding.businessStateMessage.setText(dreamAccessDenied
                ? R.string.dream_state_access_denied : R.string.business_state_page_unavailable_message);
        wkVBinding.businessStatePrimary.setText(isDreamFactoryEntry()
                && !dreamAccessDenied && !dreamFailover.hasEntered()
                ? R.string.dream_state_reselect : R.string.business_state_retry);
        wkVBinding.businessStatePrimary.setVisibility(View.VISIBLE);
        wkVBinding.businessStatePrimary.setOnClickListener(v -> retryCustomerPage());
        wkVBinding.businessStateReturn.setText(R.string.business_state_return);
        wkVBinding.businessStateReturn.setVisibility(View.VISIBLE);
        wkVBinding.businessStateReturn.setOnClickListener(v -> finish());
    }

    /**
     * Shorthand that passes allowedRecoveryFailure as false; only the host lookup error path in
     * onReceivedError passes true.
     */
    private boolean startDreamFailover(boolean userInitiated) {
        return startDreamFailover(userInitiated, false);
    }

    /**
     * Starts choosing another dream node and returns whether a selection began. It needs a visible
     * dream host, a current session, a live WebView and a navigation URL that has an origin. The
     * failover state returns an attempt number, and 0 means no attempt is allowed; manual attempts
     * come from the retry button, automatic ones from load failures. It then marks the current
     * tunnel candidate failed, stops and hides the page, and shows the switching panel with only a
     * return button.
     */
    private boolean startDreamFailover(
            boolean userInitiated, boolean allowedRecoveryFailure) {
        if (!isDreamFactoryEntry() || dreamAccessDenied || !isCustomerEntrySessionCurrent()
                || !isDreamHostVisible() || isFinishing()
                || isDestroyed() || !customerNavigation.canUseWebView()) return false;
        int attempt;
        int generation = customerNavigation.generation();
        String navigationUrl = customerNavigation.activeUrl();
        if (TextUtils.isEmpty(DreamH5FailoverState.origin(navigationUrl))) return false;
        if (userInitiated) attempt = dreamFailover.beginManual();
        else attempt = dreamFailover.beginAutomatic(
                initialUrl, customerNavigation.activeUrl());
        if (attempt == 0) return false;
        CFCandidatePool.get("dream").failSelected();

        cancelDreamSelection();
        cancelCustomerPageDeadline();
        // Incrementing the sequence and clearing the preparing flag cancel any bootstrap that is
        // still in progress.
        businessBootstrapSequence++;
        businessStoragePreparing = false;
        disableBridgeForNavigation();
        wkVBinding.webView.stopLoading();
        wkVBinding.webView.setVisibility(View.INVISIBLE);
        wkVBinding.businessStatePanel.setVisibility(View.VISIBLE);
        wkVBinding.businessStateProgress.setVisibility(View.VISIBLE);
        wkVBinding.businessStateTitle.setText(R.string.dream_state_switching);
        wkVBinding.businessStateMessage.setText(R.string.dream_state_switching_message);
        wkVBinding.businessStatePrimary.setVisibility(View.GONE);
        wkVBinding.businessStateReturn.setVisibility(View.VISIBLE);
        wkVBinding.businessStateReturn.setOnClickListener(v -> finish());
        customerWebEvent(userInitiated ? "dream_manual_retry" : "dream_node_reselect", 0);
        int failoverAttempt = attempt;
        // The selector skips the nodes already excluded by the failover state and calls back with
        // a node URL and whether that node was reachable.
        dreamSelection = DreamH5NodeSelector.selectExcluding(
                dreamFailover.exclusions(), allowedRecoveryFailure, (nodeUrl, reachable) -> {
            // The result is dropped if the activity, session, visibility, navigation generation or
            // URL has changed, or if the failover state rejects this attempt number. This way a
            // late answer cannot load a page for a navigation that has been replaced.
            if (isFinishing() || isDestroyed() || !isCustomerEntrySessionCurrent()
                    || !isDreamHostVisible()
                    || generation != customerNavigation.generation()
                    || !customerNavigation.matches(navigationUrl)
                    || !dreamFailover.finish(failoverAttempt)) return;
            dreamSelection = null;
            if (reachable && !TextUtils.isEmpty(nodeUrl)) {
                // The node's origin is added to TRUSTED_DREAM_ORIGINS before the load; without it,
                // isTrustedWebUrl would reject the node and requestPageReload would return. All
                // load flags are reset, and requestPageReload runs the account check again.
                trustDreamH5Node(nodeUrl);
                initialUrl = nodeUrl;
                dreamNodeReselected = true;
                mainFrameFailed = false;
                businessStorageFailed = false;
                dreamPageLoaded = false;
                dreamAccountValidated = false;
                requestPageReload(ShortDramaWebViewPolicy.ReloadTrigger.ERROR_RETRY, nodeUrl);
            } else {
                // With no reachable node, the plain error page is shown.
                showCustomerPageFailureWithoutFailover();
            }
        });
        return true;
    }

    /**
     * True only while the activity is resumed and its root view is shown. While it is false, dream
     * loads, failures and failover wait.
     */
    private boolean isDreamHostVisible() {
        return dreamHostForeground && wkVBinding != null && wkVBinding.getRoot().isShown();
    }

    private void cancelDreamSelection() {
        if (dreamSelection != null) dreamSelection.cancel();
        dreamSelection = null;
    }

    /**
     * Handler for the failure panel's primary button. A dream page whose failover is still
     * available gets a manual node selection, and a tap while a selection is running is ignored.
     * Otherwise, a destroyed WebView recreates the activity and a changed session finishes it. The
     * target is the bootstrap target after a bootstrap failure, or else the active navigation URL;
     * if that is empty or fails isTrustedWebUrl, initialUrl is used.
     */
    private void retryCustomerPage() {
        if (isDreamFactoryEntry() && !dreamAccessDenied && !businessStorageFailed
                && !dreamFailover.hasEntered()) {
            if (dreamFailover.isSelecting()) return;
            if (startDreamFailover(true)) return;
        }
        if (!customerNavigation.canUseWebView()) {
            recreateCustomerWebView();
            return;
        }
        if (!isCustomerEntrySessionCurrent()) {
            finish();
            return;
        }
        String target = businessStorageFailed ? businessBootstrapTarget
                : customerNavigation.activeUrl();
        if (TextUtils.isEmpty(target) || !isTrustedWebUrl(target)) target = initialUrl;
        if (TextUtils.isEmpty(target) || !isTrustedWebUrl(target)) {
            finish();
            return;
        }
        requestPageReload(ShortDramaWebViewPolicy.ReloadTrigger.ERROR_RETRY, target);
    }

    /**
     * True when the uid and token captured at entry still match and no logout is in progress. For
     * business entries only, the session generation must also be unchanged. Loads, bridge calls
     * and authorizations check this, so a login change between two calls stops them.
     */
    private boolean isCustomerEntrySessionCurrent() {
        return (!isBusinessEntry()
                || customerEntryGeneration == WKConfig.getInstance().getSessionGeneration())
                && !WKConfig.getInstance().isLoggingOut()
                && TextUtils.equals(customerEntryUid, WKConfig.getInstance().getUid())
                && TextUtils.equals(customerEntryToken, WKConfig.getInstance().getToken());
    }

    /**
     * Records the stage time, for dream entries only. After 32 calls, stages are still recorded in
     * the diagnostics but are no longer sent as events.
     */
    private void dreamLoadStage(String stage) {
        if (!isDreamFactoryEntry()) return;
        dreamLoadDiagnostics.stage(stage, SystemClock.elapsedRealtime());
        if (dreamLoadStageEvents++ < 32) customerWebEvent("dream_load_stage", 0);
    }

    private void customerWebEvent(String event, int errorCode) {
        customerWebEvent(event, errorCode, null);
    }

    /**
     * Sends one diagnostics event with the time elapsed since the navigation started. Events whose
     * name starts with dream_ carry the automatic failover attempt count instead of the navigation
     * generation. Visibility is measured only while the WebView is usable. Dream entries also
     * attach a snapshot of the load diagnostics, with the failing URL.
     */
    private void customerWebEvent(String event, int errorCode, String failingUrl) {
        customerTrace.event(event, "", "",
                SystemClock.elapsedRealtime() - customerNavigationStarted,
                errorCode, event.startsWith("dream_")
                ? dreamFailover.automaticAttempts() : customerNavigation.generation(),
                wkVBinding != null && customerNavigation.canUseWebView()
                        && CustomerDiagnostics.visible(wkVBinding.webView),
                "webview", customerResourceHost,
                "support.webhost-three.example".equals(customerResourceHost) ? "customer_service"
                        : isDreamFactoryEntry() ? "dream" : "other", customerWebViewVersion,
                isDreamFactoryEntry()
                        ? dreamLoadDiagnostics.snapshot(
                                failingUrl, SystemClock.elapsedRealtime())
                        : Collections.emptyMap());
    }

    /**
     * Returns unavailable below API 26, where the current WebView package cannot be queried, and
     * also when the lookup throws or reports no version name.
     */
    private static String customerWebViewVersion() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageInfo info = WebView.getCurrentWebViewPackage();
                if (info != null && info.versionName != null) return info.versionName;
            }
        } catch (RuntimeException ignored) {
        }
        return "unavailable";
    }

    // ==================== jsBridge ====================
    private static final String SHORT_DRAMA_PLAYER_LOG_TAG = "ShortDramaPlayer";

    // The bridge is enabled only for a finished, trusted main frame on the same origin.
    private boolean isBridgeEnabledForCurrentPage() {
        // A QA scope that has lapsed closes the bridge before any other check.
        if (liveQaScope != null && !liveQaScope.current()) return false;
        // Business entries also need a finished bootstrap and an unchanged session, and dream
        // entries need a passed account check.
        if (isBusinessEntry() && (businessStoragePreparing || !isCustomerEntrySessionCurrent())) {
            return false;
        }
        if (isDreamFactoryEntry() && !dreamAccountValidated) return false;
        // Finally, the WebView must still be usable and a main frame must have finished in
        // onPageFinished. The URL now shown must also pass isTrustedWebUrl and have the same
        // scheme, host and port as that finished frame.
        return customerNavigation.canUseWebView()
                && trustedMainFrameActive && !TextUtils.isEmpty(trustedMainFrameUrl)
                && isTrustedWebUrl(wkVBinding.webView.getUrl())
                && sameWebOrigin(trustedMainFrameUrl, wkVBinding.webView.getUrl());
    }

    // Hosts whose pages may be loaded in this WebView.
    private static final String[] TRUSTED_WEBVIEW_HOSTS = {
            "webhost-one.example",
            "theater.example",
            "webhost-two.example",
            "app.webhost-two.example",
            "localhost",
            "127.0.0.1",
            "10.0.2.2"
    };

    public static void trustDreamH5Node(String value) {
        if (TextUtils.isEmpty(value)) return;
        Uri uri = Uri.parse(value);
        if (!"https".equalsIgnoreCase(uri.getScheme())
                || TextUtils.isEmpty(uri.getHost())
                || !TextUtils.isEmpty(uri.getUserInfo())
                || !TextUtils.isEmpty(uri.getQuery())
                || !TextUtils.isEmpty(uri.getFragment())
                || !TextUtils.isEmpty(uri.getPath())) return;
        TRUSTED_DREAM_ORIGINS.add(uri.getScheme().toLowerCase(Locale.ROOT) + "://"
                + uri.getAuthority().toLowerCase(Locale.ROOT));
    }

    /**
     * A concurrent set, so it can be read and updated from different threads.
     */
    private static final Set<String> TRUSTED_DREAM_ORIGINS =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    private static boolean isTrustedWebUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (url.startsWith("file:///android_asset/")) return true;
        Uri uri = Uri.parse(url);
        if (!"https".equalsIgnoreCase(uri.getScheme()) && !isControlledDebugHttp(uri)) {
            return false;
        }
        String host = uri.getHost();
        if (host == null) return false;
        String origin = uri.getScheme().toLowerCase(Locale.ROOT) + "://"
                + uri.getAuthority().toLowerCase(Locale.ROOT);
        if (TRUSTED_DREAM_ORIGINS.contains(origin)) return true;
        for (String trusted : TRUSTED_WEBVIEW_HOSTS) {
            // The suffix test includes the leading dot, so a host that merely ends with the listed
            // name, without a dot before it, does not match.
            if (host.equalsIgnoreCase(trusted) || host.endsWith("." + trusted)) {
                return true;
            }
        }
        // Configured hosts are read from the app config on every call, so a config change applies
        // to the next check.
        if (sameWebHost(WKApiConfig.baseUrl, host)) return true;
        // Hosts from the app configuration's links and enabled modules are trusted as well.
        Map<String, String> configuredLinks = 
                WKConfig.getInstance().getAppConfig().zhiwang_links;
        if (configuredLinks != null) {
            for (String configured : configuredLinks.values()) {
                if (sameWebHost(configured, host)) return true;
            }
        }
        List<ZhiwangModuleConfig> modules =
                WKConfig.getInstance().getAppConfig().zhiwang_modules;
        if (modules != null) {
            for (ZhiwangModuleConfig module : modules) {
                if (module != null && module.enabled == 1
                        && sameWebHost(module.url, host)) return true;
            }
        }
        return false;
    }

    /**
     * Matches a host against the host of a configured URL, either exactly or as a subdomain. The
     * configured URL must itself be HTTPS, or local HTTP in a debug build; its port and path are
     * not compared.
     */
    private static boolean sameWebHost(String configuredUrl, String host) {
        if (TextUtils.isEmpty(configuredUrl) || TextUtils.isEmpty(host)) return false;
        Uri configured = Uri.parse(configuredUrl.trim());
        String configuredScheme = configured.getScheme();
        String configuredHost = configured.getHost();
        return configuredHost != null
                && ("https".equalsIgnoreCase(configuredScheme)
                || isControlledDebugHttp(configured))
                && (host.equalsIgnoreCase(configuredHost)
                || host.endsWith("." + configuredHost));
    }

    private static boolean isControlledDebugHttp(Uri uri) {
        if (!WKBinder.isDebug || uri == null
                || !"http".equalsIgnoreCase(uri.getScheme())) return false;
        String host = uri.getHost();
        return "localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host)
                || "::1".equals(host) || "10.0.2.2".equals(host);
    }

    private static boolean sameWebOrigin(String first, String second) {
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) return false;
        Uri firstUri = Uri.parse(first);
        Uri secondUri = Uri.parse(second);
        if ("file".equalsIgnoreCase(firstUri.getScheme()) || "file".equalsIgnoreCase(secondUri.getScheme())) {
            return first.startsWith("file:///android_asset/") && second.startsWith("file:///android_asset/");
        }
        String scheme = firstUri.getScheme();
        String host = firstUri.getHost();
        return scheme != null && scheme.equalsIgnoreCase(secondUri.getScheme())
                && host != null && host.equalsIgnoreCase(secondUri.getHost())
                && effectivePort(firstUri) == effectivePort(secondUri);
    }

    /**
     * Uses the explicit port when there is one, otherwise 443 for HTTPS and 80 for any other
     * scheme.
     */
    private static int effectivePort(Uri uri) {
        if (uri.getPort() >= 0) return uri.getPort();
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    private void disableBridgeForNavigation() {
        // Invalidates in-flight authorizations and bridge trust before a new page takes over.
        liveAppInfoGeneration++;
        // The generation increment above stops pending requestLiveAppInfo retries and their
        // callbacks. Live media and session-bound authorizations are invalidated next, and the
        // player bridge is told the host is no longer to be trusted.
        if (liveMedia != null) liveMedia.invalidate();
        if (isBusinessEntry()) abandonDreamAuthorizations();
        trustedMainFrameActive = false;
        trustedMainFrameUrl = null;
        if (shortDramaPlayerBridge != null) {
            shortDramaPlayerBridge.updateHostTrust(shortDramaContainer, false);
        }
    }

    // Only HTTPS links are handed to an external browser; other schemes are blocked.
    private boolean openExternalWebUrl(String value) {
        if (TextUtils.isEmpty(value)) return false;
        Uri uri = Uri.parse(value);
        if (!"https".equalsIgnoreCase(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
            WKToastUtils.getInstance().showToastNormal(getString(R.string.web_link_blocked));
            return false;
        }
        // CATEGORY_BROWSABLE restricts the intent to activities that accept browsable links. A
        // missing handler or any other failure shows a toast and returns false.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            WKLogUtils.e("外部网页打开失败: " + e.getMessage());
            WKToastUtils.getInstance().showToastNormal(getString(R.string.web_link_open_failed));
            return false;
        }
    }

    private boolean handleMainFrameNavigation(String url) {
        // Bridge message URLs are not recorded as navigations.
        if (url == null || !url.startsWith("yy://")) customerWebEvent("web_navigation", 0);
        if (TextUtils.isEmpty(url)) {
            // An empty URL is cancelled, and the bridge still closes.
            disableBridgeForNavigation();
            return true;
        }
        if (url.startsWith("yy://")) return !isBridgeEnabledForCurrentPage();
        if (isAllowedOpenAppUrl(url)) {
            if (isBridgeEnabledForCurrentPage()) openExternalApp(url, null);
            return true;
        }
        if (isTrustedWebUrl(url)) {
            if (isBusinessEntry() && !preparedBusinessOrigins.contains(businessOrigin(url))) {
                loadSessionPage(url);
                return true;
            }
            disableBridgeForNavigation();
            return false;
        }
        openExternalWebUrl(url);
        return true;
    }

    /**
     * Gate used by the bridge handlers. A blocked call is logged, and its callback is never
     * answered.
     */
    private boolean requireTrustedBridge(CallBackFunction callback) {
        if (isBridgeEnabledForCurrentPage()) return true;
        WKLogUtils.i("WKWebViewBridge", "event=blocked_untrusted_main_frame");
        return false;
    }

    // Only this one application can be opened, with a fixed scheme, host and package.
    private static final String OPEN_APP_SCHEME = "zhjc";
    private static final String OPEN_APP_HOST = "login";
    private static final String OPEN_APP_PACKAGE = "com.hbmcsz.zhjc";
    private static final String OPEN_APP_ACTIVITY = "io.dcloud.PandoraEntry";

    /**
     * Compares scheme and host only, ignoring case; the path and query are not checked.
     */
    private static boolean isAllowedOpenAppUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        return OPEN_APP_SCHEME.equalsIgnoreCase(uri.getScheme())
                && OPEN_APP_HOST.equalsIgnoreCase(uri.getHost());
    }

    /**
     * A page may leave out the package name, which then defaults to the fixed package; any other
     * package is refused. The first attempt sends the link to that package. If that throws, the
     * second attempt sends it to the package's launcher activity, or to the fixed entry activity
     * when there is none.
     */
    private boolean openExternalApp(String url, String packageName) {
        if (!isAllowedOpenAppUrl(url)) return false;
        if (TextUtils.isEmpty(packageName)) packageName = OPEN_APP_PACKAGE;
        if (!OPEN_APP_PACKAGE.equals(packageName)) return false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(packageName);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            try {
                // Fall back to the package's launcher component, or the known entry activity.
                Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ComponentName component = launch == null ? null : launch.getComponent();
                intent.setComponent(component == null
                        ? new ComponentName(packageName, OPEN_APP_ACTIVITY) : component);
                startActivity(intent);
                return true;
            } catch (Exception launchError) {
                WKLogUtils.e("openApp 跳转失败: " + launchError.getMessage());
                return false;
            }
        }
    }

    /**
     * Replies with {"success":true} or {"success":false}; a null callback is skipped.
     */
    private void callbackOpenApp(CallBackFunction function, boolean success) {
        if (function == null) return;
        JSONObject event = new JSONObject();
        try {
            event.put("success", success);
        } catch (JSONException ignored) {
        }
        function.onCallBack(event.toString());
    }

    // ==================== jsBridge ====================

    @Override
    protected void initPresenter() {
        // Captures the login session first, so every later check compares against the state at
        // entry. It then registers the listener that finishes the activity when the business
        // session changes.
        customerEntryUid = WKConfig.getInstance().getUid();
        customerEntryToken = WKConfig.getInstance().getToken();
        customerEntryGeneration = WKConfig.getInstance().getSessionGeneration();
        customerEntryWebSession = WKConfig.getInstance().getBusinessWebSession();
        WKConfig.getInstance().addBusinessSessionListener(businessSessionInvalidated);
        simpleNavigation = getIntent().getBooleanExtra(EXTRA_SIMPLE_NAVIGATION, false);
        // Each entry token is consumed by its gate. A short drama token that is missing or
        // rejected leaves the activity as a plain page.
        shortDramaContainer = ShortDramaEntryGate.consume(
                getIntent().getStringExtra(EXTRA_SHORT_DRAMA_ENTRY_TOKEN));
        String liveToken = getIntent().getStringExtra(EXTRA_LIVE_ENTRY_TOKEN);
        LiveEntryGate.Admission liveAdmission =
                LiveEntryGate.consumeAdmission(liveToken, getIntent().getStringExtra("url"));
        // A live token that was present but not admitted finishes the activity, which a rejected
        // short drama token does not.
        if (!TextUtils.isEmpty(liveToken) && liveAdmission == null) {
            finish();
            return;
        }
        liveContainer = liveAdmission != null;
        liveQaScope = liveAdmission == null ? null : liveAdmission.qaScope();
        // A QA scope must be current at entry, and its expiry poll starts at once.
        if (liveQaScope != null) {
            if (!liveContainer || !liveQaScope.current()) { finish(); return; }
            liveQaHandler.post(liveQaExpiry);
        }
        if (liveContainer) {
            livePresentation = new LiveRoomPresentation(this, wkVBinding.getRoot(),
                    wkVBinding.businessHostBar, findViewById(R.id.titleBarLayout),
                    findViewById(R.id.statusBarView), wkVBinding.progress,
                    wkVBinding.shortDramaPlayerSurfaceHost);
            // Live media acts only while the bridge is open, the session and QA scope are current,
            // and the page is still on the entry origin.
            liveMedia = new LiveMediaController(this, wkVBinding.webView,
                    wkVBinding.shortDramaPlayerSurfaceHost,
                    () -> isBridgeEnabledForCurrentPage() && isCustomerEntrySessionCurrent()
                            && (liveQaScope == null || liveQaScope.current())
                            && sameWebOrigin(initialUrl, wkVBinding.webView.getUrl()),
                    WKBinder.isDebug, livePresentation);
            liveMedia.musicOwner(() -> WKConfig.getInstance().getUid());
        }
        if (shortDramaContainer) {
            wkVBinding.shortDramaPlayerSurfaceHost.setBackgroundColor(Color.BLACK);
        }
        shortDramaPlayerControls = new AliyunPlayerControlFactory(this,
                wkVBinding.shortDramaPlayerSurfaceHost);
        // runOnUiThread moves player events to the UI thread before they are dispatched.
        shortDramaPlayerBridge = AliyunPlayerRuntime.createBridge(
                this, hostVersion(), shortDramaPlayerControls, event ->
                runOnUiThread(() -> dispatchShortDramaPlayerEvent(event)));
        shortDramaPlayerTransport = new ShortDramaPlayerTransport(shortDramaPlayerBridge);
        // The entry orientation is captured once per instance, before the page can request a
        // different one.
        if (shortDramaContainer && !entryOrientationCaptured) {
            entryRequestedOrientation = getRequestedOrientation();
            entryOrientationCaptured = true;
        }
        if (getIntent().hasExtra("channelID")) {
            channelID = getIntent().getStringExtra("channelID");
        }
        if (getIntent().hasExtra("channelType")) {
            channelType = getIntent().getByteExtra("channelType", (byte) 0);
        }
    }

    /**
     * App version name passed to the player bridge; empty when it cannot be read.
     */
    private String hostVersion() {
        try {
            String name = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Sends a native player event to the page only in a short drama container, with the bridge
     * open and the page on the short drama host; otherwise the event is dropped. Each event is
     * encoded with the next sequence number and the current uptime.
     */
    private void dispatchShortDramaPlayerEvent(
            AliyunPlayerAdapter.BackendEvent event) {
        if (!shortDramaContainer || !isBridgeEnabledForCurrentPage() || !isShortDramaPage()) {
            return;
        }
        Log.i(SHORT_DRAMA_PLAYER_LOG_TAG,
                ShortDramaPlayerLog.event("native", true, event));
        String encoded = ShortDramaPlayerTransport.event(
                event, ++shortDramaPlayerEventSequence,
                SystemClock.elapsedRealtime());
        wkVBinding.webView.callHandler(
                "shortDramaPlayerEvent", encoded, null);
    }

    @Override
    protected int getBackResourceID(ImageView iconView) {
        return simpleNavigation ? R.mipmap.ic_ab_back : R.mipmap.ic_close_white;
    }

    @Override
    protected int getRightIvResourceId(ImageView rightIv) {
        return simpleNavigation ? -1 : R.mipmap.ic_ab_other;
    }

    /**
     * A destroyed WebView makes this button recreate the activity instead of opening the menu.
     */
    @Override
    protected void rightLayoutClick() {
        if (!customerNavigation.canUseWebView()) {
            recreateCustomerWebView();
            return;
        }
        super.rightLayoutClick();
        List<PopupMenuItem> popupMenuList = new ArrayList<>();
        popupMenuList.add(new PopupMenuItem(getString(R.string.copy_url), R.mipmap.search_links, () -> {
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", wkVBinding.webView.getUrl());
            cmb.setPrimaryClip(mClipData);
            WKToastUtils.getInstance().showToastNormal(getString(R.string.copied));
        }));
        popupMenuList.add(new PopupMenuItem(getString(R.string.forward), R.mipmap.msg_forward, () -> {
            WKTextContent wkTextContent = new WKTextContent(wkVBinding.webView.getUrl());
            // Forward sends the current URL as a text message to each chosen channel, keeping that
            // channel's receipt setting.
            EndpointManager.getInstance().invoke("chat_show_choose_chat", new ChooseChatMenu(new ChatChooseContacts(channels -> {
                for (WKChannel channel : channels) {
                    WKSendOptions options = new WKSendOptions();
                    options.setting.receipt = channel.receipt;
                    WKIM.getInstance().getMsgManager().sendWithOptions(wkTextContent, channel, options);
                }
            }), wkTextContent));
        }));
        // Refresh goes through requestPageReload, so a dream page checks the account again and a
        // business page reloads through the bootstrap.
        popupMenuList.add(new PopupMenuItem(getString(R.string.refresh), R.mipmap.tool_rotate,
                () -> requestPageReload(
                        ShortDramaWebViewPolicy.ReloadTrigger.USER_REFRESH, null)));
        popupMenuList.add(new PopupMenuItem(getString(R.string.open_system_browser), R.mipmap.msg_openin, () -> {
            // openExternalWebUrl accepts only HTTPS links for the browser.
            openExternalWebUrl(wkVBinding.webView.getUrl());
        }));
        View v = findViewById(R.id.titleRightIv);
        WKDialogUtils.getInstance().showScreenPopup((ImageView) v, popupMenuList);
    }

    @Override
    protected void initView() {
        if (simpleNavigation) {
            View titleBar = findViewById(R.id.titleBarLayout);
            if (titleBar != null) titleBar.setVisibility(View.GONE);
            String moduleName = getIntent().getStringExtra(EXTRA_MODULE_NAME);
            // A module name that starts with the two-character prefix is shown without it; a name
            // that is only the prefix is kept as it is.
            if (!TextUtils.isEmpty(moduleName) && moduleName.startsWith("众核") && moduleName.length() > 2) {
                moduleName = moduleName.substring(2);
            }
            wkVBinding.businessHostTitle.setText(TextUtils.isEmpty(moduleName)
                    ? getString(R.string.web_host_default_title) : moduleName);
            wkVBinding.businessHostBar.setVisibility(View.VISIBLE);
            wkVBinding.businessHostClose.setOnClickListener(v -> finish());
            // The panel buttons run the actions set by failBusinessBootstrap or
            // showBusinessAuthorization, and fall back to finish and retryBusinessPage. Some
            // failure paths replace these listeners directly.
            wkVBinding.businessStateReturn.setOnClickListener(v -> {
                if (businessReturnAction != null) businessReturnAction.run();
                else finish();
            });
            wkVBinding.businessStatePrimary.setOnClickListener(v -> {
                if (businessPrimaryAction != null) businessPrimaryAction.run();
                else retryBusinessPage();
            });
            View statusBar = findViewById(R.id.statusBarView);
            if (statusBar != null) statusBar.setBackgroundColor(0xFFF7FAFF);
            // The light status bar flag gives dark status icons on the light host background.
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        initWebViewSetting();
        // A business page opened in the unopened state shows its panel and loads nothing.
        if (usesShortDramaStateShell()
                && INITIAL_STATE_UNOPENED.equals(
                getIntent().getStringExtra(EXTRA_INITIAL_BUSINESS_STATE))) {
            renderBusinessState(businessPageState.unopened());
            return;
        }
        String url = getIntent().getStringExtra("url");
        customerResourceHost = CustomerMediaUrl.resourceHost(url);
        customerNavigationStarted = SystemClock.elapsedRealtime();
        if (isDreamFactoryEntry()) {
            dreamLoadDiagnostics.target(url);
            dreamLoadDiagnostics.stage("entry", customerNavigationStarted);
        }
        // The entry event is sent before the null check, so a missing URL is still recorded.
        customerWebEvent("web_entry", 0);
        if (url == null) {
            finish();
            return;
        }
        if (!url.startsWith("http") && !url.startsWith("HTTP") && !url.startsWith("file")) {
            url = "https://" + url;
        }
        // An entry URL that fails the check opens in the browser, and this activity closes.
        if (!isTrustedWebUrl(url)) {
            customerWebEvent("web_external_entry", 0);
            openExternalWebUrl(url);
            finish();
            return;
        }
        if (url.equals(WKApiConfig.baseWebUrl + "report.html") || url.equals(WKApiConfig.baseWebUrl + "en_report.html")) {
            url = String.format("%s?uid=%s&token=%s&mode=%s", url, WKConfig.getInstance().getUid(), WKConfig.getInstance().getToken(), Theme.getTheme());
        }
        Uri uri = Uri.parse(url);
        // Only the scheme, host and path are logged, never the query.
        WKLogUtils.i("WKWebView", "event=page_load, scheme=" + uri.getScheme() + ", host=" + uri.getHost() + ", path=" + uri.getPath());
        // The bridge stays closed until the first page finishes loading.
        disableBridgeForNavigation();
        this.initialUrl = url;
        // A dream entry loads only after the account check passes. The loader also marks the page
        // as started, so onResume does not start it again.
        if (isDreamFactoryEntry()) {
            validateDreamPage(() -> {
                beginCustomerPageLoad(initialUrl);
                loadSessionPage(initialUrl);
                dreamPageLoaded = true;
            });
            return;
        }
        if (usesShortDramaStateShell()) renderBusinessState(businessPageState.loading());
        // Short drama containers do not start navigation tracking here; their load goes straight
        // to loadSessionPage, and onPageStarted starts the tracking later.
        if (!shortDramaContainer) beginCustomerPageLoad(url);
        loadSessionPage(url);
    }

    /**
     * Default primary action of the simple navigation panel. It retries the current URL, or
     * initialUrl when the WebView has none, and does nothing when neither passes isTrustedWebUrl.
     */
    private void retryBusinessPage() {
        if (!customerNavigation.canUseWebView()) {
            recreateCustomerWebView();
            return;
        }
        String url = wkVBinding.webView.getUrl();
        if (TextUtils.isEmpty(url)) url = initialUrl;
        if (TextUtils.isEmpty(url) || !isTrustedWebUrl(url)) return;
        mainFrameFailed = false;
        renderBusinessState(businessPageState.loading());
        requestPageReload(ShortDramaWebViewPolicy.ReloadTrigger.ERROR_RETRY, url);
    }

    /**
     * Short drama containers and changed sessions finish instead.
     * customerNavigation.requestRecreate decides whether another recreate is allowed; when it is,
     * the whole activity is recreated and gets a new WebView.
     */
    private void recreateCustomerWebView() {
        if (shortDramaContainer || !isCustomerEntrySessionCurrent()) {
            finish();
            return;
        }
        if (isFinishing() || isDestroyed() || !customerNavigation.requestRecreate()) return;
        customerWebEvent("web_recreate", 0);
        recreate();
    }

    /**
     * Single reload path for resume, user refresh and error retry. Dream entries ignore resume;
     * for other triggers they check the account before loading through the bootstrap. Without a
     * usable WebView, every trigger except resume recreates the activity. ShortDramaWebViewPolicy
     * then decides whether the trigger reloads at all. Non-short-drama pages restart tracking and
     * load the given URL, the current URL or initialUrl. Short drama reloads in place when no URL
     * is given.
     */
    private void requestPageReload(
            ShortDramaWebViewPolicy.ReloadTrigger trigger, String currentUrl) {
        if (isDreamFactoryEntry()) {
            // Dream pages are not reloaded on resume; other reloads re-run the account check first.
            if (trigger == ShortDramaWebViewPolicy.ReloadTrigger.RESUME) return;
            String target = TextUtils.isEmpty(currentUrl) ? initialUrl : currentUrl;
            if (!isTrustedWebUrl(target)) return;
            validateDreamPage(() -> {
                beginCustomerPageLoad(target);
                loadSessionPage(target);
                dreamPageLoaded = true;
            });
            return;
        }
        if (!customerNavigation.canUseWebView()) {
            // Without a usable WebView every trigger except resume recreates the activity.
            if (trigger != ShortDramaWebViewPolicy.ReloadTrigger.RESUME) recreateCustomerWebView();
            return;
        }
        if (!ShortDramaWebViewPolicy.shouldReload(trigger)) return;
        customerWebEvent("web_reload", 0);
        if (!shortDramaContainer) {
            String target = TextUtils.isEmpty(currentUrl) ? wkVBinding.webView.getUrl() : currentUrl;
            if (TextUtils.isEmpty(target) || !isTrustedWebUrl(target)) target = initialUrl;
            if (!TextUtils.isEmpty(target) && isTrustedWebUrl(target)) {
                beginCustomerPageLoad(target);
                loadSessionPage(target);
            }
            return;
        }
        if (TextUtils.isEmpty(currentUrl)) {
            wkVBinding.webView.reload();
        } else {
            loadSessionPage(currentUrl);
        }
    }

    /**
     * Draws one business state on the panel, for short drama or live shells in simple navigation;
     * other entries and a destroyed WebView are left as they are. Only CONTENT shows the WebView.
     * The unopened and authorization states have no retry button. The authorization state keeps
     * the actions set by showBusinessAuthorization, while every other state clears them.
     */
    private void renderBusinessState(BusinessPageStateMachine.State state) {
        if (!customerNavigation.canUseWebView()) return;
        if (!usesShortDramaStateShell() || wkVBinding == null) return;
        boolean content = state == BusinessPageStateMachine.State.CONTENT;
        wkVBinding.businessStatePanel.setVisibility(content ? View.GONE : View.VISIBLE);
        wkVBinding.webView.setVisibility(content ? View.VISIBLE : View.INVISIBLE);
        if (!content) wkVBinding.progress.setVisibility(View.GONE);
        wkVBinding.businessStateProgress.setVisibility(
                state == BusinessPageStateMachine.State.LOADING ? View.VISIBLE : View.GONE);
        wkVBinding.businessStatePrimary.setVisibility(View.GONE);
        wkVBinding.businessStateReturn.setVisibility(View.GONE);
        if (state != BusinessPageStateMachine.State.AUTHORIZATION) {
            businessPrimaryAction = null;
            businessReturnAction = null;
        }
        if (state == BusinessPageStateMachine.State.LOADING) {
            wkVBinding.businessStateTitle.setText(
                    liveContainer ? R.string.live_state_loading_title
                            : R.string.business_state_loading_title);
            wkVBinding.businessStateMessage.setText(R.string.business_state_loading_message);
        } else if (state == BusinessPageStateMachine.State.AUTHORIZATION) {
            wkVBinding.businessStateTitle.setText(
                    liveContainer ? R.string.live_state_authorization_title
                            : R.string.business_state_authorization_title);
            wkVBinding.businessStateMessage.setText(R.string.business_state_authorization_message);
            wkVBinding.businessStatePrimary.setText(R.string.business_state_authorize);
            wkVBinding.businessStatePrimary.setVisibility(View.VISIBLE);
        } else if (state == BusinessPageStateMachine.State.CONNECTION_FAILED) {
            wkVBinding.businessStateTitle.setText(R.string.business_state_connection_failed_title);
            wkVBinding.businessStateMessage.setText(R.string.business_state_connection_failed_message);
        } else if (state == BusinessPageStateMachine.State.UNOPENED) {
            wkVBinding.businessStateTitle.setText(
                    liveContainer ? R.string.live_state_unopened_title
                            : R.string.business_state_unopened_title);
            wkVBinding.businessStateMessage.setText(R.string.business_state_unopened_message);
        } else {
            wkVBinding.businessStateTitle.setText(R.string.business_state_page_unavailable_title);
            wkVBinding.businessStateMessage.setText(R.string.business_state_page_unavailable_message);
        }
        if (state != BusinessPageStateMachine.State.UNOPENED
                && state != BusinessPageStateMachine.State.AUTHORIZATION) {
            wkVBinding.businessStatePrimary.setText(R.string.business_state_retry);
            wkVBinding.businessStatePrimary.setVisibility(View.VISIBLE);
        }
        wkVBinding.businessStateReturn.setText(R.string.business_state_return);
        wkVBinding.businessStateReturn.setVisibility(View.VISIBLE);
    }

    /**
     * Whether the native state panel is used. BusinessPageStateMachine decides from simple
     * navigation and from whether a short drama or live container was admitted.
     */
    private boolean usesShortDramaStateShell() {
        return BusinessPageStateMachine.shouldHandle(
                simpleNavigation, shortDramaContainer || liveContainer);
    }

    /**
     * Converts dp to pixels and rounds; for example, 40 dp at density 2.75 gives 110 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }


    /**
     * While the hash route is #/im-auth, alone or followed by ? or /, pins the page's
     * .im-auth-page element to the native WebView size; on any other route it removes the style.
     * The pixel size is divided by devicePixelRatio times the viewport scale to get CSS pixels, so
     * 1080 px at ratio 3 gives 360. Sizes below 200 are ignored. Listeners are installed once per
     * document, and the style text is rewritten only when it changes.
     */
    private static final String AUTH_PAGE_PIN_SCRIPT = 
            "(function(){"
                    + "window.__lianyuAuthNativeWidthPx=__NATIVE_WIDTH_PX__;"
                    + "window.__lianyuAuthNativeHeightPx=__NATIVE_HEIGHT_PX__;"
                    + "function pin(){"
                    + "var hash=window.location.hash.toLowerCase();"
                    + "var onAuth=hash.indexOf('#/im-auth')===0&&"
                    + "(hash.length===9||hash.charAt(9)==='?'||hash.charAt(9)==='/');"
                    + "var id='lianyu-auth-page-pin';var style=document.getElementById(id);"
                    + "if(!onAuth){if(style&&style.parentNode)style.parentNode.removeChild(style);return;}"
                    + "var vv=window.visualViewport;"
                    + "var scale=vv&&vv.scale>0?vv.scale:1;"
                    + "var ratio=(window.devicePixelRatio||1)*scale;"
                    + "var w=Math.round(window.__lianyuAuthNativeWidthPx/ratio);"
                    + "var h=Math.round(window.__lianyuAuthNativeHeightPx/ratio);"
                    + "if(!w||!h||w<200||h<200)return;"
                    + "if(!style){style=document.createElement('style');style.id=id;"
                    + "(document.head||document.documentElement).appendChild(style);}"
                    + "var css='.im-auth-page{position:fixed!important;top:0!important;left:0!important;"
                    + "width:'+w+'px!important;height:'+h+'px!important;min-height:0!important;"
                    + "max-width:none!important;box-sizing:border-box!important;"
                    + "padding:32px 24px!important;display:flex!important;"
                    + "align-items:center!important;justify-content:center!important;"
                    + "overflow:hidden!important;}';"
                    + "if(style.textContent!==css)style.textContent=css;}"
                    + "if(!window.__lianyuAuthPagePinInstalled){"
                    + "window.__lianyuAuthPagePinInstalled=true;"
                    + "window.addEventListener('hashchange',pin,{passive:true});"
                    + "window.addEventListener('popstate',pin,{passive:true});"
                    + "window.addEventListener('resize',pin,{passive:true});"
                    + "if(window.visualViewport){window.visualViewport.addEventListener('resize',pin,{passive:true});}"
                    + "new MutationObserver(pin).observe(document.documentElement,"
                    + "{childList:true,subtree:true});"
                    + "setTimeout(pin,300);setTimeout(pin,1200);}"
                    + "pin();"
                    + "})();";

    // Stretches the page roots to the visual viewport height and carries the page background
    // color over to html and body. Installs its listeners only once per document.
    private static final String SIMPLE_PAGE_ADAPT_SCRIPT = 
                  "(function(){"
                    + "function lianyuAdapt(){"
                    + "var viewport=window.visualViewport;"
                    + "var height=Math.max(0,Math.round(viewport?viewport.height:window.innerHeight));"
                    + "var roots=[document.documentElement,document.body,document.getElementById('app')];"
                    + "for(var i=0;i<roots.length;i++){if(roots[i]){roots[i].style.minHeight=height+'px';}}"
                    + "var candidates=[document.querySelector('.page_bg'),document.querySelector('uni-page-body'),"
                    + "document.querySelector('#app > *'),document.getElementById('app')];"
                    + "for(var j=0;j<candidates.length;j++){var node=candidates[j];"
                    + "if(!node)continue;var color=getComputedStyle(node).backgroundColor;"
                    + "if(color&&color!=='transparent'&&color!=='rgba(0, 0, 0, 0)'){"
                    + "document.documentElement.style.backgroundColor=color;"
                    + "document.body.style.backgroundColor=color;break;}}}"
                    + "if(!window.__lianyuPageAdaptInstalled){"
                    + "window.__lianyuPageAdaptInstalled=true;"
                    + "var style=document.createElement('style');style.id='lianyu-native-page-adapt';"
                    + "style.textContent='html,body,#app{margin-bottom:0;box-sizing:border-box;}';"
                    + "(document.head||document.documentElement).appendChild(style);"
                    + "window.addEventListener('resize',lianyuAdapt,{passive:true});"
                    + "if(window.visualViewport){window.visualViewport.addEventListener('resize',"
                    + "lianyuAdapt,{passive:true});}}"
                    + "lianyuAdapt();setTimeout(lianyuAdapt,250);setTimeout(lianyuAdapt,1000);"
                    + "})();";

    /**
     * True when the intent flag is set or the module name is one of two fixed names. It is read
     * from the intent on every call.
     */
    private boolean isDreamFactoryEntry() {
        if (getIntent().getBooleanExtra(EXTRA_DREAM_FACTORY, false)) {
            return true;
        }
        String moduleName = getIntent().getStringExtra(EXTRA_MODULE_NAME);
        return "梦工厂".equals(moduleName) || "众核梦工厂".equals(moduleName);
    }

    /**
     * Runs the pin script only for a dream page in simple navigation, with a finished main frame
     * and a laid-out WebView. It is called after each finished page and on every size change.
     */
    private void applyAuthPageViewportPin(WebView view) {
        if (!customerNavigation.canUseWebView()) return;
        if (!simpleNavigation || !isDreamFactoryEntry()
                || !trustedMainFrameActive
                || view.getWidth() <= 0 || view.getHeight() <= 0) return;
        String script = AUTH_PAGE_PIN_SCRIPT
                .replace("__NATIVE_WIDTH_PX__", Integer.toString(view.getWidth()))
                .replace("__NATIVE_HEIGHT_PX__", Integer.toString(view.getHeight()));
        view.evaluateJavascript(script, null);
    }

    private void initWebViewSetting() {
        if (isBusinessEntry()) {
            // Business pages get a ZhongheBusinessSession object, whose isCurrent lets the page
            // ask whether the entry session is still current.
            wkVBinding.webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public boolean isCurrent() {
                    return !isFinishing() && !isDestroyed()
                            && isCustomerEntrySessionCurrent();
                }
            }, "ZhongheBusinessSession");
        }
        WebSettings webSettings = wkVBinding.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 开启JavaScript支持
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // ShortDramaWebViewPolicy chooses between normal caching and no cache, based on
        // simpleNavigation.
        webSettings.setCacheMode(ShortDramaWebViewPolicy.cachePolicy(simpleNavigation)
                == ShortDramaWebViewPolicy.CachePolicy.NORMAL
                ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        if (shortDramaContainer) {
            // Short drama playback may start without a user gesture.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setDomStorageEnabled(true);

        // 禁止 file:// 页面跨源访问，避免 file:// URI 绕过来源判断读取文件。
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // Mixed content is never allowed, so an HTTPS page cannot load HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        if (WKBinder.isDebug) {
            WebView.setWebContentsDebuggingEnabled(true);
        }


        // Zoom is turned off in live rooms.
        webSettings.setSupportZoom(!liveContainer);
        webSettings.setBuiltInZoomControls(!liveContainer);

        wkVBinding.webView.setLayerType(View.LAYER_TYPE_NONE, null);
        wkVBinding.webView.setBackgroundColor(Color.TRANSPARENT);
        // Re-pin the auth page whenever the WebView size changes.
        wkVBinding.webView.addOnLayoutChangeListener((
                v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only a change in width or height re-pins the page; a move at the same size does not.
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                applyAuthPageViewportPin(wkVBinding.webView);
            }
        });
        wkVBinding.webView.setWebViewClient(new BridgeWebViewClient(wkVBinding.webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("yy://")) {
                    if (handleMainFrameNavigation(url)) return true;
                    return super.shouldOverrideUrlLoading(view, url);
                }
                if (handleMainFrameNavigation(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Subframe requests are not checked here and go straight to the base client.
                if (!request.isForMainFrame()) {
                    return super.shouldOverrideUrlLoading(view, request);
                }
                if (url.startsWith("yy://")) {
                    if (handleMainFrameNavigation(url)) return true;
                    // For bridge URLs, the base class's string overload is called.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                if (handleMainFrameNavigation(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Leaving the live room route inside the single-page app ends the room presentation.
                if (livePresentation != null && !LivePresentationPolicy.isRoom(url)) {
                    livePresentation.apply(false);
                }
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each check below ends the callback early and leaves all later state alone: a
                // hidden dream host, a bootstrap in progress, a dream selection or a reselected
                // node leaving its origin, a lost session, an unprepared business origin, a
                // destroyed WebView, and a restart of a navigation already marked failed.
                if (theaterInterstitial != null) theaterInterstitial.navigationStarted();
                // Dream pages only load while the host is visible.
                if (isDreamFactoryEntry() && !isDreamHostVisible()) {
                    view.stopLoading();
                    return;
                }
                // During the bootstrap, the bootstrap document's own start passes without
                // tracking.
                if (businessStoragePreparing) return;
                if (isDreamFactoryEntry() && (dreamFailover.isSelecting()
                        || (dreamNodeReselected && !dreamFailover.hasEntered()
                                && !sameWebOrigin(initialUrl, url)))) {
                    view.stopLoading();
                    return;
                }
                if (isBusinessEntry() && !isCustomerEntrySessionCurrent()) {
                    view.stopLoading();
                    finish();
                    return;
                }
                // A business page that moves to a new allowed origin is stopped and restarted
                // through the bootstrap.
                if (isBusinessEntry() && isTrustedWebUrl(url)
                        && !preparedBusinessOrigins.contains(businessOrigin(url))) {
                    view.stopLoading();
                    loadSessionPage(url);
                    return;
                }
                if (!customerNavigation.canUseWebView()) return;
                // Stops a restart of a URL that customerNavigation has already recorded as failed
                // for the current navigation.
                if (!shortDramaContainer && customerNavigation.hasFailed()
                        && customerNavigation.matches(url)) {
                    view.stopLoading();
                    return;
                }
                beginCustomerPageLoad(url);
                dreamLoadStage("page_started");
                customerWebEvent("web_started", 0);
                // A URL that fails isTrustedWebUrl at this point is stopped, recorded as failed
                // and handed to the browser.
                if (!isTrustedWebUrl(url)) {
                    customerNavigation.fail();
                    cancelCustomerPageDeadline();
                    customerWebEvent("web_blocked", 0);
                    disableBridgeForNavigation();
                    view.stopLoading();
                    openExternalWebUrl(url);
                    return;
                }
                // For an allowed start, the bridge closes until onPageFinished, immersive mode
                // ends and the orientation gate is reset.
                disableBridgeForNavigation();
                setShortDramaImmersive(false);
                shortDramaOrientationGate.reset();
                mainFrameFailed = false;
                if (usesShortDramaStateShell()) renderBusinessState(businessPageState.loading());
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A hidden dream host ignores page finishes; onResume handles the page after the
                // next account check.
                if (isDreamFactoryEntry() && !isDreamHostVisible()) return;
                // The finish of the bootstrap document starts polling for the reset result with
                // the current sequence number.
                if (businessStoragePreparing) {
                    awaitBusinessBootstrap(businessBootstrapSequence);
                    return;
                }
                if (isDreamFactoryEntry() && dreamFailover.isSelecting()) return;
                if (!customerNavigation.canUseWebView()) return;
                if (!isTrustedWebUrl(url)) {
                    disableBridgeForNavigation();
                    view.stopLoading();
                    return;
                }
                // A failed frame still reaches the base client, but it never opens the bridge.
                if (mainFrameFailed) {
                    disableBridgeForNavigation();
                    super.onPageFinished(view, url);
                    return;
                }
                // customerNavigation.finish reports whether this URL completes the tracked main
                // frame. Non-short-drama pages ignore any other finish; short drama pages open the
                // bridge on any finish that got this far.
                boolean mainFrameFinished = customerNavigation.finish(url);
                if (!shortDramaContainer && !mainFrameFinished) return;
                if (mainFrameFinished) {
                    cancelCustomerPageDeadline();
                    if (isDreamFactoryEntry()) dreamFailover.succeeded();
                }
                // These two fields are what isBridgeEnabledForCurrentPage compares against, which
                // opens the bridge for this page.
                trustedMainFrameUrl = url;
                trustedMainFrameActive = true;
                shortDramaPlayerBridge.updateHostTrust(
                        shortDramaContainer, isShortDramaPage());
                if (usesShortDramaStateShell()) {
                    renderBusinessState(businessPageState.content());
                }
                if (simpleNavigation && !liveContainer) {
                    // The script is idempotent, so it is safe to run on every finished page.
                    view.evaluateJavascript(SIMPLE_PAGE_ADAPT_SCRIPT, null);
                    view.post(() -> applyAuthPageViewportPin(view));
                }
                super.onPageFinished(view, url);
                if (mainFrameFinished) {
                    dreamLoadStage("page_finished");
                    customerWebEvent("web_finished", 0);
                    // The visual state callback reports whether the page was actually drawn,
                    // unless a newer navigation or a failure came first.
                    int generation = customerNavigation.generation();
                    view.postVisualStateCallback(generation, new WebView.VisualStateCallback() {
                        @Override
                        public void onComplete(long requestId) {
                            if (isFinishing() || isDestroyed() || mainFrameFailed
                                    || generation != customerNavigation.generation()) return;
                            dreamLoadStage("visual_state_ready");
                            customerWebEvent(CustomerDiagnostics.visible(view)
                                    ? "web_displayed" : "web_not_visible", 0);
                        }
                    });
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame errors count. For other entries, the method returns early when
                // customerNavigation.fail rejects the URL; short drama fails the navigation in any
                // case.
                if (request.isForMainFrame()) {
                    if (!shortDramaContainer && !customerNavigation.fail(
                            request.getUrl().toString())) return;
                    if (shortDramaContainer) customerNavigation.fail();
                    cancelCustomerPageDeadline();
                    customerWebEvent("web_failed", error == null ? -1 : error.getErrorCode(),
                            request.getUrl().toString());
                    disableBridgeForNavigation();
                    mainFrameFailed = true;
                    // A host lookup error starts an automatic dream failover with
                    // allowedRecoveryFailure set to true. If no failover starts, the normal
                    // failure path runs.
                    if (error != null && error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP
                            && startDreamFailover(false, true)) {
                        return;
                    }
                    if (usesShortDramaStateShell()) {
                        renderBusinessState(businessPageState.pageUnavailable());
                    }
                    showCustomerPageFailure();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // A main-frame status of 400 or more fails the navigation. On a dream page, 401 or
                // 403 counts as access denied and shows the error page without failover; any other
                // status goes through showCustomerPageFailure.
                if (request.isForMainFrame() && errorResponse != null && errorResponse.getStatusCode() >= 400) {
                    if (!shortDramaContainer && !customerNavigation.fail(
                            request.getUrl().toString())) return;
                    if (shortDramaContainer) customerNavigation.fail();
                    cancelCustomerPageDeadline();
                    customerWebEvent("web_http_failed", errorResponse.getStatusCode(),
                            request.getUrl().toString());
                    disableBridgeForNavigation();
                    mainFrameFailed = true;
                    if (usesShortDramaStateShell()) {
                        renderBusinessState(businessPageState.pageUnavailable());
                    }
                    if (isDreamFactoryEntry() && (errorResponse.getStatusCode() == 401
                            || errorResponse.getStatusCode() == 403)) {
                        dreamAccessDenied = true;
                        customerWebEvent("dream_access_denied", errorResponse.getStatusCode());
                        showCustomerPageFailureWithoutFailover();
                    } else {
                        showCustomerPageFailure();
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Certificate errors are never bypassed; the page fails only when the error
                // belongs to the current navigation.
                handler.cancel();
                // Without an SslError object, only short drama fails the page.
                if (shortDramaContainer || (error != null
                        && customerNavigation.fail(error.getUrl()))) {
                    if (shortDramaContainer) customerNavigation.fail();
                    cancelCustomerPageDeadline();
                    customerWebEvent("web_tls_failed",
                            error == null ? -1 : error.getPrimaryError(),
                            error == null ? null : error.getUrl());
                    disableBridgeForNavigation();
                    mainFrameFailed = true;
                    if (usesShortDramaStateShell()) {
                        renderBusinessState(businessPageState.pageUnavailable());
                    }
                    showCustomerPageFailure();
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Short drama pages show the page-unavailable state before the renderer is released.
                if (shortDramaContainer && customerNavigation.canUseWebView()) {
                    renderBusinessState(businessPageState.pageUnavailable());
                }
                // Returning true tells the system the app handled the renderer loss, so the app
                // process is kept; this WebView must not be used again.
                if (!customerNavigation.canUseWebView()) return true;
                // Every later path checks canUseWebView before touching the view, and the retry
                // and menu actions call recreateCustomerWebView.
                customerNavigation.rendererGone();
                mainFrameFailed = true;
                disableBridgeForNavigation();
                customerWebEvent("web_renderer_gone", detail.didCrash() ? 1 : 0);
                if (shortDramaPlayerBridge != null) shortDramaPlayerBridge.releaseAll();
                if (view.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    parent.removeView(view);
                }
                // The dead WebView is destroyed; recreating it is left to the user.
                view.destroy();
                showCustomerPageFailure();
                CustomerDiagnostics.start();
                return true;
            }
        });
    }

    @Override
    protected void backListener(int backResId) {
        // The title bar back button steps back through WebView history before it closes the
        // activity.
        if (!customerNavigation.canUseWebView()) {
            finish();
            return;
        }
        if (wkVBinding.webView.canGoBack()) {
            wkVBinding.webView.goBack();
        } else {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes first to a live room page, then to WebView history, then to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleLiveRoomBack()) {
            return true;
        }
        if (!customerNavigation.canUseWebView() && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wkVBinding.webView.canGoBack()) {
                wkVBinding.webView.goBack();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // An immersive short drama page leaves immersive mode and receives a zhongheShortDramaBack
        // event instead of closing.
        if (handleLiveRoomBack()) {
            return;
        }
        if (shortDramaImmersive && isBridgeEnabledForCurrentPage() && isShortDramaPage()) {
            setShortDramaImmersive(false);
            wkVBinding.webView.evaluateJavascript(
                    "window.dispatchEvent(new Event('zhongheShortDramaBack'))", null);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Only short drama containers change mode, and asking for the current mode does nothing. So
     * the visibilities are saved once when immersive mode starts and restored once when it ends.
     * The player controls fill the viewport while immersive mode is on.
     */
    private void setShortDramaImmersive(boolean immersive) {
        if (!shortDramaContainer || shortDramaImmersive == immersive
                || wkVBinding == null) return;
        View decorView = getWindow().getDecorView();
        View statusBar = findViewById(R.id.statusBarView);
        if (immersive) {
            shortDramaSystemUi = decorView.getSystemUiVisibility();
            shortDramaHostBarVisibility = wkVBinding.businessHostBar.getVisibility();
            shortDramaStatusVisibility = statusBar == null ? View.GONE : statusBar.getVisibility();
            wkVBinding.businessHostBar.setVisibility(View.GONE);
            if (statusBar != null) statusBar.setVisibility(View.GONE);
            decorView.setSystemUiVisibility(shortDramaSystemUi
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            decorView.setSystemUiVisibility(shortDramaSystemUi);
            wkVBinding.businessHostBar.setVisibility(shortDramaHostBarVisibility);
            if (statusBar != null) statusBar.setVisibility(shortDramaStatusVisibility);
        }
        shortDramaImmersive = immersive;
        if (shortDramaPlayerControls != null) {
            shortDramaPlayerControls.setFillViewport(immersive);
        }
    }

    /**
     * Inside a live room route on the entry origin, back is passed to the page as a
     * zhongheLiveBack event and the activity stays open; in every other case this returns false.
     */
    private boolean handleLiveRoomBack() {
        if (!liveContainer || wkVBinding == null || wkVBinding.webView == null
                || !isCustomerEntrySessionCurrent() || !isBridgeEnabledForCurrentPage()) {
            return false;
        }
        String currentUrl = wkVBinding.webView.getUrl();
        if (!LivePresentationPolicy.isRoom(currentUrl) || !sameWebOrigin(initialUrl, currentUrl)) {
            return false;
        }
        wkVBinding.webView.evaluateJavascript(
                "window.dispatchEvent(new Event('zhongheLiveBack'))", null);
        return true;
    }

    @Override
    protected void initListener() {
        // Short drama and live handlers are registered only for their own containers. The
        // interstitial and live handlers rely on the checks passed into their own objects. The
        // other handlers below are registered for every page and check the bridge themselves.
        if (shortDramaContainer) {
            theaterInterstitial = new TheaterInterstitial(this, new TheaterInterstitial.Host() {
                @Override
                public String currentUrl() {
                    return wkVBinding.webView.getUrl();
                }

                @Override
                public boolean foreground() {
                    // The interstitial counts as in the foreground only with window focus and an
                    // open bridge on a short drama page.
                    return !isFinishing() && !isDestroyed() && wkVBinding.webView.hasWindowFocus()
                            && isBridgeEnabledForCurrentPage() && isShortDramaPage();
                }
            });
            wkVBinding.webView.registerHandler("shortDramaInterstitial", (data, callback) ->
                    theaterInterstitial.request(data, value -> {
                        if (callback != null) callback.onCallBack(value);
                    }));
        }
        if (liveContainer && liveMedia != null) {
            wkVBinding.webView.registerHandler("zhongheLive", (data, callback) ->
                    liveMedia.request(data, callback == null ? null : callback::onCallBack));
        }
        if (shortDramaContainer) {
            wkVBinding.webView.registerHandler("setShortDramaImmersive", (data, callback) -> {
                // Accepts only the exact strings true or false, and replies with the mode that
                // results.
                if (!requireTrustedBridge(callback) || !isShortDramaPage()) return;
                if (!"true".equals(data) && !"false".equals(data)) return;
                setShortDramaImmersive("true".equals(data));
                if (callback != null) {
                    callback.onCallBack(shortDramaImmersive ? "true" : "false");
                }
            });
            BridgeHandler shortDramaPlayerHandler = new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction callback) {
                    // Each request updates the bridge's host trust from the current page before
                    // the transport handles it.
                    boolean trusted = isBridgeEnabledForCurrentPage()
                            && isShortDramaPage();
                    shortDramaPlayerBridge.updateHostTrust(true, trusted);
                    if (callback != null) {
                        callback.onCallBack(shortDramaPlayerTransport.request(data));
                    }
                }
            };
            // JavaScript interface transport: the reply is delivered through window.shortDramaPlayerAck.
            wkVBinding.webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void request(String message) {
                    // A null message, or one longer than 65536 characters, is dropped. Handling is
                    // posted to the UI thread because JavaScript interface methods are called on a
                    // WebView background thread.
                    if (message == null || message.length() > 65536) return;
                    wkVBinding.webView.post(() -> {
                        if (isFinishing() || isDestroyed() || shortDramaPlayerTransport == null) return;
                        boolean trusted = isBridgeEnabledForCurrentPage()
                                && isShortDramaPage();
                        shortDramaPlayerBridge.updateHostTrust(true, trusted);
                        String response = shortDramaPlayerTransport.request(message);
                        // The reply is JSON-quoted into a call of window.shortDramaPlayerAck,
                        // which runs only if the page has defined that function.
                        wkVBinding.webView.evaluateJavascript(
                                "window.shortDramaPlayerAck&&window.shortDramaPlayerAck("
                                        + JSONObject.quote(response) + ")", null);
                    });
                }
            }, "shortDramaPlayer");
            // JsBridge transport; both transports go through the same player transport.
            wkVBinding.webView.registerHandler("shortDramaPlayer.request", shortDramaPlayerHandler);
            wkVBinding.webView.registerHandler("shortDramaPlayer", shortDramaPlayerHandler);
            wkVBinding.webView.registerHandler("shortDramaPlayerEmergencyStop", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction callback) {
                    boolean stopped = false;
                    // Same trust check as the other short drama player requests.
                    if (isBridgeEnabledForCurrentPage()
                            && isShortDramaPage() && !TextUtils.isEmpty(data)) {
                        try {
                            JSONObject request = new JSONObject(data);
                            // Missing token fields default to empty strings, and the source
                            // generation defaults to -1.
                            stopped = shortDramaPlayerBridge.emergencyStopAudio(
                                    new PlayerSession.Token(
                                            request.optString("pageSessionId"),
                                            request.optString("mediaSessionId"),
                                            request.optLong("sourceGeneration", -1L),
                                            request.optString("episodeId")));
                        } catch (JSONException e) {
                            WKLogUtils.e("shortDrama emergency stop payload invalid: "
                                    + e.getMessage());
                        }
                    }
                    // Always answers with {"stopped":...}; the value is false when the page was
                    // not allowed, the payload was empty or invalid, or the stop did not happen.
                    if (callback != null) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("stopped", stopped);
                            callback.onCallBack(response.toString());
                        } catch (JSONException e) {
                            callback.onCallBack("{\"stopped\":false}");
                        }
                    }
                }
            });
        }
        // Registered for every entry. handleShortDramaOrientation checks the bridge, and the gate
        // receives whether this is a short drama container and page.
        wkVBinding.webView.registerHandler("setShortDramaOrientation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                handleShortDramaOrientation(data, callback);
            }
        });
        wkVBinding.webView.registerHandler("openApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // Expects {"url":...,"packageName":...}. An empty or unparsable payload replies
                // with success false.
                if (!requireTrustedBridge(callback)) return;
                if (TextUtils.isEmpty(data)) {
                    callbackOpenApp(callback, false);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    boolean success = openExternalApp(jsonObject.optString("url"), jsonObject.optString("packageName"));
                    callbackOpenApp(callback, success);
                } catch (JSONException e) {
                    WKLogUtils.e("openApp 参数解析失败: " + e.getMessage());
                    callbackOpenApp(callback, false);
                }
            }
        });
        wkVBinding.webView.registerHandler("shortDramaShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (!requireTrustedBridge(callback)) return;
                try {
                    JSONObject request = new JSONObject(data);
                    String value = request.optString("url");
                    Uri uri = Uri.parse(value);
                    String host = uri.getHost();
                    // The share URL must be HTTPS on the short drama host or one of its
                    // subdomains, at most 4096 characters long and without user info. Anything
                    // else replies INVALID_SHARE_URL.
                    if (!shortDramaContainer || value.length() > 4096
                            || !"https".equalsIgnoreCase(uri.getScheme())
                            || uri.getUserInfo() != null
                            || host == null || (!host.equalsIgnoreCase("theater.example")
                            && !host.toLowerCase(Locale.ROOT).endsWith(".theater.example"))) {
                        if (callback != null) callback.onCallBack(
                                "{\"ok\":false,\"reason\":\"INVALID_SHARE_URL\"}");
                        return;
                    }
                    // The title defaults to a fixed text and is cut to 120 characters.
                    String title = request.optString("title", "好剧分享");
                    if (title.length() > 120) title = title.substring(0, 120);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + value);
                    startActivity(Intent.createChooser(intent, "分享短剧"));
                    if (callback != null) callback.onCallBack(
                            "{\"ok\":true,\"state\":\"PRESENTED\"}");
                } catch (Exception ignored) {
                    // Any exception, including a payload that is not JSON or no share target,
                    // replies SHARE_UNAVAILABLE.
                    if (callback != null) callback.onCallBack(
                            "{\"ok\":false,\"reason\":\"SHARE_UNAVAILABLE\"}");
                }
            }
        });
        wkVBinding.webView.registerHandler("quit", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (!requireTrustedBridge(callback)) return;
                finish();
            }
        });
        wkVBinding.webView.registerHandler("auth", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // A payload with a non-empty app_id starts getAppInfo; any other payload replies
                // invalid_request.
                if (!requireTrustedBridge(callback)) return;
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String app_id = jsonObject.optString("app_id");
                        if (!TextUtils.isEmpty(app_id)) {
                            getAppInfo(app_id, callback);
                            return;
                        }
                    } catch (JSONException e) {
                        WKLogUtils.e("auth 授权参数解析失败: " + e.getMessage());
                    }
                }
                sendAuthError(callback, "invalid_request");
                WKLogUtils.i("WKWebViewBridge", "event=authorization_request, payloadLength=" + (data == null ? 0 : data.length()));
            }
        });

        wkVBinding.webView.registerHandler("getChannel", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (!requireTrustedBridge(callback)) return;
                JsonObject jsonObject = new JsonObject();
                // Replies with the channel the page was opened from; channelID is null when the
                // intent did not contain one.
                jsonObject.addProperty("channelID", channelID);
                jsonObject.addProperty("channelType", channelType);
                callback.onCallBack(jsonObject.toString());
            }
        });
        wkVBinding.webView.registerHandler("showConversation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (!requireTrustedBridge(callback)) return;
                if (!TextUtils.isEmpty(data)) {
                    // Opens the chat for channel_id and channel_type and closes this page. A
                    // malformed payload is only logged and the page stays; an empty one does
                    // nothing.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String channel_id = jsonObject.optString("channel_id");
                        byte channel_type = (byte) jsonObject.optInt("channel_type");
                        EndpointManager.getInstance().invoke("chat_show_chat_view", new ChatViewMenu(WKWebViewActivity.this, channel_id, channel_type, 0L, true));
                        finish();
                    } catch (JSONException e) {
                        WKLogUtils.e("显示最近会话页面错误");
                    }
                }
            }
        });
        wkVBinding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Bridge response messages printed to the console are replaced by a redacted log
                // line and are not passed on.
                if (consoleMessage != null && logRedactedBridgeResponse(consoleMessage.message())) {
                    return true;
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles appear only with the normal title bar, and about:blank is ignored.
                if (!simpleNavigation && !TextUtils.isEmpty(title) && !"about:blank".equals(title)) {
                    titleTv.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // The progress bar hides at 100, and at any value while the live room is
                // immersive.
                if (isDreamFactoryEntry()) dreamLoadDiagnostics.progress(progress);
                if (livePresentation != null && livePresentation.isImmersive()) {
                    wkVBinding.progress.setVisibility(View.GONE);
                } else if (progress > 99) {
                    wkVBinding.progress.setVisibility(View.GONE);
                } else {
                    wkVBinding.progress.setVisibility(View.VISIBLE);
                    wkVBinding.progress.setProgress(progress);
                }
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The page's callback is kept until onActivityResult. The chooser accepts any type
                // and does not read fileChooserParams.
                mUploadCallbackAboveL = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(
                        intent, "File Browser"),
                        FILE_CHOOSER_RESULT_CODE);
                return true;
            }


        });
    }

    /**
     * Parses the request and asks the gate for a decision. A requestId counts only when it is a
     * finite whole number, such as 7 or 7.0 but not 7.5; otherwise -1 is passed. An accepted
     * landscape mode requests sensor landscape, and any other accepted mode requests sensor
     * portrait. If that orientation is already requested, the reason is already_applied. If
     * setting it throws, the decision becomes orientation_unavailable.
     */
    private void handleShortDramaOrientation(String data, CallBackFunction callback) {
        if (!requireTrustedBridge(callback)) return;
        ShortDramaOrientationGate.Decision decision;
        try {
            JSONObject request = new JSONObject(data == null ? "" : data);
            Object rawRequestId = request.opt("requestId");
            long requestId = rawRequestId instanceof Number ? ((Number) rawRequestId).longValue() : -1;
            boolean validRequestId = rawRequestId instanceof Number
                    && !Double.isNaN(((Number) rawRequestId).doubleValue())
                    && !Double.isInfinite(((Number) rawRequestId).doubleValue())
                    && ((Number) rawRequestId).doubleValue() == requestId;
            decision = shortDramaOrientationGate.evaluate(
                    shortDramaContainer, isShortDramaPage(), request.optString("mode", ""),
                    validRequestId ? requestId : -1,
                    request.optString("dramaId", ""), request.optString("episodeId", ""));
        } catch (JSONException ignored) {
            decision = ShortDramaOrientationGate.Decision.rejected("", "invalid_request");
        }
        String reason = decision.reason;
        boolean applied = false;
        if (decision.ok) {
            int requested = "landscape".equals(decision.mode)
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            applied = getRequestedOrientation() != requested;
            if (applied) {
                try {
                    setRequestedOrientation(requested);
                } catch (RuntimeException ignored) {
                    decision = ShortDramaOrientationGate.Decision.rejected(
                            decision.mode, "orientation_unavailable");
                    reason = decision.reason;
                    applied = false;
                }
            } else {
                reason = "already_applied";
            }
        }
        callbackShortDramaOrientation(callback, decision, applied, reason);
    }

    /**
     * Replies with ok, mode, applied and reason; a serialization error leaves the callback
     * unanswered.
     */
    private void callbackShortDramaOrientation(
            CallBackFunction callback, ShortDramaOrientationGate.Decision decision,
            boolean applied, String reason) {
        if (callback == null) return;
        JSONObject response = new JSONObject();
        try {
            response.put("ok", decision.ok);
            response.put("mode", decision.mode);
            response.put("applied", applied);
            response.put("reason", reason);
            callback.onCallBack(response.toString());
        } catch (JSONException e) {
            WKLogUtils.e("短剧方向回调序列化失败: " + e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a configuration change that the activity handles itself, the WebView is asked to
        // lay out again.
        super.onConfigurationChanged(newConfig);
        if (customerNavigation.canUseWebView()
                && wkVBinding != null && wkVBinding.webView != null) {
            wkVBinding.webView.requestLayout();
        }
    }

    /**
     * Restores the orientation captured at short drama entry, only when the current request
     * differs from it.
     */
    private void restoreEntryOrientation() {
        if (entryOrientationCaptured
                && getRequestedOrientation() != entryRequestedOrientation) {
            try {
                setRequestedOrientation(entryRequestedOrientation);
            } catch (RuntimeException e) {
                WKLogUtils.e("恢复进入短剧前方向失败: " + e.getMessage());
            }
        }
    }

    @Override
    public void finish() {
        // Clean-up before the activity closes. It stops node selection and failover, leaves the
        // live room presentation, removes the timeout, marks the navigation as exited for
        // non-short-drama pages, restores the entry orientation for short drama and releases all
        // players.
        cancelDreamSelection();
        dreamFailover.invalidate();
        if (livePresentation != null) livePresentation.apply(false);
        cancelCustomerPageDeadline();
        if (!shortDramaContainer) customerNavigation.exit();
        if (shortDramaContainer) restoreEntryOrientation();
        if (shortDramaPlayerBridge != null) shortDramaPlayerBridge.releaseAll();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Releases everything the activity registered: the interstitial, the QA poll, keyboard
        // insets, the node selection, live media, the session listener, authorizations and the
        // account check. Incrementing the sequence stops pending bootstrap polls and watchdogs,
        // and the web_exit event is sent before the navigation exits.
        if (theaterInterstitial != null) theaterInterstitial.destroy();
        liveQaHandler.removeCallbacks(liveQaExpiry);
        if (keyboardInsets != null) keyboardInsets.dispose();
        cancelDreamSelection();
        dreamFailover.invalidate();
        if (liveMedia != null) liveMedia.close();
        WKConfig.getInstance().removeBusinessSessionListener(businessSessionInvalidated);
        businessBootstrapSequence++;
        abandonDreamAuthorizations();
        if (dreamStatusCheck != null) dreamStatusCheck.cancel();
        dreamStatusCheck = null;
        customerWebEvent("web_exit", 0);
        cancelCustomerPageDeadline();
        customerNavigation.exit();
        CustomerDiagnostics.start();
        if (shortDramaPlayerBridge != null) shortDramaPlayerBridge.releaseAll();
        super.onDestroy();
    }

    /**
     * Recognises JsBridge response messages printed to the console, meaning objects with
     * responseId and responseData. It logs only an event kind, a known error code and the payload
     * length. A payload with an error, code or token field maps to authorization_error,
     * authorization_success or sensitive_callback. Anything else returns false and goes to the
     * normal console handling.
     */
    private boolean logRedactedBridgeResponse(String message) {
        if (TextUtils.isEmpty(message)) return false;
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (!jsonObject.has("responseId") || !jsonObject.has("responseData")) return false;
            String responseData = jsonObject.optString("responseData", "");
            String event = "bridge_callback";
            String errorType = "none";
            if (!TextUtils.isEmpty(responseData)) {
                try {
                    JSONObject payload = new JSONObject(responseData);
                    if (payload.has("error")) {
                        event = "authorization_error";
                        errorType = knownAuthErrorType(payload.optString("error"));
                    } else if (payload.has("code")) {
                        event = "authorization_success";
                    } else if (payload.has("token") || payload.has("accessToken") || payload.has("access_token")) {
                        event = "sensitive_callback";
                    }
                } catch (JSONException ignored) {
                }
            }
            WKLogUtils.i("WKWebViewBridge", "event=" + event + ", errorType=" + errorType + ", payloadLength=" + responseData.length());
            return true;
        } catch (JSONException ignored) {
            return false;
        }
    }

    /**
     * Only the listed codes are logged as they are; any other code is logged as unknown.
     */
    private String knownAuthErrorType(String errorCode) {
        if ("invalid_request".equals(errorCode) || "user_cancelled".equals(errorCode)
                || "app_info_failed".equals(errorCode) || "auth_code_failed".equals(errorCode)
                || "authorization_failed".equals(errorCode)) {
            return errorCode;
        }
        return "unknown";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Live media sees the result first and consumes its own music picker results. A file
        // chooser result then goes to the pending callback; a cancelled or empty result delivers
        // null.
        if (liveMedia != null
                && liveMedia.onMusicActivityResult(requestCode, resultCode, data)) return;
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (mUploadMessage == null && mUploadCallbackAboveL == null) return;
            Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
            if (null != mUploadCallbackAboveL) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAboveL == null) {
            return;
        }
        // Builds the URI array for the pending chooser callback from every clip item, and a data
        // string, when present, takes the place of that array. A result that is not OK delivers
        // null. The callback is then cleared so it is answered only once.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    @Override
    protected void onPause() {
        // Dream pages drop their account validation, authorizations and running check and hide the
        // WebView, so onResume must validate again. A running node selection is abandoned and the
        // error page is shown. Short drama players are told that a lifecycle audio interruption
        // has started.
        dreamHostForeground = false;
        cancelDreamSelection();
        if (liveMedia != null) liveMedia.onPause();
        if (isDreamFactoryEntry()) {
            // Leaving a dream page drops the account check and pending authorizations; they are
            // re-validated on resume.
            if (dreamFailover.isSelecting()) {
                dreamFailover.invalidate();
                showCustomerPageFailureWithoutFailover();
            }
            dreamAccountValidated = false;
            abandonDreamAuthorizations();
            wkVBinding.webView.setVisibility(View.INVISIBLE);
            if (dreamStatusCheck != null) {
                dreamStatusCheck.cancel();
            }
            dreamStatusCheck = null;
        }
        updateShortDramaHostAudioInterruption(
                ShortDramaPlayerBridge.HostAudioInterruption.LIFECYCLE, true);
        if (customerNavigation.canUseWebView()) {
            wkVBinding.webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (liveMedia != null) liveMedia.onStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The host counts as in the foreground first, so the checks that follow see it as visible.
        dreamHostForeground = true;
        // A lapsed QA scope, and below a changed session, finish the activity; super.onResume is
        // still called on each of these paths.
        if (liveQaScope != null && !liveQaScope.current()) {
            if (liveMedia != null) liveMedia.invalidate();
            finish();
            super.onResume();
            return;
        }
        if (liveMedia != null) liveMedia.onResume();
        if (isBusinessEntry() && !isCustomerEntrySessionCurrent()) {
            disableBridgeForNavigation();
            wkVBinding.webView.stopLoading();
            wkVBinding.webView.setVisibility(View.INVISIBLE);
            finish();
            super.onResume();
            return;
        }
        // Dream pages resume the WebView only after the account check. The first successful check
        // starts the first load; later checks show either the failure page or the content.
        if (isDreamFactoryEntry()) {
            super.onResume();
            validateDreamPage(() -> {
                wkVBinding.webView.onResume();
                if (!dreamPageLoaded) {
                    beginCustomerPageLoad(initialUrl);
                    loadSessionPage(initialUrl);
                    dreamPageLoaded = true;
                }
                if (businessStoragePreparing) return;
                if (mainFrameFailed) showCustomerPageFailure();
                else {
                    wkVBinding.webView.setVisibility(View.VISIBLE);
                    wkVBinding.businessStatePanel.setVisibility(View.GONE);
                }
            });
            return;
        }
        if (!customerNavigation.canUseWebView()) {
            super.onResume();
            return;
        }
        // Other pages end the lifecycle interruption, update host trust, and let requestPageReload
        // decide, under the RESUME trigger, whether to reload.
        updateShortDramaHostAudioInterruption(
                ShortDramaPlayerBridge.HostAudioInterruption.LIFECYCLE, false);
        if (shortDramaPlayerBridge != null) {
            shortDramaPlayerBridge.updateHostTrust(shortDramaContainer, isShortDramaPage());
        }
        wkVBinding.webView.onResume();
        requestPageReload(ShortDramaWebViewPolicy.ReloadTrigger.RESUME,
                wkVBinding.webView.getUrl());
        super.onResume();
    }

    /**
     * Runs the account status check and calls accepted only for ALLOW, while the check is still
     * current and the session unchanged. Only one check runs at a time; a second call returns
     * without queuing its action. LOGOUT finishes and logs out, STALE finishes, and any other
     * result shows the error page with a retry that runs the same check again. The WebView stays
     * hidden until accepted shows it.
     */
    private void validateDreamPage(Runnable accepted) {
        if (dreamStatusCheck != null || isFinishing() || isDestroyed()) return;
        if (!isCustomerEntrySessionCurrent() || !customerNavigation.canUseWebView()) {
            finish();
            return;
        }
        wkVBinding.webView.setVisibility(View.INVISIBLE);
        dreamAccountValidated = false;
        dreamLoadStage("account_check");
        AccountStatusCheck check = new AccountStatusCheck();
        dreamStatusCheck = check;
        check.start(result -> runOnUiThread(() -> {
            // A replaced check no longer equals dreamStatusCheck, so its late result is ignored.
            if (dreamStatusCheck != check || isFinishing() || isDestroyed()) return;
            dreamStatusCheck = null;
            if (result == AccountStatusGate.Decision.ALLOW && check.isCurrent()
                    && isCustomerEntrySessionCurrent()) {
                dreamAccountValidated = true;
                dreamLoadStage("account_allowed");
                accepted.run();
                return;
            }
            if (result == AccountStatusGate.Decision.LOGOUT) {
                dreamLoadStage("account_logout");
                wkVBinding.webView.stopLoading();
                disableBridgeForNavigation();
                finish();
                // Logout starts only after finish has released the page state.
                check.logout();
            } else if (result == AccountStatusGate.Decision.STALE) {
                dreamLoadStage("account_stale");
                finish();
            } else {
                wkVBinding.webView.stopLoading();
                showCustomerPageFailureWithoutFailover();
                dreamLoadStage("account_unknown");
                wkVBinding.businessStateMessage.setText("账号状态暂时无法核验，请重试");
                wkVBinding.businessStatePrimary.setText(R.string.business_state_retry);
                wkVBinding.businessStatePrimary.setOnClickListener(v -> validateDreamPage(accepted));
            }
        }));
    }

    // Business shells and the dream factory remember a granted authorization.
    private boolean usesPersistentBusinessAuthorization() {
        if (usesShortDramaStateShell()) return true;
        return isDreamFactoryEntry();
    }

    /**
     * 更新短剧宿主音频中断状态；生命周期中断不转发给直播媒体。
     */
    public void updateShortDramaHostAudioInterruption(
            ShortDramaPlayerBridge.HostAudioInterruption source, boolean active) {
        if (liveMedia != null && source != ShortDramaPlayerBridge.HostAudioInterruption.LIFECYCLE) {
            liveMedia.onHostAudioInterruption(source.name(), active);
        }
        // Once the player bridge exists, it receives every source, lifecycle included.
        if (shortDramaPlayerBridge == null) return;
        if (active) shortDramaPlayerBridge.onHostAudioInterruptionStarted(source);
        else shortDramaPlayerBridge.onHostAudioInterruptionEnded(source);
    }

    private boolean isShortDramaPage() {
        // Only a page on the short drama host inside the business shell counts.
        if (!customerNavigation.canUseWebView()) return false;
        if (!usesShortDramaStateShell() || wkVBinding == null
                || wkVBinding.webView == null) return false;
        String currentUrl = wkVBinding.webView.getUrl();
        if (TextUtils.isEmpty(currentUrl)) return false;
        String host = Uri.parse(currentUrl).getHost();
        return host != null && (host.equalsIgnoreCase("theater.example")
                || host.endsWith(".theater.example"));
    }

    /**
     * Incremented for each app-info request and each time the bridge is disabled. Live app-info
     * retries and their callbacks act only while the value they captured is still current.
     */
    private long liveAppInfoGeneration;

    // ==================== 授权 ====================

    /**
     * 获取应用信息
     **/
    private void getAppInfo(String appId, CallBackFunction callback) {
        // A session-bound authorization is captured for business entries, and the callback is
        // wrapped so it fires only while that authorization is current. A remembered app skips the
        // dialog and fetches a code directly. Live containers use the retrying request. Other
        // entries fetch app info once and show the authorization UI on code 200.
        long requestGeneration = ++liveAppInfoGeneration;
        SessionBoundAuthorization authorization = captureDreamAuthorization();
        if (!continueAuthorization(authorization)) return;
        CallBackFunction safeCallback = authorization == null ? callback : payload -> authorization.runIfCurrent(() -> {
            if (callback != null) callback.onCallBack(payload);
        });
        if (usesPersistentBusinessAuthorization() && BusinessAuthorizationStore.isRemembered(appId)) {
            requestRememberedAuthorization(appId, safeCallback, authorization);
            return;
        }
        if (liveContainer) {
            requestLiveAppInfo(appId, safeCallback, authorization, requestGeneration, 0);
            return;
        }
        WKAppModel.Companion.getInstance().getAppInfo(appId, ((code, msg, appInfo) -> {
            if (!continueAuthorization(authorization)) return;
            if (code == 200) {
                authDialog(appInfo, safeCallback, authorization);
            } else {
                if (!TextUtils.isEmpty(msg)) showToast(msg);
                sendAuthError(safeCallback, "app_info_failed");
            }
        }));
    }

    /**
     * Fetches app info and retries once after 300 ms for code -1, 408, 429, 500, 502, 503 or 504.
     * For example, a 503 on attempt 0 retries once, and a second 503 reports app_info_failed.
     * settled makes the callback act only once, even if the model calls it again.
     */
    private void requestLiveAppInfo(String appId, CallBackFunction callback,
            SessionBoundAuthorization authorization, long generation, int attempts) {
        if (generation != liveAppInfoGeneration || !continueAuthorization(authorization)) return;
        boolean[] settled = {false};
        WKAppModel.Companion.getInstance().getAppInfo(appId, ((code, msg, appInfo) -> {
            if (settled[0] || generation != liveAppInfoGeneration
                    || !continueAuthorization(authorization)) return;
            settled[0] = true;
            if (code == 200 && appInfo != null) {
                authDialog(appInfo, callback, authorization);
            } else if (attempts == 0
                    && (code == -1 || code == 408 || code == 429
                    || code == 500 || code == 502 || code == 503 || code == 504)) {
                customerPageHandler.postDelayed(() -> requestLiveAppInfo(
                        appId, callback, authorization, generation, 1), 300);
            } else {
                sendAuthError(callback, "app_info_failed");
            }
        }));
    }

    /**
     * Tests whether an authorization is still current by running an empty action. Without an
     * authorization, as on plain pages, it always continues.
     */
    private boolean continueAuthorization(SessionBoundAuthorization authorization) {
        return authorization == null || authorization.runIfCurrent(() -> { });
    }

    /**
     * Runs effect only while the authorization is current and reports whether it ran; plain pages
     * run it directly.
     */
    private boolean runAuthorizationEffect(SessionBoundAuthorization authorization, Runnable effect) {
        if (authorization != null) return authorization.runIfCurrent(effect);
        effect.run();
        return true;
    }

    /**
     * Creates an authorization whose session reads the current uid, token and generation. It can
     * authorize only while the activity is alive, a dream page has passed its check and the bridge
     * is open. It is tracked so abandonDreamAuthorizations can cancel it.
     */
    private SessionBoundAuthorization captureDreamAuthorization() {
        if (!isBusinessEntry()) return null;
        SessionBoundAuthorization authorization = new SessionBoundAuthorization(
                new SessionBoundAuthorization.Session() {
                    @Override
                    public String uid() {
                        return WKConfig.getInstance().getUid();
                    }

                    @Override
                    public String token() {
                        return WKConfig.getInstance().getToken();
                    }

                    @Override
                    public long generation() {
                        return WKConfig.getInstance().getSessionGeneration();
                    }

                    @Override
                    public boolean canAuthorize() {
                        return !isFinishing() && !isDestroyed()
                                && (!isDreamFactoryEntry() || dreamAccountValidated)
                                && isBridgeEnabledForCurrentPage();
                    }
                });
        dreamAuthorizations.add(authorization);
        return authorization;
    }

    /**
     * Cancels every tracked authorization and forgets them, so callbacks that arrive later stop at
     * continueAuthorization.
     */
    private void abandonDreamAuthorizations() {
        for (SessionBoundAuthorization authorization : dreamAuthorizations) {
            authorization.cancel();
        }
        dreamAuthorizations.clear();
    }

    /**
     * Asks for an auth code without any UI, for an app the user authorized before. A code is sent
     * back as both code and authcode, and shells show their content first; if the bridge closed in
     * the meantime, nothing is sent. Without a code, the remembered grant is forgotten and the
     * page receives auth_code_failed, so the next request shows the UI again.
     */
    private void requestRememberedAuthorization(
            String appId, CallBackFunction callback, SessionBoundAuthorization authorization) {
        if (!continueAuthorization(authorization)) return;
        WKAppModel.Companion.getInstance().getAuthCode(appId, (code, msg, authInfo) -> {
            if (!continueAuthorization(authorization)) return;
            if (authInfo != null && !TextUtils.isEmpty(authInfo.getAuthcode())) {
                if (!isBridgeEnabledForCurrentPage()) return;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", authInfo.getAuthcode());
                    jsonObject.put("authcode", authInfo.getAuthcode());
                    if (usesShortDramaStateShell()) {
                        renderBusinessState(businessPageState.content());
                    }
                    dispatchAuthCallback(callback, jsonObject.toString());
                    return;
                } catch (JSONException e) {
                    WKLogUtils.e("静默授权码回调JSON序列化失败: " + e.getMessage());
                }
            }
            if (!runAuthorizationEffect(authorization, () -> BusinessAuthorizationStore.forget(appId))) {
                return;
            }
            if (!TextUtils.isEmpty(msg)) showToast(msg);
            sendAuthError(callback, "auth_code_failed");
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to live media with only the request code.
        if (liveMedia != null) liveMedia.permissionsResult(requestCode);
    }

    /**
     * Replies with error and message. In shells, every error except user_cancelled and
     * invalid_request also shows the authorization-failed state.
     */
    private void sendAuthError(CallBackFunction callback, String errorCode) {
        if (callback == null) return;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error", errorCode);
            jsonObject.put("message", getAuthErrorMessage(errorCode));
            dispatchAuthCallback(callback, jsonObject.toString());
            if (usesShortDramaStateShell()
                    && !"user_cancelled".equals(errorCode)
                    && !"invalid_request".equals(errorCode)) {
                renderBusinessState(businessPageState.authorizationFailed());
            }
        } catch (JSONException e) {
            WKLogUtils.e("授权失败回调JSON序列化失败: " + e.getMessage());
            dispatchAuthCallback(callback, "{\"error\":\"authorization_failed\",\"message\":\"授权失败，请重试\"}");
        }
    }

    /**
     * Maps error codes to user messages; auth_code_failed and any unknown code share the generic
     * message.
     */
    private String getAuthErrorMessage(String errorCode) {
        if ("user_cancelled".equals(errorCode)) {
            return "已取消授权";
        } else if ("invalid_request".equals(errorCode)) {
            return "授权请求无效，请重新进入";
        } else if ("app_info_failed".equals(errorCode)) {
            return "无法获取应用信息，请重试";
        }
        return "授权失败，请重试";
    }

    /**
     * Delivers an authorization reply only while the bridge is open, checked now, after the post
     * and after the script runs. The script first calls WebViewJavascriptBridge.init with an empty
     * handler when the page has defined it, and ignores any error.
     */
    private void dispatchAuthCallback(CallBackFunction callback, String data) {
        if (callback == null || !isBridgeEnabledForCurrentPage()) return;
        wkVBinding.webView.post(() -> {
            if (!isBridgeEnabledForCurrentPage()) return;
            wkVBinding.webView.evaluateJavascript(
                    "(function(){var b=window.WebViewJavascriptBridge;"
                            + "if(b&&typeof b.init==='function'){try{b.init(function(){});}catch(e){}}})()",
                    ignored -> {
                        if (isBridgeEnabledForCurrentPage()) {
                            callback.onCallBack(data);
                        }
                    });
        });
    }


    /**
     * 授权框弹窗
     **/
    private void authDialog(AppInfo appInfo, CallBackFunction function, SessionBoundAuthorization authorization) {
        if (!continueAuthorization(authorization)) return;
        // Shells show the native panel instead. Other pages get a bottom sheet showing the app and
        // the user's own channel. The user cannot dismiss the sheet, so cancel and confirm are the
        // only ways out, and abandoning the authorization also closes it.
        if (usesShortDramaStateShell()) {
            showBusinessAuthorization(appInfo, function, authorization);
            return;
        }
        View authDialogView = LayoutInflater.from(this).inflate(R.layout.auth_dialog_layout, getViewBinding().webView, false);
        TextView appNameTv = authDialogView.findViewById(R.id.appNameTv);
        AvatarView appIV = authDialogView.findViewById(R.id.appIV);
        TextView nameTv = authDialogView.findViewById(R.id.nameTv);
        TextView descTv = authDialogView.findViewById(R.id.descTv);
        AvatarView avatarView = authDialogView.findViewById(R.id.avatarView);
        descTv.setText(String.format(getString(R.string.str_request_desc), getString(R.string.app_name)));
        appNameTv.setText(resolveAuthAppName(appInfo));
        String app_logo = appInfo == null ? "" : appInfo.getApp_logo();
        if (TextUtils.isEmpty(app_logo)) {
            appIV.setVisibility(View.GONE);
        } else {
            appIV.setSize(30);
            GlideUtils.getInstance().showImg(this, WKApiConfig.getShowUrl(app_logo), appIV.imageView);
        }
        avatarView.setSize(40);
        // When the local channel is missing, a channel is built from the uid and the user name.
        WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(WKConfig.getInstance().getUid(), WKChannelType.PERSONAL);
        if (channel == null) {
            channel = new WKChannel();
            channel.channelID = WKConfig.getInstance().getUid();
            channel.channelType = WKChannelType.PERSONAL;
            channel.channelName = WKConfig.getInstance().getUserInfo() != null ? WKConfig.getInstance().getUserInfo().name : WKConfig.getInstance().getUid();
        }
        avatarView.showAvatar(channel);
        nameTv.setText(channel.channelName);
        BottomSheet bottomSheet = new BottomSheet(this, true);
        if (authorization != null) authorization.onAbandon(() -> {
            bottomSheet.setDelegate(null);
            bottomSheet.dismissInternal();
        });
        // authorizing lets only one code request run per sheet; a failure resets it and enables
        // the button again.
        AtomicBoolean authorizing = new AtomicBoolean(false);
        bottomSheet.setCustomView(authDialogView);
        authDialogView.findViewById(R.id.cancelBtn).setOnClickListener(v -> {
            if (!continueAuthorization(authorization)) return;
            bottomSheet.setDelegate(null);
            bottomSheet.dismissInternal();
            sendAuthError(function, "user_cancelled");
        });
        authDialogView.findViewById(R.id.sureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!continueAuthorization(authorization)) return;
                if (!isBridgeEnabledForCurrentPage()) {
                    bottomSheet.setDelegate(null);
                    bottomSheet.dismissInternal();
                    return;
                }
                if (!authorizing.compareAndSet(false, true)) return;
                v.setEnabled(false);
                WKAppModel.Companion.getInstance().getAuthCode(appInfo.getApp_id(), new WKAppModel.IAuth() {
                    @Override
                    public void onResult(int code, String msg, AuthInfo authInfo) {
                        if (!continueAuthorization(authorization)) return;
                        if (authInfo != null && !TextUtils.isEmpty(authInfo.getAuthcode())) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("code", authInfo.getAuthcode());
                                jsonObject.put("authcode", authInfo.getAuthcode());
                                // The grant is remembered only for shell and dream pages, and only
                                // while the authorization is current; otherwise no reply is sent
                                // and the sheet stays open.
                                if (usesPersistentBusinessAuthorization()
                                        && !runAuthorizationEffect(
                                        authorization, () -> BusinessAuthorizationStore.remember(appInfo.getApp_id()))) {
                                    return;
                                }
                                bottomSheet.setDelegate(null);
                                bottomSheet.dismissInternal();
                                dispatchAuthCallback(function, jsonObject.toString());
                            } catch (JSONException e) {
                                WKLogUtils.e("授权码回调JSON序列化失败: " + e.getMessage());
                                bottomSheet.setDelegate(null);
                                bottomSheet.dismissInternal();
                                sendAuthError(function, "authorization_failed");
                            }
                        } else if (!TextUtils.isEmpty(msg)) {
                            authorizing.set(false);
                            v.setEnabled(true);
                            showToast(msg);
                            sendAuthError(function, "auth_code_failed");
                        } else {
                            authorizing.set(false);
                            v.setEnabled(true);
                            sendAuthError(function, "auth_code_failed");
                        }
                    }


                });
            }
        });
        bottomSheet.setOpenNoDelay(false);
        bottomSheet.setDelegate(new BottomSheet.BottomSheetDelegateInterface() {
            @Override
            public boolean canDismiss() {
                return false;
            }

            @Override
            public void onOpenAnimationEnd() {

            }

            @Override
            public void onOpenAnimationStart() {

            }
        });
        // The sheet is shown only if the authorization is still current at this point.
        if (continueAuthorization(authorization)) bottomSheet.show();
    }

    /**
     * Uses the trimmed app name, then the trimmed module name, then the current title, then the
     * default title.
     */
    private String resolveAuthAppName(AppInfo appInfo) {
        String appName = appInfo == null ? "" : appInfo.getApp_name();
        if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appName.trim())) {
            return appName.trim();
        }
        String moduleName = getIntent().getStringExtra(EXTRA_MODULE_NAME);
        if (!TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(moduleName.trim())) {
            return moduleName.trim();
        }
        if (titleTv != null && !TextUtils.isEmpty(titleTv.getText())) {
            return titleTv.getText().toString();
        }
        return getString(R.string.web_host_default_title);
    }

    /**
     * Puts the panel into the authorization state and connects its buttons. Authorize fetches a
     * code, one request at a time, remembers the grant and returns the code. Return sends
     * user_cancelled and closes. A failed fetch enables the button again and reports
     * auth_code_failed.
     */
    private void showBusinessAuthorization(
            AppInfo appInfo, CallBackFunction callback, SessionBoundAuthorization authorization) {
        AtomicBoolean submitting = new AtomicBoolean(false);
        businessPrimaryAction = () -> {
            if (!continueAuthorization(authorization)
                    || !isBridgeEnabledForCurrentPage()
                    || !submitting.compareAndSet(false, true)) return;
            wkVBinding.businessStatePrimary.setEnabled(false);
            WKAppModel.Companion.getInstance().getAuthCode(
                    appInfo.getApp_id(), (code, msg, authInfo) -> {
                if (!continueAuthorization(authorization)) return;
                wkVBinding.businessStatePrimary.setEnabled(true);
                if (authInfo != null && !TextUtils.isEmpty(authInfo.getAuthcode())) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", authInfo.getAuthcode());
                        jsonObject.put("authcode", authInfo.getAuthcode());
                        if (usesPersistentBusinessAuthorization()
                                && !runAuthorizationEffect(authorization,
                                () -> BusinessAuthorizationStore.remember(appInfo.getApp_id()))) {
                            return;
                        }
                        renderBusinessState(businessPageState.content());
                        dispatchAuthCallback(callback, jsonObject.toString());
                        return;
                    } catch (JSONException e) {
                        WKLogUtils.e("授权码回调JSON序列化失败: " + e.getMessage());
                    }
                }
                submitting.set(false);
                sendAuthError(callback, "auth_code_failed");
            });
        };
        businessReturnAction = () -> {
            if (!continueAuthorization(authorization)) return;
            sendAuthError(callback, "user_cancelled");
            finish();
        };
        renderBusinessState(businessPageState.authorization());
    }

    @Override
    protected boolean supportSlideBack() {
        return false; // 禁用系统侧滑返回
    }


}
