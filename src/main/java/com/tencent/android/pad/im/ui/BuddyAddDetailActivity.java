/*
 * Shows a stranger's profile before adding them as a buddy. onCreate reads a StrangerInfo from the
 * "strangerInfo" extra into a StrangerInfoExt, shows nickname, uin and avatar, and keeps the add
 * button disabled. bindStrangerInfo fills in the remaining fields and enables the button. It runs
 * at once when the parcel already has an allow value; otherwise BuddyService.loadStrangerInfo is
 * asked for the details. The birthday helpers turn the year, month, day array into display text,
 * and the "needback" extra decides whether the add button goes back or sends the request.
 */
package com.tencent.android.pad.im.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.android.pad.face.FaceDrawable;
import com.tencent.android.pad.face.manager.FaceManager;
import com.tencent.android.pad.im.manager.ContactManager;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.imservice.BuddyService;
import com.tencent.qplus.data.StrangerInfo;
import com.tencent.qplus.data.UserInfo;
import com.tencent.qplus.service.SignatureLoader;
import com.tencent.qplus.service.StrangerInfoExt;
import com.xiaozhu.tencent.android.pad.R;

import java.util.Calendar;
import java.util.Date;

public class BuddyAddDetailActivity extends AddFriendActivity {
    public static final String TAG = "BuddyAddDetailActivity";
    private TextView nickText;
    private TextView uinText;
    private ImageView avatarView;
    /**
     * Indexed by the zodiac number from the profile: index 0 is the placeholder shown for unknown
     * or out-of-range values, and indexes 1 to 12 are the twelve animals.
     */
    public static String[] SHENGXIAO_NAMES = {
        "-", "鼠", "牛", "虎", "兔", "龙", "蛇",
        "马", "羊", "猴", "鸡", "狗", "猪"
    };
    ProgressDialog progressDialog;
    ContactManager contactManager;
    private UserInfo selfInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        titleEnabled = true;
        super.onCreate(savedInstanceState);
        contactManager = ImManager.getContactManager();
        selfInfo = ImManager.getSelfInfo();
        setContentView(R.layout.buddy_add_detail);
        nickText = (TextView) findViewById(R.id.buddy_add_detail_nick);
        uinText = (TextView) findViewById(R.id.buddy_add_detail_uin);
        avatarView = (ImageView) findViewById(R.id.buddy_add_detail_imageView);
        searchEnabled = false;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在查找好友...");
        final Intent intent = getIntent();
        {
            // The add button stays disabled until bindStrangerInfo has filled in the profile
            // fields and attached its click listener.
            Button button = (Button) findViewById(R.id.btn_buddy__detail_add);
            button.setEnabled(false);
        }
        StrangerInfoExt info = new StrangerInfoExt();
        {
            StrangerInfo stInfo = intent.getParcelableExtra("strangerInfo");
            info.update(stInfo);
            nickText.setText(info.getNickname());
            uinText.setText(info.getUin());
            FaceDrawable drawable = FaceManager.getInstance().getFace(
                    info.getUin());
            drawable.setOnlineStatus(info.getOnlineState());
            drawable.setClientType(info.getCl());
            avatarView.setImageDrawable(drawable);
        }
        // A null allow value sends the uin to BuddyService together with a StrangerInfoTask that
        // holds this activity and the same info object; otherwise the parcel's values are bound
        // immediately.
        if (info.getAllow() == null) {
            BuddyService.loadStrangerInfo(info.getUin(), info, new StrangerInfoTask(this, info));
        } else {
            bindStrangerInfo(info);
        }
        final TextView tv = (TextView) findViewById(R.id.textView_signature);
        // The signature is loaded apart from the profile, passing this user's own info, and
        // SignatureCallback is given the TextView to fill.
        SignatureLoader.loadSignature(info.getUin(), null, selfInfo, new SignatureCallback(this, tv));
    }

    public String formatBirthday(int[] birthday)
    {
        // Years below 1900, including 0, print as "-". Any other array is joined as year, month
        // and day with the Chinese date characters, without zero padding.
        if (birthday[0] < 1900) {
            return "-";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(birthday[0]).append("年").append(birthday[1]).append("月")
                .append(birthday[2]).append("日");
        return builder.toString();
    }

    public String getShengxiaoName(int shengxiao)
    {
        // Example: 13 and -1 both fall back to index 0 and return "-", while 5 returns the fifth
        // animal.
        if ((shengxiao < 0) || (shengxiao >= SHENGXIAO_NAMES.length)) {
            shengxiao = 0;
        }

        return SHENGXIAO_NAMES[shengxiao];
    }

    public String getAgeText(int[] birthday) {
        // Only a year of exactly 0 counts as unknown here, so a year between 1 and 1899 still gets
        // a computed age while formatBirthday shows "-" for it.
        if (birthday[0] == 0) {
            return "-";
        }
        return String.valueOf(computeAge(birthday));
    }

    /**
     * The birthday array is year, month, day. Calendar's MONTH is 0-based.
     */
    public int computeAge(int[] birthday) {
        Date now = new Date();
        Calendar nowCal = Calendar.getInstance();
        if (nowCal.before(now)) {
            return 0;
        }

        int nowYear = nowCal.get(Calendar.YEAR);
        int nowMonth = nowCal.get(Calendar.MONTH);
        int nowDayOfMonth = nowCal.get(Calendar.DAY_OF_MONTH);

        // Today's year, month and day are already read out, so the Date object is reused to hold
        // the birthday; setYear takes years since 1900.
        now.setYear(birthday[0] - 1900);
        now.setMonth(birthday[1] - 1);
        now.setDate(birthday[2]);

        Calendar birthdayCal = Calendar.getInstance();
        birthdayCal.setTime(now);

        int birthdayYear = birthdayCal.get(Calendar.YEAR);
        int birthdayMonth = birthdayCal.get(Calendar.MONTH);
        int birthdayDayOfMonth = birthdayCal.get(Calendar.DAY_OF_MONTH);

        // One year less while this year's birthday is still ahead
        int age = nowYear - birthdayYear;
        // Worked example: a birthday in month 6 on day 15 (Calendar month 5) with today in
        // Calendar month 2 and a year difference of 34 takes the else branch and gives 33. Today
        // in Calendar month 5 on day 15 or later keeps 34.
        if (nowMonth > birthdayMonth)
            return age;
        if (nowMonth == birthdayMonth) {
            if (nowDayOfMonth >= birthdayDayOfMonth) {
                return age;
            }
            age--;
        } else {
            age--;
        }
        return age;
    }

    void bindStrangerInfo(final StrangerInfoExt info) {
        Button addButton = (Button) findViewById(R.id.btn_buddy__detail_add);
        addButton.setEnabled(true);
        ((TextView) findViewById(R.id.textView_gender))
                .setText(info.getGenderAsString());
        ((TextView) findViewById(R.id.textView_shengxiao))
                .setText(getShengxiaoName(info.getShengxiao().intValue()));
        ((TextView) findViewById(R.id.textView_birthday))
                .setText(formatBirthday(info.getBirthday()));
        ((TextView) findViewById(R.id.textView_place)).setText(info
                .getProvince());
        ((TextView) findViewById(R.id.textView_age))
                .setText(getAgeText(info.getBirthday()));
        ((TextView) findViewById(R.id.textView_mobile)).setText(String
                .valueOf(info.getMobile()));
        ((TextView) findViewById(R.id.textView_phone)).setText(String
                .valueOf(info.getPhone()));
        ((TextView) findViewById(R.id.textView_email)).setText(String
                .valueOf(info.getEmail()));
        ((TextView) findViewById(R.id.textView_home_page)).setText(String
                .valueOf(info.getHomepage()));
        ((TextView) findViewById(R.id.textView_personal_note)).setText(String
                .valueOf(info.getPersonal()));
        ((TextView) findViewById(R.id.textView_graduate_school)).setText("");

        // openDetailActivity sets "needback" to true, so there the button only goes back.
        // openStrangerDetail leaves it unset, so the default false applies and the button gets the
        // add listener for this info.
        Intent intent = getIntent();
        if (intent.getBooleanExtra("needback", false)) {
            addButton.setOnClickListener(createBackListener());
        } else {
            addButton.setOnClickListener(createAddListener(info));
        }
    }

    private View.OnClickListener createBackListener() {
        return new BackClickListener(this);
    }

    private View.OnClickListener createAddListener(final StrangerInfoExt info) {
        return new BuddyAddClickListener(this, info);
    }
}
