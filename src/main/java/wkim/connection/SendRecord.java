/*
 * A message paired with its retry count; both fields stay mutable.
 */
package wkim.connection;

import com.xinbida.wukongim.entity.WKMsg;

public final class SendRecord {
    public WKMsg msg;//消息内容
    public int retryCount;//重试次数

    public SendRecord(WKMsg msg, int retryCount) {
        this.retryCount = retryCount;
        this.msg = msg;
    }

}
