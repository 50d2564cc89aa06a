// Part of the in-process replacement of the cloud store's SDK: callback of a follow or unfollow.
package com.avos.avoscloud;

public abstract class FollowCallback {
    public abstract void done(AVObject object, AVException e);
}
