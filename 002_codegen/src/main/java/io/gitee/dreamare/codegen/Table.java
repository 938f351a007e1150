package io.gitee.dreamare.codegen;

import lombok.Builder;
import lombok.Data;

/**
 * Metadata for one table, read by the templates. The annotation is the entity's @Table line,
 * set by Generator after the table is built.
 */
@Data
@Builder
class Table {
    private String catalog;
    private String schema;
    private String name;
    private String comment;
    private String annotation;
}
