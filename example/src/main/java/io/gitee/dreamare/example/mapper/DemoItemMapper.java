/*
 * Mapper for DemoItem; it declares nothing and inherits its methods from BasicMapper.
 */
package io.gitee.dreamare.example.mapper;

import io.gitee.dreamare.basic.mapper.BasicMapper;
import io.gitee.dreamare.example.entity.DemoItem;

public interface DemoItemMapper extends BasicMapper<DemoItem> {
}
