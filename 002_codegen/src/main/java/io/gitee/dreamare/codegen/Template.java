/*
 * Turns the builder's fields into a model map and renders one Handlebars template into a Java
 * source file. The nested builder adds generate(), so callers chain setters and end with
 * generate() instead of build(). The package and simple class name come from splitting className
 * at its last dot. The output path mirrors the qualified name.
 */
package io.gitee.dreamare.codegen;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.github.jknack.handlebars.Handlebars;
import com.github.jknack.handlebars.Helper;

import lombok.Builder;
import lombok.Singular;
import lombok.SneakyThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Renders one Handlebars template (location, e.g. "Entity") into
 * outputPath/className-as-folders.java.
 */
@Builder
class Template {

    private Handlebars handlebars;
    private Table table;
    private List<Column> columns;
    private List<Column> props;
    private String outputPath;
    private String location;
    private String className;
    private String superClass;
    private String name;
    private boolean serial;
    @Singular
    private List<String> quotes;

    public static class TemplateBuilder {

        public void generate() {
            build().generate();
        }
    }

    @SneakyThrows
    private void generate() {
        // className must contain a dot; with none, i is -1 and substring(0, -1) throws. For
        // demo.app.entity.DemoItem, package is demo.app.entity and className is DemoItem.
        int i = className.lastIndexOf('.');
        Map<String, Object> model = new HashMap<>();
        model.put("package", className.substring(0, i));
        model.put("className", className.substring(i + 1));
        // java.lang.Object means no extends clause.
        if (superClass != null && !Object.class.getName().equals(superClass)) {
            // subAfter with true keeps the text after the last dot, so a.b.BasicEntity becomes
            // BasicEntity.
            model.put("superClass", StrUtil.subAfter(superClass, '.', true));
        }
        // java.lang types need no import; nested names such as java.lang.annotation.* still do.
        model.put("imports", Stream.concat(quotes.stream(), Stream.of(superClass))
                .filter(Objects::nonNull)
                .filter(it -> !(it.startsWith("java.lang.") && it.lastIndexOf('.') == "java.lang".length()))
                .distinct()
                .sorted()
                .toList());
        model.put("table", table);
        model.put("columns", columns);
        model.put("props", props);
        model.put("name", name);
        model.put("serial", serial);
        // prettyPrint drops the lines that hold only a block tag
        handlebars.prettyPrint(true).registerHelper("lowerFirst", (Helper<String>) (context, options) -> StrUtil.lowerFirst(context));
        String code = handlebars.compile(location).apply(model);
        // Dots become folders, so demo.app.entity.DemoItem is written to
        // outputPath/demo/app/entity/DemoItem.java.
        FileUtil.writeString(code, new File(outputPath, className.replace('.', File.separatorChar) + ".java"), StandardCharsets.UTF_8);
    }
}
