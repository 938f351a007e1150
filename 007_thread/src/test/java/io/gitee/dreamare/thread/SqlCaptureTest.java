/*
 * Runs real JDBC work through the p6spy driver over in-memory H2 and checks which records reach
 * the current thread's context. The first test traces a create, a transaction holding one insert
 * and a two-row batch, then a query. The second shows that work done before ThreadContext.init
 * leaves nothing behind.
 */
package io.gitee.dreamare.thread;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.assertj.core.api.Assertions.assertThat;

class SqlCaptureTest {

    @AfterEach
    void clear() {
        // Clearing after each test means a later test on the same thread starts uninitialized.
        ThreadContext.clear();
    }

    @Test
    void statementsOfTheThreadReachItsContext() throws Exception {
        // The context has to exist before the connection is used, or nothing is captured.
        ThreadContext.init();
        try (Connection connection = DriverManager.getConnection("jdbc:p6spy:h2:mem:capture", "sa", "")) {
            try (Statement statement = connection.createStatement()) {
                statement.execute("create table t(id int primary key, name varchar(20))");
            }
            // Turning autocommit off is itself recorded, as transaction-on; turning it back on
            // gives transaction-off.
            connection.setAutoCommit(false);
            try (PreparedStatement statement = connection.prepareStatement("insert into t values (?, ?)")) {
                statement.setInt(1, 1);
                statement.setString(2, "a");
                // A single executeUpdate yields one statement record with change 1.
                statement.executeUpdate();
                statement.setInt(1, 2);
                statement.setString(2, "b");
                statement.addBatch();
                statement.setInt(1, 3);
                statement.setString(2, "c");
                statement.addBatch();
                // Each addBatch yields a batch record, and executeBatch yields one batch-execute
                // record whose sql lists the per-row counts, here [1, 1].
                statement.executeBatch();
            }
            connection.commit();
            connection.setAutoCommit(true);
            try (PreparedStatement statement = connection.prepareStatement("select name from t where id = ?")) {
                statement.setInt(1, 1);
                statement.executeQuery().close();
            }
        }

        // The records are copied into a list so the assertions can pick them by index.
        List<SqlRecordHolder.Record> records = new ArrayList<>();
        ThreadContext.getSqlRecords().forEach(records::add);
        assertThat(records).extracting(SqlRecordHolder.Record::type)
                .containsExactly("statement", "transaction-on", "statement", "batch", "batch", "batch-execute", "commit", "transaction-off", "statement");
        // The recorded url drops the p6spy prefix.
        assertThat(records).extracting(SqlRecordHolder.Record::url).containsOnly("jdbc:h2:mem:capture");
        // Bound parameters are inlined into the recorded sql.
        assertThat(records.get(2).sql()).isEqualTo("insert into t values (1, 'a')");
        assertThat(records.get(2).change()).isEqualTo(1);
        assertThat(records.get(5).sql()).isEqualTo("[1, 1]");
        assertThat(records.get(6).change()).isEqualTo(-4);
        assertThat(records.get(8).sql()).isEqualTo("select name from t where id = 1");

        // printSql renders the same records, putting each sql on its own tab-indented line under
        // its header.
        String listing = OperateLogCollector.builder().sqlRecords(ThreadContext.getSqlRecords()).build().printSql();
        assertThat(listing).contains("type: statement   change: 1   url: jdbc:h2:mem:capture\n\tinsert into t values (1, 'a')\n")
                .contains("type: commit   change: no");
    }

    @Test
    void statementsOutsideAContextAreNotRecorded() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:p6spy:h2:mem:outside", "sa", "");
             Statement statement = connection.createStatement()) {
            statement.execute("select 1");
        }
        // The connection above ran with no context, so the context started here is empty.
        ThreadContext.init();
        assertThat(ThreadContext.getSqlRecords()).isEmpty();
    }
}
