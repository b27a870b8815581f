/*
 * Stand-in: Google Play Games (Google Play services), not rebuilt; its obfuscated result of loading
 * the player's achievements: their ids c() and each one's state a(id) (Games.LOCKED or
 * Games.UNLOCKED).
 */
package com.google.android.gms.e.d;

import com.google.android.gms.c.a.k;

import java.util.Collection;
import java.util.Map;

public final class e implements k {
	private final Map<String, Integer> states;

	public e(Map<String, Integer> states) {
		this.states = states;
	}

	public Collection<String> c() {
		return states.keySet();
	}

	public int a(String id) {
		return states.get(id);
	}
}
