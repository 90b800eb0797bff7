package com.lanranex.ecoa10;

/**
 * LogLevel enumeration
 * maps android LogCat levels, which are the ones used for library's log messages
 */
public enum LogLevel {
    /**
     * Values 2 to 7 equal the android.util.Log priority constants. None uses 0, which has no Log
     * counterpart.
     */
    None(0),
    Verbose(2),
    Debug(3),
    Info(4),
    Warning(5),
    Error(6),
    Assert(7);

    private int level = 0;

    LogLevel(final int level){
        this.level = level;
    }

    public int getLevel(){
        return  this.level;
    }

    /**
     * Any unmatched level, such as 1 or 8, yields None.
     */
    public LogLevel getLogLevel(int level){
        for (LogLevel v: LogLevel.values())  {
            if (v.getLevel() == level) {
                return v;
            }
        }
        return None;
    }
}
