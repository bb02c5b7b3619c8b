/*
 * Shows a single moment, picked by the id passed in the launch intent, as the only row of a
 * RecyclerView using MomentAdapter. Likes, comments, replies, the more menu and delete are handed
 * to MomentActionHandler. The handler is given load, so it can fetch the moment again. initData
 * relies on momentId having already been read in initPresenter.
 */
package com.chat.uikit.moment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.databinding.ActMomentDetailLayoutBinding;

import java.util.ArrayList;

public class MomentDetailActivity extends WKBaseActivity<ActMomentDetailLayoutBinding> {
    public static final String EXTRA_MOMENT_ID = "moment_id";
    private long momentId;
    private MomentAdapter adapter;
    private MomentActionHandler actions;

    @Override
    protected ActMomentDetailLayoutBinding getViewBinding() {
        return ActMomentDetailLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText("朋友圈详情");
    }

    @Override
    protected void initPresenter() {
        // Defaults to 0 when the extra is missing; initData treats any id ≤ 0 as invalid.
        momentId = getIntent().getLongExtra(EXTRA_MOMENT_ID, 0);
    }

    @Override
    protected void initView() {
        // this::load is the only way shown for the row to be refreshed after an action.
        actions = new MomentActionHandler(this, this::load);
        adapter = new MomentAdapter(new MomentAdapter.ActionListener() {
            // Nothing to open, because this screen already shows the moment.
            @Override public void onOpen(MomentItem item) {}
            @Override public void onLike(MomentItem item) { actions.toggleLike(item); }
            // A null comment means a top-level comment, while onReply passes the tapped comment as
            // the reply target.
            @Override public void onComment(MomentItem item) { actions.comment(item, null); }
            @Override public void onReply(MomentItem item, MomentItem.Comment comment) { actions.comment(item, comment); }
            @Override public void onMore(View anchor, MomentItem item) { actions.showMore(anchor, item); }
            @Override public void onDelete(MomentItem item) { actions.confirmDelete(item); }
        });
        wkVBinding.momentRv.setLayoutManager(new LinearLayoutManager(this));
        wkVBinding.momentRv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        if (momentId <= 0) {
            // With no valid id there is nothing to request, so the screen closes instead of
            // loading.
            finish();
            return;
        }
        load();
    }

    private void load() {
        // The loading view is shown for each request and hidden again in both the success and
        // failure callbacks.
        wkVBinding.loadingView.setVisibility(View.VISIBLE);
        MomentModel.getInstance().detail(momentId, new IRequestResultListener<MomentItem>() {
            @Override public void onSuccess(MomentItem result) {
                // Results that arrive after the binding is gone are dropped, so the views are not
                // touched.
                if (wkVBinding == null) return;
                wkVBinding.loadingView.setVisibility(View.GONE);
                ArrayList<MomentItem> rows = new ArrayList<>();
                // A null result becomes an empty list instead of a null row, replacing whatever
                // the adapter held.
                if (result != null) rows.add(result);
                adapter.setNewInstance(rows);
            }

            @Override public void onFail(int code, String msg) {
                if (wkVBinding == null) return;
                wkVBinding.loadingView.setVisibility(View.GONE);
                // The code and msg are ignored, a fixed toast is shown, and the rows already
                // displayed stay as they were.
                WKToastUtils.getInstance().showToastFail("朋友圈详情暂时无法加载");
            }
        });
    }
}
