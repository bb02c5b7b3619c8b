/*
 * Reads a name and an address from two inputs and refuses to save when either one is blank after
 * trimming. Otherwise it sends them as name and url to FindModel.addDiscover. The screen closes
 * only when the callback reports code 200; any other code shows the returned message and leaves
 * the input in place for another try.
 */
package com.chat.uikit.find;

import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActCreateFindLayoutBinding;
import com.chat.uikit.find.service.FindModel;

/**
 * Adds a discover entry (name and address); the discover page reloads its list when shown again.
 */
public class CreateFindActivity extends WKBaseActivity<ActCreateFindLayoutBinding> {

    @Override
    protected ActCreateFindLayoutBinding getViewBinding() {
        return ActCreateFindLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.create_find_title);
    }

    @Override
    protected void initListener() {
        wkVBinding.saveBtn.setOnClickListener(v -> {
            // Trimming means an input of only spaces counts as empty and is caught by the check
            // below.
            String name = String.valueOf(wkVBinding.nameET.getText()).trim();
            String url = String.valueOf(wkVBinding.addressET.getText()).trim();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
                showToast(R.string.create_find_empty);
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            jsonObject.put("url", url);
            // The result arrives through the callback, and only code 200 counts as success.
            FindModel.getInstance().addDiscover(jsonObject, (code, msg) -> {
                if (code == 200) {
                    finish();
                } else {
                    // The message is shown exactly as returned, and the screen stays open.
                    showToast(msg);
                }
            });
        });
    }
}
