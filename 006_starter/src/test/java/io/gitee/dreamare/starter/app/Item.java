/*
 * Entity for the item table used by the starter tests. It adds an id, a name, a birthday date and
 * a JSON-valued data field to what SysFieldEntity holds, and Lombok's equality includes the
 * parent's fields.
 */
package io.gitee.dreamare.starter.app;

import com.fasterxml.jackson.databind.JsonNode;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.Table;
import com.mybatisflex.core.keygen.KeyGenerators;

import io.gitee.dreamare.basic.entity.SysFieldEntity;

import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Table("item")
public class Item extends SysFieldEntity {
    /**
     * MyBatis-Flex fills the id from its uuid key generator on insert, so a new Item may arrive
     * without one.
     */
    @Id(keyType = KeyType.Generator, value = KeyGenerators.uuid)
    private String id;
    private String name;
    private LocalDate birthday;
    private JsonNode data;
}
