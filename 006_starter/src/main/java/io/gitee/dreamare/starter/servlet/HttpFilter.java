package io.gitee.dreamare.starter.servlet;

/**
 * 请求过滤器：所有请求原样放行
 */
class HttpFilter extends jakarta.servlet.http.HttpFilter {
}
