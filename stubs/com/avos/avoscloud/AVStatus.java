// Part of the in-process replacement of the cloud store's SDK: a status ("_Status" row) sent into users' inboxes.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

@AVClassName("_Status")
public class AVStatus extends AVObject {
    static final String INBOX = "_InboxStatus";
    long messageId;
    private String inboxType = "default";
    private AVQuery<AVUser> query;

    public static AVStatus createStatusWithData(Map<String, Object> data) {
        AVStatus status = (AVStatus) instance("_Status", null);
        for (Map.Entry<String, Object> e : data.entrySet()) status.put(e.getKey(), e.getValue());
        status.put("source", AVUser.getCurrentUser());
        return status;
    }

    public static AVStatusQuery inboxQuery(AVUser owner, String inboxType) throws AVException {
        return new AVStatusQuery(owner, inboxType);
    }

    public void setQuery(AVQuery<AVUser> query) {
        this.query = query;
    }

    public void setInboxType(String inboxType) {
        this.inboxType = inboxType;
    }

    // Saves the status, then puts it into the inbox of every user the query finds, with the next messageId of that inbox
    public void send() {
        synchronized (LocalStore.LOCK) {
            put("inboxType", inboxType);
            save();
            if (query == null) return;
            for (AVUser owner : query.find()) {
                AVQuery<AVObject> last = new AVQuery<>(INBOX);
                last.whereEqualTo("owner", owner).whereEqualTo("inboxType", inboxType).orderByDescending("messageId");
                AVObject top = last.getFirst();
                AVObject entry = new AVObject(INBOX);
                entry.put("owner", owner);
                entry.put("inboxType", inboxType);
                entry.put("messageId", top == null ? 1L : top.getLong("messageId") + 1);
                entry.put("status", this);
                entry.save();
            }
        }
    }

    public void sendInBackground(SaveCallback callback) {
        // send() runs on the caller's thread and finishes before this method returns, unlike the
        // SDK's background send; only the callback is posted to the main thread.
        LocalStore.async(() -> {
            send();
            return null;
        }, (r, e) -> callback.done(e));
    }

    public Map<String, Object> getData() {
        Map<String, Object> map = new HashMap<>(data);
        map.remove("source");
        map.remove("inboxType");
        return map;
    }

    public AVUser getSource() {
        return getAVUser("source");
    }

    public long getMessageId() {
        return messageId;
    }
}
