/*
 * Screen for looking up a user by number. The click listener calls search, which trims the entered
 * number, rejects an empty entry with a toast, shows the progress dialog and asks
 * BuddyService.findStranger with a BuddySearchCallback. The search ends in either showStranger,
 * which opens BuddyAddDetailActivity with the found StrangerInfo under "strangerInfo", or
 * showSearchFailed with a message. Both of these dismiss the progress dialog.
 */
package com.tencent.android.pad.im.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.android.pad.imservice.BuddyService;
import com.tencent.android.pad.imservice.ImActivity;
import com.tencent.qplus.data.StrangerInfo;
import com.xiaozhu.tencent.android.pad.R;

/**
 * 查找好友: the number entered is looked up on the server, and the details of whom it finds open,
 * where he can be added.
 */
public class BuddySearchActivity extends ImActivity
{
    private EditText uinEdit;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        imEnabled = false;
        setContentView(R.layout.buddy_search);
        uinEdit = (EditText) findViewById(R.id.buddy_search_uin);
        findViewById(R.id.buddy_search_button).setOnClickListener(new BuddySearchClickListener(this));
        // One progress dialog is created for the activity and reused by every search.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在查找好友...");
    }

    void search()
    {
        // Spaces typed around the number are trimmed before the empty check and the lookup.
        String uin = uinEdit.getText().toString().trim();
        if (uin.length() == 0)
        {
            Toast.makeText(this, "请输入对方的号码", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        BuddyService.findStranger(uin, new BuddySearchCallback(this));
    }

    void showStranger(StrangerInfo info)
    {
        progressDialog.dismiss();
        Intent intent = new Intent(this, BuddyAddDetailActivity.class);
        // BuddyAddDetailActivity reads the found user from the "strangerInfo" extra.
        intent.putExtra("strangerInfo", info);
        startActivity(intent);
    }

    void showSearchFailed(String text)
    {
        progressDialog.dismiss();
        // The toast shows whatever text the caller passes in.
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
