/*
 * An immutable EventBus event that pairs a category title with an adapter position. Both values
 * are fixed at construction and only read afterwards.
 */
package com.nordalin.asmr.event;

/**
 * 音乐首页点击分类：title 为分类名，position 为该分类标题所在的 adapter 位置
 */
public class MusicCategoryEvent extends BaseEvent {
    private String title;
    private int position;

    public MusicCategoryEvent(String title, int position) {
        this.title = title;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }
}
