/*
 * An EventBus event that carries the objectId of the user to switch to, fixed at construction.
 */
package com.nordalin.asmr.event;

/**
 * 在个人主页中切换到另一个用户
 */
public class FollowClickEvent extends BaseEvent {
    private String userObjectId;

    public FollowClickEvent(String userObjectId) {
        this.userObjectId = userObjectId;
    }

    public String getUserObjectId() {
        return userObjectId;
    }
}
