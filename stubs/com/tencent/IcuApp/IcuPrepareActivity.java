// Stand-in for the video library (com.tencent.IcuApp): the screen that would start a video call.
// It only says that a video call with the "fuin" extra would start here, and its button ends it
// with RESULT_OK (the caller's "video started").
package com.tencent.IcuApp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IcuPrepareActivity extends Activity
{
    static boolean running;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        running = true;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("视频通话将在此开始：" + getIntent().getStringExtra("fuin"));
        layout.addView(text);
        Button end = new Button(this);
        end.setText("结束视频");
        end.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(end);
        setContentView(layout);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        running = false;
    }
}
