/*
 * Call recovery timing settings; boxed types let each value be null when left unset.
 */
package com.chat.base.entity;

public class CallStabilityConfig {
    public Integer schema;
    public Boolean enabled;
    public Integer connect_timeout_ms;
    public Integer audio_wait_ms;
    public Integer reconnect_timeout_ms;
    public Integer peer_repair_timeout_ms;
    public Integer max_recoveries;
    public String revision;
}
