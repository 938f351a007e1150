/*
 * Unchecked exception that carries a message, an integer code and any attached data; the
 * one-argument constructor sets code 0 and no data.
 */
package io.gitee.dreamare.basic.exception;

import lombok.Getter;

/**
 * 业务异常：携带提示信息、业务代码（0表示未指定）和附带数据
 */
@Getter
public class BusinessException extends RuntimeException {

    private final int code;
    private final transient Object data;

    public BusinessException(String message) {
        this(0, message, null);
    }

    public BusinessException(int code, String message, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }
}
