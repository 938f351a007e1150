/*
 * Adds one timestamp column to the base entity; equality includes the base entity's field.
 */
package io.gitee.dreamare.basic.entity;

import com.mybatisflex.annotation.Column;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.time.LocalDateTime;

/**
 * 带时间戳字段的基类
 * xt_timestamp：时间戳
 */
@Data
@EqualsAndHashCode(callSuper = true)
public abstract class TimestampEntity extends BasicEntity {

    /**
     * Each level of the hierarchy declares its own serialization id.
     */
    private static final long serialVersionUID = 1L;

    @Column(isLarge = true)
    private LocalDateTime xtTimestamp;

}
