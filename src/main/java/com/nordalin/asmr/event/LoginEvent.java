/*
 * An EventBus event whose one boolean is set at construction and only read afterwards.
 */
package com.nordalin.asmr.event;

/**
 * 登录状态改变：true 登录成功，false 退出登录
 */
public class LoginEvent extends BaseEvent {
    private boolean isLogin;

    public LoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }
}
