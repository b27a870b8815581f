/*
 * Stand-in: Google Play Games (Google Play services), not rebuilt; its obfuscated result of
 * submitting an achievement: the achievement's id a() and the call's status b().
 */
package com.google.android.gms.e.a;

import com.google.android.gms.c.a.Status;
import com.google.android.gms.c.a.k;

public final class b implements k {
	private final String id;

	private final Status status;

	public b(String id, Status status) {
		this.id = id;
		this.status = status;
	}

	public String a() {
		return id;
	}

	public Status b() {
		return status;
	}
}
