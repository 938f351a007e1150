/*
 * Adds a soft-delete flag to the timestamp entity; equality also compares inherited fields.
 */
package io.gitee.dreamare.basic.entity;

import com.mybatisflex.annotation.Column;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 逻辑删除实体
 * xtZxbz：逻辑删除标志
 */
@Data
@EqualsAndHashCode(callSuper = true)
public abstract class LogicDeleteEntity extends TimestampEntity {

    private static final long serialVersionUID = 1L;

    /**
     * MyBatis-Flex treats this as the logic-delete column, flagging rows rather than removing
     * them.
     */
    @Column(isLogicDelete = true, isLarge = true)
    private String xtZxbz;
}
