/*
 * Defines a startup hook that turns a central XML configuration file into Spring properties,
 * together with the Context each hook receives. Context parses the file named by dreamare.config
 * once and evaluates XPath paths against it into attribute maps. It writes properties into a
 * single map-backed source placed first in the environment, so those values override later
 * sources. It can also bind a prefix to a bean, add or replace whole property sources, and
 * register extra configuration classes. Hooks declare their relative order through before() and
 * after().
 */
package io.gitee.dreamare.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.springframework.beans.BeanUtils;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * 配置器：Spring Boot 启动时按 before()/after() 的顺序依次运行，把中心配置文件转为 Spring 属性
 */
public interface DreamareConfigurator {

    /**
     * The runner in this document rethrows runtime exceptions unchanged and wraps any other
     * Throwable in IllegalStateException.
     */
    void configure(Context ctx) throws Throwable;

    /**
     * 本配置器先于这些类型的所有其它配置器运行
     */
    default List<Class<? extends DreamareConfigurator>> before() {
        return List.of();
    }

    /**
     * 本配置器晚于这些类型的所有其它配置器运行
     */
    default List<Class<? extends DreamareConfigurator>> after() {
        return List.of();
    }

    /**
     * 重新加载配置文件时是否再次运行
     */
    default boolean supportReload() {
        return false;
    }

    /**
     * 配置器的运行环境：项目、配置文件（dreamare.config，默认 classpath:dreamare.xml）和 Spring 环境
     */
    final class Context {

        /**
         * 配置器自己的属性源，排在 application.yml 之前
         */
        private static final String NAME = "dreamare.property";

        private final ConfigurableEnvironment environment;
        private final SpringApplication application;
        private final ResourcePatternResolver resolver;
        private final Document document;
        private final Map<String, Object> properties;

        Context(ConfigurableEnvironment environment, SpringApplication application) throws Exception {
            this.environment = environment;
            this.application = application;
            // On reload application is null, and the resolver then uses the default class loader.
            this.resolver = new PathMatchingResourcePatternResolver(application == null ? null : application.getClassLoader());
            Resource config = resolver.getResource(environment.getProperty("dreamare.config", "classpath:dreamare.xml"));
            // A missing file leaves document null, and every lookup then returns empty results
            // instead of failing.
            this.document = config.exists() ? DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config.getInputStream()) : null;
            MutablePropertySources sources = environment.getPropertySources();
            // On reload the environment already holds this source, so it is reused and earlier
            // values stay unless they are overwritten.
            if (!sources.contains(NAME)) {
                sources.addFirst(new MapPropertySource(NAME, new LinkedHashMap<>()));
            }
            // properties is the source's own backing map, so each property() call is visible in
            // the environment at once.
            this.properties = ((MapPropertySource) sources.get(NAME)).getSource();
        }

        public String projectName() {
            return environment.getProperty("spring.application.name");
        }

        public Class<?> applicationClass() {
            // Usable only at startup, since application is null on reload.
            return application.getMainApplicationClass();
        }

        public ResourcePatternResolver resolver() {
            return resolver;
        }

        /**
         * @param path 从根元素开始的路径，如 /config/project/demo/dataSource
         * @return 第一个匹配元素的属性，没有时为空
         */
        public Map<String, String> attrs(String path) {
            List<Map<String, String>> list = attrsList(path);
            // Returns a new empty map when nothing matches, so callers need no null check; with
            // two matching elements the first in document order is used.
            return list.isEmpty() ? new LinkedHashMap<>() : list.getFirst();
        }

        /**
         * @return 每个匹配元素的属性，按文档顺序
         */
        public List<Map<String, String>> attrsList(String path) {
            List<Map<String, String>> list = new ArrayList<>();
            if (document == null) {
                return list;
            }
            try {
                // Bad XPath syntax, or a result that is not a node set, ends in the
                // IllegalArgumentException below.
                NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, document, XPathConstants.NODESET);
                for (int i = 0; i < nodes.getLength(); i++) {
                    Map<String, String> attrs = new LinkedHashMap<>();
                    NamedNodeMap map = nodes.item(i).getAttributes();
                    for (int j = 0; j < map.getLength(); j++) {
                        attrs.put(map.item(j).getNodeName(), map.item(j).getNodeValue());
                    }
                    list.add(attrs);
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("配置路径错误：" + path, e);
            }
            return list;
        }

        public void property(String name, Object value) {
            properties.put(name, value);
        }

        public <T> T prop2bean(String prefix, Class<T> type) {
            // Binds the properties under prefix onto type; when nothing is bound it falls back to
            // the no-argument constructor, so the result is not null.
            return Binder.get(environment).bind(prefix, Bindable.of(type)).orElseGet(() -> BeanUtils.instantiateClass(type));
        }

        /**
         * An existing source with the same name is replaced in place, otherwise the new one goes
         * first; repeated calls therefore keep one source per name.
         */
        public void addFirstOrReplace(PropertySource<?> source) {
            MutablePropertySources sources = environment.getPropertySources();
            if (sources.contains(source.getName())) {
                sources.replace(source.getName(), source);
            } else {
                sources.addFirst(source);
            }
        }

        /**
         * Same rule, but a new source goes last, below all existing sources.
         */
        public void addLastOrReplace(PropertySource<?> source) {
            MutablePropertySources sources = environment.getPropertySources();
            if (sources.contains(source.getName())) {
                sources.replace(source.getName(), source);
            } else {
                sources.addLast(source);
            }
        }

        /**
         * 交给 Spring 作为配置类处理
         */
        public void importSpring(Class<?> type) {
            // Adds type to the application's primary sources; this is not possible on reload,
            // where application is null.
            application.addPrimarySources(List.of(type));
        }
    }
}
