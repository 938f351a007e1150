package io.gitee.dreamare.jdbc;

/**
 * Implementations are discovered through ServiceLoader; rows uses -2 (count unavailable), -3
 * (failed) and -4 (none recorded).
 */
public interface SqlCollector {
    /**
     * @param connectionId connection id
     * @param url              url
     * @param category         category
     * @param sql              sql
     * @param elapsed          elapsed
     * @param rows             affected rows, or a negative value when unknown
     */
    void collect(int connectionId, String url, String category, String sql, long elapsed, int rows);
}
