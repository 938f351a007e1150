/*
 * Brackets each servlet request. At the start it initializes ThreadContext, stores the arrival
 * time as a request attribute, and fills the UserSession with a fresh request key, the client IP
 * and user and org values. At the end it builds an operate log from that session, the request
 * info, the SQL records and the start and end times, prints it asynchronously, then clears
 * ThreadContext.
 */
package io.gitee.dreamare.starter.servlet;

import cn.hutool.core.lang.UUID;
import cn.hutool.extra.servlet.JakartaServletUtil;

import io.gitee.dreamare.model.RequestInfo;
import io.gitee.dreamare.model.UserSession;
import io.gitee.dreamare.thread.ApiModule;
import io.gitee.dreamare.thread.OperateLogCollector;
import io.gitee.dreamare.thread.ThreadContext;

import jakarta.servlet.ServletRequestEvent;
import jakarta.servlet.ServletRequestListener;
import jakarta.servlet.http.HttpServletRequest;

/**
 * 请求监听器：初始化线程上下文并记录操作日志
 */
class HttpListener implements ServletRequestListener, ApiModule {

    /**
     * 记录接口方法请求接收时间的key
     */
    private static final String TIME = "http.time.operate.log";

    /**
     * 在接口请求接收前执行
     * @param sre The HttpServletRequest event.
     */
    @Override
    public void requestInitialized(final ServletRequestEvent sre) {
        //在线程共享实例中初始化数据结构
        ThreadContext.init();
        //获取请求对象
        final HttpServletRequest request = (HttpServletRequest) sre.getServletRequest();
        //设置方法开始执行时间
        request.setAttribute(TIME, System.currentTimeMillis());
        //获取用户信息对象
        final UserSession session = getSession();
        //设置请求唯一标识
        session.setRequestKey(UUID.randomUUID().toString(true));
        //获取请求的ip地址
        session.setRemoteAddr(JakartaServletUtil.getClientIP(request));
        //设置用户信息，模拟
        session.setUserId("001");
        // The user and org fields get the same fixed values on every request; nothing is read from
        // the request for them.
        session.setUserAccount("admin");
        session.setUserName("管理员");
        //设置机构信息
        session.setOrgId("110");
        session.setOrgCode("root");
        session.setOrgName("根机构");
    }

    /**
     * 在请求接口结束执行后执行
     * @param sre The HttpServletRequest event.
     */
    @Override
    public void requestDestroyed(final ServletRequestEvent sre) {
        // The start time is the millisecond value stored in requestInitialized, unboxed from its
        // Long attribute. ThreadContext.clear runs last, so the session and SQL records are still
        // present when they are handed to the collector.
        final HttpServletRequest request = (HttpServletRequest) sre.getServletRequest();
        //获得请求接收时间
        final long time = (long)request.getAttribute(TIME);
        //获得执行完毕的当前时间
        final long now = System.currentTimeMillis();
        //获得当前的用户信息
        final UserSession session = this.getSession();
        //构建操作日志
        OperateLogCollector.builder()
                //用户信息
                .userSession(session)
                //构建请求数据
                .requestInfo(RequestInfo.make(request))
                //获得sql记录
                .sqlRecords(ThreadContext.getSqlRecords())
                //开始时间
                .startTime(time)
                //结束时间
                .endTime(now)
                //构建，并异步执行
                .build().printAsync();

        //清除Holder中的所有对象。
        ThreadContext.clear();
    }
}
