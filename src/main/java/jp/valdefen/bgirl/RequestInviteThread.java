package jp.valdefen.bgirl;

import android.util.Log;

import com.cyvenor.common.HttpClient;
import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;

/**
 * Sends a friend's invite code to the game's server. The server's answer, or "" when it cannot be
 * reached, goes to NativeReceiver.onInviteInputResult.
 */
final class RequestInviteThread extends Thread {
	private static final String TAG = "KumaApiHelper";

	final String inviteCode;

	RequestInviteThread(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	@Override
	public void run() {
		String answer = "";
		try {
			answer = new HttpClient().post(KumaApiHelper.url("/kuma/invite"),
					"invite_code=" + URLEncoder.encode(inviteCode, "UTF-8"), KumaApiHelper.FORM).body;
		} catch (Exception e) {
			Log.e(TAG, "invite request failed", e);
		}
		UnityPlayer.UnitySendMessage("NativeReceiver", "onInviteInputResult", answer);
	}
}
