// Part of the in-process replacement of the cloud store's SDK: a relation of an owner object; changes are stored when the owner is saved.
package com.avos.avoscloud;

public class AVRelation<T extends AVObject> {
    private final AVObject owner;
    private final String key;

    AVRelation(AVObject owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public void add(T object) {
        owner.relationOp(key, object, true);
    }

    public void remove(T object) {
        owner.relationOp(key, object, false);
    }

    public AVQuery<T> getQuery() {
        AVQuery<T> query = new AVQuery<>(null);
        query.relationOwner = owner;
        query.relationKey = key;
        return query;
    }
}
