/*
 * Waits for login and then forwards to a chat screen. If the app is not logged in, it shows a
 * cancelable loading dialog and listens for IM status events. Status 30 or above with event type 0
 * triggers redirectToChat; status 0 closes the screen. redirectToChat either returns to the
 * running video chat or opens ChatFrameActivity with this intent's extras, and then finishes.
 */
package com.tencent.android.pad.im.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.IcuApp.ICUDelegateImpl;
import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.android.pad.paranoid.utils.DialogUtils;
import com.tencent.qplus.event.ImEventListener;
import com.tencent.android.pad.paranoid.skin.SkinActivity;
import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;

public class PendingChatActivity extends SkinActivity implements DialogInterface.OnCancelListener,
		ImEventListener {
	private static final int DIALOG_LOADING = 100;
	/**
	 * Set only when onCreateDialog builds the loading dialog. It lets redirectToChat skip
	 * dismissDialog when no dialog exists, for example on the already-logged-in path.
	 */
	private boolean loadingShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("PendingChatActivity", "oncreate");
		super.onCreate(savedInstanceState);
		if (BaseDesktopApplication.loginState != BaseDesktopApplication.LoginState.LOGIN) {
			showDialog(DIALOG_LOADING);
			// waiting for login result
			IMClient.getInstance().addEventListener(this);
		} else {
			redirectToChat();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void redirectToChat() {
		if (loadingShown) {
			dismissDialog(DIALOG_LOADING);
		}
		// While a video chat is running, a launch carrying the weaklogin extra is refused: a toast
		// is shown, the task goes to the back, and the screen closes. Any other launch returns to
		// the video screen.
		if (ICUDelegateImpl.getInstance().isVideoChating()) {
			if (getIntent().hasExtra("weaklogin")) {
				Toast.makeText(this, R.string.widget_start_chat_fail_av, Toast.LENGTH_SHORT).show();
				moveTaskToBack(true);
				finish();
				return;
			}
			DialogUtils.launchActivity(this, ICUDelegateImpl.getInstance().getBackVideoIntent(this));
		} else {
			Intent chatIntent = new Intent(this, ChatFrameActivity.class);
			// Copies all extras of the launching intent onto the chat intent.
			chatIntent.putExtras(getIntent());
			DialogUtils.launchActivity(this, chatIntent);
		}
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == DIALOG_LOADING) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage("请稍候...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);

			loadingShown = true;
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public void onImStatusChanged(int eventType, int arg) {
		// The listener is removed before acting, so a later status event cannot redirect or finish
		// a second time.
		if (arg >= 30 && eventType == 0) {
			IMClient.getInstance().removeEventListener(this);
			redirectToChat();
		}
		else if (arg == 0) {
			IMClient.getInstance().removeEventListener(this);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Removed again here to cover exits that never receive an event, such as canceling the
		// dialog.
		IMClient.getInstance().removeEventListener(this);
		super.onDestroy();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Canceling the loading dialog abandons the wait.
		finish();
	}
}
