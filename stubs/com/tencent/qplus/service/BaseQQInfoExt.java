// Stand-in for the protocol library (com.tencent.qplus): the signed-in account's own profile as the login
// brought it.
package com.tencent.qplus.service;

import com.tencent.qplus.data.BaseQQInfo;

import org.json.JSONObject;

public class BaseQQInfoExt extends BaseQQInfo
{
    public BaseQQInfoExt(JSONObject profile)
    {
        super(profile);
    }
}
