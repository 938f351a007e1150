/*
 * Static entry point that initializes and tears down every per-thread holder together and exposes
 * their data.
 */
package io.gitee.dreamare.thread;

import cn.hutool.core.util.ArrayUtil;

public class ThreadContext {

    private static final ThreadLocal<Holder[]> holdersLocal = new ThreadLocal<>();

    public static void init(Holder... holders) {
        // The built-in holders are prepended, so they are initialized and cleared before any
        // caller-supplied ones; calling init with no arguments still sets up these three.
        holders = ArrayUtil.insert(holders, 0,
                SessionHolder.INSTANCE, SqlRecordHolder.INSTANCE,
                ParamsHolder.INSTANCE
        );
        holdersLocal.set(holders);

        for (Holder holder : holders) {
            holder.init();
        }
    }

    public static void clear() {
        Holder[] holders = holdersLocal.get();
        if (null != holders) {
            for (Holder holder : holders) {
                holder.clear();
            }
        }
        // On a thread that was never initialized, clear does nothing, and a second call finds no
        // array and clears nothing again.
        holdersLocal.remove();
    }

    public static Iterable<SqlRecordHolder.Record> getSqlRecords() {
        return SqlRecordHolder.getRecords();
    }

    public static void setParam(String name, Object value) {
        ParamsHolder.getParams().put(name, value);
    }

    public static Object getParam(String name) {
        return ParamsHolder.getParams().get(name);
    }

    public static Object removeParam(String name) {
        return ParamsHolder.getParams().remove(name);
    }

}
