// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.entity;

import java.util.List;

/** Users mentioned by a message content (WKMessageContent.mentionInfo). */
public class WKMentionInfo {
    public List<String> uids;
}
