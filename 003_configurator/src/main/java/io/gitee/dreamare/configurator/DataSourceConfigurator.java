/*
 * Turns the current project's data source entries from the configuration tree into
 * mybatis-flex.datasource.<name>.<key> properties. Each entry is merged over a shared definition
 * found at /config/dataSources/<ref or name>. Names are checked, and exactly one default is
 * required. The default data source is written first.
 */
package io.gitee.dreamare.configurator;

import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.ObjUtil;
import cn.hutool.core.util.StrUtil;

import com.google.auto.service.AutoService;

import io.gitee.dreamare.core.DreamareConfigurator;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据源配置器
 */
@AutoService(DreamareConfigurator.class)
public class DataSourceConfigurator implements DreamareConfigurator {

    @Override
    public void configure(Context ctx) {
        String projectName = ctx.projectName();
        List<Map<String, String>> list = ctx.attrsList("/config/project/" + projectName + "/dataSource");
        if (list.isEmpty()) {
            return;
        }
        HashMap<String, Map<String, String>> dataSourceMap = new HashMap<>();
        String name;
        String defaultName = null;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Map<String, String> item = list.get(i);
            // The name, ref and default keys are removed from the entry so that they are not
            // emitted as data source properties by the putAll below.
            name = item.remove("name");
            String ref = item.remove("ref");
            String isDefault = item.remove("default");
            if (StrUtil.isBlank(name)) {
                throw new RuntimeException(projectName + " 的第 " + (i + 1) + " 个数据源未命名");
            }
            // A lone entry becomes the default even without a default flag; with several entries,
            // a second flagged entry throws here.
            if (BooleanUtil.toBoolean(isDefault) || size == 1) {
                if (defaultName != null) {
                    throw new RuntimeException(projectName + " 配置了多个默认数据源");
                }
                defaultName = name;
            }
            if (dataSourceMap.containsKey(name)) {
                throw new RuntimeException(projectName + " 的数据源名称重复：" + name);
            }
            // A blank ref falls back to the entry's own name, and the entry's remaining attributes
            // override the shared definition's values.
            Map<String, String> dataSource = ctx.attrs("/config/dataSources/" + ObjUtil.defaultIfBlank(ref, name));
            dataSource.putAll(item);
            dataSourceMap.put(name, dataSource);
        }
        if (defaultName == null) {
            throw new RuntimeException(projectName + " 未配置默认数据源");
        }

        // 默认数据源排在最前
        String target = defaultName;
        // The sort key is false only for the default, and false orders before true; for example,
        // with names a and b and default b, b's properties are written first and the rest follow
        // in HashMap order.
        dataSourceMap
                .entrySet()
                .stream()
                .sorted(Comparator.comparing(s -> !target.equals(s.getKey())))
                .forEach(item -> item
                        .getValue()
                        .forEach((key, value) ->
                                ctx.property("mybatis-flex.datasource." + item.getKey() + "." + key, value)));
    }
}
