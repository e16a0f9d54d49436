// Stand-in for the protocol library (com.tencent.qplus): the profile of one account (self, buddy or stranger),
// read from the server's JSON ({"uin","nick","gender","shengxiao","birthday":[y,m,d],"country","province","city",
// "mobile","phone","email","homepage","personal","signature","status","cl","allow"}).
package com.tencent.qplus.data;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseQQInfo extends BaseInfo
{
    protected String nickname;
    protected String signature;
    /** 0 unknown, 1 male, 2 female. */
    protected int gender;
    protected Integer shengxiao;
    /** {year, month (1-based), day}. */
    protected int[] birthday;
    protected String country;
    protected String province;
    protected String city;
    protected String mobile;
    protected String phone;
    protected String email;
    protected String homepage;
    protected String personal;
    /** 100 online, 101 away, 102 hidden; below 100 offline. */
    protected int onlineState;
    /** Client type. */
    protected int cl;
    /** Add-friend setting 0..4, null while unknown. */
    protected Integer allow;

    public BaseQQInfo()
    {
    }

    public BaseQQInfo(JSONObject o)
    {
        readJson(o);
    }

    /** Takes the fields the object holds; absent ones keep their value. */
    public void readJson(JSONObject o)
    {
        uin = o.optString("uin", uin);
        nickname = o.optString("nick", nickname);
        signature = o.optString("signature", signature);
        gender = o.optInt("gender", gender);
        if (o.has("shengxiao"))
            shengxiao = o.optInt("shengxiao");
        JSONArray b = o.optJSONArray("birthday");
        if (b != null && b.length() == 3)
            birthday = new int[] { b.optInt(0), b.optInt(1), b.optInt(2) };
        country = o.optString("country", country);
        province = o.optString("province", province);
        city = o.optString("city", city);
        mobile = o.optString("mobile", mobile);
        phone = o.optString("phone", phone);
        email = o.optString("email", email);
        homepage = o.optString("homepage", homepage);
        personal = o.optString("personal", personal);
        onlineState = o.optInt("status", onlineState);
        cl = o.optInt("cl", cl);
        if (o.has("allow"))
            allow = o.optInt("allow");
    }

    /** Copies the profile of another info. */
    public void copyFrom(BaseQQInfo o)
    {
        uin = o.uin;
        nickname = o.nickname;
        signature = o.signature;
        gender = o.gender;
        shengxiao = o.shengxiao;
        birthday = o.birthday;
        country = o.country;
        province = o.province;
        city = o.city;
        mobile = o.mobile;
        phone = o.phone;
        email = o.email;
        homepage = o.homepage;
        personal = o.personal;
        onlineState = o.onlineState;
        cl = o.cl;
        allow = o.allow;
    }

    protected void writeProfile(Parcel out)
    {
        out.writeString(uin);
        out.writeString(nickname);
        out.writeString(signature);
        out.writeInt(gender);
        out.writeValue(shengxiao);
        out.writeIntArray(birthday);
        out.writeString(country);
        out.writeString(province);
        out.writeString(city);
        out.writeString(mobile);
        out.writeString(phone);
        out.writeString(email);
        out.writeString(homepage);
        out.writeString(personal);
        out.writeInt(onlineState);
        out.writeInt(cl);
        out.writeValue(allow);
    }

    protected void readProfile(Parcel in)
    {
        uin = in.readString();
        nickname = in.readString();
        signature = in.readString();
        gender = in.readInt();
        shengxiao = (Integer) in.readValue(Integer.class.getClassLoader());
        birthday = in.createIntArray();
        country = in.readString();
        province = in.readString();
        city = in.readString();
        mobile = in.readString();
        phone = in.readString();
        email = in.readString();
        homepage = in.readString();
        personal = in.readString();
        onlineState = in.readInt();
        cl = in.readInt();
        allow = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public String getShowName()
    {
        return nickname != null && nickname.length() > 0 ? nickname : uin;
    }

    public String getNickname()
    {
        return nickname;
    }

    public String getSignature()
    {
        return signature;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    public String getGenderAsString()
    {
        return gender == 1 ? "男" : gender == 2 ? "女" : "未知";
    }

    public Integer getShengxiao()
    {
        return shengxiao == null ? Integer.valueOf(0) : shengxiao;
    }

    public int[] getBirthday()
    {
        return birthday == null ? new int[] { 0, 0, 0 } : birthday;
    }

    public String getBirthdayAsString()
    {
        int[] b = getBirthday();
        return b[0] < 1900 ? "-" : b[0] + "年" + b[1] + "月" + b[2] + "日";
    }

    public String getCountry()
    {
        return country;
    }

    public String getProvince()
    {
        return province;
    }

    public String getCity()
    {
        return city;
    }

    public String getMobile()
    {
        return mobile;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getEmail()
    {
        return email;
    }

    public String getHomepage()
    {
        return homepage;
    }

    public String getPersonal()
    {
        return personal;
    }

    public int getOnlineState()
    {
        return onlineState;
    }

    public int getCl()
    {
        return cl;
    }

    public Integer getAllow()
    {
        return allow;
    }

    public void setAllow(Integer allow)
    {
        this.allow = allow;
    }
}
