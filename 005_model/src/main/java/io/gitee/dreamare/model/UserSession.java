/*
 * Holds per-user session data in a string-keyed map backed by a LinkedHashMap, so attributes keep
 * the order in which they were first added. The typed setters and getters for user, organization,
 * remote address, request key and client key all go through setAttr and getAttr, using the
 * constant key names. Because setAttr accepts any name, extra attributes can sit alongside the
 * typed ones. A getter for an attribute that was never set returns null.
 */
package io.gitee.dreamare.model;

import cn.hutool.core.map.MapWrapper;

import java.util.LinkedHashMap;

public class UserSession extends MapWrapper<String, Object> {

    private static final long serialVersionUID = 1L;
    /**
     * These constants are the map keys, and a parameter with the same name shadows them inside a
     * method.
     */
    private static final String userId = "userId";
    private static final String userAccount = "userAccount";
    private static final String userName = "userName";
    private static final String orgId = "orgId";
    private static final String orgCode = "orgCode";
    private static final String orgName = "orgName";
    private static final String remoteAddr = "remoteAddr";
    private static final String requestKey = "requestKey";
    private static final String clientKey = "clientKey";

    public UserSession() {
        super(new LinkedHashMap<>());
    }

    /**
     * Passing one of the typed key names here overwrites that typed attribute.
     */
    public void setAttr(String name, Object value) {
        put(name, value);
    }

    /**
     * The cast is unchecked, so a stored value of the wrong type throws ClassCastException where
     * the caller assigns the result, not inside this method.
     */
    public <T> T getAttr(String name) {
        return (T) get(name);
    }

    public void setUserId(String value) {
        this.setAttr(userId, value);
    }

    public String getUserId() {
        return this.getAttr(userId);
    }

    public void setUserAccount(String userAccount) {
        // The class qualifier is needed because the parameter userAccount shadows the key
        // constant; without it, the account value itself would become the key.
        this.setAttr(UserSession.userAccount, userAccount);
    }

    public String getUserAccount() {
        return this.getAttr(userAccount);
    }

    public void setUserName(String value) {
        this.setAttr(userName, value);
    }

    public String getUserName() {
        return this.getAttr(userName);
    }

    public void setOrgId(String value) {
        this.setAttr(orgId, value);
    }

    public String getOrgId() {
        return this.getAttr(orgId);
    }

    public void setOrgCode(String value) {
        this.setAttr(orgCode, value);
    }

    public String getOrgCode() {
        return this.getAttr(orgCode);
    }

    public void setOrgName(String value) {
        this.setAttr(orgName, value);
    }

    public String getOrgName() {
        return this.getAttr(orgName);
    }

    public void setRemoteAddr(String value) {
        this.setAttr(UserSession.remoteAddr, value);
    }

    public String getRemoteAddr() {
        return this.getAttr(remoteAddr);
    }

    public void setRequestKey(String value) {
        this.setAttr(UserSession.requestKey, value);
    }

    public String getRequestKey() {
        return this.getAttr(requestKey);
    }

    public void setClientKey(String value) {
        this.setAttr(UserSession.clientKey, value);
    }

    public String getClientKey() {
        return this.getAttr(clientKey);
    }
}
