// Stand-in for the protocol library (com.tencent.qplus): a system message (title and text) from the server.
package com.tencent.qplus.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemInfo implements Parcelable
{
    private final String title;
    private final String msgContent;

    public SystemInfo(String title, String msgContent)
    {
        this.title = title;
        this.msgContent = msgContent;
    }

    public CharSequence getTitle()
    {
        return title;
    }

    public CharSequence getMsgContent()
    {
        return msgContent;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(title);
        out.writeString(msgContent);
    }

    public static final Parcelable.Creator<SystemInfo> CREATOR = new Parcelable.Creator<SystemInfo>()
    {
        @Override
        public SystemInfo createFromParcel(Parcel in)
        {
            return new SystemInfo(in.readString(), in.readString());
        }

        @Override
        public SystemInfo[] newArray(int size)
        {
            return new SystemInfo[size];
        }
    };
}
