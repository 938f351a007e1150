/*
 * Maps a column's java.sql.Types code to a fully qualified Java type name for code generation. An
 * optional global handler is asked first, and a non-blank answer wins. Otherwise a fixed switch
 * picks a name, and a registry of name rewrites replaces it. Registrations are static, so those
 * added at runtime affect every later lookup.
 */
package io.gitee.dreamare.codegen;

import cn.hutool.core.util.StrUtil;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

class JdbcTypeMapping {

    /**
     * Rewrites the switch result by class name. The static block turns java.sql Date, Time and
     * Timestamp into java.time types and the JVM name of byte[] into the source form byte[].
     */
    private static final Map<String, String> mapper = new HashMap<>();
    /**
     * Global and consulted before the switch; null means only the built-in mapping is used.
     */
    private static JdbcTypeHandler handler;

    static {
        register(Date.class, LocalDate.class);
        register(Time.class, LocalTime.class);
        register(Timestamp.class, LocalDateTime.class);
        register("[B", "byte[]");
    }

    private JdbcTypeMapping() {
    }

    /**
     * 获取Java类型
     *
     * @param column 列信息
     * @return {@link String}
     */
    public static String getJavaType(Column column, Table table) {
        // A null or blank handler result falls through to the default mapping rather than being
        // returned.
        if (handler != null) {
            String type = handler.getType(column, table);
            if (StrUtil.isNotBlank(type)) {
                return type;
            }
        }
        // For example, Types.DATE yields java.sql.Date, and the registry at the end replaces it
        // with java.time.LocalDate.
        String name = switch (column.getType()) {
                    // char, varchar, longvarchar, nchar, nvarchar, longnvarchar, clob, nclob
                    case Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR, Types.LONGNVARCHAR,
                         Types.CLOB, Types.NCLOB ->
                            String.class.getName();
                    // numeric, decimal
                    case Types.NUMERIC, Types.DECIMAL ->
                            BigDecimal.class.getName();
                    // smallint
                    case Types.SMALLINT ->
                            Short.class.getName();
                    // integer
                    case Types.INTEGER ->
                            Integer.class.getName();
                    // bigint
                    case Types.BIGINT ->
                            Long.class.getName();
                    // float
                    case Types.FLOAT ->
                            Float.class.getName();
                    // double, real
                    case Types.DOUBLE, Types.REAL ->
                            Double.class.getName();
                    // tinyint
                    case Types.TINYINT ->
                            Byte.class.getName();
                    // bit, boolean
                    case Types.BIT, Types.BOOLEAN ->
                            Boolean.class.getName();
                    // date
                    case Types.DATE ->
                            java.sql.Date.class.getName();
                    // time
                    case Types.TIME ->
                            java.sql.Time.class.getName();
                    // timestamp
                    case Types.TIMESTAMP ->
                            java.sql.Timestamp.class.getName();
                    // blob, longvarbinary, binary, varbinary
                    case Types.BLOB, Types.LONGVARBINARY, Types.BINARY, Types.VARBINARY ->
                            byte[].class.getName();
                    // Any code not listed, such as ARRAY or OTHER, aborts with the column in the
                    // message unless the handler has already supplied a type.
                    default ->
                            throw new RuntimeException("不支持的jdbc类型: " + column);
                };
        // Names without a registered rewrite are returned unchanged.
        return mapper.getOrDefault(name, name);
    }

    /**
     * Keys are class names, so they must equal the switch output to take effect; registering the
     * same key again overwrites the earlier target.
     */
    public static void register(Class<?> jdbcType, Class<?> javaType) {
        register(jdbcType.getName(), javaType.getName());
    }

    public static void register(String jdbcType, String javaType) {
        mapper.put(jdbcType, javaType);
    }

    public static void setHandler(JdbcTypeHandler handler) {
        JdbcTypeMapping.handler = handler;
    }

    /**
     * Lets callers choose a type per column and table; returning null or blank keeps the default
     * mapping.
     */
    public interface JdbcTypeHandler {

        String getType(Column column, Table table);

    }

}
