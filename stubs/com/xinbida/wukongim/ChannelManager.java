// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim;

import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.interfaces.IRefreshChannel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Channels (users, groups) held in memory by (channelID, channelType). */
public final class ChannelManager {
    private final Map<String, WKChannel> channels = new LinkedHashMap<>();
    private final Listeners<IRefreshChannel> refreshListeners = new Listeners<>();

    ChannelManager() {
    }

    private static String key(String channelID, byte channelType) {
        return channelType + ":" + channelID;
    }

    /** Stores (or replaces) a channel and reports it to the refresh listeners. */
    public void saveOrUpdateChannel(WKChannel channel) {
        if (channel == null || channel.channelID == null) return;
        synchronized (channels) {
            channels.put(key(channel.channelID, channel.channelType), channel);
        }
        refresh(channel);
    }

    public WKChannel getChannel(String channelID, byte channelType) {
        if (channelID == null) return null;
        synchronized (channels) {
            return channels.get(key(channelID, channelType));
        }
    }

    /** The stored channels among channelIDs, in the order of channelIDs. */
    public List<WKChannel> getWithChannelIdsAndChannelType(List<String> channelIDs, byte channelType) {
        List<WKChannel> list = new ArrayList<>();
        if (channelIDs == null) return list;
        for (String id : channelIDs) {
            WKChannel c = getChannel(id, channelType);
            if (c != null) list.add(c);
        }
        return list;
    }

    public List<WKChannel> getWithFollowAndStatus(byte channelType, int follow, int status) {
        List<WKChannel> list = new ArrayList<>();
        synchronized (channels) {
            for (WKChannel c : channels.values()) {
                if (c.channelType == channelType && c.follow == follow && c.status == status) list.add(c);
            }
        }
        return list;
    }

    public void updateAvatarCacheKey(String channelID, byte channelType, String avatarCacheKey) {
        WKChannel c = getChannel(channelID, channelType);
        if (c == null) return;
        c.avatarCacheKey = avatarCacheKey;
        refresh(c);
    }

    /** Reports the channel held for (channelID, channelType) to the refresh listeners, if any is held. */
    public void fetchChannelInfo(String channelID, byte channelType) {
        // Only a channel already held is reported; nothing is fetched, unlike the SDK, which asks
        // for missing channel info.
        WKChannel c = getChannel(channelID, channelType);
        if (c != null) refresh(c);
    }

    public void addOnRefreshChannelInfo(String key, IRefreshChannel listener) {
        refreshListeners.put(key, listener);
    }

    public void removeRefreshChannelInfo(String key) {
        refreshListeners.remove(key);
    }

    private void refresh(WKChannel channel) {
        MainThread.run(() -> {
            for (IRefreshChannel l : refreshListeners.snapshot()) l.onRefreshChannel(channel, true);
        });
    }
}
