/*
 * Registers the request listener, the request filter and the result handler as beans, only in
 * servlet-based web applications.
 */
package io.gitee.dreamare.starter.servlet;

import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;

/**
 * servlet配置文件
 */
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
public class HttpConfig {

    /**
     * 请求监听器
     * @return HttpListener对象
     */
    @Bean
    private HttpListener httpListener(){
        // The listener prepares the request context and UserSession before controllers run and
        // writes the operate log afterwards.
        return new HttpListener();
    }

    /**
     * httpFilter过滤器
     * @return httpFilter对象
     */
    @Bean
    private HttpFilter httpFilter(){
        return new HttpFilter();
    }

    /**
     * 返回值统一封装类，用于包装异常
     * @return controller结果统一包装器
     */
    @Bean
    private ApiResultHandler apiResultHandler(){
        // The exception handling and body wrapping of ApiResultHandler come from this bean.
        return new ApiResultHandler();
    }
}
