/*
 * Full-screen dialog for composing a group crystal gift in one of three modes: luck, custom or
 * exclusive. A bottom sheet chooses the mode, swaps the visible layouts and clears the inputs.
 * Text watchers keep a preview total in quantityTextView: in custom mode it is the per-share
 * quantity times the count, otherwise it is the entered quantity. The send button checks the
 * inputs and works out the total through BrickQuantity, then opens ConfirmCrystalGiftDialog. That
 * dialog's password callback builds the JSON request for CrystalGiftModel.sendCrystalGift, and
 * sendInFlight blocks any overlapping send until the model's callback clears it.
 */
package cn.telrenix.im.crystalgift.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telrenix.im.crystalgift.R;
import cn.telrenix.im.crystalgift.entity.BrickQuantity;
import cn.telrenix.im.crystalgift.service.CrystalGiftModel;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.entity.BottomSheetItem;
import com.chat.base.utils.StringUtils;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKToastUtils;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelMember;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

public class GroupSendCrystalGiftDialog extends Dialog {
    /**
     * Receives "crystalGiftNum" whenever a count or custom quantity is entered and "selectMember"
     * when the member field is tapped; the watchers call it without a null check, so the host sets
     * it before input starts.
     */
    public CrystalGiftGroupListener crystalGiftGroupListener;
    public String TAG = "SendCrystalGiftDialog";
    public Context dialogContext;

    ImageView pingshouqiIV;
    EditText crystalGiftNumET;
    EditText crystalGiftDescribeET;
    EditText quantityEditView;
    TextView quantityTextView;
    TextView crystalGiftExclusiveTV;
    /**
     * The group whose channelID and channelType go into every request; it is also the payload of
     * the "crystal_gift_sent" endpoint call after a success.
     */
    public WKChannel selectChannel;
    /**
     * Filled only through selectMember; only the exclusive mode requires it, and it supplies
     * recipient_uid.
     */
    WKChannelMember selectChannelMember;

    TextView selectCrystalGiftTV;
    LinearLayout customLayout;
    LinearLayout exclusiveLayout;
    TextView quantityLeftDescTV;
    TextView numDwTV;
    /**
     * Holds "luckCrystalGift", "customCrystalGift" or "exclusiveCrystalGift"; it is null until
     * onCreate runs, and getGiftType maps it to envelope_type.
     */
    public String crystalGiftType;
    /**
     * True from the moment a request is handed to the model until its callback runs, whichever
     * confirm dialog started it.
     */
    boolean sendInFlight;

    public GroupSendCrystalGiftDialog(Context context, WKChannel selectChannel) {
        super(context);
        this.dialogContext = context;
        this.selectChannel = selectChannel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every creation starts in luck mode, whatever mode was chosen before.
        this.crystalGiftType = "luckCrystalGift";
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_group_send_crystal_gift_view_dialog);
        CrystalGiftModel.getInstance().recoverPendingAutomatically();

        quantityEditView = findViewById(R.id.crystal_gift_quantity_et);
        customLayout = findViewById(R.id.custom_layout);
        exclusiveLayout = findViewById(R.id.exclusive_layout);
        crystalGiftExclusiveTV = findViewById(R.id.crystal_gift_exclusive_t_v);
        pingshouqiIV = findViewById(R.id.pingshouqi_i_v);
        crystalGiftDescribeET = findViewById(R.id.crystal_gift_describe_e_t);
        quantityLeftDescTV = findViewById(R.id.quantity_left_desc_t_v);
        numDwTV = findViewById(R.id.num_dw_t_v);

        crystalGiftNumET = findViewById(R.id.crystal_gift_num_e_t);
        selectCrystalGiftTV = findViewById(R.id.select_crystal_gift_t_v);
        quantityTextView = findViewById(R.id.crystal_gift_quantity_t_v);
        TextView sendCrystalGiftBtn = findViewById(R.id.send_button);
        ImageView closeIV = findViewById(R.id.close_i_v);

        crystalGiftDescribeET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done on the remark field hides the keyboard; returning true consumes the action
                // so no other handling follows.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) dialogContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && textView.getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        quantityEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty or unparsable text, such as "." or "1.2.3", returns early and leaves the
                // preview unchanged.
                String modelStr = editable.toString();
                if (!StringUtils.isEmpty(modelStr)) {
                    BigDecimal giftDecimal = null;
                    try {
                        giftDecimal = new BigDecimal(modelStr);
                    } catch (NumberFormatException ignored) {
                        return;
                    }

                    // In custom mode the preview is the per-share quantity times the count: "0.5"
                    // with count "4" gives 2.0 and shows "2.0". If the count is empty, the preview
                    // is not updated.
                    if (GroupSendCrystalGiftDialog.this.crystalGiftType.equals("customCrystalGift")) {
                        String capsrystalNumString = crystalGiftNumET.getText().toString();
                        if (!StringUtils.isEmpty(capsrystalNumString)) {
                            crystalGiftGroupListener.onResult("crystalGiftNum");
                            int crystalNum = Integer.parseInt(capsrystalNumString);
                            BigDecimal total = giftDecimal.multiply(new BigDecimal(crystalNum));
                            quantityTextView.setText(total.toPlainString());
                        }
                    } else {
                        // In luck and exclusive modes the typed quantity is already the total, so
                        // it is shown exactly as typed.
                        quantityTextView.setText(editable.toString());
                    }
                }
            }
        });
        crystalGiftNumET.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String str = charSequence.toString();
                // A value that does not fit an int, for example "99999999999", is replaced with
                // "0" and the cursor is put after it; setText runs the watchers again with the new
                // text.
                if (str.length() > 0) {
                    try {
                        Integer.parseInt(str);
                    } catch (NumberFormatException e) {
                        // Replace text that is not a valid int with 0.
                        crystalGiftNumET.setText("0");
                        crystalGiftNumET.setSelection(1);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String numStr = editable.toString();
                // The pattern accepts only a whole-number string with an optional minus sign, so
                // any other text skips the recount.
                if (!StringUtils.isEmpty(numStr) && Pattern.compile("^-?\\d+$").matcher(numStr).matches()) {
                    crystalGiftGroupListener.onResult("crystalGiftNum");
                    int num = Integer.parseInt(numStr);
                    String quantityString = quantityEditView.getText().toString();
                    if (StringUtils.isEmpty(quantityString)) return;

                    BigDecimal quantity = null;
                    try {
                        quantity = new BigDecimal(quantityString);
                    } catch (NumberFormatException ignored) {
                        return;
                    }

                    // The total is recomputed here only in custom mode: quantity "1.25" with count
                    // "3" gives "3.75". In the other modes the count does not change the total.
                    if (GroupSendCrystalGiftDialog.this.crystalGiftType.equals("customCrystalGift")) {
                        BigDecimal total = quantity.multiply(new BigDecimal(num));
                        quantityTextView.setText(total.toPlainString());
                    }
                }
            }
        });
        sendCrystalGiftBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (sendInFlight) {
                    return;
                }
                String numberString = crystalGiftNumET.getText().toString();
                // An empty count blocks luck and custom gifts; the exclusive mode goes on because
                // its count is fixed below.
                if (StringUtils.isEmpty(numberString)) {
                    if (!crystalGiftType.equals("exclusiveCrystalGift")) {
                        WKDialogUtils.getInstance().showSingleBtnDialog(dialogContext, "", dialogContext.getString(R.string.send_error_num), "", null);
                        return;
                    }
                }

                // A missing member only blocks the exclusive mode.
                if (selectChannelMember == null) {
                    if (crystalGiftType.equals("exclusiveCrystalGift")) {
                        WKToastUtils.getInstance().showToast(dialogContext.getString(R.string.send_error_member));
                        return;
                    }
                }
                if (Objects.requireNonNull(quantityEditView.getText()).toString().isEmpty()) {
                    WKDialogUtils.getInstance().showSingleBtnDialog(dialogContext, "", dialogContext.getString(R.string.crystal_gift_quantity_empty), "", null);
                    return;
                }
                String quantityStr = quantityEditView.getText().toString();
                int count;
                try {
                    // The exclusive mode always sends count 1 and ignores the count field.
                    count = crystalGiftType.equals("exclusiveCrystalGift") ? 1 : Integer.parseInt(numberString);
                } catch (NumberFormatException e) {
                    WKToastUtils.getInstance().showToast("晶石份数必须是整数");
                    return;
                }
                // Every mode needs at least one share, but only the luck mode has the 200-share
                // cap here, so a custom count of 500 passes this check.
                if (count <= 0 || (crystalGiftType.equals("luckCrystalGift") && count > 200)) {
                    WKToastUtils.getInstance().showToast("拼手气红包份数需在1至200之间");
                    return;
                }
                // In custom mode the sent total is the per-share quantity times the count; in the
                // other modes it is the quantity itself. A null result from BrickQuantity is
                // reported with the toast about positive totals with at most 8 decimal places.
                String totalQuantityString = crystalGiftType.equals("customCrystalGift")
                        ? BrickQuantity.multiplyPositiveDecimal(quantityStr, count)
                        : BrickQuantity.positiveDecimal(quantityStr);
                if (totalQuantityString == null) {
                    WKToastUtils.getInstance().showToast("晶石总数量需大于0，最多支持8位小数");
                    return;
                }

                ConfirmCrystalGiftDialog confirmDialog = new ConfirmCrystalGiftDialog(dialogContext, totalQuantityString);
                // A new id is made on each tap of send, so each confirm dialog has its own
                // request_id, and business_no is built from the same id.
                final String requestId = UUID.randomUUID().toString();
                confirmDialog.confirmListener = payPassword -> {
                    // This is checked again because another confirm dialog opened by an earlier
                    // tap may already have started a send.
                    if (sendInFlight) {
                        return;
                    }
                    sendInFlight = true;
                    sendCrystalGiftBtn.setEnabled(false);
                    sendCrystalGiftBtn.setText("发送中…");
                    JSONObject data = new JSONObject();
                    data.put("request_id", requestId);
                    data.put("business_no", "android-brick-" + requestId);
                    // recipient_uid is sent only for exclusive gifts; the other modes leave the
                    // key out.
                    if (crystalGiftType.equals("exclusiveCrystalGift")) data.put("recipient_uid", selectChannelMember.memberUID);
                    data.put("channel_id", selectChannel.channelID);
                    data.put("channel_type", selectChannel.channelType);

                    // An empty remark is replaced by the default remark string from the resources.
                    String giftDescribe = StringUtils.isEmpty(crystalGiftDescribeET.getText().toString()) ?
                            dialogContext.getString(R.string.crystal_gift_input_remark) : crystalGiftDescribeET.getText().toString();
                    data.put("remark", giftDescribe);
                    data.put("envelope_type", getGiftType());
                    data.put("total_quantity", totalQuantityString);
                    data.put("count", count);
                    data.put("pay_password", payPassword);

                    CrystalGiftModel.getInstance().sendCrystalGift(data, (status, msg, entity) -> {
                        // The guard and the button are reset before any branch, so the user can
                        // send again after any outcome.
                        sendInFlight = false;
                        sendCrystalGiftBtn.setEnabled(true);
                        sendCrystalGiftBtn.setText(R.string.crystal_gift_send_button);
                        // Status 3 shows the balance prompt when the message matches; if the
                        // prompt is not shown, the code falls through to the plain toast.
                        if (status == 3 && CrystalGiftBalancePrompt.showIfNeeded(dialogContext, msg)) {
                            return;
                        }
                        WKToastUtils.getInstance().showToast(msg);
                        // Only status 1 closes the dialog and fires "crystal_gift_sent"; any other
                        // status keeps the inputs so the user can retry.
                        if (status == 1) {
                            EndpointManager.getInstance().invoke("crystal_gift_sent", selectChannel);
                            dismiss();
                        }
                    });
                };
                confirmDialog.show();
            }
        });

        crystalGiftExclusiveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing the member is left to the listener; selectMember is how a chosen member
                // gets back into this dialog.
                crystalGiftGroupListener.onResult("selectMember");
            }
        });
        selectCrystalGiftTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomDialog();
            }
        });
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });


        // Returning false leaves touches on the gift layout unconsumed.
        findViewById(R.id.crystal_gift_layout).setOnTouchListener((view, motionEvent) -> {
            int action = motionEvent.getAction();
            return false;
        });

        Window window = getWindow();
        if (window != null) {
            // The window fills the screen and has a transparent background, so the layout's own
            // background is what the user sees.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no child view handled hides the keyboard for whichever input field has
        // focus, then the touch gets default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (crystalGiftDescribeET.isFocused()) {
                hideKeyboard(crystalGiftDescribeET);
            }
            if (crystalGiftNumET.isFocused()) {
                hideKeyboard(crystalGiftNumET);

            }
            if (quantityEditView.isFocused()) {
                hideKeyboard(quantityEditView);

            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Also clears focus, so a later touch does not find the field still focused.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) dialogContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText.isFocused()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.clearFocus();
        }
    }

    /**
     * Returns the envelope_type code: 2 for luck, 3 for custom, 4 for exclusive, and -1 for any
     * other value.
     */
    private int getGiftType() {
        if (crystalGiftType.equals("luckCrystalGift")) {
            return 2;
        } else if (crystalGiftType.equals("customCrystalGift")) {
            return 3;
        } else if (crystalGiftType.equals("exclusiveCrystalGift")) {
            return 4;
        }
        return -1;
    }

    /**
     * Only lowers the count field and never raises it; an empty or non-integer field is left
     * alone. Example: in luck mode with count 500 and the field at 300, min(500, 200) is 200, so
     * the field becomes "200". That setText runs the count watcher, which calls the listener with
     * "crystalGiftNum" again.
     */
    public void setMaxCrystalGiftCount(int count) {
        String crystalGiftNum = crystalGiftNumET.getText().toString();
        if (StringUtils.isEmpty(crystalGiftNum)) return;
        int num;
        try {
            num = Integer.parseInt(crystalGiftNum);
        } catch (NumberFormatException e) {
            return;
        }

        int realNum;
        realNum = crystalGiftType.equals("luckCrystalGift") ? Math.min(count, 200) : Math.min(count, 1000);

        if (num > realNum) {
            crystalGiftNumET.setText(String.valueOf(realNum));
        }
    }


    /**
     * Stores the member for recipient_uid and shows the member's name in the exclusive field.
     */
    public void selectMember(WKChannelMember channelMember) {
        this.selectChannelMember = channelMember;
        crystalGiftExclusiveTV.setText(channelMember.memberName);
    }


    /**
     * Callback to the host; des is "crystalGiftNum" or "selectMember".
     */
    public interface CrystalGiftGroupListener {
        void onResult(String des);
    }

    /**
     * Each option sets the mode, swaps customLayout and exclusiveLayout, and resets the preview to
     * "0". Clearing the quantity sends empty text to its watcher, which returns early, so the
     * explicit "0" is what remains. The luck and custom options also clear the count. The
     * exclusive option keeps the count text and any member chosen earlier, because its count is
     * fixed at 1.
     */
    private void showBottomDialog() {
        List<BottomSheetItem> list = new ArrayList<>();
        list.add(new BottomSheetItem(dialogContext.getString(R.string.crystal_gift_type_luck), R.drawable.ic_crystal_gift, () -> {
            crystalGiftType = "luckCrystalGift";
            customLayout.setVisibility(View.VISIBLE);
            exclusiveLayout.setVisibility(View.GONE);
            numDwTV.setVisibility(View.GONE);

            selectCrystalGiftTV.setText(R.string.crystal_gift_type_luck);
            numDwTV.setVisibility(View.VISIBLE);
            pingshouqiIV.setVisibility(View.VISIBLE);
            quantityLeftDescTV.setText(R.string.crystal_gift_type_luck_quantity_desc);
            quantityEditView.setText("");
            quantityEditView.setHint(R.string.crystal_gift_input_placeholder);
            crystalGiftNumET.setText("");
            quantityTextView.setText("0");
        }));
        list.add(new BottomSheetItem(dialogContext.getString(R.string.crystal_gift_type_custom), R.drawable.ic_crystal_gift, () -> {
            crystalGiftType = "customCrystalGift";
            customLayout.setVisibility(View.VISIBLE);
            exclusiveLayout.setVisibility(View.GONE);
            numDwTV.setVisibility(View.VISIBLE);

            selectCrystalGiftTV.setText(R.string.crystal_gift_type_custom);
            quantityLeftDescTV.setText(R.string.crystal_gift_type_custom_quantity_desc);
            pingshouqiIV.setVisibility(View.GONE);
            quantityEditView.setText("");
            quantityEditView.setHint(R.string.crystal_gift_input_placeholder);
            crystalGiftNumET.setText("");
            quantityTextView.setText("0");
        }));
        list.add(new BottomSheetItem(dialogContext.getString(R.string.crystal_gift_type_exclusive), R.drawable.ic_crystal_gift, () -> {
            crystalGiftType = "exclusiveCrystalGift";
            customLayout.setVisibility(View.GONE);
            exclusiveLayout.setVisibility(View.VISIBLE);
            selectCrystalGiftTV.setText(R.string.crystal_gift_type_exclusive);
            quantityLeftDescTV.setText(R.string.crystal_gift_type_exclusive_quantity_desc);
            quantityTextView.setText("0");
            quantityEditView.setText("");
            quantityEditView.setHint(R.string.crystal_gift_input_placeholder);
        }));
        WKDialogUtils.getInstance().showBottomSheet(dialogContext, "选择晶石红包类型", false, false, list);
    }
}
