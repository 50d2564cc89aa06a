// Part of the in-process replacement of the cloud store's SDK: callback of a get or fetch.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
