/*
 * Generates entity, mapper, service and controller sources for one database table from its JDBC
 * metadata. Lombok builds GeneratorBuilder from the constructor, and the generate() method added
 * to that builder does all the work on the builder's own fields, filling in defaults first,
 * including a console prompt for the table name. Each column is mapped to a Java type through
 * JdbcTypeMapping. The most derived class in the configured superclass chain whose mapped
 * properties all exist as columns becomes the parent, and its properties are dropped from the
 * entity's own fields. Annotations and import lists are collected, then four Template builds share
 * one Handlebars instance.
 */
package io.gitee.dreamare.codegen;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.lang.Console;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ModifierUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.db.meta.MetaUtil;
import cn.hutool.db.meta.TableType;

import com.github.jknack.handlebars.EscapingStrategy;
import com.github.jknack.handlebars.Handlebars;
import com.mybatisflex.core.table.ColumnInfo;
import com.mybatisflex.core.table.TableInfo;
import com.mybatisflex.core.table.TableInfoFactory;

import lombok.Builder;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;
import java.util.stream.Stream;

import javax.sql.DataSource;

import static cn.hutool.core.util.ModifierUtil.ModifierType.FINAL;
import static cn.hutool.core.util.ModifierUtil.ModifierType.PUBLIC;
import static cn.hutool.core.util.ModifierUtil.ModifierType.STATIC;

class Generator {

    /**
     * Returns a builder with the data source already set, so callers only add the optional
     * settings before calling generate().
     */
    public static GeneratorBuilder builder(DataSource dataSource) {
        return new GeneratorBuilder()
                .dataSource(dataSource);
    }

    private DataSource dataSource;
    private String basePackage;
    private String outputPath;
    private String schema;
    private String tableName;
    private Class<?> superClass;
    private String dsName;
    private Class<?> dsClass;

    /**
     * Lombok turns this constructor into GeneratorBuilder with one setter per parameter;
     * generate() reads those builder fields and never builds a Generator.
     */
    @Builder
    Generator(DataSource dataSource, String basePackage, String outputPath, String schema, String tableName, Class<?> superClass, String dsName, Class<?> dsClass) {
        this.dataSource = dataSource;
        this.basePackage = basePackage;
        this.outputPath = outputPath;
        this.schema = schema;
        this.tableName = tableName;
        this.superClass = superClass;
        this.dsName = dsName;
        this.dsClass = dsClass;
    }

    /**
     * Extends the Lombok-generated builder class so that generate() can read and overwrite its
     * fields directly. Defaults written here stay on the builder, so a second generate() call
     * reuses them.
     */
    public static class GeneratorBuilder {

        public void generate() {
            Assert.notNull(dataSource, "dataSource is null");
            if (StrUtil.isBlank(basePackage)) {
                // Frame 0 is getStackTrace and frame 1 is generate(), so frame 2 is the caller. A
                // caller com.example.app.Main gives the package com.example.app, while a class in
                // the default package has no dot and falls back to the fixed package.
                String callerClass = Thread.currentThread().getStackTrace()[2].getClassName();
                int i = callerClass.lastIndexOf('.');
                if (i > 0) {
                    basePackage = callerClass.substring(0, i);
                } else {
                    basePackage = "io.gitee.dreamare";
                }
            }
            if (StrUtil.isBlank(outputPath)) {
                // Resolved against the working directory, so running from the module root targets
                // its src/main/java.
                outputPath = new File("src/main/java").getAbsolutePath();
            }
            if (superClass == null) {
                superClass = Object.class;
            }
            if (StrUtil.isBlank(tableName)) {
                // Prompts for a table name and re-reads lines until a non-blank one is entered.
                System.out.println("请输入表名：");
                Scanner scanner = Console.scanner();
                do {
                    tableName = scanner.nextLine();
                } while (StrUtil.isBlank(tableName));
            }
            // Records the superclass chain in insertion order, from the configured class up
            // through each parent. The match loop below relies on this order to prefer the most
            // derived class.
            LinkedHashMap<Class<?>, Set<String>> superClassMap = new LinkedHashMap<>();
            for (Class<?> clazz = superClass; clazz != null; clazz = clazz.getSuperclass()) {
                TableInfo tableInfo = TableInfoFactory.ofEntityClass(clazz);
                Set<String> props = tableInfo.getColumnInfoList().stream().filter(it -> !it.isIgnore()).map(ColumnInfo::getProperty).collect(java.util.stream.Collectors.toSet());
                superClassMap.put(clazz, props);
            }
            // Hutool passes the name to JDBC getTables, where it acts as a pattern and can match
            // several tables or views. Zero matches and more than one match both abort before any
            // output.
            List<String> tables = MetaUtil.getTables(dataSource, schema, tableName, TableType.TABLE, TableType.VIEW);
            if (tables.isEmpty()) {
                throw new RuntimeException("表不存在：" + tableName);
            }
            if (tables.size() > 1) {
                throw new RuntimeException("表重复：" + String.join(", ", tables));
            }
            // Switches to the name exactly as the database reports it, so later metadata lookups
            // and annotations use its stored spelling.
            tableName = tables.getFirst();
            var tableMeta = MetaUtil.getTableMeta(dataSource, null, schema, tableName);
            var table = Table.builder()
                    .catalog(tableMeta.getCatalog())
                    .schema(tableMeta.getSchema())
                    .name(tableMeta.getTableName())
                    .comment(tableMeta.getComment())
                    .build();
            // 表字段
            var columnList = tableMeta.getColumns().stream().map(it -> {
                var column = Column.builder()
                        .name(it.getName())
                        .type(it.getType())
                        .typeName(it.getTypeName())
                        .size(it.getSize())
                        .digit(it.getDigit())
                        .isNullable(it.isNullable())
                        .comment(it.getComment())
                        .autoIncrement(it.isAutoIncrement())
                        .isPrimaryKey(it.isPk())
                        .build();
                // Lower-cases first so upper-case names convert too: USER_NAME becomes user_name,
                // then userName.
                column.setPropertyName(StrUtil.toCamelCase(it.getName().toLowerCase()));
                String javaType = JdbcTypeMapping.getJavaType(column, table);
                // Array types import their element class only when it is qualified.
                // java.lang.Foo[] imports java.lang.Foo, but byte[] imports nothing.
                if (javaType.endsWith("[]")) {
                    if (javaType.contains(".")) {
                        String arrayType = javaType.substring(0, javaType.length() - 2);
                        column.setPropertyImport(arrayType);
                    }
                } else {
                    column.setPropertyImport(javaType);
                }
                int i = javaType.lastIndexOf('.');
                // Keeps the simple name after the last dot. For byte[] the index is -1, so the
                // whole string is kept.
                column.setPropertyType(javaType.substring(i + 1));
                // Text and binary types that can hold large values are flagged isLarge. All other
                // columns get a bare @Column, which the key handling below may replace.
                switch (column.getType()) {
                    case Types.CLOB, Types.NCLOB, Types.BLOB, Types.LONGNVARCHAR, Types.LONGVARCHAR, Types.LONGVARBINARY,
                         Types.BINARY, Types.VARBINARY -> {
                        column.setPropertyAnnotation("@Column(isLarge = true)");
                    }
                    default -> column.setPropertyAnnotation("@Column");
                }
                return column;
            }).toList();
            // 确定父类
            var props = columnList.stream().map(Column::getPropertyName).collect(java.util.stream.Collectors.toSet());
            // Chooses the first (most derived) class in the chain whose non-ignored properties all
            // appear among the column property names, otherwise Object.
            Class<?> realSuperClass = Object.class;
            for (var entry : superClassMap.entrySet()) {
                if (props.containsAll(entry.getValue())) {
                    realSuperClass = entry.getKey();
                    break;
                }
            }
            // 排除父类属性
            Set<String> parentProps = superClassMap.get(realSuperClass);
            // Only the columns not inherited from the chosen parent become the entity's own
            // properties. columnList still holds every column.
            var columns = columnList.stream().filter(it -> !parentProps.contains(it.getPropertyName())).toList();
            // 主键字段
            var primaryKeys = columnList.stream().filter(Column::isPrimaryKey).toList();
            // Extra imports the entity needs for key types, key generators and the data source
            // constant.
            var quotes = new ArrayList<String>();
            if (!primaryKeys.isEmpty()) {
                quotes.add("com.mybatisflex.annotation.Id");
                // A single key gets a key strategy. Auto-increment uses KeyType.Auto, a VARCHAR of
                // size 32 uses the uuid generator, and any other key gets a plain @Id. Composite
                // keys each get a plain @Id.
                if (primaryKeys.size() == 1) {
                    Column primaryKey = primaryKeys.getFirst();
                    if (primaryKey.isAutoIncrement()) {
                        quotes.add("com.mybatisflex.annotation.KeyType");
                        primaryKey.setPropertyAnnotation("@Id(keyType = KeyType.Auto)");
                    } else if (primaryKey.getType() == Types.VARCHAR && primaryKey.getSize() == 32L) {
                        quotes.add("com.mybatisflex.annotation.KeyType");
                        quotes.add("com.mybatisflex.core.keygen.KeyGenerators");
                        primaryKey.setPropertyAnnotation("@Id(keyType = KeyType.Generator, value = KeyGenerators.uuid)");
                    } else {
                        primaryKey.setPropertyAnnotation("@Id");
                    }
                } else {
                    for (Column primaryKey : primaryKeys) {
                        primaryKey.setPropertyAnnotation("@Id");
                    }
                }
            }
            // 设置数据源
            if (dsClass != null && dsName != null) {
                // Looks for a public static final field in dsClass whose value equals dsName. With
                // a constant SLAVE holding "slave" and dsName "slave", the annotation refers to
                // DS.SLAVE instead of a string literal.
                Field field = Stream.of(ClassUtil.getDeclaredFields(dsClass)).filter(it -> {
                    if (ModifierUtil.hasAllModifiers(it, FINAL, STATIC, PUBLIC)) {
                        try {
                            return Objects.equals(dsName, it.get(null));
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    return false;
                }).findFirst().orElse(null);
                if (field == null) {
                    // No matching constant only prints a warning, and the data source name is
                    // written as a string literal.
                    System.err.println("未在 " + dsClass + " 里找到数据源 " + dsName);
                    table.setAnnotation("@Table(value = \"" + table.getName() + "\", dataSource = \"" + dsName + "\")");
                } else {
                    quotes.add(dsClass.getName());
                    table.setAnnotation("@Table(value = \"" + table.getName() + "\", dataSource = " + dsClass.getSimpleName() + "." + field.getName() + ")");
                }
            } else {
                table.setAnnotation("@Table(\"" + table.getName() + "\")");
            }
            // Gives the class name stem, so sys_user becomes SysUser.
            String name = StrUtil.upperFirst(StrUtil.toCamelCase(table.getName().toLowerCase()));
            // NOOP escaping keeps characters such as quotes and angle brackets in annotations from
            // being HTML-escaped in the generated code.
            Handlebars handlebars = new Handlebars().with(EscapingStrategy.NOOP);
            // The entity template gets all columns plus the non-inherited props. serial is true
            // when the chosen parent is not Serializable, and imports come from each own column's
            // type plus the fixed and collected entries.
            Template.builder()
                    .handlebars(handlebars)
                    .table(table)
                    .columns(columnList)
                    .props(columns)
                    .outputPath(outputPath)
                    .location("Entity")
                    .className(basePackage + ".entity." + name)
                    .superClass(realSuperClass.getName())
                    .serial(!Serializable.class.isAssignableFrom(realSuperClass))
                    .quotes(columns.stream().map(Column::getPropertyImport).toList())
                    .quote("java.io.Serial")
                    .quote("lombok.*")
                    .quote("com.mybatisflex.annotation.Column")
                    .quote("com.mybatisflex.annotation.Table")
                    .quotes(quotes)
                    .generate();
            // The mapper builds on the fixed BasicMapper type and imports the entity class
            // generated above.
            Template.builder()
                    .handlebars(handlebars)
                    .outputPath(outputPath)
                    .location("Mapper")
                    .name(name)
                    .superClass("io.gitee.dreamare.basic.mapper.BasicMapper")
                    .quote(basePackage + ".entity." + name)
                    .className(basePackage + ".mapper." + name + "Mapper")
                    .generate();
            // The service imports both the entity and the mapper produced above.
            Template.builder()
                    .handlebars(handlebars)
                    .outputPath(outputPath)
                    .location("Service")
                    .name(name)
                    .quote(basePackage + ".entity." + name)
                    .quote(basePackage + ".mapper." + name + "Mapper")
                    .superClass("io.gitee.dreamare.basic.service.BasicService")
                    .quote("org.springframework.stereotype.Service")
                    .className(basePackage + ".service." + name + "Service")
                    .generate();
            // The controller imports the service generated above along with the Spring and Jakarta
            // annotations it uses.
            Template.builder()
                    .handlebars(handlebars)
                    .outputPath(outputPath)
                    .location("Controller")
                    .name(name)
                    .quote(basePackage + ".service." + name + "Service")
                    .superClass("io.gitee.dreamare.basic.controller.BasicController")
                    .quote("org.springframework.web.bind.annotation.RestController")
                    .quote("org.springframework.web.bind.annotation.RequestMapping")
                    .quote("jakarta.annotation.Resource")
                    .className(basePackage + ".controller." + name + "Controller")
                    .generate();
        }

    }

}
