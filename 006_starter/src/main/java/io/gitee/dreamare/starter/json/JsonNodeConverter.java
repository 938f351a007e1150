/*
 * Turns text into a Jackson JsonNode for Spring's type conversion, parsing it with the injected
 * ObjectMapper.
 */
package io.gitee.dreamare.starter.json;

import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.Resource;

import lombok.SneakyThrows;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.NonNull;

/**
 * 将JSON字符串解析为JacksonOrg包下的JsonNode对象
 */
class JsonNodeConverter implements Converter<String, JsonNode> {

    /**
     * JSON工具类
     */
    @Resource
    private ObjectMapper objectMapper;

    /**
     * @param source 原对象
     * @return 目标对象，空白字符串返回null
     */
    @Override
    @SneakyThrows
    public JsonNode convert(@NonNull final String source) {
        // Null, empty and whitespace-only input all give null instead of a parse error, e.g. a
        // value sent as three spaces.
        if (StrUtil.isBlank(source)) {
            return null;
        }
        // Malformed JSON leaves as the unchecked parse exception, rethrown through SneakyThrows.
        return objectMapper.readTree(source);
    }
}
