/*
 * Builds and publishes a moment post from text, up to nine images or a single video, and a
 * visibility choice with an optional friend list. New selections are checked off the UI thread by
 * a MomentMediaPreparation bound to a single-thread worker. The same worker also reads video
 * durations and checks compressed output while publishing. Publishing walks the media list in
 * order through uploadNext, optionally compressing a video, uploading each item, then sending one
 * create request keyed by requestId. State, including a built request, is stored as JSON in
 * SharedPreferences per user, so an interrupted publish can be retried with the same id.
 */
package com.chat.uikit.moment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chat.base.R;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.config.WKSystemAccount;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChooseContactsMenu;
import com.chat.base.endpoint.entity.VideoCompressMenu;
import com.chat.base.entity.BottomSheetItem;
import com.chat.base.glide.ChooseMimeType;
import com.chat.base.glide.ChooseResult;
import com.chat.base.glide.ChooseResultModel;
import com.chat.base.glide.GlideUtils;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.teemode.TeenModeManager;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKFileUtils;
import com.chat.base.utils.WKPermissions;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.databinding.ActMomentComposeLayoutBinding;
import com.chat.uikit.social.SocialMediaPolicy;
import com.chat.uikit.social.SocialMediaUpload;
import com.xinbida.wukongim.entity.WKChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State changes happen on the UI thread. Background jobs on mediaWorker report back through
 * runOnUiThread and recheck isFinishing/isDestroyed before touching fields.
 */
public class MomentComposeActivity extends WKBaseActivity<ActMomentComposeLayoutBinding> {
    /**
     * Caps images only, because a selected video is always the sole item.
     */
    private static final int MAX_MEDIA = 9;
    private static final String DRAFT_PREFS = "moment_compose_drafts";
    /**
     * Ordered draft items. The order sets both the upload order and the order of media_urls in the
     * request. The list holds either images only or one video.
     */
    private final List<MediaDraft> media = new ArrayList<>();
    /**
     * Friends used by visibility 2 and 3. System accounts are dropped when the picker returns.
     */
    private final List<WKChannel> audience = new ArrayList<>();
    private TextView publishTv;
    /**
     * Sent as client_request_id. It is kept across retries and restored from the draft, and
     * replaced only after a definitive create failure.
     */
    private String requestId = UUID.randomUUID().toString();
    /**
     * Non-null once a create request has been built. From then on, edits and media changes are
     * locked, and publish() only resends this object.
     */
    private MomentCreateRequest pendingRequest;
    private boolean publishing;
    /**
     * Set on success so onPause does not rewrite the draft that was just cleared.
     */
    private boolean published;
    /**
     * True while a restored video draft is rechecked on the worker.
     */
    private boolean validatingDraft;
    /**
     * Single thread, so selection preparation, duration reads and output validation run one at a
     * time in submission order.
     */
    private final ExecutorService mediaWorker = Executors.newSingleThreadExecutor();
    private final MomentMediaPreparation<PreparedSelection> selectionPreparation =
            new MomentMediaPreparation<>(mediaWorker, this::runOnUiThread);

    /**
     * Combined busy check used with publishing and pendingRequest to gate user actions and the
     * publish button.
     */
    private boolean inspectingMedia() {
        return validatingDraft || selectionPreparation.isBusy();
    }

    @Override
    protected ActMomentComposeLayoutBinding getViewBinding() {
        return ActMomentComposeLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText("发布朋友圈");
    }

    @Override
    protected String getRightTvText(TextView rightTv) {
        // Captures the button so updatePublishState can drive it. Before this runs,
        // updatePublishState returns early.
        publishTv = rightTv;
        updatePublishState();
        return "发布";
    }

    @Override
    protected void initView() {
        // Must run before renderMedia and updateAudienceView, which read the restored media,
        // audience and radio selection.
        restoreDraft();
        renderMedia();
        updateAudienceView();
        wkVBinding.countTv.setText(wkVBinding.contentEt.length() + " / 5000");
        wkVBinding.contentEt.requestFocus();
    }

    @Override
    protected void initListener() {
        wkVBinding.contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refreshes the publish button too, because empty text with no media blocks
                // publishing.
                wkVBinding.countTv.setText(s.length() + " / 5000");
                updatePublishState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        wkVBinding.visibilityGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Shows the friend picker only for the allow and deny options, matching the 2/3 check
            // in updateAudienceView.
            boolean restricted = checkedId == wkVBinding.allowRb.getId()
                    || checkedId == wkVBinding.denyRb.getId();
            wkVBinding.audienceTv.setVisibility(restricted ? View.VISIBLE : View.GONE);
        });
        wkVBinding.audienceTv.setOnClickListener(v -> chooseAudience());
    }

    @Override
    protected void rightLayoutClick() {
        publish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After a successful publish the draft is already cleared, and saving here would recreate
        // it.
        if (!published) saveDraft();
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while uploads or media checks are in flight. A built but unsent
        // request alone does not block, since it is stored in the draft.
        if (publishing || inspectingMedia()) {
            WKToastUtils.getInstance().showToastNormal("媒体正在处理，请稍候");
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Closes the helper before shutting down the worker. Queued tasks may still run, but their
        // UI callbacks bail out on isDestroyed.
        selectionPreparation.close();
        mediaWorker.shutdown();
        super.onDestroy();
    }

    private void chooseMedia() {
        // Ignored while busy or while a built request is waiting for retry.
        if (publishing || inspectingMedia() || pendingRequest != null) return;
        List<BottomSheetItem> items = new ArrayList<>();
        items.add(new BottomSheetItem("选择图片", R.mipmap.msg_gallery,
                () -> requestMediaPermission(ChooseMimeType.img)));
        // Video is offered only with an empty list, since a video must be the only item.
        if (media.isEmpty()) {
            items.add(new BottomSheetItem("选择视频", R.mipmap.msg_camera,
                    () -> requestMediaPermission(ChooseMimeType.video)));
        }
        WKDialogUtils.getInstance().showBottomSheet(this, "图片或视频",
                false, items);
    }

    private void requestMediaPermission(final ChooseMimeType mimeType) {
        // API 33 and later need the per-type media permission. Older versions use the single
        // storage permission.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? (mimeType == ChooseMimeType.video
                ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_IMAGES)
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        WKPermissions.getInstance().checkPermissions(new WKPermissions.IPermissionResult() {
            @Override
            public void onResult(boolean result) {
                // Rechecks state because the permission result arrives asynchronously and the
                // screen may have changed meanwhile.
                if (!result || isFinishing() || isDestroyed() || publishing
                        || inspectingMedia() || pendingRequest != null) return;
                // With 3 images staged, remain is 6. With 9 staged it is 0, and Math.max lifts the
                // picker count to 1. The extra pick is then dropped because maximum is 0 in
                // prepareSelectedMedia.
                int remain = mimeType == ChooseMimeType.video ? 1 : MAX_MEDIA - media.size();
                GlideUtils.getInstance().chooseIMG(MomentComposeActivity.this,
                        Math.max(1, remain), false, mimeType, false, new GlideUtils.ISelectBack() {
                    @Override
                    public void onBack(List<ChooseResult> list) {
                        addSelectedMedia(list);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }

            @Override
            public void clickResult(boolean isCancel) {
            }
        }, this, mimeType == ChooseMimeType.video
                ? "选择朋友圈视频，用于发布给你选择的朋友查看。"
                : "选择朋友圈图片，用于发布给你选择的朋友查看。",
                permission);
    }

    private void addSelectedMedia(List<ChooseResult> result) {
        // Repeats the gate because the picker returns later.
        if (isFinishing() || isDestroyed() || publishing || inspectingMedia()
                || pendingRequest != null || result == null || result.isEmpty()) return;
        boolean selectedVideo = false;
        for (ChooseResult item : result) {
            if (item != null && item.model == ChooseResultModel.video) {
                selectedVideo = true;
                break;
            }
        }
        // A video is accepted only as the single pick with nothing staged. For example, one video
        // picked while two images exist is refused.
        if (selectedVideo && (result.size() != 1 || !media.isEmpty())) {
            WKToastUtils.getInstance().showToastNormal("视频只能单独选择 1 段");
            return;
        }
        // Images cannot join a staged video.
        if (!selectedVideo && !media.isEmpty() && media.get(0).video) {
            WKToastUtils.getInstance().showToastNormal("图片和视频不能同时发布");
            return;
        }
        // Drafts with null or empty paths are skipped. Remote paths start empty until upload.
        List<MediaDraft> selected = new ArrayList<>();
        for (ChooseResult item : result) {
            if (item == null || TextUtils.isEmpty(item.path)) continue;
            selected.add(new MediaDraft(item.path,
                    item.model == ChooseResultModel.video, ""));
        }
        // The static worker job gets the application context rather than the activity.
        Context appContext = getApplicationContext();
        // Computed now on the UI thread from the current count, so the worker never reads media.
        int maximum = MAX_MEDIA - media.size();
        boolean submitted = selectionPreparation.submit(
                () -> prepareSelectedMedia(selected, maximum, appContext),
                preparation -> {
                    // The activity may have closed while the job ran.
                    if (isFinishing() || isDestroyed()) return;
                    media.addAll(preparation.media);
                    renderMedia();
                    saveDraft();
                    for (String message : preparation.messages) {
                        WKToastUtils.getInstance().showToastNormal(message);
                    }
                },
                error -> {
                    if (isFinishing() || isDestroyed()) return;
                    updatePublishState();
                    WKToastUtils.getInstance().showToastNormal("这项媒体暂时无法读取，请重新选择");
                });
        // Runs after submit so the busy state disables the button and editing while preparation
        // runs. The error path calls it again to re-enable them.
        updatePublishState();
        if (!submitted) {
            WKToastUtils.getInstance().showToastNormal("媒体正在处理，请稍候");
        }
    }

    /**
     * Runs on mediaWorker. It turns content URIs into file paths, requires a real file, checks
     * video duration, keeps at most maximum items and stops after the first accepted video.
     * Messages are collected instead of shown because toasts need the UI thread.
     */
    private static PreparedSelection prepareSelectedMedia(List<MediaDraft> selected,
                                                          int maximum,
                                                          Context appContext) {
        PreparedSelection result = new PreparedSelection();
        for (MediaDraft draft : selected) {
            // With maximum 2 and four usable picks, only the first two are kept.
            if (result.media.size() >= maximum) break;
            String path = draft.localPath;
            try {
                // Picker results may be content URIs. These are resolved to a filesystem path so
                // File checks and uploads can use them.
                if (path.startsWith("content://")) {
                    path = WKFileUtils.getInstance()
                            .getChooseFileResultPath(appContext, Uri.parse(path));
                }
                if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                    result.messages.add("这项媒体暂时无法读取，请重新选择");
                    continue;
                }
                if (draft.video && !SocialMediaPolicy.validDuration(
                        SocialMediaUpload.duration(path))) {
                    result.messages.add("请选择可读取且不超过 60 秒的视频");
                    continue;
                }
                result.media.add(new MediaDraft(path, draft.video, ""));
                // Only one video may ever be kept.
                if (draft.video) break;
            } catch (Exception ignored) {
                result.messages.add("这项媒体暂时无法读取，请重新选择");
            }
        }
        return result;
    }

    private void chooseAudience() {
        if (publishing || inspectingMedia() || pendingRequest != null) return;
        // Passes a copy of the current audience as the preselection. The callback replaces the
        // whole list, and a null list leaves it empty.
        EndpointManager.getInstance().invoke("choose_contacts",
                new ChooseContactsMenu(500, true, false, new ArrayList<>(audience), list -> {
                    audience.clear();
                    if (list != null) {
                        for (WKChannel item : list) {
                            if (item != null && !WKSystemAccount.isSystemAccount(item.channelID)) {
                                audience.add(item);
                            }
                        }
                    }
                    updateAudienceView();
                    saveDraft();
                }));
    }

    private void updateAudienceView() {
        int visibility = visibility();
        // Visibility codes as documented on visibility().
        boolean restricted = visibility == 2 || visibility == 3;
        wkVBinding.audienceTv.setVisibility(restricted ? View.VISIBLE : View.GONE);
        if (audience.isEmpty()) {
            wkVBinding.audienceTv.setText("选择朋友");
            return;
        }
        List<String> names = new ArrayList<>();
        for (WKChannel channel : audience) {
            // A remark wins over the channel name. For five friends A to E, the label is the count
            // 5 followed by A、B、C. The count uses all of the audience, even entries with no name.
            String name = TextUtils.isEmpty(channel.channelRemark)
                    ? channel.channelName : channel.channelRemark;
            if (!TextUtils.isEmpty(name)) names.add(name);
        }
        wkVBinding.audienceTv.setText("已选择 " + audience.size() + " 人"
                + (names.isEmpty() ? "" : " · " + TextUtils.join("、", names.subList(0,
                Math.min(3, names.size())))));
    }

    private void publish() {
        // Teen mode is checked before any other rule.
        if (TeenModeManager.getInstance()
                .blockIfEnabled(this, getString(R.string.teen_mode_action_moment))) return;
        if (publishing || inspectingMedia()) return;
        // Retry path. It skips validation and uploads and resends the same request, so the server
        // can match client_request_id.
        if (pendingRequest != null) {
            publishing = true;
            updatePublishState();
            showTitleRightLoading();
            sendMoment(pendingRequest);
            return;
        }
        String content = wkVBinding.contentEt.getText().toString().trim();
        if (content.isEmpty() && media.isEmpty()) {
            WKToastUtils.getInstance().showToastNormal("写点内容或选择图片、视频再发布吧");
            return;
        }
        int visibility = visibility();
        // Visibility 2 or 3 without friends has no meaning.
        if ((visibility == 2 || visibility == 3) && audience.isEmpty()) {
            WKToastUtils.getInstance().showToastNormal("请先选择可见范围中的朋友");
            return;
        }
        publishing = true;
        updatePublishState();
        showTitleRightLoading();
        // Saved before uploads start, so an interrupted publish keeps its draft.
        saveDraft();
        uploadNext(0, content, visibility);
    }

    /**
     * Recursive chain over media. Each step continues only from a UI-thread callback, and index
     * past the end triggers createMoment. Items with a remotePath are skipped, so a retry after
     * partial failure uploads only the rest.
     */
    private void uploadNext(final int index, final String content, final int visibility) {
        if (isFinishing() || isDestroyed()) return;
        if (index >= media.size()) {
            createMoment(content, visibility);
            return;
        }
        final MediaDraft item = media.get(index);
        // The local file is required even for uploaded items, because this check comes before the
        // remotePath skip.
        if (!new File(item.localPath).isFile()) {
            publishFailed("媒体文件无法读取，请重新选择，草稿已保留");
            return;
        }
        if (item.video) {
            // Video duration is re-read on the worker on every attempt, including videos already
            // uploaded.
            mediaWorker.execute(() -> {
                long duration = SocialMediaUpload.duration(item.localPath);
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) return;
                    if (!SocialMediaPolicy.validDuration(duration)) {
                        publishFailed("草稿视频无法读取或超过 60 秒，请重新选择");
                    } else if (!TextUtils.isEmpty(item.remotePath)) {
                        uploadNext(index + 1, content, visibility);
                    } else {
                        prepareVideo(item, index, content, visibility);
                    }
                });
            });
            return;
        }
        if (!TextUtils.isEmpty(item.remotePath)) {
            uploadNext(index + 1, content, visibility);
            return;
        }
        uploadManaged(item, item.localPath, index, content, visibility);
    }

    /**
     * Reuses a cached processed output if present. Otherwise it asks the videoCompress endpoint. A
     * TRUE result means the endpoint will call back itself. Any other result, or a
     * RuntimeException, falls back to the original file marked as uncompressed.
     */
    private void prepareVideo(final MediaDraft item, final int index,
                              final String content, final int visibility) {
        if (!TextUtils.isEmpty(item.processedPath)) {
            validateOutputAndUpload(item, item.processedPath, item.compressed,
                    index, content, visibility);
            return;
        }
        try {
            Object accepted = EndpointManager.getInstance().invoke("videoCompress",
                    new VideoCompressMenu(item.localPath, (path, compressed) ->
                            validateOutputAndUpload(item, path, compressed,
                                    index, content, visibility)));
            if (Boolean.TRUE.equals(accepted)) return;
        } catch (RuntimeException exception) {
            Log.w("MomentVideoUpload", "Compressor unavailable; checking original", exception);
        }
        validateOutputAndUpload(item, item.localPath, false,
                index, content, visibility);
    }

    /**
     * Checks the chosen output on the worker through MomentVideoUpload.prepare against the
     * original. On error the cache is cleared so the next attempt compresses again. On success the
     * cached path is saved before upload.
     */
    private void validateOutputAndUpload(final MediaDraft item, final String path,
                                         final boolean compressed, final int index,
                                         final String content, final int visibility) {
        if (isFinishing() || isDestroyed()) return;
        mediaWorker.execute(() -> {
            MomentVideoUpload.Result prepared = MomentVideoUpload.prepare(
                    item.localPath, path, compressed, SocialMediaUpload::duration);
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                if (!TextUtils.isEmpty(prepared.error)) {
                    item.processedPath = "";
                    item.compressed = false;
                    publishFailed(prepared.error);
                    return;
                }
                item.processedPath = prepared.path;
                item.compressed = prepared.compressed;
                saveDraft();
                uploadManaged(item, prepared.path, index, content, visibility);
            });
        });
    }

    private void uploadManaged(final MediaDraft item, final String path,
                               final int index, final String content, final int visibility) {
        // The server asset is checked before use. media_type must be 2 for video or 1 for image,
        // and a video also needs a valid duration and a cover URL.
        new SocialMediaUpload().upload(path, item.video, new IRequestResultListener<SocialMediaUpload.Asset>() {
            @Override
            public void onSuccess(SocialMediaUpload.Asset asset) {
                if (isFinishing() || isDestroyed()) return;
                if (asset == null || TextUtils.isEmpty(asset.asset_id) || TextUtils.isEmpty(asset.path)
                        || asset.media_type != (item.video ? 2 : 1)
                        || (item.video && (!SocialMediaPolicy.validDuration(asset.duration_ms)
                        || TextUtils.isEmpty(asset.cover_url)))) {
                    publishFailed("媒体处理结果无效，草稿已保留，请重试");
                    return;
                }
                // Stored and saved at once so a later retry skips this item.
                item.remotePath = asset.path;
                item.assetId = asset.asset_id;
                saveDraft();
                uploadNext(index + 1, content, visibility);
            }

            @Override
            public void onFail(int code, String msg) {
                publishFailed("媒体上传没有完成，草稿已保留，请重试");
            }
        });
    }

    private void createMoment(String content, int visibility) {
        MomentCreateRequest request = new MomentCreateRequest();
        request.client_request_id = requestId;
        request.content = content;
        // Type comes from the first item: 0 with no media, 2 for a video, 1 for images.
        request.media_type = media.isEmpty() ? 0 : (media.get(0).video ? 2 : 1);
        for (MediaDraft item : media) request.media_urls.add(item.remotePath);
        request.visibility = visibility;
        for (WKChannel item : audience) request.audience_uids.add(item.channelID);
        // Set and saved before sending, so the request survives a crash and later taps only resend
        // it.
        pendingRequest = request;
        saveDraft();
        updatePublishState();
        sendMoment(request);
    }

    private void sendMoment(final MomentCreateRequest request) {
        // With pendingRequest set, saveDraft commits synchronously. The request id is therefore on
        // disk before the network call, and a failed write aborts the send.
        if (!saveDraft()) {
            publishFailed("草稿保存未完成，请检查存储空间后重试");
            return;
        }
        MomentModel.getInstance().create(request,
                new IRequestResultListener<MomentIdResponse>() {
            @Override
            public void onSuccess(MomentIdResponse response) {
                publishing = false;
                published = true;
                hideTitleRightLoading();
                clearDraft();
                WKToastUtils.getInstance().showToastSuccess("已发布");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                // On a definitive rejection the request and its id are discarded, and remote paths
                // are cleared so every item uploads again. Any other failure keeps the same
                // request for a retry under the same id.
                if (SocialMediaPolicy.definitiveCreateFailure(code)) {
                    pendingRequest = null;
                    requestId = UUID.randomUUID().toString();
                    for (MediaDraft item : media) {
                        item.remotePath = "";
                        item.assetId = "";
                    }
                    publishFailed("发布被拒绝，草稿已保留，请检查后重试");
                } else {
                    publishFailed("发布结果待确认，请重试；会核对同一次发布，草稿已保留");
                }
            }
        });
    }

    /**
     * Leaves pendingRequest unchanged, so the button becomes retry if a request was already built.
     */
    private void publishFailed(String message) {
        publishing = false;
        hideTitleRightLoading();
        updatePublishState();
        saveDraft();
        WKToastUtils.getInstance().showToastFail(message);
    }

    /**
     * Returns early before the title button or binding exists.
     */
    private void updatePublishState() {
        if (publishTv == null || wkVBinding == null) return;
        boolean hasContent = !wkVBinding.contentEt.getText().toString().trim().isEmpty()
                || !media.isEmpty();
        boolean canPublish = SocialMediaPolicy.canPublish(hasContent,
                pendingRequest != null, publishing, inspectingMedia());
        publishTv.setEnabled(canPublish);
        publishTv.setAlpha(canPublish ? 1f : 0.35f);
        setRightViewEnabled(canPublish);
        // Once a request exists, the button only offers a retry.
        publishTv.setText(pendingRequest == null ? "发布" : "重试");
        // Text, audience and visibility are frozen while busy or while a request waits.
        boolean editable = !publishing && !inspectingMedia() && pendingRequest == null;
        wkVBinding.contentEt.setEnabled(editable);
        wkVBinding.audienceTv.setEnabled(editable);
        for (int index = 0; index < wkVBinding.visibilityGroup.getChildCount(); index++) {
            wkVBinding.visibilityGroup.getChildAt(index).setEnabled(editable);
        }
    }

    // 0 = friends, 1 = private, 2 = only selected friends, 3 = hide from selected friends
    private int visibility() {
        if (wkVBinding.privateRb.isChecked()) return 1;
        if (wkVBinding.allowRb.isChecked()) return 2;
        if (wkVBinding.denyRb.isChecked()) return 3;
        // Also covers friendsRb or nothing checked.
        return 0;
    }

    /**
     * Rebuilds every thumbnail from media. Each delete listener captures its index, which stays
     * valid because every removal triggers a full rebuild.
     */
    private void renderMedia() {
        wkVBinding.mediaContainer.removeAllViews();
        for (int i = 0; i < media.size(); i++) {
            MediaDraft item = media.get(i);
            FrameLayout frame = new FrameLayout(this);
            // The frame is 4dp larger than the 88dp image, and the delete badge sits in its
            // top-end corner.
            LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(dp(92), dp(92));
            frame.setLayoutParams(frameParams);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frame.addView(imageView, new FrameLayout.LayoutParams(dp(88), dp(88)));
            GlideUtils.getInstance().showImg(this, new File(item.localPath), imageView);
            if (item.video) {
                TextView playIcon = new TextView(this);
                playIcon.setText("▶");
                playIcon.setTextColor(0xffffffff);
                playIcon.setTextSize(24);
                playIcon.setGravity(Gravity.CENTER);
                frame.addView(playIcon, new FrameLayout.LayoutParams(dp(88), dp(88)));
            }
            TextView deleteIcon = new TextView(this);
            deleteIcon.setText("×");
            deleteIcon.setTextColor(0xffffffff);
            deleteIcon.setTextSize(18);
            deleteIcon.setGravity(Gravity.CENTER);
            GradientDrawable circle = new GradientDrawable();
            circle.setColor(0xcc202b43);
            circle.setShape(GradientDrawable.OVAL);
            deleteIcon.setBackground(circle);
            frame.addView(deleteIcon, new FrameLayout.LayoutParams(dp(28), dp(28), Gravity.TOP | Gravity.END));
            final int currentIndex = i;
            deleteIcon.setOnClickListener(v -> {
                // Deletion is locked with the same conditions as other edits.
                if (publishing || inspectingMedia() || pendingRequest != null) return;
                media.remove(currentIndex);
                renderMedia();
                saveDraft();
            });
            wkVBinding.mediaContainer.addView(frame);
        }
        // The add tile shows when the list is empty or holds fewer than nine images. A video or
        // nine images hide it.
        if (media.isEmpty() || (!media.get(0).video && media.size() < MAX_MEDIA)) {
            TextView add = new TextView(this);
            add.setText(media.isEmpty() ? "+\n选择媒体" : "+");
            add.setTextColor(0xff397cf4);
            add.setTextSize(14);
            add.setGravity(Gravity.CENTER);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setCornerRadius(dp(12));
            border.setStroke(dp(1), 0xffdce2ec);
            add.setBackground(border);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(88), dp(88));
            // Spacing is needed only when thumbnails precede the tile.
            if (!media.isEmpty()) params.leftMargin = dp(8);
            add.setLayoutParams(params);
            add.setOnClickListener(v -> chooseMedia());
            wkVBinding.mediaContainer.addView(add);
        }
        wkVBinding.mediaTipTv.setText(media.isEmpty()
                ? "最多选择 9 张图片或 1 段不超过 60 秒的视频"
                : (media.get(0).video
                ? "已选择 1 段视频（最长 60 秒）"
                : "已选择 " + media.size() + " / 9 张图片"));
        // Media emptiness feeds the publish check, so the button state is refreshed after every
        // render.
        updatePublishState();
    }

    private int dp(int value) {
        // For example, 92 at density 2.75 gives 253 pixels.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private String draftKey() {
        // Keyed by user id so drafts of different accounts stay apart.
        return "draft_" + WKConfig.getInstance().getUid();
    }

    private SharedPreferences draftPrefs() {
        return getSharedPreferences(DRAFT_PREFS, MODE_PRIVATE);
    }

    /**
     * Returns false when the binding is gone or serialisation throws. The pending request is
     * embedded as a fastjson string inside the org.json object.
     */
    private boolean saveDraft() {
        if (wkVBinding == null) return false;
        try {
            JSONObject json = new JSONObject();
            json.put("content", wkVBinding.contentEt.getText().toString());
            json.put("visibility", visibility());
            json.put("request_id", requestId);
            if (pendingRequest != null) json.put("pending_request", JSON.toJSONString(pendingRequest));
            JSONArray mediaJson = new JSONArray();
            for (MediaDraft item : media) {
                JSONObject object = new JSONObject();
                object.put("local", item.localPath);
                object.put("remote", item.remotePath);
                object.put("video", item.video);
                object.put("asset_id", item.assetId);
                object.put("processed", item.processedPath);
                object.put("compressed", item.compressed);
                mediaJson.put(object);
            }
            json.put("media", mediaJson);
            JSONArray audienceJson = new JSONArray();
            for (WKChannel item : audience) {
                JSONObject object = new JSONObject();
                object.put("uid", item.channelID);
                object.put("name", item.channelName);
                object.put("remark", item.channelRemark);
                audienceJson.put(object);
            }
            json.put("audience", audienceJson);
            SharedPreferences.Editor editor = draftPrefs().edit()
                    .putString(draftKey(), json.toString());
            if (pendingRequest != null) {
                // commit writes synchronously and reports success, which sendMoment relies on.
                // Without a pending request, apply writes asynchronously and success is assumed.
                return editor.commit();
            }
            editor.apply();
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Reads the draft written by saveDraft.
     */
    private void restoreDraft() {
        String raw = draftPrefs().getString(draftKey(), "");
        if (TextUtils.isEmpty(raw)) return;
        try {
            JSONObject json = new JSONObject(raw);
            // A draft without an id gets a fresh one.
            requestId = json.optString("request_id", UUID.randomUUID().toString());
            String pending = json.optString("pending_request");
            if (!TextUtils.isEmpty(pending)) {
                pendingRequest = JSON.parseObject(pending, MomentCreateRequest.class);
            }
            wkVBinding.contentEt.setText(json.optString("content"));
            int visibility = json.optInt("visibility", 0);
            if (visibility == 1) {
                wkVBinding.privateRb.setChecked(true);
            } else if (visibility == 2) {
                wkVBinding.allowRb.setChecked(true);
            } else if (visibility == 3) {
                wkVBinding.denyRb.setChecked(true);
            } else {
                wkVBinding.friendsRb.setChecked(true);
            }
            JSONArray mediaJson = json.optJSONArray("media");
            if (mediaJson != null) {
                for (int i = 0; i < mediaJson.length(); i++) {
                    JSONObject object = mediaJson.optJSONObject(i);
                    if (object == null) continue;
                    String local = object.optString("local");
                    // Items whose local file has vanished are dropped.
                    if (TextUtils.isEmpty(local) || !new File(local).exists()) continue;
                    MediaDraft item = new MediaDraft(local, object.optBoolean("video"), "");
                    item.assetId = object.optString("asset_id");
                    // A remote path is trusted only together with an asset id. Otherwise the item
                    // uploads again.
                    if (!TextUtils.isEmpty(item.assetId)) {
                        item.remotePath = object.optString("remote");
                    }
                    item.processedPath = object.optString("processed");
                    item.compressed = object.optBoolean("compressed");
                    media.add(item);
                }
            }
            int videoCount = 0;
            for (MediaDraft item : media) if (item.video) videoCount++;
            // If SocialMediaPolicy rejects the image and video counts, all media is dropped.
            if (!SocialMediaPolicy.validSelection(media.size() - videoCount, videoCount)) {
                media.clear();
                WKToastUtils.getInstance().showToastNormal("草稿媒体不能混发，请重新选择图片或视频");
            }
            JSONArray audienceJson = json.optJSONArray("audience");
            if (audienceJson != null) {
                for (int i = 0; i < audienceJson.length(); i++) {
                    JSONObject object = audienceJson.optJSONObject(i);
                    if (object == null || TextUtils.isEmpty(object.optString("uid"))) continue;
                    // channel type 1: personal chat
                    WKChannel channel = new WKChannel(object.optString("uid"), (byte) 1);
                    channel.channelName = object.optString("name");
                    channel.channelRemark = object.optString("remark");
                    audience.add(channel);
                }
            }
            revalidateRestoredVideo();
        } catch (Exception ignored) {
            clearDraft();
        }
    }

    /**
     * Skipped when a request is already built or no video is staged. validatingDraft locks the UI
     * until the worker reports back. Stale processed output is cleared so prepareVideo compresses
     * again. A bad duration only warns here, and publishing later fails in uploadNext.
     */
    private void revalidateRestoredVideo() {
        if (pendingRequest != null || media.isEmpty() || !media.get(0).video) return;
        final MediaDraft item = media.get(0);
        validatingDraft = true;
        mediaWorker.execute(() -> {
            boolean freshDuration = SocialMediaPolicy.validDuration(
                    SocialMediaUpload.duration(item.localPath));
            boolean freshProcessedOutput = TextUtils.isEmpty(item.processedPath)
                    || SocialMediaPolicy.validOutput(
                    SocialMediaUpload.duration(item.processedPath),
                    new File(item.processedPath).length(), new File(item.localPath).length(),
                    item.compressed, !item.localPath.equals(item.processedPath));
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                validatingDraft = false;
                if (!freshProcessedOutput) {
                    item.processedPath = "";
                    item.compressed = false;
                }
                if (!freshDuration) {
                    WKToastUtils.getInstance().showToastNormal("草稿视频无法读取或超过 60 秒，请移除后重新选择");
                }
                // The render refreshes publish state, which was blocked while validatingDraft was
                // set.
                renderMedia();
                saveDraft();
            });
        });
    }

    private void clearDraft() {
        draftPrefs().edit().remove(draftKey()).apply();
    }

    /**
     * localPath and video are fixed. remotePath and assetId are set after upload. processedPath
     * and compressed cache the prepared video.
     */
    private static class MediaDraft {
        final String localPath;
        final boolean video;
        String remotePath;
        String assetId = "";
        String processedPath = "";
        boolean compressed;

        MediaDraft(String localPath, boolean video, String remotePath) {
            this.localPath = localPath;
            this.video = video;
            this.remotePath = remotePath;
        }
    }

    /**
     * Built on the worker and read on the UI thread after preparation finishes.
     */
    private static class PreparedSelection {
        final List<MediaDraft> media = new ArrayList<>();
        final List<String> messages = new ArrayList<>();
    }
}
