package com.openfeint.api.resource;

/** Stand-in for the game network's score: submitting keeps it in the board's list in memory. */
public class Score {

    public abstract static class SubmitToCB {
        public abstract void onSuccess(boolean newHighScore);
    }

    private final long score;

    public Score(long score, String displayText) {
        this.score = score;
    }

    public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
        cb.onSuccess(Leaderboard.add(leaderboard.resourceID, score));
    }
}
