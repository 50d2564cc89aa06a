/*
 * Event carrying a LeanGame and an int score, both set once in the constructor. The score has no
 * range check, so any int, negative values included, passes through.
 */
package com.nordalin.asmr.event;

import com.nordalin.asmr.bean.LeanGame;

/**
 * 描述：游戏得分Event<br/>
 */

public class GameScoreEvent extends BaseEvent {
    private LeanGame leanGame;
    private int score;

    public GameScoreEvent(LeanGame leanGame, int score) {
        this.leanGame = leanGame;
        this.score = score;
    }

    public LeanGame getLeanGame() {
        return leanGame;
    }

    public int getScore() {
        return score;
    }

}
