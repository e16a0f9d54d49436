/*
 * Runs as a dialog-only activity for buddy-add messages. startWithMessage launches it with a
 * BuddyAddMessage and a type, and processIntent turns the type into one of three AlertDialogs once
 * the user is logged in and the message manager has loaded its sessions. Until then a cancellable
 * progress dialog is shown, and onLoginProgress or onSessionsLoaded resumes the flow. Each of the
 * three message dialogs finishes the activity on dismiss, and cancelling the progress dialog
 * finishes it too. Static helpers relabel and rewire the buttons of an already shown AlertDialog,
 * so a dialog can be switched between request and success modes.
 */
package com.tencent.android.pad.im.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.IcuApp.ICUDelegateImpl;
import com.tencent.android.pad.face.FaceDrawable;
import com.tencent.android.pad.face.manager.FaceManager;
import com.tencent.android.pad.im.logic.MessageManager;
import com.tencent.android.pad.im.manager.ContactManager;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.imservice.ImActivity;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.android.pad.paranoid.utils.DialogUtils;
import com.tencent.qplus.data.BuddyInfo;
import com.tencent.qplus.data.MessageContent;
import com.tencent.qplus.data.MessageSession;
import com.tencent.qplus.data.StrangerInfo;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.service.BuddyAddMessage;
import com.xiaozhu.tencent.android.pad.R;

import java.util.ArrayList;

public class BuddyAddDialogHelper extends ImActivity implements
		DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, MessageManager.SessionListener {

	private static final String MESSAGE_EXTRA = "message";
	public static final int DIALOG_TYPE_DEFAULT = 1;
	/**
	 * Values of the "type" extra read by processIntent: TYPE_REQUEST opens showRequireDialog,
	 * TYPE_REQUIRE opens showVerifyDialog and TYPE_RESULT opens showSimpleDialog.
	 */
	private static final int TYPE_REQUEST = 0;
	private static final int TYPE_REQUIRE = 1;
	private static final int TYPE_RESULT = 2;
	private static final String TYPE = "type";
	private static final int DIALOG_PROGRESS = 100;
	private ContactManager contactManager;
	private boolean progressShowing;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		searchEnabled = false;
		BaseDesktopApplication.globalHelper.setActive(true);

		// There are three entry states. If not logged in, the activity waits for onLoginProgress.
		// If logged in but the message manager is not loaded, it waits for onSessionsLoaded. Otherwise
		// it handles the intent at once.
		if (BaseDesktopApplication.loginState != BaseDesktopApplication.LoginState.LOGIN) {
			showDialog(DIALOG_PROGRESS);
		} else if (!ImManager.getMessageManager().isLoaded()) {
			showDialog(DIALOG_PROGRESS);
			ImManager.getMessageManager().addListener(this);
		} else {
			processIntent();
		}
	}

	@Override
	protected void onDestroy() {
		// The message manager can be null, as processIntent also allows for.
		if (ImManager.getMessageManager() != null)
			ImManager.getMessageManager().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onLoginProgress(int event, final int status) {
		// A login state below 100 ends the activity. At 100 or above it handles the intent, or
		// waits for the message manager first.
		if (status < 100) {
			finish();
		} else {
			if (status >= 100) {
				if (!ImManager.getMessageManager().isLoaded()) {
					// The progress dialog stays up on this path, and onSessionsLoaded dismisses it
					// when the sessions arrive.
					ImManager.getMessageManager().addListener(this);
				} else {
					// dismissDialog throws when no dialog with this id is managed, for example if
					// the progress dialog was never shown. The failure is only logged, so the
					// intent is still processed.
					try {
						dismissDialog(DIALOG_PROGRESS);
					} catch (Exception e) {
						Log.e("VideoDialogActivity", "1", e);
					}
					processIntent();
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == DIALOG_PROGRESS) {
			ProgressDialog d = new ProgressDialog(this);
			dialog = d;
			d.setMessage("请稍候...");
			d.setIndeterminate(true);
			// Cancelling the wait, by the back key for example, reaches onCancel and finishes the
			// activity.
			d.setCancelable(true);
			d.setOnCancelListener(this);
			this.progressShowing = true;
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	private void processIntent() {
		// During a video chat no add dialog is shown and the activity ends at once.
		if (ICUDelegateImpl.getInstance().isVideoChating()) {
			finish();
			return;
		}

		BuddyAddMessage message = getIntent().getParcelableExtra(MESSAGE_EXTRA);
		if (ImManager.getMessageManager() != null) {
			// The stranger info carried by the message is handed to the message manager before any
			// dialog is built.
			ImManager.getMessageManager().updateStrangerInfo(message.getStrangerInfo());
		}
		contactManager = ImManager.getContactManager();
		// A missing or unknown type reads as -1 or matches no case, so no dialog appears and
		// nothing here finishes the activity.
		int type = getIntent().getIntExtra(TYPE, -1);
		switch (type) {
		case TYPE_REQUEST:
			showRequireDialog(message);
			break;
		case TYPE_REQUIRE:
			showVerifyDialog(message);
			break;
		case TYPE_RESULT:
			showSimpleDialog(message);
			break;
		default:
			break;
		}
	}

	/**
	 * Left empty: the flow is driven by the login and session callbacks instead.
	 */
	@Override
	protected void onImServiceReady() {

	}

	public static View.OnClickListener createAcceptListener(BuddyAddMessage message) {
		return new AcceptClickListener(message);
	}

	public static View.OnClickListener createRejectListener(BuddyAddMessage message) {
		return new RejectClickListener(message);
	}

	/**
	 * Builds "nickname(uin)" and appends a phrase chosen by the verify type. Example: nickname A,
	 * uin 10001 and "verify_rejected" give "A(10001)拒绝了您的添加请求". "verify_pass_quest" replaces the
	 * whole text with a fixed label, and an unlisted type leaves only "nickname(uin)".
	 */
	private static void bindMessageText(BuddyAddMessage message, TextView tv) {
		StrangerInfo info = message.getStrangerInfo();
		String action = message.getVerifyType();
		String text = info.getNickname() + "(" + message.getFromUin() + ")";
		if ("verify_pass_add".equals(action)) {
			text = text + "接受了您的添加请求,并添加您为好友";
		} else if ("verify_pass".equals(action)) {
			text = text + "接受了您的添加请求";
		} else if ("verify_pass_quest".equals(action)) {
			text = "验证信息";
		} else if ("verify_rejected".equals(action)) {
			text = text + "拒绝了您的添加请求";
		} else if ("verify_required".equals(action)) {
			text = text + "请求添加您为好友";
		} else if ("added_buddy_sig".equals(action)) {
			text = text + "添加您为好友";
		}
		tv.setText(text);
	}

	private void showSimpleDialog(BuddyAddMessage message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("添加好友");
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.buddy_simple_dialog, null);
		TextView firstText = (TextView) view
				.findViewById(R.id.text_first_message);
		bindMessageText(message, firstText);
		String reason = message.getVerifyMessage();
		// The reason line is shown only when the verify message still has text after trimming, and
		// it gets a label prefix.
		if (reason.trim().length() > 0) {
			((TextView) view.findViewById(R.id.text_second_message))
					.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.text_second_message))
					.setText("理由： " + reason);
		} else {
			((TextView) view.findViewById(R.id.text_second_message))
					.setVisibility(View.GONE);
		}
		builder.setView(view);
		String action = message.getVerifyType();
		// A rejection only gets a close button; every other result gets confirm and cancel.
		if ("verify_rejected".equals(action))
			builder.setPositiveButton("关闭", new CloseClickListener(this));
		else {
			builder.setPositiveButton("确认", new ConfirmClickListener(this));
			builder.setNegativeButton("取消", new CancelClickListener(this));
		}
		Dialog dialog = builder.create();
		// Closing the dialog in any way ends this activity through onDismiss.
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	/**
	 * Static and built on the caller's context, this dialog has no dismiss listener and ends no
	 * activity. The avatar is hidden, leaving only name, uin and the tip.
	 */
	public static void showAlreadyBuddyDialog(BuddyInfo buddy, Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.buddy_base_info, null);
		builder.setTitle("添加好友");
		String site = String.format("%s(%s)", buddy.getShowName(),
				buddy.getUin());
		((TextView) view.findViewById(R.id.buddy_name))
				.setText(site);
		((TextView) view.findViewById(R.id.tips))
				.setText("已经是您的好友");
		view.findViewById(R.id.buddy_icon).setVisibility(View.GONE);
		builder.setView(view);
		builder.setPositiveButton("完成", new DoneClickListener());
		builder.setNegativeButton("发起会话", new SendMessageClickListener(context,
				buddy));
		builder.create().show();
	}

	public static void startWithMessage(BuddyAddMessage message) {
		Context context = BaseDesktopApplication.instance;
		Intent intent = new Intent(context, BuddyAddDialogHelper.class);
		intent.putExtra(MESSAGE_EXTRA, message);
		intent.putExtra(TYPE, TYPE_REQUEST);
		// The application context is not an activity, so Android needs FLAG_ACTIVITY_NEW_TASK to
		// start an activity from it. The type is always TYPE_REQUEST here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void showRequireDialog(BuddyAddMessage message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("添加好友");
		final StrangerInfo info = message.getStrangerInfo();
		String site = String.format("%s(%s)", info.getNickname(),
				message.getFromUin());
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.buddy_add_require, null);
		((TextView) view.findViewById(R.id.extra_info)).setText("验证信息："
				+ message.getVerifyMessage());
		((TextView) view.findViewById(R.id.buddy_name)).setText(site);
		FaceDrawable faceDrawable = FaceManager.getInstance()
				.getFace(message.getFromUin());
		// The avatar is always drawn with online status, whatever the sender's real state.
		faceDrawable.setOnlineStatus(FaceDrawable.STATUS_ONLINE);
		((ImageView) view.findViewById(R.id.buddy_icon))
				.setImageDrawable(faceDrawable);
		View detailBtn = view.findViewById(R.id.authen_moreinfo_layout);
		// The more-info row and the positive button both get the message, and the positive
		// listener also receives the inflated view.
		detailBtn.setOnClickListener(new BuddyAddButtonClickListener(this,
				message));
		builder.setView(view);
		builder.setPositiveButton("确定", new BuddyAddDialogClickListener(this,
				view, message)).setNegativeButton("取消",
				new RequireCancelListener(this));
		Dialog dialog = builder.create();
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	/**
	 * Must run after the dialog is shown, because AlertDialog creates its buttons only then and
	 * getButton would return null before. Listeners set directly on the Button views replace the
	 * dialog's own button handling, so a click no longer dismisses the dialog by itself.
	 */
	static void setupRequestDialog(BuddyAddMessage message, Context context,
			AlertDialog dialog) {
		Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		View.OnClickListener listener = new AddSuccessListener(message,
				positiveButton, dialog, negativeButton, context);
		View.OnClickListener cancel = createCloseListener(dialog);
		configureDialog(dialog, "", "加为好友", "取消", listener, cancel, true);
		((TextView) dialog.findViewById(R.id.tips)).setText("添加您为好友");
		((TextView) dialog.findViewById(R.id.buddy_name)).setText(message
				.getStrangerInfo().getNickname());
		FaceDrawable faceDrawable = FaceManager.getInstance()
				.getFace(message.getFromUin());
		faceDrawable.setOnlineStatus(FaceDrawable.STATUS_ONLINE);
		((ImageView) dialog.findViewById(R.id.buddy_icon))
				.setImageDrawable(faceDrawable);
	}

	private static View.OnClickListener createCloseListener(AlertDialog dialog) {
		return new CloseListener(dialog);
	}

	/**
	 * Switches an already shown request dialog into its success state: the positive button closes,
	 * the negative one opens a chat, and the stranger info area is hidden.
	 */
	static void setupSuccessDialog(BuddyAddMessage message, AlertDialog dialog,
			Button positiveButton, Button negativeButton) {
		SuccessChatListener listener = new SuccessChatListener(dialog, message);
		View.OnClickListener cancel = createCloseListener(dialog);
		configureDialog(dialog, "您成功添加" + message.getStrangerInfo().getNickname() + "为好友",
				"完成", "发起会话", cancel, listener, false);
	}

	/**
	 * Shared by the request and success setups. The dialog must already be shown so its buttons
	 * and the extra_info view exist.
	 */
	private static void configureDialog(AlertDialog dialog, String msg,
			String positive, String negative, View.OnClickListener positiveListener,
			View.OnClickListener negativeListener, boolean showStrangerInfo) {
		Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		setDialogMode(dialog, showStrangerInfo);
		TextView extraInfo = (TextView) dialog.findViewById(R.id.extra_info);
		extraInfo.setText(msg);
		extraInfo.setTextSize(15.0F);
		positiveButton.setText(positive);
		negativeButton.setText(negative);
		negativeButton.setOnClickListener(negativeListener);
		positiveButton.setOnClickListener(positiveListener);
	}

	/**
	 * The radio group is always hidden. With showStrangerInfo false, the stranger info and more-info
	 * row are hidden as well.
	 */
	private static void setDialogMode(AlertDialog dialog, boolean showStrangerInfo) {
		dialog.findViewById(R.id.buddy_authen_radiogroup).setVisibility(
				View.GONE);
		if (!showStrangerInfo) {
			dialog.findViewById(R.id.stranger_info).setVisibility(View.GONE);
			dialog.findViewById(R.id.authen_moreinfo_layout).setVisibility(
					View.GONE);
		}
	}

	/**
	 * With "needback" set, the detail activity's add button acts as a back button instead of
	 * sending a request.
	 */
	static void openDetailActivity(Context context, StrangerInfo info) {
		Intent intent = new Intent(context, BuddyAddDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("strangerInfo", info);
		bundle.putBoolean("needback", true);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Opens the stranger's details, whose add button sends the add request.
	 */
	void openStrangerDetail(StrangerInfo info) {
		Intent intent = new Intent(this, BuddyAddDetailActivity.class);
		intent.putExtra("strangerInfo", info);
		startActivity(intent);
	}

	private void showVerifyDialog(BuddyAddMessage message) {
		final StrangerInfo info = message.getStrangerInfo();
		final String fuin = message.getFromUin();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("添加好友");
		builder.setPositiveButton("确定", new RequireConfirmListener(this))
				.setNegativeButton("取消", new RequireCancelClickListener(this));
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.buddy_add_require, null);
		View detailBtn = view.findViewById(R.id.authen_moreinfo_layout);
		detailBtn.setOnClickListener(new StrangerAddClickListener(this, info));

		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(this);
		dialog.show();
		// Order matters: show() comes first so the buttons exist, then setupRequestDialog
		// overrides the click handling given to the builder above.
		setupRequestDialog(message, this, dialog);
		String text = String.format("%s(%s)添加您为好友", info.getNickname(), fuin);
		// When the message has content, its first item is cast to text content and replaces the
		// default line. This text is used only when the sender is already a buddy.
		if (message.getContent() != null && message.getContent().length > 0) {
			text = ((MessageContent.MessageContentText) message.getContent()[0]).getText();
		}
		// needRadio is true when the sender is not yet in the buddy list: the stranger info stays
		// visible and the request-mode buttons remain. Otherwise the dialog is reconfigured so
		// that "完成" closes it and "发起会话" goes to VerifyConfirmListener.
		boolean needRadio = this.contactManager.getBuddyList().findBuddyInfo(fuin) == null;
		setDialogMode(dialog, needRadio);
		if (!needRadio) {
			View.OnClickListener cancel = createCloseListener(dialog);
			configureDialog(dialog, text, "完成", "发起会话", cancel,
					new VerifyConfirmListener(this, dialog, fuin), false);
		}
	}

	public static View.OnClickListener createChatListener(BuddyAddMessage message) {
		return new ChatListener(message);
	}

	public static void openChatFrame(AlertDialog dialog, String fuin) {
		// The chat activity is started from the dialog's own context, and the dialog is closed
		// only after the start call.
		Intent intent = new Intent(dialog.getContext(), ChatFrameActivity.class);
		intent.putExtra("fuin", fuin);
		// An existing chat activity in the task is brought forward instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		dialog.getContext().startActivity(intent);
		DialogUtils.closeDialog(dialog, true);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any dialog that registered this listener ends the activity when it goes away, whether by
		// button, back key or closeDialog.
		finish();
	}

	@Override
	public void onSessionsLoaded() {
		try {
			// Same guarded dismissal as in onLoginProgress. The listener stays registered until
			// onDestroy removes it.
			dismissDialog(DIALOG_PROGRESS);
		} catch (Exception e) {
			Log.e("VideoDialogActivity", "1", e);
		}
		processIntent();
	}

	/**
	 * Only onSessionsLoaded is used by this activity; the other SessionListener callbacks are left
	 * empty.
	 */
	@Override
	public void onChatHistoryCleared() {

	}

	@Override
	public void onSessionsAdded(ArrayList<MessageSession> sessionList) {

	}

	@Override
	public void onSessionAdded(MessageSession session) {
	}

	@Override
	public void onSessionsRemoved(ArrayList<MessageSession> sessionList) {
	}

	@Override
	public void onSessionRemoved(MessageSession session) {
	}

	@Override
	public void onSessionUpdated(MessageSession session) {
	}

	@Override
	public void onSessionInfoChanged(MessageSession session) {
	}

	@Override
	public void onSessionListUpdated(ArrayList<MessageSession> sessionList) {
	}

	@Override
	public void onMessagesReceived(ArrayList<MessageSession> sessionList) {
	}

	@Override
	public void onChatStateChanged(int state) {
	}
}
