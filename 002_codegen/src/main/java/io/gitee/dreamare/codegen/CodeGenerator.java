/*
 * Collects JDBC connection settings and generation options through a fluent Builder, then drives
 * per-table source generation from that builder's state. The static init seeds url, username and
 * password. Builder.generate() fills defaults and, when no table was added, reads table names from
 * standard input. It then registers a JSON column type handler and opens one single-connection
 * data source that every table's Generator run shares, in list order.
 */
package io.gitee.dreamare.codegen;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.lang.Console;
import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.databind.JsonNode;

import io.gitee.dreamare.basic.entity.BasicEntity;
import io.gitee.dreamare.basic.entity.SysFieldEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;

import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public class CodeGenerator {

    /**
     * Mirror the Builder's settings; they are assigned only through the package-private
     * constructor below.
     */
    private String url;
    private String username;
    private String password;

    private String basePackage;
    private String outputPath;

    private List<String> tables;
    private Class<? extends BasicEntity> superClass;

    private String dsName;
    private Class<?> dsClass;

    /**
     * Returns a Builder already holding the three connection settings, which generate() requires
     * to be non-null.
     */
    public static CodeGenerator.Builder init(String url, String username, String password) {
        return new CodeGenerator.Builder().url(url).username(username).password(password);
    }

    CodeGenerator(final String url, final String username, final String password,
                  final String basePackage,
                  final String outputPath,
                  final List<String> tables, final Class<? extends BasicEntity> superClass,
                  final String dsName,
                  final Class<?> dsClass) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.basePackage = basePackage;
        this.outputPath = outputPath;
        this.tables = tables;
        this.superClass = superClass;
        this.dsName = dsName;
        this.dsClass = dsClass;
    }

    /**
     * Holds settings across chained calls. generate() writes its defaults and any console input
     * back into these same fields, so a second generate() on one builder reuses the first run's
     * defaults and table list.
     */
    public static class Builder {
        private String url;
        private String username;
        private String password;
        private String basePackage;
        private String outputPath;
        private ArrayList<String> tables;
        private Class<? extends BasicEntity> superClass;
        private String dsName;
        private Class<?> dsClass;

        public void generate() {
            // Checks the connection settings first, so a missing one stops the run before any
            // console prompt or connection attempt.
            Assert.notNull(url, "url is null");
            Assert.notNull(username, "username is null");
            Assert.notNull(password, "password is null");

            if (basePackage == null) {
                basePackage = "io.gitee.dreamare";
            }
            // Relative to the current working directory; running from a module root gives that
            // root plus src/main/java.
            if (outputPath == null) {
                outputPath = new File("src/main/java").getAbsolutePath();
            }
            if (superClass == null) {
                superClass = SysFieldEntity.class;
            }

            // Prompts only when the list is null or empty, and keeps reading until a non-blank
            // line arrives.
            if (CollUtil.isEmpty(tables)) {
                System.out.println("请输入表名，多个使用逗号或空格等分割：");
                Scanner scanner = Console.scanner();
                String line;
                do {
                    line = scanner.nextLine();
                } while (StrUtil.isBlank(line));
                // Splits on runs of ASCII commas, full-width commas or whitespace, so "user， role
                // order" yields user, role and order. A leading separator yields an empty first
                // token, which the blank check drops. Names are appended through table(), so
                // tables is non-null afterwards.
                for (String name : line.split("[,，\\s]+")) {
                    if (StrUtil.isNotBlank(name)) {
                        table(name);
                    }
                }
            }

            // The handler maps columns whose database type name is json, in any letter case, to
            // Jackson's JsonNode class name, and returns null for every other column.
            JdbcTypeMapping.setHandler((column, table) -> {
                if ("json".equalsIgnoreCase(column.getTypeName())) {
                    return JsonNode.class.getName();
                }
                return null;
            });
            // 获取DataSource
            try (SingleConnectionDataSource dataSource = new SingleConnectionDataSource(
                    url,
                    username,
                    password,
                    true)) {
                // All tables reuse one physical connection. The constructor's true argument turns
                // close() on the handed-out connection into a no-op, and the try block closes the
                // real connection after the last table. An exception from one table's generation
                // skips the tables after it.
                for (String table : tables) {
                    Generator.builder(dataSource).basePackage(basePackage)
                             .superClass(superClass)
                             .tableName(table)
                             .outputPath(outputPath)
                             .dsName(dsName)
                             .dsClass(dsClass)
                             .generate();
                }
            }
        }

        Builder() {
        }

        public CodeGenerator.Builder url(final String url) {
            this.url = url;
            return this;
        }

        public CodeGenerator.Builder username(final String username) {
            this.username = username;
            return this;
        }

        public CodeGenerator.Builder password(final String password) {
            this.password = password;
            return this;
        }

        public CodeGenerator.Builder basePackage(final String basePackage) {
            this.basePackage = basePackage;
            return this;
        }

        public CodeGenerator.Builder outputPath(final String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        /**
         * Creates the list on first use; duplicates are kept, so a table added twice is generated
         * twice.
         */
        public CodeGenerator.Builder table(final String table) {
            if (this.tables == null) {
                this.tables = new ArrayList<String>();
            }
            this.tables.add(table);
            return this;
        }

        /**
         * Rejects a null collection, but null elements inside it are appended as given.
         */
        public CodeGenerator.Builder tables(final Collection<? extends String> tables) {
            if (tables == null) {
                throw new NullPointerException("tables cannot be null");
            }
            if (this.tables == null) {
                this.tables = new ArrayList<String>();
            }
            this.tables.addAll(tables);
            return this;
        }

        /**
         * Empties the list without discarding it, so an empty list after this still triggers the
         * console prompt in generate().
         */
        public CodeGenerator.Builder clearTables() {
            if (this.tables != null) {
                this.tables.clear();
            }
            return this;
        }

        public CodeGenerator.Builder superClass(final Class<? extends BasicEntity> superClass) {
            this.superClass = superClass;
            return this;
        }

        public CodeGenerator.Builder dsName(final String dsName) {
            this.dsName = dsName;
            return this;
        }

        public CodeGenerator.Builder dsClass(final Class<?> dsClass) {
            this.dsClass = dsClass;
            return this;
        }

        public String toString() {
            return "CodeGenerator.Builder(url=" + this.url + ", username=" + this.username + ", password=" + this.password + ", basePackage=" + this.basePackage + ", outputPath=" + this.outputPath + ", tables=" + this.tables + ", superClass=" + this.superClass + ", dsName=" + this.dsName + ", dsClass=" + this.dsClass + ")";
        }
    }
}
