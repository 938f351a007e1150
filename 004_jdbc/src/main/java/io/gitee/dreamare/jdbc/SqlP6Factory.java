/*
 * Plugs into p6spy as a factory module: it supplies the standard logging options and routes every
 * JDBC event to the single shared SqlLoggingEventListener instance.
 */
package io.gitee.dreamare.jdbc;

import com.p6spy.engine.event.JdbcEventListener;
import com.p6spy.engine.logging.P6LogOptions;
import com.p6spy.engine.spy.P6Factory;
import com.p6spy.engine.spy.P6LoadableOptions;
import com.p6spy.engine.spy.option.P6OptionsRepository;

public class SqlP6Factory implements P6Factory {
    @Override
    public P6LoadableOptions getOptions(final P6OptionsRepository optionsRepository) {
        return new P6LogOptions(optionsRepository);
    }

    @Override
    public JdbcEventListener getJdbcEventListener() {
        return SqlLoggingEventListener.INSTANCE;
    }
}
