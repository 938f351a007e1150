/*
 * Runs the full starter on a random port and drives an Item controller over HTTP. It checks the
 * response envelope, the audit fields filled on save and update, and the operation log written for
 * each request. It also checks exception wrapping, JSON parameter binding, and logical deletion
 * with a reason. Some tests call the service directly, and whatever they put into ThreadContext is
 * cleared after each test. Log entries are read from captured standard output and awaited, because
 * they can appear after the response.
 */
package io.gitee.dreamare.starter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mybatisflex.core.logicdelete.LogicDeleteManager;
import com.mybatisflex.core.query.QueryCondition;
import com.mybatisflex.core.query.QueryWrapper;

import io.gitee.dreamare.basic.service.BasicService;
import io.gitee.dreamare.starter.app.Item;
import io.gitee.dreamare.starter.app.ItemMapper;
import io.gitee.dreamare.starter.app.ItemService;
import io.gitee.dreamare.starter.app.TestApplication;
import io.gitee.dreamare.thread.ApiModule;
import io.gitee.dreamare.thread.ThreadContext;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class StarterTest {

    /**
     * Matches date-times such as 2024-01-02 03:04:05, the form the responses use.
     */
    private static final String TIME = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";

    @Resource
    private TestRestTemplate rest;
    @Resource
    private ItemService service;
    @Resource
    private ItemMapper mapper;
    @Resource
    private ObjectMapper objectMapper;

    @AfterEach
    void clear() {
        // Clears what a test put into ThreadContext, such as the session set when removing, so it
        // cannot reach the next test.
        ThreadContext.clear();
    }

    private JsonNode save(String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForObject("/item/save", new HttpEntity<>(json, headers), JsonNode.class);
    }

    /**
     * pairs must alternate name and value with an even count; a LinkedMultiValueMap body is sent
     * as a form.
     */
    private JsonNode form(String path, String... pairs) {
        var form = new LinkedMultiValueMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        return rest.postForObject(path, form, JsonNode.class);
    }

    private Item raw(String id) {
        // Reads the row even when it is logically deleted, so removed rows and their audit columns
        // can be inspected.
        return LogicDeleteManager.execWithoutLogicDelete(() -> mapper.selectOneById(id));
    }

    @Test
    void saveIsWrappedWithAuditFieldsDatesAndJson() {
        // rows is a list even for one saved entity, and index 0 is the saved row.
        JsonNode result = save("{\"name\":\"a\",\"birthday\":\"2024-01-02\",\"data\":{\"k\":[1,2]}}");
        assertThat(result.get("code").asInt()).isEqualTo(200);
        assertThat(result.get("time").asText()).matches(TIME);
        JsonNode row = result.get("rows").get(0);
        assertThat(row.get("birthday").asText()).isEqualTo("2024-01-02");
        assertThat(row.get("data")).isEqualTo(objectMapper.createObjectNode().set("k", objectMapper.createArrayNode().add(1).add(2)));
        assertThat(row.get("xtLrsj").asText()).matches(TIME);
        assertThat(row.get("xtTimestamp").asText()).matches(TIME);
        assertThat(row.get("xtLrrid").asText()).isEqualTo("admin");
        assertThat(row.get("xtLrrxm").asText()).isEqualTo("管理员");
        assertThat(row.get("xtLrrbmid").asText()).isEqualTo("root");
        assertThat(row.get("xtLrrbm").asText()).isEqualTo("根机构");
        assertThat(row.get("xtLrip").asText()).isEqualTo("127.0.0.1");
        assertThat(row.get("xtZhxgrid").asText()).isEqualTo("admin");
        // keepSysField is not written to the response.
        assertThat(row.has("keepSysField")).isFalse();

        String id = row.get("id").asText();
        // Sending the id back turns save into an update, which fills the modifier fields.
        JsonNode updated = save("{\"id\":\"" + id + "\",\"name\":\"b\"}").get("rows").get(0);
        assertThat(updated.get("name").asText()).isEqualTo("b");
        assertThat(updated.get("xtZhxgrxm").asText()).isEqualTo("管理员");
        Item stored = raw(id);
        assertThat(stored.getXtZhxgsj()).isAfter(stored.getXtLrsj());
        // xtTimestamp follows the latest write, so after the update it equals the modify time.
        assertThat(stored.getXtTimestamp()).isEqualTo(stored.getXtZhxgsj());
    }

    @Test
    void keepSysFieldLeavesAuditFieldsAlone() {
        Item item = new Item();
        item.setName("kept");
        // With keepSysField set, save and update leave the audit columns as given: the preset
        // creator stays and no times are filled.
        item.setKeepSysField(true);
        item.setXtLrrid("someone");
        service.save(item);
        Item stored = raw(item.getId());
        assertThat(stored.getXtLrrid()).isEqualTo("someone");
        assertThat(stored.getXtLrsj()).isNull();
        assertThat(stored.getXtTimestamp()).isNull();

        stored.setKeepSysField(true);
        stored.setName("kept again");
        service.updateById(stored);
        assertThat(raw(item.getId()).getXtZhxgsj()).isNull();
    }

    @Test
    void requestRunsInContextAndLeavesOneLogEntry(CapturedOutput output) {
        save("{\"name\":\"logged\"}");
        // The repeated x checks that the log prints every value of a multi-valued parameter.
        JsonNode page = rest.getForObject("/item/list?x=1&x=2", JsonNode.class);
        assertThat(page.get("code").asInt()).isEqualTo(200);
        assertThat(page.get("total").asLong()).isEqualTo(page.get("rows").size()).isPositive();

        // An entry starts with method, path and client address, followed by one tab-indented line
        // per parameter value.
        await().atMost(5, TimeUnit.SECONDS).untilAsserted(() -> assertThat(output.getOut()).contains("GET /item/list (127.0.0.1)\n\tx: 1\n\tx: 2\n"));
        String entry = output.getOut().substring(output.getOut().indexOf("GET /item/list (127.0.0.1)\n\tx: 1"));
        // The entry lists the SQL run during the request with the data source URL, then a time
        // line and the user and organization.
        assertThat(entry).contains("\t--- SQL ---\n", "url: jdbc:h2:mem:starter", "SELECT", "\ttime: ",
                "\tby 管理员(admin) 根机构(root) ");
        // A GET has no body, so nothing before the user line may be a body line.
        assertThat(entry.substring(0, entry.indexOf("\tby "))).doesNotContain("body(");

        String saveEntry = output.getOut().substring(output.getOut().indexOf("POST /item/save"));
        // A JSON post logs its body with the content type, together with its INSERT.
        assertThat(saveEntry).contains("\tbody(application/json): ", "INSERT INTO");
    }

    @Test
    void formPostHasParamsButNoBodyLine(CapturedOutput output) {
        assertThat(form("/item/form", "name", "f").get("rows").get(0).get("name").asText()).isEqualTo("f");
        await().atMost(5, TimeUnit.SECONDS).untilAsserted(() -> assertThat(output.getOut()).contains("POST /item/form (127.0.0.1)\n\tname: f\n"));
        String entry = output.getOut().substring(output.getOut().indexOf("POST /item/form (127.0.0.1)\n\tname: f\n"));
        // A form post logs its fields as parameters rather than as a body, and this entry has no
        // SQL section.
        assertThat(entry.substring(0, entry.indexOf("\tby "))).contains("\tname: f\n").doesNotContain("body(", "--- SQL ---");

        var multipart = new LinkedMultiValueMap<String, Object>();
        multipart.add("name", "m");
        multipart.add("file", new org.springframework.core.io.ByteArrayResource("abc".getBytes()) {
            @Override
            public String getFilename() {
                return "a.txt";
            }
        });
        assertThat(rest.postForObject("/item/form", multipart, JsonNode.class).get("code").asInt()).isEqualTo(200);
        await().atMost(5, TimeUnit.SECONDS).untilAsserted(() -> assertThat(output.getOut()).contains("\tfile> a.txt\n"));
        // Takes the last POST /item/form entry before the file line, which skips the earlier form
        // post.
        String upload = output.getOut().substring(output.getOut().lastIndexOf("POST /item/form", output.getOut().indexOf("\tfile> a.txt\n")));
        // Uploaded parts print as name> fileName; the plain field has no file name, so it prints
        // null.
        assertThat(upload.substring(0, upload.indexOf("\tby "))).contains("\tname: m\n", "\tname> null\n").doesNotContain("body(");
    }

    @Test
    void jsonParameterConvertsToJsonNode() {
        // RestTemplate URL-encodes the {node} variable, so the raw JSON reaches the server intact.
        JsonNode result = rest.getForObject("/item/json?node={node}", JsonNode.class, "{\"a\":1}");
        assertThat(result.get("rows").get(0).get("a").asInt()).isEqualTo(1);
        // A blank value converts to null instead of failing.
        assertThat(rest.getForObject("/item/json?node= ", JsonNode.class).get("rows").isNull()).isTrue();
    }

    @Test
    void exceptionsAreWrapped() {
        JsonNode business = rest.getForObject("/item/business?code=601", JsonNode.class);
        // The code sent in the request comes back as the response code; with code 0 the response
        // code is 500.
        assertThat(business.get("code").asInt()).isEqualTo(601);
        assertThat(business.get("msg").asText()).isEqualTo("业务错误");
        assertThat(business.get("rows").toString()).isEqualTo("[\"a\",\"b\"]");
        assertThat(rest.getForObject("/item/business?code=0", JsonNode.class).get("code").asInt()).isEqualTo(500);

        // Both bad fields fail binding, and the message names each one, joined by 、.
        JsonNode bind = form("/item/form", "birthday", "x", "data", "{");
        assertThat(bind.get("code").asInt()).isEqualTo(500);
        assertThat(bind.get("msg").asText()).contains("'birthday'", "、", "'data'");

        JsonNode missing = rest.getForObject("/item/missing", JsonNode.class);
        assertThat(missing.get("code").asInt()).isEqualTo(500);
        // The HTTP status 400 goes into a separate status field while code stays 500.
        assertThat(missing.get("status").asInt()).isEqualTo(400);
        assertThat(missing.get("msg").asText()).isEqualTo("Required parameter 'need' is not present.");

        JsonNode fail = rest.getForObject("/item/fail", JsonNode.class);
        assertThat(fail.get("code").asInt()).isEqualTo(500);
        // The message is the exception's simple class name followed by its message, and no error
        // field is sent.
        assertThat(fail.get("msg").asText()).isEqualTo("IllegalArgumentException: root cause");
        assertThat(fail.has("error")).isFalse();
    }

    @Test
    void removeOverHttpMarksTheRowWithItsReason() {
        String id = save("{\"name\":\"gone\"}").get("rows").get(0).get("id").asText();
        // The reason is passed as zxyy; the row stays in the table with xt_zxbz 1 and that reason,
        // and list no longer returns it.
        assertThat(form("/item/remove", "id", id, "zxyy", "重复录入").get("rows").get(0).asBoolean()).isTrue();

        assertThat(rest.getForObject("/item/list", JsonNode.class).get("rows").findValuesAsText("id")).doesNotContain(id);
        Item row = raw(id);
        assertThat(row.getXtZxbz()).isEqualTo("1");
        assertThat(row.getXtZxyy()).isEqualTo("重复录入");
        assertThat(row.getXtZhxgrid()).isEqualTo("admin");
    }

    @Test
    void everyRemoveFormDeletesLogically() {
        ThreadContext.init();
        // An anonymous ApiModule gives access to the session; the account set here becomes the
        // modifying user for calls on this thread.
        new ApiModule() { }.getSession().setUserAccount("remover");
        List<Item> items = IntStream.range(0, 12).mapToObj(i -> {
            Item item = new Item();
            item.setName("r" + i);
            return item;
        }).toList();
        service.saveBatch(items);
        List<String> ids = items.stream().map(Item::getId).toList();
        LocalDateTime start = LocalDateTime.now().minusSeconds(1);

        // Each remove overload is called twice, first without and then with a reason. Even rows
        // get none, and odd rows get the reason named after the overload.
        service.remove(QueryWrapper.create().where("id = ?", ids.get(0)));
        service.remove(QueryWrapper.create().where("id = ?", ids.get(1)), "query");
        service.remove(QueryCondition.createEmpty().and("id = '" + ids.get(2) + "'"));
        service.remove(QueryCondition.createEmpty().and("id = '" + ids.get(3) + "'"), "condition");
        service.removeById(items.get(4));
        service.removeById(items.get(5), "entity");
        service.removeById(ids.get(6));
        service.removeById(ids.get(7), "id");
        service.removeByIds(List.of(ids.get(8)));
        service.removeByIds(List.of(ids.get(9)), "ids");
        service.removeByMap(Map.of("id", ids.get(10)));
        service.removeByMap(Map.of("id", ids.get(11)), "map");

        // listByIds skips deleted rows, so all twelve were removed logically.
        assertThat(service.listByIds(ids)).isEmpty();
        String[] reasons = {null, "query", null, "condition", null, "entity", null, "id", null, "ids", null, "map"};
        for (int i = 0; i < ids.size(); i++) {
            Item row = raw(ids.get(i));
            assertThat(row.getXtZxbz()).as(reasons[i]).isEqualTo("1");
            assertThat(row.getXtZxyy()).as("row " + i).isEqualTo(reasons[i]);
            assertThat(row.getXtZhxgrid()).isEqualTo("remover");
            assertThat(row.getXtZhxgsj()).isAfter(start);
            assertThat(row.getXtTimestamp()).isAfter(start);
        }
        // Each even row, removed right after a call with a reason, got no reason, and the
        // parameter is gone at the end, so each remove clears it.
        assertThat(ThreadContext.getParam(BasicService.PARAM_ZXYY)).isNull();
    }
}
