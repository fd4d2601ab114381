/*
 * Pooled log record. obtain pops a recycled instance from a linked stack or allocates a new one;
 * recycle clears the references and pushes the instance back, keeping at most 50.
 */
package com.netease.cc.common.log;

/**
 * 一条日志，带对象池
 */
public class LogData {

    private static final int MAX_POOL_SIZE = 50;
    private static final Object sPoolLock = new Object();
    private static LogData sPool;
    private static int sPoolSize;

    public int logLevel;
    public String tag;
    public String msg;
    public long threadId;
    public String threadName;
    /**
     * Links pooled instances into a stack headed by sPool; it is null while the instance is in
     * use.
     */
    private LogData next;

    public static LogData obtain(int level, String tag, String msg, long threadId, String threadName) {
        LogData data;
        synchronized (sPoolLock) {
            data = sPool;
            if (data != null) {
                sPool = data.next;
                data.next = null;
                sPoolSize--;
            }
        }
        // Allocation happens outside the lock, which keeps the critical section short.
        if (data == null) {
            data = new LogData();
        }
        data.logLevel = level;
        data.tag = tag;
        data.msg = msg;
        data.threadId = threadId;
        data.threadName = threadName;
        return data;
    }

    public void recycle() {
        // Only reference fields are cleared; the next obtain overwrites the numeric fields.
        tag = null;
        msg = null;
        threadName = null;
        synchronized (sPoolLock) {
            // Beyond 50 pooled entries the instance is simply dropped for the garbage collector.
            // In either case the caller must not touch it after recycle.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
}
