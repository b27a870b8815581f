package jp.valdefen.bgirl;

import android.app.AlertDialog;

/**
 * Same shape as ShowMoreGamesDialog but with no page tracking. It must run on a thread with a
 * Looper.
 */
final class ShowConfirmDialog implements Runnable {

	@Override
	public void run() {
		//ダイアログ表示
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AppHelper.activity);
		builder.setTitle(AppHelper.activity
				.getString(2131165457));
		builder.setMessage(AppHelper.activity
				.getString(2131165459));
		//ボタンを追加
		builder.setPositiveButton(
				AppHelper.activity.getString(2131165458),
				new ConfirmPositiveListener(this));
		builder.setNegativeButton(
				AppHelper.activity.getString(2131165258),
				new ConfirmCancelListener(this));
		//表示
		AlertDialog newDialog = builder.create();
		newDialog.show();
	}
}
