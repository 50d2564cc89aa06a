/*
 * Event carrying a play list of MusicSaveListBean entries and a position in it, and both fields
 * have setters. The list reference is stored as given, so later changes to that list show through
 * the event. Position is not checked against the list size and can be negative or out of range.
 */
package com.nordalin.asmr.event;

import com.nordalin.asmr.bean.MusicSaveListBean;

import java.util.List;

public class MusicLockReceiveEvent extends BaseEvent {
    private List<MusicSaveListBean> musicSaveListBeanList;
    private int position;

    public MusicLockReceiveEvent(List<MusicSaveListBean> musicSaveListBeanList, int position) {
        this.position = position;
        this.musicSaveListBeanList = musicSaveListBeanList;
    }

    public List<MusicSaveListBean> getMusicSaveListBeanList() {
        return musicSaveListBeanList;
    }

    public void setMusicSaveListBeanList(List<MusicSaveListBean> musicSaveListBeanList) {
        this.musicSaveListBeanList = musicSaveListBeanList;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
