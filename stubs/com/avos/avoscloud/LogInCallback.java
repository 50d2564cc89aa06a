// Part of the in-process replacement of the cloud store's SDK: callback of a log-in.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
