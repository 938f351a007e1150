package io.gitee.dreamare.example.entity;

import com.mybatisflex.annotation.Column;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.Table;
import com.mybatisflex.core.keygen.KeyGenerators;
import io.gitee.dreamare.basic.entity.SysFieldEntity;
import java.io.Serial;
import java.time.LocalDate;
import lombok.*;

/**
 * 示例
 * ID：主键
 * NAME：名称
 * BIRTHDAY：日期
 * XT_TIMESTAMP：时间戳
 * XT_ZXBZ：逻辑删除标志
 * XT_LRSJ：录入时间
 * XT_LRRXM：录入人姓名
 * XT_LRRID：录入人用户id
 * XT_LRRBM：录入人部门
 * XT_LRRBMID：录入人部门id
 * XT_LRIP：录入人IP地址
 * XT_ZHXGSJ：最后修改时间
 * XT_ZHXGRXM：最后修改人姓名
 * XT_ZHXGRID：最后修改人ID
 * XT_ZHXGRBM：最后修改人部门
 * XT_ZHXGRBMID：最后修改人部门id
 * XT_ZHXGIP：最后修改人IP地址
 * XT_ZXYY：注销原因
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Table("DEMO_ITEM")
public class DemoItem extends SysFieldEntity {

    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @Id(keyType = KeyType.Generator, value = KeyGenerators.uuid)
    private String id;

    /**
     * 名称
     */
    @Column
    private String name;

    /**
     * 日期
     */
    @Column
    private LocalDate birthday;
}
