// Part of the in-process replacement of the cloud store's SDK: callback of a save.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
