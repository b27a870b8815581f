/*
 * Stand-in: Google Play Games (Google Play services), a sign-in service that is not rebuilt. It keeps
 * the player's achievement states in memory and answers its callbacks at once.
 */
package com.google.android.gms.e;

import com.google.android.gms.c.a.Status;
import com.google.android.gms.c.a.l;
import com.google.android.gms.e.a.b;
import com.google.android.gms.e.d.e;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Games {
	public static final int LOCKED = 0;

	public static final int UNLOCKED = 1;

	private static final Map<String, Integer> states = new LinkedHashMap<String, Integer>();

	/** Loads the player's achievement states. */
	public static synchronized void loadAchievements(l callback) {
		callback.a(new e(new LinkedHashMap<String, Integer>(states)));
	}

	/** Unlocks the player's achievement. */
	public static synchronized void unlockAchievement(String id, l callback) {
		states.put(id, UNLOCKED);
		callback.a(new b(id, new Status(0)));
	}

	/** Sets the state of the player's achievement (how a run or a test gives the player some). */
	public static synchronized void setState(String id, int state) {
		states.put(id, state);
	}

	public static synchronized void reset() {
		states.clear();
	}
}
