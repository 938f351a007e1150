/*
 * REST endpoints under /demoItem for DemoItem rows, each delegating to DemoItemService. They offer
 * a page query, a save that rejects a blank name and returns the stored row, and removal by id
 * with a zxyy value.
 */
package io.gitee.dreamare.example.controller;

import cn.hutool.core.util.StrUtil;
import com.mybatisflex.core.paginate.Page;
import io.gitee.dreamare.basic.controller.BasicController;
import io.gitee.dreamare.basic.exception.BusinessException;
import io.gitee.dreamare.example.entity.DemoItem;
import io.gitee.dreamare.example.service.DemoItemService;
import jakarta.annotation.Resource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("demoItem")
public class DemoItemController extends BasicController {

    @Resource
    private DemoItemService demoItemService;

    /**
     * 分页列表
     */
    @GetMapping("list")
    public Page<DemoItem> list(Page<DemoItem> page) {
        // Spring binds page from request parameters, so the caller chooses page number and size.
        return demoItemService.page(page);
    }

    /**
     * 保存：有主键时修改，否则新增
     */
    @PostMapping("save")
    public DemoItem save(@RequestBody DemoItem item) {
        // Blank covers null, empty and whitespace-only names, and the check runs before any write.
        if (StrUtil.isBlank(item.getName())) {
            throw new BusinessException("名称不能为空");
        }
        demoItemService.saveOrUpdate(item);
        // Reading back by id returns the stored state, including a generated id.
        return demoItemService.getById(item.getId());
    }

    /**
     * 按主键注销，并记录注销原因
     */
    @PostMapping("remove")
    public boolean remove(String id, String zxyy) {
        return demoItemService.removeById(id, zxyy);
    }
}
