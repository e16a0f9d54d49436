/*
 * Lets a logged-in user pick a contact or group from a searchable list and share a cached image
 * with it. onCreate stops early unless the user is logged in and the "cache" extra is non-empty.
 * Otherwise it places the popup near the "locationX" point, prepares a cancelable progress dialog,
 * and connects the search adapter to the list, the search box and the clear button. When the
 * adapter reports a choice, ShareResultCallback hides the keyboard and starts an ImageCopyTask.
 * onDestroy cancels the progress dialog and clears the adapter.
 */
package com.tencent.android.pad.im.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.android.pad.search.adapter.SearchResultAdapter;
import com.tencent.android.pad.im.logic.MessageManager;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.imservice.ImActivity;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.android.pad.paranoid.utils.DialogUtils;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.data.IImageUploadProcessListener;
import com.xiaozhu.tencent.android.pad.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SharePhotoActivity extends ImActivity{
	SearchResultAdapter searchAdapter = new SearchResultAdapter();
	/**
	 * Built with this activity at field-initialisation time, before onCreate has run.
	 */
	IImageUploadProcessListener uploadListener = new UploadProgressListener(this);
	private TextView noResultView;
	private ListView searchListView;
	ProgressDialog progressDialog;
	MessageManager messageManager;
	EditText searchEditText;
	View clearSearchButton;
	/**
	 * Key from the "cache" intent extra; onCreate finishes the activity when it is null or empty.
	 */
	String cacheKey;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The return after finish() matters, since without it the layout and adapter setup below
		// would still run on a closing activity.
		if(BaseDesktopApplication.loginState != BaseDesktopApplication.LoginState.LOGIN){
			this.finish();
			return;
		}
		messageManager = ImManager.getMessageManager();
		imEnabled = false;
		this.cacheKey = this.getIntent().getStringExtra("cache");
		if(TextUtils.isEmpty(this.cacheKey)){
			this.finish();
			return;
		}
		this.setContentView(R.layout.search_share_win);
		this.setupLayout();
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在处理图片...");
		// The back key can cancel the dialog, and that cancel is passed to ProgressCancelListener.
		progressDialog.setCancelable(true);
		
		progressDialog.setOnCancelListener(new ProgressCancelListener(this));
		searchAdapter.setResultListener(new ShareResultCallback());
		// search
		searchListView = (ListView)findViewById(R.id.list_view_searchfriend);
		searchEditText = (EditText)findViewById(R.id.et_search_friend);
		clearSearchButton = findViewById(R.id.clear_search_friend);
		noResultView = (TextView)findViewById(R.id.no_result_view);
		searchAdapter.setNoResultView(noResultView);
		searchAdapter.setListView(searchListView);
		// Data is loaded into the adapter before it is attached to the list, so the first layout
		// already sees the results.
		searchAdapter.loadData();
		searchListView.setAdapter(searchAdapter);
		searchAdapter.getFilter();
		// add search listener
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));
		clearSearchButton.setOnClickListener(new ClearSearchClickListener(this));
		// The clear button starts hidden; visibility changes after this are left to the listeners
		// given this activity.
		clearSearchButton.setVisibility(View.INVISIBLE);		
	}
	
	/**
	 * onSelected passes found=true and onNewGroup passes false. Either way the keyboard is
	 * hidden first and the key goes to ImageCopyTask.
	 */
	class ShareResultCallback implements SearchResultAdapter.SearchResultListener{
		public void share(boolean found, String key) {
			DialogUtils.hideSoftInput(SharePhotoActivity.this, searchEditText);
			// Passes both the callback and the activity to the task, along with whether the key
			// came from an existing result or a new group.
			new ImageCopyTask(this, SharePhotoActivity.this, found, key).execute();	
		}

		@Override
		public void onNewGroup(String key) {
			share(false, key);
		}

		@Override
		public void onSelected(String key) {
			share(true, key);
		}
	}
	
	@Override
	protected void onDestroy() {
		// progressDialog is still null when onCreate finished early, so the null check keeps
		// destruction from throwing in that case.
		if(this.progressDialog != null)
			progressDialog.cancel();
		searchAdapter.clear();
		super.onDestroy();
	}

	@Override
	public boolean isLoginRequired() {
		// Returns false because onCreate checks the login state itself and finishes when logged
		// out.
		return false;
	}
	
	private void setupLayout(){
		DisplayMetrics ds = this.getResources().getDisplayMetrics();
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 240, ds);
		// The 57 dp header plus six rows, where each row is 8 dp plus 40 raw pixels; at density
		// 1.0 this gives 57 + (8 + 40) * 6 = 345 px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 57, ds) + ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 8, ds) + 40) * 6;
		int locationX,locationY;
		locationX = this.getIntent().getIntExtra("locationX",0);
		// locationY is read but only appears in the log line; the vertical offset is a fixed 46
		// dp.
		locationY = this.getIntent().getIntExtra("locationY",0);
		Log.v("location",locationX + ";" + locationY);
		View view = this.findViewById(R.id.search_share_layout);
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(width,height);
		layoutParam.gravity = Gravity.LEFT;
		// Puts the window's right edge 46 dp past the anchor; at density 1.0 with locationX 500
		// the margin is 500 - 240 + 46 = 306 px.
		layoutParam.leftMargin = locationX - width + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 46, ds); 	
		layoutParam.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 46, ds);
		view.setLayoutParams(layoutParam);
		view.setOnTouchListener(new SearchWindowTouchListener(this));
		View v = this.findViewById(R.id.search_share_space);
		v.setOnTouchListener(new SearchSpaceTouchListener(this));
	}
	
	/**
	 * Copies the source into target in 1444-byte chunks. It returns true when the source is
	 * missing, having written nothing, and false on any exception.
	 */
	static boolean copyFile(File file, File target) {
		try {
			if (file.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(file); // 读入原文件
				FileOutputStream fs = new FileOutputStream(target);
				byte[] buffer = new byte[1444];
				int bytesum = 0;
				int byteread = 0; // 读取的字节数
				// read returns -1 at end of stream, and only the byteread bytes filled on each
				// pass are written, so a short final chunk is copied exactly.
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
