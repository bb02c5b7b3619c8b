/*
 * Renders file-message bubbles in the chat list by inflating the row layout and filling in the
 * name, formatted size and type icon from the message's file content. Tapping a bubble opens a
 * detail screen. setData is the main path, and it styles the bubble through the same helper that
 * resetCellBackground uses, so the bubble shape, which depends on the neighbouring messages, comes
 * out the same either way. It also registers an upload-progress listener keyed by the message's
 * clientSeq. That listener swaps the type icon for a circular progress view until progress reaches
 * 100 or success is reported.
 */
package cn.telrenix.im.file.entity

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.telrenix.im.file.BindUtils
import cn.telrenix.im.file.FileDetailActivity
import cn.telrenix.im.file.FileSizeFormatter
import cn.telrenix.im.file.R

import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.msgitem.WKUIChatMsgItemEntity
import com.chat.base.net.ud.WKProgressManager
import com.chat.base.ui.Theme
import com.chat.base.utils.WKFileUtils
import com.chat.base.views.BubbleLayout
import com.chat.base.views.CircularProgressView
import com.luck.picture.lib.utils.ToastUtils

/**
 * 文件消息气泡Provider
 */
class GGFileProvider : WKChatBaseProvider() {

    /**
     * Picks the bubble shape from the previous, current and next messages through getMsgBgType, so
     * that consecutive messages can be drawn as a group. It returns silently if the view has no
     * fileBubbleLayout.
     */
    private fun applyBubbleBackground(
        parentView: View,
        uiChatMsgItemEntity: WKUIChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
        val bubbleLayout = parentView.findViewById<BubbleLayout>(R.id.fileBubbleLayout) ?: return
        val preMsgModel = uiChatMsgItemEntity.previousMsg
        val currentMsgModel = uiChatMsgItemEntity.wkMsg
        val nextMsgModel = uiChatMsgItemEntity.nextMsg
        val msgType = getMsgBgType(preMsgModel, currentMsgModel, nextMsgModel)
        bubbleLayout.setAll(msgType, from, 8)
        // Zero padding is set after setAll, so it takes precedence over any padding set there.
        bubbleLayout.setPadding(0, 0, 0, 0)
    }

    /**
     * Redoes only the bubble background, using the same helper as setData.
     */
    override fun resetCellBackground(
        parentView: View,
        uiChatMsgItemEntity: WKUIChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
        applyBubbleBackground(parentView, uiChatMsgItemEntity, from)
    }

    override fun getChatViewItem(parentView: ViewGroup, from: WKChatIteMsgFromType): View {
        // attachToRoot is false, so the caller adds the inflated view to the list itself.
        return LayoutInflater.from(context).inflate(R.layout.chat_item_msg_file, parentView, false)
    }
    override fun setData(
        adapterPosition: Int,
        parentView: View,
        uiChatMsgItemEntity: WKUIChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
        val progressView = parentView.findViewById<CircularProgressView>(R.id.progressView)
        progressView.setProgColor(Theme.colorAccount)
        val bubbleLayout = parentView.findViewById<BubbleLayout>(R.id.fileBubbleLayout)
        val fryFileType = parentView.findViewById<FrameLayout>(R.id.fryFileType)
        val ivFileType = parentView.findViewById<ImageView>(R.id.ivFileType)
        val tvFileName = parentView.findViewById<TextView>(R.id.tvFileName)
        val tvFileSize = parentView.findViewById<TextView>(R.id.tvFileSize)
        // The background is applied before the content null check, so a row without content still
        // gets its bubble shape.
        applyBubbleBackground(parentView, uiChatMsgItemEntity, from)
        // Without parsed content, setData stops here, and no text, progress listener, icon or
        // click handler is set.
        val baseContentMsgModel = uiChatMsgItemEntity.wkMsg.baseContentMsgModel ?: return
        // Assumes the content is a GGFileContent; any other type makes this cast throw.
        val fileContent = baseContentMsgModel as GGFileContent
        val fileName = fileContent.fileName
        val fileSizeStr = fileContent.fileSize

        tvFileName.text = fileName
        // An empty size string shows "0B" directly, without calling the formatter.
        if (TextUtils.isEmpty(fileSizeStr)) {
            tvFileSize.text = "0B"
        } else {
            // A non-numeric size such as "12KB" fails toLong, is logged, and is shown as 0 bytes.
            val fileSize = try {
                fileSizeStr.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
                0L
            }
            tvFileSize.text = FileSizeFormatter.formatFileSize(context,fileSize)
        }

        // 注册文件上传进度
        WKProgressManager.getInstance().registerProgress(
            uiChatMsgItemEntity.wkMsg.clientSeq,
            object : WKProgressManager.IProgress {
                override fun onProgress(tag: Any?, progress: Int) {
                    // Only Long tags are handled.
                    if (tag is Long) {
                        progressView.visibility = View.VISIBLE
                        ivFileType.visibility = View.INVISIBLE
                        // The percentage is applied only for this message's clientSeq. For
                        // example, 42 just updates the ring, while 100 or more resets it to 0,
                        // hides it and shows the type icon again.
                        if (tag == uiChatMsgItemEntity.wkMsg.clientSeq) {
                            if (progress >= 100) {
                                progressView.progress = 0
                                progressView.visibility = View.GONE
                                ivFileType.visibility = View.VISIBLE
                            } else {
                                progressView.progress = progress
                            }
                        }
                    }
                }

                // Success restores the icon and unregisters by the reported tag; a null tag leaves
                // the listener registered.
                override fun onSuccess(tag: Any?, path: String?) {
                    progressView.visibility = View.GONE
                    ivFileType.visibility = View.VISIBLE
                    if(tag!=null){
                        WKProgressManager.getInstance().unregisterProgress(tag)
                    }
                }

                override fun onFail(tag: Any?, msg: String?) {
                }
            })

        // The type string is derived from the file name and fed to the exact-match table in
        // BindUtils.
        val fileType = WKFileUtils.getInstance().getFileTypeFromName(fileName)
        BindUtils.bindFileTypeView(fileType,fryFileType,ivFileType)

        // 点击打开文件详情，apk 文件不支持
        bubbleLayout.setOnClickListener {
            // APK files only show a toast and never open the detail screen.
            if(WKFileUtils.getInstance().isApkFile(fileContent.fileName)){
                ToastUtils.showToast(context, context.getString(R.string.apk_not_supported))
                return@setOnClickListener
            }
            // The detail screen receives the raw size string rather than the formatted one, along
            // with the local path and the url.
            val intent = Intent(context, FileDetailActivity::class.java).apply {
                putExtra("fileName", fileContent.fileName)
                putExtra("fileSize", fileContent.fileSize)
                putExtra("localPath", fileContent.localPath)
                putExtra("url", fileContent.url)
            }
            context.startActivity(intent)
        }


        // Long-press handling comes from the base provider's addLongClick on the same bubble view.
        addLongClick(bubbleLayout, uiChatMsgItemEntity)
    }

    override fun getItemViewType(): Int {
        return 8
    }
}
