/*
 * Mapper for Thing, used by the tests to insert and read.
 */
package io.gitee.dreamare.configurator.app;

import com.mybatisflex.core.BaseMapper;

public interface ThingMapper extends BaseMapper<Thing> {
}
