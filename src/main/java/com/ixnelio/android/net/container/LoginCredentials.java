package com.ixnelio.android.net.container;

import android.util.Base64;

import com.ixnelio.android.net.container.gson.entities.VisitorGsonModel;

/**
 * A visitor's login: the user name and password the server accepted, and the visitor record its
 * whoami call returned.
 */
public class LoginCredentials {

    private final String mUsername;
    private final String mPassword;
    private final VisitorGsonModel mVisitor;

    public LoginCredentials(String username, String password, VisitorGsonModel visitor) {
        mUsername = username;
        mPassword = password;
        mVisitor = visitor;
    }

    public String getUsername() {
        return mUsername;
    }

    /**
     * Null when no visitor record was stored with the login.
     */
    public VisitorGsonModel getVisitor() {
        return mVisitor;
    }

    /**
     * Null when there is no visitor, or the visitor has no group.
     */
    public String getPrimaryVisitorGroupName() {
        return (mVisitor == null) ? null : mVisitor.getPrimaryVisitorGroupName();
    }

    /**
     * The visitor's "show me" (networking visible) setting; false without a visitor.
     */
    public boolean isShowMe() {
        return (mVisitor != null) && mVisitor.isShowMe();
    }

    /**
     * "Basic " followed by base64 of "username:password", for the AUTHORIZATION header.
     */
    public String getAuthString() {
        final String userPass = mUsername + ":" + mPassword;
        return "Basic " + Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);
    }
}
