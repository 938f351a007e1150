/*
 * A p6spy log appender whose logSQL does nothing, so SQL lines are not written here, while
 * exceptions go to SLF4J at error level and plain text at info level. isCategoryEnabled answers
 * true for every category.
 */
package io.gitee.dreamare.jdbc;

import com.p6spy.engine.logging.Category;
import com.p6spy.engine.spy.appender.P6Logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlP6Logger implements P6Logger {
    private static final Logger log = LoggerFactory.getLogger(SqlP6Logger.class);

    @Override
    public void logSQL(int connectionId, String now, long elapsed, Category category, String prepared, String sql, String url) {
    }

    @Override
    public void logException(Exception e) {
        log.error("", e);
    }

    @Override
    public void logText(String text) {
        log.info(text);
    }

    @Override
    public boolean isCategoryEnabled(Category category) {
        return true;
    }
}
