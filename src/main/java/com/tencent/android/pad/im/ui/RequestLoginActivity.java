/*
 * Shows a sign-in dialog, runs a LoginTask for the entered or stored account and, on success,
 * hands the results to PadImManagerService before closing itself. onCreate sizes the dialog, wires
 * the widgets to this activity as their single listener, fills the form from the last used
 * account, and may start a login at once for a relogin intent or an auto-login account. doLogin
 * turns the form into an MD5 password plus LoginSettings and calls startLogin; the LoginListener
 * callbacks then switch between the form and the loading animation. The loginTask field is
 * non-null only while a task runs, and passwordSaved tracks whether the password box shows a mask
 * instead of typed text.
 */
package com.tencent.android.pad.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.tencent.android.pad.settings.LoginSettings;
import com.tencent.android.pad.im.utils.LoginTask;
import com.tencent.android.pad.imservice.PadImManagerService;
import com.tencent.android.pad.paranoid.utils.DialogUtils;
import com.tencent.android.pad.paranoid.utils.LoginPrefs;
import com.tencent.android.pad.paranoid.utils.PasswordEncoder;
import com.tencent.android.pad.tt.TTBrowserActivity;
import com.tencent.qplus.async.Callback;
import com.tencent.qplus.task.TaskRunner;
import com.tencent.qplus.conn.ConnStatusMapper;
import com.tencent.qplus.conn.LoginUser;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.data.UserInfo;
import com.tencent.qplus.service.BaseQQInfoExt;
import com.tencent.qplus.service.BuddyListExt;
import com.tencent.qplus.service.DiscussListExt;
import com.tencent.qplus.service.GroupListExt;
import com.tencent.qplus.service.ImManagerService;
import com.xiaozhu.tencent.android.pad.R;

import java.util.List;

/**
 * This class is a Activity which shows a login dialog.
 */
public class RequestLoginActivity extends Activity implements Drawable.Callback, TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener,
        LoginTask.LoginListener {
    private static final String TAG = "RequestLoginActivity";

    /**
     * Shown in the password box in place of a stored MD5 password; it is never hashed or sent
     * while passwordSaved is true.
     */
    private static final String PASSWORD_MASK = "**********";
    public static final String RELOGIN_EXTRA = "relogin";
    public static final String LOGIN_STATUS_EXTRA = "loginStatus";
    public static final String USER_INFO_EXTRA = "userinfo";
    private static final int DIALOG_WIDTH_DP = 320;

    /**
     * Pixel width chosen by adjustDialogWidth; createAccountSelector reads it, so it stays 0
     * unless adjustDialogWidth runs first.
     */
    private int dialogWidth = 0;

    ViewSwitcher loginSwitcher;
    ViewFlipper accountFlipper;
    private ImageButton closeButton;
    AutoCompleteTextView usernameEdit;
    EditText passwordEdit;
    CheckBox rememberPasswordBox;
    CheckBox autoLoginBox;
    private Button loginButton;

    private View loadingView;
    private AnimationDrawable loadingAnimation;

    private PopupWindow accountPopup;
    private Handler handler;

    String[] accountNames;
    AccountStore accountStore = new AccountStore();

    /**
     * Indicates if password exists in preference and shows "**********"
     */
    private boolean passwordSaved = false;

    /**
     * Status code sent with the next login; 0 until changeOnlineStatus runs, and 0 shows as the
     * first status choice.
     */
    private int onlineStatus = 0;

    /**
     * Indicates if a login task is running.
     */
    private LoginTask loginTask;

    /**
     * Stores login settings.
     */
    LoginSettings loginSettings;

    /**
     * Called when activity first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(getClass().getSimpleName(), "onCreate: " + getClass().getName());
        super.onCreate(savedInstanceState);
        // The overridden finish would quit the service or exit the application, so super.finish is
        // used here to close only this activity.
        if (isLoggedIn()) {
            // Already logged in, nothing to show.
            super.finish();
            return;
        }
        loginSettings = new LoginSettings();
        setContentView(R.layout.login_dialog);
        adjustDialogWidth();
        initViews();
        // The account selector popup is only built when stored accounts exist; the other popup
        // methods assume it was built.
        accountNames = accountStore.getAccounts();
        if (accountNames != null) {
            createAccountSelector();
        }
        String lastUin = accountStore.getLastAccount();
        if (!lastUin.equals("")) {
            loadAccount(lastUin);
        }

        // A relogin intent carries the user and the MD5 password, so it logs in at once without
        // the form; with no user info the activity closes.
        if (getIntent().getBooleanExtra(RELOGIN_EXTRA, false)) {
            int loginStatus = getIntent().getIntExtra(LOGIN_STATUS_EXTRA, 100);
            UserInfo userinfo = getIntent().getParcelableExtra(USER_INFO_EXTRA);
            if (userinfo != null) {
                startLogin(userinfo.getUin(), userinfo.getPass_md5_1(), loginStatus, true);
            } else {
                finish();
            }
        } else if (loginSettings.isAutoLogin()) {
            // Auto-login needs a stored non-empty MD5 password; otherwise the password box is
            // cleared and the form waits for input.
            if (loginSettings.getPasswordMd5() != null && !loginSettings.getPasswordMd5().equals("")) {
                String uin = loginSettings.getUin();
                String passwd = loginSettings.getPasswordMd5();
                int status = loginSettings.getStatus();
                startLogin(uin, passwd, status, false);
            } else {
                passwordEdit.setText("");
            }
        }
    }

    /**
     * Counts as logged in only when the service reference and its target exist and the service
     * reports an IM status of 100 or more.
     */
    private boolean isLoggedIn() {
        return ImManagerService.serviceRef != null && ImManagerService.serviceRef.get() != null
                && ImManagerService.serviceRef.get().getImStatus() >= 100;
    }

    @Override
    public void finish() {
        // Closing the dialog this way ends the session: with no running service the whole
        // application exits, otherwise the service is told to quit. Paths that must keep the
        // service alive call super.finish instead.
        super.finish();
        if (ImManagerService.serviceRef == null || ImManagerService.serviceRef.get() == null) {
            DialogUtils.exitApplication();
        } else {
            ImManagerService.serviceRef.get().quit();
        }
    }

    /**
     * Uses 320dp, but never wider than the shorter screen side. At density 1.5 on an 800x480
     * screen, 320dp is 480px, which is not over 480, so the width is 480px; at density 2 it would
     * be 640px and is cut to 480px.
     */
    private void adjustDialogWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        View loginScrollView = findViewById(R.id.login_scrollview01);
        RelativeLayout.LayoutParams params;
        if ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DIALOG_WIDTH_DP, metrics) > Math.min(
                metrics.widthPixels, metrics.heightPixels)) {
            params = new RelativeLayout.LayoutParams(Math.min(metrics.widthPixels, metrics.heightPixels),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            dialogWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        } else {
            params = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    DIALOG_WIDTH_DP, metrics), LinearLayout.LayoutParams.WRAP_CONTENT);
            dialogWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DIALOG_WIDTH_DP, metrics);
        }

        // Centres the scroll view in its RelativeLayout parent at the chosen width and wrapped
        // height.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loginScrollView.setLayoutParams(params);
    }

    /**
     * Initialize components.
     */
    private void initViews() {
        loginSwitcher = (ViewSwitcher) findViewById(R.id.logindialog_view_switcher);
        accountFlipper = (ViewFlipper) findViewById(R.id.choice_account_btn_vf);

        closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
        usernameEdit = (AutoCompleteTextView) findViewById(R.id.e_username);
        // Every username edit reloads that account's stored settings through afterTextChanged.
        usernameEdit.addTextChangedListener(this);
        usernameEdit.setSelectAllOnFocus(true);
        usernameEdit.setOnEditorActionListener(this);
        passwordEdit = (EditText) findViewById(R.id.e_password);
        passwordEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnEditorActionListener(this);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        autoLoginBox = (CheckBox) findViewById(R.id.c_box_autoLogin);
        autoLoginBox.setOnCheckedChangeListener(this);
        rememberPasswordBox = (CheckBox) findViewById(R.id.c_box_rememberPW);
        rememberPasswordBox.setOnCheckedChangeListener(this);
        findViewById(R.id.login_scrollview01).setOnTouchListener(this);
        findViewById(R.id.choice_account_btn).setOnClickListener(this);
        findViewById(R.id.btn_reg).setOnClickListener(this);

        findViewById(R.id.login_frame_space).setOnClickListener(this);
        findViewById(R.id.e_status).setOnClickListener(this);
        loadingView = findViewById(R.id.login_loading);
        // The loading view's background must be an AnimationDrawable; the activity is its Callback
        // so frames are scheduled on this handler.
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        handler = new Handler();
        loadingAnimation.setCallback(this);
    }

    private void createAccountSelector() {
        View layout = LayoutInflater.from(this).inflate(R.layout.login_account_list, null);
        ListView accountList = (ListView) layout.findViewById(R.id.account_list_view);
        DisplayMetrics metrics = getApplication().getResources().getDisplayMetrics();
        // Narrower than the dialog by 75dp; with a 480px dialog at density 1.5 that gives
        // (int)(480 - 112.5) = 367px.
        int listWidth = (int) (dialogWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, metrics));
        Log.v("createAccountSelector", "width = " + listWidth);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(listWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        accountList.setLayoutParams(params);
        accountList.setAdapter(new AccountAdapter());
        accountPopup = new PopupWindow(layout);
        accountPopup.setContentView(layout);
        accountPopup.setAnimationStyle(0);
        accountPopup.setWindowLayoutMode(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        accountPopup.setFocusable(true);
        // Touches on the popup's own layout go to AccountPopupTouchListener.
        layout.setOnTouchListener(new AccountPopupTouchListener(this, layout));
    }

    /**
     * Child 0 of the flipper is the closed-selector state and child 1 the open one, kept in step
     * with the popup.
     */
    final void hideAccountSelector() {
        accountFlipper.setDisplayedChild(0);
        accountPopup.dismiss();
    }

    final void showAccountSelector() {
        accountFlipper.setDisplayedChild(1);
        accountPopup.showAsDropDown(findViewById(R.id.uin_layout));
    }

    /**
     * Copies the account's skin and text size into the default shared preferences under "font" and
     * "skin".
     */
    private void saveDisplaySettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int skin = loginSettings.getSkin();
        int textSize = loginSettings.getTextSize();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("font", textSize);
        editor.putInt("skin", skin);
        editor.commit();
    }

    /**
     * Loads the account's settings, then updates the form. The username is only rewritten when it
     * differs, which keeps setText from firing afterTextChanged again for the same text. A
     * remembered, non-empty MD5 password is shown as the mask and flagged in passwordSaved.
     */
    void loadAccount(final String uin) {
        loginSettings.load(this, uin);
        if (!uin.equals(usernameEdit.getText().toString())) {
            usernameEdit.setText(loginSettings.getUin());
            Selection.setSelection(usernameEdit.getText(), usernameEdit.getText().length());
        }
        if (loginSettings.isRememberPassword() && loginSettings.getPasswordMd5() != null
                && !"".equals(loginSettings.getPasswordMd5())) {
            passwordEdit.setText(PASSWORD_MASK);
            passwordSaved = true;
        } else {
            passwordEdit.setText("");
            passwordSaved = false;
        }
        changeOnlineStatus(loginSettings.getStatus());
        autoLoginBox.setChecked(loginSettings.isAutoLogin());
        rememberPasswordBox.setChecked(loginSettings.isRememberPassword());
    }

    /**
     * Maps 101 to the second status label, 102 to the third and any other value to the first, and
     * stores the raw code for the next login.
     */
    final void changeOnlineStatus(final int status) {
        String[] statusChoices = getResources().getStringArray(R.array.status_choices);
        int index;
        if (status == 101) {
            index = 1;
        } else if (status == 102) {
            index = 2;
        } else {
            index = 0;
        }
        ((TextView) findViewById(R.id.e_status)).setText(statusChoices[index]);
        onlineStatus = status;
    }

    /**
     * Setting the text fires afterTextChanged, which loads the chosen account's settings; the
     * cursor then goes to the end.
     */
    final void selectAccount(final int pos) {
        usernameEdit.setText(accountNames[pos]);
        usernameEdit.setSelection(usernameEdit.getText().length());
    }

    private void hideSoftInput() {
        // Needs a focused view with a window token; without either the soft keyboard is left
        // alone.
        if (getCurrentFocus() != null) {
            if (getSystemService(INPUT_METHOD_SERVICE) != null && getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.close_button:
            finish();
            break;
        case R.id.login_frame_space:
            // A tap outside the dialog cancels a running login and otherwise closes the dialog,
            // and with it the application or service.
            if (loginTask != null) {
                loginTask.cancel(false);
            } else {
                finish();
            }
            break;
        case R.id.choice_account_btn:
            if (accountNames != null) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                if (imm.isActive()) {
                    Log.v("hideSoftInput", "hideSoftInput");
                    hideSoftInput();
                }
                // The popup opens 200ms later, giving the keyboard time to hide before the
                // drop-down is placed under the account row.
                TaskRunner.postDelayed(new ShowAccountPopupTask(this), 200L);

            }
            break;
        case R.id.e_status:
            new AlertDialog.Builder(this).setItems(R.array.status_choices, new StatusChoiceListener(this)).show();
            break;
        case R.id.btn_reg:
            TTBrowserActivity.open(this, "zc.qq.com");
            break;
        case R.id.btn_login:
            doLogin();
            break;
        default:
            break;
        }
    }

    /**
     * Shows child 1 of the switcher, the loading view, and hides the close button so the user
     * cannot close the dialog mid-login.
     */
    private void showLoadingState() {
        DialogUtils.hideSoftInput(this);
        closeButton.setVisibility(View.INVISIBLE);
        loginSwitcher.setVisibility(View.VISIBLE);
        loginSwitcher.setDisplayedChild(1);
        loadingAnimation.start();
    }

    final void showLoginForm() {
        loginSwitcher.setVisibility(View.VISIBLE);
        loginSwitcher.setDisplayedChild(0);
        closeButton.setVisibility(View.VISIBLE);
        loadingAnimation.stop();
    }

    /**
     * Hides the whole switcher while leaving the close button hidden as well.
     */
    private void hideLoadingState() {
        DialogUtils.hideSoftInput(this);
        closeButton.setVisibility(View.INVISIBLE);
        loginSwitcher.setVisibility(View.INVISIBLE);
        loadingAnimation.stop();
    }

    /**
     * Launches the login process.
     */
    private void doLogin() {
        // With no network, an error dialog is shown and no task is started.
        if (!DialogUtils.isNetworkAvailable(this)) {
            showErrorDialog(getResources().getString(R.string.login_no_network));
        } else {
            String user = usernameEdit.getEditableText().toString();
            String pass = passwordEdit.getEditableText().toString();
            if (user == null || user.trim().length() == 0) {
                Toast.makeText(this, "请输入帐号", Toast.LENGTH_SHORT).show();
            } else if (pass == null || pass.trim().length() == 0) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
                String md5;
                // When the mask is shown the stored MD5 is used, since the box holds no real
                // password; otherwise the typed text is hashed.
                if (passwordSaved) {
                    md5 = loginSettings.getPasswordMd5();
                } else {
                    md5 = PasswordEncoder.md5(pass);
                }
                // The MD5 is taken before this load, which replaces the settings with those of the
                // typed account; the form's choices are then applied on top.
                loginSettings.load(this, user);
                boolean remember = rememberPasswordBox.isChecked();
                boolean auto = autoLoginBox.isChecked();
                loginSettings.setAutoLogin(auto);
                loginSettings.setRememberPassword(remember);
                loginSettings.setStatus(onlineStatus);
                // Only a newly typed password is written, so a stored hash stays as it was.
                // Nothing is saved here; onLoginSuccess saves it after a first login.
                if (remember && (!passwordSaved)) {
                    loginSettings.setPasswordMd5(md5);
                }
                startLogin(user, md5, onlineStatus, false);
            }
        }
    }

    private void startLogin(final String account, final String password, final int status, boolean relogin) {
        DialogUtils.hideSoftInput(this);
        loginTask = new LoginTask(this, account, password, status, relogin, this);
        loginTask.execute();
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button opens network settings through OpenNetworkSettingsListener; the
        // negative one runs CancelLoginListener.
        builder.setTitle("登录失败").setMessage(message).setPositiveButton("设置网络",
                new OpenNetworkSettingsListener(this)).setNegativeButton("取消", new CancelLoginListener(this));
        builder.create().show();
    }

    /**
     * Dismisses the account selector when the configuration changes.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The popup is anchored to the old layout, so it is closed before the new configuration is
        // applied.
        if (accountPopup != null && accountPopup.isShowing()) hideAccountSelector();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Go key on the keyboard logs in from either text field; returning false lets the
        // default handling go on.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            doLogin();
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the dialog's scroll view are consumed here and reported as handled.
        if (v.getId() == R.id.login_scrollview01) {
            return true;
        }
        return false;
    }

    class AccountAdapter extends BaseAdapter {

        RequestLoginActivity getActivity() {
            return RequestLoginActivity.this;
        }

        @Override
        public int getCount() {
            return accountNames != null ? accountNames.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return accountNames != null ? accountNames[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows get new click listeners each time, so a reused view always acts on its
         * current position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(RequestLoginActivity.this).inflate(R.layout.login_account_item, null);
            }
            view.setOnClickListener(new AccountSelectListener(this, position));

            ((TextView) view.findViewById(R.id.account_item_uin)).setText(accountNames[position]);
            ((ImageView) view.findViewById(R.id.account_item_delete)).setOnClickListener(new AccountDeleteListener(
                    this, position));
            return view;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    /**
     * Reloads the settings for the text just typed, then loadAccount loads them again and
     * refreshes the form.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Log.d("login", "afterTextChanged : " + s);
        String text = s.toString();
        this.loginSettings.load(this, text);
        loadAccount(text);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Auto-login turns on password remembering, and clearing remembering turns off auto-login.
        // Each setChecked fires this method again, but the new state fails the check that made the
        // change, so it stops there.
        if (buttonView.getId() == R.id.c_box_autoLogin) {
            if (isChecked) {
                rememberPasswordBox.setChecked(isChecked);
            }
        } else if (buttonView.getId() == R.id.c_box_rememberPW) {
            if (!isChecked) {
                autoLoginBox.setChecked(isChecked);
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Once the user focuses the masked password box, the mask is cleared and the typed text
        // will be hashed on the next login.
        if (hasFocus && passwordSaved) {
            passwordEdit.setText("");
            passwordSaved = false;
        }
    }

    @Override
    public void onLoginHidden() {
        hideLoadingState();
    }

    @Override
    public void onLoginStarted() {
        showLoadingState();
    }

    @Override
    public void onLoginSuccess(LoginUser loginUser, UserInfo user, BaseQQInfoExt info, Bitmap head, BuddyListExt list,
            GroupListExt group, DiscussListExt discuss, boolean saveAccount, boolean relogin) {
        // Records whether the account should be saved, as reported by the task.
        LoginPrefs.getInstance().setSaveAccount(user.getUin(), saveAccount);
        // Copies the incoming intent and retargets it to PadImManagerService, so any extras it
        // came with reach the service too.
        final Intent intent = new Intent(getIntent());
        intent.setClassName(this, PadImManagerService.class.getName());
        ImManagerService.userInfo = user;
        // A relogin keeps the service's existing profile and lists and only replaces the user
        // info.
        if (!relogin) {
            ImManagerService.baseQQInfo = info;
            ImManagerService.buddyList = list;
            ImManagerService.groupList = group;
            ImManagerService.discussList = discuss;
            ImManagerService.hasDiscussList = (discuss != null);
        }
        intent.putExtra("head", head);
        intent.putExtra(RELOGIN_EXTRA, relogin);
        // The status the connection reached is converted with ConnStatusMapper, so the service
        // gets what was really set, not what was requested.
        intent.putExtra(LOGIN_STATUS_EXTRA, ConnStatusMapper.toImStatus(loginUser.status));
        startService(intent);
        // Only a first login saves settings and marks the account as known and last used; a
        // relogin leaves stored accounts unchanged.
        if (!relogin) {
            String uin = loginSettings.getUin();
            loginSettings.save(this);
            accountStore.addAccount(uin);
            accountStore.setLastAccount(uin);
            saveDisplaySettings();
        }
        // super.finish closes the dialog without the overridden finish, which would quit the
        // service just started.
        super.finish();
    }

    @Override
    public void onCancelled(Callback<Void> callback) {
        Toast.makeText(this, "取消登录", Toast.LENGTH_SHORT).show();
        showLoginForm();

    }

    @Override
    public void onSuccess(Callback<Void> callback) {
    }

    @Override
    public void onException(Callback<Throwable> callback) {
             // Two network checks come first and show a dialog naming the network type; only in
             // the last case is the thrown error inspected and the form restored.
             if(DialogUtils.isCmwap(this)){
            	 showErrorDialog(getResources().getString(R.string.login_cmwap_network));
             }else if(DialogUtils.is3gwap(this)){
            	 showErrorDialog(getResources().getString(R.string.login_3gwap_network));
             }else{
            	 Throwable t = callback.getValue();
            	 Log.i("test", "t class:" + t.getClass());
            	 if (t instanceof LoginTask.LoginException) {
            	     LoginTask.LoginException e = (LoginTask.LoginException) t;
            	     // A LoginException with a non-zero code shows its own message; code 0 and
            	     // other throwables get fixed messages.
            	     if (e.getErrorCode() != 0) {
            		 Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
            	     } else {
            		 Toast.makeText(this, "未知错误113", Toast.LENGTH_LONG).show();
            	     }
            	 } else {
            	     Toast.makeText(this, "未知错误114", Toast.LENGTH_LONG).show();
            	 }
            	 showLoginForm();
             }
    }

    @Override
    public void onFinished(Callback<Void> callback) {
        // Clearing the task makes an outside tap close the dialog again instead of cancelling.
        loginTask = null;
    }

    @Override
    public void onInterrupted(Callback<InterruptedException> callback) {
        Toast.makeText(this, "未知错误115", Toast.LENGTH_LONG).show();
        showLoginForm();
    }

    @Override
    public void onProgressUpdate(Callback<List<Integer>> callback) {
    }

    @Override
    public void onPreExecute(Callback<Void> callback) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        // Frames are posted with the drawable as token, so removing by that token drops only its
        // pending frame.
        handler.removeCallbacks(what, who);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        handler.postAtTime(what, who, when);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Redraws the view whose background is the loading animation.
        loadingView.invalidate();
    }

}
