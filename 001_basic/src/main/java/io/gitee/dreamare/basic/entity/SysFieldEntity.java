/*
 * Extends the logic-delete entity with record-keeping columns: who entered and who last changed a
 * row, when, from which department and IP, plus a cancellation reason. Equality also compares
 * every inherited field, and every column declared here is marked large.
 */
package io.gitee.dreamare.basic.entity;

import com.mybatisflex.annotation.Column;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.time.LocalDateTime;

/**
 * 通用实体：立卡信息
 * xt_lrsj：录入时间
 * xt_lrrxm：录入人姓名
 * xt_lrrid：录入人用户id
 * xt_lrrbm：录入人部门
 * xt_lrrbmid：录入人部门id
 * xt_lrip：录入人IP地址
 * xt_zhxgsj：最后修改时间
 * xt_zhxgrxm：最后修改人姓名
 * xt_zhxgrid：最后修改人ID
 * xt_zhxgrbm：最后修改人部门
 * xt_zhxgrbmid：最后修改人部门id
 * xt_zhxgip：最后修改人IP地址
 * xt_zxyy：注销原因
 */
@Data
@EqualsAndHashCode(callSuper = true)
public abstract class SysFieldEntity extends LogicDeleteEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Marked large, so MyBatis-Flex leaves these columns out of its generated default column list.
     */
    @Column(isLarge = true)
    private LocalDateTime xtLrsj;
    @Column(isLarge = true)
    private String xtLrrxm;
    @Column(isLarge = true)
    private String xtLrrid;
    @Column(isLarge = true)
    private String xtLrrbm;
    @Column(isLarge = true)
    private String xtLrrbmid;
    @Column(isLarge = true)
    private String xtLrip;
    /**
     * The last-modified fields mirror the entry fields one for one.
     */
    @Column(isLarge = true)
    private LocalDateTime xtZhxgsj;
    @Column(isLarge = true)
    private String xtZhxgrxm;
    @Column(isLarge = true)
    private String xtZhxgrid;
    @Column(isLarge = true)
    private String xtZhxgrbm;
    @Column(isLarge = true)
    private String xtZhxgrbmid;
    @Column(isLarge = true)
    private String xtZhxgip;
    @Column(isLarge = true)
    private String xtZxyy;
}
