/*
 * Customizes the Jackson ObjectMapper that Spring builds. LocalDate values are read and written as
 * year-month-day text, and LocalDateTime values as that date plus a 24-hour time to the second.
 * java.util.Date goes through a SimpleDateFormat with the same date-time pattern.
 */
package io.gitee.dreamare.starter.json;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.format.DateTimeFormatter;

import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * Jackson配置类
 */
class JacksonConfiguration implements Jackson2ObjectMapperBuilderCustomizer {

    /**
     * 注册Jackson的参数
     * @param builder 构造参数
     */
    @Override
    public void customize(final Jackson2ObjectMapperBuilder builder){
        // The patterns demand exact input, so a LocalDate field given text that also carries a
        // time part fails to parse.
        final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        //反序列化配置
        builder.deserializers(new JsonDeserializer[]{new LocalDateDeserializer(dateFormatter)});
        // Each deserializers call adds entries keyed by the handled type, so this call sits beside
        // the LocalDate entry rather than replacing it; the same holds for the serializers below.
        builder.deserializers(new JsonDeserializer[]{new LocalDateTimeDeserializer(dateTimeFormatter)});
        //序列化配置
        builder.serializers(new JsonSerializer[]{new LocalDateSerializer(dateFormatter)});
        builder.serializers(new JsonSerializer[]{new LocalDateTimeSerializer(dateTimeFormatter)});
        builder.simpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
