package io.gitee.dreamare.model;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;

/**
 * Snapshot of one request for the operation log: method, path, client address, parameters, the
 * uploaded parts of a multipart request, and the body's content type and length (-1 when unknown).
 */
public class RequestInfo {

    private String method;
    private String path;
    private String remoteAddr;
    private Map<String, String[]> params;
    private List<Part> parts;
    private String contentType;
    private long contentLength;

    public static RequestInfo make(HttpServletRequest request) {
        RequestInfo info = new RequestInfo();
        info.method = request.getMethod();
        info.path = request.getRequestURI();
        info.remoteAddr = request.getRemoteAddr();
        info.params = request.getParameterMap();
        info.contentType = request.getContentType();
        info.contentLength = request.getContentLengthLong();
        if (info.contentType != null && info.contentType.toLowerCase().startsWith("multipart/")) {
            try {
                info.parts = request.getParts().stream().map(it -> new Part(it.getName(), it.getSubmittedFileName())).toList();
            } catch (Exception e) {
                // Parts that cannot be read are left out of the log.
                info.parts = List.of();
            }
        }
        return info;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public Map<String, String[]> getParams() {
        return params;
    }

    public List<Part> getParts() {
        return parts;
    }

    public String getContentType() {
        return contentType;
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * One uploaded part: its form name and the submitted file name (null for a plain field).
     */
    public static class Part {

        private final String name;
        private final String fileName;

        Part(String name, String fileName) {
            this.name = name;
            this.fileName = fileName;
        }

        public String getName() {
            return name;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
