/*
 * Pairs an authorizationId string with a User. It has no constructor, so both fields start null
 * until their setters run.
 */
package com.ixvovan.e_running.entity;

public class Login {
    private String authorizationId;
    private User user;

    public String getAuthorizationId() {
        return authorizationId;
    }

    public void setAuthorizationId(String authorizationId) {
        this.authorizationId = authorizationId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
