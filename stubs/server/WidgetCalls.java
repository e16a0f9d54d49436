// Part of the server stand-in (see StubServer): the weather server's call, by city or for the city the
// server locates, and the IM server's calls that change the signed-in account's status and signature.
//   /cgi/weather/wth/weather.do  city (none: the located city) -> {city, weather, temp}; 1 for an unknown city
//   /set_status     uin, session, status (100 online, 101 away, 102 hidden, other offline) -> {status}
//   /set_signature  uin, session, signature -> {}
package server;

import org.json.JSONException;
import org.json.JSONObject;

class WidgetCalls
{
    static void register()
    {
        StubServer.on("/cgi/weather/wth/weather.do", WidgetCalls::weather);
        StubServer.on("/set_status", WidgetCalls::setStatus);
        StubServer.on("/set_signature", WidgetCalls::setSignature);
    }

    private static Object weather(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        JSONObject weather = StubServer.data.getJSONObject("weather");
        String city = r.param("city", "");
        if (city.length() == 0)
            city = weather.getString("locatedCity");
        JSONObject w = weather.getJSONObject("cities").optJSONObject(city);
        if (w == null)
            throw new StubServer.Fail(1, "暂无" + city + "的天气");
        return new JSONObject().put("city", city).put("weather", w.getString("weather")).put("temp", w.getString("temp"));
    }

    private static Object setStatus(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        r.account();
        String status = r.param("status");
        StubServer.Session s = StubServer.sessions.get(r.param("session"));
        s.status = "100".equals(status) ? "online" : "101".equals(status) ? "away" : "102".equals(status) ? "hidden" : "offline";
        return new JSONObject().put("status", s.status);
    }

    private static Object setSignature(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        r.account().put("signature", r.param("signature"));
        return null;
    }
}
