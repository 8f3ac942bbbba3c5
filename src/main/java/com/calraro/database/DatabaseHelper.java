/*
 * Persists chat messages, recent conversations, favorites, usage days and phone contacts in one
 * SQLite database through a single shared handle, the database field. That field starts null and
 * is set only by onCreate or openDataBase, so openDataBase must run once before any other method,
 * since almost every method calls database.isOpen() first. Jabber-id queries normalise each id
 * with ChatUtils.getJabberId and then match with LIKE and a trailing %, so a stored id only needs
 * to begin with the given one. In private_chat an is_read value of 1 marks an unread message and
 * the update methods set it to 0. Each method ends by calling the no-op close() and
 * SQLiteDatabase.releaseMemory(), so the handle stays open between calls.
 */
package com.calraro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.WriteLog;
import com.calraro.model.ContactModel;
import com.calraro.model.FavoriteModel;
import com.calraro.model.PrivateChatModel;
import com.calraro.model.RecentModel;
import com.calraro.model.UsageModel;
import com.calraro.xmpp.ChatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * SQLite store for private chat messages, the recent-chat list, favorites, usage records and phone
 * contacts, all in calraro.db. Every method catches its own exceptions and returns a default: 0,
 * false, an empty list, null or a fixed string.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Log tag passed to WriteLog, derived from the class name.
	 */
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	/**
	 * Shared handle used by every query; null until onCreate or openDataBase assigns it, and never
	 * closed by this class because close() does nothing.
	 */
	private SQLiteDatabase database;
	/**
	 * Application object, read only by getTotalBadgeCount to get the current user's jabber id.
	 */
	private UILApplication chatApplication;
	/**
	 * Context used to open the database and to read R.string.server_name in getRecentUser.
	 */
	private Context context;

	/**
	 * The cast to UILApplication throws ClassCastException unless the application class is
	 * UILApplication.
	 */
	public DatabaseHelper(Context context) {
		super(context, DBUtils.DATABASE_NAME, null, DBUtils.DATABASE_VERSION);
		this.context = context;
		chatApplication = (UILApplication) this.context.getApplicationContext();
	}

	/**
	 * Creates all five tables on first open and also stores the handle it is given, so the field
	 * is usable even before openDataBase runs.
	 */
	@Override
	public void onCreate(SQLiteDatabase inDatabase) {
		// Columns are read back by name in getPrivateChatHistory; status_id holds the packet id
		// and temp_id the client-side id used before a packet id exists.
		String PrivateChatTable = "CREATE TABLE IF NOT EXISTS private_chat (id INTEGER PRIMARY KEY, sender_jabber_id TEXT, receiver_jabber_id TEXT, receiver_name TEXT, sender_name TEXT, chat_message TEXT, is_read NUMERIC, is_received NUMERIC, chat_time TEXT, status_id TEXT, msg_status TEXT,time_date DATETIME, chat_type TEXT,upload_status TEXT,temp_id TEXT,is_upload INTEGER)";
		inDatabase.execSQL(PrivateChatTable);

		String RecentTable = "CREATE TABLE IF NOT EXISTS recent (id INTEGER PRIMARY KEY, username TEXT,name TEXT, image TEXT, message TEXT, datetime TEXT,status TEXT,messagetype TEXT)";
		inDatabase.execSQL(RecentTable);

		String favoriteTable = "CREATE TABLE IF NOT EXISTS favorite (id INTEGER PRIMARY KEY, username TEXT,name TEXT, image TEXT,status TEXT,userid INTEGER)";
		inDatabase.execSQL(favoriteTable);

		String usage = "CREATE TABLE IF NOT EXISTS usage (id INTEGER PRIMARY KEY,usagedate TEXT , usagetime TEXT, status INTEGER)";
		inDatabase.execSQL(usage);

		// The contact table has no primary key or unique constraint, so inserting the same number
		// twice leaves two rows.
		String contact = "CREATE TABLE IF NOT EXISTS contact (contact_no TEXT,contact_name TEXT )";
		inDatabase.execSQL(contact);
		// Keeps the handle SQLiteOpenHelper passed in, so later calls that skip the open check
		// still have a database.
		database = inDatabase;
	}

	/**
	 * Only an upgrade whose target version is 2 changes the schema; a fresh install already gets
	 * time_date from onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase inDatabase, int oldVersion, int newVersion) {
		if (newVersion == 2) {
			// SQLite add a new column to database table.
			String PrivateChatTable = "ALTER TABLE private_chat ADD COLUMN time_date DATETIME;";
			inDatabase.execSQL(PrivateChatTable);
		}

	}

	/**
	 * <h1>openDataBase</h1>
	 * <p>This method is using for Open the Database.</p>
	 *
	 */
	public void openDataBase() throws SQLException {
		// getWritableDatabase creates the database and runs onCreate or onUpgrade when needed, and
		// may throw if the file cannot be opened.
		this.database = this.getWritableDatabase();
	}

	/**
	 * <h1>close</h1>
	 * <p>Intentionally does nothing, so the shared database stays open.</p>
	 *
	 */
	@Override
	public synchronized void close() {
		// Because of this override the close() calls in every finally block leave the shared
		// handle open for the next method.
		return;
	}

	/**
	 * <h1>clearChatHistory</h1>
	 * <p>This method is using for remove all chat history from particular table</p>
	 *
	 * @param senderJabberId Contact jabber id
	 * @return Total rows affected
	 */
	public int clearChatHistory(String senderJabberId) {
		// Stays 0 when the delete throws, so 0 means either nothing matched or the delete failed.
		int row = 0;
		if (!database.isOpen()) {
			openDataBase();
		}
		try {
			senderJabberId = ChatUtils.getJabberId(senderJabberId);


			// Removes every message whose sender id starts with the normalised id; for example
			// "bob" also matches "bob@host" and "bobby@host".
			row = database.delete("private_chat",
					"sender_jabber_id LIKE ?",
					new String[]{senderJabberId + "%"});

			WriteLog.D(TAG, "Chat History Successfully Cleared Now..." + row);
		} catch (Exception e) {
			WriteLog.D(TAG, "Chat History Could Not Successfully Cleared Now..." + row);
			e.printStackTrace();
		} finally {
			// The finally block runs on both paths; close() does nothing, and releaseMemory only
			// asks SQLite to free cache it does not need.
			close();
			SQLiteDatabase.releaseMemory();
		}
		return row;
	}

	/**
	 * <h1>insertPrivateChatHistory</h1>
	 * <p>This method is using for insert Chat message in PrivateChat table.
	 * This table contain all Private chat message between current User and his friends</p>
	 *
	 * @param receiverJabberId Receiver Jabber Id
	 * @param senderJabberId   Sender Jabber Id
	 * @param receiverName     Receiver Name
	 * @param senderName       Send Name
	 * @param chatMessage      Chat Message
	 * @param isRead           Message is read or not
	 * @param isReceived       Message is received from server
	 * @param chatTime         Message Chat time
	 * @return Row id of the inserted message
	 */
	public long insertPrivateChatHistory(String receiverJabberId,
										 String senderJabberId, String receiverName,
										 String senderName, String chatMessage, int isRead,
										 int isReceived, String chatTime, String status_id, String status, String timedate, String chattype, String temp_id,
										 String upload_status) {

		// Stays 0 if an exception is thrown before the insert; SQLiteDatabase.insert itself
		// returns -1 when the row cannot be written.
		long recentIntegerValue = 0;
		if (!database.isOpen()) {
			openDataBase();
		}
		try {
			senderJabberId = ChatUtils.getJabberId(senderJabberId);
			receiverJabberId = ChatUtils.getJabberId(receiverJabberId);

			// id is left out so SQLite assigns the next row id, and is_upload is not set so it
			// stays null.
			ContentValues values = new ContentValues();
			values.put("receiver_jabber_id", receiverJabberId);
			values.put("sender_jabber_id", senderJabberId);
			values.put("receiver_name", receiverName);
			values.put("sender_name", senderName);
			values.put("chat_message", chatMessage);
			values.put("is_read", isRead);
			values.put("is_received", isReceived);
			values.put("chat_time", chatTime);
			values.put("status_id", status_id);
			values.put("msg_status", status);
			values.put("time_date", timedate);
			values.put("chat_type", chattype);
			values.put("temp_id", temp_id);
			values.put("upload_status", upload_status);


			// The returned row id is what the caller gets back, e.g. 42 for the forty-second row
			// on an empty table.
			recentIntegerValue = database.insert("private_chat", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
		return recentIntegerValue;

	}

	/**
	 * Sets upload_status on the rows whose temp_id equals tempID, so a message can be updated
	 * before it has a packet id.
	 */
	public void updateUploadingStatus(String tempID, String upload_status) {
		if (!database.isOpen()) {
			openDataBase();
		}
		try {

			ContentValues values = new ContentValues();
			values.put("upload_status", upload_status);
			// Every row sharing the temp id is updated; an unknown tempID updates nothing and
			// reports nothing.
			database.update("private_chat", values, "temp_id=  ?",
					new String[]{tempID});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/*This method is using for update the packet id of a message*/
	public void updatePacketID(String tempID, String packetId) {
		if (!database.isOpen()) {
			openDataBase();
		}
		try {

			// Writes the server packet id into status_id for the row found by temp_id; afterwards
			// updateMessageStatus, updateMessage, getMessageStatus, updateUnreadMsg and
			// deleteChatRow can reach that message by this id.
			ContentValues values = new ContentValues();
			values.put("status_id", packetId);

			database.update("private_chat", values, "temp_id=  ?",
					new String[]{tempID});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/**
	 * <h1>hasUnreadMessage</h1>
	 * <p>Returns whether there are unread chat messages between two users</p>
	 *
	 * @param senderJabberId   Current user Jabber Id
	 * @param receiverJabberId Contact Jabber Id
	 * @return boolean
	 */
	public boolean hasUnreadMessage(String senderJabberId,
									String receiverJabberId) {

		// Skips the open check, so it expects the database field to have been opened by an earlier
		// call.
		boolean has_unread_msg = false;
		Cursor cursor = null;
		try {
			senderJabberId = ChatUtils.getJabberId(senderJabberId);
			receiverJabberId = ChatUtils.getJabberId(receiverJabberId);

			// is_read equal to 1 means unread here, so any matching row makes the result true.
			cursor = database.query("private_chat",
					new String[]{"is_read"},
					"sender_jabber_id LIKE ? and receiver_jabber_id LIKE ? and is_read=?",
					new String[]{senderJabberId + "%", receiverJabberId + "%", "1"},
					null, null, null);

			if (cursor.getCount() > 0) {
				has_unread_msg = true;
			} else {
				has_unread_msg = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return has_unread_msg;
	}

	/**
	 * <h1>getUnreadMessageCount</h1>
	 * <p>Returns total number of unread chat message between two users</p>
	 *
	 * @param senderJabberId   Current user Jabber Id
	 * @param receiverJabberId Contact Jabber Id
	 * @return Integer
	 */
	public int getUnreadMessageCount(String senderJabberId, String receiverJabberId) {

		// Same open-check precondition and same query as hasUnreadMessage, but returns the row
		// count.
		Cursor cursor = null;
		try {

			senderJabberId = ChatUtils.getJabberId(senderJabberId);
			receiverJabberId = ChatUtils.getJabberId(receiverJabberId);

			cursor = database.query("private_chat",
					new String[]{"is_read"},
					"sender_jabber_id LIKE ? and receiver_jabber_id LIKE ? and is_read=?",
					new String[]{senderJabberId + "%", receiverJabberId + "%", "1"},
					null, null, null);

			// Returning from inside try still runs the finally block, so the cursor is closed
			// before the count reaches the caller; zero rows fall through to return 0.
			if (cursor.getCount() > 0) {
				return cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return 0;
	}

	/**
	 * <h1>updateUnreadCount</h1>
	 * <p>Update the unread message count when open a window.</p>
	 *
	 * @param senderJabberId   Current user Jabber id
	 * @param receiverJabberId Contact Jabber Id which is unread message
	 */
	public void updateUnreadCount(String senderJabberId, String receiverJabberId) {
		// Normalisation runs outside the try, so an exception from ChatUtils.getJabberId reaches
		// the caller instead of being swallowed.
		if (!database.isOpen()) {
			openDataBase();
		}
		senderJabberId = ChatUtils.getJabberId(senderJabberId);
		receiverJabberId = ChatUtils.getJabberId(receiverJabberId);

		try {
			ContentValues values = new ContentValues();
			// Marks every unread message of this conversation as read by changing is_read from 1
			// to 0.
			values.put("is_read", 0);
			database.update("private_chat", values,
					"sender_jabber_id LIKE ? and receiver_jabber_id LIKE ? and is_read=?",
					new String[]{senderJabberId + "%", receiverJabberId + "%", "1"});

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();

		}
	}

	/**
	 * <h1>updateUnreadMsg</h1>
	 * <p>Update the unread message </p>
	 *
	 * @param senderJabberId   Current user Jabber id
	 * @param receiverJabberId Contact Jabber Id which is unread message
	 * @param msgID            Message ID
	 */
	public void updateUnreadMsg(String senderJabberId, String receiverJabberId,
								String msgID) {
		// Marks a single message read, found by its status_id within the conversation.
		if (!database.isOpen()) {
			openDataBase();
		}
		senderJabberId = ChatUtils.getJabberId(senderJabberId);
		receiverJabberId = ChatUtils.getJabberId(receiverJabberId);

		try {
			ContentValues values = new ContentValues();
			values.put("is_read", 0);
			// Only rows whose status_id equals msgID are changed; a message still without a packet
			// id cannot be matched here.
			database.update("private_chat", values,

					"sender_jabber_id LIKE ? and receiver_jabber_id LIKE ? and status_id=?",
					new String[]{senderJabberId + "%", receiverJabberId + "%", msgID});

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/*This method is using for get total recent chat user*/
	public ArrayList<String> getRecentUser(String userjabberid) {
		if (!database.isOpen()) {
			openDataBase();
		}
		ArrayList<String> listRecent = new ArrayList<>();
		Cursor cursor = null;
		try {
			// sender_jabber_id is compared exactly and the argument is not normalised, so it must
			// match the stored form; DISTINCT with GROUP BY yields one row per receiver.
			String countqry = "SELECT distinct(receiver_jabber_id) FROM  private_chat where sender_jabber_id=? group by receiver_jabber_id";
			cursor = database.rawQuery(countqry, new String[]{userjabberid});
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String username = cursor.getString(cursor.getColumnIndex("receiver_jabber_id"));
					// Removes the text of R.string.server_name from each id, so a stored "user" +
					// server name comes back as just "user".
					username = username.replace(context.getString(R.string.server_name), "");
					listRecent.add(username);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			if (cursor != null) {
				cursor.close();
			}
			SQLiteDatabase.releaseMemory();
		}
		return listRecent;
	}

	/*This method use for get unread message from other user*/
	public ArrayList<String> getUnreadMsgWithUser(String userjabberid, String recentuserjabb) {
		if (!database.isOpen()) {
			openDataBase();
		}
		ArrayList<String> listRecent = new ArrayList<>();
		Cursor cursor = null;
		try {

			// Joins messages to phone contacts where receiver_name equals contact_no, keeps unread
			// rows from this sender except those to recentuserjabb, and returns one row per
			// receiver; receivers with no matching contact number are left out.
			String countqry = "SELECT receiver_jabber_id,chat_message,contact_name FROM private_chat p,contact c where p.receiver_name=c.contact_no and p.is_read=1 and p.sender_jabber_id=? and p.receiver_jabber_id!=? group by p.receiver_jabber_id";
			cursor = database.rawQuery(countqry, new String[]{userjabberid, recentuserjabb});
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String username = cursor.getString(cursor.getColumnIndex("contact_name"));
					// Builds a preview line from the contact name and the message, e.g. "Ann" and
					// "Hi" give "Ann : Hi".
					String msg = username + " : " + cursor.getString(cursor.getColumnIndex("chat_message"));
					listRecent.add(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			if (cursor != null) {
				cursor.close();
			}
			SQLiteDatabase.releaseMemory();
		}
		return listRecent;
	}

	/**
	 * Use to update the message status.
	 *
	 * @param msgID     Message Id
	 * @param msgStatus Status of message
	 * @return Number of rows updated
	 */

	public int updateMessageStatus(String msgID, String msgStatus) {
		if (!database.isOpen()) {
			openDataBase();
		}

		// 0 is returned when the update throws; otherwise the number of rows whose status_id
		// matched.
		int sel = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("msg_status", msgStatus);
			sel = database.update("private_chat", values,
					"status_id=?",
					new String[]{msgID});
			// Returns the update count from inside try; finally still runs first.
			return sel;
		} catch (Exception e) {
			WriteLog.E(TAG, "Sorry, No row Updated, Please try again...");
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
		return sel;
	}

	/**
	 * Use to update the message text.
	 *
	 * @param msgID Message Id
	 * @param msg   New message text
	 * @return Number of rows updated
	 */

	public int updateMessage(String msgID, String msg) {
		if (!database.isOpen()) {
			openDataBase();
		}

		// Same pattern as updateMessageStatus but replaces chat_message; 0 means no match or a
		// failure.
		int sel = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("chat_message", msg);
			sel = database.update("private_chat", values,
					"status_id=?",
					new String[]{msgID});
			return sel;
		} catch (Exception e) {
			WriteLog.E(TAG, "Sorry, No row Updated, Please try again...");
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
		return sel;
	}


	/*This method is use for get message status of particular message id*/
	public String getMessageStatus(String senderJabberId,
								   String receiverJabberId, String status_id) {
		if (!database.isOpen()) {
			openDataBase();
		}
		Cursor cursor = null;
		// "send" is returned when no row matches or the query throws, so callers cannot tell a
		// missing message from one whose status is "send".
		String status = "send";
		try {
			senderJabberId = ChatUtils.getJabberId(senderJabberId);
			receiverJabberId = ChatUtils.getJabberId(receiverJabberId);

			cursor = database.query("private_chat",
					new String[]{"msg_status"},
					"sender_jabber_id LIKE ? and receiver_jabber_id LIKE ? and status_id=?",
					new String[]{senderJabberId + "%", receiverJabberId + "%", status_id},
					null, null, null);
			// Only the first matching row is read if several share the status_id.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				status = cursor.getString(cursor.getColumnIndex("msg_status"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			if (cursor != null) {
				cursor.close();
				SQLiteDatabase.releaseMemory();
			}
		}
		return status;
	}

	/*This method is using for get total unread chat that is use for generate badge count*/
	public int getTotalBadgeCount() {
		// The current user's id comes from the application object and is compared exactly, without
		// normalisation.
		String userJabberId = chatApplication.getUserJabberId();
		int total_unread_count = 0;
		Cursor cursor = null;
		try {

			if (!database.isOpen()) {
				openDataBase();
			}

			// COUNT always returns exactly one row, so the getCount check always passes and an
			// empty table gives 0.
			String countqry = "select COUNT(receiver_jabber_id) FROM private_chat where is_read='1' and sender_jabber_id=?";
			cursor = database.rawQuery(countqry, new String[]{userJabberId});
			// is_read is compared with the text '1'; SQLite's NUMERIC affinity on is_read converts
			// it, so it matches stored 1 values.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				total_unread_count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			if (cursor != null) {
				cursor.close();
				SQLiteDatabase.releaseMemory();
			}
		}
		return total_unread_count;
	}

	/*This method is using for get total unread count of particular sender wise*/
	public int getTotalBadgeCountofSender(String sender_jabber) {
		// Normalises the id outside the try, so an exception from ChatUtils.getJabberId propagates
		// to the caller.
		String username = ChatUtils.getJabberId(sender_jabber);
		int total_unread_count = 0;
		Cursor cursor = null;
		try {

			if (!database.isOpen()) {
				openDataBase();
			}
			// Counts unread rows across all receivers for any sender id starting with the given
			// one, e.g. "bob" also counts "bobby@host".
			String countqry = "select COUNT(receiver_jabber_id) FROM private_chat where is_read='1' and sender_jabber_id LIKE ?";
			cursor = database.rawQuery(countqry, new String[]{username + "%"});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				total_unread_count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			if (cursor != null) {
				cursor.close();
				SQLiteDatabase.releaseMemory();
			}
		}
		return total_unread_count;
	}


	/**
	 * Despite the parameter name, the value is matched against status_id, so this marks read the
	 * messages with that packet id.
	 */
	public void updateUserUnreadMessage(String sender_jabber_id) {
		try {
			if (!database.isOpen()) {
				openDataBase();
			}

			ContentValues values = new ContentValues();
			values.put("is_read", 0);
			// No % is appended, so LIKE matches only the whole value, ignoring ASCII case; any %
			// or _ inside the argument still acts as a wildcard.
			database.update("private_chat", values,
					"status_id LIKE ?",
					new String[]{sender_jabber_id});

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/**
	 * <h1>deletePrivateChatHistory</h1>
	 * <p>This method is using for remove message chat from particular table</p>
	 * <p>Contact Jabber Id for one to one chat window</p>
	 */
	public long deletePrivateChatHistory(String senderJabberId, String receiverJabberId) {
		// Stays 0 when the delete throws; otherwise the number of removed messages.
		long deleted_rows = 0;
		if (!database.isOpen()) {
			openDataBase();
		}
		try {
			senderJabberId = ChatUtils.getJabberId(senderJabberId);
			receiverJabberId = ChatUtils.getJabberId(receiverJabberId);

			// Deletes the whole conversation in this direction only; rows where the two ids are
			// swapped are kept.
			deleted_rows = database.delete("private_chat",
					"sender_jabber_id LIKE ? and receiver_jabber_id LIKE ?",
					new String[]{senderJabberId + "%", receiverJabberId + "%"});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
		return deleted_rows;
	}

	/**
	 * Deletes one message identified by its packet id within a conversation and returns how many
	 * rows went, 0 or more.
	 */
	public long deleteChatRow(String senderJabberId, String receiverJabberId, String msgID) {
		long deleted_rows = 0;
		if (!database.isOpen()) {
			openDataBase();
		}
		try {
			senderJabberId = ChatUtils.getJabberId(senderJabberId);
			receiverJabberId = ChatUtils.getJabberId(receiverJabberId);

			deleted_rows = database.delete("private_chat",
					"sender_jabber_id LIKE ? and receiver_jabber_id LIKE ? and status_id =?",
					new String[]{senderJabberId + "%", receiverJabberId + "%", msgID});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
		return deleted_rows;
	}


	/**
	 * <h1>getPrivateChatHistory</h1>
	 * <p>This method is using for get message chat from  table</p>
	 *
	 * @param senderJabberId   Current user
	 * @param receiverJabberId Contact Jabber Id
	 * @return ArrayList<PrivateChatModel>
	 */
	public ArrayList<PrivateChatModel> getPrivateChatHistory(String senderJabberId, String receiverJabberId) {
		// Returns an empty list, never null, when nothing matches or the query fails.
		if (!database.isOpen()) {
			openDataBase();
		}
		ArrayList<PrivateChatModel> chatHistoryModels = new ArrayList<PrivateChatModel>();

		Cursor cursor = null;
		try {
			senderJabberId = ChatUtils.getJabberId(senderJabberId);
			receiverJabberId = ChatUtils.getJabberId(receiverJabberId);

			// No ORDER BY is given, so the list order is whatever SQLite returns.
			cursor = database.query("private_chat", new String[]{"*"},
					"sender_jabber_id LIKE ? and receiver_jabber_id LIKE ?",
					new String[]{senderJabberId + "%", receiverJabberId + "%"},
					null, null, null);
			if (cursor.getCount() > 0) {
				SimpleDateFormat writeDate = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.getDefault());

				while (cursor.moveToNext()) {
					PrivateChatModel chatModel = new PrivateChatModel();
					chatModel.setSenderJabberId(cursor.getString(cursor.getColumnIndex("sender_jabber_id")));
					chatModel.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
					chatModel.setReceiverJabberId(cursor.getString(cursor.getColumnIndex("receiver_jabber_id")));
					chatModel.setReceiverName(cursor.getString(cursor.getColumnIndex("receiver_name")));
					chatModel.setChatMessage(cursor.getString(cursor.getColumnIndex("chat_message")));


					chatModel.setChatReceivedTime(cursor.getString(cursor.getColumnIndex("chat_time")));
					chatModel.setCurrentTime(cursor.getString(cursor.getColumnIndex("time_date")));

					// is_read and is_received are read as ints, so 1 from is_read means unread as
					// elsewhere in this class.
					chatModel.setRead(cursor.getInt(cursor.getColumnIndex("is_read")));
					chatModel.setMessageReceived(cursor.getInt(cursor.getColumnIndex("is_received")));
					chatModel.setStatusId(cursor.getString(cursor.getColumnIndex("status_id")));
					chatModel.setMessage_status(cursor.getString(cursor.getColumnIndex("msg_status")));
					chatModel.setChattype(cursor.getString(cursor.getColumnIndex("chat_type")));
					chatModel.setTempID(cursor.getString(cursor.getColumnIndex("temp_id")));
					chatModel.setUpload_status(cursor.getString(cursor.getColumnIndex("upload_status")));
					chatHistoryModels.add(chatModel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			if (cursor != null) {
				cursor.close();
			}
			SQLiteDatabase.releaseMemory();
		}
		return chatHistoryModels;

	}


	/**
	 * <h1>getUnreadMessage</h1>
	 * <p>This method is using for get particular unread message status id for all message.</p>
	 *
	 * @param senderJabberId   For Current user JabberId
	 * @param receiverJabberId For Destination JabberId
	 * @return ArrayList<String>
	 *
	 */
	public ArrayList<String> getUnreadMessage(String senderJabberId,
											  String receiverJabberId) {
		if (!database.isOpen()) {
			openDataBase();
		}
		// Collects status_id values, which can be null for messages that never received a packet
		// id.
		ArrayList<String> statusID = new ArrayList<String>();
		Cursor cursor = null;
		try {
			senderJabberId = ChatUtils.getJabberId(senderJabberId);

			// Only the sender id is normalised; the receiver id is used as passed, followed by %.
			// is_read is matched with LIKE '1'.
			cursor = database.query(
					"private_chat",
					new String[]{"*"},
					"sender_jabber_id LIKE ? and receiver_jabber_id LIKE ? and is_read LIKE ?",
					new String[]{senderJabberId + "%", receiverJabberId + "%", String.valueOf(1)},
					null, null, null);

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					statusID.add(cursor.getString(cursor.getColumnIndex("status_id")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			if (cursor != null) {
				cursor.close();
			}
			SQLiteDatabase.releaseMemory();
		}
		return statusID;
	}


	/**
	 * <h1>getChatUserName</h1>
	 * <p>This method is using for get particular Chat User name</p>
	 *
	 * @param userjabberid Private JabberId
	 * @param isReceiver   Whether to look the user up as receiver or as sender
	 * @return Particular user name
	 */
	public String getChatUserName(String userjabberid, boolean isReceiver) {
		// Stays "" when no row matches or the query fails.
		String userName = "";
		Cursor cursor = null;
		try {
			if (!database.isOpen()) {
				openDataBase();
			}

			userjabberid = ChatUtils.getJabberId(userjabberid);
			// isReceiver picks which id column to search and which name column to return,
			// receiver_name or sender_name, taken from the first matching row.
			if (isReceiver) {

				cursor = database.query("private_chat",
						new String[]{"*"}, "receiver_jabber_id LIKE ?",
						new String[]{userjabberid + "%"}, null, null, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					userName = cursor.getString(cursor.getColumnIndex("receiver_name"));
				}
			} else {

				cursor = database.query("private_chat",
						new String[]{"*"}, "sender_jabber_id LIKE ?",
						new String[]{userjabberid + "%"}, null, null, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					userName = cursor.getString(cursor.getColumnIndex("sender_name"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			if (cursor != null) {
				cursor.close();
			}
			SQLiteDatabase.releaseMemory();
		}
		return userName;
	}

	/**
	 * The id comes from the model, so an id already in the table makes insert return -1 instead of
	 * adding a row.
	 */
	public long insertRecentTable(RecentModel recentModel) {
		long recentIntegerValue = 0;
		if (!database.isOpen()) {
			openDataBase();
		}
		try {
			ContentValues values = new ContentValues();
			values.put("id", recentModel.getId());
			values.put("username", recentModel.getUsername());
			values.put("name", recentModel.getName());
			values.put("image", recentModel.getImage());

			values.put("message", recentModel.getMessage());
			values.put("datetime", recentModel.getDatetime());
			values.put("status", recentModel.getStatus());
			values.put("messagetype", recentModel.getMessagetype());
			// Returns the new row id, -1 when SQLite rejects the row, or 0 when an exception is
			// thrown first.
			recentIntegerValue = database.insert("recent", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
		return recentIntegerValue;
	}

	/*This method use for update the last message, its type and date time of a Recent table entry*/

	public void updateRecentDateTime(String username,String message,String messagetype,String time) {
		// Overwrites the last message, its type and its time on the recent entry.
		if (!database.isOpen()) {
			openDataBase();
		}
		try {
			ContentValues values = new ContentValues();

			values.put("datetime", time);
			values.put("message", message);
			values.put("messagetype", messagetype);
			// Prefix match, so "ann" also updates a row for "anna"; every matching row gets the
			// same values.
			database.update("recent", values, "username LIKE ? ",
					new String[]{username + "%"});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();

		}
	}

	/*This method is using for get the recent user info */
	public int getRecentUserInfo(String username) {

		Cursor cursor = null;
		try {


			// Skips the open check and expects the database field to be open; returns the number
			// of recent rows whose username starts with the argument, 0 if none.
			cursor = database.query("recent",
					new String[]{"*"}, "username LIKE ? ",
					new String[]{username + "%"}, null, null, null);

			if (cursor.getCount() > 0) {
				return cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();

			close();
			SQLiteDatabase.releaseMemory();
		}
		return 0;
	}

	/*This method is using for getting the order by recent list
	* order by descending*/

	public ArrayList<RecentModel> getRecent() {

		// Lists recent chats newest first, leaving out entries with no message.
		if (!database.isOpen()) {
			openDataBase();
		}
		ArrayList<RecentModel> recentModels = new ArrayList<>();

		Cursor cursor = null;
		try {
			// datetime is TEXT, so DESC sorts it as a string; this is chronological only when all
			// values share one sortable format.
			cursor = database.query("recent", new String[]{"*"},
					null, null, null, null, "datetime DESC");
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					RecentModel model = new RecentModel();
					model.setId(cursor.getString(cursor.getColumnIndex("id")));
					model.setUsername(cursor.getString(cursor.getColumnIndex("username")));
					model.setName(cursor.getString(cursor.getColumnIndex("name")));
					model.setImage(cursor.getString(cursor.getColumnIndex("image")));
					model.setMessage(cursor.getString(cursor.getColumnIndex("message")));
					model.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
					model.setStatus(cursor.getString(cursor.getColumnIndex("status")));
					model.setMessagetype(cursor.getString(cursor.getColumnIndex("messagetype")));
					// TextUtils.isEmpty treats both null and "" as empty, so an entry only
					// inserted and never updated with a message is not shown.
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("message"))))
						recentModels.add(model);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			if (cursor != null) {
				cursor.close();
			}
			SQLiteDatabase.releaseMemory();
		}
		return recentModels;
	}

	/*This method is using for delete all favorite table records*/
	public void deleteFav() {
		// Removes every favorite row; insertFavTable can then refill the table.
		if (!database.isOpen()) {
			openDataBase();
		}
		try {

			database.delete("favorite", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
	}


	/**
	 * Returns every favorite except the row whose username equals currentuser; an empty list means
	 * none or a query failure.
	 */
	public ArrayList<FavoriteModel> getFavUserList(String currentuser) {
		ArrayList<FavoriteModel> availableUserList = new ArrayList<>();

		if (!database.isOpen()) {
			openDataBase();
		}
		Cursor cursor = null;
		try {

			// The table name is fixed text and the username is bound as an argument.
			cursor = database.rawQuery("SELECT * FROM " + "favorite"+" where username!=?", new String[]{currentuser});
			if (cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					FavoriteModel contactModel = new FavoriteModel();
					contactModel.setUsername(cursor.getString(cursor.getColumnIndex("username")));

					contactModel.setName(cursor.getString(cursor.getColumnIndex("name")));
					contactModel.setStatus(cursor.getString(cursor.getColumnIndex("status")));
					contactModel.setImage(cursor.getString(cursor.getColumnIndex("image")));
					contactModel.setUserid(cursor.getLong(cursor.getColumnIndex("userid")));
					availableUserList.add(contactModel);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			if (cursor != null) {
				cursor.close();
				SQLiteDatabase.releaseMemory();
			}
		}
		return availableUserList;
	}

	/*This method is using for get perticular fav user*/
	public FavoriteModel getUser(String username) {
		// Returns null both when no favorite has this exact username and when the query fails.
		FavoriteModel user = null;
		if (!database.isOpen()) {
			openDataBase();
		}


		Cursor cursor = null;
		try {

			cursor = database.query("favorite", new String[]{"*"},
					"username=?", new String[]{username}, null, null, null);
			// Only the first matching row is mapped if several share the username.
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				user = new FavoriteModel();
				user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				user.setName(cursor.getString(cursor.getColumnIndex("name")));
				user.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				user.setImage(cursor.getString(cursor.getColumnIndex("image")));
				user.setUserid(cursor.getLong(cursor.getColumnIndex("userid")));
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close();
			if (cursor != null) {
				cursor.close();
				SQLiteDatabase.releaseMemory();
			}

		}
		return user;
	}

	/*This method is using for get particular user image*/
	public String getUserImage(String username) {
		// null when the user is not a favorite, when the stored image is null, or on error.
		String image = null;
		if (!database.isOpen()) {
			openDataBase();
		}
		Cursor cursor = null;

		try {

			cursor = database.query("favorite", new String[]{"image"},
					"username=?", new String[]{username}, null, null, null);
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				image = cursor.getString(cursor.getColumnIndex("image"));


			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close();
			if (cursor != null) {
				cursor.close();
				SQLiteDatabase.releaseMemory();
			}

		}
		return image;
	}

	/**
	 * Inserts each model as its own row without a transaction, so a failure partway keeps the rows
	 * already written.
	 */
	public long insertFavTable(ArrayList<FavoriteModel> lstfav) {
		long recentIntegerValue = 0;
		if (!database.isOpen()) {
			openDataBase();
		}
		try {
			for (int i = 0; i < lstfav.size(); i++) {

				ContentValues values = new ContentValues();
				values.put("id", lstfav.get(i).getId());
				values.put("username", lstfav.get(i).getUsername());
				values.put("name", lstfav.get(i).getName());
				values.put("image", lstfav.get(i).getImage());
				values.put("status", lstfav.get(i).getStatus());
				values.put("userid", lstfav.get(i).getUserid());
				// Only the last insert's result is kept, so the return value is the last row id,
				// -1 if that insert was rejected, or 0 for an empty list.
				recentIntegerValue = database.insert("favorite", null, values);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
		return recentIntegerValue;
	}


	/**
	 * Adds one usage row; the date and time difference are stored as given, and the return is the
	 * new row id, -1 on rejection or 0 on exception.
	 */
	public long insertPageUsage(String date, String timediff,int status) {
		long response = 0;
		if (!database.isOpen()) {
			openDataBase();
		}

		try {
			ContentValues values = new ContentValues();
			values.put("usagedate", date);
			values.put("usagetime", timediff);
			values.put("status", status);

			response = database.insert("usage", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
		return response;
	}

	/*This method is using for update usage history*/
	public void updateDateUsage(String date, String timediff,int status) {
		if (!database.isOpen()) {
			openDataBase();
		}
		try {
			ContentValues values = new ContentValues();
			values.put("usagetime", timediff);
			values.put("status", status);

			// Finds rows by exact date text, so the date must be formatted as it was in
			// insertPageUsage; every row with that date is updated.
			database.update("usage", values, "usagedate =?",
					new String[]{date});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/**
	 * Changes only the status of the usage row with this id; the id string is bound and compared
	 * with the integer key.
	 */
	public void updateDateUsageStatus(String id,int status) {
		if (!database.isOpen()) {
			openDataBase();
		}
		try {
			ContentValues values = new ContentValues();
			values.put("status", status);

			database.update("usage", values, "id =?",
					new String[]{id});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/**
	 * Returns every usage row in SQLite's order, or an empty list on failure.
	 */
	public ArrayList<UsageModel> getUsageList() {
		if (!database.isOpen()) {
			openDataBase();
		}
		ArrayList<UsageModel> model = new ArrayList<>();

		Cursor cursor = null;
		try {
			cursor = database.query("usage", new String[]{"*"},
					null, null, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					UsageModel usage = new UsageModel();

					usage.setUsageDate(cursor.getString(cursor.getColumnIndex("usagedate")));
					usage.setUsageTime(cursor.getString(cursor.getColumnIndex("usagetime")));
					usage.setId(cursor.getInt(cursor.getColumnIndex("id")));
					usage.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

					model.add(usage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			close();

			if (cursor != null) {
				cursor.close();
			}
			SQLiteDatabase.releaseMemory();

		}
		return model;
	}

	/*This method is using for get particular date info*/
	public String getUsageInfo(String date) {
		// Skips the open check and expects an open database; returns the first usagetime stored
		// for the date, or null when none exists or on error.
		String timediff = null;
		Cursor cursor = null;
		try {

			cursor = database.query("usage", new String[]{"usagetime"},
					"usagedate=?", new String[]{date}, null, null,
					null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Column 0 is usagetime, the only column requested.
				timediff = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return timediff;
	}

	/**
	 * <h1>deleteUsage</h1>
	 * <p>This method is using for remove all usage rows whose status is 1</p>
	 *
	 * @return Total rows affected
	 */
	public int deleteUsage() {
		int row = 0;
		if (!database.isOpen()) {
			openDataBase();
		}
		try {
			// Removes only usage rows whose status is 1 and keeps all others.
			row = database.delete("usage",
					"status =?",
					new String[]{String.valueOf(1)});

			WriteLog.D(TAG, "Chat History Successfully Cleared Now..." + row);
		} catch (Exception e) {
			WriteLog.D(TAG, "Chat History Could Not Successfully Cleared Now..." + row);
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
		return row;
	}


	/*This method is using for insert the contact into contact table*/

	public void insertContact(ArrayList<ContactModel> contactModels, HashMap<String, String> contactlist) {

		// contactlist supplies the rows: each key becomes contact_no and its value contact_name.
		if (!database.isOpen()) {
			openDataBase();
		}
		// All inserts share one transaction, so either the whole map is written or, after any
		// exception, none of it is.
		database.beginTransaction();

		try {
			Set<String> contactNumbers = contactlist.keySet();
			for (String key : contactNumbers) {
				System.out.println(key);

				ContentValues values = new ContentValues();
				values.put("contact_no", key);
				// A null value makes toString throw, which skips setTransactionSuccessful and
				// rolls back the whole batch.
				values.put("contact_name", contactlist.get(key).toString());
				database.insert("contact", null, values);
			}
			// Without this call endTransaction would roll back every insert made in the loop.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction runs on both paths and commits only if setTransactionSuccessful was
			// reached.
			database.endTransaction();
			close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/*This method is using for get contact name from number*/
	public String getContactName(String phoneno) {
		// Skips the open check; returns the name of the first contact with this exact number, or
		// null when none exists or on error.
		String contact_name = null;
		Cursor cursor = null;
		try {

			cursor = database.query("contact", new String[]{"contact_name"},
					"contact_no=?", new String[]{phoneno}, null, null,
					null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				contact_name = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return contact_name;
	}

	/**
	 * The argument is matched against contact_name and the first contact_no found is returned.
	 * Returns "" when none matches and null on error.
	 */
	public String getContactNo(String contactName) {
		String contact_no = "";
		Cursor cursor = null;
		try {

			cursor = database.query("contact", new String[]{"contact_no"},
					"contact_name=?", new String[]{contactName}, null, null,
					null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				contact_no = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return contact_no;
	}

	/**
	 * Looks a favorite up by exact display name and returns its username; "" when none matches and
	 * null on error.
	 */
	public String getContactNoFromFavUser(String name) {
		String username = "";
		Cursor cursor = null;
		try {

			// If several favorites share a name, only the first row's username is returned.
			cursor = database.query("favorite", new String[]{"username"},
					"name=?", new String[]{name}, null, null,
					null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				username = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return username;
	}

	/*This method is using for check the requested contact is available in our contact table*/
	public boolean isContactAvail(String phoneno) {
		// Skips the open check; true when at least one contact row has this exact number, false
		// when none does or the query fails.
		Cursor cursor = null;
		try {

			cursor = database.query("contact", new String[]{"contact_name"},
					"contact_no=?", new String[]{phoneno}, null, null,
					null);
			if (cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return false;
	}

	/*This method is using for update the contact name*/
	public void updateContact(ContactModel contactModel) {
		if (!database.isOpen()) {
			openDataBase();
		}
		try {
			ContentValues values = new ContentValues();
			values.put("contact_name", contactModel.getContactName());
			// Renames every contact row with this number, since the table allows duplicate
			// numbers.
			database.update("contact", values, "contact_no =?",
					new String[]{contactModel.getContactNo()});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/*This method use for get current contact user size*/
	public int getContactCount() {
		// Counts all contact rows, duplicates included; 0 for an empty table or a failed query.
		Cursor cursor = null;
		try {


			cursor = database.query("contact",
					new String[]{"*"}, null,
					null, null, null, null);

			// Returning from try still runs finally, so the cursor is closed before the count is
			// returned.
			if (cursor.getCount() > 0) {
				return cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return 0;
	}

	/**
	 * <h1>deleteContact</h1>
	 * <p>This method is using for remove all rows from the contact table</p>
	 *
	 * @return Total rows affected
	 */
	public int deleteContact() {
		int row = 0;
		if (!database.isOpen()) {
			openDataBase();
		}
		try {
			// Passing null as the where clause removes every contact row and returns how many were
			// deleted.
			row = database.delete("contact",
					null,
					null);

			WriteLog.D(TAG, "Chat History Successfully Cleared Now..." + row);
		} catch (Exception e) {
			WriteLog.D(TAG, "Chat History Could Not Successfully Cleared Now..." + row);
			e.printStackTrace();
		} finally {
			close();
			SQLiteDatabase.releaseMemory();
		}
		return row;
	}


}
