/*
 * Empty generic extension of the MyBatis-Flex BaseMapper for entity type T.
 */
package io.gitee.dreamare.basic.mapper;

import com.mybatisflex.core.BaseMapper;

public  interface BasicMapper<T> extends BaseMapper<T> {
}
