/*
 * Stores the device's chat history in one SQLite table, history, with a row per message keyed by
 * the signed-in account's uin and the session's uin. add writes a message's contents as JSON. load
 * reads them back in insertion order by the autoincrement _id, and delete removes all rows of one
 * session. MessageManager opens, uses and closes a helper for each of these operations.
 */
package com.tencent.android.pad.im.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.android.pad.im.utils.MessageBuilder;
import com.tencent.qplus.data.Message;
import com.tencent.qplus.log.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat history kept on the device: every message of a session, by signed-in account and
 * session uin (buddy, stranger, group or discussion), in the order they came.
 */
public class MessageHistory extends SQLiteOpenHelper {

	private static final String TAG = "MessageHistory";

	public MessageHistory(Context context) {
		super(context, "chat_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, self_uin TEXT, peer_uin TEXT, "
				+ "sender_uin TEXT, type INTEGER, time INTEGER, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void add(String selfUin, String peerUin, Message message) {
		try {
			ContentValues values = new ContentValues();
			values.put("self_uin", selfUin);
			values.put("peer_uin", peerUin);
			values.put("sender_uin", MessageBuilder.getSenderUin(message));
			values.put("type", message.type);
			values.put("time", message.time);
			// Contents that cannot be turned into JSON are logged, and the message is not stored.
			values.put("content", MessageBuilder.toJson(message.contents).toString());
			getWritableDatabase().insert("history", null, values);
		} catch (JSONException e) {
			Log.error(TAG, e);
		}
	}

	/** The stored messages of the session with peerUin, oldest first. */
	public List<Message> load(String selfUin, String peerUin) {
		List<Message> messages = new ArrayList<Message>();
		// Rows are ordered by _id, which only grows, so the result follows the order of the add
		// calls rather than the time column.
		Cursor c = getReadableDatabase().query("history",
				new String[] { "_id", "sender_uin", "type", "time", "content" }, "self_uin = ? AND peer_uin = ?",
				new String[] { selfUin, peerUin }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				String sender = c.getString(1);
				// A row counts as this account's own when its sender is selfUin; the row's _id is
				// passed as the first constructor argument.
				Message m = new Message(c.getLong(0), c.getInt(2), sender, peerUin, selfUin.equals(sender),
						c.getLong(3));
				m.contents = MessageBuilder.parseContents(new JSONArray(c.getString(4)));
				messages.add(m);
			}
		} catch (JSONException e) {
			// One unreadable row ends the loading: the messages read before it are returned, and
			// those after it are not.
			Log.error(TAG, e);
		} finally {
			c.close();
		}
		return messages;
	}

	public void delete(String selfUin, String peerUin) {
		getWritableDatabase().delete("history", "self_uin = ? AND peer_uin = ?", new String[] { selfUin, peerUin });
	}
}
