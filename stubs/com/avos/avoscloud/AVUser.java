// Part of the in-process replacement of the cloud store's SDK: a user ("_User" row; password kept apart), sign-up, log-in, follows.
package com.avos.avoscloud;

import java.util.Map;

@AVClassName("_User")
public class AVUser extends AVObject {

    public static void alwaysUseSubUserClass(Class<? extends AVUser> clazz) {
        SUBCLASSES.put("_User", clazz);
    }

    public static AVUser getCurrentUser() {
        return LocalStore.currentUser;
    }

    @SuppressWarnings("unchecked")
    public static <T extends AVUser> T getCurrentUser(Class<T> clazz) {
        synchronized (LocalStore.LOCK) {
            return (T) (LocalStore.currentUser = cast(LocalStore.currentUser, clazz));
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends AVUser> T cast(AVUser user, Class<T> clazz) {
        if (user == null || clazz.isInstance(user)) return (T) user;
        T t = (T) instance("_User", clazz);
        t.objectId = user.objectId;
        t.createdAt = user.createdAt;
        t.updatedAt = user.updatedAt;
        t.data.putAll(user.data);
        return t;
    }

    public static AVQuery<AVUser> getQuery() {
        return new AVQuery<>("_User");
    }

    public static void logOut() {
        LocalStore.currentUser = null;
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        put("mobilePhoneNumber", mobilePhoneNumber);
    }

    // Saves a new user with a free username and email and makes it the current user
    public void signUp() throws AVException {
        // Only username and email are checked: a missing username or password and a taken mobile
        // phone number are let through, where the service rejects such a sign-up with an error.
        synchronized (LocalStore.LOCK) {
            Object username = data.get("username");
            Object email = data.get("email");
            for (Map<String, Object> row : LocalStore.table("_User").values()) {
                if (row.get("username") != null && row.get("username").equals(username)) {
                    throw new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
                }
                if (email != null && !"".equals(email) && email.equals(row.get("email"))) {
                    throw new AVException(AVException.EMAIL_TAKEN, "This email address has already been taken.");
                }
            }
            save();
            LocalStore.currentUser = load("_User", objectId, null);
        }
    }

    public void signUpInBackground(SignUpCallback callback) {
        LocalStore.async(() -> {
            signUp();
            return null;
        }, (r, e) -> callback.done(e));
    }

    public static AVUser logIn(String username, String password) throws AVException {
        synchronized (LocalStore.LOCK) {
            for (Map<String, Object> row : LocalStore.table("_User").values()) {
                if (username.equals(row.get("username"))) {
                    String id = (String) row.get("objectId");
                    if (!password.equals(LocalStore.password(id))) {
                        throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
                    }
                    return LocalStore.currentUser = load("_User", id, null);
                }
            }
            throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user.");
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends AVUser> void logInInBackground(String username, String password, LogInCallback<T> callback) {
        LocalStore.async(() -> logIn(username, password), (r, e) -> callback.done((T) r, e));
    }

    // No mail leaves the process: the request only checks that a user has this email
    public static void requestPasswordReset(String email) throws AVException {
        if (email == null || email.isEmpty()) {
            throw new AVException(AVException.EMAIL_MISSING, "The email is missing, and must be specified.");
        }
        AVQuery<AVUser> query = getQuery();
        query.whereEqualTo("email", email);
        if (query.count() == 0) {
            throw new AVException(AVException.EMAIL_NOT_FOUND, "Could not find user with that email.");
        }
    }

    public static void requestPasswordResetInBackground(String email, RequestPasswordResetCallback callback) {
        LocalStore.async(() -> {
            requestPasswordReset(email);
            return null;
        }, (r, e) -> callback.done(e));
    }

    // Rows of cls whose "user" points at userId and whose key points at otherId
    private static AVQuery<AVObject> fellowship(String cls, String userId, String key, String otherId) {
        AVQuery<AVObject> query = new AVQuery<>(cls);
        query.whereEqualTo("user", createWithoutData("_User", userId));
        query.whereEqualTo(key, createWithoutData("_User", otherId));
        return query;
    }

    // This user follows userObjectId: a "_Followee" row for this user and a "_Follower" row for the other
    AVObject follow(String userObjectId) throws AVException {
        synchronized (LocalStore.LOCK) {
            if (fellowship("_Followee", objectId, "followee", userObjectId).count() > 0) {
                throw new AVException(AVException.DUPLICATE_VALUE, "A unique field was given a value that is already taken.");
            }
            AVObject followee = new AVObject("_Followee");
            followee.put("user", this);
            followee.put("followee", createWithoutData("_User", userObjectId));
            followee.save();
            AVObject follower = new AVObject("_Follower");
            follower.put("user", createWithoutData("_User", userObjectId));
            follower.put("follower", this);
            follower.save();
            return followee;
        }
    }

    void unfollow(String userObjectId) {
        synchronized (LocalStore.LOCK) {
            for (AVObject row : fellowship("_Followee", objectId, "followee", userObjectId).find()) row.delete();
            for (AVObject row : fellowship("_Follower", userObjectId, "follower", objectId).find()) row.delete();
        }
    }

    public void followInBackground(String userObjectId, FollowCallback callback) {
        LocalStore.async(() -> follow(userObjectId), callback::done);
    }

    public void unfollowInBackground(String userObjectId, FollowCallback callback) {
        LocalStore.async(() -> {
            unfollow(userObjectId);
            return null;
        }, callback::done);
    }

    // The users userObjectId follows (newest first with addDescendingOrder("createdAt"))
    public static <T extends AVUser> AVQuery<T> followeeQuery(String userObjectId, Class<T> clazz) {
        return fellowQuery("_Followee", "followee", userObjectId, clazz);
    }

    public static <T extends AVUser> AVQuery<T> followerQuery(String userObjectId, Class<T> clazz) {
        return fellowQuery("_Follower", "follower", userObjectId, clazz);
    }

    private static <T extends AVUser> AVQuery<T> fellowQuery(String cls, String key, String userObjectId, Class<T> clazz) {
        AVQuery<T> query = new AVQuery<>(cls);
        query.whereEqualTo("user", createWithoutData("_User", userObjectId));
        query.selectKey = key;
        query.resultClass = clazz;
        return query;
    }
}
