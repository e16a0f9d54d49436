/*
 * Sets whatever signature the loader delivers on the given view. The uin argument is not checked,
 * so the view shows the signature for any uin reported to this listener.
 */
package com.tencent.android.pad.im.ui;

import android.widget.TextView;

import com.tencent.qplus.service.SignatureLoader;

/**
 * Shows the loaded signature on the detail screen.
 */
class SignatureCallback implements SignatureLoader.SignatureListener
{
    final BuddyAddDetailActivity activity;

    private final TextView signatureView;

    SignatureCallback(BuddyAddDetailActivity activity, TextView signatureView)
    {
        this.activity = activity;
        this.signatureView = signatureView;
    }

    public void onSignatureLoaded(String uin, String signature)
    {
        signatureView.setText(signature);
    }
}
