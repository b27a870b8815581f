/*
 * Stand-in: the Unity engine's player, which is not rebuilt. UnitySendMessage logs each message
 * (tag "Unity") and keeps it, so that a run or a test can read what the game was sent.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	private static final List<String[]> messages = new ArrayList<String[]>();

	public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
		messages.add(new String[] {gameObject, method, message});
	}

	/** The messages sent so far, each {game object, method, message}. */
	public static synchronized List<String[]> getMessages() {
		return new ArrayList<String[]>(messages);
	}

	public static synchronized void clearMessages() {
		messages.clear();
	}
}
