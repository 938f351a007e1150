/*
 * Entity for table thing, used to check the configured data source.
 */
package io.gitee.dreamare.configurator.app;

import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.Table;

@Table("thing")
public class Thing {
    @Id
    public Integer id;
    public String name;
}
