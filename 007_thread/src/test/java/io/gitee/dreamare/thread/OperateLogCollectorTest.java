/*
 * Checks what OperateLogCollector prints for a session that has a user name but no user id, with
 * one SQL record and only a start time set. printAsync writes on another thread, so the test waits
 * for the SQL text before checking the layout.
 */
package io.gitee.dreamare.thread;

import io.gitee.dreamare.model.UserSession;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

@ExtendWith(OutputCaptureExtension.class)
class OperateLogCollectorTest {

    @Test
    void noByLineWithoutUserIdAndNoTimeLineWithoutEnd(CapturedOutput output) {
        UserSession session = new UserSession();
        session.setUserName("nobody");
        OperateLogCollector.builder()
                .userSession(session)
                .sqlRecords(List.of(new SqlRecordHolder.Record(7, "jdbc:h2:mem:x", "statement", "select 1", 3, -1)))
                .startTime(10)
                .build().printAsync();
        // The wait allows up to five seconds for the asynchronous print to reach stdout.
        await().atMost(5, TimeUnit.SECONDS).untilAsserted(() -> assertThat(output.getOut()).contains("\tselect 1"));
        // The fields print as elapsed, connectionId, type, change and url; the change of -1 shows
        // as no. Neither the name nor a time line appears.
        assertThat(output.getOut()).contains("\t--- SQL ---\n\telapsed: 3   connectionId: 7   type: statement   change: no   url: jdbc:h2:mem:x\n")
                .doesNotContain("nobody", "time: ");
    }
}
