// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.interfaces;

import com.xinbida.wukongim.entity.WKMsg;

/** The app uploads a media message's attachment and answers through the result listener. */
public interface IUploadAttachmentListener {
    void onUploadAttachmentListener(WKMsg msg, IUploadAttacResultListener listener);
}
