/*
 * Goes through the ids in a loaded result and passes each matching entry from a map supplied by
 * the caller to the activity's processAchievement.
 */
package jp.valdefen.bgirl;

import java.util.HashMap;
import java.util.Iterator;

final class AchievementsLoadedListener implements com.google.android.gms.c.a.l {
	final StartActivity activity;

	/**
	 * Raw map keyed by id strings; each value is cast to a_2 when read, so a value of another type
	 * throws.
	 */
	final HashMap achievementMap;

	AchievementsLoadedListener(StartActivity activity, HashMap achievementMap) {
		this.activity = activity;
		this.achievementMap = achievementMap;
	}

	@Override
	public void a(com.google.android.gms.c.a.k response) {
		com.google.android.gms.e.d.e achievementBuffer = (com.google.android.gms.e.d.e) response;
		Iterator it = achievementBuffer.c().iterator();

		while (it.hasNext()) {
			String id = (String) it.next();
			// An id is skipped unless the map holds it and a(id) on the buffer returns 0. An id
			// missing from the map, or one with a nonzero value, never reaches the switch.
			if ((!this.achievementMap.containsKey(id))
					|| (achievementBuffer.a(id) != 0)) {
				continue;
			}
			com.google.android.gms.e.d.a_2 achievement = (com.google.android.gms.e.d.a_2) this.achievementMap.get(id);
			// The entry is processed only when f() returns 1; any other value matches no case and
			// is ignored.
			switch (achievement.f()) {
				case 1:
					this.activity.processAchievement(achievement);
			}

		}
	}
}
