package com.tencent.android.pad.paranoid;

import android.app.Activity;

/**
 * The plain base of the app's own screens that need no IM binding and no frame.
 */
public class BaseActivity extends Activity {
}
