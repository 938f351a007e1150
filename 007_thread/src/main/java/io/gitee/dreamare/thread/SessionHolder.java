/*
 * Keeps one UserSession per thread, created empty by init and dropped by clear; getSession throws
 * when no session was initialized on the calling thread.
 */
package io.gitee.dreamare.thread;

import io.gitee.dreamare.model.UserSession;

enum SessionHolder implements Holder {

    INSTANCE;

    private static final ThreadLocal<UserSession> sessionLocal = new ThreadLocal<>();


    @Override
    public void init() {
        sessionLocal.set(new UserSession());
    }

    @Override
    public void clear() {
        sessionLocal.remove();
    }

    public static UserSession getSession() {
        UserSession session = sessionLocal.get();
        if (null == session) {
            throw new RuntimeException("未初始化Session上下文");
        }
        return session;
    }

}
