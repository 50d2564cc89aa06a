/*
 * Gives read-only access to one game question: four option strings, the sound file, the cover file
 * and the index of the correct option.
 */
package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;

/**
 * 卡片游戏的一道题：听 music，从 a/b/c/d 中选出答案 result（0-3 对应 A-D），cove 为封面
 */
@AVClassName("Game")
public class LeanGame extends AVObject {

    public String getA() {
        return getString("a");
    }

    public String getB() {
        return getString("b");
    }

    public String getC() {
        return getString("c");
    }

    public String getD() {
        return getString("d");
    }

    public AVFile getMusic() {
        return getAVFile("music");
    }

    public AVFile getCover() {
        // The column name is "cove", spelled as it stands.
        return getAVFile("cove");
    }

    /**
     * result holds the right option's index, where 0 is A and 3 is D.
     */
    public int getResult() {
        return getInt("result");
    }
}
