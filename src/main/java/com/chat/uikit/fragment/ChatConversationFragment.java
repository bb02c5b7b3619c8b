/*
 * Builds the chat tab: a conversation list read from the IM's conversation manager, an embedded
 * feed fragment placed in feedContainer, and two section headers that switch which of the two is
 * visible. The list reloads on pull-down and whenever the IM refreshes messages, while a channel
 * info refresh only rebinds the rows. The live row is loaded on a background thread from the live
 * module's url and drawn back on the UI thread. Both IM listeners added in initListener are
 * removed in onDestroyView.
 */
package com.chat.uikit.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;


import com.chat.base.act.WKWebViewActivity;
import com.chat.base.base.WKBaseFragment;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.entity.ChatViewMenu;
import com.chat.base.entity.ZhiwangModuleConfig;
import com.chat.base.glide.GlideUtils;
import com.chat.base.live.LiveEntryGate;
import com.chat.uikit.R;
import com.chat.uikit.adapter.ChatConversationAdapter;
import com.chat.uikit.chat.manager.WKIMUtils;
import com.chat.uikit.databinding.FragChatConversationLayoutBinding;
import com.chat.uikit.databinding.ItemLiveHighlightBinding;
import com.chat.uikit.live.LiveHighlightsClient;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKConversationMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat tab: the conversation list (a tap opens the chat), the embedded feed as a second section,
 * and a row of live rooms when the app config names a live module.
 */
public class ChatConversationFragment extends WKBaseFragment<FragChatConversationLayoutBinding> {
    /**
     * The same key goes to the add and remove calls, so the two must match for onDestroyView to
     * detach both listeners.
     */
    private static final String REFRESH_KEY = "chat_conversation_fragment";
    private static final String LIVE_MODULE_KEY = "live";
    private ChatConversationAdapter adapter;

    @Override
    protected FragChatConversationLayoutBinding getViewBinding() {
        return FragChatConversationLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        adapter = new ChatConversationAdapter();
        initAdapter(wkVBinding.recyclerView, adapter);
        // The child fragment manager ties the feed's lifecycle to this fragment, and replace drops
        // any fragment already in feedContainer before adding the new one.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.feedContainer, FeedFragment.newEmbeddedInstance()).commit();
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener((a, view, position) -> {
            WKConversationMsg item = adapter.getItem(position);
            WKIMUtils.getInstance().startChatActivity(
                    new ChatViewMenu(requireActivity(), item.channelID, item.channelType, 0, false));
        });
        wkVBinding.chatSectionTv.setOnClickListener(v -> showSection(false));
        wkVBinding.feedSectionTv.setOnClickListener(v -> showSection(true));
        wkVBinding.refreshLayout.setOnRefreshListener(layout -> {
            loadConversations();
            // finishRefresh can follow at once because loadConversations sets the list
            // synchronously.
            layout.finishRefresh();
        });
        // A message refresh re-reads the whole list from the conversation manager; a channel info
        // refresh only rebinds the rows already shown, without reading the list again.
        WKIM.getInstance().getMsgManager().addOnRefreshMsgListener(REFRESH_KEY, (msg, left) -> loadConversations());
        WKIM.getInstance().getChannelManager().addOnRefreshChannelInfo(REFRESH_KEY, (channel, isEnd) -> adapter.notifyDataSetChanged());
    }

    @Override
    protected void initData() {
        loadConversations();
        loadLiveHighlights();
    }

    private void loadConversations() {
        adapter.setList(WKIM.getInstance().getConversationManager().getAll());
    }

    /**
     * For example, showSection(true) hides refreshLayout, shows feedContainer and swaps the
     * underlines; the indicators use INVISIBLE rather than GONE, so the header keeps its space
     * while only one underline shows.
     */
    private void showSection(boolean feed) {
        wkVBinding.refreshLayout.setVisibility(feed ? View.GONE : View.VISIBLE);
        wkVBinding.feedContainer.setVisibility(feed ? View.VISIBLE : View.GONE);
        wkVBinding.chatSectionIndicator.setVisibility(feed ? View.INVISIBLE : View.VISIBLE);
        wkVBinding.feedSectionIndicator.setVisibility(feed ? View.VISIBLE : View.INVISIBLE);
    }

    /** The live module's url as the connect tab resolves it, "" without an enabled one. */
    private static String liveModuleUrl() {
        // Uses the connect tab's module resolution, so both tabs agree on the module; the first
        // module keyed "live" with enabled == 1 and a non-empty url wins.
        for (ZhiwangModuleConfig module : ConnectFragment.resolvedModules(WKConfig.getInstance().getAppConfig())) {
            if (LIVE_MODULE_KEY.equals(module.key) && module.enabled == 1 && !TextUtils.isEmpty(module.url)) {
                return module.url;
            }
        }
        return "";
    }

    /** The row stays hidden without a live module url, or when the rooms cannot be had. */
    private void loadLiveHighlights() {
        String url = liveModuleUrl();
        if (TextUtils.isEmpty(url)) return;
        long now = System.currentTimeMillis();
        // Any exception during the load becomes an empty list, which showLiveHighlights turns into
        // a hidden row.
        new Thread(() -> {
            List<LiveHighlightsClient.Item> items;
            try {
                items = LiveHighlightsClient.load(url, now);
            } catch (Exception e) {
                items = new ArrayList<>();
            }
            List<LiveHighlightsClient.Item> result = items;
            // The result is dropped if the fragment has no activity; otherwise drawing is posted
            // to the UI thread, where views may be touched.
            if (getActivity() != null) getActivity().runOnUiThread(() -> showLiveHighlights(result));
        }).start();
    }

    private void showLiveHighlights(List<LiveHighlightsClient.Item> items) {
        // The background load can return after the view is gone, so drawing stops when the binding
        // is null or the fragment is detached.
        if (wkVBinding == null || !isAdded()) return;
        // Clearing first means a repeated load replaces the rooms instead of appending them again.
        wkVBinding.liveHighlightsRow.removeAllViews();
        for (LiveHighlightsClient.Item item : items) {
            ItemLiveHighlightBinding row = ItemLiveHighlightBinding.inflate(getLayoutInflater(), wkVBinding.liveHighlightsRow, true);
            row.liveHighlightTitle.setText(item.title);
            row.liveHighlightHost.setText(item.host);
            // Shows the host's first character, e.g. "abc" gives "a"; an empty host gives ""
            // instead of failing in substring.
            row.liveHighlightInitial.setText(item.host.isEmpty() ? "" : item.host.substring(0, 1));
            // A room that is not live shows its scheduled start formatted as HH:mm, e.g. 19:05.
            row.liveHighlightStatus.setText(item.live ? getString(R.string.live_highlight_live)
                    : getString(R.string.live_highlight_scheduled, DateFormat.format("HH:mm", item.scheduledAt)));
            if (!TextUtils.isEmpty(item.cover)) {
                GlideUtils.getInstance().showImg(requireContext(), item.cover, row.liveHighlightCover);
            }
            row.getRoot().setOnClickListener(v -> openRoom(item.roomUrl));
        }
        wkVBinding.liveHighlightsScroll.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Opens the room in the web container with a live entry token, as the connect tab opens the live module. */
    private void openRoom(String roomUrl) {
        Intent intent = new Intent(requireActivity(), WKWebViewActivity.class);
        intent.putExtra("url", roomUrl);
        intent.putExtra("simple_navigation", true);
        intent.putExtra("live_entry_token", LiveEntryGate.issue(roomUrl));
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Removing the listeners here stops later IM refreshes from calling into this fragment
        // after its view is gone.
        WKIM.getInstance().getMsgManager().removeRefreshMsgListener(REFRESH_KEY);
        WKIM.getInstance().getChannelManager().removeRefreshChannelInfo(REFRESH_KEY);
        super.onDestroyView();
    }
}
