/*
 * Turns every controller outcome into an ApiResult. Exception handlers map binding errors,
 * business exceptions and any other Throwable to error results. beforeBodyWrite wraps normal
 * return values in a success result and writes that JSON itself. Because the exception handlers
 * return ApiResult, their results pass through beforeBodyWrite unwrapped, and Spring picks the
 * most specific handler, so the Throwable one sees only exceptions the other two do not match.
 */
package io.gitee.dreamare.starter.servlet;

import cn.hutool.core.exceptions.ExceptionUtil;

import io.gitee.dreamare.basic.exception.BusinessException;
import io.gitee.dreamare.model.ApiResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;

import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.web.ErrorProperties.IncludeAttribute;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.ProblemDetail;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.lang.NonNull;
import org.springframework.validation.BindException;
import org.springframework.web.ErrorResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * RestController返回结果统一包装器
 * ResponseBodyAdvice用于控制反馈给前端的方法
 */
@ControllerAdvice
@ResponseBody
class ApiResultHandler implements ResponseBodyAdvice<Object> {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(ApiResultHandler.class);

    /**
     * json转换器
     */
    @Resource
    private MappingJackson2HttpMessageConverter converter;

    /**
     * 是否把异常堆栈返回给前端，沿用Spring Boot的server.error.include-stacktrace，默认不返回
     */
    @Value("${server.error.include-stacktrace:never}")
    private IncludeAttribute includeStacktrace;

    /**
     * 拦截BindException类型的异常
     * @param exception 异常
     * @return ApiResult对象
     */
    @ExceptionHandler(BindException.class)
    public ApiResult handle(final BindException exception){
        // The default messages of all field and global errors are joined with 、, e.g. errors
        // reading name required and age too small give name required、age too small.
        return ApiResult.error(exception.getAllErrors().stream().map(DefaultMessageSourceResolvable::getDefaultMessage).collect(Collectors.joining("、")));
    }

    /**
     * 拦截自定义的业务异常BusinessException
     * @param exception 异常
     * @return ApiResult对象
     */
    @ExceptionHandler(BusinessException.class)
    public ApiResult handle(final BusinessException exception){
        // Starts from the default error result and overrides only what the exception supplies;
        // code 0, null data and a null message all keep the defaults.
        final ApiResult result = ApiResult.error();
        final int code = exception.getCode();
        if(code != 0){
            result.code(code);
        }
        final Object data = exception.getData();
        if(data != null){
            result.rows(data);
        }
        final String msg = exception.getMessage();
        if(msg != null){
            result.msg(msg);
        }
        return result;
    }

    /**
     * 拦截所有异常
     * @param throwable 异常
     * @return ApiResult对象
     */
    @ExceptionHandler
    public ApiResult handle(final HttpServletRequest request, final Throwable throwable){
        // Spring's ErrorResponse exceptions, such as unsupported methods or media types, answer
        // with their own problem detail and HTTP status and are not logged.
        if(throwable instanceof final ErrorResponse response){
            final ProblemDetail body = response.getBody();
            final HttpStatusCode status = response.getStatusCode();
            return ApiResult.error(body.getDetail()).status(status.value());
        }
        // The client sees only the root cause message, while the log keeps the servlet path and
        // the full stack trace.
        final String msg = ExceptionUtil.getRootCauseMessage(throwable);
        log.error("{} 发生错误：{}", request.getServletPath() ,msg, throwable);
        // Only ALWAYS adds the trace; NEVER and ON_PARAM both return just the message.
        if(includeStacktrace != IncludeAttribute.ALWAYS){
            return ApiResult.error(msg);
        }
        // The trace is split on runs of CR and LF into one array element per line, which drops
        // blank lines, and is stored under the error entry.
        return ApiResult.error(msg).entry("error", ExceptionUtil.stacktraceToString(throwable).split("[\r\n]+"));
    }

    /**
     * 判断是否需要处理返回值
     * @param returnType 数据类型
     * @param converterType 转换器类型
     * @return true表示需要进行包装
     */
    @Override
    public boolean supports(@NonNull final MethodParameter returnType, @NonNull final Class<? extends HttpMessageConverter<?>> converterType) {
        // Every return type and converter reaches beforeBodyWrite, which does the filtering
        // itself.
        return true;
    }

    /**
     * 当supports方法返回true时在 返回给前端之前执行
     * @param body 数据结果
     * @return 处理过的结果
     */
    @Override
    @SneakyThrows
    public Object beforeBodyWrite(final Object body,
                                  @NonNull final MethodParameter returnType,
                                  @NonNull final MediaType selectedContentType,
                                  @NonNull final Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  @NonNull final ServerHttpRequest request,
                                  @NonNull final ServerHttpResponse response) {

        //处理返回ResponseEntity类型的方法或者已经包装过返回值的方法
        if (ResponseEntity.class.isAssignableFrom(returnType.getParameterType()) || ApiResult.class.isAssignableFrom(returnType.getParameterType())) {
            // ResponseEntity and ApiResult bodies, including the exception handlers' results, go
            // out unchanged so they are never wrapped twice.
            return body;
        }
        //将返回值进行包装
        final ApiResult result = ApiResult.success(body);
        //将对象解析为json返回
        converter.write(result, MediaType.APPLICATION_JSON, response);
        //结果已直接写入响应，这里返回null
        return null;
    }
}
