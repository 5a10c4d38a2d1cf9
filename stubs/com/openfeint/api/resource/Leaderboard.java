package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the game network's leaderboard: each board's scores are kept in memory. */
public class Leaderboard {

    /** The scores submitted to each board, by board id, in the order they came. */
    public static final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();

    final String resourceID;

    public Leaderboard(String resourceID) {
        this.resourceID = resourceID;
    }

    /** Adds a score and says whether it is the board's new best. */
    synchronized static boolean add(String board, long score) {
        List<Long> list = scores.get(board);
        if (list == null) {
            list = new ArrayList<Long>();
            scores.put(board, list);
        }
        boolean best = true;
        for (long s : list) {
            if (s >= score) {
                best = false;
            }
        }
        list.add(score);
        return best;
    }
}
