/*
 * Logs the frame rate and PTS range of a stream under the given tag. It counts recordFrame calls
 * over windows of windowSeconds, measured on PTS treated as microseconds. Both methods synchronize
 * on the instance, so one counter can be fed from several threads.
 */
package com.alivc.live.biz.manager;

import org.webrtc.utils.AlivcLog;

public class StreamFrameCounter {
    private final String tag;
    private int frameCount = 0; // 帧计数器
    private int invocationCount = 0; // 调用次数计数器
    private int totalFrames = 0; // 总帧数计数器
    /**
     * A value of 0 also means no window has started yet, as checked in recordFrame.
     */
    private long startPts = 0; // 起始 PTS
    private long minPts = Long.MAX_VALUE; // 最小 PTS
    private long maxPts = Long.MIN_VALUE; // 最大 PTS
    private long lastPts = Long.MIN_VALUE; // 最近一次处理的 PTS
    private int windowSeconds = 2;

    public StreamFrameCounter(String side) {
        tag =side;

    }


    /**
     * 重置计数器和时间戳
     */
    public synchronized void reset() {
        frameCount = 0;
        invocationCount = 0;
        totalFrames = 0;
        startPts = 0;
        minPts = Long.MAX_VALUE;
        maxPts = Long.MIN_VALUE;
        lastPts = Long.MIN_VALUE;
    }

    /**
     * 处理帧并计算帧率
     *
     * @param currentPts 当前帧的 PTS
     */
    public synchronized void recordFrame(long currentPts) {
        invocationCount++; // 调用计数器增加
        totalFrames++;     // 总帧数增加

        // 检测帧间倒流
        if (currentPts < lastPts) {
            AlivcLog.e("AlivcLiveStreamFrameCounter", "PTS rollback detected! Current PTS: " + currentPts + ", Last PTS: " + lastPts);
        }

        lastPts = currentPts; // 更新最近一次 PTS

        // 更新 PTS 范围
        minPts = Math.min(minPts, currentPts);
        maxPts = Math.max(maxPts, currentPts);

        // If the first PTS is exactly 0, startPts stays 0, so the window starts at the next
        // frame's PTS instead.
        if (startPts == 0) {
            startPts = currentPts;
        }

        frameCount++;

        // With the default 2 seconds, the window closes once PTS has advanced 2,000,000. If 61
        // frames were counted, the log shows 61 / 2 = 30 fps by integer division.
        if ((currentPts - startPts) >= windowSeconds * 1000000L) {
            int fps = frameCount / windowSeconds;
            AlivcLog.i("AlivcLiveStreamFrameCounter", String.format("[%s] Current Frame Rate: %d fps, PTS Range: [%d, %d], Invocation Frequency: %d times, Total Frames: %d", tag, fps, minPts, maxPts, invocationCount, totalFrames));
            // Only the window counters reset; totalFrames and lastPts carry over. The closing
            // frame's PTS starts the next window even though that frame was counted in the old
            // one.
            frameCount = 0;
            invocationCount = 0;
            startPts = currentPts;
            minPts = Long.MAX_VALUE; // 重置 PTS 范围
            maxPts = Long.MIN_VALUE;
        }
    }

}
