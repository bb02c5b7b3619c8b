// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim;

public final class WKIM {
    private static final WKIM INSTANCE = new WKIM();

    private final MsgManager msgManager = new MsgManager();
    private final CMDManager cmdManager = new CMDManager();
    private final ConnectionManager connectionManager = new ConnectionManager();
    private final ChannelManager channelManager = new ChannelManager();
    private final ChannelMembersManager channelMembersManager = new ChannelMembersManager();
    private final ConversationManager conversationManager = new ConversationManager();
    private volatile String uid;

    private WKIM() {
    }

    public static WKIM getInstance() {
        return INSTANCE;
    }

    /** The logged-in user: becomes fromUID of the messages sent. */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public MsgManager getMsgManager() {
        return msgManager;
    }

    public CMDManager getCMDManager() {
        return cmdManager;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public ChannelManager getChannelManager() {
        return channelManager;
    }

    public ChannelMembersManager getChannelMembersManager() {
        return channelMembersManager;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }
}
