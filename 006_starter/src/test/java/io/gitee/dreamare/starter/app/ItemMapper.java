/*
 * MyBatis mapper for Item; it declares nothing and inherits its methods from BasicMapper.
 */
package io.gitee.dreamare.starter.app;

import io.gitee.dreamare.basic.mapper.BasicMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ItemMapper extends BasicMapper<Item> {
}
