/*
 * Forwards p6spy JDBC events to each SqlCollector found through ServiceLoader, one call per
 * collector for every event whose category is not excluded. Statement executions, batches,
 * connection open and close, and auto-commit changes all end in logElapsed with a category and
 * elapsed nanoseconds, which it turns into milliseconds. Two thread-locals carry data between
 * callbacks on the same thread: a start time from before to after setAutoCommit, and an update
 * count set in onAfterAnyExecute and consumed, then cleared, by the next logElapsed.
 */
package io.gitee.dreamare.jdbc;

import com.p6spy.engine.common.ConnectionInformation;
import com.p6spy.engine.common.Loggable;
import com.p6spy.engine.common.StatementInformation;
import com.p6spy.engine.logging.Category;
import com.p6spy.engine.logging.LoggingEventListener;
import com.p6spy.engine.logging.P6LogLoadableOptions;
import com.p6spy.engine.logging.P6LogOptions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SqlLoggingEventListener extends LoggingEventListener {
    /**
     * Shared instance handed out by SqlP6Factory; its collector list is filled once, when this
     * field is initialised.
     */
    public static final SqlLoggingEventListener INSTANCE = new SqlLoggingEventListener();
    private static final Category transactionOn = new Category("transaction-on");
    private static final Category transactionOff = new Category("transaction-off");
    private static final Category batchExecute = new Category("batch-execute");
    private static final Category getConnection = new Category("get-connection");
    private static final Category closeConnection = new Category("close-connection");
    /**
     * Fallback exclusions used only when no active P6LogOptions exist; by default connection open
     * and close reach no collector.
     */
    private static final Set<Category> excludeCategoriesSet = Set.of(Category.INFO,
            Category.DEBUG,
            Category.RESULT,
            Category.RESULTSET,
            getConnection,
            closeConnection);
    /**
     * System.nanoTime value taken before setAutoCommit on this thread.
     */
    private static final ThreadLocal<Long> elapsed = new ThreadLocal<>();
    /**
     * Update count of this thread's last execution, or a negative code.
     */
    private static final ThreadLocal<Integer> change = new ThreadLocal<>();

    private final List<SqlCollector> collectors = new ArrayList<>();

    private SqlLoggingEventListener() {
        // ServiceLoader.load uses the thread context class loader, so collectors must be visible
        // to it when INSTANCE is first initialised.
        for (SqlCollector collector : ServiceLoader.load(SqlCollector.class)) {
            collectors.add(collector);
        }
    }

    @Override
    public void onAfterExecuteBatch(StatementInformation statementInformation, long timeElapsedNanos, int[] updateCounts, SQLException e) {
        // Puts the update counts, e.g. "[1, 1, 0]", where the query text was, so collectors
        // receive them as the sql for batch-execute.
        statementInformation.setStatementQuery(Arrays.toString(updateCounts));
        logElapsed(statementInformation, timeElapsedNanos, batchExecute, e);
    }

    @Override
    public void onAfterGetConnection(ConnectionInformation connectionInformation, SQLException e) {
        logElapsed(connectionInformation, connectionInformation.getTimeToGetConnectionNs(), getConnection, e);
    }

    @Override
    public void onAfterConnectionClose(ConnectionInformation connectionInformation, SQLException e) {
        logElapsed(connectionInformation, connectionInformation.getTimeToCloseConnectionNs(), closeConnection, e);
    }

    @Override
    public void onAfterAnyExecute(StatementInformation statementInformation, long timeElapsedNanos, SQLException e) {
        // -2: update count unavailable, -3: execution failed
        if (e == null) {
            try {
                // Per JDBC, a query returning a result set reports -1 here.
                change.set(statementInformation.getStatement().getUpdateCount());
            } catch (Throwable ignore) {
                change.set(-2);
            }
        } else {
            change.set(-3);
        }
        // The count must be set before delegating, so a logElapsed call made by the superclass
        // reads this execution's value.
        super.onAfterAnyExecute(statementInformation, timeElapsedNanos, e);
    }

    @Override
    public void onBeforeSetAutoCommit(ConnectionInformation connectionInformation, boolean newAutoCommit, boolean currentAutoCommit) {
        elapsed.set(System.nanoTime());
    }

    @Override
    public void onAfterSetAutoCommit(ConnectionInformation connectionInformation, boolean newAutoCommit, boolean oldAutoCommit, SQLException e) {
        Long time = elapsed.get();
        if (time != null) {
            // Enabling auto-commit ends a transaction: setAutoCommit(false) is reported as
            // transaction-on, setAutoCommit(true) as transaction-off.
            logElapsed(connectionInformation, System.nanoTime() - time, newAutoCommit ? transactionOff : transactionOn, e);
        }
        // Removed on every path, so a later call without a before-callback finds no stale start
        // time and logs nothing.
        elapsed.remove();
    }

    @Override
    protected void logElapsed(Loggable loggable,
                              long timeElapsedNanos,
                              Category category,
                              SQLException e) {
        P6LogLoadableOptions opts = P6LogOptions.getActiveInstance();
        Set<Category> set = opts == null ? excludeCategoriesSet : opts.getExcludeCategoriesSet();
        if (set.contains(category)) {
            // Cleared even when skipping, so an excluded event does not hand its count to the next
            // logged one.
            change.remove();
            return;
        }
        // A null SQL text is passed on as an empty string.
        String sql = Objects.toString(loggable.getSqlWithValues(), "");
        ConnectionInformation info = loggable.getConnectionInformation();
        int connectionId = info.getConnectionId();
        String url = info.getUrl();
        // Truncates: 1,999,999 ns gives 1 ms.
        long elapsed = TimeUnit.NANOSECONDS.toMillis(timeElapsedNanos);

        // -4: no update count recorded for this event
        Integer count = change.get();
        if (count == null) {
            count = -4;
        }
        change.remove();

        if (url != null && url.contains(":p6spy:")) {
            url = url.replace(":p6spy:", ":");
        }

        for (SqlCollector collector : collectors) {
            collector.collect(connectionId, url, category.getName(), sql, elapsed, count);
        }
    }
}
