/*
 * Holds process and total CPU ratio fields that package code reads through two getters. Setting it
 * up with initMonitor only writes the requested cpu interval to the log through logCpuInterval,
 * which does not use its context argument. The release method has an empty body.
 */
package com.alivc.rtc;

import android.content.Context;

import java.io.Serializable;

import com.alivc.rtc.log.AlivcLogger;

public class DeviceMonitor implements Serializable {
    /**
     * Fixed lookup table; the two arrays are read-only constants shared by all instances.
     */
    static final int[] charCategory = new int[]{32, 544, 32, 32, 32, 32, 32, 32, 32, 8224, 32, 8224, 32, 8224, 8224, 32, 32, 32, 32, 8224, 32, 8224, 32};
    static final int[] charCategoryExt = new int[]{288, 8224, 8224, 8224, 8224, 8224, 8224, 8224};
    private float processCpuRatio = 0.0F;
    private float totalCpuRatio = 0.0F;
    /**
     * Seven-slot buffer for total CPU tick counts; the final reference keeps the array itself
     * fixed while its slots can change.
     */
    private final long[] cpuTotalTicks = new long[7];
    /**
     * Six-slot buffer for per-process tick counts, sized independently of cpuTotalTicks.
     */
    private final long[] procTicks = new long[6];

    DeviceMonitor() {
    }

    private void logCpuInterval(Context context, int cpuInterval) {
        AlivcLogger.info("initDeviceMonitor", "cpu_interval=" + cpuInterval);
    }

    float getTotalCpuRatio() {
        return this.totalCpuRatio;
    }

    float getProcessCpuRatio() {
        return this.processCpuRatio;
    }

    public void initMonitor(Context context, int cpuInterval) {
        this.logCpuInterval(context, cpuInterval);
    }

    public void release() {
    }
}
