// Stand-in for the protocol library (com.tencent.qplus): the signed-in account: its profile plus the first-round
// password MD5 that a re-login sends again.
package com.tencent.qplus.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserInfo extends BaseQQInfo implements Parcelable
{
    private String pass_md5_1;

    public UserInfo(String uin, String passMd5)
    {
        this.uin = uin;
        this.pass_md5_1 = passMd5;
    }

    public UserInfo(JSONObject profile, String passMd5)
    {
        super(profile);
        this.pass_md5_1 = passMd5;
    }

    public String getPass_md5_1()
    {
        return pass_md5_1;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        writeProfile(out);
        out.writeString(pass_md5_1);
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>()
    {
        @Override
        public UserInfo createFromParcel(Parcel in)
        {
            UserInfo info = new UserInfo((String) null, null);
            info.readProfile(in);
            info.pass_md5_1 = in.readString();
            return info;
        }

        @Override
        public UserInfo[] newArray(int size)
        {
            return new UserInfo[size];
        }
    };
}
