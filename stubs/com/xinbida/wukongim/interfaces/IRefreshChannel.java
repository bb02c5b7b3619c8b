// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.interfaces;

import com.xinbida.wukongim.entity.WKChannel;

public interface IRefreshChannel {
    void onRefreshChannel(WKChannel channel, boolean isEnd);
}
