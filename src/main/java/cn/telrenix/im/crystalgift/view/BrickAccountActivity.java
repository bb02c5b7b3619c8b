/*
 * Shows the user's crystal balance and a list of balance-change entries, reloading both on demand
 * and whenever a "crystal_gift_detail_changed" endpoint event arrives. load() fires two
 * independent requests, an account request and a ledger request. Each callback fills only its own
 * views, so the two can finish in either order. render() rebuilds the ledger rows from scratch
 * each time. The endpoint registration made in initData is removed in onDestroy, together with any
 * reload still queued.
 */
package cn.telrenix.im.crystalgift.view;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.telrenix.im.crystalgift.R;
import cn.telrenix.im.crystalgift.databinding.ActBrickAccountLayoutBinding;
import cn.telrenix.im.crystalgift.entity.BrickAccount;
import cn.telrenix.im.crystalgift.entity.BrickLedgerEntry;
import cn.telrenix.im.crystalgift.entity.BrickLedgerPage;
import cn.telrenix.im.crystalgift.entity.BrickQuantity;
import cn.telrenix.im.crystalgift.service.CrystalGiftModel;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.utils.WKToastUtils;

import java.util.Collections;
import java.util.List;

/** 晶石余额与账本页面。 */
public class BrickAccountActivity extends WKBaseActivity<ActBrickAccountLayoutBinding> {

    /**
     * Bound to the main looper, so a delayed reload runs on the UI thread and can touch the views.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable instance lets removeCallbacks find and cancel a reload that was
     * posted earlier.
     */
    private final Runnable refreshBalance = this::load;
    /**
     * The identity hash makes the key differ per activity instance, so onDestroy removes only this
     * page's registration.
     */
    private final String changeListenerId = "crystal_balance_" + System.identityHashCode(this);

    @Override
    protected ActBrickAccountLayoutBinding getViewBinding() {
        return ActBrickAccountLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText("晶石");
    }

    @Override
    protected void initListener() {
        wkVBinding.refreshTv.setOnClickListener(v -> load());
    }

    @Override
    protected void initData() {
        EndpointManager.getInstance().setMethod(changeListenerId, "crystal_gift_detail_changed", object -> {
            // Debounce: each event cancels the queued reload and posts a new one, so a burst of
            // events 200 ms apart or closer leads to one load.
            refreshHandler.removeCallbacks(refreshBalance);
            refreshHandler.postDelayed(refreshBalance, 200L);
            return null;
        });
        load();
    }

    @Override
    protected void onDestroy() {
        EndpointManager.getInstance().remove(changeListenerId);
        // Drops a reload still pending so it cannot fire after the activity is gone.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void load() {
        CrystalGiftModel.getInstance().account(new IRequestResultListener<BrickAccount>() {
            @Override
            public void onSuccess(BrickAccount account) {
                wkVBinding.availableTv.setText(BrickQuantity.display(account.available_quantity));
                wkVBinding.frozenTv.setText("冻结晶石：" + BrickQuantity.display(account.frozen_quantity));
            }

            @Override
            public void onFail(int code, String msg) {
                WKToastUtils.getInstance().showToast(TextUtils.isEmpty(msg) ? "晶石账户暂时无法加载" : msg);
            }
        });
        CrystalGiftModel.getInstance().ledger(new IRequestResultListener<BrickLedgerPage>() {
            @Override
            public void onSuccess(BrickLedgerPage page) {
                // A null page or a null list is shown the same as an empty ledger.
                render(page != null && page.list != null ? page.list : Collections.<BrickLedgerEntry>emptyList());
            }

            @Override
            public void onFail(int code, String msg) {
                // Clears the rows on failure so stale entries are not left on screen and the empty
                // hint appears.
                render(Collections.<BrickLedgerEntry>emptyList());
                WKToastUtils.getInstance().showToast(TextUtils.isEmpty(msg) ? "晶石流水暂时无法加载" : msg);
            }
        });
    }

    private void render(List<BrickLedgerEntry> entries) {
        // Removing old rows first keeps repeated loads from stacking duplicate entries.
        wkVBinding.ledgerContainer.removeAllViews();
        wkVBinding.emptyTv.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (BrickLedgerEntry entry : entries) {
            View row = inflater.inflate(R.layout.item_brick_ledger, wkVBinding.ledgerContainer, false);
            TextView sceneTv = row.findViewById(R.id.sceneTv);
            TextView deltaTv = row.findViewById(R.id.deltaTv);
            TextView timeTv = row.findViewById(R.id.timeTv);
            // Title fallback order is remark, then reason, then a label derived from scene.
            String title = TextUtils.isEmpty(entry.remark) ? entry.reason : entry.remark;
            if (TextUtils.isEmpty(title)) title = displayScene(entry.scene);
            sceneTv.setText(title);
            deltaTv.setText("可用 " + BrickQuantity.signed(entry.available_delta) + "\n冻结 " + BrickQuantity.signed(entry.frozen_delta));
            // The 'T' between date and time in created_at becomes a space. The second line shows
            // before → after for both the available and frozen balances.
            timeTv.setText((entry.created_at == null ? "" : entry.created_at.replace('T', ' ')) + "\n可用 " + BrickQuantity.display(entry.available_before) + " → " + BrickQuantity.display(entry.available_after) + "  ·  冻结 " + BrickQuantity.display(entry.frozen_before) + " → " + BrickQuantity.display(entry.frozen_after));
            wkVBinding.ledgerContainer.addView(row);
        }
    }

    /**
     * Substring checks run in order and the first match wins, so "X_REFUND" gives the refund
     * label, while a scene containing both SEND and REFUND gets the send label.
     */
    private String displayScene(String scene) {
        if (scene == null) return "晶石变动";
        if (scene.contains("CLAIM")) return "领取晶石红包";
        if (scene.contains("SEND")) return "发送晶石红包";
        if (scene.contains("REFUND")) return "红包过期返还";
        if (scene.contains("FREEZE")) return "晶石冻结变动";
        if (scene.contains("ADJUST")) return "晶石账户调整";
        return "晶石变动";
    }
}
