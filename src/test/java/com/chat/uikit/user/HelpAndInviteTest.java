/*
 * Tests two user screens. HelpCenterActivity loads suggested articles, rejects a one-character
 * question, answers a matching question with the article body and opens a support chat.
 * VercodeActivity shows the invite code with a QR bitmap, copies and shares it, can be disabled,
 * which masks the code, hides the QR and refuses copying, and can be enabled again. It also
 * rejects a non-image file as a poster theme. lastBubble reads the newest child of the
 * conversation container.
 */
package com.chat.uikit.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.base.TestSession;
import com.chat.uikit.R;
import com.chat.uikit.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class HelpAndInviteTest {

    /**
     * Assumes the conversation's last child is a TextView, which holds for both the question and
     * answer bubbles.
     */
    private static String lastBubble(LinearLayout conversation) {
        return ((TextView) conversation.getChildAt(conversation.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void theHelpCentreSuggestsArticlesAnswersQuestionsAndOpensSupport() {
        ApiStandIn api = TestSession.signIn("help1", "Hal");
        // One article is added with a final argument of 1 and five with 0. From these six, the
        // screen is expected to suggest four.
        api.account().addHelpArticle("账号被盗怎么办", "请立即联系人工客服", 1);
        for (int i = 1; i <= 5; i++) api.account().addHelpArticle("如何修改密码" + i, "在账号与安全中修改" + i, 0);
        HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpCenterActivity.class)).setup().get();
        LinearLayout suggestions = activity.findViewById(R.id.suggestionContainer);
        TestSession.waitFor(() -> suggestions.getChildCount() > 0);
        assertEquals(4, suggestions.getChildCount());

        LinearLayout conversation = activity.findViewById(R.id.conversationContainer);
        EditText question = activity.findViewById(R.id.questionEt);
        // A one-character question is refused with a toast and adds no bubble, so the conversation
        // keeps its single starting child.
        question.setText("改");
        activity.findViewById(R.id.sendBtn).performClick();
        assertEquals("问题至少需要2个字", ShadowToast.getTextOfLatestToast());
        assertEquals(1, conversation.getChildCount());

        question.setText("如何修改密码3");
        activity.findViewById(R.id.sendBtn).performClick();
        // A valid question adds two bubbles, the question and then the answer, taking the count
        // from 1 to 3.
        TestSession.waitFor(() -> conversation.getChildCount() == 3);
        assertEquals("在账号与安全中修改3", lastBubble(conversation));

        activity.findViewById(R.id.supportBtn).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The support button opens ChatActivity on channel u_10002.
        assertEquals("u_10002", chat.getStringExtra("channelId"));
    }

    @Test
    public void theInviteCodeShowsItsQrCodeCopiesAndIsDisabledAndEnabled() {
        TestSession.signIn("inv1", "Ivy");
        // visible() attaches the window, which the clipboard and share checks below run against.
        VercodeActivity activity = Robolectric.buildActivity(VercodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VercodeActivity.class)).setup().visible().get();
        TextView code = activity.findViewById(R.id.vercodeTv);
        TestSession.waitFor(() -> code.getText().toString().startsWith("邀请码：IV"));
        ImageView qr = activity.findViewById(R.id.qrIv);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());

        activity.findViewById(R.id.copyTV).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the code without its label: substring(4) drops the four characters
        // of "邀请码：".
        assertEquals(code.getText().toString().substring(4), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.shareInviteBtn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        TextView toggle = activity.findViewById(R.id.jzTV);
        // Disabling masks the code as asterisks, hides the QR and makes copy answer with a toast
        // instead.
        toggle.performClick();
        TestSession.waitFor(() -> "邀请码：******".contentEquals(code.getText()));
        assertEquals(View.INVISIBLE, qr.getVisibility());
        activity.findViewById(R.id.copyTV).performClick();
        assertEquals("邀请码已禁用", ShadowToast.getTextOfLatestToast());
        // Enabling again restores the real code and the QR.
        toggle.performClick();
        TestSession.waitFor(() -> code.getText().toString().startsWith("邀请码：IV"));
        assertEquals(View.VISIBLE, qr.getVisibility());

        activity.findViewById(R.id.savePosterBtn).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.themeCustomTv).performClick();
        // The custom theme asks for content through ACTION_GET_CONTENT. Returning a .txt file is
        // rejected with a toast naming the accepted image types.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///notes.txt")));
        assertEquals("仅支持 JPG、PNG、WEBP 图片", ShadowToast.getTextOfLatestToast());
    }
}
