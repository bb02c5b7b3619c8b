/*
 * Sets up file message support once, at startup. It creates the two directories that
 * FileDetailActivity builds download paths in, and registers GGFileContent and its chat item
 * provider for content type 8 together with a message config. It also adds a chat toolbar entry
 * that opens the conversation's file picker. The single instance comes from getInstance.
 */
package cn.telrenix.im.file;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.telrenix.im.file.entity.GGFileContent;
import cn.telrenix.im.file.entity.GGFileProvider;

import com.chat.base.config.WKConstants;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChatToolBarMenu;
import com.chat.base.endpoint.entity.MsgConfig;
import com.chat.base.msg.IConversationContext;
import com.chat.base.msgitem.WKMsgItemViewManager;
import com.chat.base.utils.WKFileUtils;
import com.xinbida.wukongim.WKIM;

import java.util.Objects;

public class GGFileApplication {

    private GGFileApplication() {

    }
    /**
     * The holder class creates the instance on the first getInstance call through class
     * initialization, which the JVM performs once even across threads.
     */
    private static class VideoApplicationBinder {
        static final GGFileApplication Video = new GGFileApplication();
    }

    public static GGFileApplication getInstance() {
        return VideoApplicationBinder.Video;
    }

    public void init(Context context) {
        // requireNonNull throws if the external files directory cannot be obtained. The trailing
        // "/" lets callers append a file name directly.
        WKConstants.fileDir = Objects.requireNonNull(context.getExternalFilesDir("wkVoices")).getAbsolutePath() + "/";
        WKFileUtils.getInstance().createFileDir(WKConstants.fileDir);
        WKConstants.chatDownloadFileDir = Objects.requireNonNull(context.getExternalFilesDir("wkDownloads")).getAbsolutePath() + "/";
        WKFileUtils.getInstance().createFileDir(WKConstants.chatDownloadFileDir);

        WKIM.getInstance().getMsgManager().registerContentMsg(GGFileContent.class);
        WKMsgItemViewManager.getInstance().addChatItemViewProvider(8, new GGFileProvider());
        // Config for content type 8 messages: reactions hidden, collecting allowed.
        EndpointManager.getInstance().setMethod("msg_config8", object -> {
            MsgConfig config = new MsgConfig(true);
            config.isCanShowReaction = false;
            config.isCanCollection = true;
            return config;
        });

        // chat tool bar
        EndpointManager.getInstance()
                .setMethod("wk_chat_tool_bar_file", "wk_chat_tool_bar", 95, obj -> new ChatToolBarMenu("gg_chat_toolbar_file", R.mipmap.icon_chat_toolbar_file, -1, null, (v, context1) -> {
                    // The picker is opened only when the toolbar callback passes true; otherwise
                    // nothing happens.
                    if (v) {
                        chooseFile(context1);
                    }

                }));
    }

    private void chooseFile(IConversationContext context) {
        context.onFilePick();
    }

    private void bindFileTypeView(String fileTye, FrameLayout frameLayout, ImageView imageView) {
    }
}
