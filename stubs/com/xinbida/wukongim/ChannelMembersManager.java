// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim;

import com.xinbida.wukongim.entity.WKChannelMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Channel members held in memory by (channelID, channelType, memberUID). */
public final class ChannelMembersManager {
    private final Map<String, WKChannelMember> members = new HashMap<>();

    ChannelMembersManager() {
    }

    private static String key(String channelID, byte channelType, String uid) {
        return channelType + ":" + channelID + ":" + uid;
    }

    /** Stores (or replaces) members. */
    public synchronized void saveOrUpdateChannelMembers(List<WKChannelMember> list) {
        if (list == null) return;
        for (WKChannelMember m : list) {
            if (m != null && m.channelID != null && m.memberUID != null) {
                members.put(key(m.channelID, m.channelType, m.memberUID), m);
            }
        }
    }

    public synchronized WKChannelMember getMember(String channelID, byte channelType, String uid) {
        return members.get(key(channelID, channelType, uid));
    }

    /** The channel's members, in no particular order. */
    public synchronized List<WKChannelMember> getMembers(String channelID, byte channelType) {
        List<WKChannelMember> list = new ArrayList<>();
        for (WKChannelMember m : members.values()) {
            if (m.channelType == channelType && m.channelID.equals(channelID)) list.add(m);
        }
        return list;
    }

    public synchronized int getMemberCount(String channelID, byte channelType) {
        String prefix = channelType + ":" + channelID + ":";
        int count = 0;
        for (String key : members.keySet()) if (key.startsWith(prefix)) count++;
        return count;
    }
}
