/*
 * Shows moments in a cursor-paged list with pull-to-refresh, scroll-triggered paging, an empty or
 * error state, and entry points to compose a post. Adapter callbacks for like, comment, reply,
 * delete, open and more are forwarded to MomentActionHandler, which calls load(true) when it needs
 * the list refreshed. Paging uses nextBeforeId from each response as the cursor for the next page,
 * and 0 as both "start from newest" and "no more pages". One loading flag allows a single request
 * at a time and drops any call made meanwhile.
 */
package com.chat.uikit.fragment;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.base.WKBaseFragment;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.teemode.TeenModeManager;
import com.chat.base.ui.Theme;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;
import com.chat.uikit.databinding.FragMomentLayoutBinding;
import com.chat.uikit.moment.MomentActionHandler;
import com.chat.uikit.moment.MomentAdapter;
import com.chat.uikit.moment.MomentComposeActivity;
import com.chat.uikit.moment.MomentItem;
import com.chat.uikit.moment.MomentListResponse;
import com.chat.uikit.moment.MomentModel;

import java.util.ArrayList;
import java.util.List;

public class MomentFragment extends WKBaseFragment<FragMomentLayoutBinding> {

    private static final int PAGE_SIZE = 20;

    private MomentAdapter adapter;
    private MomentActionHandler actions;
    /**
     * A cursor returned by the server; 0 means no further page, which the scroll listener checks.
     */
    private long nextBeforeId;
    private boolean loading;
    /**
     * Skips the first onResume, because initData already starts the initial load.
     */
    private boolean initialized;

    @Override
    protected FragMomentLayoutBinding getViewBinding() {
        return FragMomentLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // The callback lets the handler reload the list from the top after actions it performs.
        actions = new MomentActionHandler(requireActivity(), () -> load(true));
        adapter = new MomentAdapter(new MomentAdapter.ActionListener() {
            @Override
            public void onLike(MomentItem item) {
                actions.toggleLike(item);
            }

            @Override
            public void onComment(MomentItem item) {
                actions.comment(item, null);
            }

            @Override
            public void onDelete(MomentItem item) {
                actions.confirmDelete(item);
            }

            @Override
            public void onReply(MomentItem item, MomentItem.Comment comment) {
                actions.comment(item, comment);
            }

            @Override
            public void onOpen(MomentItem item) {
                actions.openDetail(item);
            }

            @Override
            public void onMore(View anchor, MomentItem item) {
                actions.showMore(anchor, item);
            }
        });
        wkVBinding.momentRv.setLayoutManager(new LinearLayoutManager(requireContext()));
        wkVBinding.momentRv.setAdapter(adapter);
        wkVBinding.refreshLayout.setEnableLoadMore(false);
        Theme.setPressedBackground(wkVBinding.publishTv);
    }

    @Override
    protected void initListener() {
        View.OnClickListener publish = v -> openCompose();
        wkVBinding.publishTv.setOnClickListener(publish);
        wkVBinding.publishCard.setOnClickListener(publish);
        wkVBinding.emptyActionTv.setOnClickListener(publish);
        wkVBinding.refreshLayout.setOnRefreshListener(layout -> load(true));
        wkVBinding.momentRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // No paging while scrolling up, while a request is running, or once the cursor
                // reached 0.
                if (dy <= 0 || loading || nextBeforeId == 0) return;
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (lm == null) return;
                // Loads when within three items of the end. For example, with 20 items, last
                // visible position 17 triggers.
                if (lm.findLastVisibleItemPosition() >= adapter.getItemCount() - 3) {
                    load(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        load(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (initialized && !loading) load(true);
        initialized = true;
    }

    private void load(boolean refresh) {
        // Any call during a request, refresh included, is dropped rather than queued.
        if (loading) return;
        loading = true;
        // The full loading view appears only for a refresh with nothing shown; otherwise existing
        // items stay visible.
        if (refresh && adapter.getData().isEmpty()) {
            wkVBinding.loadingView.setVisibility(View.VISIBLE);
        }
        // A refresh sends 0 to start from the newest items; a next page sends the stored cursor.
        long before = refresh ? 0 : nextBeforeId;
        MomentModel.getInstance().list(before, PAGE_SIZE, new IRequestResultListener<MomentListResponse>() {
            @Override
            public void onSuccess(MomentListResponse result) {
                // Results arriving after the view is destroyed are ignored, but loading is cleared
                // so that the rebuilt view loads again.
                loading = false;
                if (wkVBinding == null) return;
                wkVBinding.loadingView.setVisibility(View.GONE);
                wkVBinding.refreshLayout.finishRefresh();
                // A copy is handed to the adapter so it owns its own list; a null response or list
                // becomes empty.
                List<MomentItem> list = result == null || result.list == null ? new ArrayList<>() : new ArrayList<>(result.list);
                if (refresh) adapter.setNewInstance(list);
                else adapter.addData(list);
                // A null result sets the cursor to 0, which stops further scroll paging.
                nextBeforeId = result == null ? 0 : result.next_before_id;
                updateEmpty(false);
            }

            @Override
            public void onFail(int code, String msg) {
                loading = false;
                if (wkVBinding == null) return;
                wkVBinding.loadingView.setVisibility(View.GONE);
                wkVBinding.refreshLayout.finishRefresh(false);
                // The empty layout switches to its error wording only when no items are shown.
                updateEmpty(true);
                // With existing content, the failure is reported by toast instead, since the empty
                // layout stays hidden.
                if (!adapter.getData().isEmpty()) {
                    WKToastUtils.getInstance().showToastNormal("朋友圈暂时没有更新，已显示现有内容");
                }
            }
        });
    }

    private void updateEmpty(boolean error) {
        boolean empty = adapter.getData().isEmpty();
        wkVBinding.emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        wkVBinding.emptyTitleTv.setText(error ? "朋友圈暂时无法加载" : "还没有朋友圈动态");
        wkVBinding.emptyActionTv.setText(error ? "重新加载" : "分享此刻");
        // Rebinds the empty-state button each time, replacing the compose listener from
        // initListener: on error it retries load(true), otherwise it opens compose.
        wkVBinding.emptyActionTv.setOnClickListener(error ? v -> load(true) : v -> openCompose());
    }

    private void openCompose() {
        // blockIfEnabled handles the blocked case itself; when it returns true, compose is not
        // opened.
        if (TeenModeManager.getInstance().blockIfEnabled(requireActivity(), getString(R.string.teen_mode_action_moment))) return;
        startActivity(new Intent(requireContext(), MomentComposeActivity.class));
    }
}
