/*
 * Event carrying a user name string, fixed at construction; it may be null.
 */
package com.nordalin.asmr.event;

public class UserSearchEvent extends BaseEvent {
    private String userName;

    public UserSearchEvent(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
