/*
 * Builds one multi-line log entry for a handled request: method, path, client address, form
 * parameters, uploaded parts, body type and size, recorded SQL, elapsed time and the acting user.
 * All inputs are set through the Lombok builder. printAsync formats and logs them on a new virtual
 * thread, so every value must already be captured in the fields rather than read from the caller's
 * thread locals. printSql gives the same SQL listing, without indentation, as a string.
 */
package io.gitee.dreamare.thread;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.unit.DataSizeUtil;
import cn.hutool.core.util.StrUtil;

import io.gitee.dreamare.model.RequestInfo;
import io.gitee.dreamare.model.UserSession;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Builder
public class OperateLogCollector {

    private UserSession userSession;
    private RequestInfo requestInfo;

    private Iterable<SqlRecordHolder.Record> sqlRecords;
    /**
     * The time line prints the raw difference endTime - startTime in whatever unit the caller
     * used, and is left out unless end exceeds start.
     */
    private long startTime;
    private long endTime;

    public void printAsync() {
        Thread.ofVirtual()
                .name(this.getClass().getName())
                .inheritInheritableThreadLocals(false)
                .start(() -> {
                    StringBuilder builder = new StringBuilder();

                    builder.append("\n");
                    // The request section is written only when request info was supplied; params
                    // and parts are null-checked separately inside it.
                    if (null != requestInfo) {
                        builder.append(requestInfo.getMethod())
                                .append(" ")
                                .append(requestInfo.getPath())
                                .append(" (").append(requestInfo.getRemoteAddr()).append(")").append("\n");

                        Map<String, String[]> params = requestInfo.getParams();
                        if (null != params) {
                            // Each value of a multi-valued parameter gets its own line, e.g.
                            // tag=[a, b] prints "tag: a" and then "tag: b"; a null value array
                            // prints nothing.
                            params.forEach((name, values) -> {
                                if (null != values) {
                                    for (String value : values) {
                                        builder.append("\t").append(name).append(": ").append(value).append("\n");
                                    }
                                }
                            });
                        }

                        List<RequestInfo.Part> parts = requestInfo.getParts();
                        if (null != parts) {
                            parts.forEach(part -> builder.append("\t").append(part.getName()).append("> ").append(part.getFileName()).append("\n"));
                        }

                        String contentType = requestInfo.getContentType();
                        // Form and multipart bodies already appear as params and parts, so only
                        // other non-null content types get a body line.
                        if (null != contentType
                                && !StrUtil.startWithIgnoreCase(contentType, "multipart/")
                                && !StrUtil.equalsIgnoreCase(contentType, "application/x-www-form-urlencoded")
                        ) {
                            builder.append("\t").append("body(").append(contentType).append("): ");
                            long length = requestInfo.getContentLength();
                            // A length of -1 prints "size unknown"; any other byte count is
                            // formatted with a size unit by DataSizeUtil.
                            builder.append(length == -1 ? "size unknown" : DataSizeUtil.format(length)).append("\n");
                        }
                    }

                    // CollUtil.isNotEmpty also returns false for a null iterable, so the SQL
                    // section is written only when there are records to walk.
                    if (CollUtil.isNotEmpty(sqlRecords)) {
                        builder.append("\t").append("--- SQL ---").append("\n");
                        printSql("\t", builder);
                    }

                    if (endTime > startTime) {
                        builder.append("\t").append("---").append("\n")
                                .append("\t").append("time: ").append(endTime - startTime).append("\n");
                    }

                    // The user line is added only for a session with a non-blank user id; it has
                    // no trailing newline because it is always the last line.
                    if (null != userSession && StrUtil.isNotBlank(userSession.getUserId())) {
                        builder.append("\t")
                                .append("by")
                                .append(" ").append(userSession.getUserName())
                                .append("(").append(userSession.getUserAccount()).append(")")
                                .append(" ").append(userSession.getOrgName())
                                .append("(").append(userSession.getOrgCode()).append(")")
                                .append(" ").append(userSession.getClientKey());
                    }

                    log.info(builder.toString());
                });
    }

    /**
     * Returns the SQL listing with an empty prefix; sqlRecords must be non-null here, since the
     * loop iterates it without a check.
     */
    public String printSql() {
        StringBuilder builder = new StringBuilder();
        printSql("", builder);
        return builder.toString();
    }

    /**
     * Appends two lines per record: one with the metadata, then the SQL text indented one tab
     * deeper than the prefix.
     */
    private void printSql(String prefix, StringBuilder builder) {
        for (SqlRecordHolder.Record record : sqlRecords) {
            String sql = record.sql();

            // A negative change value prints as "no"; zero or above prints the number itself.
            builder.append(prefix)
                    .append("elapsed: ").append(record.elapsed())
                    .append("   ")
                    .append("connectionId: ").append(record.connectionId())
                    .append("   ")
                    .append("type: ").append(record.type())
                    .append("   ")
                    .append("change: ").append(record.change() >= 0 ? record.change() : "no")
                    .append("   ")
                    .append("url: ").append(record.url())
                    .append("\n")
                    .append(prefix).append("\t").append(sql).append("\n");
        }
    }

}
