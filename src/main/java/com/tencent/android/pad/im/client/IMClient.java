/*
 * Front for the IM session used by the UI: it starts login, ends the session through the IM
 * service, holds the current status and sends chat requests to the server. Requests go through
 * callServer, which runs the HTTP call on a new thread and hands the reply back on the UI thread;
 * there the contact data is updated and the callback listeners are told. Three listener lists are
 * kept: event listeners for status, callback listeners for contact data, and buddy-data listeners
 * for the user's own status and signature. Each list is told from a copy, so a listener may remove
 * itself while being told.
 */
package com.tencent.android.pad.im.client;

import android.content.Context;
import android.content.Intent;

import com.tencent.android.pad.im.logic.MessageManager;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.im.ui.RequestLoginActivity;
import com.tencent.android.pad.im.utils.MessageBuilder;
import com.tencent.android.pad.imservice.PadImManagerService;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.qplus.conn.HttpContext;
import com.tencent.qplus.data.ChatMessage;
import com.tencent.qplus.data.DiscussInfo;
import com.tencent.qplus.data.DiscussMessage;
import com.tencent.qplus.data.GroupInfo;
import com.tencent.qplus.data.GroupMaskData;
import com.tencent.qplus.data.GroupMessage;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.Message;
import com.tencent.qplus.data.MessageSession;
import com.tencent.qplus.data.Pair;
import com.tencent.qplus.data.StrangerInfo;
import com.tencent.qplus.event.ImCallbackListener;
import com.tencent.qplus.event.ImEventListener;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.service.ImManagerService;
import com.tencent.qplus.task.TaskRunner;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM client: login and logout, the status of the session and the listeners told of it. The IM
 * service sets the status; the listeners hear it as onImStatusChanged(0, status) on the UI thread.
 */
public class IMClient {

    private static IMClient instance;

    private final List<ImEventListener> eventListeners = new ArrayList<ImEventListener>();
    private final List<ImCallbackListener> callbackListeners = new ArrayList<ImCallbackListener>();
    /**
     * The last status given to setImStatus; 0 until then.
     */
    private int imStatus;

    /**
     * Created on first call; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized IMClient getInstance() {
        if (instance == null) {
            instance = new IMClient();
        }
        return instance;
    }

    /**
     * Opens the login screen when nobody is logged in.
     */
    public void login() throws ImException {
        // Does nothing when the user is already logged in.
        if (BaseDesktopApplication.loginState != BaseDesktopApplication.LoginState.LOGIN) {
            Context context = BaseDesktopApplication.instance;
            Intent intent = new Intent(context, RequestLoginActivity.class);
            // Needed because the activity is started from the application context rather than from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Ends the session. tellServer is false when the server already ended it (kicked off, lost
     * connection).
     */
    public void logout(boolean tellServer) throws ImException {
        // When no service is running, or it is not the pad service, nothing happens and no
        // exception is thrown.
        ImManagerService service = ImManagerService.serviceRef != null ? ImManagerService.serviceRef.get() : null;
        if (service instanceof PadImManagerService) {
            ((PadImManagerService) service).endSession(tellServer);
        }
    }

    public int getImStatus() {
        return imStatus;
    }

    /**
     * Called by the IM service on the UI thread: keeps the status and tells the listeners.
     */
    public void setImStatus(int status) {
        imStatus = status;
        for (ImEventListener l : new ArrayList<ImEventListener>(eventListeners)) {
            // The first argument is always 0.
            l.onImStatusChanged(0, status);
        }
    }

    public void addEventListener(ImEventListener listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not there is ignored.
     */
    public void removeEventListener(ImEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addCallbackListener(ImCallbackListener listener) {
        if (!callbackListeners.contains(listener)) {
            callbackListeners.add(listener);
        }
    }

    public void removeCallbackListener(ImCallbackListener listener) {
        callbackListeners.remove(listener);
    }

    /**
     * A copy of the callback listeners, for the service to tell of the data the server sent.
     */
    public List<ImCallbackListener> getCallbackListeners() {
        // A copy, so the service can iterate it while listeners are added or removed.
        return new ArrayList<ImCallbackListener>(callbackListeners);
    }

    // ---- the signed-in user's own data (the user widget) ----

    /** Told when the signed-in user's own data (status, signature) changed. */
    public interface BuddyDataListener {
        void onBuddyDataUpdate();
    }

    private final List<BuddyDataListener> buddyDataListeners = new ArrayList<BuddyDataListener>();

    public void addBuddyDataListener(BuddyDataListener listener) {
        if (!buddyDataListeners.contains(listener)) {
            buddyDataListeners.add(listener);
        }
    }

    public void removeBuddyDataListener(BuddyDataListener listener) {
        buddyDataListeners.remove(listener);
    }

    private void notifyBuddyData() {
        for (BuddyDataListener l : new ArrayList<BuddyDataListener>(buddyDataListeners)) {
            l.onBuddyDataUpdate();
        }
    }

    /**
     * Sets the session's status (100 online, 101 away, 102 hidden, other offline) on the server,
     * then here.
     */
    public void setStatus(int status) throws ImException {
        // The server call comes first: if it throws, the local status stays unchanged and no
        // listener hears anything.
        ImManager.getHttpContext().call("/set_status", "status", String.valueOf(status));
        // setImStatus also tells the event listeners; the buddy-data listeners are told after it.
        setImStatus(status);
        notifyBuddyData();
    }

    /** Saves the signed-in user's signature on the server, then in the user's profile. */
    public void setSignature(String signature) throws ImException {
        // Same order as setStatus: the profile changes only after the server has taken the
        // signature.
        ImManager.getHttpContext().call("/set_signature", "signature", signature);
        ImManager.getSelfInfo().setSignature(signature);
        notifyBuddyData();
    }

    // ---- chat: messages, contact details, group masks ----

    /** Tells what a server call replied, on the UI thread. */
    private interface ServerReply {
        void onReply(JSONObject result);
    }

    /**
     * Calls the server off the UI thread with the session's connection; the reply goes to reply on
     * the UI thread while the session lasts. A failed call is logged.
     */
    private void callServer(final String path, final String[] params, final ServerReply reply) throws ImException {
        final HttpContext context = ImManager.getHttpContext();
        // Checked on the caller's thread, so a call made while logged out throws at once instead
        // of failing later on the new thread.
        if (context.getSession() == null) {
            throw new ImException("未登录");
        }
        // A new thread for each call, so calls are not ordered against each other and two replies
        // can arrive in either order.
        new Thread("IMClient" + path) {
            @Override
            public void run() {
                try {
                    final JSONObject result = context.call(path, params);
                    TaskRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            // The reply is dropped when reply is null or when ImManager now
                            // returns a different context from the one the call used, so a reply
                            // from an ended session never touches the data of the next one.
                            if (reply != null && ImManager.getHttpContext() == context) {
                                reply.onReply(result);
                            }
                        }
                    });
                } catch (ImException e) {
                    // A failure is only logged; reply never hears of it and the caller is not
                    // told.
                    Log.error("IMClient", e);
                }
            }
        }.start();
    }

    /**
     * Sends a message to the buddy, stranger, group or discussion it goes to; it shows in that
     * session at once. A message to a stranger of a temporary session names where they met.
     */
    public void sendMessage(Message message) throws ImException {
        MessageManager messages = ImManager.getMessageManager();
        if (messages == null) {
            throw new ImException("未登录");
        }
        MessageSession session = messages.findSession(message.toUin);
        // Group and discuss are chosen by class before any session type is looked at. Example: a
        // ChatMessage to uin 123 whose open session has type 4 goes as temp; with no open session,
        // or a session of another type, it goes as buddy.
        String kind = message instanceof GroupMessage ? "group" : message instanceof DiscussMessage ? "discuss"
                : session != null && (session.type == 4 || session.type == 5) ? "temp" : "buddy";
        String content;
        try {
            content = MessageBuilder.toJson(message.contents).toString();
        } catch (JSONException e) {
            throw new ImException(e);
        }
        String[] params = { "kind", kind, "to", message.toUin, "type", String.valueOf(message.type), "content",
                content };
        // session is non-null here, because temp is chosen only for a session that was found.
        if ("temp".equals(kind)) {
            params = new String[] { "kind", kind, "to", message.toUin, "type", String.valueOf(message.type),
                    "content", content, "stype", String.valueOf(session.type), "guin",
                    session.getGuinFromStranger() };
        }
        // Sent without a reply handler, so a failed send is only logged.
        callServer("/send_msg", params, null);
        // Shown in the open session at once, before the server has answered and whether or not the
        // send succeeds.
        messages.addMessage(message);
    }

    /** Sends a voice message like any other message to the buddy; its file goes up separately. */
    public void sendVoiceMessage(ChatMessage message) throws ImException {
        sendMessage(message);
    }

    /** Loads the members of the group; the callback listeners hear onGroupInfoChanged. */
    public void getGroupDetailInfo(final String uin) throws ImException {
        callServer("/group_info", new String[] { "group", uin }, new ServerReply() {
            @Override
            public void onReply(JSONObject result) {
                // Looked up when the reply arrives, on the UI thread, not when the call was made.
                GroupInfo group = ImManager.getContactManager().getGroupList().getGroupInfo(uin);
                group.setMembers(result.optJSONArray("members"));
                for (ImCallbackListener l : getCallbackListeners()) {
                    l.onGroupInfoChanged(group);
                }
            }
        });
    }

    /** Loads the name and members of the discussion; the callback listeners hear onDiscussInfoChanged. */
    public void getDiscussDetailInfo(final String uin) throws ImException {
        callServer("/discuss_info", new String[] { "discuss", uin }, new ServerReply() {
            @Override
            public void onReply(JSONObject result) {
                DiscussInfo discuss = ImManager.getContactManager().getDiscussList().getDiscussInfo(uin);
                discuss.setDiscussName(result.optString("name"));
                discuss.setMembers(result.optJSONArray("members"));
                for (ImCallbackListener l : getCallbackListeners()) {
                    l.onDiscussInfoChanged(discuss);
                }
            }
        });
    }

    /** Loads the buddy's signature; the callback listeners hear onBuddySigChanged. */
    public void updateBuddySig(final String uin) throws ImException {
        callServer("/profile", new String[] { "target", uin }, new ServerReply() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReply(JSONObject result) {
                String signature = result.optString("signature");
                ImManager.getContactManager().getBuddyList().findBuddyInfo(uin).setSignature(signature);
                // An array holding the one buddy, in the shape the listeners take for several.
                Pair<String, String>[] sigs = new Pair[] { new Pair<String, String>(uin, signature) };
                for (ImCallbackListener l : getCallbackListeners()) {
                    l.onBuddySigChanged(sigs);
                }
            }
        });
    }

    /**
     * Keeps the stranger of a session (met in the group or discussion guin for type 4 or 5) and
     * loads its profile; the session's listeners then hear onSessionInfoChanged.
     */
    public void addStrangerInfo(final String uin, String guin, int type) throws ImException {
        // Kept before the call, so that the reply finds a StrangerInfo to read its profile into.
        if (ImManager.getContactManager().getStrangerInfo(uin) == null) {
            ImManager.getContactManager().addStranger(new StrangerInfo(uin));
        }
        callServer("/profile", new String[] { "target", uin }, new ServerReply() {
            @Override
            public void onReply(JSONObject result) {
                ImManager.getContactManager().getStrangerInfo(uin).readJson(result);
                MessageSession session = ImManager.getMessageManager().findSession(uin);
                // The listeners are told only when a session with the stranger is open.
                if (session != null) {
                    ImManager.getMessageManager().notifySessionInfoChanged(session);
                }
            }
        });
    }

    /** The stranger kept for uin, or null. */
    public StrangerInfo getStrangerInfo(String uin) throws ImException {
        return ImManager.getContactManager().getStrangerInfo(uin);
    }

    /**
     * Sets whether this account receives the group's messages (0) or masks them (1); once the
     * server took it, the mask is stored and the callback listeners hear onGroupMaskSetup.
     */
    public void setSingleGroupMask(final String groupUin, final int mask) throws ImException {
        callServer("/group_mask", new String[] { "group", groupUin, "mask", String.valueOf(mask) }, new ServerReply() {
            @Override
            public void onReply(JSONObject result) {
                // Reached only after the server accepted the mask; a failed call leaves the stored
                // mask as it was and tells nobody.
                GroupMaskData maskData = ImManager.getContactManager().getGroupList().groupMaskData;
                maskData.commitSigGroupMaskToSp(BaseDesktopApplication.instance, ImManager.getSelfInfo().getUin(),
                        groupUin, mask);
                for (ImCallbackListener l : getCallbackListeners()) {
                    l.onGroupMaskSetup(maskData);
                }
            }
        });
    }
}
