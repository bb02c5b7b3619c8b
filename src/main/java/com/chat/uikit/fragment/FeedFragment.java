/*
 * Shows a paged feed list with pull-to-refresh, optionally embedded in a host screen with its own
 * header hidden. Loads start from initData, every resume, pull-to-refresh, the "refresh_feed"
 * endpoint method registered while the view exists, and scrolling near the end. A single loading
 * flag allows one request at a time. A refresh asked for during a request is remembered in
 * pendingRefresh and replayed when that request ends. The action handler is closed when the view
 * is destroyed and rebuilt on the next resume.
 */
package com.chat.uikit.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.base.WKBaseFragment;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.net.IRequestResultListener;
import com.chat.uikit.R;
import com.chat.uikit.databinding.FragFeedLayoutBinding;
import com.chat.uikit.feed.FeedActionHandler;
import com.chat.uikit.feed.FeedAdapter;
import com.chat.uikit.feed.FeedItem;
import com.chat.uikit.feed.FeedModel;

import java.util.ArrayList;
import java.util.List;

public class FeedFragment extends WKBaseFragment<FragFeedLayoutBinding> {

    private static final String ARG_EMBEDDED = "embedded";

    /**
     * Also decides hasMore: a page shorter than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 20;

    private FeedAdapter adapter;
    private FeedActionHandler actions;

    /**
     * The last page loaded successfully; the next-page request asks for pageIndex + 1.
     */
    private int pageIndex = 1;
    private boolean loading = false;
    private boolean hasMore = true;
    /**
     * Set only while a request is in flight; finishFeedRefresh consumes it instead of stopping the
     * refresh indicator.
     */
    private boolean pendingRefresh;

    public static FeedFragment newEmbeddedInstance() {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_EMBEDDED, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected FragFeedLayoutBinding getViewBinding() {
        return FragFeedLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        super.initView();
        // 嵌入模式下隐藏自身 header，并使用首页背景色
        Bundle args = getArguments();
        // Only arguments created by newEmbeddedInstance turn this on; a plain constructor keeps
        // the header and padding.
        if (args != null && args.getBoolean(ARG_EMBEDDED, false)) {
            wkVBinding.feedHeader.setVisibility(View.GONE);
            wkVBinding.feedRoot.setPadding(0, 0, 0, 0);
            wkVBinding.feedRoot.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.homeColor));
        }

        adapter = new FeedAdapter();
        // 使用 Activity context 创建操作处理器
        actions = new FeedActionHandler(requireActivity());
        // The method reference binds to this actions instance, so onResume rebinds the listener
        // whenever it replaces actions.
        adapter.setMoreListener(actions::showMore);
        wkVBinding.feedRv.setLayoutManager(new LinearLayoutManager(getContext()));
        wkVBinding.feedRv.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        wkVBinding.refreshLayout.setEnableLoadMore(false);
        wkVBinding.refreshLayout.setOnRefreshListener(
                refreshLayout -> loadData(true));
        // Other components can force a refresh through this name; onDestroyView removes it so it
        // does not outlive the view.
        EndpointManager.getInstance().setMethod("refresh_feed", object -> {
            loadData(true);
            return null;
        });

        wkVBinding.feedRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy <= 0) return;
                if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int last = lm.findLastVisibleItemPosition();
                int total = lm.getItemCount();
                // Loads when the last visible item is within two of the end. For example, with 20
                // items, position 18 triggers a load. loadData drops the call if busy or hasMore
                // is false.
                if (total > 0 && last >= total - 2) {
                    loadData(false);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cleared so that a request finishing after the view is gone does not chain another
        // refresh.
        pendingRefresh = false;
        if (actions != null) {
            actions.close();
        }
        EndpointManager.getInstance().remove("refresh_feed");
        super.onDestroyView();
    }

    @Override
    protected void initData() {
        super.initData();
        loadData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onDestroyView 时会关闭 actions，onResume 时按需重建
        if (adapter != null && (actions == null || actions.isClosed())) {
            actions = new FeedActionHandler(requireActivity());
            adapter.setMoreListener(actions::showMore);
        }
        // Skipped while busy so resume does not queue a pendingRefresh on top of an in-flight
        // request.
        if (!loading) {
            loadData(true);
        }
    }

    private void loadData(final boolean refresh) {
        // A refresh during a request is deferred; a next-page request is simply dropped, since
        // scrolling will ask again.
        if (loading) {
            if (refresh) {
                pendingRefresh = true;
            }
            return;
        }
        if (!refresh && !hasMore) return;
        loading = true;
        // A refresh always restarts at page 1. Otherwise the next page follows pageIndex:
        // pageIndex 3 requests page 4.
        final int page = refresh ? 1 : pageIndex + 1;
        FeedModel.getInstance().getFeedList(page, PAGE_SIZE, new IRequestResultListener<List<FeedItem>>() {
            @Override
            public void onSuccess(List<FeedItem> result) {
                loading = false;
                // A null result is treated as an empty page, which also ends paging through
                // hasMore.
                List<FeedItem> list = result == null ? new ArrayList<>() : result;
                if (refresh) {
                    adapter.setNewInstance(new ArrayList<>(list));
                    pageIndex = 1;
                    // 刷新成功且页面可见时，上报最新一条动态 id
                    if (!list.isEmpty() && wkVBinding != null && wkVBinding.feedRoot.isShown()) {
                        EndpointManager.getInstance().invoke("feed_latest_seen", list.get(0).id);
                    }
                } else {
                    adapter.addData(list);
                    pageIndex = page;
                }
                // With PAGE_SIZE 20, a full page of 20 keeps paging open and 13 items closes it.
                // An empty refresh also closes it.
                hasMore = list.size() >= PAGE_SIZE;
                updateEmpty();
                finishFeedRefresh(true);
            }

            @Override
            public void onFail(int code, String msg) {
                // pageIndex and hasMore stay unchanged on failure, so the next scroll retries the
                // same page.
                loading = false;
                updateEmpty();
                finishFeedRefresh(false);
            }
        });
    }

    private void finishFeedRefresh(boolean success) {
        // The replayed refresh takes over the indicator, which keeps spinning until that request
        // finishes.
        if (pendingRefresh) {
            pendingRefresh = false;
            loadData(true);
            return;
        }
        if (wkVBinding != null) {
            wkVBinding.refreshLayout.finishRefresh(success);
        }
    }

    private void updateEmpty() {
        if (wkVBinding == null) {
            return;
        }
        // A missing adapter counts as empty.
        boolean empty = adapter == null || adapter.getData().isEmpty();
        wkVBinding.emptyTv.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
