/*
 * Builds API responses as a string-keyed map filled through chainable setters. Each instance is
 * stamped with its creation time. The static success and error factories set code 200 or 500, then
 * add a message or rows if one is given. Every setter goes through entry, which stores the value
 * and returns the same object, so a later call for the same key replaces the earlier value.
 */
package io.gitee.dreamare.model;

import cn.hutool.core.map.MapWrapper;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.mybatisflex.core.paginate.Page;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class ApiResult extends MapWrapper<String, Object> {

    private static final long serialVersionUID = 1L;
    private static final String CODE = "code";
    private static final String MSG = "msg";
    private static final String ROWS = "rows";
    private static final String TIME = "time";
    private static final String STATUS = "status";
    private static final String TOTAL = "total";

    public ApiResult() {
        super(new HashMap<>());
        // The time key is written first, so every response carries it even when nothing else is
        // set.
        put(TIME, LocalDateTime.now());
    }

    public static ApiResult success() {
        return new ApiResult().code(200);
    }

    public static ApiResult success(String msg) {
        return success().msg(msg);
    }

    /**
     * A String argument binds to success(String) as a message, not to this overload; to send text
     * as rows, call success().rows(text).
     */
    public static ApiResult success(Object rows) {
        return success().rows(rows);
    }

    public static ApiResult error() {
        return new ApiResult().code(500);
    }

    public static ApiResult error(String msg) {
        return error().msg(msg);
    }

    public ApiResult code(int code) {
        return entry(CODE, code);
    }

    public ApiResult msg(String msg) {
        return entry(MSG, msg);
    }

    public ApiResult rows(Object rows) {
        if (rows != null) {
            // a page is unpacked into its records and total; a single object is wrapped in a list
            if (rows instanceof Page<?> page) {
                rows = page.getRecords();
                var total = page.getTotalRow();
                // A negative total leaves the total key unset.
                if (total >= 0) {
                    total(total);
                }
            } else if (!(rows instanceof Collection) && !(rows instanceof ArrayNode) && !rows.getClass().isArray()) {
                rows = Collections.singletonList(rows);
            }
        }

        // A null rows argument skips both branches and is stored as a null value under rows.
        return entry(ROWS, rows);
    }

    public ApiResult total(long total) {
        return entry(TOTAL, total);
    }

    public ApiResult status(int status) {
        return entry(STATUS, status);
    }

    public ApiResult entry(String name, Object value) {
        put(name, value);
        return this;
    }
}
