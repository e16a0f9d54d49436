/*
 * Shows a system notice from the "systeminfo" extra, but only after login and after the message
 * manager has loaded its sessions. When logged out it shows a spinner and waits for a
 * login-progress callback. When logged in but not yet loaded, it shows the spinner and registers
 * as a session listener so that onSessionsLoaded can dismiss the spinner and show the notice.
 * showSystemMessage closes the activity during a video chat; otherwise it passes the info to the
 * message manager and builds the alert. Of the session callbacks only onSessionsLoaded acts; the
 * rest are empty.
 */
package com.tencent.android.pad.im.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.IcuApp.ICUDelegateImpl;
import com.tencent.android.pad.im.logic.MessageManager;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.imservice.ImActivity;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.data.MessageSession;
import com.tencent.qplus.data.SystemInfo;
import com.xiaozhu.tencent.android.pad.R;

import java.util.ArrayList;

/**
 * Shows the "systeminfo" extra in an alert. A spinner is shown until the message manager has loaded.
 * Cancelling or dismissing any dialog finishes the activity.
 */
public class SystemMessageDialog extends ImActivity implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, MessageManager.SessionListener {
	 private static final int PROGRESS_DIALOG_ID = 100;

	 /**
	  * Set to true when the spinner dialog is first built in onCreateDialog.
	  */
	 private boolean progressDialogShown;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 BaseDesktopApplication.globalHelper.setActive(true);
		 if(BaseDesktopApplication.loginState != BaseDesktopApplication.LoginState.LOGIN){
			 showDialog(PROGRESS_DIALOG_ID);
			 return;
		 }
		 if(ImManager.getMessageManager().isLoaded()){
		     showSystemMessage();
	     }else{
		     showDialog(PROGRESS_DIALOG_ID);
			 ImManager.getMessageManager().addListener(this);
	     }
	 }

	 @Override
	 protected void onDestroy() {
		 // The listener is removed even if it was never added, guarded only against a missing
		 // message manager.
		 if(ImManager.getMessageManager() != null)
			 ImManager.getMessageManager().removeListener(this);
		 super.onDestroy();
	 }

	 @Override
	 public void onLoginProgress(int event, int status) {
             // Any status under 100 ends the activity without showing the notice.
             if (status < 100) {
                     finish();
                     return;
             }
		 if(status >= 100){
			 // Not loaded yet, so it registers again and waits for onSessionsLoaded.
			 if(!ImManager.getMessageManager().isLoaded()){
				 ImManager.getMessageManager().addListener(this);
			 }else{
				 // dismissDialog throws when the dialog was never shown through showDialog, as on
				 // the already-logged-in path, so the failure is only logged.
				 try{
					 dismissDialog(PROGRESS_DIALOG_ID);
				 }catch(Exception e){
					 Log.e("VideoDialogActivity","1",e);
				 }
				 showSystemMessage();
			 }
		 }
	 }

	 @Override
	 protected Dialog onCreateDialog(int id) {
		 Dialog dialog = null;
		 // showDialog calls this once per id and reuses the result, so the spinner setup runs at
		 // most once per activity instance.
		 if (id == PROGRESS_DIALOG_ID) {
			 ProgressDialog progressDialog = new ProgressDialog(this);
	      	 dialog = progressDialog;
	      	 progressDialog.setMessage("请稍候...");
	      	 progressDialog.setIndeterminate(true);
	      	 progressDialog.setCancelable(true);
	         // Cancelling the spinner routes to onCancel, which finishes the activity.
	         progressDialog.setOnCancelListener(this);
	         progressDialogShown = true;
	         
		 } else {
	      	// fall-back for all the other dialogs
	      	 dialog = super.onCreateDialog(id);  
		 }
		 return dialog;
	 }
	 @Override
	 public void onChatHistoryCleared() {

	 }

	 @Override
	 public void onSessionsLoaded(){
		 // Same guarded dismissal as in onLoginProgress, because the spinner may not be showing.
		 try{
			 dismissDialog(PROGRESS_DIALOG_ID);
		 }catch(Exception e){
			 Log.e("VideoDialogActivity","1",e);
		 }
		 showSystemMessage();
	 }

	 @Override
	 public void onSessionUpdated(MessageSession pms) {

	 }

	 @Override
	 public void onSessionRemoved(MessageSession pms) {

	 }

	 @Override
	 protected void onImServiceReady(){
	
	 }
	 private void showSystemMessage(){
	     // During an active video chat the notice is dropped and the activity simply ends.
	     if(ICUDelegateImpl.getInstance().isVideoChating()){
	         this.finish();
	     }else{
	         SystemInfo msg = this.getIntent().getParcelableExtra("systeminfo");
	         if(ImManager.getMessageManager() != null)
	             ImManager.getMessageManager().handleSystemInfo(msg);
	         AlertDialog.Builder builder = new AlertDialog.Builder(this);
	         LayoutInflater inflater = LayoutInflater.from(this);
	         View dialogView = inflater.inflate(R.layout.system_message_dialog, null);
	         builder.setView(dialogView);
	         builder.setTitle(msg.getTitle());
	         TextView txv = (TextView)dialogView.findViewById(R.id.text_message_content);
	         txv.setText(msg.getMsgContent());
	         builder.setPositiveButton(R.string.text_system_message_dialog_btn_showdetail, new ShowDetailClickListener(this,msg));
	         builder.setNegativeButton(R.string.text_system_message_dialog_btn_cancel, new DismissClickListener(this));
	         Dialog dialog = builder.create();
	         // AlertDialog buttons dismiss the dialog after their listener runs, so either button,
	         // as well as a back-key cancel, ends in onDismiss and finishes the activity.
	         dialog.setOnDismissListener(this);
	         dialog.show();
	     }
	 }

	 @Override
	 public void onDismiss(DialogInterface dialog) {
		 this.finish();
	 }

	 @Override
	 public void onCancel(DialogInterface dialog) {
		 this.finish();
	 }
	 

	@Override
	public void onSessionAdded(MessageSession pms) {
		
	}

	@Override
	public void onSessionsAdded(ArrayList<MessageSession> pmss) {
		
	}

	@Override
	public void onSessionListUpdated(ArrayList<MessageSession> pmss) {
		
	}

	@Override
	public void onSessionsRemoved(ArrayList<MessageSession> pmss) {
		
	}

	@Override
	public void onSessionInfoChanged(MessageSession pms) {
		
	}

	@Override
	public void onMessagesReceived(ArrayList<MessageSession> pmss) {
		
	}

	@Override
	public void onChatStateChanged(int state) {
		
	}
}
