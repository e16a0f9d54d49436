/*
 * Runs the IM session after login. onStartCommand takes the login data ImManagerService holds,
 * builds the connection and the contact and message managers, and publishes them through
 * ImManager. It then sets LOGIN and the status, and starts a poll thread. That thread loops only
 * while its own HttpContext is still the field's value, so replacing or clearing httpContext is
 * how polling stops, and polled events are handled on the main looper. endSession clears the
 * field, logs out in the background and resets the state.
 */
package com.tencent.android.pad.imservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.android.pad.filetransfer.FileTransferManager;
import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.logic.MessageManager;
import com.tencent.android.pad.im.manager.ContactManager;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.im.ui.BuddyAddDialogHelper;
import com.tencent.android.pad.im.ui.RequestLoginActivity;
import com.tencent.android.pad.im.ui.SystemMessageDialog;
import com.tencent.android.pad.im.ui.UnusualOfflineActivity;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.qplus.conn.HttpContext;
import com.tencent.qplus.data.DiscussInfo;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.SystemInfo;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.service.BuddyAddMessage;
import com.tencent.qplus.service.ImManagerService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The IM session: takes over what the login brought, fills ImManager, sets the login state and
 * the client's status, polls the server on a background thread and hands what comes on the UI
 * thread.
 */
public class PadImManagerService extends ImManagerService {
    private static final String TAG = "PadImManagerService";
    /**
     * The pause after each successful poll, before the next one.
     */
    private static final long POLL_INTERVAL_MS = 1000L;

    /**
     * Main-looper handler: polled events and discussion updates go through it, so the managers are
     * only changed on the UI thread.
     */
    private Handler handler;

    /**
     * The live session's connection; null when no session runs.
     */
    private volatile HttpContext httpContext;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as after the system restarts the service, or missing login data does
        // nothing; START_NOT_STICKY tells the system not to recreate the service after a kill.
        if (intent == null || loginUser == null) {
            return Service.START_NOT_STICKY;
        }
        // Clears the field first, so a poll thread from an earlier start sees another context and
        // stops.
        endPolling();
        httpContext = new HttpContext(loginUser.uin, loginUser.session);
        ContactManager contacts = new ContactManager(buddyList, groupList, hasDiscussList ? discussList : null);
        MessageManager messages = new MessageManager(contacts);
        ImManager.setup(this, httpContext, userInfo, baseQQInfo, contacts, messages);
        // The state must be LOGIN before the listeners hear a logged-in status.
        BaseDesktopApplication.loginState = BaseDesktopApplication.LoginState.LOGIN;
        // Defaults to 100, the first logged-in status, when the extra is absent.
        imStatus = intent.getIntExtra(RequestLoginActivity.LOGIN_STATUS_EXTRA, 100);
        IMClient.getInstance().setImStatus(imStatus);
        contacts.notifyLoaded();
        messages.setLoaded();
        startPolling(httpContext);
        return Service.START_NOT_STICKY;
    }

    private void startPolling(final HttpContext context) {
        Thread poller = new Thread("ImPoll") {
            @Override
            public void run() {
                // Compared by identity: each start makes a new HttpContext, so an old thread sees
                // another object, or null after endPolling, and exits after its current call.
                while (context == httpContext) {
                    try {
                        // A reply without events gives null, which the loop below treats as no
                        // events.
                        final JSONArray events = context.call("/poll").optJSONArray("events");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The check repeats for each event, so once one ends the session,
                                // e.g. a kick_off at index 0, the rest of that batch is dropped.
                                for (int i = 0; events != null && i < events.length() && context == httpContext; i++) {
                                    handleEvent(events.optJSONObject(i));
                                }
                            }
                        });
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (ImException e) {
                        // A failed poll ends this thread after posting the check below.
                        Log.error(TAG, e);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the still-current session is ended, without a logout call,
                                // and reported as a lost connection; a failure of a session
                                // already replaced is ignored.
                                if (context == httpContext) {
                                    endSession(false);
                                    showOffline(UnusualOfflineActivity.OFFLINE_TYPE_LOST_CONN);
                                }
                            }
                        });
                        return;
                    } catch (InterruptedException e) {
                        // An interrupt ends polling quietly.
                        return;
                    }
                }
            }
        };
        // A daemon thread does not keep the process alive.
        poller.setDaemon(true);
        poller.start();
    }

    /**
     * Hands one polled event on, by its type. On the UI thread.
     */
    void handleEvent(JSONObject event) {
        // A missing type reads as "" and reaches the default.
        String type = event.optString("type");
        switch (type) {
        case "kick_off":
            // The same account logged in elsewhere; the server has ended this session.
            endSession(false);
            showOffline(UnusualOfflineActivity.OFFLINE_TYPE_KICK_OFF);
            break;
        case "message":
            ImManager.getMessageManager().receiveMessage(event);
            break;
        case "buddy_add":
            BuddyAddDialogHelper.startWithMessage(new BuddyAddMessage(event));
            break;
        case "system":
            // The notice opens as its own activity; a service has no task of its own, so
            // FLAG_ACTIVITY_NEW_TASK is needed.
            Intent system = new Intent(this, SystemMessageDialog.class);
            system.putExtra("systeminfo", new SystemInfo(event.optString("title"), event.optString("content"),
                    event.optString("url")));
            system.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(system);
            break;
        case "file":
            FileTransferManager.getInstance().receive(event);
            break;
        case "discuss":
            ImManager.getContactManager().updateDiscuss(event.optJSONObject("discuss"));
            break;
        default:
            Log.d(TAG, "event not handled: " + type);
            break;
        }
    }

    private void showOffline(int offlineType) {
        Intent intent = new Intent(this, UnusualOfflineActivity.class);
        intent.putExtra(UnusualOfflineActivity.EXTRA_OFFLINE_TYPE, offlineType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void endPolling() {
        // null stops the poll thread at its next check and marks that no session runs.
        httpContext = null;
    }

    /**
     * Ends the session: stops polling, tells the server when tellServer, sets UNLOGIN and then the
     * status 0, and stops the service. Does nothing when no session runs.
     */
    public void endSession(boolean tellServer) {
        // A local copy keeps the connection for the logout thread after the field is cleared. A
        // null field returns at once, so a second call, as from quit and then onDestroy, does
        // nothing.
        final HttpContext context = httpContext;
        if (context == null) {
            return;
        }
        endPolling();
        if (tellServer) {
            // The logout runs on its own thread, so the caller does not wait on the network; a
            // failure is only logged.
            new Thread("ImLogout") {
                @Override
                public void run() {
                    try {
                        context.call("/logout");
                    } catch (ImException e) {
                        Log.error(TAG, e);
                    }
                }
            }.start();
        }
        // The reverse of onStartCommand: the state and status are reset and ImManager is cleared
        // before the service stops.
        BaseDesktopApplication.loginState = BaseDesktopApplication.LoginState.UNLOGIN;
        imStatus = 0;
        ImManager.clear();
        IMClient.getInstance().setImStatus(0);
        // stopSelf can lead to onDestroy, whose endSession finds the field null and returns.
        stopSelf();
    }

    @Override
    public void quit() {
        endSession(true);
    }

    @Override
    public void onDestroy() {
        endSession(true);
        super.onDestroy();
    }

    // ---- discussions ----

    /**
     * Creates a discussion of the signed-in user with these members on the server; name null gives
     * the server's default name. Off the UI thread; the list takes it on the UI thread.
     */
    public DiscussInfo createDiscussGroup(Long selfUin, int type, String name, String subgroupUin,
            String[] memberUins) throws ImException {
        // Read before the network call and kept for the posted update.
        final ContactManager contacts = ImManager.getContactManager();
        String members = TextUtils.join(",", memberUins);
        // A null name leaves the name field out of the form.
        final JSONObject d = name == null ? httpContext.call("/discuss_create", "members", members)
                : httpContext.call("/discuss_create", "members", members, "name", name);
        handler.post(new Runnable() {
            @Override
            public void run() {
                contacts.updateDiscuss(d);
            }
        });
        // The returned info and the list update are built from the same reply.
        return new DiscussInfo(d);
    }

    /**
     * Adds these people to the discussion on the server: 0 when done, else the server's code. Off
     * the UI thread; the list takes the new members on the UI thread.
     */
    public int addDiscussGroupMember(Long selfUin, DiscussInfo info, String[] uins) throws ImException {
        final ContactManager contacts = ImManager.getContactManager();
        final JSONObject d;
        try {
            // The discussion is named by info.getUin(), and the members go comma-joined.
            d = httpContext.call("/discuss_add", "did", info.getUin(), "members", TextUtils.join(",", uins));
        } catch (ImException e) {
            // A server failure is turned into its code by ContactManager.retcode and returned, not
            // thrown; the list is then left as it was.
            return ContactManager.retcode(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                contacts.updateDiscuss(d);
            }
        });
        return 0;
    }
}
