/*
 * Wraps the MyBatis-Flex service delete methods so that a caller can pass an extra zxyy string
 * along with each delete. Each two-argument overload stores that string under PARAM_ZXYY in
 * ThreadContext, runs the matching inherited delete, and then removes the key whether or not the
 * delete succeeded. The one-argument overrides call those overloads with null. The QueryWrapper
 * override is the exception: it forwards whatever value the context already holds.
 */
package io.gitee.dreamare.basic.service;

import com.mybatisflex.core.BaseMapper;
import com.mybatisflex.core.query.QueryCondition;
import com.mybatisflex.core.query.QueryWrapper;
import com.mybatisflex.spring.service.impl.ServiceImpl;

import io.gitee.dreamare.thread.ApiModule;
import io.gitee.dreamare.thread.ThreadContext;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Apart from the constant key, the class holds no state of its own, so the zxyy value exists only
 * in ThreadContext for the length of one call.
 */
public abstract class BasicService<M extends BaseMapper<T>, T> extends ServiceImpl<M, T> implements ApiModule {
    private final static Logger log = LoggerFactory.getLogger(BasicService.class);

    // Thread-context key holding the zxyy value while a remove call runs
    public final static String PARAM_ZXYY = BasicService.class.getName() + ".zxyy";

    @Override
    public boolean remove(QueryWrapper query) {
        // The condition and map forms of IService end here, so the zxyy of an enclosing remove is
        // kept; called on its own there is none, and the key is set to null and cleared around the
        // delete.
        return remove(query, (String) ThreadContext.getParam(PARAM_ZXYY));
    }

    public boolean remove(QueryWrapper query, String zxyy) {
        try {
            // The key is set before super.remove so that code running during the delete can read
            // the value through ThreadContext.getParam.
            ThreadContext.setParam(PARAM_ZXYY, zxyy);
            return super.remove(query);
        } finally {
            // Cleared in finally so a failed delete leaves no stale value.
            ThreadContext.removeParam(PARAM_ZXYY);
        }
    }

    @Override
    public boolean remove(QueryCondition queryCondition) {
        // This passes null, not the current context value, so a zxyy reaches a condition delete
        // only through the two-argument form.
        return remove(queryCondition,null);
    }

    public boolean remove(QueryCondition queryCondition, String zxyy) {
        try {
            ThreadContext.setParam(PARAM_ZXYY, zxyy);
            return super.remove(queryCondition);
        } finally {
            ThreadContext.removeParam(PARAM_ZXYY);
        }
    }

    @Override
    public boolean removeById(T id) {
        // The T and Serializable overloads differ only in the static type of id, which picks the
        // inherited removeById that runs.
        return removeById(id, null);
    }

    public boolean removeById(T id, String zxyy) {
        try {
            ThreadContext.setParam(PARAM_ZXYY, zxyy);
            return super.removeById(id);
        } finally {
            ThreadContext.removeParam(PARAM_ZXYY);
        }
    }

    @Override
    public boolean removeById(Serializable id) {
        return removeById(id, null);
    }

    public boolean removeById(Serializable id, String zxyy) {
        try {
            ThreadContext.setParam(PARAM_ZXYY, zxyy);
            return super.removeById(id);
        } finally {
            ThreadContext.removeParam(PARAM_ZXYY);
        }
    }

    @Override
    public boolean removeByIds(Collection<? extends Serializable> ids) {
        return removeByIds(ids, null);
    }

    public boolean removeByIds(Collection<? extends Serializable> ids, String zxyy) {
        try {
            // The key is set even when ids is empty, because the collection's contents are never
            // checked here.
            ThreadContext.setParam(PARAM_ZXYY, zxyy);
            return super.removeByIds(ids);
        } finally {
            ThreadContext.removeParam(PARAM_ZXYY);
        }
    }


    @Override
    public boolean removeByMap(Map<String, Object> query) {
        return removeByMap(query, null);
    }

    public boolean removeByMap(Map<String, Object> query, String zxyy) {
        try {
            ThreadContext.setParam(PARAM_ZXYY, zxyy);
            // The map is passed to ServiceImpl unchanged, and the query is built from it there.
            return super.removeByMap(query);
        } finally {
            ThreadContext.removeParam(PARAM_ZXYY);
        }
    }
}
