/*
 * Test REST endpoints under /item that exercise the starter through the injected ItemService. They
 * cover paging, save-and-reload, removal with a reason, and form and JSON binding. Three more end
 * in a business exception, a missing required parameter, or a wrapped runtime exception.
 */
package io.gitee.dreamare.starter.app;

import com.fasterxml.jackson.databind.JsonNode;
import com.mybatisflex.core.paginate.Page;

import io.gitee.dreamare.basic.controller.BasicController;
import io.gitee.dreamare.basic.exception.BusinessException;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("item")
public class ItemController extends BasicController {

    @Resource
    private ItemService service;

    @GetMapping("list")
    public Page<Item> list() {
        // The page is fixed at the first ten rows, and no paging parameters are read from the
        // request.
        return service.page(new Page<>(1, 10));
    }

    @PostMapping("save")
    public Item save(@RequestBody Item item) {
        service.saveOrUpdate(item);
        // Reading the row back makes the response show what was stored, including a generated id,
        // rather than echo the request body.
        return service.getById(item.getId());
    }

    @PostMapping("remove")
    public boolean remove(String id, String zxyy) {
        return service.removeById(id, zxyy);
    }

    @PostMapping("form")
    public Map<String, Object> form(Item item) {
        // Item is bound from form or query parameters here, not a JSON body; Map.of rejects a null
        // value, so a request without a name fails.
        return Map.of("name", item.getName());
    }

    @GetMapping("json")
    public JsonNode json(@RequestParam(required = false) JsonNode node) {
        // Because the parameter is optional, node is null when it is absent.
        return node;
    }

    @GetMapping("business")
    public void business(int code) {
        // This always throws, carrying the caller's code, a fixed message and a two-item list.
        throw new BusinessException(code, "业务错误", List.of("a", "b"));
    }

    @GetMapping("missing")
    public String missing(@RequestParam String need) {
        // When need is omitted, Spring rejects the request before this body runs.
        return need;
    }

    @GetMapping("fail")
    public String fail() {
        // The root cause sits one level below the thrown exception.
        throw new IllegalStateException("outer", new IllegalArgumentException("root cause"));
    }
}
