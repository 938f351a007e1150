/*
 * Gathers SQL execution records per thread into a queue that exists between init and clear. The
 * nested Collector is registered through AutoService as a SqlCollector service implementation, so
 * whatever code loads that service can report each executed statement into the current thread's
 * queue.
 */
package io.gitee.dreamare.thread;

import com.google.auto.service.AutoService;

import io.gitee.dreamare.jdbc.SqlCollector;

import java.util.ArrayDeque;
import java.util.Queue;

enum SqlRecordHolder implements Holder {

    INSTANCE;

    private static final ThreadLocal<Queue<Record>> recordsLocal = new ThreadLocal<>();

    @Override
    public void init() {
        recordsLocal.set(new ArrayDeque<>());
    }

    @Override
    public void clear() {
        recordsLocal.remove();
    }

    public static Queue<Record> getRecords() {
        Queue<Record> records = recordsLocal.get();
        if (null == records) {
            throw new RuntimeException("未初始化SqlRecord上下文");
        }
        return records;
    }

    public record Record(int connectionId, String url, String type, String sql, long elapsed, int change) {
    }

    @AutoService(SqlCollector.class)
    public static class Collector implements SqlCollector {

        @Override
        public void collect(int connectionId, String url, String type, String sql, long elapsed, int change) {
            Queue<Record> records = recordsLocal.get();
            // Statements reported on a thread without an initialized queue are dropped silently,
            // unlike getRecords, which throws.
            if (null != records) {
                records.add(new Record(connectionId, url, type, sql, elapsed, change));
            }
        }

    }

}
