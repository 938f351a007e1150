/*
 * Runs each DreamareConfigurator found by ServiceLoader in dependency order against one shared
 * Context. At startup all of them run; on reload only those whose supportReload() is true. The
 * ordering is a stable topological sort.
 */
package io.gitee.dreamare.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Predicate;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.config.ConfigDataEnvironmentPostProcessor;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 在应用自身的配置加载之后，运行 ServiceLoader 找到的全部配置器
 */
public class DreamareEnvironmentPostProcessor implements EnvironmentPostProcessor, Ordered {

    @Override
    public int getOrder() {
        // Runs one step after Boot's config-data processor, so the application's own config files
        // are already in the environment when Context reads it.
        return ConfigDataEnvironmentPostProcessor.ORDER + 1;
    }

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        run(environment, application, configurator -> true);
    }

    /**
     * 重新读取配置文件，对运行中的环境再次运行支持重载的配置器
     */
    public static void reload(ConfigurableEnvironment environment) {
        run(environment, null, DreamareConfigurator::supportReload);
    }

    private static void run(ConfigurableEnvironment environment, SpringApplication application, Predicate<DreamareConfigurator> filter) {
        try {
            DreamareConfigurator.Context ctx = new DreamareConfigurator.Context(environment, application);
            for (DreamareConfigurator configurator : sort(ServiceLoader.load(DreamareConfigurator.class))) {
                if (filter.test(configurator)) {
                    configurator.configure(ctx);
                }
            }
        } catch (Throwable e) {
            // Runtime exceptions pass through with their messages; checked exceptions and Errors
            // are wrapped.
            throw e instanceof RuntimeException r ? r : new IllegalStateException(e);
        }
    }

    /**
     * X.before() 中的类型：X 先于该类型的其它配置器；X.after() 中的类型：X 晚于它们
     */
    static List<DreamareConfigurator> sort(Iterable<DreamareConfigurator> configurators) {
        List<DreamareConfigurator> rest = new ArrayList<>();
        configurators.forEach(rest::add);
        // Sorting by class name first makes the result independent of ServiceLoader's discovery
        // order wherever no constraint applies.
        rest.sort(Comparator.comparing(it -> it.getClass().getName()));
        List<DreamareConfigurator> sorted = new ArrayList<>();
        while (!rest.isEmpty()) {
            // Takes the first remaining configurator that no other remaining one must precede;
            // with A.after() = [B], B comes out first. If none qualifies, the constraints form a
            // cycle.
            DreamareConfigurator next = rest.stream()
                    .filter(x -> rest.stream().noneMatch(y -> y != x && runsBefore(y, x)))
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("配置器的顺序有循环：" + rest));
            rest.remove(next);
            sorted.add(next);
        }
        return sorted;
    }

    private static boolean runsBefore(DreamareConfigurator a, DreamareConfigurator b) {
        // isInstance also matches subclasses of a listed type.
        return a.before().stream().anyMatch(type -> type.isInstance(b)) || b.after().stream().anyMatch(type -> type.isInstance(a));
    }
}
