/*
 * Tests the code generator against an in-memory H2 database whose tables are created once before
 * all tests. Generation writes into a temporary folder, then the tests check the written text and
 * sometimes compile every generated file with the system compiler. Generation is reached in three
 * ways: through CodeGenerator's builder, through Generator with a data source, and through table
 * names read from standard input. The refusal cases check the error messages.
 */
package io.gitee.dreamare.codegen;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

public class CodeGeneratorTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after the setup connection
     * closes, so the tables made in tables() stay visible to the generator.
     */
    private static final String URL = "jdbc:h2:mem:codegen;DB_CLOSE_DELAY=-1";

    public static final String MAIN = "main";

    @TempDir
    Path dir;

    @BeforeAll
    static void tables() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "sa", ""); Statement statement = connection.createStatement()) {
            // The xt_ columns are the ones the entity assertions expect to be left out, since the
            // entity extends SysFieldEntity.
            statement.execute("""
                    create table demo_item (
                        id varchar(32) primary key, name varchar(50), birthday date, data json,
                        xt_timestamp timestamp, xt_zxbz varchar(1),
                        xt_lrsj timestamp, xt_lrrxm varchar(50), xt_lrrid varchar(50), xt_lrrbm varchar(50), xt_lrrbmid varchar(50), xt_lrip varchar(50),
                        xt_zhxgsj timestamp, xt_zhxgrxm varchar(50), xt_zhxgrid varchar(50), xt_zhxgrbm varchar(50), xt_zhxgrbmid varchar(50), xt_zhxgip varchar(50),
                        xt_zxyy varchar(200))""");
            statement.execute("comment on table demo_item is '示例'");
            statement.execute("comment on column demo_item.name is '名称'");
            // t_auto has only an auto-increment key and xt_timestamp, which gives the
            // TimestampEntity case. t_pair has a two-column key, and t_bad's array column is the
            // unsupported type.
            statement.execute("create table t_auto (id bigint auto_increment primary key, xt_timestamp timestamp)");
            statement.execute("create table t_plain (id int primary key, amount decimal(10, 2))");
            statement.execute("create table t_pair (a int, b varchar(10), primary key (a, b))");
            statement.execute("create table t_bad (tags int array)");
        }
    }

    private String read(String path) throws Exception {
        return Files.readString(dir.resolve("demo/app/" + path + ".java"));
    }

    /**
     * Compiles every .java file under the temp folder into dir/classes, using the test classpath;
     * run returns 0 on success, and -proc:full keeps annotation processing enabled.
     */
    private void compiles() throws Exception {
        List<String> args = new ArrayList<>(List.of("-proc:full", "-cp", System.getProperty("java.class.path"), "-d", dir.resolve("classes").toString()));
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(it -> it.toString().endsWith(".java")).forEach(it -> args.add(it.toString()));
        }
        assertThat(ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(String[]::new))).isZero();
    }

    /**
     * Every generated file lands under dir/demo/app, which read() resolves against.
     */
    private CodeGenerator.Builder init() {
        return CodeGenerator.init(URL, "sa", "").basePackage("demo.app").outputPath(dir.toString());
    }

    @Test
    void writesFourSourcesThatCompile() throws Exception {
        init().table("DEMO_ITEM").generate();
        String entity = read("entity/DemoItem");
        assertThat(entity).contains(" * 示例\n", " * NAME：名称\n", "@Table(\"DEMO_ITEM\")", "public class DemoItem extends SysFieldEntity {",
                "@Id(keyType = KeyType.Generator, value = KeyGenerators.uuid)\n    private String id;", "private LocalDate birthday;", "private JsonNode data;")
                .doesNotContain("xtLrsj", "xtTimestamp", "Serializable");
        assertThat(read("mapper/DemoItemMapper")).contains("public interface DemoItemMapper extends BasicMapper<DemoItem> {");
        assertThat(read("service/DemoItemService")).contains("public class DemoItemService extends BasicService<DemoItemMapper, DemoItem> {");
        assertThat(read("controller/DemoItemController")).contains("@RequestMapping(\"demoItem\")", "private DemoItemService demoItemService;");
        compiles();
    }

    @Test
    void baseEntityAndKeyAnnotations() throws Exception {
        // With dsClass set to this class, the @Table refers to the constant
        // CodeGeneratorTest.MAIN. The T_PLAIN case below uses String.class and gets the literal
        // "other".
        init().table("T_AUTO").table("T_PAIR").dsName(MAIN).dsClass(CodeGeneratorTest.class).generate();
        assertThat(read("entity/TAuto")).contains("class TAuto extends TimestampEntity {", "@Id(keyType = KeyType.Auto)\n    private Long id;")
                .contains("@Table(value = \"T_AUTO\", dataSource = CodeGeneratorTest.MAIN)").doesNotContain("xtTimestamp");
        assertThat(read("entity/TPair")).contains("class TPair extends BasicEntity {", "@Id\n    private Integer a;", "@Id\n    private String b;");
        compiles();

        // suppressClose true lets the generator close its connection without ending the shared
        // one; try-with-resources closes it afterwards.
        try (var dataSource = new SingleConnectionDataSource(URL, "sa", "", true)) {
            Generator.builder(dataSource).basePackage("demo.app").outputPath(dir.toString()).tableName("T_PLAIN").dsName("other").dsClass(String.class).generate();
        }
        // T_PLAIN has no xt_ columns, so its entity has no base class and implements Serializable
        // itself.
        assertThat(read("entity/TPlain")).contains("public class TPlain implements Serializable {", "import java.io.Serializable;",
                "@Id\n    private Integer id;", "private BigDecimal amount;", "@Table(value = \"T_PLAIN\", dataSource = \"other\")")
                .doesNotContain("EqualsAndHashCode");
    }

    @Test
    void tableNamesTypedAtTheConsole() throws Exception {
        InputStream in = System.in;
        // The input is a blank first line, then two names with leading spaces split by a
        // full-width comma; both files must appear, so blank lines and that separator are
        // accepted.
        System.setIn(new ByteArrayInputStream("\n  T_AUTO，T_PLAIN\n".getBytes(StandardCharsets.UTF_8)));
        try {
            init().generate();
        } finally {
            // Restored in finally so that later tests read the real standard input.
            System.setIn(in);
        }
        assertThat(dir.resolve("demo/app/entity/TAuto.java")).exists();
        assertThat(dir.resolve("demo/app/controller/TPlainController.java")).exists();
    }

    @Test
    void refusals() {
        assertThatThrownBy(() -> init().table("NO_SUCH").generate()).hasMessage("表不存在：NO_SUCH");
        // T_P% matches both T_PAIR and T_PLAIN, and more than one match is refused.
        assertThatThrownBy(() -> init().table("T_P%").generate()).hasMessageStartingWith("表重复：").hasMessageContaining("T_PAIR");
        assertThatThrownBy(() -> init().table("T_BAD").generate()).hasMessageStartingWith("不支持的jdbc类型: ");
    }
}
