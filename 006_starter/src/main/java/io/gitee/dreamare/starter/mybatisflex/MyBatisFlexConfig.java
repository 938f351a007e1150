package io.gitee.dreamare.starter.mybatisflex;

import com.mybatisflex.core.FlexGlobalConfig;
import com.mybatisflex.core.logicdelete.LogicDeleteManager;
import com.mybatisflex.core.table.TableInfo;
import com.mybatisflex.core.table.TableInfoFactory;

import io.gitee.dreamare.basic.mapper.BasicMapper;

import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;

/**
 * MyBatis的配置类
 */
@ConditionalOnClass(BasicMapper.class)
public class MyBatisFlexConfig {

    /**
     * 构造器：使mybatis-flex中的审计字段自动填充生效
     */
    private MyBatisFlexConfig(List<BasicMapper<?>> mappers) {
        //获取mybatis-flex的配置实例
        final FlexGlobalConfig config = FlexGlobalConfig.getDefaultConfig();
        //创建系统字段自动填充处理器
        final SysFieldHandler sysFieldHandler = new SysFieldHandler();
        //循环所有mapper，得到实体类，为实体类注册自动填充的处理器
        for (final BasicMapper<?> mapper : mappers) {
            //创建表信息对象
            final TableInfo tableInfo = TableInfoFactory.ofMapperClass(mapper.getClass());
            //得到实体类类型
            final Class<?> type = tableInfo.getEntityClass();
            //注册insert自动填充处理器
            config.registerInsertListener(sysFieldHandler, type);
            //注册update自动填充处理器
            config.registerUpdateListener(sysFieldHandler, type);
        }

        //注册逻辑删除处理器
        LogicDeleteManager.setProcessor(sysFieldHandler);
    }

}
