/*
 * pageIds holds the menu item IDs of the visible bottom-bar items, in menu order, and is the
 * single source for the pager. The adapter creates, counts and identifies pages from it, and both
 * listeners translate between a page position and an item ID through it. updatePages works out
 * whether the connect item shows, and rebuilds pageIds only on its first call or when that
 * visibility changes. It runs on create and on every resume: once with the cached app config, and
 * again after a fresh fetch returns.
 */
package com.chat.uikit;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.chat.base.common.WKCommonModel;
import com.chat.base.config.WKConfig;
import com.chat.base.config.ZhiwangPreference;
import com.chat.base.utils.WindowInsetsHelper;
import com.chat.uikit.databinding.ActTabMainBinding;
import com.chat.uikit.fragment.ChatConversationFragment;
import com.chat.uikit.fragment.ConnectFragment;
import com.chat.uikit.fragment.ContactsFragment;
import com.chat.uikit.fragment.FindFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: one pager page per visible tab of the bottom bar (chat, contacts, connect, find).
 * A tapped tab shows its page and a swiped page selects its tab. The connect tab shows only while
 * the server's zhiwang_tab_on is 1 and the user's Zhiwang preference allows it.
 */
public class TabActivity extends AppCompatActivity {
    private ActTabMainBinding wkVBinding;
    /**
     * A page's position is its index in this list.
     */
    private final List<Integer> pageIds = new ArrayList<>();
    private TabPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wkVBinding = ActTabMainBinding.inflate(getLayoutInflater());
        setContentView(wkVBinding.getRoot());
        WindowInsetsHelper.applyGlobalWindowInsets(this);
        initView();
        initListener();
    }

    private void initView() {
        wkVBinding.bottomNavigation.inflateMenu(R.menu.tab_main_menu);
        adapter = new TabPagerAdapter();
        wkVBinding.vp.setAdapter(adapter);
        // The adapter must be attached before the first updatePages call, because that call runs
        // notifyDataSetChanged on it.
        updatePages();
    }

    private void initListener() {
        wkVBinding.bottomNavigation.setOnItemSelectedListener(item -> {
            int index = pageIds.indexOf(item.getItemId());
            // Hidden items are not in pageIds, so indexOf returns -1 for them and the pager stays
            // where it is.
            if (index >= 0) wkVBinding.vp.setCurrentItem(index, false);
            return true;
        });
        wkVBinding.vp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                int id = pageIds.get(position);
                // Selecting only when the ID differs keeps this callback and the item listener
                // from triggering each other back and forth.
                if (wkVBinding.bottomNavigation.getSelectedItemId() != id) {
                    wkVBinding.bottomNavigation.setSelectedItemId(id);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connect tab follows the server's switch, as the connect page itself does on resume.
        updatePages();
        WKCommonModel.getInstance().getAppConfig((code, msg, config) -> {
            // A null config, or an activity that is finishing, leaves the tabs as they are.
            if (!isFinishing() && config != null) updatePages();
        });
    }

    private boolean isConnectOn() {
        return WKConfig.getInstance().getAppConfig().zhiwang_tab_on == 1
                && ZhiwangPreference.isEnabled(WKConfig.getInstance().getUserInfo());
    }

    /** Shows or hides the connect tab and rebuilds the page list when that changes; the chosen tab stays when it still shows. */
    private void updatePages() {
        Menu menu = wkVBinding.bottomNavigation.getMenu();
        MenuItem connect = menu.findItem(R.id.i_connect);
        boolean on = isConnectOn();
        // An empty pageIds marks the first call, which always builds the list. Later calls return
        // early when the connect item's visibility already matches.
        if (!pageIds.isEmpty() && connect.isVisible() == on) return;
        // The selection is read before the rebuild so it can be restored at its new index. An item
        // listed after connect moves down one index when connect hides and up one when it shows.
        int selected = wkVBinding.bottomNavigation.getSelectedItemId();
        connect.setVisible(on);
        pageIds.clear();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) pageIds.add(menu.getItem(i).getItemId());
        }
        // This makes the pager reread the count and the item IDs from pageIds.
        adapter.notifyDataSetChanged();
        // When the selected item is no longer visible, for example connect just hidden, the chat
        // tab is chosen instead.
        if (!pageIds.contains(selected)) selected = R.id.i_chat;
        wkVBinding.vp.setCurrentItem(pageIds.indexOf(selected), false);
        wkVBinding.bottomNavigation.setSelectedItemId(selected);
        wkVBinding.bottomNavigation.invalidate();
    }

    private class TabPagerAdapter extends FragmentStateAdapter {
        TabPagerAdapter() {
            super(TabActivity.this);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Any ID other than chat, contacts or connect gets the find page.
            int id = pageIds.get(position);
            if (id == R.id.i_chat) return new ChatConversationFragment();
            if (id == R.id.i_contacts) return new ContactsFragment();
            if (id == R.id.i_connect) return new ConnectFragment();
            return new FindFragment();
        }

        @Override
        public int getItemCount() {
            return pageIds.size();
        }

        /**
         * Using the menu ID as the stable item ID lets the adapter keep each page's fragment when
         * positions shift. It also lets the adapter drop the connect fragment once that ID leaves
         * pageIds.
         */
        @Override
        public long getItemId(int position) {
            return pageIds.get(position);
        }

        @Override
        public boolean containsItem(long itemId) {
            // The cast back to int loses nothing, because every ID here came from an int menu ID.
            return pageIds.contains((int) itemId);
        }
    }
}
