// Stand-in for the protocol library (com.tencent.qplus): loads an account's signature from the IM server
// (/get_signature) off the UI thread and hands it to the listener on the UI thread.
package com.tencent.qplus.service;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qplus.conn.HttpContext;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.UserInfo;
import com.tencent.qplus.log.Log;

public class SignatureLoader
{
    public interface SignatureListener
    {
        /** signature is "" when the account has none; null when it could not be loaded. */
        void onSignatureLoaded(String uin, String signature);
    }

    /**
     * Loads uin's signature through the session of self (context: the session's connection, or null for
     * one made from ImManagerService.loginUser).
     */
    public static void loadSignature(final String uin, HttpContext context, UserInfo self,
            final SignatureListener listener)
    {
        final HttpContext connection = context != null ? context
                : new HttpContext(ImManagerService.loginUser.uin, ImManagerService.loginUser.session);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread("SignatureLoader")
        {
            @Override
            public void run()
            {
                String signature = null;
                try
                {
                    signature = connection.call("/get_signature", "target", uin).optString("signature", "");
                }
                catch (ImException e)
                {
                    Log.error("SignatureLoader", e);
                }
                final String result = signature;
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onSignatureLoaded(uin, result);
                    }
                });
            }
        }.start();
    }
}
