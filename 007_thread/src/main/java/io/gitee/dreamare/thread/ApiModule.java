/*
 * Lets implementers read the current thread's session without touching the holder.
 */
package io.gitee.dreamare.thread;

import io.gitee.dreamare.model.UserSession;

public interface ApiModule {

    default UserSession getSession() {
        return SessionHolder.getSession();
    }

}
