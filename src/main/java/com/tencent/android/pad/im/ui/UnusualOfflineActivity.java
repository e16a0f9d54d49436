/*
 * Shows an alert after the app goes offline, chosen by the int "offline_type" extra. The kick-off
 * and lost-connection types each get their own dialog, which offers a restart-login button and an
 * OK button and has its own key listener. The close type and any unknown value end the activity at
 * once without showing anything.
 */
package com.tencent.android.pad.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.xiaozhu.tencent.android.pad.R;

public class UnusualOfflineActivity extends Activity {

    public static final String EXTRA_OFFLINE_TYPE = "offline_type";

    public static final int OFFLINE_TYPE_CLOSE = 0;
    public static final int OFFLINE_TYPE_KICK_OFF = 1;
    public static final int OFFLINE_TYPE_LOST_CONN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to 0, which equals OFFLINE_TYPE_CLOSE, so the activity just
        // finishes.
        int type = getIntent().getIntExtra(EXTRA_OFFLINE_TYPE, 0);
        switch (type) {
        case OFFLINE_TYPE_CLOSE:
            finish();
            break;

        case OFFLINE_TYPE_KICK_OFF:
            showKickOffDialog();
            break;

        case OFFLINE_TYPE_LOST_CONN:
            showLostConnDialog();
            break;

        default:
            finish();
            break;
        }
    }

    private void showLostConnDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(getString(R.string.lost_conn_text))
                .setPositiveButton(getString(R.string.restart_login_text),
                        new RestartLoginClickListener(this))
                .setNegativeButton(getString(R.string.dialog_ok),
                        new LostConnOkClickListener(this))
                .create();
        // Key presses on the dialog go to LostConnKeyListener, which is given this activity.
        dialog.setOnKeyListener(new LostConnKeyListener(this));
        dialog.show();
    }

    private void showKickOffDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(getString(R.string.kick_off_text))
                .setPositiveButton(getString(R.string.restart_login_text),
                        new KickOffRestartClickListener(this))
                .setNegativeButton(getString(R.string.dialog_ok),
                        new KickOffOkClickListener(this))
                .create();
        // Key presses go to KickOffKeyListener, the kick-off counterpart of the lost-connection
        // key handling.
        dialog.setOnKeyListener(new KickOffKeyListener(this));
        dialog.show();
    }
}
