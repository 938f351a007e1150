/*
 * Registers the JsonNode MyBatis type handler as a Spring bean, only when both Jackson and MyBatis
 * are on the classpath.
 */
package io.gitee.dreamare.starter.mybatisflex;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;

/**
 * 类型处理器Bean初始化的配置类
 */
public class TypeHandlerConfig {

    /**
     * Json类型转换器
     * @return Json类型转换器Bean
     */
    @Bean
    @ConditionalOnClass({ObjectMapper.class, SqlSessionFactory.class})
    private JsonNodeTypeHandler jsonNodeTypeHandler(){
        // Creating the handler here lets Spring inject its ObjectMapper field.
        return new JsonNodeTypeHandler();
    }
}
