/*
 * Enables MyBatis-Flex only when mybatis-flex.datasource properties exist, which
 * DataSourceConfigurator writes and which after() orders this configurator behind. It stores the
 * application class's package as the mapper scan base and imports a Spring class that scans there.
 * At startup, that class opens a connection to each registered data source and logs whether the
 * connection is valid.
 */
package io.gitee.dreamare.configurator;

import com.google.auto.service.AutoService;
import com.mybatisflex.core.BaseMapper;
import com.mybatisflex.core.FlexGlobalConfig;
import com.mybatisflex.core.datasource.FlexDataSource;

import io.gitee.dreamare.core.DreamareConfigurator;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.jdbc.datasource.DataSourceUtils;

@AutoService(DreamareConfigurator.class)
public class MyBatisFlexConfigurator implements DreamareConfigurator {

    private static final Logger log = LoggerFactory.getLogger(MyBatisFlexConfigurator.class);

    private static final String NAME = "mybatis-flex-configurator.base-package";

    @Override
    public void configure(Context ctx) {
        // All properties under the prefix are bound; an empty result means no data source was
        // configured, and nothing is imported.
        Properties properties = ctx.prop2bean("mybatis-flex.datasource", Properties.class);
        if (properties.isEmpty()) {
            return;
        }
        // This must be set before the import, because the @MapperScan placeholder below resolves
        // from this property.
        ctx.property(NAME, ctx.applicationClass().getPackageName());
        ctx.importSpring(MyBatisFlexConfigurator.Import.class);
    }

    @Override
    public List<Class<? extends DreamareConfigurator>> after() {
        return List.of(DataSourceConfigurator.class);
    }

    /**
     * The marker interface limits scanning to interfaces extending BaseMapper.
     */
    @MapperScan(basePackages = "${mybatis-flex-configurator.base-package}", markerInterface = BaseMapper.class)
    static class Import implements ApplicationRunner {

        @Override
        public void run(ApplicationArguments args) throws Exception {
            FlexDataSource dataSource = FlexGlobalConfig.getDefaultConfig().getDataSource();
            for (Map.Entry<String, DataSource> item : dataSource.getDataSourceMap().entrySet()) {
                String key = item.getKey();
                DataSource value = item.getValue();
                try (final Connection connection = DataSourceUtils.getConnection(value)) {
                    // In JDBC, a timeout of 0 means isValid waits without a time limit;
                    // try-with-resources closes the connection afterwards.
                    log.info("数据源 {} 检查: {}",key,connection.isValid(0));
                }
            }
        }
    }
}
