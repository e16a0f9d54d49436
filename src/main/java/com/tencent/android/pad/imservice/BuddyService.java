/*
 * Static client for the IM server's friend calls. Almost every method hands a path and name/value
 * pairs to request, which posts them as a form from a new thread and parses the reply back on the
 * UI thread through TaskRunner. The callback is usually its own parser. loadStrangerInfo instead
 * calls the session's HttpContext and reports through a ResultCallback. result is the helper that
 * parsers use to check a reply's retcode.
 */
package com.tencent.android.pad.imservice;

import android.content.Context;
import android.util.Pair;

import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.qplus.async.Callback;
import com.tencent.qplus.async.callback.BaseCallback;
import com.tencent.qplus.conn.HttpContext;
import com.tencent.qplus.data.BaseQQInfo;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.StrangerInfo;
import com.tencent.qplus.parser.ResponseParser;
import com.tencent.qplus.service.StrangerInfoExt;
import com.tencent.qplus.task.Result;
import com.tencent.qplus.task.TaskRunner;
import com.tencent.qplus.task.callback.ResultCallback;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The IM server's friend calls. Each runs on a background thread; on the UI thread its reply
 * goes through the parser, the result to storeResultTemp and then callOnResponse, and any failure
 * to callOnFail.
 */
public class BuddyService
{
    /** Finds an account or stranger by number. */
    public static <C extends BaseCallback<StrangerInfo, ?> & ResponseParser<StrangerInfo>> void findStranger(
            String uin, C callback)
    {
        // tuin names the target account in every call.
        request(callback, callback, "/buddy/find", "tuin", uin);
    }

    /** Adds a stranger who lets anyone add them. */
    public static <C extends BaseCallback<Void, ?> & ResponseParser<Void>> void addFriend(StrangerInfo info,
            C callback)
    {
        request(callback, callback, "/buddy/add", "tuin", info.getUin());
    }

    /** The stranger's verify question: result 0 and the question, or 1 when none is set. */
    public static void getQuestion(BaseCallback<Pair<Integer, String>, ?> callback, StrangerInfo info,
            ResponseParser<Pair<Integer, String>> parser)
    {
        request(callback, parser, "/buddy/question", "tuin", info.getUin());
    }

    /** Sends the stranger a friend request with a verify message. */
    public static <C extends BaseCallback<Void, ?> & ResponseParser<Void>> void sendVerifyRequest(
            StrangerInfo info, String message, C callback)
    {
        request(callback, callback, "/buddy/verify", "tuin", info.getUin(), "msg", message);
    }

    /** Answers the stranger's question: result 0 added, 1 wrong answer. */
    public static <C extends BaseCallback<Integer, ?> & ResponseParser<Integer>> void sendAnswer(
            StrangerInfo info, String answer, C callback)
    {
        request(callback, callback, "/buddy/answer", "tuin", info.getUin(), "answer", answer);
    }

    /** Reads the add-friend setting of uin into info (getAllow). */
    public static void requestAddBuddy(Context context, String uin, BaseCallback<BaseQQInfo, ?> callback,
            final StrangerInfo info)
    {
        // This parser writes the setting into the caller's info and returns that same object, so
        // the callback gets info back.
        request(callback, new ResponseParser<BaseQQInfo>()
        {
            public BaseQQInfo parseResponse(String respContent, String... params) throws Exception
            {
                // A nonzero retcode or a missing allow throws here, and request reports it through
                // callOnFail.
                info.setAllow(result(respContent).getInt("allow"));
                return info;
            }
        }, "/buddy/setting", "tuin", uin);
    }

    /** Loads the profile of uin into info. */
    public static void loadStrangerInfo(final String uin, final StrangerInfoExt info,
            final ResultCallback<BaseQQInfo, Void> callback)
    {
        // Not through request: HttpContext.call already gives parsed JSON, and the result goes to
        // a ResultCallback instead of a BaseCallback.
        new Thread("BuddyService")
        {
            @Override
            public void run()
            {
                try
                {
                    final JSONObject profile = ImManager.getHttpContext().call("/buddy/info", "tuin", uin);
                    TaskRunner.post(new Runnable()
                    {
                        public void run()
                        {
                            // info is filled on the UI thread before the callback runs, so the
                            // callback sees it complete.
                            info.readJson(profile);
                            callback.onResult(new Result<BaseQQInfo>(info, null));
                        }
                    });
                }
                catch (final ImException e)
                {
                    TaskRunner.post(new Runnable()
                    {
                        public void run()
                        {
                            // A failure gives a Result with no value and the exception.
                            callback.onResult(new Result<BaseQQInfo>(null, e));
                        }
                    });
                }
            }
        }.start();
    }

    /** Accepts uin's friend request and adds uin back. */
    public static <C extends BaseCallback<Void, ?> & ResponseParser<Void>> void acceptAndAdd(String uin,
            String message, C callback)
    {
        request(callback, callback, "/buddy/accept_add", "tuin", uin, "msg", message);
    }

    /** Accepts uin's friend request. */
    public static <C extends BaseCallback<Void, ?> & ResponseParser<Void>> void accept(String uin, C callback)
    {
        request(callback, callback, "/buddy/accept", "tuin", uin);
    }

    /** Rejects uin's friend request, with a reason. */
    public static <C extends BaseCallback<Void, ?> & ResponseParser<Void>> void reject(String uin, String reason,
            C callback)
    {
        request(callback, callback, "/buddy/reject", "tuin", uin, "msg", reason);
    }

    /**
     * Example: {"retcode":0,"result":{"allow":1}} gives {"allow":1},
     * {"retcode":100,"errmsg":"busy"} throws ImException(100, "busy"), and a reply with no retcode
     * throws JSONException.
     */
    private static JSONObject result(String respContent) throws Exception
    {
        JSONObject json = new JSONObject(respContent);
        int retcode = json.getInt("retcode");
        if (retcode != 0)
        {
            // errmsg may be absent; optString then gives "".
            throw new ImException(retcode, json.optString("errmsg"));
        }
        return json.getJSONObject("result");
    }

    /**
     * callback and parser may be one object. Only the network call runs on the worker thread;
     * parsing and every callback run on the UI thread.
     */
    private static <A> void request(final BaseCallback<A, ?> callback, final ResponseParser<A> parser,
            final String path, final String... namesAndValues)
    {
        new Thread("BuddyService")
        {
            @Override
            public void run()
            {
                try
                {
                    // The URL is the IM server plus path, and the body is the encoded form.
                    final String reply = HttpContext.post(HttpContext.IM_SERVER + path, form(namesAndValues));
                    TaskRunner.post(new Runnable()
                    {
                        public void run()
                        {
                            A result;
                            try
                            {
                                result = parser.parseResponse(reply);
                                callback.storeResultTemp(result);
                            }
                            catch (Exception e)
                            {
                                callback.callOnFail(new Callback<Throwable>(e));
                                return;
                            }
                            callback.callOnResponse(new Callback<A>(result));
                        }
                    });
                }
                catch (final Exception e)
                {
                    // Network and form-encoding failures are also reported on the UI thread.
                    TaskRunner.post(new Runnable()
                    {
                        public void run()
                        {
                            callback.callOnFail(new Callback<Throwable>(e));
                        }
                    });
                }
            }
        }.start();
    }

    /** The form of the call: its values, plus the session's uin and key when there is a session. */
    private static String form(String... namesAndValues) throws UnsupportedEncodingException
    {
        HttpContext http = ImManager.getHttpContext();
        StringBuilder form = new StringBuilder();
        // Pairs are read as name, then value, and an odd last name is dropped. Example:
        // ("tuin","123","msg","hi") gives "tuin=123&msg=hi&".
        for (int i = 0; i + 1 < namesAndValues.length; i += 2)
        {
            // A null value makes URLEncoder.encode throw, which request turns into callOnFail.
            form.append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8")).append('&');
        }
        // Each pair already ends with '&', so uin follows directly; without a session the form
        // keeps that trailing '&'.
        if (http.getSession() != null)
        {
            form.append("uin=").append(URLEncoder.encode(http.getUin(), "UTF-8"));
            form.append("&session=").append(URLEncoder.encode(http.getSession(), "UTF-8"));
        }
        return form.toString();
    }
}
