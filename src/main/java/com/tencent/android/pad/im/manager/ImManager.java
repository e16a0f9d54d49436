/*
 * A static holder for the signed-in session's user, contacts, messages, service and connection.
 * setup fills all six at once and clear empties all six by calling setup with nulls, so no getter
 * can return a value left over from an earlier session. Every getter except getHttpContext returns
 * null after clear or before the first setup.
 */
package com.tencent.android.pad.im.manager;

import com.tencent.android.pad.im.logic.MessageManager;
import com.tencent.android.pad.imservice.PadImManagerService;
import com.tencent.qplus.conn.HttpContext;
import com.tencent.qplus.data.BaseQQInfo;
import com.tencent.qplus.data.UserInfo;

/**
 * The static entry to the data of the signed-in session. The IM service fills it when the session
 * starts and clears it when it ends; everything is null while nobody is logged in.
 */
public class ImManager {

    private static UserInfo selfInfo;
    private static BaseQQInfo selfQQInfo;
    private static ContactManager contactManager;
    private static MessageManager messageManager;
    private static PadImManagerService imService;
    /**
     * Null outside a session; callers reach it only through getHttpContext, which never returns
     * null.
     */
    private static HttpContext httpContext;

    public static void setup(PadImManagerService service, HttpContext context, UserInfo self, BaseQQInfo qqInfo,
            ContactManager contacts, MessageManager messages) {
        imService = service;
        httpContext = context;
        selfInfo = self;
        selfQQInfo = qqInfo;
        contactManager = contacts;
        messageManager = messages;
    }

    public static void clear() {
        setup(null, null, null, null, null, null);
    }

    /**
     * The signed-in user.
     */
    public static UserInfo getSelfInfo() {
        return selfInfo;
    }

    public static BaseQQInfo getSelfQQInfo() {
        return selfQQInfo;
    }

    public static ContactManager getContactManager() {
        return contactManager;
    }

    public static MessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * The running IM service.
     */
    public static PadImManagerService getImService() {
        return imService;
    }

    /**
     * The session's connection; without a session, a plain one for calls that need no login.
     */
    public static HttpContext getHttpContext() {
        // Without a session, each call builds a new HttpContext that is neither kept nor shared,
        // so no state carries over from one such call to the next.
        return httpContext != null ? httpContext : new HttpContext();
    }
}
