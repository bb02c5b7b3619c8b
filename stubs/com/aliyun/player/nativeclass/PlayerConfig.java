// Stand-in for the Aliyun player SDK (com.aliyun.player), not served and native: a plain renderer stand-in keeping its state in memory, no real decoding.
package com.aliyun.player.nativeclass;

/** Buffering and network settings of one player; the player keeps a copy (getConfig returns a copy, setConfig stores one). */
public class PlayerConfig {
    public int mMaxDelayTime = 5000;
    public int mHighBufferDuration = 3000;
    public int mStartBufferDuration = 500;
    public int mMaxBufferDuration = 50000;
    public int mNetworkTimeout = 15000;
    public int mNetworkRetryCount = 2;
    public boolean mEnableLocalCache = true;
    public boolean mEnableStrictAuthMode = false;

    public PlayerConfig copy() {
        PlayerConfig c = new PlayerConfig();
        c.mMaxDelayTime = mMaxDelayTime;
        c.mHighBufferDuration = mHighBufferDuration;
        c.mStartBufferDuration = mStartBufferDuration;
        c.mMaxBufferDuration = mMaxBufferDuration;
        c.mNetworkTimeout = mNetworkTimeout;
        c.mNetworkRetryCount = mNetworkRetryCount;
        c.mEnableLocalCache = mEnableLocalCache;
        c.mEnableStrictAuthMode = mEnableStrictAuthMode;
        return c;
    }
}
