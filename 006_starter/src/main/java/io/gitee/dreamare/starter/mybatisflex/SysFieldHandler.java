/*
 * Fills audit columns before MyBatis-Flex inserts or updates an entity, and adds matching columns
 * to the SQL of logical deletes. MyBatisFlexConfig registers a single instance as the insert and
 * update listener for the entity of each BasicMapper it receives, and as the global logic-delete
 * processor. A SysFieldEntity gets time, client IP, account, name, and org code and name from the
 * current UserSession, and a TimestampEntity gets a timestamp; an entity can be both. The
 * keepSysField flag is checked on insert and update but not in buildLogicDeletedSet.
 */
package io.gitee.dreamare.starter.mybatisflex;

import com.mybatisflex.annotation.InsertListener;
import com.mybatisflex.annotation.UpdateListener;
import com.mybatisflex.core.dialect.IDialect;
import com.mybatisflex.core.logicdelete.impl.DefaultLogicDeleteProcessor;
import com.mybatisflex.core.table.TableInfo;
import com.mybatisflex.core.util.LambdaGetter;
import com.mybatisflex.core.util.LambdaUtil;

import io.gitee.dreamare.basic.entity.BasicEntity;
import io.gitee.dreamare.basic.entity.SysFieldEntity;
import io.gitee.dreamare.basic.entity.TimestampEntity;
import io.gitee.dreamare.basic.service.BasicService;
import io.gitee.dreamare.model.UserSession;
import io.gitee.dreamare.thread.ApiModule;
import io.gitee.dreamare.thread.ThreadContext;

import java.time.LocalDateTime;

/**
 * 系统审计字段自动填充处理器
 */
class SysFieldHandler extends DefaultLogicDeleteProcessor implements InsertListener, UpdateListener, ApiModule {

    /**
     * 实体类新增前处理
     * @param object 实体类对象
     */
    @Override
    public void onInsert(final Object object) {
        //如果实体类继承了BasicEntity类，且标记为保持审计字段不变，则直接跳过
        if (object instanceof final BasicEntity e && e.isKeepSysField()) {
            // Returning early keeps whatever audit and timestamp values the object already holds;
            // the flag is read only from BasicEntity subclasses.
            return;
        }

        //当前时间
        final var now = LocalDateTime.now();

        //如果是系统字段类，设置系统字段
        if (object instanceof final SysFieldEntity sysFieldEntity) {
            //获得用户身份信息
            final var session = this.getSession();
            //设置系统字段
            this.setSysInsert(sysFieldEntity, session, now);
            // A new row also gets its last-modified fields from the same now, so its created and
            // modified times are equal right after insert.
            this.setSysUpdate(sysFieldEntity, session, now);
        }
        //如果是时间戳类，设置时间戳
        if (object instanceof final TimestampEntity t) {
            // This check is independent of the SysFieldEntity one, so an entity implementing both
            // gets audit fields and the timestamp from the same now.
            this.setTimestamp(t, now);
        }
    }

    /**
     * 实体类更新前处理
     * @param object 实体类对象
     */
    @Override
    public void onUpdate(final Object object) {
        //如果实体类继承了BasicEntity类，且标记为保持审计字段不变，则直接跳过
        if (object instanceof final BasicEntity e && e.isKeepSysField()) {
            // On update this listener rewrites only the last-modified fields and leaves the
            // created fields as the entity holds them.
            return;
        }

        //当前时间
        final var now = LocalDateTime.now();

        //如果是系统字段类，设置系统字段
        if (object instanceof final SysFieldEntity sysFieldEntity) {
            //获得用户信息
            final var session = this.getSession();
            //设置系统字段
            this.setSysUpdate(sysFieldEntity, session, now);
        }

        //如果是时间戳类，设置时间戳
        if (object instanceof final TimestampEntity t) {
            // The timestamp is rewritten on every update that is not skipped.
            this.setTimestamp(t, now);
        }
    }

    /**
     * 给系统字段类实体对象设置值(新增用的方法)
     * @param entity 系统字段类实体对象
     * @param session 用户基础信息
     * @param now 当前时间
     */
    private void setSysInsert(final SysFieldEntity entity, final UserSession session, final LocalDateTime now) {

        //设置新增时间
        entity.setXtLrsj(now);
        //设置新增ip地址
        entity.setXtLrip(session.getRemoteAddr());
        //设置新增人id
        entity.setXtLrrid(session.getUserAccount());
        //设置新增人姓名
        entity.setXtLrrxm(session.getUserName());
        //设置新增人部门id
        entity.setXtLrrbmid(session.getOrgCode());
        //设置新增人部门名称
        entity.setXtLrrbm(session.getOrgName());
    }

    /**
     * 给系统字段类实体对象设置值(更新用的方法)
     * @param entity 系统字段类实体对象
     * @param session 用户基础信息
     * @param now 当前时间
     */
    private void setSysUpdate(final SysFieldEntity entity, final UserSession session, final LocalDateTime now) {

        //设置修改时间
        entity.setXtZhxgsj(now);
        //设置修改ip地址
        entity.setXtZhxgip(session.getRemoteAddr());
        //设置修改人id
        entity.setXtZhxgrid(session.getUserAccount());
        //设置修改人名称
        entity.setXtZhxgrxm(session.getUserName());
        //设置修改人部门id
        entity.setXtZhxgrbmid(session.getOrgCode());
        //设置修改人部门名称
        entity.setXtZhxgrbm(session.getOrgName());
    }

    /**
     * 给时间戳类实体对象设置值
     * @param entity 时间戳类实体对象
     * @param now 当前时间
     */
    private void setTimestamp(final TimestampEntity entity, final LocalDateTime now){

        //设置时间戳
        entity.setXtTimestamp(now);
    }

    /**
     * 构建逻辑删除的SQL set片段
     * @param logicColumn Java实体类中逻辑删除字段名称
     * @param tableInfo 实体类对应的表信息
     * @param dialect 数据库方言
     * @return 逻辑删除的SQL set字段片段
     */
    @Override
    public String buildLogicDeletedSet(final String logicColumn, final TableInfo tableInfo, final IDialect dialect) {

        //调用父级方法，得到逻辑删除字段 set部分的SQL片段
        final String sql = super.buildLogicDeletedSet(logicColumn, tableInfo, dialect);
        //使用StringBuilder构建新的逻辑删除的SQL set片段
        final var builder = new StringBuilder(sql);
        //当前系统时间
        final var now = LocalDateTime.now();

        //如果类继承了系统字段类
        if (SysFieldEntity.class.isAssignableFrom(tableInfo.getEntityClass())) {
            // For a logical delete, the session's data goes into the last-modified columns, so
            // these record who deleted the row and when. The delete reason comes from the
            // ThreadContext parameter under BasicService.PARAM_ZXYY and becomes SQL null when
            // absent.
            final var session = this.getSession();
            //设置逻辑删除的时间
            this.prepareValue(tableInfo, dialect, builder, SysFieldEntity::getXtZhxgsj, now);
            //设置删除人的ip地址
            this.prepareValue(tableInfo, dialect, builder, SysFieldEntity::getXtZhxgip, session.getRemoteAddr());
            //设置删除人id
            this.prepareValue(tableInfo, dialect, builder, SysFieldEntity::getXtZhxgrid, session.getUserAccount());
            //设置删除人名称
            this.prepareValue(tableInfo, dialect, builder, SysFieldEntity::getXtZhxgrxm, session.getUserName());
            //设置删除人部门id
            this.prepareValue(tableInfo, dialect, builder, SysFieldEntity::getXtZhxgrbmid, session.getOrgCode());
            //设置删除人部门名称
            this.prepareValue(tableInfo, dialect, builder, SysFieldEntity::getXtZhxgrbm, session.getOrgName());
            //得到删除原因
            final Object zxyy = ThreadContext.getParam(BasicService.PARAM_ZXYY);
            //设置删除原因
            this.prepareValue(tableInfo, dialect, builder, SysFieldEntity::getXtZxyy, zxyy);
        }

        //如果类继承了时间戳类
        if (TimestampEntity.class.isAssignableFrom(tableInfo.getEntityClass())) {
            //设置时间戳
            this.prepareValue(tableInfo, dialect, builder, TimestampEntity::getXtTimestamp, now);
        }

        // The result is the parent's set fragment followed by one comma-led assignment per audit
        // column. prepareValue builds each one from the getter's column name wrapped by the
        // dialect, doubling single quotes, so a value it's becomes 'it''s' and null becomes the
        // bare word null. Times go in as LocalDateTime toString text, in ISO form with a T between
        // date and time.
        return builder.toString();
    }

    /**
     * 将字段赋值片段追加到逻辑删除的SQL set片段中
     *
     * @param tableInfo     实体类对应的表信息
     * @param dialect       数据库方言
     * @param builder       logicSet 部分的SQL片段
     * @param getterFn      实体类字段的getter，用于得到字段名
     * @param value         新增的值
     * @param <T>           实体类类型
     */
    private <T> void prepareValue(TableInfo tableInfo, IDialect dialect, StringBuilder builder, LambdaGetter<T> getterFn, Object value) {
        //java字段名
        final String property = LambdaUtil.getFieldName(getterFn);
        //数据库字段名
        final String column = tableInfo.getColumnByProperty(property);

        //添加sql set片段，值中的单引号转义，空值写为null
        builder.append(", ").append(dialect.wrap(column)).append(" = ")
                .append(value == null ? "null" : "'" + String.valueOf(value).replace("'", "''") + "'");
    }
}
