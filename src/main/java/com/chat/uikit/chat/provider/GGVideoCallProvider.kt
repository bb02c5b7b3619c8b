/*
 * Renders call-record chat messages. The layout is inflated once, then setData fills in the call
 * text, aligns and colours it by message direction, picks a camera or audio icon from call_type,
 * and attaches click and long-click handlers. Clicks go through EndpointManager, either to join a
 * group voice room or to invoke the video or audio call endpoint. setData and resetCellBackground
 * share one helper for the bubble background, so both draw the same shape from the neighbouring
 * messages.
 */
package com.chat.uikit.chat.provider

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chat.base.endpoint.EndpointManager
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.msgitem.WKUIChatMsgItemEntity
import com.chat.base.utils.singleclick.SingleClickUtil
import com.chat.base.views.BubbleLayout
import com.chat.uikit.R
import com.chat.uikit.chat.msgmodel.GGVideoCallContent

import org.json.JSONObject

/**
 * 话单消息
 */
class GGVideoCallProvider : WKChatBaseProvider() {
    override fun getChatViewItem(
        parentView: ViewGroup,
        from: WKChatIteMsgFromType
    ): View {
        return LayoutInflater.from(context).inflate(
            R.layout.chat_item_video_call,
            parentView,
            false
        )
    }

    override fun setData(
        adapterPosition: Int,
        parentView: View,
        uiChatMsgItemEntity: WKUIChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
        val bubbleLayout = parentView.findViewById<BubbleLayout>(R.id.bubbleLayout)
        val llyContent = parentView.findViewById<LinearLayout>(R.id.llyContent)
        val contentTv = parentView.findViewById<TextView>(R.id.contentTv)
        val iconReceive = parentView.findViewById<ImageView>(R.id.iconReceive)
        val iconSend = parentView.findViewById<ImageView>(R.id.iconSend)

        val wkMsg = uiChatMsgItemEntity.wkMsg
        // Assumes this provider only receives GGVideoCallContent; any other content model throws
        // ClassCastException here.
        val content = wkMsg.baseContentMsgModel as GGVideoCallContent

        applyBubbleBackground(parentView, uiChatMsgItemEntity, from)

        contentTv.text = content.getDisplayContent()

        // SEND aligns to the end with white text and hides the receive icon. RECEIVED aligns to
        // the start and hides the send icon. Any other type is centred as 12sp grey text on a
        // rounded background, and neither icon's visibility is changed.
        when (from) {
            WKChatIteMsgFromType.SEND -> {
                bubbleLayout.setGravity(Gravity.END)
                contentTv.textSize = 16f
                contentTv.setTextColor(ContextCompat.getColor(context, R.color.white))
                if (content.call_type == 1) {
                    iconSend.setImageResource(R.mipmap.camera_send)
                } else {
                    iconSend.setImageResource(R.mipmap.audio_send)
                }
                iconReceive.visibility = View.GONE
            }

            WKChatIteMsgFromType.RECEIVED -> {
                bubbleLayout.setGravity(Gravity.START)
                contentTv.textSize = 16f
                contentTv.setTextColor(ContextCompat.getColor(context, R.color.colorDark))
                iconSend.visibility = View.GONE
                if (content.call_type == 1) {
                    iconReceive.setImageResource(R.mipmap.camera_receive)
                } else {
                    iconReceive.setImageResource(R.mipmap.audio_receive)
                }
            }

            else -> {
                bubbleLayout.setGravity(Gravity.CENTER)
                contentTv.textSize = 12f
                contentTv.setTextColor(Color.parseColor("#8D8D8D"))
                contentTv.setBackgroundResource(R.drawable.radian_normal_layout)
            }
        }

        // A group call never falls through to the one-to-one endpoints. The join request is sent
        // only when the call is active, the room name is non-empty and the room is not recorded as
        // ended; otherwise the tap does nothing.
        SingleClickUtil.onSingleClick(llyContent) {
            // 群语音通话消息
            if (content.group_call == 1) {
                // 只有活跃的群通话(没有结束通知时)才可以加入
                if (content.active) {
                    val roomName = content.room_name
                    if (!roomName.isNullOrEmpty() && !GGVideoCallContent.isGroupRoomEnded(content.room_name)) {
                        val js = JSONObject()
                        js.put("roomName", content.room_name)
                        js.put("channelId", uiChatMsgItemEntity.wkMsg.channelID)
                        // Falls back to a fixed label when the channel info or its name is null.
                        js.put("channelName", uiChatMsgItemEntity.wkMsg.channelInfo?.channelName ?: "群语音")
                        js.put("channelType", uiChatMsgItemEntity.wkMsg.channelType)
                        EndpointManager.getInstance().invoke("join_group_voice", js)
                    }
                }
                return@onSingleClick
            }

            // call_type 1 routes to the video endpoint; every other value, including unexpected
            // ones, routes to the audio endpoint.
            if (content.call_type == 1) {
                EndpointManager.getInstance()
                    .invoke("video_call_msg_touch_", null)
            } else {
                EndpointManager.getInstance()
                    .invoke("audio_call_msg_touch_", null)
            }
        }

        // Long-press is bound to the whole bubble, while single taps are bound only to the inner
        // content layout.
        addLongClick(bubbleLayout, uiChatMsgItemEntity)
    }

    override fun resetCellBackground(
        parentView: View,
        uiChatMsgItemEntity: WKUIChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
        // Delegating keeps a rebound background identical to the one setData applied.
        applyBubbleBackground(parentView, uiChatMsgItemEntity, from)
    }

    private fun applyBubbleBackground(
        parentView: View,
        uiChatMsgItemEntity: WKUIChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
        // Returns quietly when the view has no bubble, leaving the background unchanged.
        val bubbleLayout = parentView.findViewById<BubbleLayout>(R.id.bubbleLayout) ?: return
        val previousMsg = uiChatMsgItemEntity.previousMsg
        val wkMsg = uiChatMsgItemEntity.wkMsg
        // The background type depends on both the previous and next messages, so it can change
        // when a neighbour is inserted or removed.
        val type = getMsgBgType(previousMsg, wkMsg, uiChatMsgItemEntity.nextMsg)
        bubbleLayout.setAll(
            type,
            from,
            -0x3
        )
    }

    override fun getItemViewType(): Int {
        return 9989
    }
}
