/*
 * Builds, in code, a two-way exchange screen between crystal and the crystal red-packet balance,
 * and keeps its balances, submit form and paged history in step with CrystalGiftModel. Each
 * submitted request body is written to per-account preferences before the network call. That
 * stored copy locks the form through renderPending until a success, a 422 failure or
 * CrystalExchangeRecovery confirmation clears it. While resumed, a main-looper runnable reloads
 * the summary, tries recovery and refreshes the first history page every 15 seconds. Callbacks
 * that touch views first check isCurrentAccount, so results arriving after finishing or an account
 * change are dropped.
 */
package cn.telrenix.im.crystalgift.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import cn.telrenix.im.crystalgift.R;
import cn.telrenix.im.crystalgift.databinding.ActCrystalExchangeBinding;
import cn.telrenix.im.crystalgift.service.CrystalGiftModel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.utils.WKToastUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrystalExchangeActivity extends WKBaseActivity<ActCrystalExchangeBinding> {
    /**
     * This Host tells the recovery helper whether a stored request still matters, lets it page
     * through the unfiltered history, and receives its confirmation.
     */
    private final CrystalExchangeRecovery recovery = new CrystalExchangeRecovery(new CrystalExchangeRecovery.Host() {
        @Override
        public boolean current(String account, String pendingRequest) {
            // A confirmation only counts while resumed, not mid-submit, on the same account, and
            // while the exact same JSON string is still stored; a newer submission overwrites the
            // string, so a check for an older one fails.
            return active && isCurrentAccount() && !sending && accountUID.equals(account)
                    && pendingRequest.equals(getPreferences(Context.MODE_PRIVATE).getString(storeKey(), ""));
        }

        @Override
        public void history(int requestedPage, CrystalExchangeRecovery.Callback callback) {
            // The empty filter asks for every status, independent of the spinner choice.
            CrystalGiftModel.getInstance().exchangeHistory("", requestedPage, new IRequestResultListener<JSONObject>() {
                @Override
                public void onFail(int code, String msg) {
                    callback.failure();
                }

                @Override
                public void onSuccess(JSONObject data) {
                    // A null payload is passed on as a null list with count 0 rather than as a
                    // failure.
                    callback.success(data == null ? null : data.getJSONArray("list"),
                            data == null ? 0 : data.getIntValue("count"));
                }
            });
        }

        @Override
        public void confirmed(String account, String pendingRequest) {
            // Rechecked because the activity may have paused, started sending or changed account
            // while the history calls ran.
            if (!current(account, pendingRequest)) return;
            // Removing the matching stored copy is what unlocks the form on the renderSummary
            // below.
            clearSubmitted(pendingRequest);
            amount.setText("");
            state.setText("上一笔提交结果已确认，请查看兑换记录；可以提交新的申请");
            renderSummary();
            loadSummary();
        }
    });

    /**
     * accountUID is fixed in initView; direction holds the server code CRYSTAL_IN or CRYSTAL_OUT;
     * filter is the status code sent with history requests, empty meaning all.
     */
    private String accountUID, direction = "CRYSTAL_IN", filter = "";
    /**
     * active mirrors the resumed state and stops the refresh loop; sending is true only between
     * send() storing a request and its callback, and blocks recovery, tab changes and the All
     * button.
     */
    private boolean active, sending;
    private TextView crystalBalance, packetBalance, frozenBalance, minimum, state;
    private Button inTab, outTab, all, submit, more;
    private EditText amount;
    private LinearLayout history;
    /**
     * Last successful exchangeSummary payload; null until the first load, which keeps submit
     * disabled and the All button inert.
     */
    private JSONObject summary;
    /**
     * page is the last history page requested; generation increases on every loadHistory call so
     * only the newest response is applied.
     */
    private int page = 1, generation = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Checks active before doing anything or reposting, so onPause clearing the flag and removing
     * callbacks ends the loop.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (!active) return;
            loadSummary();
            recoverPending();
            // Only page 1 is refreshed, so a list expanded with Load more is not collapsed under
            // the user.
            if (page == 1) loadHistory(false);
            handler.postDelayed(this, 15000);
        }
    };

    /**
     * Hands recovery the stored request string, possibly empty; skipped during a submit because
     * send() owns that request until its callback.
     */
    private void recoverPending() {
        if (isCurrentAccount() && !sending)
            recovery.start(accountUID, getPreferences(Context.MODE_PRIVATE).getString(storeKey(), ""));
    }

    @Override
    protected ActCrystalExchangeBinding getViewBinding() {
        return ActCrystalExchangeBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView title) {
        title.setText("晶石兑换");
    }

    @Override
    protected void initView() {
        // Captured once; later account checks compare this value with the live uid.
        accountUID = WKConfig.getInstance().getUid();
        LinearLayout c = wkVBinding.content;
        // The title bar and status bar views come from the base layout and may be absent, hence
        // the null checks.
        View titleBar = findViewById(com.chat.base.R.id.titleBarLayout);
        if (titleBar != null) {
            int headerColor = Color.rgb(237, 246, 255);
            titleBar.setBackgroundColor(headerColor);
            if (titleBar.getParent() instanceof View)
                ((View) titleBar.getParent()).setBackgroundColor(headerColor);
        }
        View statusBarView = findViewById(com.chat.base.R.id.statusBarView);
        if (statusBarView != null) statusBarView.setBackgroundColor(Color.rgb(237, 246, 255));
        LinearLayout tabs = row();
        tabs.setPadding(dp(1), dp(1), dp(1), dp(1));
        GradientDrawable tabsBg = rounded(Color.rgb(247, 251, 255), 24);
        tabsBg.setStroke(dp(1), Color.WHITE);
        tabs.setBackground(tabsBg);
        inTab = button("晶石 → 红包余额");
        outTab = button("红包余额 → 晶石");
        inTab.setTextSize(14); outTab.setTextSize(14);
        // Zero width with weight 1 splits the row equally between the two tabs.
        tabs.addView(inTab, new LinearLayout.LayoutParams(0, dp(40), 1));
        tabs.addView(outTab, new LinearLayout.LayoutParams(0, dp(40), 1));
        c.addView(tabs, new LinearLayout.LayoutParams(-1, -2));
        inTab.setOnClickListener(v -> choose("CRYSTAL_IN"));
        outTab.setOnClickListener(v -> choose("CRYSTAL_OUT"));
        updateTabs();

        LinearLayout balanceCard = card(c);
        GradientDrawable balanceBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{Color.rgb(230, 244, 255), Color.rgb(203, 228, 255), Color.rgb(231, 244, 255)});
        balanceBg.setCornerRadius(dp(12));
        balanceBg.setStroke(dp(1), Color.WHITE);
        balanceCard.setBackground(balanceBg);
        LinearLayout cRow = row();
        ImageView gem = new ImageView(this);
        gem.setImageResource(R.drawable.crystal_exchange_gem);
        gem.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        LinearLayout.LayoutParams gemP = new LinearLayout.LayoutParams(dp(88), dp(88));
        gemP.rightMargin = dp(10);
        cRow.addView(gem, gemP);
        LinearLayout cInfo = column();
        TextView crystalLabel = text("晶石余额", 17);
        crystalLabel.setTypeface(null, Typeface.BOLD);
        cInfo.addView(crystalLabel);
        crystalBalance = text("—", 38);
        crystalBalance.setTextColor(Color.rgb(0, 99, 251));
        crystalBalance.setTypeface(null, Typeface.BOLD);
        crystalBalance.setMaxLines(2);
        // Large balances shrink from 38sp down to 16sp in 1sp steps instead of overflowing the
        // card.
        androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(crystalBalance, 16, 38, 1, android.util.TypedValue.COMPLEX_UNIT_SP);
        cInfo.addView(crystalBalance, new LinearLayout.LayoutParams(-1, -2));
        cRow.addView(cInfo, new LinearLayout.LayoutParams(0, -2, 1));
        balanceCard.addView(cRow);
        LinearLayout secondary = row();
        LinearLayout.LayoutParams secondaryP = new LinearLayout.LayoutParams(-1, -2);
        secondaryP.topMargin = dp(10);
        balanceCard.addView(secondary, secondaryP);
        packetBalance = balanceColumn(secondary, "晶石红包余额");
        frozenBalance = balanceColumn(secondary, "冻结中");

        LinearLayout formCard = card(c);
        sectionTitle(formCard, "兑换数量");
        LinearLayout inputBox = row();
        GradientDrawable inputBg = rounded(Color.WHITE, 9);
        inputBg.setStroke(dp(1), Color.rgb(218, 229, 242));
        inputBox.setBackground(inputBg);
        inputBox.setPadding(dp(12), dp(5), dp(5), dp(5));
        LinearLayout.LayoutParams inputBoxP = new LinearLayout.LayoutParams(-1, dp(54));
        inputBoxP.topMargin = dp(14);
        formCard.addView(inputBox, inputBoxP);
        amount = new EditText(this);
        amount.setSingleLine(true);
        amount.setTextSize(16);
        amount.setTextColor(Color.rgb(18, 27, 51));
        amount.setHintTextColor(Color.rgb(166, 173, 185));
        amount.setPadding(0, 0, dp(8), 0);
        amount.setBackground(null);
        // Decimal keyboard only; the text itself is checked later by submission(), which reports
        // problems as IllegalArgumentException.
        amount.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amount.setHint("请输入兑换数量");
        inputBox.addView(amount, new LinearLayout.LayoutParams(0, -1, 1));
        all = button("全部");
        inputBox.addView(all, new LinearLayout.LayoutParams(dp(60), -1));
        // Fills the field with the whole available balance for the current direction, truncated to
        // the server precision and never rounded up: crystal_available 12.3456 with precision 2
        // becomes 12.34, and 10.00 becomes 10.
        all.setOnClickListener(v -> {
            if (!isCurrentAccount()) return;
            JSONObject pending;
            // Reading the stored request can throw on corrupt data; renderPending already shows
            // that state, so the tap is ignored.
            try {
                if (sending) return;
                pending = pending();
            } catch (RuntimeException e) {
                return;
            }
            // A stored request fixes the amount, so it must not be overwritten.
            if (pending != null || summary == null) return;
            try {
                BigDecimal max = new BigDecimal(summary.getString(direction.equals("CRYSTAL_IN")
                        ? "crystal_available" : "packet_available"));
                amount.setText(max.setScale(summary.getIntValue("precision"), RoundingMode.DOWN)
                        .stripTrailingZeros().toPlainString());
            } catch (Exception e) {
                toast("余额暂不可用，请稍后重试");
            }
        });
        LinearLayout rateRow = row();
        LinearLayout.LayoutParams rateP = new LinearLayout.LayoutParams(-1, -2);
        rateP.topMargin = dp(10);
        formCard.addView(rateRow, rateP);
        minimum = text("最低兑换数量：加载中", 12);
        minimum.setTextColor(Color.rgb(115, 125, 145));
        rateRow.addView(minimum, new LinearLayout.LayoutParams(0, -2, 1));
        TextView rate = text("兑换比例 1:1", 12);
        rate.setTextColor(Color.rgb(115, 125, 145));
        rateRow.addView(rate);
        submit = button("提交申请");
        submit.setTextColor(Color.WHITE);
        // Disabled is listed first because a StateListDrawable uses the first matching entry; the
        // empty state set is the fallback.
        StateListDrawable submitBg = new StateListDrawable();
        submitBg.addState(new int[]{-android.R.attr.state_enabled}, rounded(Color.rgb(161, 195, 240), 10));
        submitBg.addState(new int[0], blue(10));
        submit.setBackground(submitBg);
        submit.setTextSize(18);
        LinearLayout.LayoutParams subP = new LinearLayout.LayoutParams(-1, dp(50));
        subP.topMargin = dp(16);
        formCard.addView(submit, subP);
        submit.setOnClickListener(v -> send());
        state = text("", 13);
        state.setTextColor(Color.rgb(115, 125, 145));
        LinearLayout.LayoutParams stateP = new LinearLayout.LayoutParams(-1, -2);
        stateP.topMargin = dp(8);
        formCard.addView(state, stateP);

        LinearLayout tipCard = card(c);
        sectionTitle(tipCard, "兑换说明");
        String[] tips = {"晶石与晶石红包余额按 1:1 双向兑换。",
                "提交后由管理员审核，通过后自动到账。",
                "红包余额兑换为晶石时，提交申请后，申请金额将暂时冻结。审核通过后，冻结金额按 1:1 兑换为晶石并到账；审核拒绝后，冻结金额将解冻，恢复为可用的晶石红包余额。",
                "审核前未到账的红包余额不能用于发红包。"};
        for (int i = 0; i < tips.length; i++) {
            LinearLayout tipRow = row();
            tipRow.setGravity(Gravity.TOP);
            TextView number = text(String.valueOf(i + 1), 14);
            number.setTypeface(null, Typeface.BOLD);
            number.setGravity(Gravity.CENTER);
            number.setTextColor(Color.rgb(17, 103, 247));
            number.setBackground(rounded(Color.rgb(231, 242, 255), 14));
            LinearLayout.LayoutParams numberP = new LinearLayout.LayoutParams(dp(26), dp(26));
            numberP.rightMargin = dp(10);
            tipRow.addView(number, numberP);
            TextView body = text(tips[i], 13);
            body.setLineSpacing(dp(3), 1);
            body.setPadding(0, dp(3), 0, 0);
            tipRow.addView(body, new LinearLayout.LayoutParams(0, -2, 1));
            LinearLayout.LayoutParams tipP = new LinearLayout.LayoutParams(-1, -2);
            tipP.topMargin = dp(10);
            tipCard.addView(tipRow, tipP);
        }

        LinearLayout historyCard = card(c);
        LinearLayout hh = row();
        LinearLayout htitle = column();
        sectionTitle(htitle, "兑换记录");
        hh.addView(htitle, new LinearLayout.LayoutParams(0, -2, 1));
        historyCard.addView(hh);
        Spinner fs = new Spinner(this);
        fs.setBackground(rounded(Color.rgb(231, 242, 255), 18));
        fs.setPadding(dp(6), 0, dp(6), 0);
        fs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"全部 ▾",
                "待审核 ▾",
                "已通过 ▾",
                "已拒绝 ▾",
                "到账中 ▾",
                "到账失败 ▾",
                "待核对 ▾"}));
        hh.addView(fs, new LinearLayout.LayoutParams(dp(110), dp(34)));
        fs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Positions parallel the spinner labels above, so both arrays must keep the same
                // order; the empty string means no status filter.
                filter = new String[]{"", "PENDING", "APPROVED", "REJECTED", "PROCESSING", "FAILED",
                        "MANUAL_REVIEW"}[position];
                // A new filter restarts from page 1 and replaces the list.
                page = 1;
                loadHistory(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        history = column();
        historyCard.addView(history, new LinearLayout.LayoutParams(-1, -2));
        more = button("加载更多");
        more.setVisibility(View.GONE);
        LinearLayout.LayoutParams moreP = new LinearLayout.LayoutParams(-1, dp(40));
        moreP.topMargin = dp(10);
        historyCard.addView(more, moreP);
        // Disabled until the response so repeated taps cannot skip pages; loadHistory re-enables
        // it, or rolls page back on failure.
        more.setOnClickListener(v -> {
            more.setEnabled(false);
            page++;
            loadHistory(true);
        });
        // A request left stored by an earlier session means its outcome is still unknown.
        if (!getPreferences(Context.MODE_PRIVATE).getString(storeKey(), "").isEmpty())
            state.setText("上一笔提交结果待确认，请重试原申请或查看记录。");
        // Runs before any summary arrives, so a stored request locks the form immediately.
        renderPending();
    }

    /**
     * Adds a weighted divider-plus-label column to the row and returns the value view for
     * renderSummary to fill.
     */
    private TextView balanceColumn(LinearLayout parent, String label) {
        LinearLayout item = row();
        View divider = new View(this);
        divider.setBackgroundColor(Color.rgb(194, 215, 238));
        LinearLayout.LayoutParams dividerP = new LinearLayout.LayoutParams(dp(1), dp(36));
        dividerP.rightMargin = dp(14);
        item.addView(divider, dividerP);
        LinearLayout info = column();
        info.addView(text(label, 13));
        TextView value = text("—", 22);
        value.setTypeface(null, Typeface.BOLD);
        value.setMaxLines(2);
        androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(value, 12, 22, 1, android.util.TypedValue.COMPLEX_UNIT_SP);
        info.addView(value, new LinearLayout.LayoutParams(-1, -2));
        item.addView(info, new LinearLayout.LayoutParams(0, -2, 1));
        parent.addView(item, new LinearLayout.LayoutParams(0, -2, 1));
        return value;
    }

    private TextView text(String value, int sp) {
        TextView tv = new AppCompatTextView(this);
        tv.setText(value);
        tv.setTextSize(sp);
        tv.setTextColor(Color.rgb(18, 27, 51));
        return tv;
    }

    private LinearLayout row() {
        LinearLayout l = new LinearLayout(this);
        l.setGravity(Gravity.CENTER_VERTICAL);
        return l;
    }

    private LinearLayout column() {
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    private LinearLayout card(LinearLayout parent) {
        LinearLayout v = column();
        v.setPadding(dp(16), dp(16), dp(16), dp(16));
        v.setBackground(rounded(Color.WHITE, 12));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = dp(12);
        parent.addView(v, lp);
        return v;
    }

    private void sectionTitle(LinearLayout parent, String value) {
        LinearLayout row = row();
        View mark = new View(this);
        mark.setBackground(blue(2));
        LinearLayout.LayoutParams markP = new LinearLayout.LayoutParams(dp(4), dp(18));
        markP.rightMargin = dp(10);
        row.addView(mark, markP);
        TextView title = text(value, 19);
        title.setTypeface(null, Typeface.BOLD);
        row.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        parent.addView(row, new LinearLayout.LayoutParams(-1, -2));
    }

    private Button button(String value) {
        Button b = new Button(this);
        b.setText(value);
        b.setAllCaps(false);
        b.setTextSize(15);
        b.setTypeface(null, Typeface.BOLD);
        b.setPadding(dp(10), 0, dp(10), 0);
        // First matching state wins: grey when disabled, white when selected over the blue tab
        // background, otherwise blue text.
        b.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{Color.rgb(111, 125, 143), Color.WHITE, Color.rgb(17, 103, 247)}));
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{-android.R.attr.state_enabled}, rounded(Color.rgb(232, 237, 243), 10));
        bg.addState(new int[]{android.R.attr.state_selected}, blue(24));
        bg.addState(new int[]{android.R.attr.state_pressed}, rounded(Color.rgb(190, 222, 250), 10));
        bg.addState(new int[]{}, rounded(Color.rgb(231, 242, 255), 10));
        // Clears any theme tint so the state drawable's own colors show.
        b.setBackgroundTintList(null);
        b.setBackground(bg);
        // TextView and View keep separate minimums; both are zeroed so LayoutParams heights such
        // as dp(40) are honoured.
        b.setMinHeight(0);
        b.setMinimumHeight(0);
        b.setMinWidth(0);
        b.setMinimumWidth(0);
        return b;
    }

    private GradientDrawable rounded(int color, int radiusDp) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(radiusDp));
        return d;
    }

    private GradientDrawable blue(int radiusDp) {
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.rgb(56, 134, 255), Color.rgb(22, 105, 249)});
        d.setCornerRadius(dp(radiusDp));
        return d;
    }

    /**
     * The selected state drives the blue background and white text defined in button().
     */
    private void updateTabs() {
        inTab.setSelected("CRYSTAL_IN".equals(direction));
        outTab.setSelected("CRYSTAL_OUT".equals(direction));
    }

    /**
     * Switching is refused while sending or while a stored request exists, since renderPending
     * forces direction back to that request's.
     */
    private void choose(String value) {
        if (!isCurrentAccount() || sending) return;
        try { if (pending() != null) return; } catch (RuntimeException e) { return; }
        direction = value;
        updateTabs();
        // The amount is cleared because balance and minimum differ per direction.
        amount.setText("");
        renderSummary();
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // Removing first keeps a single loop even if onResume runs twice without a pause in
        // between.
        handler.removeCallbacks(refresh);
        handler.post(refresh);
    }

    @Override
    protected void onPause() {
        active = false;
        // Stops recovery work while the screen is inactive; current() also returns false then, so
        // late confirmations are ignored.
        recovery.cancel();
        handler.removeCallbacks(refresh);
        super.onPause();
    }

    private void loadSummary() {
        CrystalGiftModel.getInstance().exchangeSummary(new IRequestResultListener<JSONObject>() {
            @Override
            public void onFail(int code, String msg) {
                // A failure only updates the status line; the previous summary and balances stay
                // in place.
                if (isCurrentAccount() && state != null) state.setText(msg);
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (!isCurrentAccount()) return;
                summary = data;
                renderSummary();
            }
        });
    }

    private void renderSummary() {
        // Submit needs a loaded summary with enabled true and no request in flight; renderPending
        // runs next and can disable it again if the stored data is corrupt.
        submit.setEnabled(summary != null && !sending && summary.getBooleanValue("enabled"));
        renderPending();
        // Balances stay as dashes until a summary arrives.
        if (summary == null) return;
        crystalBalance.setText(displayBalance(summary.getString("crystal_available")));
        packetBalance.setText(displayBalance(summary.getString("packet_available")));
        frozenBalance.setText(displayBalance(summary.getString("packet_frozen")));
        // The minimum shown follows the current direction: minimum_in for CRYSTAL_IN, otherwise
        // minimum_out.
        minimum.setText("最低兑换数量："
                + display(summary.getString(direction.equals("CRYSTAL_IN") ? "minimum_in" : "minimum_out")));
        if (!summary.getBooleanValue("enabled")) state.setText("兑换服务暂未开放，请稍后再试");
    }

    private void send() {
        if (!isCurrentAccount() || sending || summary == null) return;
        final JSONObject body;
        try {
            // The stored string is passed along with the form values; a rejected input comes back
            // as IllegalArgumentException and its message is toasted.
            body = CrystalExchangePendingRequest.submission(
                    getPreferences(Context.MODE_PRIVATE).getString(storeKey(), ""),
                    direction, amount.getText().toString().trim(),
                    summary.getString(direction.equals("CRYSTAL_IN") ? "minimum_in" : "minimum_out"),
                    summary.getIntValue("precision"));
        } catch (IllegalArgumentException e) {
            toast(e.getMessage());
            return;
        }
        final String submitted = body.toJSONString();
        // Recovery is cancelled before the new copy is stored and sending is set, so it cannot act
        // on the request being replaced.
        recovery.cancel();
        // Stored before the network call so the outcome can still be checked or retried after a
        // crash or a lost response.
        getPreferences(Context.MODE_PRIVATE).edit().putString(storeKey(), submitted).apply();
        sending = true;
        renderSummary();
        state.setText("正在提交…");
        CrystalGiftModel.getInstance().submitExchange(body, new IRequestResultListener<JSONObject>() {
            @Override
            public void onFail(int code, String msg) {
                if (!CrystalExchangeActivity.this.isCurrentAccount()) return;
                sending = false;
                // HTTP 422 is treated as a definite rejection: the stored copy is dropped and the
                // form unlocks. Any other failure keeps it, leaving submit labelled as a retry of
                // the same request.
                if (code == 422) {
                    clearSubmitted(submitted);
                    state.setText(msg);
                } else {
                    state.setText(msg + "\n可重试原申请，避免重复提交。");
                }
                renderSummary();
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (!CrystalExchangeActivity.this.isCurrentAccount()) return;
                sending = false;
                // Success clears the copy and resets history to page 1, so the new entry appears
                // at the top.
                clearSubmitted(submitted);
                state.setText("申请已提交，请在兑换记录中查看处理结果");
                amount.setText("");
                page = 1;
                renderSummary();
                loadSummary();
                loadHistory(false);
            }
        });
    }

    private void clearSubmitted(String submitted) {
        // Removes only if the stored value is still the one passed in, so a completion for an
        // older request cannot erase a newer one.
        if (submitted.equals(getPreferences(Context.MODE_PRIVATE).getString(storeKey(), "")))
            getPreferences(Context.MODE_PRIVATE).edit().remove(storeKey()).apply();
    }

    /**
     * Shows the plain number with trailing zeros removed: 1.500 becomes 1.5, and 100 stays 100
     * thanks to toPlainString; null or unparseable text shows a dash.
     */
    private String display(String value) {
        try {
            return new BigDecimal(value).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return "—";
        }
    }

    // Balances always show at least two decimal places.
    private String displayBalance(String value) {
        try {
            // Strips first, then widens to at least scale 2: 5 gives 5.00, 3.1400 gives 3.14,
            // 0.125 keeps 0.125, and 100 (scale -2 after stripping) gives 100.00; widening the
            // scale never rounds.
            BigDecimal decimal = new BigDecimal(value).stripTrailingZeros();
            return decimal.setScale(Math.max(2, decimal.scale())).toPlainString();
        } catch (Exception e) {
            return "—";
        }
    }

    /**
     * Maps server status codes to labels; MANUAL_REVIEW and any unrecognised code fall through to
     * 待核对.
     */
    private String status(String value) {
        switch (value) {
            case "PENDING":
                return "待审核";
            case "REJECTED":
                return "已拒绝";
            case "PROCESSING":
                return "审核通过，到账中";
            case "APPROVED":
                return "已通过";
            case "FAILED":
                return "到账失败";
            default:
                return "待核对";
        }
    }

    private void toast(String value) {
        WKToastUtils.getInstance().showToast(value);
    }

    private void loadHistory(boolean append) {
        if (history == null) return;
        // Snapshots generation and page so the response is matched to this call even if the user
        // changes filter or page meanwhile.
        final int requestGeneration = ++generation, requestPage = page;
        CrystalGiftModel.getInstance().exchangeHistory(filter, page, new IRequestResultListener<JSONObject>() {
            @Override
            public void onFail(int code, String msg) {
                // Responses from superseded calls are dropped.
                if (requestGeneration != generation || !isCurrentAccount()) return;
                if (append) {
                    // An append failure undoes the page++ from the Load more tap, never going
                    // below 1.
                    page = Math.max(1, page - 1);
                    more.setEnabled(true);
                }
                state.setText(msg);
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (requestGeneration != generation || !isCurrentAccount()) return;
                // Loads for page 1 replace the list; Load more appends to it.
                if (!append) history.removeAllViews();
                JSONArray list = data.getJSONArray("list");
                if (list != null) for (int i = 0; i < list.size(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    TextView row = text(("CRYSTAL_IN".equals(item.getString("direction"))
                            ? "晶石 → 红包余额" : "红包余额 → 晶石")
                            + "    " + status(item.getString("status"))
                            + "\n" + display(item.getString("amount")) + "\n"
                            + new SimpleDateFormat("yyyy-MM-dd HH:mm",
                            Locale.CHINA).format(new Date(item.getLongValue("created_at") * 1000))
                            + "\n" + item.getString("remark"), 15);
                    row.setPadding(dp(12), dp(12), dp(12), dp(12));
                    history.addView(row);
                }
                // The empty view appears only when nothing is shown, so an empty appended page
                // leaves earlier rows alone.
                if (history.getChildCount() == 0) showEmptyHistory();
                // Uses a page size of 20: page 2 with count 45 gives 40 < 45, so Load more stays;
                // page 3 gives 60, which hides it.
                boolean hasMore = requestPage * 20 < data.getIntValue("count");
                more.setEnabled(hasMore);
                more.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showEmptyHistory() {
        LinearLayout empty = column();
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(0, dp(12), 0, dp(4));
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.crystal_exchange_empty);
        image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        empty.addView(image, new LinearLayout.LayoutParams(dp(184), dp(82)));
        TextView message = text("暂无兑换记录", 14);
        message.setTextColor(Color.rgb(114, 125, 146));
        empty.addView(message);
        history.addView(empty, new LinearLayout.LayoutParams(-1, -2));
    }

    /**
     * Per-account key, so one account's stored request never locks another account's form.
     */
    private String storeKey() { return "exchange.pending." + accountUID; }

    /**
     * False once the activity is finishing or destroyed, or when the logged-in uid no longer
     * equals the one captured in initView; callbacks that touch views check this first.
     */
    private boolean isCurrentAccount() {
        return !isFinishing() && !isDestroyed() && accountUID != null
                && !accountUID.isEmpty() && accountUID.equals(WKConfig.getInstance().getUid());
    }

    /**
     * Rounds density-scaled pixels: at density 2.75, dp(4) is 11 and dp(1) is 3.
     */
    private int dp(int value) {
        float f = getResources().getDisplayMetrics().density;
        return Math.round(value * f);
    }

    /**
     * Parses the stored request; callers treat null as no request and catch RuntimeException as
     * corrupt data.
     */
    private JSONObject pending() {
        return CrystalExchangePendingRequest.parse(getPreferences(Context.MODE_PRIVATE).getString(storeKey(), ""));
    }

    /**
     * Rebuilds the lock state: a stored request restores its direction and amount into the form
     * and disables the tabs, amount and All, and submit's label switches to a retry.
     */
    private void renderPending() {
        try {
            final JSONObject copy = pending();
            final boolean locked = sending || copy != null;
            if (copy != null) {
                direction = copy.getString("direction");
                amount.setText(copy.getString("amount"));
            }
            updateTabs();
            inTab.setEnabled(!locked); outTab.setEnabled(!locked);
            amount.setEnabled(!locked); all.setEnabled(!locked);
            submit.setText(copy == null ? "提交申请" : "重试上一笔申请");
        } catch (RuntimeException e) {
            // Corrupt stored data locks every control, submit included, since there is no usable
            // direction or amount to show.
            inTab.setEnabled(false); outTab.setEnabled(false); amount.setEnabled(false);
            all.setEnabled(false); submit.setEnabled(false);
            state.setText("上一笔申请数据异常，请联系管理员核对");
        }
    }
}
