// Part of the in-process replacement of the cloud store's SDK: the error of a store call, with the service's codes.
package com.avos.avoscloud;

public class AVException extends Exception {
    public static final int INTERNAL_SERVER_ERROR = 1;
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int DUPLICATE_VALUE = 137;
    public static final int USERNAME_TAKEN = 202;
    public static final int EMAIL_TAKEN = 203;
    public static final int EMAIL_MISSING = 204;
    public static final int EMAIL_NOT_FOUND = 205;
    public static final int USERNAME_PASSWORD_MISMATCH = 210;
    public static final int USER_DOESNOT_EXIST = 211;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    // The service's error body, as the app parses it after stripping the class name
    @Override
    public String toString() {
        return getClass().getName() + ":{\"code\":" + code + ",\"error\":\""
                + getMessage().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }
}
