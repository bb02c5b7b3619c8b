/*
 * Integer codes that tell video calls (1) from audio calls (2).
 */
package cn.telrenix.im.livekit;

public class LiveCallType {
    public static final int VIDEO = 1;
    public static final int AUDIO = 2;
}
