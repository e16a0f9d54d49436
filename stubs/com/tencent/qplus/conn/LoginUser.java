// Stand-in for the protocol library (com.tencent.qplus): the connection's view of a signed-in account: its
// uin, the session key the server gave and the status the server recorded ("online", "away", "hidden").
package com.tencent.qplus.conn;

public class LoginUser
{
    public String uin;
    public String session;
    public String status;

    public LoginUser(String uin, String session, String status)
    {
        this.uin = uin;
        this.session = session;
        this.status = status;
    }
}
