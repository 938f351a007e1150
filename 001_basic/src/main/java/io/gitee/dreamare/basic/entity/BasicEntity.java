/*
 * Serializable root of the entity chain; subclasses add timestamp, logic-delete and system fields.
 */
package io.gitee.dreamare.basic.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.mybatisflex.annotation.Column;
import lombok.Data;

import java.io.Serializable;

/**
 * 基础实体
 */
@Data
public abstract class BasicEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Neither serialized to JSON nor mapped to a table column.
     */
    @JsonIgnore
    @Column(ignore = true)
    private boolean keepSysField;
}
