/*
 * Drives one login. execute reports the start on the calling thread, then starts a thread that
 * calls the server's login, parses the reply and posts the outcome to the main looper. The
 * finished flag is touched only in those posts and in cancel, so whichever of success, failure or
 * cancel reaches the main thread first wins and the others are dropped. Each end path sends its
 * own event, then onFinished.
 */
package com.tencent.android.pad.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qplus.async.Callback;
import com.tencent.qplus.conn.ConnStatusMapper;
import com.tencent.qplus.conn.HttpContext;
import com.tencent.qplus.conn.LoginUser;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.UserInfo;
import com.tencent.qplus.service.BaseQQInfoExt;
import com.tencent.qplus.service.BuddyListExt;
import com.tencent.qplus.service.DiscussListExt;
import com.tencent.qplus.service.GroupListExt;
import com.tencent.qplus.service.ImManagerService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Logs in to the IM server off the UI thread and reports to its listener on the UI thread;
 * onFinished always comes last. A relogin runs hidden (onLoginHidden instead of onLoginStarted).
 */
public class LoginTask {

    public interface LoginListener {
        void onLoginHidden();

        void onLoginStarted();

        void onLoginSuccess(LoginUser luser, UserInfo user, BaseQQInfoExt info, Bitmap head, BuddyListExt list,
                GroupListExt group, DiscussListExt discuss, boolean saveAccount, boolean relogin);

        void onCancelled(Callback<Void> callback);

        void onSuccess(Callback<Void> callback);

        void onException(Callback<Throwable> callback);

        void onFinished(Callback<Void> callback);

        void onInterrupted(Callback<InterruptedException> callback);

        void onProgressUpdate(Callback<List<Integer>> callback);

        void onPreExecute(Callback<Void> callback);
    }

    /**
     * A refused login: the server's code and text (code 0: unknown).
     */
    public static class LoginException extends Exception {
        private final int errorCode;

        public LoginException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    private final String uin;
    private final String passwordMd5;
    private final int status;
    private final boolean relogin;
    private final LoginListener listener;
    /**
     * Bound to the main looper, so results reach the listener on the UI thread whatever thread
     * called execute.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set on the UI thread once the listener was told the end (result, failure or cancel).
     */
    private boolean finished;

    public LoginTask(Context context, String uin, String passwordMd5, int status, boolean relogin,
            LoginListener listener) {
        this.uin = uin;
        this.passwordMd5 = passwordMd5;
        this.status = status;
        this.relogin = relogin;
        this.listener = listener;
    }

    /**
     * onPreExecute comes first, then the visible or hidden start event, both before the request
     * thread exists.
     */
    public void execute() {
        listener.onPreExecute(new Callback<Void>(null));
        if (relogin) {
            listener.onLoginHidden();
        } else {
            listener.onLoginStarted();
        }
        new Thread("LoginTask") {
            @Override
            public void run() {
                login();
            }
        }.start();
    }

    /**
     * Cancels on the UI thread: the listener hears onCancelled and onFinished now, and the
     * server's reply is dropped when it comes.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is the only guard: a cancel after the end returns false and tells the listener
        // nothing. mayInterruptIfRunning is not read, and the request thread keeps running.
        if (finished) {
            return false;
        }
        finished = true;
        listener.onCancelled(new Callback<Void>(null));
        listener.onFinished(new Callback<Void>(null));
        return true;
    }

    private void login() {
        try {
            JSONObject r = new HttpContext().call("/login", "uin", uin, "password", passwordMd5, "status",
                    ConnStatusMapper.toConnStatus(status));
            // If any of uin, session, status, profile, buddyGroups or groups is missing, a
            // JSONException is thrown and the whole login fails with code 0.
            final LoginUser luser = new LoginUser(r.getString("uin"), r.getString("session"), r.getString("status"));
            final UserInfo user = new UserInfo(r.getJSONObject("profile"), passwordMd5);
            final BaseQQInfoExt info = new BaseQQInfoExt(r.getJSONObject("profile"));
            final BuddyListExt buddies = new BuddyListExt(r.getJSONArray("buddyGroups"));
            final GroupListExt groups = new GroupListExt(r.getJSONArray("groups"));
            // Discussions are optional: without the key, the listener receives null for them.
            final DiscussListExt discusses = r.has("discusses") ? new DiscussListExt(r.getJSONArray("discusses")) : null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the UI thread: if cancel already ran, the parsed reply is dropped
                    // and loginUser is left unchanged.
                    if (!finished) {
                        finished = true;
                        // Set before the listener is told, so code reached from onLoginSuccess
                        // already sees the new login user.
                        ImManagerService.loginUser = luser;
                        // No head picture comes with the login; the account is always kept.
                        listener.onLoginSuccess(luser, user, info, null, buddies, groups, discusses, true, relogin);
                        listener.onSuccess(new Callback<Void>(null));
                        listener.onFinished(new Callback<Void>(null));
                    }
                }
            });
        } catch (ImException e) {
            // For example, an ImException with code 3 becomes LoginException(3, its message); with
            // code 0, its cause is passed on if it has one, else the ImException itself.
            fail(e.getErrorCode() != 0 ? new LoginException(e.getErrorCode(), e.getMessage())
                    : e.getCause() != null ? e.getCause() : e);
        } catch (JSONException e) {
            fail(new LoginException(0, e.getMessage()));
        }
    }

    /**
     * Posts the failure to the main thread, where the same finished check drops a failure that
     * arrives after cancel.
     */
    private void fail(final Throwable t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    finished = true;
                    listener.onException(new Callback<Throwable>(t));
                    listener.onFinished(new Callback<Void>(null));
                }
            }
        });
    }
}
