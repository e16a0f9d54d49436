// Stand-in for the protocol library (com.tencent.qplus): a system message (title, text and the address of its details)
// from the server.
package com.tencent.qplus.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemInfo implements Parcelable
{
    private final String title;
    private final String msgContent;
    private final String url;

    public SystemInfo(String title, String msgContent, String url)
    {
        this.title = title;
        this.msgContent = msgContent;
        this.url = url;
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
        out.writeString(url);
    }

    public static final Parcelable.Creator<SystemInfo> CREATOR = new Parcelable.Creator<SystemInfo>()
    {
        @Override
        public SystemInfo createFromParcel(Parcel in)
        {
            return new SystemInfo(in.readString(), in.readString(), in.readString());
        }

        @Override
        public SystemInfo[] newArray(int size)
        {
            return new SystemInfo[size];
        }
    };

    /** The address of the message's details page. */
    public String getUrl()
    {
        return url;
    }
}
