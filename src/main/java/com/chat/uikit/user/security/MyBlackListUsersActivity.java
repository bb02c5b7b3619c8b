/*
 * Shows the signed-in user's blocked users in a list loaded from SecurityModel. Tapping a row
 * opens that user's detail screen for a result, and a RESULT_OK reply reloads the list so the
 * change appears. initData creates the adapter before loadData runs, so the asynchronous callback
 * has an adapter to fill.
 */
package com.chat.uikit.user.security;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActMyBlackListLayoutBinding;
import com.chat.uikit.user.UserDetailActivity;
import com.chat.uikit.user.security.adapter.BlackListUserAdapter;
import com.chat.uikit.user.security.entity.UserBlackListEntity;

import java.util.List;

/**
 * 黑名单列表
 */
public class MyBlackListUsersActivity extends WKBaseActivity<ActMyBlackListLayoutBinding> {
    /**
     * Created in initData before the first load. The click handler reads entries back from it by
     * position.
     */
    private BlackListUserAdapter adapter;

    @Override
    protected ActMyBlackListLayoutBinding getViewBinding() {
        return ActMyBlackListLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.black_list);
    }

    @Override
    protected void initData() {
        adapter = new BlackListUserAdapter();
        loadData();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                // Reads the row from the adapter's current data, so after a reload each position
                // maps to the refreshed list.
                UserBlackListEntity itemInfo = (UserBlackListEntity) baseQuickAdapter.getData().get(position);
                Intent intent = new Intent(MyBlackListUsersActivity.this, UserDetailActivity.class);
                intent.putExtra("uid", itemInfo.uid);
                // Request code 1008 is matched in onActivityResult to decide whether to reload.
                startActivityForResult(intent, 1008);
            }
        });
    }

    private void loadData() {
        SecurityModel.getInstance().getMineUserBlackList(new SecurityModel.IGetMineUserBlackList() {
            @Override
            public void onResult(int code, String msg, List<UserBlackListEntity> list) {
                if (200 == code) {
                    adapter.setNewInstance(list);
                    // initAdapter runs on every successful load, including each reload after
                    // returning from the detail screen.
                    initAdapter(wkVBinding.recyclerView, adapter);
                    // A null or zero-length list shows the empty text, and one or more entries
                    // hide it.
                    wkVBinding.emptyTv.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // On failure the empty text is hidden and the server message is shown as a
                    // toast, while the adapter keeps whatever it held before.
                    wkVBinding.emptyTv.setVisibility(View.GONE);
                    WKToastUtils.getInstance().showToast(msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the 1008 request triggers a reload. Leaving the detail screen
        // without that result keeps the current list.
        if (requestCode == 1008 && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }
}
