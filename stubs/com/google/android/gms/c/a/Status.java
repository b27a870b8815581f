/*
 * Stand-in: Google Play Games (Google Play services), not rebuilt; the status of a call, e() its
 * code (0 for success).
 */
package com.google.android.gms.c.a;

public final class Status {
	private final int code;

	public Status(int code) {
		this.code = code;
	}

	public int e() {
		return code;
	}
}
