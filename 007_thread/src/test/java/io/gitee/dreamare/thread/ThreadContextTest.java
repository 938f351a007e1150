/*
 * Tests the ThreadContext lifecycle. The three accessors tried fail before init, and clear drops
 * params and session so the next init starts empty. A caller-supplied holder is initialised after
 * the built-in ones and cleared after them, once per init.
 */
package io.gitee.dreamare.thread;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class ThreadContextTest {

    @AfterEach
    void clear() {
        ThreadContext.clear();
    }

    @Test
    void useBeforeInitFails() {
        // Params, SQL records and session each report their own message, so the failing store can
        // be told apart.
        assertThatThrownBy(() -> ThreadContext.setParam("a", 1)).hasMessage("未初始化Params上下文");
        assertThatThrownBy(ThreadContext::getSqlRecords).hasMessage("未初始化SqlRecord上下文");
        assertThatThrownBy(SessionHolder::getSession).hasMessage("未初始化Session上下文");
    }

    @Test
    void clearLeavesNothingBehind() {
        ThreadContext.init();
        ThreadContext.setParam("a", 1);
        SessionHolder.getSession().setUserId("u");
        // After clear the values are gone rather than reset, so reads throw until the next init.
        ThreadContext.clear();
        assertThatThrownBy(() -> ThreadContext.getParam("a")).isInstanceOf(RuntimeException.class);
        assertThatThrownBy(SessionHolder::getSession).isInstanceOf(RuntimeException.class);

        // A fresh init gives empty stores, not the earlier values.
        ThreadContext.init();
        assertThat(ThreadContext.getParam("a")).isNull();
        assertThat(SessionHolder.getSession().getUserId()).isNull();
    }

    @Test
    void callerHoldersFollowTheBuiltInOnes() {
        List<String> events = new ArrayList<>();
        Holder holder = new Holder() {
            @Override
            public void init() {
                // the built-in holders are ready before a caller's holder starts
                ThreadContext.setParam("seen", true);
                events.add("init");
            }

            @Override
            public void clear() {
                // ... and already cleared when it ends
                assertThatThrownBy(() -> ThreadContext.getParam("seen")).isInstanceOf(RuntimeException.class);
                events.add("clear");
            }
        };
        // The holder passed to init runs after the built-ins, so the param it set is readable
        // here.
        ThreadContext.init(holder);
        assertThat(ThreadContext.getParam("seen")).isEqualTo(true);
        ThreadContext.clear();
        // The second clear adds no event, so the caller's holder is cleared only once.
        ThreadContext.clear();
        assertThat(events).containsExactly("init", "clear");
    }
}
