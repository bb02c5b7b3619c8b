/*
 * Shows the saved login history as a list with a footer row for adding another account, and routes
 * each tap to an endpoint. initView builds the adapter and footer, initListener wires the footer,
 * and initData fills the list and installs the item handler. footView is created only in initView,
 * so initView must run before initListener or the footer listener line dereferences null. Tapping
 * another account opens its stored session when one exists and otherwise starts a login with that
 * record.
 */
package com.chat.uikit.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.entity.AccountRecordItem;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.security.AccountSessionManager;
import com.chat.uikit.R;
import com.chat.uikit.adapter.ChangeAccountItemAdapter;
import com.chat.uikit.databinding.ActChangeAccountLayoutBinding;

import java.util.ArrayList;
import java.util.List;

public class ChangeAccountActivity extends WKBaseActivity<ActChangeAccountLayoutBinding> {
    //历史账号
    ChangeAccountItemAdapter adapter;
    View footView;
    private String text;
    @Override
    protected ActChangeAccountLayoutBinding getViewBinding() {
        return ActChangeAccountLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.change_account);
    }

    @Override
    protected void initView() {
        adapter=new ChangeAccountItemAdapter(new ArrayList<>(),this);
        // Inflated with a null parent because the adapter, not a layout container, attaches it as
        // the list footer.
        footView=getLayoutInflater().inflate(R.layout.foot_change_account_layout,null);
        adapter.addFooterView(footView);
        wkVBinding.recyclerRecordView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        initAdapter(wkVBinding.recyclerRecordView,adapter);
    }

    @Override
    protected void initListener() {
        // Passes null rather than a record, so the login flow starts without a prefilled account,
        // unlike the item tap below.
        footView.setOnClickListener(v -> EndpointManager.getInstance().invoke("add_account_login",null));
    }

    @Override
    protected void initData() {
        super.initData();
        List<AccountRecordItem> loginHistoryAccount=WKConfig.getInstance().getLoginHistoryAccount();
        adapter.setList(loginHistoryAccount);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
                AccountRecordItem item=(AccountRecordItem)adapter1.getData().get(position);
                if(item==null)return;
                UserInfoEntity currentUser = WKConfig.getInstance().getUserInfo();
                // Tapping the account already signed in does nothing; TextUtils.equals also treats
                // two null uids as equal.
                if(TextUtils.equals(item.uid,currentUser.uid))return;
            // The session check decides the route: a saved session switches directly, while a
            // missing one sends the record to the same login endpoint the footer uses.
            if (AccountSessionManager.hasSession(this, item.uid)) {
                    EndpointManager.getInstance().invoke("change_account_session",item);
            } else {
                EndpointManager.getInstance().invoke("add_account_login", item);
                }
        });
    }
}
