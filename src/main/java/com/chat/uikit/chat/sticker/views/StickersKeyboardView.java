/*
 * Sticker keyboard panel built on a ViewPager2: page 0 is the emoji page, page 1 the custom "like"
 * sticker page, and each later page is a StickerFragment for one store category, shown as title i
 * at page i + 2. The category list comes from StickerManager when it is already held there;
 * otherwise the presenter fetches it and onGetCategories delivers it. The
 * "sticker_category_updated" endpoint handler also refreshes it. updateViewpager rebuilds the page
 * list, reusing cached fragments by category key and dropping those whose category is gone. Page
 * changes and title clicks keep the highlighted title, the two fixed tabs and the delete button in
 * step.
 */
package com.chat.uikit.chat.sticker.views;

import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.collection.ArraySet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chat.base.emoji.EmojiFragment;
import com.chat.base.endpoint.EndpointHandler;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.ui.Theme;
import com.chat.base.ui.components.FilterImageView;
import com.chat.base.utils.AndroidUtilities;
import com.chat.base.utils.WKLogUtils;
import com.chat.uikit.R;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.chat.sticker.CustomStickerFragment;
import com.chat.uikit.chat.sticker.StickerFragment;
import com.chat.uikit.chat.sticker.StickerManager;
import com.chat.uikit.chat.sticker.StickerStoreActivity;
import com.chat.uikit.chat.sticker.adapter.SFragmentStateAdapter;
import com.chat.uikit.chat.sticker.adapter.StickerTitleAdapter;
import com.chat.uikit.chat.sticker.entity.StickerDetail;
import com.chat.uikit.chat.sticker.entity.StoreEntity;
import com.chat.uikit.chat.sticker.service.StickerContract;
import com.chat.uikit.chat.sticker.service.StickerPresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telegram.ui.Components.RLottieImageView;

public class StickersKeyboardView extends FrameLayout implements StickerContract.IStickerView {
    ViewPager2 viewPager;
    List<Fragment> stickerFragments;
    /**
     * Category fragments keyed by category, kept across updates so a category that stays listed
     * keeps its fragment instance.
     */
    Map<String, StickerFragment> stickerFragmentMap;
    SFragmentStateAdapter stickerFragmentsAdapter;
    StickerContract.IStickerPresenter presenter;
    RecyclerView titleRecycleView;
    StickerTitleAdapter stickerTitleAdapter;
    ArrayList<StoreEntity> titleData;


    public StickersKeyboardView(Context context) {
        super(context);
        // The context must be a ChatActivity, or this cast throws ClassCastException.
        ChatActivity chatActivity = (ChatActivity) context;
        presenter = new StickerPresenter(this);
        View root = LayoutInflater.from(chatActivity)
                .inflate(R.layout.frag_sticker_layout, null);
        AppCompatImageView deleteIv = root.findViewById(R.id.deleteIv);
        AppCompatImageView addBtn = root.findViewById(R.id.addBtnIv);
        Theme.setColorFilter(chatActivity, addBtn, R.color.popupTextColor);
        Theme.setColorFilter(chatActivity, deleteIv, R.color.popupTextColor);
        viewPager = root.findViewById(R.id.stickVP);
        FilterImageView defaultEmojiIv = root.findViewById(R.id.ivDefaultEmoji);
        LinearLayout llyDefault = root.findViewById(R.id.llyDefaultEmoji);
        LinearLayout llyLike = root.findViewById(R.id.llyLike);

        stickerFragments = new ArrayList<>();
        stickerFragmentMap = new ArrayMap<>();

        EmojiFragment defstickerFragment = new EmojiFragment();
        defstickerFragment.setDeleteIvDismiss(View.GONE);
        // Tapped emoji are passed on through the "emoji_click" endpoint.
        defstickerFragment.setOnEmojiClick((emoji) -> EndpointManager.getInstance().invoke("emoji_click", emoji));

        stickerFragments.add(defstickerFragment);
        CustomStickerFragment likeStickerFragment = new CustomStickerFragment();
        stickerFragments.add(likeStickerFragment);

        RLottieImageView likeIv = root.findViewById(R.id.ivLikeEmoji);
        StickerManager.getInstance()
                .bindLottieAsBitmap(context, likeIv, R.raw.like, "like", AndroidUtilities.dp(30));

        stickerFragmentsAdapter = new SFragmentStateAdapter(chatActivity, stickerFragments);
        viewPager.setAdapter(stickerFragmentsAdapter);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);

        titleRecycleView = root.findViewById(R.id.stickTitlesList);

        LinearLayoutManager ms = new LinearLayoutManager(chatActivity, RecyclerView.HORIZONTAL, false);
        titleRecycleView.setLayoutManager(ms);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(titleRecycleView);

        // With no list from StickerManager the titles start empty and the presenter is asked for
        // categories, which arrive in onGetCategories; otherwise the category pages are built
        // right away.
        titleData = StickerManager.getInstance().getTitleListRef();
        if (titleData == null) {
            titleData = new ArrayList<>();
            presenter.getCategoryList();
        } else
            updateViewpager(titleData);

        stickerTitleAdapter = new StickerTitleAdapter(titleData);
        titleRecycleView.setAdapter(stickerTitleAdapter);
        stickerTitleAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Titles are offset by the two fixed pages, e.g. title 0 opens page 2.
                viewPager.setCurrentItem(position + 2);
                if (!titleData.isEmpty())
                    updateTitleItem(position);
            }
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 are the fixed tabs and pass -2 and -1, which match no title row
                // and skip scrolling; category pages map back to title position - 2.
                switch (position) {
                    case 0:

                        deleteIv.setVisibility(View.VISIBLE);
                        deleteIv.setImageResource(R.mipmap.passcode_delete);
                        llyDefault.setSelected(true);
                        llyLike.setSelected(false);
                        updateTitleItem(-2);
                        break;
                    case 1:
                        llyDefault.setSelected(false);
                        llyLike.setSelected(true);
                        deleteIv.setVisibility(View.GONE);
                        updateTitleItem(-1);
                        break;
                    default:
                        llyDefault.setSelected(false);
                        llyLike.setSelected(false);
                        deleteIv.setVisibility(View.GONE);
                        if (!titleData.isEmpty())
                            updateTitleItem(position - 2);

                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        // The two fixed tabs jump straight to pages 0 and 1.
        defaultEmojiIv.setOnClickListener(v -> viewPager.setCurrentItem(0));

        likeIv.setOnClickListener(v -> viewPager.setCurrentItem(1));

        // Only while the emoji page is current, an empty string is sent through "emoji_click".
        deleteIv.setOnClickListener(v -> {
            if (viewPager.getCurrentItem() == 0)
                EndpointManager.getInstance().invoke("emoji_click", "");
        });

        addBtn.setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), StickerStoreActivity.class));
        });

        addView(root);

        // Registered by name; when StickerManager holds a list, it replaces titleData, the title
        // adapter's data and the category pages.
        EndpointManager.getInstance().setMethod("sticker_category_updated", new EndpointHandler() {
            @Override
            public Object invoke(Object object) {
                WKLogUtils.e("devlog ---sticker_category_updated---- 收到更新的消息");
                ArrayList<StoreEntity> data = StickerManager.getInstance().getTitleListRef();
                if (data != null) {
                    titleData = data;
                    stickerTitleAdapter.setNewInstance(data);
                    updateViewpager(data);
                }
                return null;
            }
        });
    }

    private void updateTitleItem(int pos) {
        // The previous index is kept so both the old and the new row are rebound, e.g. moving from
        // title 3 to title 5 refreshes rows 5 and 3 and scrolls to 5.
        int lastIndex = stickerTitleAdapter.getCurrentIndex();
        WKLogUtils.d("devlog -------updateTitleItem " + lastIndex + "---" + pos);

        stickerTitleAdapter.setCurrentIndex(pos);
        stickerTitleAdapter.notifyItemChanged(pos);
        stickerTitleAdapter.notifyItemChanged(lastIndex);
        // Scrolls only for real title rows, not for the -1 and -2 tab markers.
        if (pos > -1)
            titleRecycleView.scrollToPosition(pos);
    }

    /**
     * Only the category list is used here; the detail, store and add/remove callbacks do nothing.
     */
    @Override
    public void onStickerDetail(String category, StickerDetail detail) {

    }

    @Override
    public void onGetStories(List<StoreEntity> storeEntities) {

    }

    @Override
    public void onGetCategories(List<StoreEntity> storeEntities) {
        WKLogUtils.d("devlog ---onGetCategories    - ");
        // The cast needs the presenter to deliver an ArrayList; another List type throws
        // ClassCastException.
        titleData = (ArrayList<StoreEntity>) storeEntities;
        stickerTitleAdapter.setNewInstance(titleData);
        updateViewpager(storeEntities);
    }

    private void updateViewpager(List<StoreEntity> storeEntities) {
        Set<String> currentKeys = new ArraySet<>();
        // The new page list always starts with the emoji and like fragments; stickerFragments
        // holds at least these two from the constructor onward.
        List<Fragment> newData = new ArrayList<>(stickerFragments.subList(0, 2));
        for (int i = 0; i < storeEntities.size(); i++) {
            StoreEntity storeEntity = storeEntities.get(i);
            // Null entries are skipped and get no page.
            if (storeEntity != null) {
                String key = storeEntity.category;
                StickerFragment stickerFragment = stickerFragmentMap.get(key);
                if (stickerFragment == null) {
                    stickerFragment = StickerFragment.newInstance(key);
                    stickerFragmentMap.put(key, stickerFragment);
                }
                newData.add(stickerFragment);

                currentKeys.add(key);
            }

        }
        // Copy of the map's keys, so that only stale categories are dropped from the cache
        Set<String> lastKeys = new ArraySet<>(stickerFragmentMap.keySet());
        // Every current key was put into the map above, so its keys always include currentKeys;
        // equal sizes therefore mean nothing is stale. Example: cached {a, b, c} with current {a,
        // b} leaves {c}, which is removed.
        if (lastKeys.size() != currentKeys.size()) {
            lastKeys.removeAll(currentKeys);
            if (lastKeys.size() > 0) {
                Iterator<String> iterator = lastKeys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    stickerFragmentMap.remove(key);
                }
            }

        }
        // The adapter swap and the field update are posted together to the UI thread, so
        // stickerFragments keeps the old list until this runs.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                stickerFragmentsAdapter.setFragmentList(newData);
                stickerFragments = newData;
            }
        });


    }

    @Override
    public void onAdd(String category) {

    }

    @Override
    public void onRemove(String category) {

    }
}
