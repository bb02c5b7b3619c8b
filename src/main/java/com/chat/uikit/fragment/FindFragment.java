/*
 * Lists discover entries from FindModel, opening each entry's url in a web view on tap. It also
 * offers delete with confirmation and a button to create a new entry. The list is fetched on every
 * resume and again after a successful delete, so changes made in other screens appear on return.
 * Pull-to-refresh and load-more are both disabled; the refresh layout only provides over-scroll
 * drag.
 */
package com.chat.uikit.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.act.WKWebViewActivity;
import com.chat.base.base.WKBaseFragment;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKToastUtils;
import com.chat.base.utils.singleclick.SingleClickUtil;
import com.chat.uikit.R;
import com.chat.uikit.adapter.FindItemAdapter;
import com.chat.uikit.databinding.FragFindLayoutBinding;
import com.chat.uikit.enity.FindItemEntity;
import com.chat.uikit.find.CreateFindActivity;
import com.chat.uikit.find.service.FindModel;

import java.util.ArrayList;

public class FindFragment extends WKBaseFragment<FragFindLayoutBinding> {
    FindItemAdapter adapter;

    @Override
    protected boolean isShowBackLayout() {
        return false;
    }

    @Override
    protected FragFindLayoutBinding getViewBinding() {
        return FragFindLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        wkVBinding.textView.setTextSize(22f);
        // The bold font is read from the app's assets on each view creation and applied to the
        // title.
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/mw_bold.ttf");
        wkVBinding.textView.setTypeface(typeface);
        wkVBinding.refreshLayout.setEnableOverScrollDrag(true);
        wkVBinding.refreshLayout.setEnableLoadMore(false);
        wkVBinding.refreshLayout.setEnableRefresh(false);
        adapter = new FindItemAdapter(new ArrayList<>(), getActivity());
        initAdapter(wkVBinding.recyclerView, adapter);
    }

    @Override
    protected void initListener() {
        // Only taps on contentLayout reach the child-click listener below.
        adapter.addChildClickViewIds(R.id.contentLayout);
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            // Wrapped in SingleClickUtil to filter repeated taps on the same view.
            SingleClickUtil.determineTriggerSingleClick(view, view12 -> {
                FindItemEntity findItemEntity = adapter.getItem(position);
                // The item lookup can yield null, so the url is only opened for a real entry on
                // the contentLayout view.
                if (findItemEntity != null && view.getId() == R.id.contentLayout) {
                    Intent intent = new Intent(getActivity(), WKWebViewActivity.class);
                    intent.putExtra("url", findItemEntity.url);
                    getActivity().startActivity(intent);
                }
            });
        });
        // Receives menu actions from the adapter; only the delete action is handled here.
        adapter.addListener((menu, entity) -> {
            if (menu == FindItemAdapter.ItemMenu.delete) {
                WKDialogUtils.getInstance().showDialog(getActivity(), getString(R.string.delete),
                        getString(R.string.delete_find_msg_tips), true, "", getString(R.string.base_delete), 0,
                        ContextCompat.getColor(requireActivity(), R.color.red), index -> {
                            // Only index 1 from the dialog proceeds to the delete request; any
                            // other index does nothing.
                            if (index == 1) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", entity.id);
                                FindModel.getInstance().deleteDiscover(jsonObject, (code, msg) -> {
                                    // On success, the list is reloaded from the server rather than
                                    // removing the row locally. On failure, the server message is
                                    // shown.
                                    if (code == 200) {
                                        getFindList();
                                    } else {
                                        WKToastUtils.getInstance().showToastNormal(msg);
                                    }
                                });
                            }
                        });
            }
        });

        wkVBinding.addIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateFindActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here covers both the first display and returning from CreateFindActivity or the
        // web view.
        getFindList();
    }

    /**
     * Intentionally empty, since onResume already performs the load.
     */
    @Override
    protected void initData() {
    }

    public void getFindList() {
        FindModel.getInstance().getDiscover((code, msg, list) -> {
            // Only code 200 replaces the list; other codes leave the current items and show a
            // toast.
            if (code == 200) {
                adapter.setList(list);
            } else {
                WKToastUtils.getInstance().showToastNormal(msg);
            }
        });
    }
}
