/*
 * Shows the more-games dialog built from string resources, with an open button and a cancel
 * button. A /more_games page view is recorded through AnalyticsHelper just before the dialog is
 * shown, so it is counted even if the dialog is dismissed right away.
 */
package jp.valdefen.bgirl;

import android.app.AlertDialog;

final class ShowMoreGamesDialog implements Runnable {

	@Override
	public void run() {
		//ダイアログ表示
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AppHelper.activity);
		builder.setTitle(AppHelper.activity
				.getString(R.string.more_games_title));
		builder.setMessage(AppHelper.activity
				.getString(R.string.more_games_message));
		//ボタンを追加
		builder.setPositiveButton(
				AppHelper.activity.getString(R.string.more_games_open),
				new MoreGamesPositiveListener(this));
		builder.setNegativeButton(
				AppHelper.activity.getString(R.string.cancel),
				new MoreGamesCancelListener(this));
		//表示
		AnalyticsHelper.trackPageView("/more_games");
		AlertDialog newDialog = builder.create();
		newDialog.show();

	}
}
