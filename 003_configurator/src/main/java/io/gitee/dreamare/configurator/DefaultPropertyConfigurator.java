/*
 * Loads every dreamare.def file on the classpath as YAML and adds its property sources at the
 * lowest precedence, so they act as defaults that other sources override. before() returns the
 * base DreamareConfigurator type itself rather than a specific configurator.
 */
package io.gitee.dreamare.configurator;

import com.google.auto.service.AutoService;

import io.gitee.dreamare.core.DreamareConfigurator;

import java.util.List;

import org.springframework.boot.env.YamlPropertySourceLoader;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternResolver;

@AutoService(DreamareConfigurator.class)
public class DefaultPropertyConfigurator implements DreamareConfigurator {

    @Override
    public void configure(Context ctx) throws Throwable {
        ResourcePatternResolver resolver = ctx.resolver();
        // The classpath*: prefix collects the file from every jar and directory on the classpath,
        // not only the first match.
        var resources = resolver.getResources("classpath*:/dreamare.def");
        YamlPropertySourceLoader loader = new YamlPropertySourceLoader();
        for (Resource resource : resources) {
            // The resource description becomes the property source name, so files from different
            // locations get distinct names.
            List<PropertySource<?>> sources = loader.load(resource.getDescription(), resource);
            for (PropertySource<?> source : sources) {
                ctx.addLastOrReplace(source);
            }
        }
    }

    @Override
    public List<Class<? extends DreamareConfigurator>> before() {
        return List.of(DreamareConfigurator.class);
    }
}
