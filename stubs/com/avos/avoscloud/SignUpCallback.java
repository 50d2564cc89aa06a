// Part of the in-process replacement of the cloud store's SDK: callback of a sign-up.
package com.avos.avoscloud;

public abstract class SignUpCallback {
    public abstract void done(AVException e);
}
