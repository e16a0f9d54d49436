/*
 * Hosts every open chat session as a tab in one frame and drives the chat, info, history and
 * friend-selection pages inside mainFlipper. onCreate registers the activity with the IM client,
 * message manager, contact manager, file transfer manager and voice recorder. Each MessageSession
 * becomes a tab through refreshSession, and selecting a tab goes through switchSession, which sets
 * currentSession and shows the toolbar controls that suit the target type. Text leaves through
 * sendMessage, voice through the recorder callbacks and RecordMessageHandler, and files through
 * UploadFileTask with a transfer popup. When sessions are not loaded yet, a wait dialog stays up
 * until onSessionsLoaded selects the requested tab, and finish undoes the listener registrations.
 */
package com.tencent.android.pad.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.tencent.IcuApp.ICUMgrImpl;
import com.tencent.IcuApp.IcuPrepareActivity;
import com.tencent.android.pad.face.FaceDrawable;
import com.tencent.android.pad.display.adapter.ChatMessageAdapter;
import com.tencent.android.pad.display.adapter.DiscussMemberAdapter;
import com.tencent.android.pad.display.adapter.FaceGridAdapter;
import com.tencent.android.pad.face.manager.FaceManager;
import com.tencent.android.pad.display.adapter.GroupMemberAdapter;
import com.tencent.android.pad.display.adapter.HistoryMessageAdapter;
import com.tencent.android.pad.display.adapter.MessageItemView;
import com.tencent.android.pad.filetransfer.FileBrowserActivity;
import com.tencent.android.pad.filetransfer.FileMessage;
import com.tencent.android.pad.filetransfer.FileSessionList;
import com.tencent.android.pad.filetransfer.FileTransferAdapter;
import com.tencent.android.pad.filetransfer.FileTransferManager;
import com.tencent.android.pad.filetransfer.UploadFileTask;
import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.logic.MessageManager;
import com.tencent.android.pad.im.manager.ContactManager;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.im.utils.ChatListUtils;
import com.tencent.android.pad.im.utils.MessageBuilder;
import com.tencent.android.pad.im.utils.SystemMessageUtils;
import com.tencent.android.pad.im.utils.TextViewUtils;
import com.tencent.android.pad.im.widget.StrangerMsgDialog;
import com.tencent.android.pad.im.widget.StrangerMsgDialogs;
import com.tencent.android.pad.imservice.BuddyService;
import com.tencent.android.pad.imservice.VoiceRecorder;
import com.tencent.android.pad.list.adapter.FriendExpandableAdapter;
import com.tencent.android.pad.paranoid.Watchdog;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.android.pad.paranoid.ui.FacePageListener;
import com.tencent.android.pad.paranoid.ui.FileLinkSpan;
import com.tencent.android.pad.paranoid.ui.FlipperNotificator;
import com.tencent.android.pad.paranoid.ui.Frame;
import com.tencent.android.pad.paranoid.ui.FrameActivity;
import com.tencent.android.pad.paranoid.ui.PageFlipper;
import com.tencent.android.pad.paranoid.ui.QQMsgTextView;
import com.tencent.android.pad.paranoid.ui.URLImageView;
import com.tencent.android.pad.paranoid.utils.BitmapUtils;
import com.tencent.android.pad.paranoid.utils.DeviceUtils;
import com.tencent.android.pad.paranoid.utils.DialogUtils;
import com.tencent.android.pad.paranoid.utils.FileSizeUtils;
import com.tencent.android.pad.paranoid.utils.ImageCaches;
import com.tencent.qplus.data.BaseInfo;
import com.tencent.qplus.data.BaseQQInfo;
import com.tencent.qplus.data.BuddyInfo;
import com.tencent.qplus.data.ChatMessage;
import com.tencent.qplus.data.Contact;
import com.tencent.qplus.data.DiscussInfo;
import com.tencent.qplus.data.DiscussMessage;
import com.tencent.qplus.data.GroupInfo;
import com.tencent.qplus.data.GroupMaskData;
import com.tencent.qplus.data.GroupMessage;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.Message;
import com.tencent.qplus.data.MessageContent;
import com.tencent.qplus.data.MessageSession;
import com.tencent.qplus.data.Pair;
import com.tencent.qplus.data.StrangerInfo;
import com.tencent.qplus.data.UserInfo;
import com.tencent.qplus.event.ImCallbackListener;
import com.tencent.qplus.event.ImEventListener;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.service.StrangerInfoExt;
import com.tencent.qplus.task.TaskRunner;
import com.xiaozhu.tencent.android.pad.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implementing DialogInterface.OnCancelListener lets a cancelled progress dialog from
 * onCreateDialog finish the whole activity through onCancel.
 */
public class ChatFrameActivity extends FrameActivity implements DialogInterface.OnCancelListener,
		FileTransferManager.TransferListener, ContactManager.ContactListener, MessageManager.SessionListener,
		VoiceRecorder.RecordListener, ImEventListener, ImCallbackListener {

	/**
	 * Child indexes of mainFlipper. These must match the order of the layout's children.
	 */
	static final int PAGE_INFO = 0;
	static final int PAGE_CHAT = 1;
	static final int PAGE_HISTORY = 2;
	static final int PAGE_SELECT_FRIEND = 3;
	/**
	 * Menu item ids: 2 receives group messages, 22 masks them, 3 deletes history. Several names
	 * share a value.
	 */
	private static final int MENU_RECEIVE_GROUP_MSG = 2;
	/**
	 * Used as the group id argument of menu.add for both group-mask items, while the item ids are
	 * 2 or 22; MENU_GROUP_HISTORY plays the same role for the history page.
	 */
	private static final int MENU_GROUP_GROUP_MSG = 2;
	private static final int MENU_GROUP_MASK = 22;
	private static final int MENU_GROUP_HISTORY = 3;
	private static final int MENU_DELETE_HISTORY = 3;

	public static final int MSG_TYPE_TEXT = 1;
	public static final int MSG_TYPE_IMAGE = 2;
	public static final int MSG_TYPE_FILE = 3;
	/**
	 * Request codes for startActivityForResult; onActivityResult also matches the literal codes 1
	 * (camera page), 2 (file browser) and 3 (video preparation) alongside 5 (music pick) and 6
	 * (image pick).
	 */
	public static final int REQUEST_FILE_SEND = 6;
	public static final int REQUEST_MUSIC_PICK = 5;
	public static final int EXTRA_WEAK_LOGIN = 7;

	public static final int REQUEST_IMAGE_PICK = 4;
	/**
	 * Gives a progress dialog with the default chat target text when passed to showDialog.
	 */
	private static final int DIALOG_CODE_LOADING_CHAT = 99;

	/**
	 * When the extra is true, finish cancels every file transfer and, if this is the task root,
	 * logs the IM client out instead of only stopping the watchdog.
	 */
	public static final String EXTRA_WEAK_LOGIN_KEY = "weaklogin";
	/**
	 * A true value makes onNewIntent detach the chat frame before handling the rest of the intent.
	 */
	public static final String EXTRA_NEED_REMOVE = "needremove";
	/**
	 * Read as an int and passed as the type argument of messageBO.openSession.
	 */
	public static final String EXTRA_MSG_TYPE = "msg_type";

	/**
	 * Passed as the second argument of openSession when the requested session has to be created.
	 */
	public static final String EXTRA_TEMP_UIN = "temp_guin";

	/**
	 * onCreate and onNewIntent test the friend key first, then the group key, then this one, so
	 * only the first key present picks the session.
	 */
	public static final String EXTRA_DISCUSS_UIN = "duin";

	public static final String EXTRA_GROUP_UIN = "guin";

	public static final String EXTRA_FRIEND_UIN = "fuin";

	private static final String TAG = "Pandroid.ChatFrameActivity";

	private static final long DELAY_LONG_MS = 800L;
	private static final long DELAY_SHORT_MS = 400L;
	private static final int DELAY_MEDIUM_MS = 500;

	public static final String HOME_URL = "http://portal.example/index.jsp";
	/**
	 * Label restored by stopVoiceRecord whenever a recording ends.
	 */
	private static final String PRESS_TO_TALK_TEXT = "按住讲话";
	private static final String RELEASE_TO_END_TEXT = "松开结束";

	/**
	 * RECORD_MSG_START has the same value as RECORD_MSG_VOLUME, so the delayed start message lands
	 * in the volume case of RecordMessageHandler and begins the 300 ms volume polling loop;
	 * removing either code removes both.
	 */
	private static final int RECORD_MSG_START = 1;
	private static final int RECORD_MSG_COUNTDOWN = 2;
	private static final int RECORD_MSG_VOLUME = 1;
	/**
	 * Shown while sessions are loading and during discuss creation or quitting; it is cancelable,
	 * so cancelling it finishes the activity.
	 */
	static final int DIALOG_CODE_WAIT = 100;

	/**
	 * A uin is present as a key once a text message has been sent to it; only key presence is
	 * checked, so the stored false value does not matter. Because it is static it outlives this
	 * activity, and later messages to that uin go without messageTail.
	 */
	public static Map<String, Boolean> noTailSentUins = new HashMap<String, Boolean>();
	private static int VOLUME_LEVELS = 5;
	private static int MAX_VOLUME = 100;
	/**
	 * Countdown begins 50 s after recording starts and ticks once a second from
	 * MAX_RECORD_SECONDS, so with 10 ticks recording stops itself about 60 s after start.
	 */
	private static long RECORD_TIMEOUT_MS = 50 * 1000;
	private static int MAX_RECORD_SECONDS = 10;

	/**
	 * With 100 and 5 this is 20, the volume span covered by each meter image.
	 */
	private static int VOLUME_STEP = MAX_VOLUME / VOLUME_LEVELS;
	/**
	 * Key in the "default" shared preferences; missing means true, so the video confirmation
	 * appears until setVideoToastShown writes false.
	 */
	public static String SHOW_ICU_CPU_LOW_KEY = "show_icu_cpu_low_dialog";

	/**
	 * Static, so one cache is shared by every instance of this activity in the process.
	 */
	static ImageCaches.Cache imageCache = new ImageCaches.SimpleCache();

	private ImageButton screenshotButton;

	private ImageButton picFolderButton;

	private ImageButton videoChatButton;

	MsgEditText msgEditor;

	QQMsgTextView chatMessageView;

	/**
	 * Set only by switchSession; most handlers dereference it directly, so they expect a tab to
	 * have been selected first.
	 */
	MessageSession currentSession;

	/**
	 * Set from the IMGPATH extra of a camera result and cleared when the camera or file browser
	 * returns without RESULT_OK.
	 */
	private String pendingImagePath;

	ChatMessageAdapter chatAdapter;

	HistoryMessageAdapter historyAdapter;

	private FriendExpandableAdapter discussSelectAdapter;

	BaseQQInfo selfQQInfo;
	/**
	 * One tab per MessageSession; tab indexes follow the order in which refreshSession appended
	 * them.
	 */
	ChatFrame<MessageSession> chatFrame;

	private ImageView qzoneImage;

	/**
	 * targetUin, tempUin, msgType and isDiscussChat keep the launching intent's values so
	 * onSessionsLoaded can still open that session after a delayed load.
	 */
	private String targetUin;

	private String tempUin;

	private boolean isDiscussChat;

	/**
	 * Set at the start of onCreateDialog for any dialog id; onSessionsLoaded and onSessionsAdded
	 * check it before dismissDialog, which throws if the dialog was never created.
	 */
	private boolean loadingDialogShown;

	/**
	 * Starts on child 0 in initRecordViews; switchSession calls showNext on it when it finds the
	 * button bar hidden.
	 */
	ViewSwitcher chatTextSwitcher;

	Button pressToTalkButton;

	private RelativeLayout recordVolumeLayout;

	private LinearLayout recordTipsLayout;

	private TextView recordCountdownText;

	ImageButton writeButton;

	private ImageButton chatVideoButton;

	View faceGridPage;
	/**
	 * Children are indexed by the PAGE_ constants; page switches set a flip animation and clear it
	 * again so later switches run unanimated.
	 */
	ViewFlipper mainFlipper;
	ViewSwitcher titleSwitcher;
	ViewSwitcher contentSwitcher;
	TextView historyTitleText;
	TextView titleText;
	ListView chatListView;
	ListView historyListView;
	ListView groupMemberView;
	ListView discussMemberView;
	/**
	 * Created in showSelectFriend; onDiscussInfoChanged hands it fresh discuss data when the
	 * current discuss changes.
	 */
	DiscussUtils selectFriendListener;
	Button discussQuitButton;
	Button addBuddyButton;
	RelativeLayout chatTitleFrame;
	RelativeLayout discussTitleFrame;
	TextView explainText;
	ImageView titleDividerTop;
	EditText discussNameEdit;
	RelativeLayout buttonBarLayout;
	RelativeLayout inputLayout;
	private ImageButton sendFileButton;
	/**
	 * Built lazily by createTransferPopup; getTransferAdapter reads the adapter back from its list
	 * view, and finish and onDestroy drop the reference.
	 */
	PopupWindow fileTransferPopup;

	Dialog progressDialog;
	ImageButton fileTransferMgrButton;
	private View friendInfoView;
	/**
	 * Five meter images, index 0 the lowest level; the array size matches VOLUME_LEVELS.
	 */
	private ImageView[] volumeImages;
	VoiceRecorder voiceRecorder;
	HashMap<String, MessageContent.MessageVoiceChat> voiceChatContents;
	private ImageButton sendFilePopButton;

	private Button friendInfoButton;
	ExpandableListView selectFriendList;

	/**
	 * Source of all sessions; onCreate registers this activity as its session listener and finish
	 * removes it.
	 */
	MessageManager messageBO;

	private UserInfo selfUserInfo;

	Handler handler;
	TextView titleView;
	private int msgType;

	/**
	 * facesPerPage and faceColumns give 3 rows of 5 per grid page; initFacePages builds 105 / 15 =
	 * 7 pages.
	 */
	int facesPerPage = 15;

	int faceColumns = 5;

	/**
	 * Replaced in onCreate by a newline plus the message_tail string; appended to the first text
	 * message per uin and to every voice message.
	 */
	String messageTail = "\n";

	/**
	 * True while a new discuss group is being set up; onShowSelectFriend turns it into
	 * discussCreating and clears it.
	 */
	boolean addMemberPending = false;
	/**
	 * Members picked for a discuss group, keyed by uin; onSelectFriendCancel swaps in an empty map
	 * instead of clearing the shared one.
	 */
	Map<String, FriendExpandableAdapter.ChatMember> selectedBuddies = new HashMap<String, FriendExpandableAdapter.ChatMember>();

	private boolean weakLogin = false;
	/**
	 * While true, the first text sent in a discuss session whose tail has not been sent renames a
	 * discuss that still has the default name.
	 */
	private boolean discussCreating = false;

	int historyTitleHeight = 0;

	/**
	 * The what codes RecordMessageHandler switches on besides RECORD_MSG_VOLUME: 2 countdown tick,
	 * 3 recording stopped and ready to send, 4 recording error, 5 no SD card, 6 unknown error, 7
	 * show the volume meter.
	 */
	private final int msgCountdown = 2;
	private final int msgRecordStopped = 3;
	private final int msgRecordError = 4;
	private final int msgNoSdCard = 5;
	private final int msgUnknownError = 6;
	private final int msgShowVolume = 7;

	/**
	 * Set when the countdown stops recording on its own, so the following ACTION_UP does not call
	 * stopVoiceRecord again; ACTION_DOWN resets it.
	 */
	private boolean recordCancelled;

	@Override
	public void onCreate(Bundle bundle) {
		Log.v(TAG, "oncreate");
		super.onCreate(bundle);

		// Without a logged-in state the activity closes before registering anything; the
		// overridden finish still runs its cleanup with messageBO null, which is why it checks
		// that field.
		if (BaseDesktopApplication.loginState != BaseDesktopApplication.LoginState.LOGIN) {
			Log.v(TAG, "BaseDesktopApplication.loginState != Status.LOGIN");
			finish();
		} else {

			IMClient.getInstance().addEventListener(this);
			messageBO = ImManager.getMessageManager();
			messageBO.addListener(this);
			FileTransferManager.getInstance().addListener(this);
			selfQQInfo = ImManager.getSelfQQInfo();
			selfUserInfo = ImManager.getSelfInfo();
			messageBO.getContactManager().addListener(this);
			if (getIntent().hasExtra(EXTRA_WEAK_LOGIN_KEY)) {
				weakLogin = getIntent().getBooleanExtra(EXTRA_WEAK_LOGIN_KEY, false);
			}

			autoFinish = false;

			IMClient.getInstance().addCallbackListener(this);

			setContentView(R.layout.chatwin_frame_main);

			buttonBarLayout = (RelativeLayout) findViewById(R.id.et_content_button_bar);
			inputLayout = (RelativeLayout) findViewById(R.id.et_content_ly02);

			mainFlipper = (ViewFlipper) findViewById(R.id.chatwin_frame_vf);
			// Animations are cleared so the first setDisplayedChild(PAGE_CHAT) below switches
			// instantly.
			mainFlipper.setInAnimation(null);
			mainFlipper.setOutAnimation(null);

			titleSwitcher = (ViewSwitcher) findViewById(R.id.info_isgroup_title_vs);
			contentSwitcher = (ViewSwitcher) findViewById(R.id.info_isgroup_content_vs);
			titleView = (TextView) findViewById(R.id.chat_win_title);
			historyTitleText = (TextView) findViewById(R.id.t_history_title);
			titleText = (TextView) findViewById(R.id.chat_win_finfo_title_text);
			titleText.setFocusable(true);
			titleText.setFocusableInTouchMode(true);

			chatListView = (ListView) findViewById(R.id.chatlog_ListView);
			// The header carries the discuss explain text and the buttons into history and info;
			// it is added before setAdapter, which older ListView versions require.
			View preChatHeaderView = getLayoutInflater().inflate(R.layout.chatwin_frame_chat_msgheader, null);
			explainText = (TextView) preChatHeaderView.findViewById(R.id.chatwin_chat_explain_info_tv);
			chatListView.addHeaderView(preChatHeaderView);
			RelativeLayout historyList = (RelativeLayout) findViewById(R.id.chatwin_history_title_frame);
			historyTitleHeight = historyList.getHeight();
			historyListView = (ListView) findViewById(R.id.chatlog_history_ListView);
			faceGridPage = findViewById(R.id.faceGridPageLayout);
			// Must follow the faceGridPage lookup, since initFacePages builds its pages inside
			// that view.
			initFacePages();
			groupMemberView = (ListView) findViewById(R.id.chatwin_groupmember_GridView);
			discussMemberView = (ListView) findViewById(R.id.chatwin_discussmember_GridView);
			discussQuitButton = (Button) findViewById(R.id.chatwin_discuss_quit);
			selectFriendList = (ExpandableListView) findViewById(R.id.chatwin_select_friend_list);
			chatTitleFrame = (RelativeLayout) findViewById(R.id.chatwin_chat_title_frame);
			discussTitleFrame = (RelativeLayout) findViewById(R.id.chatwin_chat_title_discuss_frame);
			discussNameEdit = (EditText) findViewById(R.id.chat_win_discuss_name_et);
			msgEditor = (MsgEditText) findViewById(R.id.et_content);
			// Points at the whole flipper, so fillBuddyInfo and fillStrangerInfo search all pages
			// for their fields.
			friendInfoView = findViewById(R.id.chatwin_frame_vf);
			mainFlipper.setDisplayedChild(PAGE_CHAT);
			titleDividerTop = (ImageView) findViewById(R.id.chatwin_title_divider_top2);
			ImageView friendInfoBackButton = (ImageView) findViewById(R.id.chatwin_finfo_back_btn);
			friendInfoButton = (Button) preChatHeaderView.findViewById(R.id.chatwin_finfo_into_btn);
			Button historyIntoButton = (Button) preChatHeaderView.findViewById(R.id.chatwin_history_into_btn);
			ImageView historyBackButton = (ImageView) findViewById(R.id.chatwin_history_back_btn);
			chatListView.setOnTouchListener(new ChatListTouchListener(this));
			chatAdapter = new ChatMessageAdapter(messageBO, selfQQInfo, selfUserInfo);
			chatAdapter.setCallback(new ChatAdapterCallback(this));
			historyAdapter = new HistoryMessageAdapter(historyListView, selfQQInfo, selfUserInfo);
			chatListView.setAdapter(chatAdapter);
			chatListView.setOnItemClickListener(chatAdapter);
			historyListView.setAdapter(historyAdapter);
			// One listener instance serves both lists; handleIntent later replaces it with a new
			// one on each call.
			ChatContextMenuListener contextMenuListener = new ChatContextMenuListener(this);
			historyListView.setOnCreateContextMenuListener(contextMenuListener);
			chatListView.setOnCreateContextMenuListener(contextMenuListener);
			chatListView.setFocusable(false);
			msgEditor.setOnClickListener(new EditorClickListener(this));
			msgEditor.setOnEditorActionListener(new SendOnEditorActionListener(this));
			msgEditor.addTextChangedListener(new EditorTextWatcher(this));
			msgEditor.setOnLongClickListener(new EditorLongClickListener(this));
			msgEditor.setOnKeyListener(new SendOnKeyListener(this));
			historyBackButton.setOnClickListener(new HistoryBackClickListener(this));
			historyIntoButton.setOnClickListener(new HistoryButtonClickListener(this));
			preChatHeaderView.findViewById(R.id.chatwin_history_into_layout).setOnClickListener(
					new HistoryLayoutClickListener(this));
			friendInfoBackButton.setOnClickListener(new InfoBackClickListener(this));
			friendInfoButton.setOnClickListener(new InfoButtonClickListener(this));
			preChatHeaderView.findViewById(R.id.chatwin_finfo_into_layout).setOnClickListener(
					new InfoLayoutClickListener(this));
			((Button) findViewById(R.id.btn_send)).setOnClickListener(new SendClickListener(this));
			((ImageButton) findViewById(R.id.btn_open_face_selector)).setOnClickListener(new FaceSelectorClickListener(this));
			((ImageButton) findViewById(R.id.btn_clear_chat)).setOnClickListener(new ClearChatClickListener(this));
			videoChatButton = (ImageButton) findViewById(R.id.btn_video_chat);
			videoChatButton.setOnClickListener(new VideoChatClickListener(this));

			// sendfilepop_window
			View sendFileWindow = getLayoutInflater().inflate(R.layout.chatwin_sendfile_pop, null);
			sendFilePopButton = (ImageButton) findViewById(R.id.btn_send_file_pop);
			sendFilePopButton.setOnClickListener(new SendFilePopClickListener(this, sendFileWindow));
			screenshotButton = (ImageButton) sendFileWindow.findViewById(R.id.btn_screenshot);
			screenshotButton.setOnClickListener(new ScreenshotClickListener(this));
			picFolderButton = (ImageButton) sendFileWindow.findViewById(R.id.btn_picfolder);
			picFolderButton.setOnClickListener(new PicFolderClickListener(this));
			sendFileButton = (ImageButton) sendFileWindow.findViewById(R.id.btn_send_file);
			sendFileButton.setOnClickListener(new SendFileClickListener(this));
			fileTransferMgrButton = (ImageButton) findViewById(R.id.file_transfer_mgr_btn);
			// The transfer manager button starts hidden and appears only when the transfer manager
			// already holds a session.
			if (FileTransferManager.getInstance().getSessionList().getCount() > 0) {
				fileTransferMgrButton.setVisibility(View.VISIBLE);
			}
			fileTransferMgrButton.setOnClickListener(new TransferManagerClickListener(this));

			addBuddyButton = (Button) findViewById(R.id.btn_buddy_stranger_add);
			// Built from a resource, so the tail text differs by locale; getDraftLength and
			// sendMessage both use it.
			messageTail = '\n' + getResources().getString(R.string.message_tail);
			chatTitleFrame.setVisibility(View.VISIBLE);
			discussTitleFrame.setVisibility(View.GONE);

			String uin = null;
			boolean isDiscuss = false;
			int type = 0;
			String temp = "";
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().containsKey(EXTRA_FRIEND_UIN)) {
					uin = getIntent().getExtras().getString(EXTRA_FRIEND_UIN);
					explainText.setVisibility(View.GONE);
					Log.v("getFuin", uin);
				} else if (getIntent().getExtras().containsKey(EXTRA_GROUP_UIN)) {
					uin = getIntent().getExtras().getString(EXTRA_GROUP_UIN);
					explainText.setVisibility(View.GONE);
					Log.v("getGuin", uin);
				} else if (getIntent().getExtras().containsKey(EXTRA_DISCUSS_UIN)) {
					uin = getIntent().getExtras().getString(EXTRA_DISCUSS_UIN);
					chatTitleFrame.setVisibility(View.GONE);
					discussTitleFrame.setVisibility(View.VISIBLE);
					// 创建讨论组时的操作
					if (getIntent().getExtras() != null
							&& getIntent().getExtras().getString("addMemberList") != null) {
						addMemberPending = true;
						discussCreating = true;
						explainText.setVisibility(View.VISIBLE);
						explainText.setText(getIntent().getExtras().getString("addMemberList")
								+ getResources().getString(R.string.discuss_add_member_list_end));
					}
					isDiscuss = true;
				}
				if (getIntent().getExtras().containsKey(EXTRA_MSG_TYPE)) {
					type = getIntent().getExtras().getInt(EXTRA_MSG_TYPE);
				}
				if (getIntent().getExtras().containsKey(EXTRA_TEMP_UIN)) {
					temp = getIntent().getExtras().getString(EXTRA_TEMP_UIN);
				}
			}

			targetUin = uin;
			msgType = type;
			tempUin = temp;
			isDiscussChat = isDiscuss;
			chatFrame = (ChatFrame<MessageSession>) getFrame();
			initRecordViews();

			// Every loaded session gets a tab; because tabs are appended, getTabCount() - 1 right
			// after refreshSession is the new tab's index. With sessions A, B, C and uin B, idx
			// ends as 1.
			if (messageBO.isLoaded()) {

				int idx = -1;

				for (MessageSession session : messageBO.getChatSessions()) {
					refreshSession(session);
					if (session.uin.equals(uin)) {
						idx = chatFrame.getTabCount() - 1;
					}
				}
				if (idx >= 0) {
					chatFrame.setSelectedIndex(idx);
				} else if (uin != null) {
					try {
						messageBO.openSession(uin, temp, type, isDiscuss);
						chatFrame.setSelectedIndex(chatFrame.getTabCount() - 1);
					} catch (ImException e) {
						Log.error(TAG, e);
						chatFrame.setSelectedIndex(0);
					}
				} else if (chatFrame.getTabCount() > 0) {
					chatFrame.setSelectedIndex(0);
				}
				// Runs only in the loaded branch; otherwise onSessionsLoaded calls handleIntent
				// once loading ends.
				handleIntent(getIntent());
			} else {
				// The wait dialog stays until onSessionsLoaded or onSessionsAdded dismisses it.
				showDialog(DIALOG_CODE_WAIT);
			}
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {

		// Copy item: the summed length of file-link span names is compared with the text length,
		// and when the spans cover all of it (a lone "a.txt" link of 5 chars in 5 chars of text)
		// nothing is copied. getEditableText returns null for non-editable text, which skips the
		// copy too.
		case 1: {

			if (chatMessageView == null) {
				return false;
			}
			int fileLinkNameLength = 0;
			Editable spannes = chatMessageView.getEditableText();
			if (spannes != null) {
				@SuppressWarnings("unchecked")
				FileLinkSpan fileLinkSpans[] = spannes.getSpans(0, spannes.length(), FileLinkSpan.class);
				if (fileLinkSpans != null && fileLinkSpans.length > 0) {
					for (FileLinkSpan span : fileLinkSpans) {
						fileLinkNameLength += span.getFileName().length();
					}
				}
				if (fileLinkNameLength >= chatMessageView.getText().length()) {
					return false;
				} else {
					confirmCopyMessage();
				}
			}
			break;
		}
		// Opens a private session with the sender of the pressed message, passing the current
		// group or discuss uin as the temp uin and type 5 for a discuss, 4 otherwise; an existing
		// session with that sender is just selected.
		case 2: {
			String targetUin = ((MessageItemView.ItemTag) menuInfo.targetView.getTag()).uin;
			String uin = currentSession.target.getUin();
			int type = currentSession.target instanceof GroupInfo ? 4
					: currentSession.target instanceof DiscussInfo ? 5 : 4;
			final MessageSession session = messageBO.findSession(targetUin);
			if (session != null) {
				final int idx = chatFrame.indexOfComponent(session);
				if (idx >= 0) {
					chatFrame.setSelectedIndex(idx);
				}
			} else if (targetUin != null) {
				try {
					messageBO.openSession(targetUin, uin, type, false);
					chatFrame.setSelectedIndex(chatFrame.getTabCount() - 1);
				} catch (ImException e) {
					Log.error(TAG, e);
					chatFrame.setSelectedIndex(0);
				}
			} else if (chatFrame.getTabCount() > 0) {
				chatFrame.setSelectedIndex(0);
			}
			break;
		}
		}
		// Both cases reach super after break; only the early exits of the copy case return false
		// directly.
		return super.onContextItemSelected(item);
	}

	// 打开IM窗口后，判断是否自动开启视频聊天
	private void handleIntent(Intent intent) {
		// autovideo starts a video chat, and isFastImageUpload inserts the camera image into the
		// editor; an upload exception returns before the lists are rebound.
		if ((intent.getExtras() != null) && intent.getExtras().containsKey("autovideo")) {
			if (intent.getBooleanExtra("autovideo", false)) {
				startVideoChat();
			}
		}
		if (intent.getBooleanExtra("isFastImageUpload", false)) {
			try {
				uploadFastImage(intent);
			} catch (Exception ex) {
				Log.error(TAG, ex);
				return;
			}
		}

		// Every call rebinds both lists and gives them a new ChatContextMenuListener in place of
		// the one set in onCreate.
		ChatContextMenuListener contextMenuListener = new ChatContextMenuListener(this);
		chatListView.setAdapter(chatAdapter);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnCreateContextMenuListener(contextMenuListener);
		chatListView.setOnCreateContextMenuListener(contextMenuListener);
		chatListView.setFocusable(false);
	}

	private void initRecordViews() {

		// The handler is created here on the UI thread, so recorder callbacks posted to it run
		// there; later record code expects it to be set.
		handler = new RecordMessageHandler();
		chatTextSwitcher = (ViewSwitcher) findViewById(R.id.et_chat_text);
		pressToTalkButton = (Button) findViewById(R.id.btn_press_to_record);
		recordVolumeLayout = (RelativeLayout) findViewById(R.id.record_ing_jj_volumn);
		recordTipsLayout = (LinearLayout) findViewById(R.id.record_tips);
		recordCountdownText = (TextView) findViewById(R.id.record_djs_number);
		volumeImages = new ImageView[5];
		volumeImages[0] = (ImageView) findViewById(R.id.record_volumn_rang_1);
		volumeImages[1] = (ImageView) findViewById(R.id.record_volumn_rang_2);
		volumeImages[2] = (ImageView) findViewById(R.id.record_volumn_rang_3);
		volumeImages[3] = (ImageView) findViewById(R.id.record_volumn_rang_4);
		volumeImages[4] = (ImageView) findViewById(R.id.record_volumn_rang_5);
		chatVideoButton = (ImageButton) findViewById(R.id.btn_chat_with_video);
		writeButton = (ImageButton) findViewById(R.id.btn_chat_with_write);
		voiceRecorder = VoiceRecorder.getInstance();
		voiceRecorder.setRecordListener(this);
		// The recording views start hidden and the text page shown.
		chatTextSwitcher.setDisplayedChild(0);
		recordVolumeLayout.setVisibility(View.INVISIBLE);
		recordTipsLayout.setVisibility(View.INVISIBLE);
		// The talk button is long-clickable but not clickable; its touch listener returns false on
		// down and up so the long press still fires, and consumes moves.
		pressToTalkButton.setClickable(false);
		pressToTalkButton.setLongClickable(true);
		pressToTalkButton.setOnTouchListener(new RecordButtonTouchListener());
		pressToTalkButton.setOnLongClickListener(new RecordLongClickListener(this));
		chatVideoButton.setOnClickListener(new ChatWithVideoClickListener(this));
		writeButton.setOnClickListener(new ChatWithWriteClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Android calls this once per dialog id and reuses the result on later showDialog calls.
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(this);
		loadingDialogShown = true;
		switch (id) {
		case DIALOG_CODE_LOADING_CHAT:
			progressDialog.setMessage(getText(R.string.default_chat_target_name));
			break;
		case DIALOG_CODE_WAIT:
			progressDialog.setMessage("请稍候...");
			break;
		default:
			// Ids other than the loading and wait codes fall back to the superclass, though
			// loadingDialogShown has already been set.
			progressDialog = null;
			return super.onCreateDialog(id);
		}
		return progressDialog;

	}

	private void showVideoConfirmDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable, so one of the two buttons must be pressed to leave it.
		builder.setMessage(activity.getString(R.string.video_video_toast)).setTitle("视频聊天").setCancelable(false)
				.setPositiveButton("停止视频", new StopVideoClickListener(this))
				.setNegativeButton("继续视频", new ContinueVideoClickListener(this, activity));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public static boolean shouldShowVideoToast(Context context) {
		// Missing key reads as true, so the confirmation shows until setVideoToastShown has run
		// once.
		SharedPreferences settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		return settings.getBoolean(SHOW_ICU_CPU_LOW_KEY, true);
	}

	/**
	 * Writing false makes shouldShowVideoToast return false from then on, so later video starts skip
	 * the confirmation.
	 */
	public static void setVideoToastShown(Context context) {
		SharedPreferences settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		settings.edit().putBoolean(SHOW_ICU_CPU_LOW_KEY, false).commit();
	}

	private void showNotWifiDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.video_not_wifi)).setTitle("网络连接").setCancelable(false)
				.setPositiveButton("设置", new WifiSettingsClickListener(this, activity))
				.setNegativeButton("取消", new WifiCancelClickListener(this));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	final void startVideoChat() {
		Log.d("ChatFrameActivity", "start video chat");
		// Checks run in order: chatting with oneself only shows a toast, a non-Wi-Fi network shows
		// the network dialog, and the confirmation appears only when the video activity is not
		// already started and the preference still asks for it.
		if (selfUserInfo.getUin().equals(currentSession.uin)) {
			Toast.makeText(this, R.string.video_video_toast_self, Toast.LENGTH_LONG).show();
		} else {
			if (DialogUtils.isNotWifi(this)) {
				// 非wifi网络
				Log.d("ChatFrameAvtivity", "is not WIFI network.");
				showNotWifiDialog(this);
				return;
			}
			if (!ICUMgrImpl.IsStartActivity() && shouldShowVideoToast(this)) {
				showVideoConfirmDialog(this);
			} else {
				launchVideoActivity();
			}
		}
	}

	// 打开CPU低提示过，并且wifi网络，开启视频聊天
	final void launchVideoActivity() {
		Log.d("ChatFrameAvtivity", "all conditions satisfied. start video chat.");
		// Request code 3 brings the result back to onActivityResult, which reports failure, the
		// network dialog for result 117, or success.
		statReporter.report((short) 65);

		Intent intent = new Intent(this, IcuPrepareActivity.class);
		intent.putExtra(EXTRA_FRIEND_UIN, currentSession.uin);
		intent.putExtra("type", "send_video_request");
		// REORDER_TO_FRONT with CLEAR_TOP brings a running video preparation activity forward
		// rather than stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 3);
	}

	/**
	 * Length that sendMessage compares with 500: the draft plus messageTail when the uin has not
	 * had its tail yet. A 5-char draft with the default "\n" tail gives 6; an empty draft or no
	 * session gives 0.
	 */
	private int getDraftLength() {
		if (currentSession == null) {
			return 0;
		}
		if ("".equals(msgEditor.getText().toString())) {
			return 0;
		}
		StringBuilder sb = new StringBuilder(msgEditor.getText().toString());
		if (!noTailSentUins.containsKey(currentSession.uin)) {
			sb.append(messageTail);
		}
		return sb.length();
	}

	private void initFacePages() {
		PageFlipper pageFlipper = (PageFlipper) faceGridPage.findViewById(R.id.faceGridPageFlipper);
		final FlipperNotificator changePage = (FlipperNotificator) findViewById(R.id.faceChangePageIndex);
		changePage.bindFlipper(pageFlipper);
		// 105 / 15 gives 7 pages; each grid gets its page index so FaceGridAdapter and
		// FaceItemClickListener can map cells to faces on that page.
		final int totalPageCount = 105 / facesPerPage;
		for (int i = 0; i < totalPageCount; i++) {
			GridView innerPage = new GridView(this);
			innerPage.setNumColumns(faceColumns);
			innerPage.setHorizontalSpacing(5);
			innerPage.setVerticalSpacing(5);
			RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			mainParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			innerPage.setLayoutParams(mainParams);
			innerPage.setGravity(Gravity.CENTER_HORIZONTAL);
			FaceGridAdapter adapter = new FaceGridAdapter(this, i, facesPerPage);
			innerPage.setAdapter(adapter);
			innerPage.setOnItemClickListener(new FaceItemClickListener(this, i));
			// Pages are added at index i so flipper order matches the page index given to the
			// adapters.
			pageFlipper.addView(innerPage, i);
		}
		pageFlipper.setPageListener(new FacePageListener(this));
		faceGridPage.setFocusable(true);
		faceGridPage.setFocusableInTouchMode(true);
		faceGridPage.setOnFocusChangeListener(new FacePageFocusListener(this));
		faceGridPage.setOnTouchListener(new FacePageTouchListener(this));
	}

	final void insertFace(int id, long preset) {
		String faceName = "[表情]";
		CharSequence spanced = TextViewUtils.createFaceSpan(faceName, id, msgEditor);
		// The face span goes in at the cursor end, then the grid closes so the keyboard area is
		// free again.
		msgEditor.getText().insert(msgEditor.getSelectionEnd(), spanced);
		faceGridPage.setVisibility(View.GONE);
	}

	private void insertImageMessage(Bitmap thumbnail, String filePath, String sig, String key, int size, String serverIp,
			String serverPort, String fileId, String md5) {
		// The span carries the upload metadata (signature, key, server, file id, md5) so it can
		// travel with the text that sendMessage builds.
		SpannableString spannableString = TextViewUtils.createImageSpan(this, thumbnail, filePath, sig, key, size,
				serverIp, serverPort, fileId, md5);
		msgEditor.getText().insert(msgEditor.getSelectionEnd(), spannableString);
		// Collapses any selection to its end, leaving the cursor after the inserted image.
		msgEditor.setSelection(msgEditor.getSelectionEnd());
	}

	@Override
	protected Frame createFrame() {
		// The activity is passed twice to ChatTabFrame; onCreate later casts getFrame() to
		// ChatFrame to use it.
		Frame frame = new ChatTabFrame(this, this);
		frame.setFrameBackground(getResources().getDrawable(R.drawable.s0_frame_activity));
		return frame;
	}

	@Override
	protected void onFrameInit() {
	}

	void closeSession(MessageSession session) {
		// Recording and playback stop first so nothing keeps running for the closed tab.
		VoiceRecorder.getInstance().stop();
		reportStat((short) 40);
		try {
			// A failed close is only logged, and the empty-list check below still runs.
			messageBO.closeSession(session);
		} catch (ImException e) {
			Log.error(TAG, e);
		}
		// Closing the last session closes the whole window.
		if (messageBO.getChatSessions().size() <= 0) {
			Log.v(TAG, "messageBO.getChatSessions().size() <= 0");
			finish();
		}
	}

	void switchSession(MessageSession session, MessageSession lastSession) {

		VoiceRecorder.getInstance().stop();
		// currentSession changes before any view work, since the title, menus and send paths all
		// read it.
		currentSession = session;

		String title = buildSessionTitle(currentSession);
		titleView.setText(title);

		mainFlipper.setInAnimation(null);
		mainFlipper.setOutAnimation(null);
		// Every switch lands on the chat page without animation, whatever page was showing before.
		mainFlipper.setDisplayedChild(PAGE_CHAT);
		chatAdapter.setUin(session.uin);
		if (session.target instanceof GroupInfo) {

			GroupInfo group = messageBO.getContactManager().getGroupList().getGroupInfo(session.uin);
			if (group != null) {
				// Group members load on demand; request errors are ignored and onGroupInfoChanged
				// refreshes views when the detail arrives.
				if (!group.isBuddyInit()) {
					try {
						IMClient.getInstance().getGroupDetailInfo(session.uin);
					} catch (ImException e) {
					}
				}
			}
			// Groups get picture and screenshot sending but no file transfer or video controls.
			fileTransferMgrButton.setVisibility(View.GONE);
			sendFileButton.setVisibility(View.GONE);
			videoChatButton.setVisibility(View.GONE);
			screenshotButton.setVisibility(View.VISIBLE);
			picFolderButton.setVisibility(View.VISIBLE);
			sendFilePopButton.setVisibility(View.VISIBLE);
			chatVideoButton.setVisibility(View.GONE);
			friendInfoButton.setText("群成员");
			explainText.setVisibility(View.GONE);
			chatTitleFrame.setVisibility(View.VISIBLE);
			discussTitleFrame.setVisibility(View.GONE);

			// 如果群的buttonBar层是隐藏的，恢复显示
			if (buttonBarLayout.getVisibility() == View.GONE) {
				chatTextSwitcher.showNext();
				buttonBarLayout.setVisibility(View.VISIBLE);
				inputLayout.setVisibility(View.VISIBLE);
			}

		} else if (session.target instanceof BuddyInfo) {
			if (session.target != null) {
				try {
					// Refreshes the buddy's signature; a failure is ignored.
					IMClient.getInstance().updateBuddySig(session.uin);
				} catch (ImException e) {
				}
			}
			if (FileTransferManager.getInstance().getSessionList().getCount() > 0) {
				fileTransferMgrButton.setVisibility(View.VISIBLE);
			}
			friendInfoButton.setText("好友资料");
			sendFileButton.setVisibility(View.VISIBLE);
			picFolderButton.setVisibility(View.VISIBLE);
			sendFilePopButton.setVisibility(View.VISIBLE);
			explainText.setVisibility(View.GONE);
			chatTitleFrame.setVisibility(View.VISIBLE);
			discussTitleFrame.setVisibility(View.GONE);
			chatVideoButton.setVisibility(View.VISIBLE);
			// Video button only on devices DeviceUtils reports as supported.
			if (DeviceUtils.isVideoUnsupported())
				videoChatButton.setVisibility(View.GONE);
			else
				videoChatButton.setVisibility(View.VISIBLE);

			// 如果好友的buttonBar层是隐藏的，恢复显示
			if (buttonBarLayout.getVisibility() == View.GONE) {
				chatTextSwitcher.showNext();
				buttonBarLayout.setVisibility(View.VISIBLE);
				inputLayout.setVisibility(View.VISIBLE);
			}
		} else if (session.target instanceof StrangerInfo) {
			// Strangers get no file, screenshot, picture or video controls.
			friendInfoButton.setText("好友资料");
			fileTransferMgrButton.setVisibility(View.GONE);
			sendFileButton.setVisibility(View.GONE);
			screenshotButton.setVisibility(View.GONE);
			picFolderButton.setVisibility(View.GONE);
			explainText.setVisibility(View.GONE);
			chatTitleFrame.setVisibility(View.VISIBLE);
			discussTitleFrame.setVisibility(View.GONE);
			sendFilePopButton.setVisibility(View.GONE);
			videoChatButton.setVisibility(View.GONE);
			chatVideoButton.setVisibility(View.GONE);

			if (buttonBarLayout.getVisibility() == View.GONE) {
				chatTextSwitcher.showNext();
				buttonBarLayout.setVisibility(View.VISIBLE);
				inputLayout.setVisibility(View.VISIBLE);
			}
		} else if (session.target instanceof DiscussInfo) {
			friendInfoButton.setText("讨论组成员");
			DiscussInfo discussInfo = messageBO.getContactManager().getDiscussList().getDiscussInfo(session.uin);
			if (discussInfo != null) {
				if (!discussInfo.isBuddyInit()) {
					try {
						IMClient.getInstance().getDiscussDetailInfo(session.uin);
					} catch (ImException e) {
					}
				}
			}

			fileTransferMgrButton.setVisibility(View.GONE);
			sendFileButton.setVisibility(View.GONE);
			videoChatButton.setVisibility(View.GONE);
			discussTitleFrame.setVisibility(View.VISIBLE);
			screenshotButton.setVisibility(View.VISIBLE);
			picFolderButton.setVisibility(View.VISIBLE);
			sendFilePopButton.setVisibility(View.VISIBLE);
			chatTitleFrame.setVisibility(View.GONE);
			discussNameEdit.setText(((DiscussInfo) session.target).getShowName());
			// The explain text stays visible only while a discuss group is being created.
			if ((explainText.getVisibility() == View.VISIBLE) && !discussCreating) {
				explainText.setVisibility(View.GONE);
			}
			chatVideoButton.setVisibility(View.GONE);

			// 如果好友的buttonBar层是隐藏的，恢复显示
			if (buttonBarLayout.getVisibility() == View.GONE) {
				chatTextSwitcher.showNext();
				buttonBarLayout.setVisibility(View.VISIBLE);
				inputLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (FileTransferManager.getInstance().getSessionList().getCount() > 0) {
				fileTransferMgrButton.setVisibility(View.VISIBLE);
			}
			sendFileButton.setVisibility(View.VISIBLE);
			if (DeviceUtils.isVideoUnsupported()) {
				videoChatButton.setVisibility(View.GONE);
			} else {
				videoChatButton.setVisibility(View.VISIBLE);
			}
			discussTitleFrame.setVisibility(View.GONE);
			chatTitleFrame.setVisibility(View.VISIBLE);
			chatVideoButton.setVisibility(View.GONE);
		}
		// Unread count clears locally and on the server via markRead, and the tab redraws without
		// its badge.
		session.unRead = 0;
		chatFrame.refreshTab(chatFrame.indexOfComponent(session));
		try {
			messageBO.markRead(currentSession);
		} catch (ImException e) {
			Log.error(TAG, e);
		}
		// Tells the message manager which uin is on screen; onStop clears it and onResume restores
		// it.
		messageBO.setActiveUin(currentSession.uin);
		scrollToBottom(DELAY_SHORT_MS);
		System.gc();

		final View lastFocus = getCurrentFocus();
		if (lastFocus != null) {
			Log.d(TAG, lastFocus.toString());
		}

	}

	/**
	 * Appends one new tab per call for the session's target type, with a group face, the discuss
	 * icon, or a buddy face marked with online state and client type.
	 */
	public void refreshSession(MessageSession session) {
		if (session.target instanceof GroupInfo) {
			GroupInfo group = (GroupInfo) session.target;
			Drawable icon = FaceManager.getInstance().getGroupFace(group.getGroupCode());
			chatFrame.addTab(group.getShowName(), icon, session);
		} else if (session.target instanceof DiscussInfo) {
			DiscussInfo group = (DiscussInfo) session.target;
			Drawable icon = getResources().getDrawable(R.drawable.ddface);
			chatFrame.addTab(group.getShowName(), icon, session);
		} else if (session.target instanceof BuddyInfo) {
			BuddyInfo buddy = (BuddyInfo) session.target;
			FaceDrawable buddyIcon = FaceManager.getInstance().getFace(session.uin);
			buddyIcon.setOnlineStatus(buddy.getOnlineStatus());
			buddyIcon.setClientType(buddy.getClientType());
			chatFrame.addTab(buddy.getShowName(), buddyIcon, session);
		} else if (session.target instanceof StrangerInfo) {
			String title = buildSessionTitle(session);
			StrangerInfo stranger = (StrangerInfo) session.target;
			try {
				// Stranger info is registered with the IM client before the tab, using the source
				// group uin and type of the temporary session.
				IMClient.getInstance().addStrangerInfo(session.uin, session.getGuinFromStranger(),
						session.getType());
			} catch (ImException e) {
				Log.error(TAG, e);
			}
			FaceDrawable user = FaceManager.getInstance().getFace(session.uin);
			user.setOnlineStatus(stranger.getOnlineState());
			user.setClientType(stranger.getCl());
			chatFrame.addTab(title, user, session);
		}
		// Unread badge goes on the last tab, the one just appended.
		if (session.unRead > 0) {
			chatFrame.setUnread(chatFrame.getTabCount() - 1, session.unRead);
		}

	}

	String buildSessionTitle(MessageSession session) {
		String name = "";
		BaseInfo c = session.target;
		name = c.getShowName();
		String sub = "";
		// Type 4 resolves the source through the group list and type 5 through the discuss list;
		// the member's card name replaces the show name and a suffix names the source group. If
		// the lookup fails, the plain show name is returned with no suffix.
		if (session.getType() == 4) {
			GroupInfo g = ImManager.getContactManager().getGroupList()
					.getGroupInfo(session.getGuinFromStranger());
			if (g != null) {
				GroupInfo.GroupBuddy buddy = g.getGroupBuddy(c.getUin());
				if (buddy != null) {
					name = buddy.getShowName();
				}
				sub = "-来自群：" + g.getGroupName();
			}
		} else if (session.getType() == 5) {
			DiscussInfo g = ImManager.getContactManager().getDiscussList()
					.getDiscussInfo(session.getGuinFromStranger());
			if (g != null) {
				DiscussInfo.DiscussBuddy buddy = g.getDiscussBuddy(c.getUin());
				if (buddy != null) {
					name = buddy.getShowName();
				}
				sub = "-来自讨论组：" + g.getDiscussName();
			}
		}

		return name + sub;
	}

	private void loadStrangerDetailForSession(final MessageSession session, StrangerInfoExt info, final String uin) {
		// Loading is asynchronous; SessionStrangerInfoCallback receives the session, info and uin
		// when BuddyService finishes.
		BuddyService.loadStrangerInfo(session.uin, info, new SessionStrangerInfoCallback(this, session, info, uin));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.v("result code ", requestCode + ";" + resultCode + ";" + intent);
		File imageFile = null;
		// Code 1 is the camera page from openCamera, whose result is inserted as a fast-upload
		// image.
		if (1 == requestCode) {
			if (RESULT_OK == resultCode) {
				try {
					uploadFastImage(intent);
				} catch (IOException e) {
					Log.error(TAG, e);
					return;
				}
			} else {
				pendingImagePath = null;
			}
		} else if (2 == requestCode) {
			if (RESULT_OK != resultCode) {
				pendingImagePath = null;
			} else {
				// Code 2 is the file browser, which returns the chosen path in the FILEPATH extra.
				String path = intent.getExtras().getString("FILEPATH");
				imageFile = resolveIntentFile(intent, "file", path);
				uploadFile(imageFile);
			}

		} else if (3 == requestCode) {

			if (resultCode == RESULT_CANCELED) {

				Toast.makeText(this, "视频发起失败", Toast.LENGTH_SHORT).show();

			} else if (resultCode == 117) {

				showNotWifiDialog(this);

			} else {

				statReporter.report((short) 66);
			}

		} else if (REQUEST_FILE_SEND == requestCode) {
			// Image and music pickers are matched on a non-null intent only; resultCode is not
			// checked, so a cancel that returns no intent does nothing.
			if (intent != null) {
				imageFile = resolveIntentFile(intent, "image", null);
				uploadFile(imageFile);
			}
		} else if (REQUEST_MUSIC_PICK == requestCode) {
			if (intent != null) {
				imageFile = resolveIntentFile(intent, "music", null);
				uploadFile(imageFile);
			}
		}
		// Every branch that does not return early scrolls the chat to the bottom afterwards.
		scrollToBottom(DELAY_LONG_MS);
	}

	public File resolveIntentFile(Intent data, String type, String path) {
		if ("music".equals(type)) {
			Log.d(TAG, "File URI:" + data.getData().toString());
			String[] proj = { MediaStore.Audio.Media.DATA };
			// The music pick resolves the file through the MediaStore DATA column; no row means
			// null.
			Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String audioPath = cursor.getString(0);
				File file = new File(audioPath);
				return file;
			}
		} else if ("image".equals(type)) {
			Log.d(TAG, "File URI:" + data.getData().toString());
			// Content URIs are turned into a path by DialogUtils and file URIs use their path; any
			// exception is swallowed and null is returned.
			try {
				if ("content".equals(data.getData().getScheme())) {
					String imagePath = DialogUtils.getPathFromUri(data.getData(), this);
					File file = new File(imagePath);

					Log.d(TAG, imagePath);
					return file;
				} else if ("file".equals(data.getData().getScheme())) {

					File file = new File(data.getData().getPath());
					Log.d(TAG, data.getData().getPath());
					return file;
				}
			} catch (Exception e) {
			}

		} else if ("file".equals(type)) {
			Log.d(TAG, "file path:" + path);
			File file = new File(path);
			return file;
		}

		// Null goes to uploadFile, which shows a failure toast.
		return null;
	}

	public void uploadFile(File file) {

		if (file == null) {
			Log.d(TAG, "file is null!!");
			Toast.makeText(this, "选取文件失败", Toast.LENGTH_SHORT).show();
		} else {
			// A new transfer session is built with sizes 0 and type 0; voice uploads use type 3.
			// Nothing is sent until the confirmation dialog's OK button runs
			// FileUploadConfirmListener.
			FileMessage fileMessage = new FileMessage(ImManager.getSelfInfo().getUin(), currentSession.getTarget()
					.getUin(), true, FileMessage.newSessionId(), file.getName(), 0, 0);
			/** 此处添加昵称 nick */
			fileMessage.setNick(currentSession.getTarget().getShowName());
			/** 此处添加文件地址 file_audress */
			fileMessage.setFilePath(file.getAbsolutePath());
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(getString(R.string.uploadfile_dialog))
					.setMessage(
							getString(R.string.uploadfile_request2) + '\n'
									+ getString(R.string.uploadfile_name) + file.getName() + '\n'
									+ getString(R.string.uploadfile_size)
									+ FileSizeUtils.formatSize(file))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.dialog_ok),
							new FileUploadConfirmListener(file, fileMessage))
					.setNegativeButton(getString(R.string.cancel),
							new CancelDialogClickListener()).show();
		}

	}

	public void notifyUploadRequest(FileMessage fileMessage) {
		// Group targets get no system message; others get a local notice in the friend's
		// conversation with name and size.
		if (!(currentSession.getTarget() instanceof GroupInfo)) {
			StringBuilder sb = new StringBuilder();
			sb.append(getString(R.string.uploadfile_request)).append('\n').append(getString(R.string.uploadfile_name))
					.append(fileMessage.getShowName()).append('\n').append(getString(R.string.uploadfile_size))
					.append(fileMessage.getSizeText()).append('\n').append("(文件上传成功后好友才会收到接收文件的请求并接收文件)");
			SystemMessageUtils.addSystemMessage(sb.toString(), MessageBuilder.TYPE_SYSTEM, fileMessage.getFriendUin());
		}
	}

	public boolean isFileUploading(String friendUin, File file) {
		List<FileMessage> files = FileTransferManager.getInstance().getSessionList().getAll();
		for (FileMessage fileMsg : files) {
			// Counts as a duplicate only when the same friend is getting the same absolute path
			// and progress is below 100; a transfer at 100 no longer blocks a resend.
			if (fileMsg.isSending() && friendUin.equals(fileMsg.getFriendUin())) {
				if (fileMsg.getProgress() < 100
						&& file.getAbsolutePath().equals(new File(fileMsg.getFilePath()).getAbsolutePath())) {
					return true;
				}
			}
		}
		return false;
	}

	private void uploadFastImage(Intent data) throws FileNotFoundException, IOException {

		// All extras come from the camera page; without IMGPATH the method does nothing.
		pendingImagePath = data.getStringExtra("IMGPATH");
		if (pendingImagePath != null) {
			String img_sig = data.getStringExtra("IMGSIG");
			String img_key = data.getStringExtra("IMGKEY");
			// 快速上传,生成缩略图
			String img_data = data.getStringExtra("IMGDATA");
			String img_ip = data.getStringExtra("IMGSIP");
			String img_port = data.getStringExtra("IMGSPORT");
			String img_fileid = data.getStringExtra("IMGFILEID");
			String md5str = data.getStringExtra("MD5STR");
			FileInputStream in = new FileInputStream(new File(img_data));
			// available() is read before decoding, so it reports the whole thumbnail source file
			// as the image size.
			int fileLength = in.available();
			Bitmap thumbnail = BitmapFactory.decodeStream(in, null, BitmapUtils.getDecodeOptions());
			in.close();
			insertImageMessage(thumbnail, pendingImagePath, img_sig, img_key, fileLength, img_ip, img_port, img_fileid,
					md5str);

		}
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");

		super.onDestroy();
		// finish also removes this listener; repeating it here covers destruction without finish.
		FileTransferManager.getInstance().removeListener(this);
		fileTransferPopup = null;
	}

	public void fillBuddyInfo(BuddyInfo target) {
		View friendInfoView = this.friendInfoView;
		((TextView) findViewById(R.id.t_chatwin_finfo_sign)).setText(target.getSignature());
		((TextView) friendInfoView.findViewById(R.id.t_finfo_nick)).setText(target.getNickname());
		((TextView) friendInfoView.findViewById(R.id.textView_gender2)).setText(target.getGenderAsString());
		((TextView) friendInfoView.findViewById(R.id.textView_shengxiao2)).setText(zodiacName(target.getShengxiao()
				.intValue()));
		((TextView) friendInfoView.findViewById(R.id.textView_birthday2)).setText(formatBirthday(target.getBirthday()));
		((TextView) findViewById(R.id.textView_signature2)).setText(target.getSignature());
		((TextView) friendInfoView.findViewById(R.id.textView_place2)).setText(target.getProvince());
		((TextView) friendInfoView.findViewById(R.id.textView_age2)).setText((ageText(target.getBirthday())));
		((TextView) friendInfoView.findViewById(R.id.textView_mobile2)).setText(String.valueOf(target.getMobile()));
		((TextView) friendInfoView.findViewById(R.id.textView_phone2)).setText(String.valueOf(target.getPhone()));
		((TextView) friendInfoView.findViewById(R.id.textView_email2)).setText(String.valueOf(target.getEmail()));
		((TextView) friendInfoView.findViewById(R.id.textView_home_page2))
				.setText(String.valueOf(target.getHomepage()));
		((TextView) friendInfoView.findViewById(R.id.textView_personal_note2)).setText(String
				.valueOf(target.getPersonal()));
	}

	public String formatBirthday(int[] birthday) {
		// The array holds year, month and day; a year before 1900 shows "-", otherwise {1985, 3,
		// 7} gives 1985年3月7日.
		if (birthday[0] < 1900) {
			return "-";
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(birthday[0]).append("年").append(birthday[1]).append("月").append(birthday[2]).append("日");
			return sb.toString();
		}
	}

	public String zodiacName(int shengxiao) {
		String[] values = { "-", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
		// Index 0 shows "-" and 1 to 12 the twelve zodiac animals; any other index throws
		// ArrayIndexOutOfBoundsException.
		return values[shengxiao];
	}

	public String ageText(int[] birthday) {
		// A zero year means no birthday was given.
		if (birthday[0] == 0) {
			return "-";
		} else {
			return String.valueOf(calculateAge(birthday));
		}
	}

	public int calculateAge(int[] birthday) {
		Date now = new Date();
		Calendar newcal = Calendar.getInstance();
		if (newcal.before(now)) {
			return 0;
		}
		int cyear = newcal.get(Calendar.YEAR);
		int cmonth = newcal.get(Calendar.MONTH);
		int cday = newcal.get(Calendar.DAY_OF_MONTH);

		// The current Date is reused for the birthday: the deprecated setters take the year minus
		// 1900 and a zero-based month.
		now.setYear(birthday[0] - 1900);
		now.setMonth(birthday[1] - 1);
		now.setDate(birthday[2]);
		newcal.setTime(now);
		int oyear = newcal.get(Calendar.YEAR);
		int omonth = newcal.get(Calendar.MONTH);
		int oday = newcal.get(Calendar.DAY_OF_MONTH);
		int yearSpace = cyear - oyear;
		// One year is taken off when the birthday is still ahead this year; a year difference of
		// 30 with the birth month after the current month gives 29.
		if (cmonth > omonth) {
			return yearSpace;
		} else if (cmonth == omonth) {
			if (cday >= oday) {
				return yearSpace;
			} else {
				return yearSpace - 1;
			}
		} else {
			return yearSpace - 1;
		}
	}

	/**
	 * Same fields as fillBuddyInfo minus the signature rows.
	 */
	public void fillStrangerInfo(StrangerInfo target) {
		View friendInfoView = this.friendInfoView;
		((TextView) friendInfoView.findViewById(R.id.t_finfo_nick)).setText(target.getNickname());
		((TextView) friendInfoView.findViewById(R.id.textView_gender2)).setText(target.getGenderAsString());
		((TextView) friendInfoView.findViewById(R.id.textView_shengxiao2)).setText(zodiacName(target.getShengxiao()
				.intValue()));
		((TextView) friendInfoView.findViewById(R.id.textView_birthday2)).setText(formatBirthday(target.getBirthday()));
		((TextView) friendInfoView.findViewById(R.id.textView_place2)).setText(target.getProvince());
		((TextView) friendInfoView.findViewById(R.id.textView_age2)).setText((ageText(target.getBirthday())));
		((TextView) friendInfoView.findViewById(R.id.textView_mobile2)).setText(String.valueOf(target.getMobile()));
		((TextView) friendInfoView.findViewById(R.id.textView_phone2)).setText(String.valueOf(target.getPhone()));
		((TextView) friendInfoView.findViewById(R.id.textView_email2)).setText(String.valueOf(target.getEmail()));
		((TextView) friendInfoView.findViewById(R.id.textView_home_page2))
				.setText(String.valueOf(target.getHomepage()));
		((TextView) friendInfoView.findViewById(R.id.textView_personal_note2)).setText(String.valueOf(target
				.getPersonal()));
	}

	final void openCamera(String requestId) {
		DialogUtils.hideSoftInput(this, msgEditor);
		Intent cameraIntent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("GETPHOTO", requestId);
		// The camera page gets the request id, whether the target is a group, and the target uin;
		// its result returns under request code 1.
		extras.putBoolean("ISGROUP", currentSession.target instanceof GroupInfo);
		extras.putString("UIN", currentSession.uin);
		cameraIntent.putExtras(extras);
		cameraIntent.setClass(this, CameraActivity.class);
		startActivityForResult(cameraIntent, 1);
	}

	final void openFileBrowser(String requestId, boolean download) {
		DialogUtils.hideSoftInput(this, msgEditor);
		Intent fileIntent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("GETFILE", requestId);
		extras.putBoolean("ISGROUP", currentSession.target instanceof GroupInfo);
		extras.putString("UIN", currentSession.uin);
		// The download flag tells the file browser which mode to open in; its result returns under
		// request code 2.
		extras.putBoolean("isDownload", download);
		fileIntent.putExtras(extras);
		fileIntent.setClass(this, FileBrowserActivity.class);
		startActivityForResult(fileIntent, 2);
	}

	public void showChatPage() {
		// The animation is set for the info-to-chat flip and cleared right after so later switches
		// run unanimated.
		ChatListUtils.setFlipAnimation(this, mainFlipper, PAGE_INFO, PAGE_CHAT);
		mainFlipper.setDisplayedChild(PAGE_CHAT);
		mainFlipper.setInAnimation(null);
		mainFlipper.setOutAnimation(null);

	}

	final void showChatPageAnimated() {
		VoiceRecorder.getInstance().stop();
		ChatListUtils.setFlipAnimation(this, mainFlipper, PAGE_HISTORY, PAGE_CHAT);
		mainFlipper.setDisplayedChild(PAGE_CHAT);
		mainFlipper.setInAnimation(null);
		mainFlipper.setOutAnimation(null);

	}

	private void showGroupMembers() {
		GroupInfo groupInfo = messageBO.getContactManager().getGroupList().getGroupInfo(currentSession.uin);
		// The adapter is set even when the group is missing; members still loading are requested,
		// and onGroupInfoChanged replaces the adapter once they arrive.
		GroupMemberAdapter adapter = new GroupMemberAdapter(groupInfo);
		groupMemberView.setAdapter(adapter);
		if (groupInfo != null) {
			if (!groupInfo.isBuddyInit()) {
				try {
					IMClient.getInstance().getGroupDetailInfo(currentSession.uin);
				} catch (ImException e) {
				}
			}
		}
	}

	private void loadStrangerDetail(StrangerInfoExt info) {
		BuddyService.loadStrangerInfo(currentSession.uin, info, new StrangerInfoCallback(this, info));
	}

	final void showFriendInfo() {
		VoiceRecorder.getInstance().stop();
		ChatListUtils.setFlipAnimation(this, mainFlipper, PAGE_CHAT, PAGE_INFO);
		// Strangers do not flip pages; they open BuddyAddDetailActivity below instead.
		if (!(currentSession.target instanceof StrangerInfo)) {
			// 只有不是陌生人的时候，才显示好友信息
			ChatListUtils.setFlipAnimation(this, mainFlipper, PAGE_CHAT, PAGE_INFO);

			mainFlipper.setDisplayedChild(PAGE_INFO);
		}
		if (currentSession.target instanceof BuddyInfo) {
			final BuddyInfo target = (BuddyInfo) currentSession.target;

			titleSwitcher.setVisibility(View.VISIBLE);
			titleSwitcher.setDisplayedChild(0);
			discussMemberView.setVisibility(View.GONE);
			discussQuitButton.setVisibility(View.GONE);
			groupMemberView.setVisibility(View.GONE);
			addBuddyButton.setVisibility(View.GONE);
			titleDividerTop.setVisibility(View.VISIBLE);
			contentSwitcher.setVisibility(View.VISIBLE);
			contentSwitcher.setDisplayedChild(0);
			titleText.setText(getString(R.string.friend_info_title));
			FaceDrawable buddyIcon = FaceManager.getInstance().getFace(currentSession.uin);
			buddyIcon.setOnlineStatus(target.getOnlineStatus());
			buddyIcon.setClientType(target.getClientType());
			((TextView) findViewById(R.id.t_chatwin_finfo_nick_uin)).setText(target.getShowName() + "("
					+ currentSession.uin + ")");
			((URLImageView) findViewById(R.id.chatwin_finfo_avata_img)).setImageDrawable(buddyIcon);
			qzoneImage = (ImageView) findViewById(R.id.chatwin_finfo_qzone_img);
			qzoneImage.setOnClickListener(new QzoneClickListener(this));
			// Static fields are filled now, and BuddyInfoLoadTask runs for the remaining buddy
			// details.
			new BuddyInfoLoadTask(this, this).execute();
		} else if (currentSession.target instanceof GroupInfo) {
			contentSwitcher.setDisplayedChild(1);
			titleDividerTop.setVisibility(View.GONE);
			titleSwitcher.setVisibility(View.GONE);
			groupMemberView.setVisibility(View.VISIBLE);
			discussMemberView.setVisibility(View.GONE);
			discussQuitButton.setVisibility(View.GONE);
			addBuddyButton.setVisibility(View.GONE);
			titleText.setText(getString(R.string.group_member_title));
			showGroupMembers();
		} else if (currentSession.target instanceof StrangerInfo) {

			StrangerInfo streinfo = null;
			try {
				// Prefers the IM client's stranger record and falls back to the session target
				// when it is missing or the call fails.
				streinfo = IMClient.getInstance().getStrangerInfo(currentSession.uin);
			} catch (ImException e) {
				Log.error(TAG, e);
			}
			if (streinfo == null) {
				streinfo = ((StrangerInfo) currentSession.target);
			}
			Intent intent = new Intent(this, BuddyAddDetailActivity.class);
			intent.putExtra("strangerInfo", streinfo);
			startActivity(intent);

		} else {

			Log.i("discuss", "showDiscussMember2");
			contentSwitcher.setDisplayedChild(1);
			titleDividerTop.setVisibility(View.GONE);
			titleSwitcher.setVisibility(View.GONE);
			addBuddyButton.setVisibility(View.GONE);
			discussQuitButton.setVisibility(View.VISIBLE);
			discussMemberView.setVisibility(View.VISIBLE);
			groupMemberView.setVisibility(View.GONE);
			titleText.setText(getString(R.string.discuss_member_title));
			showDiscussMembers();
		}
	}

	final void showHistory() {

		VoiceRecorder.getInstance().stop();
		ChatListUtils.setFlipAnimation(this, mainFlipper, PAGE_CHAT, PAGE_HISTORY);
		mainFlipper.setDisplayedChild(PAGE_HISTORY);
		// History loads for the current target each time the page opens, and a new touch listener
		// is set on every call.
		historyAdapter.loadHistory(currentSession.getTarget());
		historyListView.setOnTouchListener(new HistoryTouchListener(this));

	}

	private void confirmDeleteHistory() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.delete_message_history))
				.setPositiveButton(getString(R.string.dialog_ok), new DeleteHistoryClickListener(this))
				.setNegativeButton(getString(R.string.cancel), new DeleteHistoryCancelListener(this)).show();
	}

	final void confirmDeleteWindow() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.delete_message_window))
				.setPositiveButton(getString(R.string.dialog_ok), new DeleteWindowClickListener(this))
				.setNegativeButton(getString(R.string.cancel), new DeleteWindowCancelListener(this)).show();
	}

	final void sendMessage() throws UnsupportedEncodingException, JSONException {
		if (checkOnlineStatus()) {
			// The limit counts the tail when it is still owed; a 500-char draft with a 1-char tail
			// is rejected.
			if (getDraftLength() > 500) {
				Toast.makeText(this, R.string.message_threshold, Toast.LENGTH_SHORT).show();
			} else {
				// Read before sending, so the first message to a uin carries messageTail and later
				// ones pass null.
				boolean tailSent = noTailSentUins.containsKey(currentSession.uin);
				if (!"".equals(msgEditor.getText().toString())) {

					boolean isGroup = currentSession.target instanceof GroupInfo;
					boolean isDiscuss = currentSession.target instanceof DiscussInfo;
					// Groups use their group code; other targets use the source group uin of a
					// temporary session, replaced below by the discuss code for discuss targets.
					String groupCode = (isGroup) ? messageBO.getContactManager().getGroupList()
							.getGroupInfo(currentSession.uin).getGroupCode() : currentSession.getGuinFromStranger();
					if (isDiscuss) {
						DiscussInfo discussInfo = messageBO.getContactManager().getDiscussList()
								.getDiscussInfo(currentSession.uin);
						groupCode = discussInfo.getDiscussCode();
						// 创建讨论组，第一次说话时改组名
						if (discussCreating && !tailSent) {
							String newName;
							if (msgEditor.getText().toString().length() <= 20) {
								newName = msgEditor.getText().toString();
							} else {
								newName = msgEditor.getText().toString().substring(0, 20);
							}
							DiscussInfo dinfo = (DiscussInfo) currentSession.target;
							if (dinfo.getDiscussName().equals(getString(R.string.discuss_default_name))) {
								int retCode = 0;
								try {
									// The sub-group uin is set to "0" before the title change and
									// before quitting, in both places this activity edits a
									// discuss.
									dinfo.setSubgroupuin("0");
									retCode = ImManager.getContactManager().modifyDiscussGroupTitle(
											Long.valueOf(ImManager.getSelfInfo().getUin()), dinfo, newName);
								} catch (Exception exe) {
									Log.e(TAG, "modify discuss name err");
									retCode = 0;
								}
								// Only a return code of 0 counts as success and updates the shown
								// name; exceptions are mapped to 0 as well.
								if (retCode != 0) {
									Log.e(TAG, "modify discuss name err");
								} else {
									discussNameEdit.setText(dinfo.getDiscussName());
								}
							}

						}
						reportStat((short) 264);
					}
					Message chatMessage = MessageBuilder.buildTextMessage(msgEditor.getText(), tailSent ? null
							: messageTail, isGroup, isDiscuss, currentSession.type, currentSession.uin, groupCode);

					try {
						IMClient.getInstance().sendMessage(chatMessage);
					} catch (ImException e) {
						Toast.makeText(this, R.string.send_message_fail, Toast.LENGTH_LONG).show();
						return;
					}
					msgEditor.setText("");
					scrollToBottom(DELAY_SHORT_MS);
					// Marks the tail as sent for this uin, for this and every later instance of
					// the activity.
					noTailSentUins.put(currentSession.uin, false);
					if (DialogUtils.isSoftInputShown(this)) {
						DialogUtils.hideSoftInput(this, msgEditor);
					}
				}
			}
		}
	}

	public void scrollToBottom(long ds) {
		if (chatListView != null) {
			// A zero width means the list has not been laid out yet, so scrolling is posted to run
			// later.
			if (chatListView.getWidth() > 0) {
				scrollToLast();
			} else {
				TaskRunner.post(new DeferredScrollTask(this));
			}
		}
	}

	void scrollToLast() {

		// The count includes the header view, so this selection targets the end of the list.
		chatListView.setSelection(chatListView.getCount());

		TaskRunner.post(new ScrollFinishTask(this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Closes the transfer popup before the new configuration is applied, and the history list
		// is relaid out afterwards.
		if ((fileTransferPopup != null) && fileTransferPopup.isShowing()) {
			fileTransferPopup.dismiss();
		}
		Log.v("ChatFrameActivity", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		scrollToBottom(DELAY_LONG_MS);
		historyAdapter.relayout();
	}

	@Override
	public void onBackPressed() {
		Log.v("ChatFrameActivity", "onBackPressed");
		// The first back press closes the face grid; only a second one leaves the activity.
		if (faceGridPage.getVisibility() == View.VISIBLE) {
			faceGridPage.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Weak-login windows cancel every file transfer as they close.
		if (weakLogin) {
			FileTransferManager.getInstance().cancelAll();
		}

		IMClient.getInstance().removeEventListener(this);
		IMClient.getInstance().removeCallbackListener(this);
		if (messageBO != null)
			messageBO.removeListener(this);

		DialogUtils.hideSoftInput(this, msgEditor);
		FileTransferManager.getInstance().removeListener(this);

		fileTransferPopup = null;

		// As the last activity in the task, a weak login logs out of the IM client while a normal
		// login only stops the watchdog; both then run the app exit hook.
		if (isTaskRoot()) {
			if (weakLogin) {
				try {
					IMClient.getInstance().logout(true);
				} catch (ImException e) {
					Log.error(TAG, e);
				}
			} else {
				Watchdog.getInstance().setRunning(false);
			}
			DialogUtils.onAppExit();
		}
		VoiceRecorder.getInstance().stop();
		if (voiceRecorder != null) {
			voiceRecorder.release();
			// The field is nulled so onPause and onStop skip the released recorder.
			voiceRecorder = null;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu");
		return buildOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "onPrepareOptionsMenu");
		// The menu is cleared and rebuilt on every display, so items follow the current page and
		// mask state.
		menu.clear();
		super.onPrepareOptionsMenu(menu);
		return buildOptionsMenu(menu);
	}

	private boolean buildOptionsMenu(Menu menu) {
		boolean result = false;
		// Only group chats and the history page get items; the false result elsewhere leaves no
		// menu to show.
		switch (mainFlipper.getDisplayedChild()) {
		case PAGE_INFO:
			break;
		case PAGE_CHAT:
			if (currentSession.target instanceof GroupInfo) {
				int res = messageBO.getContactManager().getGroupList().groupMaskData.getSingleGroupMaskFromSp(this,
						this.selfUserInfo.getUin(), currentSession.uin);
				Log.d(TAG, "now sigGroupStatus : " + res);
				// A stored mask of 1 means messages are blocked, so the item offered is to receive
				// them; any other value offers blocking.
				if (res == 1) { /* 状态是不是屏蔽群消息 */
					menu.add(MENU_GROUP_GROUP_MSG, MENU_RECEIVE_GROUP_MSG, 0, "接收群消息").setIcon(R.drawable.ic_menu_group_receive)
							.setAlphabeticShortcut('M');
				} else {
					menu.add(MENU_GROUP_GROUP_MSG, MENU_GROUP_MASK, 0, "屏蔽群消息").setIcon(R.drawable.ic_menu_group_mask)
							.setAlphabeticShortcut('M');
				}
				this.optionsMenu = menu;
				result = true;
			}
			break;
		case PAGE_HISTORY:
			menu.add(MENU_GROUP_HISTORY, MENU_DELETE_HISTORY, 0, "删除记录").setIcon(
					R.drawable.ic_menu_delete_history);
			result = true;
			break;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_GROUP_MASK:
		case MENU_RECEIVE_GROUP_MSG:
			// With no global mask the per-group setting goes to the server: 0 receives, 1 masks.
			// With a global mask set, a local tip is added instead and the choice is only stored
			// in shared preferences.
			if (messageBO.getContactManager().getGroupList().groupMaskData.globalMask == 0) {
				try {
					if (item.getItemId() == MENU_RECEIVE_GROUP_MSG) {
						IMClient.getInstance().setSingleGroupMask(currentSession.uin, 0);
						reportStat((short) 76);
					} else {
						IMClient.getInstance().setSingleGroupMask(currentSession.uin, 1);
						reportStat((short) 77);
					}
				} catch (Exception exception) {
					Log.error(TAG, exception);
				}
				break;
			}
			String id = currentSession.uin;
			GroupMessage grpMsg = new GroupMessage(0L, 3, selfUserInfo.getUin(), currentSession.uin, true,
					System.currentTimeMillis(), messageBO.getContactManager().getGroupList().getGroupInfo(id)
							.getGroupCode(), selfUserInfo.getUin());
			SystemMessageUtils.addGroupTip(grpMsg, getString(R.string.group_mask_not_use_config));
			if (item.getItemId() == MENU_RECEIVE_GROUP_MSG) {
				reportStat((short) 76);
				messageBO.getContactManager().getGroupList().groupMaskData.commitSigGroupMaskToSp(this,
						selfUserInfo.getUin(), id, 0);
			} else {
				messageBO.getContactManager().getGroupList().groupMaskData.commitSigGroupMaskToSp(this,
						selfUserInfo.getUin(), id, 1);
				reportStat((short) 77);
			}
			break;
		case MENU_DELETE_HISTORY:
			confirmDeleteHistory();
			break;
		}
		return true;
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		Log.v(TAG, "ID = " + featureId + " menu = " + menu.size());
		super.onPanelClosed(featureId, menu);
	}

	public String getDisplayName(String uin) {
		// Groups and buddies are looked up separately, and a missing entry gives "" rather than
		// the uin; the uin is returned only when a show name is null.
		String nick = null;
		if (messageBO.getContactManager().getGroupList().isGroup(uin)) {
			if (messageBO.getContactManager().getGroupList().getGroupInfo(uin) == null) {
				nick = "";
			} else {
				nick = messageBO.getContactManager().getGroupList().getGroupInfo(uin).getShowName();
			}
		} else {
			if (messageBO.getContactManager().getBuddyList().findBuddyInfo(uin) == null) {
				nick = "";
			} else {
				nick = messageBO.getContactManager().getBuddyList().findBuddyInfo(uin).getShowName();
			}
		}
		return nick == null ? uin : nick;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A weak-login flag is read only while weakLogin is still false, so a later intent cannot
		// clear it.
		if (intent.hasExtra(EXTRA_WEAK_LOGIN_KEY) && !weakLogin) {
			weakLogin = intent.getBooleanExtra(EXTRA_WEAK_LOGIN_KEY, false);
		}
		if (intent.getBooleanExtra(EXTRA_NEED_REMOVE, false)) {
			((ChatFrame) getFrame()).detach();
		}
		if (FileTransferManager.getInstance().getSessionList().getCount() > 0) {
			fileTransferMgrButton.setVisibility(View.VISIBLE);
		}
		String uin = null;
		int type = 0;
		boolean isDiscuss = false;
		String temp = "";
		chatTitleFrame.setVisibility(View.VISIBLE);
		discussTitleFrame.setVisibility(View.GONE);
		// Parsing matches onCreate, except that isDiscussChat is updated here while targetUin and
		// addMemberPending are left unchanged.
		if (intent.getExtras() != null) {
			if (intent.getExtras().containsKey(EXTRA_FRIEND_UIN)) {
				uin = intent.getExtras().getString(EXTRA_FRIEND_UIN);
				explainText.setVisibility(View.GONE);
			} else if (intent.getExtras().containsKey(EXTRA_GROUP_UIN)) {
				uin = intent.getExtras().getString(EXTRA_GROUP_UIN);
				explainText.setVisibility(View.GONE);
			} else if (intent.getExtras().containsKey(EXTRA_DISCUSS_UIN)) {
				isDiscussChat = true;
				isDiscuss = true;
				uin = intent.getExtras().getString(EXTRA_DISCUSS_UIN);
				Log.i("discuss", "duin2:" + uin);
				chatTitleFrame.setVisibility(View.GONE);
				discussTitleFrame.setVisibility(View.VISIBLE);
				// 创建讨论组时的操作
				if (intent.getExtras() != null && intent.getExtras().getString("addMemberList") != null) {
					discussCreating = true;
					explainText.setVisibility(View.VISIBLE);
					explainText.setText(intent.getExtras().getString("addMemberList")
							+ getResources().getString(R.string.discuss_add_member_list_end));
				}
			}
			if (intent.getExtras().containsKey(EXTRA_TEMP_UIN)) {
				temp = intent.getExtras().getString(EXTRA_TEMP_UIN);
			}
			if (intent.getExtras().containsKey(EXTRA_MSG_TYPE)) {
				type = intent.getExtras().getInt(EXTRA_MSG_TYPE);
			}
		}
		MessageSession session = messageBO.findSession(uin);

		if (session != null) {
			int idx = chatFrame.indexOfComponent(session);
			if (idx >= 0) {
				chatFrame.setSelectedIndex(idx);
			}
		} else if (uin != null) {
			try {
				messageBO.openSession(uin, temp, type, isDiscuss);
				chatFrame.setSelectedIndex(chatFrame.getTabCount() - 1);
			} catch (ImException e) {
				Log.error(TAG, e);
				chatFrame.setSelectedIndex(0);
			}
		} else if (chatFrame.getTabCount() > 0) {
			chatFrame.setSelectedIndex(0);
		}

		// Every new intent lands on the chat page before handleIntent runs.
		mainFlipper.setDisplayedChild(PAGE_CHAT);
		handleIntent(intent);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogUtils.hideSoftInput(this, msgEditor);
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app as in the foreground, restores the active uin that onStop cleared, and
		// marks the session read again.
		BaseDesktopApplication.globalHelper.setForeground(true);
		if (currentSession != null) {
			this.messageBO.setActiveUin(this.currentSession.uin);
			try {
				messageBO.markRead(currentSession);
			} catch (ImException e) {
				Log.error(TAG, e);
			}

		}

	}

	@Override
	public void onSessionsLoaded() {
		if (loadingDialogShown) {
			dismissDialog(DIALOG_CODE_WAIT);
		}
		if (targetUin != null) {

			// 如果是临时会话
			BuddyInfo buddy = ImManager.getContactManager().getBuddyList().findBuddyInfo(targetUin);
			// A target missing from the buddy list in a weak-login window gets the stranger
			// message dialog and a notice sent from the own uin.
			if (buddy == null) {

				if (weakLogin) {
					StrangerMsgDialog sendStrangerMsgDialog = StrangerMsgDialogs.create(this);
					sendStrangerMsgDialog.setUin(targetUin);
					StrangerMsgDialogs.show(sendStrangerMsgDialog);
					StrangerMsgDialogs.sendNotice(this, targetUin, selfUserInfo.getUin());
				}
			}

			int idx = -1;

			// Searches existing tabs for the target before opening a new session for it, using the
			// saved tempUin, msgType and isDiscussChat values.
			for (int i = 0; i < chatFrame.getTabCount(); i++) {
				MessageSession session = chatFrame.getComponent(i);
				if (session.uin.equals(targetUin)) {
					idx = i;
					break;
				}
			}

			if (idx >= 0) {
				chatFrame.setSelectedIndex(idx);
			} else {
				try {
					messageBO.openSession(targetUin, tempUin, msgType, isDiscussChat);
					chatFrame.setSelectedIndex(chatFrame.getTabCount() - 1);
				} catch (ImException e) {
					Log.error(TAG, e);
					chatFrame.setSelectedIndex(0);
				}
			}
		} else if (chatFrame.getTabCount() > 0) {
			chatFrame.setSelectedIndex(0);
		} else {
			// With no target and no tabs there is nothing to show, so the window closes.
			finish();
		}

		handleIntent(getIntent());
	}

	@Override
	public void onSessionsAdded(ArrayList<MessageSession> changedSessions) {

		int selection = -1;

		if (loadingDialogShown) {
			dismissDialog(DIALOG_CODE_WAIT);
		}

		// A selected index of -1 means no tab is selected yet; only then does this callback choose
		// a tab.
		boolean atHome = chatFrame.getSelectedIndex() == -1;
		for (MessageSession session : changedSessions) {

			refreshSession(session);
			// Tabs are appended, so the count minus one is the index of the session just added.
			if (atHome && session.uin.equals(targetUin)) {
				selection = chatFrame.getTabCount() - 1;
			}

		}

		if (chatFrame.getTabCount() == 0) {
			Log.v(TAG, "mFrame.getTabCount() == 0");
			finish();
			return;
		}

		if (atHome) {
			if (selection >= 0) {
				chatFrame.setSelectedIndex(selection);
			} else {
				chatFrame.setSelectedIndex(0);
			}
		}
	}

	@Override
	public void onSessionUpdated(MessageSession session) {
		int tab = chatFrame.indexOfComponent(session);
		if (tab >= 0) {
			chatFrame.refreshTab(tab);
			chatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onMessagesReceived(ArrayList<MessageSession> sessions) {
		// Clears unread badges on every tab except the current target's before checking the new
		// messages.
		chatFrame.clearUnreadExcept(currentSession.target.getUin());
		chatAdapter.notifyDataSetChanged();
		final MessageSession current = chatFrame.getSelectedComponent();
		for (MessageSession session : sessions) {
			LinkedList<Message> messages = session.getMessages();
			if (messages != null && messages.size() > 0) {
				Message lastMsg = messages.getLast();
				// A discuss message with result code 3 as the last one gets the discuss flagged
				// -10000 and quit locally, and its tab removed; the return skips any sessions
				// after it, and failures are ignored.
				if ((lastMsg instanceof DiscussMessage) && ((DiscussMessage) lastMsg).resultCode == 3) {
					DiscussInfo discussInfo = ImManager.getContactManager().getDiscussList()
							.getDiscussInfo(session.uin);
					discussInfo.flag = -10000;
					try {
						ImManager.getContactManager().quitDiscussGroup(
								Long.valueOf(ImManager.getSelfInfo().getUin()), discussInfo);
						chatFrame.removeTab(chatFrame.indexOfComponent(session));
						Toast.makeText(this, "讨论组被删除", Toast.LENGTH_LONG).show();
						return;
					} catch (Exception e) {
					}
				}
			}
			final boolean currentChanged = (session == current);
			// The loop stops at the selected session and scrolls, since later sessions cannot
			// change the visible list.
			if (currentChanged) {
				scrollToBottom(DELAY_SHORT_MS);
				break;
			}

		}

	}

	@Override
	public void onSessionInfoChanged(MessageSession session) {
		// 相关讨论组 群，好友信息变更之后，修改相应会话的名称，图标，以及在线状态
		int sessionTab = chatFrame.indexOfComponent(session);
		if (sessionTab >= 0) {
			chatFrame.refreshTab(sessionTab);
			chatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSessionRemoved(MessageSession session) {

		int tab = chatFrame.indexOfComponent(session);
		if (tab >= 0) {
			chatFrame.removeTab(tab);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the active uin while hidden lets new messages for it be handled as unseen;
		// onResume restores it.
		messageBO.setActiveUin(null);
		if (voiceRecorder != null) {
			voiceRecorder.release();
		}
	}

	final void confirmCopyMessage() {
		DialogInterface.OnClickListener listener = new CopyMessageClickListener(this);
		new AlertDialog.Builder(this)
				.setMessage(R.string.copy_dialog_msg)
				.setTitle(R.string.confirm)
				.setPositiveButton(R.string.copy_button, listener)
				.setNegativeButton(getString(R.string.cancel),
						new CopyCancelClickListener(this)).show();
	}

	@Override
	public void onGroupInfoChanged(GroupInfo group) {
		if (currentSession.target.getUin().equals(group.getUin())) {
			if (chatAdapter != null) {
				chatAdapter.notifyDataSetChanged();
			}
		}

		// Member lists are rebuilt only when on screen, with a new adapter holding the updated
		// group.
		if (groupMemberView.isShown()) {
			GroupMemberAdapter adapter = new GroupMemberAdapter(group);
			groupMemberView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		if (selectFriendList.isShown()) {
			discussSelectAdapter.setGroupInfo(group, DiscussUtils.EXPAND_FLAG);
			discussSelectAdapter.notifyDataSetChanged();
			try {
				// The wait dialog may not be showing; the thrown exception is ignored.
				dismissDialog(DiscussUtils.DIALOG_WAIT);
			} catch (Exception exe) {
			}
		}
	}

	@Override
	public void onDiscussInfoChanged(DiscussInfo info) {
		// Only the current discuss updates the friend-select listener and chat list, while the
		// member list refreshes whenever it is visible.
		if (currentSession.target.getUin().equals(info.getUin())) {
			if (selectFriendListener != null) {
				selectFriendListener.setDiscussInfo(info);
			}
			if (chatAdapter != null) {
				chatAdapter.notifyDataSetChanged();
			}
		}
		if (discussMemberView.isShown()) {
			DiscussMemberAdapter adapter = new DiscussMemberAdapter(info);
			discussMemberView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onStatusChanged(int status) {
	}

	@Override
	public void onBuddyOnlineStatusChanged(BuddyInfo[] buddy) {
	}

	final void showFileSourceDialog() {
		PackageManager pm = getPackageManager();
		List<ResolveInfo> musicPickers = pm.queryIntentActivities(audioPickIntent(),
				PackageManager.MATCH_DEFAULT_ONLY);
		List<ResolveInfo> imagePickers = pm.queryIntentActivities(imagePickIntent(),
				PackageManager.MATCH_DEFAULT_ONLY);
		// Picker entries appear only when some installed activity answers the pick intent.
		boolean isMusicPickerAvailable = musicPickers.size() > 0;
		boolean isImagePickerAvailable = imagePickers.size() > 0;

		int imageType = 0;
		int musicType = 1;
		int otherType = 2;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择文件来源");
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// Each entry stores a "type" besides its icon and name; without a music picker the list is
		// image then other, positions 0 and 1 with types 0 and 2.
		Map<String, Object> item = new HashMap<String, Object>();
		if (isImagePickerAvailable) {
			item.put("img", R.drawable.file_send_img_icon);
			item.put("name", "图片");
			item.put("type", imageType);
			data.add(item);
		}
		if (isMusicPickerAvailable) {
			item = new HashMap<String, Object>();
			item.put("img", R.drawable.file_send_music_icon);
			item.put("name", "歌曲");
			item.put("type", musicType);
			data.add(item);
		}
		item = new HashMap<String, Object>();
		item.put("img", R.drawable.file_send_other_icon);
		item.put("name", "其他文件");
		item.put("type", otherType);
		data.add(item);

		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.file_send_list_item, new String[] { "img",
				"name" }, new int[] { R.id.img, R.id.name });
		// The listener gets the data list so it can read the chosen entry's type rather than
		// relying on its position.
		builder.setAdapter(adapter, new FileSourceClickListener(this, data));
		AlertDialog dialog = builder.create();
		dialog.show();
		return;
	}

	final void pickImage() {
		Intent intent = imagePickIntent();
		intent = Intent.createChooser(intent, "选择图片");
		// The result returns under REQUEST_FILE_SEND and is resolved as an image.
		startActivityForResult(intent, REQUEST_FILE_SEND);
	}

	private Intent imagePickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		return intent;
	}

	private Intent audioPickIntent() {
		Intent audio = new Intent();
		audio.setAction(Intent.ACTION_PICK);
		audio.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		return audio;
	}

	final void pickMusic() {
		Intent audio = audioPickIntent();
		startActivityForResult(audio, REQUEST_MUSIC_PICK);
	}

	void showTransferPopup(FileSessionList adapter) {
		// The popup is created on first use; it is shown only when at least one session is not
		// finished, and the loop stops at the first such session.
		if (fileTransferPopup == null) {
			createTransferPopup(adapter);
		}
		Log.d(TAG, "showFileTransferPopupWindow111");
		if (adapter.getCount() > 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				FileMessage fileMesg = adapter.getSession(i);
				Log.d(TAG, "showFileTransferPopupWindow。。。。。。。。。。。。。。"
						+ fileMesg.getState());
				Log.d(TAG, "showFileTransferPopupWindow。。。。。。。。。。。。。。"
						+ fileMesg.getFileName());
				Log.d(TAG, "showFileTransferPopupWindow。。。。。。。。。。。。。。"
						+ adapter.getCount());
				if (fileMesg.getState() != FileMessage.STATE_FINISHED) {
					showTransferPopupDelayed();
					break;
				}
			}
		}

	}

	private void showTransferPopupDelayed() {
		// Needs fileTransferPopup already built; showing is posted through TaskRunner and skipped
		// when the popup is already up.
		fileTransferMgrButton.setVisibility(View.VISIBLE);
		if (!fileTransferPopup.isShowing()) {
			TaskRunner.post(new ShowPopupTask(this));
		}
	}

	private void createTransferPopup(FileSessionList adapter) {
		LinearLayout mainLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.file_transfer_dialog, null);
		ListView list = (ListView) mainLayout.findViewById(R.id.listView);
		Button openFolderButton = (Button) mainLayout.findViewById(R.id.openfolder);
		list.setChoiceMode(ListView.CHOICE_MODE_NONE);
		list.setAdapter(new FileTransferAdapter(this, adapter));
		openFolderButton.setOnClickListener(new OpenFolderClickListener(this));
		list.setOnItemClickListener(new OpenFolderClickListener(this));
		// Focusable and outside-touchable with a background drawable, so touching outside the
		// popup dismisses it.
		fileTransferPopup = new PopupWindow(mainLayout);
		fileTransferPopup.setAnimationStyle(0);
		fileTransferPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fileTransferPopup.setFocusable(true);
		// An empty BitmapDrawable gives the popup a background without visible content.
		BitmapDrawable bgrd = new BitmapDrawable();
		fileTransferPopup.setBackgroundDrawable(bgrd);
		fileTransferPopup.setOutsideTouchable(true);
		fileTransferPopup.setTouchable(true);
	}

	private void postTransferCheck() {
		TaskRunner.post(new InitFileTransferTask(this));
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		FileSessionList adapter = FileTransferManager.getInstance().getSessionList();
		// Shows the transfer manager button when any session is unfinished, then posts a later
		// check through InitFileTransferTask.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getSession(i).getState() != FileMessage.STATE_FINISHED) {
				fileTransferMgrButton.setVisibility(View.VISIBLE);
				break;
			}
		}
		postTransferCheck();
	}

	@Override
	public void onTransferListChanged() {
		// getTransferAdapter builds the popup if needed, so this never works on a missing adapter.
		getTransferAdapter().notifyDataSetChanged();
	}

	@Override
	public void onFileSessionRemoved(FileMessage fileMessage) {
		refreshTransferPopup();
		Log.d(TAG, "onFileSessionRemoved");
	}

	@Override
	public void onFileSessionAdded(FileMessage fileMesgSession) {
		refreshTransferPopup();
		Log.d(TAG, "onFileSessionAdded");
	}

	@Override
	public void onTransferQueueUpdated() {
		refreshTransferPopup();
	}

	public void refreshTransferPopup() {
		Log.d(TAG, "performTransferPopuWindow");
		// An existing popup gets the current session list and is shown; without one,
		// showTransferPopup creates it.
		if (fileTransferPopup != null) {
			FileTransferAdapter adapter = getTransferAdapter();
			adapter.setSessionList(FileTransferManager.getInstance().getSessionList());
			adapter.notifyDataSetChanged();
			showTransferPopupDelayed();
		} else {
			showTransferPopup(FileTransferManager.getInstance().getSessionList());
		}
	}

	public FileTransferAdapter getTransferAdapter() {
		Log.d(TAG, "getFileTransferAdapter");
		FileTransferAdapter transferAdapter = null;
		if (fileTransferPopup != null) {
			Log.d(TAG, "getFileTransferAdapter != null");
			View contentView = fileTransferPopup.getContentView();
			ListView listView = (ListView) contentView.findViewById(R.id.listView);
			transferAdapter = (FileTransferAdapter) listView.getAdapter();
		} else {
			Log.d(TAG, "getFileTransferAdapter == null");
			// Recurses once: after createTransferPopup the popup exists, so the nested call takes
			// the first branch.
			createTransferPopup(FileTransferManager.getInstance().getSessionList());
			transferAdapter = getTransferAdapter();
		}
		return transferAdapter;
	}

	@Override
	protected void onPause() {
		super.onPause();
		VoiceRecorder.getInstance().stop();
		// Only a recording in progress is stopped and the recorder released.
		if (voiceRecorder != null && voiceRecorder.started) {
			stopVoiceRecord();
			voiceRecorder.release();
		}

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		scrollToBottom(0);
	}

	@Override
	public void onRecentContactChanged(Contact[] contacts) {
	}

	@Override
	public void onImStatusChanged(int stateType, int message) {
		// A zero message code from the IM status callback closes the window.
		if (message == 0) {
			finish();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the loading or wait dialog means the user gave up, so the activity closes.
		finish();
	}

	@Override
	public void onChatHistoryCleared() {
		// Clears the current session's messages locally and redraws the chat list.
		currentSession.getMessages().clear();
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRecordStateChanged(VoiceRecorder recorder, VoiceRecorder.State state) {
		switch (state) {
		case OK_STARTED:
			// If the button was released before the recorder reported its start, no meter or
			// countdown is scheduled.
			if (!pressToTalkButton.isPressed()) {
				Log.w(TAG, "VoiceRecorder startup but already action up, so do nothing here.");
				break;
			}
			// The meter shows after 200 ms, volume polling starts at 500 ms, and the countdown
			// begins at RECORD_TIMEOUT_MS with MAX_RECORD_SECONDS as its first value.
			handler.sendEmptyMessageDelayed(msgShowVolume, 200);
			handler.sendEmptyMessageDelayed(RECORD_MSG_START, 500);
			handler.sendMessageDelayed(android.os.Message.obtain(handler, RECORD_MSG_COUNTDOWN, MAX_RECORD_SECONDS, 0),
					RECORD_TIMEOUT_MS);
			break;
		case OK_STOPED:
			// The stop is handled on the handler, which reads the duration and sends or rejects
			// the recording.
			handler.sendEmptyMessage(msgRecordStopped);
			break;
		default:
			break;
		}
	}

	public void sendFileMessage(int time, String filePath) {
		String uin = currentSession.getTarget().getUin();
		boolean isGroup = currentSession.target instanceof GroupInfo;
		boolean isDiscuss = currentSession.target instanceof DiscussInfo;
		// Only groups and discuss groups get a code; other targets send an empty code rather than
		// a source group uin.
		String groupCode = (isGroup) ? messageBO.getContactManager().getGroupList().getGroupInfo(currentSession.uin)
				.getGroupCode() : "";
		if (isDiscuss) {
			DiscussInfo discussInfo = messageBO.getContactManager().getDiscussList().getDiscussInfo(currentSession.uin);
			groupCode = discussInfo.getDiscussCode();
		}
		// Voice messages always pass messageTail, whether or not the tail was sent before.
		ChatMessage chatMessage = MessageBuilder.buildVoiceMessage(time, filePath, messageTail, isGroup, isDiscuss, uin,
				groupCode);

		try {
			// The voice message goes out first; the recorded file then uploads as a type 3
			// transfer whose failure only adds a system message.
			IMClient.getInstance().sendVoiceMessage(chatMessage);
		} catch (ImException e) {
			Log.error(TAG, e);
		}
		scrollToBottom(DELAY_SHORT_MS);

		File file = new File(filePath);
		FileMessage fileMessage = new FileMessage(ImManager.getSelfInfo().getUin(), currentSession.getTarget()
				.getUin(), true, FileMessage.newSessionId(), file.getName(), 0, 3);
		fileMessage.setNick(currentSession.getTarget().getShowName());
		fileMessage.setFilePath(file.getAbsolutePath());
		VoiceUploadCallback uploadAsyncTask = new VoiceUploadCallback(this, fileMessage, filePath);
		UploadFileTask task;
		try {
			task = new UploadFileTask(BaseDesktopApplication.instance,
					fileMessage.getFriendUin(), file, 3, fileMessage);
			task.setCallback(uploadAsyncTask);
			task.execute();
		} catch (Exception e) {
			Log.error(TAG, e);
			SystemMessageUtils.addSystemMessage("发送文件\"" + file.getName() + "\"("
					+ FileSizeUtils.formatSize(file) + ")出错", MessageBuilder.TYPE_SYSTEM, fileMessage.getFriendUin());
		}

	}

	private void stopVoiceRecord() {
		// The button and label reset first, then all pending meter, start and countdown messages
		// are removed, which stops the volume polling loop as well.
		pressToTalkButton.setPressed(false);
		pressToTalkButton.setText(PRESS_TO_TALK_TEXT);
		handler.removeMessages(msgShowVolume);
		handler.removeMessages(RECORD_MSG_START);
		handler.removeMessages(RECORD_MSG_COUNTDOWN);
		writeButton.setClickable(true);
		recordVolumeLayout.setVisibility(View.INVISIBLE);
		recordTipsLayout.setVisibility(View.INVISIBLE);
		// The recorder is stopped only while online; offline, checkOnlineStatus shows its toast
		// and the recorder keeps going.
		if (checkOnlineStatus()) {
			voiceRecorder.stopRecording();
		}
	}

	final void showCenteredToast(String message) {
		Context context = this;
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void showDiscussMembers() {
		DiscussInfo info = messageBO.getContactManager().getDiscussList().getDiscussInfo(currentSession.uin);
		// The adapter is set even when the discuss is missing; members not yet loaded are
		// requested and onDiscussInfoChanged refreshes the list later.
		DiscussMemberAdapter adapter = new DiscussMemberAdapter(info);
		Log.i("discuss", "showDiscussMember===");
		discussMemberView.setAdapter(adapter);
		discussMemberView.invalidate();
		if (info != null) {
			if (!info.isBuddyInit()) {
				try {
					IMClient.getInstance().getDiscussDetailInfo(currentSession.uin);
				} catch (ImException e) {
				}
			}
		}
	}

	public void onShowDiscussMember(View view) {
		ChatListUtils.setFlipAnimation(this, mainFlipper, PAGE_CHAT, PAGE_INFO);
		mainFlipper.setDisplayedChild(PAGE_INFO);
		titleSwitcher.setDisplayedChild(1);
		titleDividerTop.setVisibility(View.GONE);
		contentSwitcher.setVisibility(View.GONE);
		discussMemberView.setVisibility(View.VISIBLE);
		groupMemberView.setVisibility(View.GONE);
		titleText.setText(getString(R.string.discuss_member_title));
		showDiscussMembers();

	}

	public void onShowHistory(View view) {
		showHistory();
	}

	public void onShowSelectFriend(View view) {
		// A creation requested through onCreate's intent becomes active only when the select page
		// opens.
		if (addMemberPending) {
			discussCreating = true;
		}
		addMemberPending = false;
		showSelectFriend();
	}

	public void onSelectFriendCancel(View view) {
		ChatListUtils.setFlipAnimation(this, mainFlipper, PAGE_SELECT_FRIEND, PAGE_CHAT);
		mainFlipper.setDisplayedChild(PAGE_CHAT);
		mainFlipper.setInAnimation(null);
		mainFlipper.setOutAnimation(null);
		// A new map is used; showSelectFriend builds a new adapter around it next time.
		selectedBuddies = new HashMap<String, FriendExpandableAdapter.ChatMember>();
	}

	public void onSelectFriendOK(View view) {
		if (DiscussUtils.isOnline(this)) {
			// 添加人之前操作
			if (selectedBuddies.size() > 1
					&& (selectedBuddies.size() != 1 || !selectedBuddies.containsKey(ImManager.getSelfInfo()
							.getUin()))) {
				showDialog(DIALOG_CODE_WAIT);
				// 访问网络添加人
				new DiscussCreateTask(this, this).execute();
			} else {
				Toast.makeText(this, R.string.discuss_add_member_null, Toast.LENGTH_LONG).show();
			}
		}
	}

	public void onShowSelectFriendForCreate(View view) {
		addMemberPending = true;
		discussCreating = true;
		showSelectFriend();
	}

	private void showSelectFriend() {
		ChatListUtils.setFlipAnimation(this, mainFlipper, PAGE_CHAT, PAGE_SELECT_FRIEND);
		mainFlipper.setDisplayedChild(PAGE_SELECT_FRIEND);
		// A new adapter and listener are made on each visit; without a pending creation the
		// current target is cast to DiscussInfo to add members to it.
		discussSelectAdapter = new FriendExpandableAdapter(messageBO.getContactManager(), selectedBuddies);
		if (addMemberPending) {
			selectFriendListener = new DiscussUtils(this, discussSelectAdapter, selectedBuddies, null);
		} else {
			selectFriendListener = new DiscussUtils(this, discussSelectAdapter, selectedBuddies,
					(DiscussInfo) currentSession.target);
		}
		selectFriendList.setOnChildClickListener(selectFriendListener);
		selectFriendList.setOnGroupExpandListener(selectFriendListener);
		selectFriendList.setAdapter(discussSelectAdapter);
		if (!addMemberPending) {
			try {
				DiscussInfo current = (DiscussInfo) currentSession.target;
				IMClient.getInstance().getDiscussDetailInfo(current.getUin());
			} catch (Exception e) {
			}
		}
		// The current buddy or stranger is preselected when the adapter can find them.
		if (currentSession.target instanceof BuddyInfo) {
			BuddyInfo buddy = (BuddyInfo) currentSession.target;
			FriendExpandableAdapter.ChatMember adapterBuddy = discussSelectAdapter.findBuddy(
					String.valueOf(buddy.getGroupId()), buddy.getUin());
			if (adapterBuddy != null) {
				selectedBuddies.put(buddy.getUin(), adapterBuddy);
			}
		} else if (currentSession.target instanceof StrangerInfo) {
			StrangerInfo streinfo = ((StrangerInfo) currentSession.target);
			FriendExpandableAdapter.ChatMember adapterStranger = discussSelectAdapter.findStranger(streinfo.getUin());
			if (adapterStranger != null) {
				selectedBuddies.put(streinfo.getUin(), adapterStranger);
			}
		}

	}

	final void dismissDialogSafely(int i) {
		// dismissDialog throws for a dialog that was never shown; that exception is swallowed
		// here.
		try {
			dismissDialog(i);
		} catch (Exception e) {
		}
	}

	public void onQuitDiscuss(View view) {

		if (DiscussUtils.isOnline(this)) {
			showDialog(DIALOG_CODE_WAIT);
			DiscussInfo dinfo = (DiscussInfo) currentSession.target;
			dinfo.setSubgroupuin("0");
			int retCode = 1;
			try {
				// A nonzero return is turned into an exception so both failures share the same
				// toast path; success removes the selected tab.
				retCode = ImManager.getContactManager().quitDiscussGroup(
						Long.valueOf(ImManager.getSelfInfo().getUin()).longValue(), dinfo);
				if (retCode == 0) {
					chatFrame.removeTab(chatFrame.getSelectedIndex());
				} else {
					throw new ImException();
				}
				dismissDialogSafely(DIALOG_CODE_WAIT);
				Toast.makeText(this, getResources().getString(R.string.discuss_quit_success), Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {
				dismissDialogSafely(DIALOG_CODE_WAIT);
				Toast.makeText(this, getResources().getString(R.string.discuss_quit_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 修改讨论组名称
	public void onModifyDiscussName(View view) {
		final EditText et = new EditText(this);
		// The 20-char limit matches the truncation used when the first discuss message renames the
		// group.
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		et.setSingleLine();
		new AlertDialog.Builder(this).setTitle("请输入").setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton("确定", new ModifyDiscussNameListener(this, et)).setNegativeButton("取消", null)
				.show();
	}

	@Override
	public void onGroupMaskSetup(GroupMaskData groupMaskData) {
	}

	final boolean checkOnlineStatus() {
		int currentStatus = IMClient.getInstance().getImStatus();
		// A status below 100 blocks the action and shows the offline toast.
		if (currentStatus < 100) {
			Toast.makeText(this, "您已经处于离线状态，不能进行当前操作，请上线后再次尝试。", Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onBuddySigChanged(Pair<String, String>[] sigs) {

	}

	@Override
	public void onBuddyInfoChanged(int type, BaseInfo... infos) {
		// Every changed buddy updates its tab's status; the chat list redraws only for the current
		// target.
		for (BaseInfo info : infos) {
			if (info instanceof BuddyInfo) {
				if (currentSession != null && currentSession.target != null
						&& currentSession.target.getUin().equals(info.getUin()) && chatAdapter != null) {
					chatAdapter.notifyDataSetChanged();
				}
				chatFrame.updateBuddyStatus((BuddyInfo) info);
			}
		}
	}

	@Override
	public void onContactsLoaded() {
	}

	@Override
	public void onGroupsRefresh() {
	}

	@Override
	public void refreshAllContacts() {
	}

	@Override
	public void onSessionAdded(MessageSession session) {
	}

	@Override
	public void onSessionsRemoved(ArrayList<MessageSession> sessions) {
	}

	@Override
	public void onSessionListUpdated(ArrayList<MessageSession> sessions) {
	}

	@Override
	public void onChatStateChanged(int state) {
		// Any chat state change redraws the chat list.
		if (chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
		}
	}

	class CancelDialogClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Cancel only closes the upload dialog; no cancel listener is set on it.
			dialog.cancel();
		}
	}

	private class RecordMessageHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RECORD_MSG_VOLUME:
				// Volume is taken modulo 100 and each image covers 20; 45 lights three images (45,
				// 25, 5), 0 lights one, and 99 lights all five.
				int volume = voiceRecorder.getVolume() % MAX_VOLUME;
				for (int i = 0; i < VOLUME_LEVELS; i++) {
					volumeImages[i].setVisibility(View.INVISIBLE);
				}
				for (int i = 0; volume >= 0 && i < VOLUME_LEVELS; i++) {
					volume -= VOLUME_STEP;
					volumeImages[i].setVisibility(View.VISIBLE);
				}
				// Re-posts itself every 300 ms until stopVoiceRecord removes the pending message.
				sendEmptyMessageDelayed(RECORD_MSG_VOLUME, 300);
				break;
			case RECORD_MSG_COUNTDOWN:
				int passCount = msg.arg1;
				// Each tick shows the remaining count and posts the next one a second later;
				// reaching 0 stops recording and sets recordCancelled so the release does not stop
				// it twice.
				if (passCount == 0) {
					stopVoiceRecord();
					recordCancelled = true;
					return;
				}
				if (recordTipsLayout.getVisibility() != View.VISIBLE)
					recordTipsLayout.setVisibility(View.VISIBLE);
				recordCountdownText.setText(String.valueOf(passCount));
				passCount--;
				sendMessageDelayed(android.os.Message.obtain(this, RECORD_MSG_COUNTDOWN, passCount, 0), 1000);
				break;
			case msgRecordStopped:
				int time = voiceRecorder.getDuration();
				Log.d(TAG, "time: " + time);
				// A duration below 1 gives a too-short toast and nothing is sent.
				if (time < 1) {
					showCenteredToast("录音时间太短");
				} else {
					reportStat((short) 266);
					reportStat((short) 268);
					sendFileMessage(time, voiceRecorder.getFilePath());
				}
				break;
			case msgRecordError:
				showCenteredToast("录音出错");
				break;
			case msgNoSdCard:
				showCenteredToast("没有SD存储卡");
				break;
			case msgUnknownError:
				showCenteredToast("未知录音错误");
				break;
			case msgShowVolume:
				recordVolumeLayout.setVisibility(View.VISIBLE);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	class InputResultReceiver extends ResultReceiver {
		public InputResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			Log.v("resultCode", String.valueOf(resultCode));
			Log.v("resultData", "" + resultData);
			// Any result makes the face grid visible and focused.
			faceGridPage.setVisibility(View.VISIBLE);
			faceGridPage.requestFocus();
		}
	}

	private class RecordButtonTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new press clears the auto-stop flag and stops voice playback so it does not
				// mix with the recording.
				recordCancelled = false;
				if (chatAdapter.isPlaying()) {
					chatAdapter.stopPlaying();
				}
				break;
			case MotionEvent.ACTION_UP:
				Log.d(TAG, "stop record: " + Looper.myLooper());
				if (!recordCancelled) {
					stopVoiceRecord();
				} else {
					Log.d(TAG, "消息已经发送");
				}
				break;
			case MotionEvent.ACTION_MOVE:
				return true;
			}
			// Returning false for down and up lets the button keep its pressed state and
			// long-click handling.
			return false;
		}
	}

	class FileUploadConfirmListener implements DialogInterface.OnClickListener {
		private File file;
		FileMessage fileMessage;

		/**
		 * Holds the chosen file and its prepared transfer session until the user confirms.
		 */
		public FileUploadConfirmListener(File file, FileMessage fileMessage) {
			this.file = file;
			this.fileMessage = fileMessage;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The same file still uploading to the same friend gets a toast instead of a second
			// upload.
			if (isFileUploading(fileMessage.getFriendUin(), file)) {
				String filename = file.getName();
				Toast.makeText(ChatFrameActivity.this, "\"" + filename + "\"正在上传中,不能重复上传。", Toast.LENGTH_SHORT).show();
			} else {
				fileMessage.setProgress(0);
				if (FileTransferManager.getInstance().getSessionList() != null) {
					// The session joins the transfer list before the popup is refreshed, so the
					// new entry is shown at once.
					FileTransferManager.getInstance().getSessionList().add(fileMessage);
					getTransferAdapter().notifyDataSetChanged();

					showTransferPopup(FileTransferManager.getInstance().getSessionList());

				}
				showTransferPopupDelayed();
				notifyUploadRequest(fileMessage);
				FileUploadCallback uploadAsyncTask = new FileUploadCallback(this);
				try {
					// Type 0 matches the file message built in uploadFile; failures add a system
					// message in the friend's conversation.
					UploadFileTask task = new UploadFileTask(
							BaseDesktopApplication.instance, fileMessage.getFriendUin(),
							file,
							0, fileMessage);
					task.setCallback(uploadAsyncTask);
					task.execute();
				} catch (Exception e) {
					Log.error(TAG, e);
					SystemMessageUtils.addSystemMessage("发送文件\"" + file.getName() + "\"("
							+ FileSizeUtils.formatSize(file) + ")出错", MessageBuilder.TYPE_SYSTEM,
							fileMessage.getFriendUin());
				}
			}
		}

	}

}
