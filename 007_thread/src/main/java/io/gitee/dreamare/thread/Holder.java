/*
 * Lifecycle contract for per-thread state: init sets it up, clear discards it.
 */
package io.gitee.dreamare.thread;

public interface Holder {

    void init();

    void clear();

}
