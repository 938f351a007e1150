/*
 * Spring service for DemoItem backed by DemoItemMapper; the page, save, read and remove calls the
 * controller makes come from BasicService.
 */
package io.gitee.dreamare.example.service;

import io.gitee.dreamare.basic.service.BasicService;
import io.gitee.dreamare.example.entity.DemoItem;
import io.gitee.dreamare.example.mapper.DemoItemMapper;
import org.springframework.stereotype.Service;

@Service
public class DemoItemService extends BasicService<DemoItemMapper, DemoItem> {
}
