/*
 * Checks how ApiResult fills its map: a Page gives rows and total, and a negative total writes no
 * key. A single value is wrapped in a list, while collections and arrays are stored as given.
 */
package io.gitee.dreamare.model;

import com.mybatisflex.core.paginate.Page;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.assertj.core.api.Assertions.assertThat;

class ApiResultTest {

    @Test
    void pageGivesItsRecordsAndTotal() {
        // The Page arguments are records, page number, page size and total row count, so total is
        // 12 although only two rows are present.
        ApiResult result = ApiResult.success(new Page<>(List.of("a", "b"), 1, 10, 12));
        assertThat(result.get("code")).isEqualTo(200);
        assertThat(result.get("rows")).isEqualTo(List.of("a", "b"));
        assertThat(result.get("total")).isEqualTo(12L);
        assertThat(result.get("time")).isNotNull();
    }

    @Test
    void negativeTotalWritesNoKey() {
        ApiResult result = new ApiResult().rows(new Page<>(List.of("a"), 1, 10, -1));
        assertThat(result.get("rows")).isEqualTo(List.of("a"));
        assertThat(result.containsKey("total")).isFalse();
    }

    @Test
    void singleObjectIsWrappedArrayAndCollectionAreNot() {
        assertThat(new ApiResult().rows("x").get("rows")).isEqualTo(List.of("x"));
        List<String> list = List.of("a");
        assertThat(new ApiResult().rows(list).get("rows")).isSameAs(list);
        int[] array = {1, 2};
        assertThat(new ApiResult().rows(array).get("rows")).isSameAs(array);
        assertThat(ApiResult.success("done").get("msg")).isEqualTo("done");
    }
}
