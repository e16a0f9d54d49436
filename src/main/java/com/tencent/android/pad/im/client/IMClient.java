package com.tencent.android.pad.im.client;

import android.content.Context;
import android.content.Intent;

import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.im.ui.RequestLoginActivity;
import com.tencent.android.pad.imservice.PadImManagerService;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.event.ImCallbackListener;
import com.tencent.qplus.event.ImEventListener;
import com.tencent.qplus.service.ImManagerService;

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
    private int imStatus;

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
        if (BaseDesktopApplication.loginState != BaseDesktopApplication.LoginState.LOGIN) {
            Context context = BaseDesktopApplication.instance;
            Intent intent = new Intent(context, RequestLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Ends the session. tellServer is false when the server already ended it (kicked off, lost
     * connection).
     */
    public void logout(boolean tellServer) throws ImException {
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
        ImManager.getHttpContext().call("/set_status", "status", String.valueOf(status));
        setImStatus(status);
        notifyBuddyData();
    }

    /** Saves the signed-in user's signature on the server, then in the user's profile. */
    public void setSignature(String signature) throws ImException {
        ImManager.getHttpContext().call("/set_signature", "signature", signature);
        ImManager.getSelfInfo().setSignature(signature);
        notifyBuddyData();
    }
}
