/*
 * Plays one chat video, from a local file path or a remote URL, in a full-screen detail player. A
 * remote URL first goes through a CDN resolver with a 5-second limit, and a failing CDN address
 * falls back once to the original URL. A counter of playback attempts, shared by the resolver
 * callback, the timeout, the error and prepared callbacks, and the session listener, makes results
 * from superseded attempts do nothing. "Social" media adds an expiry time that stops playback and
 * disables caching and rotation. Long-press offers save-to-album and, when the chat message is
 * found, forwarding.
 */
package com.chat.video;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.chat.base.WKBaseApplication;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChatChooseContacts;
import com.chat.base.endpoint.entity.ChooseChatMenu;
import com.chat.base.entity.BottomSheetItem;
import com.chat.base.glide.GlideUtils;
import com.chat.base.net.MediaCdnPlaybackResolver;
import com.chat.base.net.ud.WKDownloader;
import com.chat.base.net.ud.WKProgressManager;
import com.chat.base.utils.MediaPreviewFiles;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKFileUtils;
import com.chat.base.utils.WKLogUtils;
import com.chat.base.utils.WKReader;
import com.chat.base.utils.WKTimeUtils;
import com.chat.base.utils.WKToastUtils;
import com.chat.base.utils.systembar.WKStatusBarUtils;
import com.google.android.material.snackbar.Snackbar;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.entity.WKMsgSetting;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

public class PlayVideoActivity extends GSYBaseActivityDetail<VideoPlayer> {
    VideoPlayer detailPlayer;
    private String clientMsgNo;
    private String messageId;
    private WKMsg msg;
    String coverImg;
    String playUrl;
    /**
     * Set once the original URL has replaced a CDN address, either after a CDN error or when
     * resolution timed out; it allows only one fallback per attempt.
     */
    private boolean cdnFallbackUsed;
    private boolean socialMedia;
    private String previewLeaseId;
    /**
     * Expiry as epoch seconds, compared with the current milliseconds divided by 1000; zero or
     * less means no expiry.
     */
    private long mediaExpiresAt;
    private final Handler expiryHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-checks expiry when it runs, so an early or stale run does nothing; when expired it bumps
     * the attempt counter so no pending resolution or fallback can restart the released player.
     */
    private final Runnable expirePlayback = () -> {
        if (socialExpired()) {
            cancelResolution();
            VideoPlayer playerManager = detailPlayer;
            playerManager.getCurrentPlayer().release();
            TextView error = findViewById(R.id.socialVideoErrorTv);
            error.setText("媒体已超过保存期限");
            error.setVisibility(View.VISIBLE);
        }
    };
    private long playbackSession;
    /**
     * The listener may be called off the main thread, so the work is posted to the main handler.
     * Playback stops only if the session generation differs from the one captured in onCreate.
     */
    private final Runnable playbackSessionChanged = () -> expiryHandler.post(() -> {
        if (!isFinishing() && !isDestroyed() && playbackSession != WKConfig.getInstance().getSessionGeneration()) {
            cancelResolution();
            if (detailPlayer != null) detailPlayer.getCurrentPlayer().release();
            releasePreview();
        }
    });
    /**
     * Bumped by every cancelResolution; callbacks capture the value at start and drop their result
     * when it no longer matches.
     */
    private long playbackAttempt;
    /**
     * Pending resolver request, cancelled when a newer attempt starts or the activity finishes.
     */
    private Call resolutionCall;
    private Runnable resolutionTimeout;
    /**
     * Whichever of the resolver callback and the timeout runs first sets this, and the other then
     * does nothing.
     */
    private boolean resolutionDelivered;
    /**
     * The URL before CDN resolution, used for fallback and for saving.
     */
    private String originalPlayUrl;
    /**
     * Kept so errors and prepared events still arriving for an abandoned CDN address can be
     * recognised after fallback.
     */
    private String resolvedCdnUrl;
    private boolean cdnSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏

        setContentView(R.layout.act_play_video_layout);
        String mediaPreviewLeaseId = getIntent().getStringExtra("mediaPreviewLeaseId");
        if (mediaPreviewLeaseId != null) {
            // A preview lease must be claimed and its file path must equal the "url" extra;
            // otherwise the activity closes without playing.
            File media = MediaPreviewFiles.claim(mediaPreviewLeaseId);
            if (media == null) {
                finish();
                return;
            }
            // Stored before the path check so that the finish below also releases the lease just
            // claimed.
            previewLeaseId = mediaPreviewLeaseId;
            if (!media.getAbsolutePath().equals(getIntent().getStringExtra("url"))) {
                finish();
                return;
            }
        }
        detailPlayer = findViewById(R.id.player);
        socialMedia = getIntent().getBooleanExtra("socialMedia", false);
        mediaExpiresAt = getIntent().getLongExtra("mediaExpiresAt", 0);
        View closeButton = findViewById(R.id.socialVideoCloseTv);
        closeButton.setVisibility(socialMedia ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(v -> finish());
        //隐藏title
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        //设置返回键
        detailPlayer.getBackButton().setVisibility(View.VISIBLE);

        //设置返回按键功能
        detailPlayer.getBackButton().setOnClickListener(v -> onBackPressed());
        initView();
        // initView finishes when the URL extra is empty, so setup stops here.
        if (isFinishing()) return;
        // Captures the current session generation; playbackCurrent and the session listener
        // compare against it.
        playbackSession = WKConfig.getInstance().getSessionGeneration();
        WKConfig.getInstance().addBusinessSessionListener(playbackSessionChanged);
        // Media already past its expiry never starts resolution; only the expiry message is shown.
        if (socialExpired()) expirePlayback.run();
        else {
            resolvePlayback();
            scheduleExpiry();
        }
    }

    /**
     * Begins a new attempt: cancelResolution increments the counter first, so the attempt captured
     * below is new and every older callback becomes stale.
     */
    private void resolvePlayback() {
        cancelResolution();
        originalPlayUrl = playUrl;
        cdnFallbackUsed = false;
        cdnSelected = false;
        resolutionDelivered = false;
        long attempt = playbackAttempt;
        if (!(playUrl.startsWith("http") || playUrl.startsWith("HTTP"))) {
            resolutionDelivered = true;
            startResolvedPlayback(attempt);
            return;
        }
        // If the resolver has not answered within 5000 ms, resolutionExpired plays the original
        // URL.
        resolutionTimeout = () -> resolutionExpired(attempt);
        expiryHandler.postDelayed(resolutionTimeout, 5000);
        // The resolver result is posted to the main handler, so its state changes do not race the
        // timeout, which also runs there.
        resolutionCall = MediaCdnPlaybackResolver.resolve(originalPlayUrl, resolution -> expiryHandler.post(() -> {
            if (!playbackCurrent(attempt) || resolutionDelivered) return;
            resolutionDelivered = true;
            if (resolutionTimeout != null) expiryHandler.removeCallbacks(resolutionTimeout);
            resolutionTimeout = null;
            resolutionCall = null;
            playUrl = resolution.url;
            cdnSelected = resolution.cdn;
            // Only a CDN result is remembered, so later error matching applies to CDN addresses
            // alone.
            resolvedCdnUrl = resolution.cdn ? resolution.url : null;
            startResolvedPlayback(attempt);
        }));
    }

    private void resolutionExpired(long attempt) {
        if (playbackCurrent(attempt) && !resolutionDelivered) {
            // Cancelling increments playbackAttempt, so the current counter, not the captured one,
            // is passed below.
            cancelResolution();
            resolutionDelivered = true;
            cdnSelected = false;
            // Marked as used so a later error on the original URL goes to normal error handling
            // rather than to another fallback.
            cdnFallbackUsed = true;
            playUrl = originalPlayUrl;
            startResolvedPlayback(playbackAttempt);
        }
    }

    private boolean playbackCurrent(long attempt) {
        // True only for the newest attempt while the activity is alive, the social media has not
        // expired and the login session is unchanged.
        return attempt == playbackAttempt && !isFinishing() && !isDestroyed() && !socialExpired() && playbackSession == WKConfig.getInstance().getSessionGeneration();
    }

    private void startResolvedPlayback(long attempt) {
        if (!playbackCurrent(attempt)) return;
        // Rebuilds the player options from the current playUrl, which may be the CDN or the
        // original address.
        initVideoBuilderMode();
        if (socialMedia) detailPlayer.getFullscreenButton().setVisibility(View.GONE);
        detailPlayer.startPlayLogic();
    }

    /**
     * Returns true when the error has been dealt with here. Example: the CDN was chosen and fails,
     * so the original URL starts and true is returned; if the old CDN URL then reports another
     * error, the first check returns true again and it is ignored.
     */
    private boolean tryCdnFallback(String failedUrl) {
        if (!playbackCurrent(playbackAttempt)) return false;
        if (cdnFallbackUsed && resolvedCdnUrl != null && resolvedCdnUrl.equals(failedUrl)) return true;
        if (!cdnSelected || cdnFallbackUsed) return false;
        cdnFallbackUsed = true;
        cdnSelected = false;
        playUrl = originalPlayUrl;
        detailPlayer.getCurrentPlayer().release();
        startResolvedPlayback(playbackAttempt);
        return true;
    }

    /**
     * Invalidates the current attempt even when no request is pending, which is why finish, expiry
     * and session changes call it.
     */
    private void cancelResolution() {
        playbackAttempt++;
        if (resolutionTimeout != null) expiryHandler.removeCallbacks(resolutionTimeout);
        resolutionTimeout = null;
        if (resolutionCall != null) resolutionCall.cancel();
        resolutionCall = null;
    }

    private void initView() {
        if (getIntent().hasExtra("clientMsgNo")) {
            clientMsgNo = getIntent().getStringExtra("clientMsgNo");
        }
        if (getIntent().hasExtra("messageId")) {
            messageId = getIntent().getStringExtra("messageId");
        }
        // Needs clientMsgNo and messageId, which are read just above.
        msg = getMsg();
        coverImg = getIntent().getStringExtra("coverImg");
        String _playUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(_playUrl)) {
            WKToastUtils.getInstance().showToast(getString(R.string.video_deleted));
            finish();
            return;
        }
        this.playUrl = _playUrl;
        if (!(playUrl.startsWith("HTTP") || playUrl.startsWith("http"))) {
            this.playUrl = "file:///" + playUrl;
        }

        // Burn-after-reading messages (flame 1) block the save sheet only when a clientMsgNo was
        // given.
        detailPlayer.setLongClick(() -> {
            if (TextUtils.isEmpty(clientMsgNo)) {
                showSaveDialog(videoSaveSource());
            } else {
                if (msg != null && msg.flame == 1) return;
                showSaveDialog(videoSaveSource());
            }
        });
        Window window = getWindow();
        if (window == null) return;
        WKStatusBarUtils.transparentStatusBar(window);
        WKStatusBarUtils.setStatusBarColor(window, ContextCompat.getColor(this, R.color.black), 0);
        WKStatusBarUtils.setLightMode(window);

        if (!TextUtils.isEmpty(playUrl)) {
            // Closes the player when the message being played is revoked. The listener is
            // registered under a fixed key and is removed in finish only when a clientMsgNo
            // exists.
            WKIM.getInstance().getMsgManager().addOnRefreshMsgListener("play_video", (msg, left) -> {
                if (msg != null && !TextUtils.isEmpty(msg.clientMsgNO)) {
                    if (msg.clientMsgNO.equals(clientMsgNo)) {
                        if (msg.remoteExtra.revoke == 1) {//消息撤回了
                            WKToastUtils.getInstance().showToast(getString(R.string.can_not_play_video_with_revoke));
                            finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public VideoPlayer getGSYVideoPlayer() {
        return detailPlayer;
    }

    @Override
    public GSYVideoOptionBuilder getGSYVideoOptionBuilder() {
        // The cover image is shown as the thumbnail and has its own long-press save handler, with
        // the same flame rule as the player.
        ImageView imageView = new ImageView(this);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(clientMsgNo) && msg != null && msg.flame == 1) return false;
                showSaveDialog(videoSaveSource());
                return false;
            }
        });
        ViewCompat.setTransitionName(detailPlayer, "coverIv");
        GlideUtils.getInstance().showImg(this, coverImg, imageView);
        // Social media is cached only in the app cache directory and not cached while playing;
        // other media use the persistent playback cache.
        File cacheDirectory = socialMedia ? getCacheDir() : getPlaybackCacheDirectory();
        // The cache preview lookup only runs for URLs beginning with lowercase "http", and it only
        // logs whether the URL was already cached.
        if (!socialMedia && playUrl.startsWith("http")) {
            boolean cacheHit = ProxyCacheManager.instance().cachePreview(this, cacheDirectory, playUrl);
            WKLogUtils.d("video playback persistent cache hit=" + cacheHit);
        }
        return new GSYVideoOptionBuilder()
                .setThumbImageView(imageView)
                .setUrl(playUrl)
                .setCacheWithPlay(!socialMedia)
                .setCachePath(cacheDirectory)
                .setVideoTitle("")
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1);//滑动比率
    }

    /**
     * Uses app-specific external storage when available, otherwise internal files. It returns the
     * directory even if creating it failed, and only logs the failure.
     */
    private File getPlaybackCacheDirectory() {
        File directory = getExternalFilesDir("video_playback_cache");
        if (directory == null) directory = new File(getFilesDir(), "video_playback_cache");
        if (!directory.exists() && !directory.mkdirs()) {
            WKLogUtils.e("Unable to create persistent video cache: " + directory.getAbsolutePath());
        }
        // Sets static limits on the proxy cache manager, so they apply to its later caches as
        // well; 512 * 1024 * 1024 is 536,870,912 bytes.
        ProxyCacheManager.DEFAULT_MAX_SIZE = 512 * 1024 * 1024L;
        ProxyCacheManager.DEFAULT_MAX_COUNT = -1;
        return directory;
    }

    @Override
    public void clickForFullScreen() {
    }


    @Override
    public boolean getDetailOrientationRotateAuto() {
        // Social media never rotates with the device.
        return !socialMedia;
    }

    @Override
    public void onBackPressed() {
        // Social media closes at once instead of taking the base back-press path.
        if (socialMedia) finish();
        else super.onBackPressed();
    }

    private boolean socialExpired() {
        // Example: expiry 1700 seconds and a clock of 1,700,000 ms gives 1700 >= 1700, so the
        // media is expired.
        return socialMedia && mediaExpiresAt > 0 && System.currentTimeMillis() / 1000 >= mediaExpiresAt;
    }

    /**
     * Removes any earlier post first, so at most one expiry check is pending. Example: expiry 2000
     * s at 1,995,000 ms gives a delay of 5000 ms; a past expiry is clamped to 0.
     */
    private void scheduleExpiry() {
        expiryHandler.removeCallbacks(expirePlayback);
        if (socialMedia && mediaExpiresAt > 0) {
            expiryHandler.postDelayed(expirePlayback, Math.max(0, mediaExpiresAt * 1000 - System.currentTimeMillis()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the remaining delay from the current clock each time the screen returns to
        // the foreground.
        if (socialExpired()) expirePlayback.run();
        else scheduleExpiry();
    }

    @Override
    protected void onDestroy() {
        // The lease is released before the player, and resolution is cancelled so no posted
        // callback can restart playback.
        releasePreview();
        cancelResolution();
        WKConfig.getInstance().removeBusinessSessionListener(playbackSessionChanged);
        expiryHandler.removeCallbacks(expirePlayback);
        // Social players are released explicitly here; others are left to the base class.
        if (socialMedia && detailPlayer != null) detailPlayer.getCurrentPlayer().release();
        super.onDestroy();
    }

    @Override
    public void onPlayError(String url, Object... objects) {
        if (socialExpired()) {
            expirePlayback.run();
            return;
        }
        // Errors from stale attempts, or errors taken over by the CDN fallback, never reach the
        // base handler or the message.
        if (!playbackCurrent(playbackAttempt) || tryCdnFallback(url)) return;
        super.onPlayError(url, objects);
        if (!socialMedia) return;
        TextView error = findViewById(R.id.socialVideoErrorTv);
        error.setText(socialExpired() ? "媒体已超过保存期限" : "视频暂时无法播放，请关闭后重试");
        error.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared(String url, Object... objects) {
        if (socialExpired()) {
            expirePlayback.run();
            return;
        }
        if (!playbackCurrent(playbackAttempt)) return;
        // Ignores a late prepared event from the abandoned CDN address after fallback, so it
        // cannot replace the original URL's playback.
        if (cdnFallbackUsed && resolvedCdnUrl != null && resolvedCdnUrl.equals(url)) return;
        super.onPrepared(url, objects);
        // Hides any error message shown by an earlier failure.
        if (socialMedia) findViewById(R.id.socialVideoErrorTv).setVisibility(View.GONE);
        // Checks the expiry again after the base prepared handling.
        if (socialExpired()) expirePlayback.run();
    }

    private String videoSaveSource() {
        if (TextUtils.isEmpty(playUrl) || !(playUrl.startsWith("http") || playUrl.startsWith("HTTP"))) {
            return playUrl;
        }
        return TextUtils.isEmpty(originalPlayUrl) ? playUrl : originalPlayUrl;
    }

    private void showSaveDialog(String url) {
        // Expired media cannot be saved or forwarded; the sheet is replaced by the expiry message.
        if (socialExpired()) {
            expirePlayback.run();
            return;
        }
        List<BottomSheetItem> list = new ArrayList<>();
        list.add(new BottomSheetItem(getString(R.string.save_img), R.mipmap.msg_download, new BottomSheetItem.IBottomSheetClick() {
            @Override
            public void onClick() {
                if (url.startsWith("http") || url.startsWith("HTTP")) {
                    // Downloads go to the app's external "video" directory plus the application
                    // file directory; requireNonNull throws if external storage is unavailable.
                    String path = Objects.requireNonNull(getExternalFilesDir("video")).getAbsolutePath() + WKBaseApplication.getInstance().getFileDir() + "/";
                    WKFileUtils.getInstance().createFileDir(path);
                    // The current time in milliseconds names the file, so saves made at different
                    // times do not overwrite one another.
                    String filePath = path + WKTimeUtils.getInstance().getCurrentMills() + ".mp4";
                    WKDownloader.Companion.getInstance().download(url, filePath, new WKProgressManager.IProgress() {
                        @Override
                        public void onProgress(@Nullable Object tag, int progress) {

                        }

                        @Override
                        public void onSuccess(@Nullable Object tag, @Nullable String path) {
                            // Uses the path built before the download rather than the path passed
                            // to the callback.
                            File file = new File(filePath.replaceAll("file:///", ""));
                            if (WKFileUtils.getInstance().saveVideoToAlbum(PlayVideoActivity.this, file.getAbsolutePath())) {
                                WKToastUtils.getInstance().showToastNormal(getString(R.string.saved_album));
                            }
                        }

                        @Override
                        public void onFail(@Nullable Object tag, @Nullable String msg) {
                            WKToastUtils.getInstance().showToastNormal(getString(R.string.download_err));
                        }
                    });
                } else {
                    File file = new File(url.replaceAll("file:///", ""));
                    if (WKFileUtils.getInstance().saveVideoToAlbum(PlayVideoActivity.this, file.getAbsolutePath())) {
                        WKToastUtils.getInstance().showToastNormal(getString(R.string.saved_album));
                    }
                }
            }
        }));
        // Forwarding is offered only when the chat message could be loaded.
        if (msg != null) {
            list.add(new BottomSheetItem(getString(R.string.forward), R.mipmap.msg_forward, new BottomSheetItem.IBottomSheetClick() {
                @Override
                public void onClick() {
                    if (msg != null && msg.baseContentMsgModel != null) {
                        EndpointManager.getInstance().invoke("chat_show_choose_chat", new ChooseChatMenu(new ChatChooseContacts(channels -> {
                            WKMessageContent content = msg.baseContentMsgModel;
                            if (WKReader.isNotEmpty(channels)) {
                                for (WKChannel channel : channels) {
                                    // The same content object is sent to every chosen channel,
                                    // with mentions cleared each time; read receipts follow each
                                    // channel's own setting.
                                    content.mentionAll = 0;
                                    content.mentionInfo = null;
                                    WKMsgSetting setting = new WKMsgSetting();
                                    setting.receipt = channel.receipt;
                                    WKIM.getInstance().getMsgManager().sendMessage(content, setting, channel.channelID, channel.channelType);
                                }
                                // The confirmation appears only when at least one channel was
                                // chosen.
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.str_forward), 1000).setAction("", v -> {
                                }).show();
                            }
                        }), msg.baseContentMsgModel));
                    }
                }
            }));
        }
        WKDialogUtils.getInstance().showBottomSheet(this, getString(R.string.wk_video), false, true, list);
    }

    @Override
    public void finish() {
        releasePreview();
        cancelResolution();
        // Cleanup for the message runs after super.finish and only when a clientMsgNo was given.
        super.finish();
        if (!TextUtils.isEmpty(clientMsgNo)) {
            WKIM.getInstance().getMsgManager().removeRefreshMsgListener("play_video");
            if (msg != null) {
                // Finishing a burn-after-reading video marks it as viewed only once, when viewed
                // is still 0, and sends the "video_viewed" event.
                if (msg.flame == 1) {
                    if (msg.viewed == 0) {
                        WKIM.getInstance().getMsgManager().updateViewedAt(1, WKTimeUtils.getInstance().getCurrentMills(), clientMsgNo);
                        EndpointManager.getInstance().invoke("video_viewed", clientMsgNo);
                    }
                }
            }
        }
    }

    private void releasePreview() {
        // Clears the id so later calls from finish and onDestroy pass null instead of the same
        // lease again.
        MediaPreviewFiles.release(previewLeaseId);
        previewLeaseId = null;
    }

    /**
     * Looks up the message by clientMsgNo first and falls back to messageId; it also assigns the
     * msg field as it goes.
     */
    private WKMsg getMsg() {
        if (!TextUtils.isEmpty(clientMsgNo)) {
            msg = WKIM.getInstance().getMsgManager().getWithClientMsgNO(clientMsgNo);
        }
        if (msg == null) {
            msg = WKIM.getInstance().getMsgManager().getWithMessageID(messageId);
        }
        return msg;
    }
}
