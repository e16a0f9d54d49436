// Stand-in for the protocol library (com.tencent.qplus): a friend-request event (JSON: {"from","verifyType",
// "message","stranger":{profile}}). verifyType is one of verify_pass_add, verify_pass, verify_pass_quest,
// verify_rejected, verify_required, added_buddy_sig.
package com.tencent.qplus.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qplus.data.MessageContent;
import com.tencent.qplus.data.StrangerInfo;

import org.json.JSONObject;

public class BuddyAddMessage implements Parcelable
{
    private String fromUin;
    private String verifyType;
    private String verifyMessage;
    private StrangerInfo strangerInfo;

    public BuddyAddMessage(JSONObject o)
    {
        fromUin = o.optString("from");
        verifyType = o.optString("verifyType");
        verifyMessage = o.optString("message", "");
        JSONObject s = o.optJSONObject("stranger");
        strangerInfo = s != null ? new StrangerInfo(s) : new StrangerInfo(fromUin);
    }

    private BuddyAddMessage()
    {
    }

    public String getFromUin()
    {
        return fromUin;
    }

    public String getVerifyType()
    {
        return verifyType;
    }

    public String getVerifyMessage()
    {
        return verifyMessage;
    }

    public StrangerInfo getStrangerInfo()
    {
        return strangerInfo;
    }

    public StrangerInfo getBuddyInfo()
    {
        return strangerInfo;
    }

    /** The request's text as message content. */
    public MessageContent[] getContent()
    {
        return new MessageContent[] { new MessageContent.MessageContentText(verifyMessage) };
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(fromUin);
        out.writeString(verifyType);
        out.writeString(verifyMessage);
        strangerInfo.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<BuddyAddMessage> CREATOR = new Parcelable.Creator<BuddyAddMessage>()
    {
        @Override
        public BuddyAddMessage createFromParcel(Parcel in)
        {
            BuddyAddMessage m = new BuddyAddMessage();
            m.fromUin = in.readString();
            m.verifyType = in.readString();
            m.verifyMessage = in.readString();
            m.strangerInfo = StrangerInfo.CREATOR.createFromParcel(in);
            return m;
        }

        @Override
        public BuddyAddMessage[] newArray(int size)
        {
            return new BuddyAddMessage[size];
        }
    };
}
