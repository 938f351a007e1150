/*
 * Exposes the attributes of the current project's configuration node as a property source named
 * project.property at the highest precedence, replacing any earlier one of that name.
 * supportReload returns true, so this can be applied again on reload.
 */
package io.gitee.dreamare.configurator;

import com.google.auto.service.AutoService;

import io.gitee.dreamare.core.DreamareConfigurator;

import java.util.Map;

import org.springframework.boot.env.OriginTrackedMapPropertySource;

/**
 * 项目附加属性
 */
@AutoService(DreamareConfigurator.class)
public class ProjectPropertyConfigurator implements DreamareConfigurator {

    private static final String NAME = "project.property";

    @Override
    public void configure(Context ctx) {
        String projectName = ctx.projectName();
        Map<String, String> project = ctx.attrs("/config/project/" + projectName);
        ctx.addFirstOrReplace(new OriginTrackedMapPropertySource(NAME, project));
    }

    @Override
    public boolean supportReload() {
        return true;
    }
}
