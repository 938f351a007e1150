/*
 * Registers the Jackson customizer and the String-to-JsonNode converter as beans, each only when
 * its Jackson class is on the classpath.
 */
package io.gitee.dreamare.starter.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * 配置类：JSON相关Bean注册
 */
public class JsonConfig {

    /**
     * Jackson配置类Bean注册
     * @return Jackson配置类Bean
     */
    @Bean
    @ConditionalOnClass(Jackson2ObjectMapperBuilder.class)
    private JacksonConfiguration jacksonConfiguration(){
        return new JacksonConfiguration();
    }

    /**
     * JsonNode转换类Bean注册
     * @return JsonNode转换类Bean
     */
    @Bean
    @ConditionalOnClass(ObjectMapper.class)
    private JsonNodeConverter jsonNodeConverter(){
        // The converter gets its ObjectMapper through field injection, which works only because
        // Spring creates this bean.
        return new JsonNodeConverter();
    }
}
