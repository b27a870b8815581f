/*
 * Builds a JSON object with the keys achievementId and statusCode from an update result, then
 * sends its text to Unity by calling onAchievementUpdated on the NativeReceiver object.
 */
package jp.valdefen.bgirl;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

final class AchievementUpdateListener implements com.google.android.gms.c.a.l {
	final StartActivity activity;

	AchievementUpdateListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.google.android.gms.c.a.k response) {
		// The cast is unchecked, so a response of any other type throws ClassCastException before
		// anything is sent.
		com.google.android.gms.e.a.b resultData = (com.google.android.gms.e.a.b) response;
		JSONObject jsonObject = new JSONObject();
		// If a put fails, the exception is only printed, and the keys added so far are still sent
		// below.
		try {
			jsonObject.put("achievementId", resultData.a());
			jsonObject.put("statusCode", resultData.b().e());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		UnityPlayer.UnitySendMessage("NativeReceiver", "onAchievementUpdated",
				jsonObject.toString());
	}
}
