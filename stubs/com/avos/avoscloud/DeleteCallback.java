// Part of the in-process replacement of the cloud store's SDK: callback of a delete.
package com.avos.avoscloud;

public abstract class DeleteCallback {
    public abstract void done(AVException e);
}
