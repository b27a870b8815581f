/*
 * Stand-in: Google Play Games (Google Play services), not rebuilt; its obfuscated result type, the
 * answer a callback gets.
 */
package com.google.android.gms.c.a;

public interface k {
}
