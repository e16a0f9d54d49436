// Stand-in for the protocol library (com.tencent.qplus): someone who is not a buddy: the profile plus the
// add-friend setting (allow: 0 anyone, 1 verify message, 2 refuse everyone, 3 answer a question, 4 verify
// dialog; null while unknown).
package com.tencent.qplus.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class StrangerInfo extends BaseQQInfo implements Parcelable
{
    public StrangerInfo()
    {
    }

    public StrangerInfo(String uin)
    {
        this.uin = uin;
    }

    public StrangerInfo(JSONObject o)
    {
        super(o);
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
    }

    public static final Parcelable.Creator<StrangerInfo> CREATOR = new Parcelable.Creator<StrangerInfo>()
    {
        @Override
        public StrangerInfo createFromParcel(Parcel in)
        {
            StrangerInfo info = new StrangerInfo();
            info.readProfile(in);
            return info;
        }

        @Override
        public StrangerInfo[] newArray(int size)
        {
            return new StrangerInfo[size];
        }
    };
}
