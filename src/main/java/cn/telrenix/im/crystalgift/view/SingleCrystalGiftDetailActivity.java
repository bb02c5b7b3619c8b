/*
 * Shows the detail screen for a one-to-one crystal gift and keeps it current while it stays open.
 * Each loadDetail call always asks CrystalGiftModel, renders the response, and may schedule
 * another load 1.5 s later through the refresh policy. A per-instance listener on
 * "crystal_gift_detail_changed" reloads when the event names this gift. The detailRequestInFlight
 * and refreshAgain flags allow one request at a time and turn a change that arrives mid-request
 * into a single follow-up load. The received-quantity title also shows when the first record was
 * created.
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
import cn.telrenix.im.crystalgift.databinding.ActSendCrystalGiftDetailLayoutBinding;
import cn.telrenix.im.crystalgift.entity.CrystalGiftDetail;
import cn.telrenix.im.crystalgift.entity.CrystalGiftRecord;
import cn.telrenix.im.crystalgift.service.CrystalGiftInteractionPolicy;
import cn.telrenix.im.crystalgift.service.CrystalGiftModel;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.utils.WKTimeUtils;
import com.chat.base.utils.WKToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SingleCrystalGiftDetailActivity extends WKBaseActivity<ActSendCrystalGiftDetailLayoutBinding> {
    /**
     * Bound to the main looper, so events and polls touch the request flags on the UI thread.
     */
    private final Handler detailRefreshHandler = new Handler(Looper.getMainLooper());
    /**
     * The per-instance key lets onDestroy remove only this screen's listener.
     */
    private final String changeListenerId = "crystal_detail_" + System.identityHashCode(this);
    /**
     * One shared Runnable instance, so a pending poll can be cancelled by identity.
     */
    private final Runnable detailRefreshRunnable = this::loadDetail;
    private boolean detailRequestInFlight;
    private boolean refreshAgain;
    /**
     * Stays 0 until the first status-4 result and is never reset afterwards.
     */
    private long detailRefreshStartedAt;
    String giftId;
    String messageID;
    CrystalGiftRecordAdapter adapter;

    @Override
    protected ActSendCrystalGiftDetailLayoutBinding getViewBinding() {
        return ActSendCrystalGiftDetailLayoutBinding.inflate(getLayoutInflater());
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
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        giftId = intent.getStringExtra("giftId");
        messageID = intent.getStringExtra("messageID");
        wkVBinding.crystalGiftReceiveTV.setText("正在加载红包详情…");
        // A missing giftId leaves the error text showing, with no listener registered and no
        // request sent.
        if (TextUtils.isEmpty(giftId)) {
            wkVBinding.crystalGiftReceiveTV.setText("红包信息不完整，无法加载详情");
            return;
        }
        EndpointManager.getInstance().setMethod(changeListenerId, "crystal_gift_detail_changed", object -> {
            if (giftId != null && giftId.equals(object)) {
                // While a request runs, the event sets refreshAgain instead of calling loadDetail,
                // which would return without loading.
                detailRefreshHandler.post(() -> {
                    if (detailRequestInFlight) refreshAgain = true;
                    else loadDetail();
                });
            }
            return null;
        });
        loadDetail();
    }

    private void loadDetail() {
        // The guard blocks overlapping requests and stops polling after finish.
        if (detailRequestInFlight || isFinishing() || TextUtils.isEmpty(giftId)) return;
        detailRequestInFlight = true;
        // Cancels a queued poll, so this load is not followed by a duplicate one.
        detailRefreshHandler.removeCallbacks(detailRefreshRunnable);
        CrystalGiftModel.getInstance().crystalGiftDetail(giftId, (code, msg, crystalGiftDetail) -> {
            // Cleared first, so the follow-up or poll posted below can pass the guard in
            // loadDetail.
            detailRequestInFlight = false;
            if (code == 200) {
                String title = crystalGiftDetail.title;
                String describe = crystalGiftDetail.describe;
                String receiveTip = crystalGiftDetail.record_title;
                int recordStatus = crystalGiftDetail.my_gift_status;
                String endTip = crystalGiftDetail.end_desc;
                String myQuantity = crystalGiftDetail.my_quantity;
                String myQuantityTitle = crystalGiftDetail.my_quantity_title;
                // The quantity block is hidden only when the value is null or exactly "0".
                if (myQuantity != null && !"0".equals(myQuantity)) {
                    wkVBinding.crystalGiftReceiveQuantityLayout.setVisibility(View.VISIBLE);
                    wkVBinding.crystalGiftReceiveQuantityTitleLayout.setVisibility(View.VISIBLE);
                    wkVBinding.crystalGiftReceiveQuantityTV.setText(myQuantity + "");
                    String receivedTime = "";
                    // The time is taken from record_list.get(0), only when that entry has a
                    // non-empty created_at, and formatted as "yyyy-MM-dd HH:mm".
                    if (crystalGiftDetail.record_list != null && !crystalGiftDetail.record_list.isEmpty()
                            && crystalGiftDetail.record_list.get(0).created_at != null
                            && !crystalGiftDetail.record_list.get(0).created_at.isEmpty()) {
                        CrystalGiftRecord firstRecord = crystalGiftDetail.record_list.get(0);
                        receivedTime = WKTimeUtils.getInstance().getTimeWithFormat(
                                firstRecord.created_at,
                                "yyyy-MM-dd HH:mm"
                        );
                    }
                    // An empty title falls back to a fixed label; a found time is then appended
                    // after " · ", so title "X" becomes "X · " followed by the formatted time.
                    if (myQuantityTitle == null || myQuantityTitle.isEmpty()) {
                        myQuantityTitle = "已领取晶石";
                    }
                    if (!receivedTime.isEmpty()) {
                        myQuantityTitle = myQuantityTitle + " · " + receivedTime;
                    }
                    wkVBinding.crystalGiftReceiveQuantityTitleTV.setText(myQuantityTitle);
                } else {
                    wkVBinding.crystalGiftReceiveQuantityLayout.setVisibility(View.GONE);
                    wkVBinding.crystalGiftReceiveQuantityTitleLayout.setVisibility(View.GONE);
                }
// For any status other than 1, the tip is hidden and the state is saved on every load, with no
// check of the stored state and no broadcast. Status 1 leaves the tip visibility as it was.
if (recordStatus!=1){
    wkVBinding.crystalGiftTipLayout.setVisibility(View.GONE);
    CrystalGiftStateStore.getInstance().save(giftId, crystalGiftDetail.my_gift_status, crystalGiftDetail.my_gift_status_name, messageID);
    }
                // Statuses 4 and 5 show the tip again after the hide above, each with its fixed
                // resource text.
                if (recordStatus == 4) {
                    wkVBinding.crystalGiftTipLayout.setVisibility(View.VISIBLE);
                    wkVBinding.remarkTipTV.setText(R.string.crystal_gift_processing_tip);
                } else if (recordStatus == 5) {
                    wkVBinding.crystalGiftTipLayout.setVisibility(View.VISIBLE);
                    wkVBinding.remarkTipTV.setText(R.string.crystal_gift_invalid_tip);
                }
                wkVBinding.crystalGiftDetailTitleTV.setText(title);
                wkVBinding.crystalGiftDetailDescideTV.setText(describe);
                // Here end_desc is appended to the record title instead of going to the tip view.
                wkVBinding.crystalGiftReceiveTV.setText(receiveTip + endTip);
                List<CrystalGiftRecordItem> items = getCrystalGiftRecordItems(crystalGiftDetail);
                adapter.setList(items);
                wkVBinding.recordEmptyTV.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                wkVBinding.recyclerRecordView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                // For example, if the first status-4 result arrives at 20 000 ms, a result at 24
                // 500 ms passes 4 500 to the policy; earlier results pass 0.
                if (recordStatus == 4 && detailRefreshStartedAt == 0L) {
                    detailRefreshStartedAt = SystemClock.elapsedRealtime();
                }
                long refreshElapsed = detailRefreshStartedAt == 0L ? 0L : SystemClock.elapsedRealtime() - detailRefreshStartedAt;
                if (CrystalGiftInteractionPolicy.shouldRefreshDetail(recordStatus, refreshElapsed)) {
                    detailRefreshHandler.postDelayed(detailRefreshRunnable, 1500L);
                }
            } else {
                // On failure, the loading text is replaced so the screen does not keep saying it
                // is loading.
                wkVBinding.crystalGiftReceiveTV.setText("领取详情暂时无法加载，请稍后重试");
                WKToastUtils.getInstance().showToast(msg);
            }
            // Runs after success or failure; the reload is posted, so it starts after this
            // callback returns.
            if (refreshAgain) {
                refreshAgain = false;
                detailRefreshHandler.post(detailRefreshRunnable);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the listener and any queued poll, so no new load starts on this instance.
        EndpointManager.getInstance().remove(changeListenerId);
        detailRefreshHandler.removeCallbacks(detailRefreshRunnable);
        super.onDestroy();
    }

    /**
     * Returns an empty list for a null detail or a null record_list and skips null records, so the
     * caller can rely on a non-null list.
     */
    private static List<CrystalGiftRecordItem> getCrystalGiftRecordItems(CrystalGiftDetail crystalGiftDetail) {
        List<CrystalGiftRecordItem> recordItems = new ArrayList<>();
        if (crystalGiftDetail != null && crystalGiftDetail.record_list != null) {
            for (CrystalGiftRecord item : crystalGiftDetail.record_list) {
                if (item == null) continue;
                recordItems.add(new CrystalGiftRecordItem(
                        item.created_at, item.uid, item.user_name, item.quantity + "晶石"));
            }
        }
        return recordItems;
    }
}
