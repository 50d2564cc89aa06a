// Part of the in-process replacement of the cloud store's SDK: callback of a count.
package com.avos.avoscloud;

public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}
