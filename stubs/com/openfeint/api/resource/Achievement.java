package com.openfeint.api.resource;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the game network's achievement: unlocks are kept in memory, nothing is sent. */
public class Achievement {

    /** The ids unlocked so far. */
    public static final Set<String> unlocked = new HashSet<String>();

    public abstract static class UnlockCB {
        public abstract void onSuccess(boolean newUnlock);

        public abstract void onFailure(String exceptionMessage);
    }

    private final String resourceID;

    public Achievement(String resourceID) {
        this.resourceID = resourceID;
    }

    /** onSuccess says whether this unlock is new. */
    public void unlock(UnlockCB cb) {
        boolean newUnlock;
        synchronized (unlocked) {
            newUnlock = unlocked.add(resourceID);
        }
        cb.onSuccess(newUnlock);
    }
}
