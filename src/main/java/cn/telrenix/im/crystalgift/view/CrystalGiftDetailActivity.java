/*
 * Shows the detail screen for the crystal gift named by the "giftId" extra and keeps it current
 * while it stays open. loadDetail builds one result listener and feeds it either a claim receipt
 * carried in the intent (used once) or a response from CrystalGiftModel. The listener fills the
 * header, tip, own-quantity block and record list, then decides whether to poll again. Events on
 * "crystal_gift_detail_changed" for this gift also trigger reloads. The detailRequestInFlight and
 * refreshAgain flags let only one request run at a time, and a change that arrives mid-request
 * produces exactly one follow-up load.
 */
package cn.telrenix.im.crystalgift.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.telrenix.im.crystalgift.DB.CrystalGiftStateStore;
import cn.telrenix.im.crystalgift.R;
import cn.telrenix.im.crystalgift.adapter.CrystalGiftRecordAdapter;
import cn.telrenix.im.crystalgift.adapter.CrystalGiftRecordItem;
import cn.telrenix.im.crystalgift.databinding.ActGroupSendCrystalGiftDetailLayoutBinding;
import cn.telrenix.im.crystalgift.entity.CrystalGiftDetail;
import cn.telrenix.im.crystalgift.entity.CrystalGiftRecord;
import cn.telrenix.im.crystalgift.entity.CrystalGiftState;
import cn.telrenix.im.crystalgift.entity.CrystalGiftStatus;
import cn.telrenix.im.crystalgift.service.CrystalGiftInteractionPolicy;
import cn.telrenix.im.crystalgift.service.CrystalGiftModel;
import cn.telrenix.im.crystalgift.service.CrystalGiftReceiptHandoff;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.CrystalGiftChanged;
import com.chat.base.glide.GlideUtils;
import com.chat.base.utils.StringUtils;
import com.chat.base.utils.WKToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CrystalGiftDetailActivity extends WKBaseActivity<ActGroupSendCrystalGiftDetailLayoutBinding> {
    /**
     * Bound to the main looper, so event-driven reloads and delayed polls both run on the UI
     * thread that reads and writes the request flags.
     */
    private final Handler detailRefreshHandler = new Handler(Looper.getMainLooper());
    /**
     * identityHashCode makes the key differ between instances, so each open screen registers its
     * listener under its own key and removes only that one in onDestroy.
     */
    private final String changeListenerId = "crystal_detail_" + System.identityHashCode(this);
    /**
     * One shared Runnable instance, so removeCallbacks can cancel a pending poll before it is
     * posted again.
     */
    private final Runnable detailRefreshRunnable = this::loadDetail;
    /**
     * True from the moment loadDetail starts a request until its listener runs; while set,
     * loadDetail returns at once.
     */
    private boolean detailRequestInFlight;
    /**
     * Set when a change event arrives during a request; it is cleared and turned into one posted
     * reload at the end of the listener.
     */
    private boolean refreshAgain;
    /**
     * Stays 0 until the first status-4 result and is never reset, so the elapsed time passed to
     * the refresh policy keeps growing across polls.
     */
    private long detailRefreshStartedAt;

    String giftId;
    String messageID;
    CrystalGiftRecordAdapter adapter;

    @Override
    protected ActGroupSendCrystalGiftDetailLayoutBinding getViewBinding() {
        return ActGroupSendCrystalGiftDetailLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText("");
    }

    @Override
    protected void initView() {
        wkVBinding.recyclerRecordView.setNestedScrollingEnabled(false);
        adapter = new CrystalGiftRecordAdapter(new ArrayList<>(), this);
        initAdapter(wkVBinding.recyclerRecordView, adapter);
    }

    @Override
    protected void initListener() {
        wkVBinding.crystalGiftDetailIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wkVBinding.crystalGiftReceiveQuantityTitleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WKToastUtils.getInstance().showToast("晶石数量由众核晶石账户统一记录");
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        giftId = intent.getStringExtra("giftId");
        messageID = intent.getStringExtra("messageID");
        wkVBinding.crystalGiftReceiveTV.setText("正在加载红包详情…");
        // Without a giftId no change listener is registered and nothing loads, so the error text
        // stays on screen.
        if (TextUtils.isEmpty(giftId)) {
            wkVBinding.crystalGiftReceiveTV.setText("红包信息不完整，无法加载详情");
            return;
        }
        // The change listener only reacts when the event object equals this giftId. The work is
        // posted to the main handler, so the flag check runs on the main thread.
        EndpointManager.getInstance().setMethod(changeListenerId, "crystal_gift_detail_changed", object -> {
            if (giftId != null && giftId.equals(object)) {
                detailRefreshHandler.post(() -> {
                    // loadDetail would ignore a call while a request runs, so the event is
                    // remembered instead of lost.
                    if (detailRequestInFlight) refreshAgain = true;
                    else loadDetail();
                });
            }
            return null;
        });
        loadDetail();
    }

    private void loadDetail() {
        // Besides blocking overlapping requests, this check also stops polls and follow-ups once
        // the activity is finishing.
        if (detailRequestInFlight || isFinishing() || TextUtils.isEmpty(giftId)) return;
        detailRequestInFlight = true;
        // Drops any queued poll, so an event-driven load is not followed by a stale extra request
        // 1.5 s later.
        detailRefreshHandler.removeCallbacks(detailRefreshRunnable);
        CrystalGiftModel.ICrystalGiftListener listener = (code, msg, crystalGiftDetail) -> {
            // Cleared before anything else, so the follow-up and poll posted at the end of this
            // listener are not blocked by the guard in loadDetail.
            detailRequestInFlight = false;
            if (code == 200) {
                String title = crystalGiftDetail.title;
                String describe = crystalGiftDetail.describe;
                int recordStatus = crystalGiftDetail.my_gift_status;
                String receiveTip = crystalGiftDetail.record_title;
                String endTip = crystalGiftDetail.end_desc;
                String myQuantity = crystalGiftDetail.my_quantity;
                String myQuantityTitle = crystalGiftDetail.my_quantity_title;


                // The string is compared exactly, so the block is hidden only for null or "0";
                // another zero form such as "0.0" would still be shown.
                if (myQuantity != null && !"0".equals(myQuantity)) {
                    wkVBinding.crystalGiftReceiveQuantityLayout.setVisibility(View.VISIBLE);
                    wkVBinding.crystalGiftReceiveQuantityTitleLayout.setVisibility(View.VISIBLE);
                    wkVBinding.crystalGiftReceiveQuantityTV.setText(myQuantity + "");
                    wkVBinding.crystalGiftReceiveQuantityTitleTV.setText(myQuantityTitle);

                } else {
                    wkVBinding.crystalGiftReceiveQuantityLayout.setVisibility(View.GONE);
                    wkVBinding.crystalGiftReceiveQuantityTitleLayout.setVisibility(View.GONE);

                }
                // The tip is hidden by default and shown only for statuses 1, 4 and 5; 4 and 5 get
                // fixed resource texts, and any other status shows end_desc.
                wkVBinding.crystalGiftTipLayout.setVisibility(View.GONE);
                if (recordStatus == 1 || recordStatus == 4 || recordStatus == 5) {
                    wkVBinding.crystalGiftTipLayout.setVisibility(View.VISIBLE);
                }
                if (recordStatus == 4) {
                    wkVBinding.remarkTipTV.setText(R.string.crystal_gift_processing_tip);
                } else if (recordStatus == 5) {
                    wkVBinding.remarkTipTV.setText(R.string.crystal_gift_invalid_tip);
                } else {
                    wkVBinding.remarkTipTV.setText(endTip);
                }

                // For any status other than 1, the state is persisted and a refresh_crystal_gift
                // event is broadcast, but only when nothing is stored yet or the stored status
                // needs a refresh by CrystalGiftStatus.needsRefresh.
                if (recordStatus != 1) {
                    CrystalGiftState currentState = CrystalGiftStateStore.getInstance().getState(giftId, messageID);
                    if (currentState == null || CrystalGiftStatus.needsRefresh(currentState.status)) {
                        CrystalGiftChanged event = new CrystalGiftChanged(giftId);

                        {
                            CrystalGiftStateStore.getInstance().save(
                                    giftId,
                                    crystalGiftDetail.my_gift_status,
                                    crystalGiftDetail.my_gift_status_name,
                                    messageID
                            );
                            EndpointManager.getInstance().invoke("refresh_crystal_gift", event);
                        }
                    }
                }


                // An empty uid falls back to the placeholder avatar call; otherwise the avatar URL
                // is loaded with a 24×24 size query.
                if (TextUtils.isEmpty(crystalGiftDetail.uid)) {
                    GlideUtils.getInstance().showAvatarImg(this, "", "", wkVBinding.userImageAvIV);
                } else {
                    String url = WKApiConfig.getAvatarUrl(crystalGiftDetail.uid);
                    GlideUtils.getInstance().showImg(this, url + "?width=24&height=24", wkVBinding.userImageAvIV, 5);
                }

                wkVBinding.crystalGiftDetailTitleTV.setText(title);
                wkVBinding.crystalGiftDetailDescideTV.setText(describe);
                wkVBinding.crystalGiftReceiveTV.setText(receiveTip);
                List<CrystalGiftRecordItem> items = getCrystalGiftRecordItems(crystalGiftDetail);
                adapter.setList(items);
                wkVBinding.recordEmptyTV.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                wkVBinding.recyclerRecordView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                // For example, if the first status-4 result arrives at 10 000 ms of elapsed
                // realtime, a result at 13 000 ms passes 3 000 to the policy; results before any
                // status 4 pass 0.
                if (recordStatus == 4 && detailRefreshStartedAt == 0L) {
                    detailRefreshStartedAt = SystemClock.elapsedRealtime();
                }
                long refreshElapsed = detailRefreshStartedAt == 0L ? 0L : SystemClock.elapsedRealtime() - detailRefreshStartedAt;
                if (CrystalGiftInteractionPolicy.shouldRefreshDetail(recordStatus, refreshElapsed)) {
                    // The same Runnable is reused, so the removeCallbacks at the start of
                    // loadDetail can cancel it.
                    detailRefreshHandler.postDelayed(detailRefreshRunnable, 1500L);
                }
            } else {
                WKToastUtils.getInstance().showToast(msg);
            }
            // Runs after both success and failure. It is posted rather than called, so the reload
            // starts after this callback returns.
            if (refreshAgain) {
                refreshAgain = false;
                detailRefreshHandler.post(detailRefreshRunnable);
            }
        };
        Intent intent = getIntent();
        // 领取页传来的收据只使用一次；取不到有效收据时向服务器请求详情
        String receipt = intent.getStringExtra("crystal_claim_receipt");
        // Removing the extra makes the receipt single-use, so later polls and event reloads go to
        // the server.
        intent.removeExtra("crystal_claim_receipt");
        // The session is built from the current uid and token and handed to take together with the
        // session, claim time and giftId stored in the intent and the current elapsed time. take
        // returns a detail or null.
        String claimSession = CrystalGiftReceiptHandoff.session(WKConfig.getInstance().getUid(), WKConfig.getInstance().getToken());
        CrystalGiftDetail embedded = CrystalGiftReceiptHandoff.take(
                receipt,
                giftId,
                intent.getStringExtra("crystal_claim_session"),
                claimSession,
                intent.getLongExtra("crystal_claim_at", -1L),
                SystemClock.elapsedRealtime());
        // An embedded detail calls the listener directly with code 200, which clears
        // detailRequestInFlight at once, just as a server reply would.
        if (embedded != null) listener.onResult(200, "", embedded);
        else CrystalGiftModel.getInstance().crystalGiftDetail(giftId, listener);
    }

    @Override
    protected void onDestroy() {
        // After these two calls, neither a change event nor a queued poll can start loadDetail on
        // this instance.
        EndpointManager.getInstance().remove(changeListenerId);
        detailRefreshHandler.removeCallbacks(detailRefreshRunnable);
        super.onDestroy();
    }

    /**
     * Turns record_list into adapter rows, with the quantity followed by the crystal unit text and
     * created_at passed through unformatted. When StringUtils.isEmpty reports the list empty, an
     * empty list is returned, and the caller shows the empty-record text for it.
     */
    private static List<CrystalGiftRecordItem> getCrystalGiftRecordItems(CrystalGiftDetail crystalGiftDetail) {
        List<CrystalGiftRecord> recordList = crystalGiftDetail.record_list;
        List<CrystalGiftRecordItem> recordItems = new ArrayList<>();
        if (!StringUtils.isEmpty(recordList)) {

            for (int i = 0; i < recordList.size(); i++) {
                CrystalGiftRecord item = recordList.get(i);
                recordItems.add(new CrystalGiftRecordItem(item.created_at, item.uid, item.user_name, item.quantity + "晶石"));
            }
        }
        return recordItems;
    }
}
