/*
 * Spring service pairing ItemMapper with Item through BasicService, with no methods of its own.
 */
package io.gitee.dreamare.starter.app;

import io.gitee.dreamare.basic.service.BasicService;

import org.springframework.stereotype.Service;

@Service
public class ItemService extends BasicService<ItemMapper, Item> {
}
