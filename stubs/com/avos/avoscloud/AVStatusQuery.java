// Part of the in-process replacement of the cloud store's SDK: the query of one user's inbox, newest first.
package com.avos.avoscloud;

import java.util.Map;

public class AVStatusQuery extends AVQuery<AVStatus> {

    AVStatusQuery(AVUser owner, String inboxType) {
        super(AVStatus.INBOX);
        whereEqualTo("owner", owner).whereEqualTo("inboxType", inboxType).orderByDescending("messageId");
        selectKey = "status";
        resultClass = AVStatus.class;
    }

    // Statuses with messageId > sinceId
    public void setSinceId(long sinceId) {
        conditions.add((cls, row) -> ((Number) row.get("messageId")).longValue() > sinceId);
    }

    // Statuses with messageId <= maxId
    public void setMaxId(long maxId) {
        conditions.add((cls, row) -> ((Number) row.get("messageId")).longValue() <= maxId);
    }

    @Override
    AVStatus toResult(String cls, Map<String, Object> row) {
        AVStatus status = super.toResult(cls, row);
        status.messageId = ((Number) row.get("messageId")).longValue();
        return status;
    }
}
