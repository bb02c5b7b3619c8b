/*
 * Runs a help-center screen as a simple chat. A welcome bubble appears on start, and the article
 * list loads suggestion chips. Each typed or tapped question goes to UserModel.helpQuery; its
 * answer is appended as a bot bubble and its suggestions replace the chips. A single sending flag
 * keeps one query in flight at a time. The support UID from the latest query decides which chat
 * the support button opens, and every bubble and chip is built in code inside containers from the
 * binding.
 */
package com.chat.uikit.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.databinding.ActHelpCenterLayoutBinding;
import com.chat.uikit.enity.HelpArticleEntity;
import com.chat.uikit.enity.HelpQueryEntity;
import com.chat.uikit.user.service.UserModel;

import java.util.Collections;
import java.util.List;

public class HelpCenterActivity extends WKBaseActivity<ActHelpCenterLayoutBinding> {

    /**
     * True from the moment a query is sent until its callback runs; askQuestion drops any question
     * asked in between, whether typed or tapped on a chip.
     */
    private boolean sending;
    // Default support account; replaced by the one returned from a query
    private String supportUID = "u_10002";

    @Override
    protected ActHelpCenterLayoutBinding getViewBinding() {
        return ActHelpCenterLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.help_center);
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView() {
        wkVBinding.supportBtn.setBackgroundTintList(null);
        wkVBinding.sendBtn.setBackgroundTintList(null);
        appendBotMessage(getString(R.string.help_welcome));
    }

    @Override
    protected void initListener() {
        wkVBinding.sendBtn.setOnClickListener(v -> sendInput());
        // Any editor action sends, not just one specific IME action; returning true consumes the
        // event.
        wkVBinding.questionEt.setOnEditorActionListener((v, actionId, event) -> {
            sendInput();
            return true;
        });
        wkVBinding.supportBtn.setOnClickListener(v -> openSupportChat());
    }

    @Override
    protected void initData() {
        // A failure shows the server message, or a generic one if it is empty, as a bot bubble
        // rather than a toast; a null list on success clears the chips and hides their title.
        UserModel.getInstance().helpArticles((code, msg, list) -> {
            if (code != 200) {
                appendBotMessage(TextUtils.isEmpty(msg) ? getString(R.string.help_load_failed) : msg);
                return;
            }
            renderSuggestions(list == null ? Collections.emptyList() : list);
        });
    }

    private void sendInput() {
        String question = wkVBinding.questionEt.getText() == null ? "" : wkVBinding.questionEt.getText().toString().trim();
        // Trimmed input under two characters, such as " a ", is rejected with a toast and left in
        // the field.
        if (question.length() < 2) {
            WKToastUtils.getInstance().showToast(getString(R.string.help_question_too_short));
            return;
        }
        askQuestion(question);
    }

    private void askQuestion(String question) {
        // Chip taps skip sendInput's length check and come straight here, so this guard is the
        // only rule shared by every entry point.
        if (sending) {
            return;
        }
        sending = true;
        wkVBinding.sendBtn.setEnabled(false);
        // The field is cleared and the user bubble shown before the request, so the question
        // appears at once; on failure the text is not put back.
        wkVBinding.questionEt.setText("");
        hideKeyboard();
        appendUserMessage(question);

        UserModel.getInstance().helpQuery(question, (code, msg, entity) -> {
            // Reset comes before the result check, so a failed query also re-enables sending.
            sending = false;
            wkVBinding.sendBtn.setEnabled(true);
            if (code != 200 || entity == null) {
                appendBotMessage(TextUtils.isEmpty(msg) ? getString(R.string.help_query_failed) : msg);
                return;
            }
            renderQueryResult(entity);
        });
    }

    private void renderQueryResult(HelpQueryEntity entity) {
        // An empty support_uid keeps the previous value, so a UID from an earlier query survives
        // later replies.
        if (!TextUtils.isEmpty(entity.support_uid)) {
            supportUID = entity.support_uid;
        }
        appendBotMessage(entity.answer);
        // Once switched to the emphasis style, the button is not restored by later replies on this
        // screen.
        if (entity.transfer_to_support == 1) {
            wkVBinding.supportBtn.setText(R.string.help_transfer_now);
            wkVBinding.supportBtn.setBackgroundResource(R.drawable.help_support_emphasis);
            wkVBinding.supportBtn.setTextColor(0xffffffff);
            wkVBinding.supportHintTv.setText(R.string.help_sensitive_notice);
        }
        renderSuggestions(entity.suggestions == null ? Collections.emptyList() : entity.suggestions);
    }

    private void renderSuggestions(List<HelpArticleEntity> list) {
        wkVBinding.suggestionContainer.removeAllViews();
        int count = 0;
        for (HelpArticleEntity item : list) {
            // Skipped items do not count toward the limit of four: with six items where the first
            // two are flagged for transfer, items three to six are shown.
            if (item == null || item.transfer_to_support == 1 || TextUtils.isEmpty(item.question)) {
                continue;
            }
            TextView chip = new TextView(this);
            chip.setText(item.question);
            chip.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            chip.setTextSize(14f);
            chip.setGravity(Gravity.CENTER_VERTICAL);
            chip.setMinHeight(dp(48));
            chip.setPadding(dp(16), dp(8), dp(16), dp(8));
            chip.setBackgroundResource(R.drawable.help_suggestion_background);
            chip.setOnClickListener(v -> askQuestion(item.question));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the first chip actually shown gets no top margin, even if earlier items were
            // skipped.
            params.topMargin = count == 0 ? 0 : dp(8);
            wkVBinding.suggestionContainer.addView(chip, params);
            count++;
            // Show at most four suggestions
            if (count == 4) {
                break;
            }
        }
        wkVBinding.suggestionTitleTv.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    private void appendBotMessage(String text) {
        // An empty answer adds no bubble, but renderQueryResult still updates the chips and
        // support button.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView messageTv = messageBubble(text, false);
        wkVBinding.conversationContainer.addView(messageTv, bubbleParams(false));
        scrollToBottom();
    }

    private void appendUserMessage(String text) {
        TextView messageTv = messageBubble(text, true);
        wkVBinding.conversationContainer.addView(messageTv, bubbleParams(true));
        scrollToBottom();
    }

    private TextView messageBubble(String text, boolean user) {
        TextView messageTv = new TextView(this);
        messageTv.setText(text);
        messageTv.setTextSize(15f);
        messageTv.setTextColor(user ? 0xffffffff : ContextCompat.getColor(this, R.color.black));
        messageTv.setLineSpacing(0f, 1.25f);
        messageTv.setPadding(dp(15), dp(12), dp(15), dp(12));
        messageTv.setBackgroundResource(user ? R.drawable.help_user_bubble : R.drawable.help_bot_bubble);
        return messageTv;
    }

    private LinearLayout.LayoutParams bubbleParams(boolean user) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = user ? Gravity.END : Gravity.START;
        // User bubbles sit at the end with a 58dp left gap and bot bubbles at the start with a
        // 42dp right gap, so neither spans the full width.
        params.leftMargin = user ? dp(58) : 0;
        params.rightMargin = user ? 0 : dp(42);
        params.topMargin = dp(10);
        return params;
    }

    private void scrollToBottom() {
        // Posted so the scroll runs after the new bubble is laid out; scrolling at once could stop
        // short of the view just added.
        wkVBinding.helpScrollView.post(() -> wkVBinding.helpScrollView.fullScroll(View.FOCUS_DOWN));
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(wkVBinding.questionEt.getWindowToken(), 0);
        }
    }

    private void openSupportChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        // Falls back to the default account if the field was ever emptied.
        intent.putExtra("channelId", TextUtils.isEmpty(supportUID) ? "u_10002" : supportUID);
        // Personal channel type
        intent.putExtra("channelType", (byte) 1);
        startActivity(intent);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 15dp at density 1.5 is 22.5, plus 0.5 gives 23.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
