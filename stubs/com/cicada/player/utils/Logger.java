// Stand-in for the player SDK's logger (com.cicada.player.utils), not served and native: keeps its two settings in memory.
package com.cicada.player.utils;

import android.content.Context;

/** The player's log switch and level. */
public final class Logger {
    public enum LogLevel {
        AF_LOG_LEVEL_NONE, AF_LOG_LEVEL_FATAL, AF_LOG_LEVEL_ERROR, AF_LOG_LEVEL_WARNING,
        AF_LOG_LEVEL_INFO, AF_LOG_LEVEL_DEBUG, AF_LOG_LEVEL_TRACE
    }

    private static Logger instance;
    private boolean consoleLog = true;
    private LogLevel level = LogLevel.AF_LOG_LEVEL_INFO;

    private Logger() { }

    public static synchronized Logger getInstance(Context context) {
        if (instance == null) instance = new Logger();
        return instance;
    }

    public synchronized void enableConsoleLog(boolean enable) { consoleLog = enable; }

    public synchronized boolean isConsoleLogEnabled() { return consoleLog; }

    public synchronized void setLogLevel(LogLevel level) { if (level != null) this.level = level; }

    public synchronized LogLevel getLogLevel() { return level; }
}
