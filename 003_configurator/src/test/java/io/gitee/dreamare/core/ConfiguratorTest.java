/*
 * Starts the test application with different configuration files and checks what the configurators
 * put into the environment and into MyBatis-Flex. The files are written into a temporary folder
 * and passed with --dreamare.config; without that argument the classpath default applies. The
 * tests cover property precedence, data source merging and defaults, configurator order, startup
 * refusals and reload.
 */
package io.gitee.dreamare.core;

import com.mybatisflex.core.FlexGlobalConfig;

import io.gitee.dreamare.configurator.app.ConfigApp;
import io.gitee.dreamare.configurator.app.Thing;
import io.gitee.dreamare.configurator.app.ThingMapper;
import io.gitee.dreamare.configurator.DataSourceConfigurator;
import io.gitee.dreamare.configurator.DefaultPropertyConfigurator;
import io.gitee.dreamare.configurator.MyBatisFlexConfigurator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

@ExtendWith(OutputCaptureExtension.class)
class ConfiguratorTest {

    @TempDir
    Path dir;

    private ConfigurableApplicationContext start(String... args) {
        // MyBatis-Flex keeps the first application's configuration as its default for the whole JVM
        FlexGlobalConfig.getGlobalConfigs().clear();
        // main(ConfigApp.class) sets the class that Context.applicationClass() returns, and NONE
        // starts no web server.
        return new SpringApplicationBuilder(ConfigApp.class).main(ConfigApp.class).web(WebApplicationType.NONE).run(args);
    }

    private String config(String name, String project) throws Exception {
        Path file = dir.resolve(name + ".xml");
        // Each file defines one shared h2 entry on an in-memory database named after the file, and
        // places the given markup inside the demo project.
        Files.writeString(file, "<config><dataSources><h2 url=\"jdbc:h2:mem:" + name + "\" username=\"sa\" password=\"\"/></dataSources>"
                + "<project><demo>" + project + "</demo></project></config>");
        // file.toUri() gives a file: URL, which the resource resolver accepts as a location.
        return "--dreamare.config=" + file.toUri();
    }

    @Test
    void startsWithItsConfigFile(CapturedOutput output) {
        try (ConfigurableApplicationContext context = start()) {
            ConfigurableEnvironment env = context.getEnvironment();
            // The expected values show which source wins: some.key resolves to the project's
            // value, other.key to the application's, and def.only to the default.
            assertThat(env.getProperty("some.key")).isEqualTo("project");
            assertThat(env.getProperty("other.key")).isEqualTo("app");
            assertThat(env.getProperty("def.only")).isEqualTo("def");
            // ref and the project's own attributes merge over /config/dataSources
            assertThat(env.getProperty("mybatis-flex.datasource.main.username")).isEqualTo("sa");
            assertThat(env.getProperty("mybatis-flex.datasource.main.url")).startsWith("jdbc:h2:mem:cfg;");
            assertThat(env.getProperty("mybatis-flex.datasource.other.url")).isEqualTo("jdbc:h2:mem:other");
            // The default key lands in MyBatis-Flex's global config, which start() cleared first.
            assertThat(FlexGlobalConfig.getDefaultConfig().getDataSource().getDefaultDataSourceKey()).isEqualTo("main");

            ThingMapper mapper = context.getBean(ThingMapper.class);
            Thing thing = new Thing();
            thing.id = 1;
            thing.name = "one";
            // A mapper round trip confirms that the configured data source and mapper scanning
            // work.
            mapper.insert(thing);
            assertThat(mapper.selectOneById(1).name).isEqualTo("one");
            assertThat(output.getOut()).contains("数据源 main 检查: true", "数据源 other 检查: true");
        }
    }

    @Test
    void defaultPropertiesComeFirstAndMapperScanAfterDataSources() {
        // Orders the configurators the real ServiceLoader finds, without starting an application.
        List<Class<?>> order = DreamareEnvironmentPostProcessor.sort(ServiceLoader.load(DreamareConfigurator.class))
                .stream().<Class<?>>map(Object::getClass).toList();
        assertThat(order.getFirst()).isEqualTo(DefaultPropertyConfigurator.class);
        assertThat(order.indexOf(MyBatisFlexConfigurator.class)).isGreaterThan(order.indexOf(DataSourceConfigurator.class));
    }

    @Test
    void dataSourceRefusalsStopStartUp() throws Exception {
        // Four invalid data source lists, each of which must stop start-up with its own message:
        // an unnamed entry, two defaults, none marked default, and a repeated name.
        assertThatThrownBy(() -> start(config("a", "<dataSource ref=\"h2\"/>")))
                .hasMessage("demo 的第 1 个数据源未命名");
        assertThatThrownBy(() -> start(config("b", "<dataSource name=\"x\" ref=\"h2\" default=\"true\"/><dataSource name=\"y\" ref=\"h2\" default=\"true\"/>")))
                .hasMessage("demo 配置了多个默认数据源");
        assertThatThrownBy(() -> start(config("c", "<dataSource name=\"x\" ref=\"h2\"/><dataSource name=\"y\" ref=\"h2\"/>")))
                .hasMessage("demo 未配置默认数据源");
        assertThatThrownBy(() -> start(config("d", "<dataSource name=\"x\" ref=\"h2\" default=\"true\"/><dataSource name=\"x\" ref=\"h2\"/>")))
                .hasMessage("demo 的数据源名称重复：x");
    }

    @Test
    void loneDataSourceIsDefaultAndReloadReplacesProjectSource(CapturedOutput output) throws Exception {
        // A single data source with no default flag becomes the default.
        String arg = config("lone", "<dataSource name=\"solo\" ref=\"h2\"/>");
        try (ConfigurableApplicationContext context = start(arg)) {
            assertThat(FlexGlobalConfig.getDefaultConfig().getDataSource().getDefaultDataSourceKey()).isEqualTo("solo");
            assertThat(output.getOut()).contains("数据源 solo 检查: true");

            ConfigurableEnvironment env = context.getEnvironment();
            assertThat(env.getProperty("some.key")).isEqualTo("app");
            // The rewritten file drops the data sources and sets some.key on the project; reload
            // then reruns only the reloadable configurators on this live environment.
            Files.writeString(dir.resolve("lone.xml"), "<config><project><demo some.key=\"reloaded\"/></project></config>");
            DreamareEnvironmentPostProcessor.reload(env);
            assertThat(env.getProperty("some.key")).isEqualTo("reloaded");
            // Reload must replace project.property rather than add a second copy.
            assertThat(env.getPropertySources().stream().filter(s -> s.getName().equals("project.property"))).hasSize(1);
        }
    }
}
