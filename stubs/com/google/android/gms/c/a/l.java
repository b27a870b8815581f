/*
 * Stand-in: Google Play Games (Google Play services), not rebuilt; its obfuscated result callback.
 */
package com.google.android.gms.c.a;

public interface l {
	void a(k result);
}
