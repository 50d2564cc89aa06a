// Part of the in-process replacement of the cloud store's SDK: callback of a password-reset request.
package com.avos.avoscloud;

public abstract class RequestPasswordResetCallback {
    public abstract void done(AVException e);
}
