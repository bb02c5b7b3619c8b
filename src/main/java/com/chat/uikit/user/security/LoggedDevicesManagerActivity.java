/*
 * Shows the devices logged into the account, plus the device-lock setting. initPresenter caches
 * the user info, and initView relies on it having run first. Toggling the switch by hand writes
 * device_lock into that entity and sends it to the server. On 200 the entity is persisted and the
 * device area is shown or hidden. The device list is fetched once. Tapping an entry opens a dialog
 * whose confirm deletes that device on the server, then removes the row.
 */
package com.chat.uikit.user.security;

import android.view.View;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.net.ICommonListener;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKLogUtils;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActDeviceManageLayoutBinding;
import com.chat.uikit.user.security.adapter.LoggedDeviceAdapter;
import com.chat.uikit.user.security.entity.LoggedDevice;
import com.chat.uikit.user.service.UserModel;

import java.util.List;

public class LoggedDevicesManagerActivity extends WKBaseActivity<ActDeviceManageLayoutBinding> {

    /**
     * Created in initView before the device list arrives, so the item click listener can be
     * attached right away.
     */
    private LoggedDeviceAdapter adapter;
    private UserInfoEntity userInfoEntity;

    @Override
    protected ActDeviceManageLayoutBinding getViewBinding() {
        return ActDeviceManageLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.logged_device);

    }

    @Override
    protected void initPresenter() {
        userInfoEntity = WKConfig.getInstance().getUserInfo();
    }

    @Override
    protected void initView() {
        // The switch starts checked only when device_lock is exactly 1.
        wkVBinding.deviceSwitchView.setChecked(userInfoEntity.setting.device_lock == 1);
        if (userInfoEntity != null && userInfoEntity.setting.device_lock == 1) {
            wkVBinding.deviceLayout.setVisibility(View.VISIBLE);
        } else {
            // The initial hidden state is INVISIBLE, which keeps the area's space. Turning the
            // switch off later uses GONE, which removes it.
            wkVBinding.deviceLayout.setVisibility(View.INVISIBLE);
        }
        wkVBinding.deviceSwitchView.setOnCheckedChangeListener((view, isChecked) -> {

            // isPressed screens out the programmatic setChecked above, so only a real tap sends a
            // request.
            if (view.isPressed()) {
                // The entity is changed before the request so that both the request and the later
                // save carry the new value. On a non-200 reply it is not saved to config.
                userInfoEntity.setting.device_lock = isChecked ? 1 : 0;
                UserModel.getInstance().updateUserSetting("device_lock", userInfoEntity.setting.device_lock, (code, msg) -> {
                    if (code == 200) {
                        WKConfig.getInstance().saveUserInfo(userInfoEntity);
                        if (userInfoEntity.setting.device_lock == 1) {
                            wkVBinding.deviceLayout.setVisibility(View.VISIBLE);
                        } else {
                            wkVBinding.deviceLayout.setVisibility(View.GONE);
                        }
                    } else {
                        showToast(msg);
                    }
                });
            }

        });

        adapter = new LoggedDeviceAdapter();
        // The adapter is bound to the recycler only when a non-null list arrives; a null list just
        // logs.
        SecurityModel.getInstance().getDevices(new SecurityModel.IGetDevices() {
            @Override
            public void onResult(int code, String msg, List<LoggedDevice> devices) {

                if (devices != null) {
                    adapter.setNewInstance(devices);
                    initAdapter(wkVBinding.recyclerView, adapter);
                } else {
                    WKLogUtils.d("tester ---- devices list  为空!");
                }
            }
        });


        adapter.setOnItemClickListener((adapter1, v, position) -> {
            // Reads the tapped device from the adapter's current data at the clicked position.
            LoggedDevice device = (LoggedDevice) adapter1.getData().get(position);

            WKDialogUtils.getInstance().showDialog(LoggedDevicesManagerActivity.this,
                    device.device_name, getString(R.string.del_device_desc, device.last_login),
                    true, "", getString(R.string.del_device), 0, R.color.reminderColor,
                    (index) -> {
                        //confirmm del
                        if (index == 1) {
                            // Reached only for dialog index 1, the delete button.
                            SecurityModel.getInstance().loggedDeviceDel(device.device_id, new ICommonListener() {
                                @Override
                                public void onResult(int code, String msg) {
                                    if (200 == code) {
                                        // Removes the row at the position captured when the item
                                        // was tapped, and only after the server confirms.
                                        adapter.removeAt(position);
                                    } else {
                                        WKToastUtils.getInstance().showToast(msg);
                                    }
                                }
                            });
                        }
                    });
        });
    }
}
