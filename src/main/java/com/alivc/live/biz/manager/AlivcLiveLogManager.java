/*
 * Holds one process-wide log configuration and pushes its changes to at most one observer per
 * AlivcLiveMode. Each setter ignores a value equal to the current one. Otherwise it updates the
 * shared LogConfiguration in place and calls the matching observer method on every registered
 * observer, passing that same object. A newly registered observer is first brought up to date with
 * all three settings, so it can be registered before or after the setters run.
 */
package com.alivc.live.biz.manager;

import android.text.TextUtils;

import com.alivc.live.annotations.AlivcLiveMode;
import com.alivc.live.pusher.AlivcLivePushLogLevel;

import java.util.HashMap;

import org.webrtc.utils.AlivcLog;

/**
 * log 配置 管理类 使用之前 请调用 register 方法 注册 观察者
 */
public class AlivcLiveLogManager {
    /**
     * This single mutable instance is handed to every callback, so observers read its live fields
     * rather than a snapshot.
     */
    private static final LogConfiguration config = new LogConfiguration();
    /**
     * Keyed by mode, so registering a second observer for the same mode replaces the first.
     */
    private static final HashMap<AlivcLiveMode, ConfigurationObserver> observers = new HashMap<>();

    /**
     * Passing a null observer removes the entry for that mode instead of storing null.
     */
    public static void registerObserver(AlivcLiveMode mode, ConfigurationObserver observer) {
        if (observer == null) {
            AlivcLog.i("AlivcLiveLogManager",
                    "registerConfigurationUpdateObserver: [REM][" + mode + "]");
            observers.remove(mode);
        } else {
            AlivcLog.i("AlivcLiveLogManager", "registerConfigurationUpdateObserver: [ADD]["
                    + mode + "][" + observer + "]");
            observers.put(mode, observer);
            // Replays level, console flag and directory at once. Before any accepted setLogDirPath
            // call, the directory is "" and the size is -1.
            observer.onLogLevelChanged(config);
            observer.onConsoleEnabledChanged(config);
            observer.onLogDirPathChanged(config);
        }
    }

    public static void setLogLevel(AlivcLivePushLogLevel logLevel) {
        // A null level is ignored, and so is the current level, so observers hear only real
        // changes.
        if (logLevel == null || config.logLevel == logLevel) {
            return;
        }

        AlivcLog.i("AlivcLiveLogManager", "setLogLevel: [" + logLevel + "]");
        config.logLevel = logLevel;
        for (ConfigurationObserver observer : observers.values()) {
            observer.onLogLevelChanged(config);
        }
    }

    public static void setConsoleEnabled(boolean enabled) {
        if (config.consoleEnabled == enabled) {
            return;
        }

        AlivcLog.i("AlivcLiveLogManager", "setConsoleEnabled: [" + enabled + "]");
        config.consoleEnabled = enabled;
        for (ConfigurationObserver observer : observers.values()) {
            observer.onConsoleEnabledChanged(config);
        }
    }

    public static void setLogDirPath(String dirPath, int fileSize) {
        // An empty path or a size of zero or less is dropped silently, so the -1 default can only
        // be replaced by a positive size.
        if (TextUtils.isEmpty(dirPath) || fileSize <= 0) {
            return;
        }

        // Both values must match to skip. Keeping the same directory and changing only the size,
        // for example from 1024 to 2048, still notifies every observer.
        if (TextUtils.equals(dirPath, config.fileLogDirPath)
                && fileSize == config.maxPartFileSizeInKB) {
            return;
        }

        AlivcLog.i("AlivcLiveLogManager",
                "setLogDirPath: [" + dirPath + "][" + fileSize + "]");
        config.fileLogDirPath = dirPath;
        config.maxPartFileSizeInKB = fileSize;
        for (ConfigurationObserver observer : observers.values()) {
            observer.onLogDirPathChanged(config);
        }
    }

    public interface ConfigurationObserver {
        void onConsoleEnabledChanged(LogConfiguration config);

        void onLogLevelChanged(LogConfiguration config);

        void onLogDirPathChanged(LogConfiguration config);
    }

    public static class LogConfiguration {
        public AlivcLivePushLogLevel logLevel;
        public boolean consoleEnabled;
        public String fileLogDirPath;
        public int maxPartFileSizeInKB;

        public LogConfiguration() {
            // Defaults are warn level, console output off, no directory, and size -1.
            this.logLevel = AlivcLivePushLogLevel.AlivcLivePushLogLevelWarn;
            this.consoleEnabled = false;
            this.fileLogDirPath = "";
            this.maxPartFileSizeInKB = -1;
        }

        @Override
        public String toString() {
            return "AlivcLiveLogConfiguration{" +
                    "logLevel=" + this.logLevel +
                    ", consoleEnabled=" + this.consoleEnabled +
                    ", fileLogDirPath='" + this.fileLogDirPath + '\'' +
                    ", maxPartFileSizeInKB=" + this.maxPartFileSizeInKB +
                    '}';
        }
    }
}
