// Part of the in-process replacement of the cloud store's SDK: callback of an inbox query.
package com.avos.avoscloud;

public abstract class InboxStatusFindCallback extends FindCallback<AVStatus> {
}
