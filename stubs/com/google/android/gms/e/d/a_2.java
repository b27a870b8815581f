/*
 * Stand-in: Google Play Games (Google Play services), not rebuilt; its obfuscated achievement: id
 * b() and state f() (Games.LOCKED or Games.UNLOCKED).
 */
package com.google.android.gms.e.d;

public final class a_2 {
	private final String id;

	private final int state;

	public a_2(String id, int state) {
		this.id = id;
		this.state = state;
	}

	public String b() {
		return id;
	}

	public int f() {
		return state;
	}
}
