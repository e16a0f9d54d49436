// Stand-in for the IM server's file calls (part of the server stand-in, see StubServer): it keeps uploaded
// files and pictures in memory and offers a sent file to the friend's poll.
//   /file/upload   uin, session, to, name, type (0 a file, 3 a voice message), data (URL-safe Base64)
//                  -> {fileId}; queues {"type":"file", from, name, size, fileType, fileId} for the friend.
//   /image/upload  uin, session, data -> {fileId, key (MD5 of the picture), sig, ip, port}: where the
//                  picture of a chat message is kept.
//   /file/get      uin, session, fileId -> the kept file's or picture's bytes.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FileCalls
{
    /** The kept files by id. */
    static final Map<String, byte[]> files = new HashMap<String, byte[]>();

    public static void register()
    {
        StubServer.on("/file/upload", FileCalls::uploadFile);
        StubServer.on("/image/upload", FileCalls::uploadImage);
        StubServer.on("/file/get", FileCalls::get);
    }

    private static Object get(StubServer.Req r) throws StubServer.Fail
    {
        r.account();
        byte[] bytes = files.get(r.param("fileId"));
        if (bytes == null)
            throw new StubServer.Fail(4, "文件不存在");
        return new StubServer.Raw("application/octet-stream", bytes);
    }

    private static byte[] data(StubServer.Req r) throws StubServer.Fail
    {
        try
        {
            return Base64.getUrlDecoder().decode(r.param("data"));
        }
        catch (IllegalArgumentException e)
        {
            throw new StubServer.Fail(100, "文件数据有误");
        }
    }

    private static Object uploadFile(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        String from = r.account().getString("uin");
        String to = r.param("to");
        if (!StubServer.accounts.containsKey(to))
            throw new StubServer.Fail(1, "对方帐号不存在");
        byte[] bytes = data(r);
        String id = UUID.randomUUID().toString();
        files.put(id, bytes);
        StubServer.queue(to, StubServer.event("file").put("from", from).put("name", r.param("name"))
                .put("size", bytes.length).put("fileType", Integer.parseInt(r.param("type", "0"))).put("fileId", id));
        return new JSONObject().put("fileId", id);
    }

    private static Object uploadImage(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        r.account();
        byte[] bytes = data(r);
        String id = UUID.randomUUID().toString();
        files.put(id, bytes);
        StringBuilder md5 = new StringBuilder();
        try
        {
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
                md5.append(String.format("%02X", b));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
        return new JSONObject().put("fileId", id).put("key", md5.toString()).put("sig", UUID.randomUUID().toString())
                .put("ip", "127.0.0.1").put("port", String.valueOf(StubServer.PORT));
    }
}
