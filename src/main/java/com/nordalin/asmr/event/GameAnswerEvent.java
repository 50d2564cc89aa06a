/*
 * Event pairing a boolean answer flag with a LeanGame. The constructor sets both and they are
 * read-only afterward; the game reference is not checked for null.
 */
package com.nordalin.asmr.event;

import com.nordalin.asmr.bean.LeanGame;

public class GameAnswerEvent extends BaseEvent {
    private boolean isAnswer;
    private LeanGame leanGame;

    public GameAnswerEvent(boolean isAnswer, LeanGame leanGame) {
        this.isAnswer = isAnswer;
        this.leanGame = leanGame;
    }

    public LeanGame getLeanGame() {
        return leanGame;
    }

    public boolean isAnswer() {
        return isAnswer;
    }
}
