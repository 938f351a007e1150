/*
 * Maps JsonNode entity properties to long-text columns for MyBatis. The MyBatis-Flex JSON base
 * handler delegates reading to parseJson and writing to toJson, and both use the injected
 * ObjectMapper.
 */
package io.gitee.dreamare.starter.mybatisflex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mybatisflex.core.handler.BaseJsonTypeHandler;

import jakarta.annotation.Resource;

import lombok.SneakyThrows;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;

/**
 * 数据库字段类型为json的mybatis类型处理器
 */
@MappedTypes(JsonNode.class)
@MappedJdbcTypes(JdbcType.LONGVARCHAR)
class JsonNodeTypeHandler extends BaseJsonTypeHandler<JsonNode> {

    /**
     * JSON工具类，使用注入方式获取
     */
    @Resource
    private ObjectMapper mapper;

    /**
     * 将字符串解析为对象
     * @param json 被处理的字符串
     * @return 处理后的对象
     */
    @Override
    @SneakyThrows
    protected JsonNode parseJson(String json) {
        // Parse failures leave as unchecked exceptions through SneakyThrows rather than being
        // declared.
        return mapper.readTree(json);
    }

    /**
     * 将JacksonOrg的JsonNode对象处理为字符串
     * @param object 被处理对象
     * @return 处理后的字符串
     */
    @Override
    @SneakyThrows
    protected String toJson(JsonNode object) {
        // The text written to the column is the mapper's compact serialization of the node.
        return mapper.writeValueAsString(object);
    }
}
