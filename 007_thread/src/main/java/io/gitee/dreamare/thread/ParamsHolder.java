/*
 * Per-thread parameter map exposed as a Holder singleton. init installs a fresh map, clear removes
 * it, and getParams reads the calling thread's map.
 */
package io.gitee.dreamare.thread;

import java.util.HashMap;
import java.util.Map;

enum ParamsHolder implements Holder {

    INSTANCE;

    private static final ThreadLocal<Map<String, Object>> paramsLocal = new ThreadLocal<>();

    @Override
    public void init() {
        // A new map replaces any earlier one, so values never carry over between inits.
        paramsLocal.set(new HashMap<>());
    }

    @Override
    public void clear() {
        paramsLocal.remove();
    }

    /**
     * Throws instead of creating a map, so any use before ThreadContext.init fails.
     */
    public static Map<String, Object> getParams() {
        Map<String, Object> params = paramsLocal.get();
        if (null == params) {
            throw new RuntimeException("未初始化Params上下文");
        }
        return params;
    }

}
