/*
 * Holds the names used for the app's SQLite database: the file name and version, five table names,
 * their column names, and one CREATE TABLE statement per table built by concatenating those
 * constants. The fields are package-private, so only code in this package can read them. Every
 * statement uses IF NOT EXISTS, so running it against a database that already has the table leaves
 * that table as it is.
 */
package com.calraro.database;

/**
 * Only static constants; nothing here opens or changes the database.
 */
public class DBUtils {

	// Database Version
	static final int DATABASE_VERSION = 1;
	// Database Name
	static final String DATABASE_NAME = "calraro.db";

	// Table contact
	static final String TABLE_CONTACT = "contact";

	// Table private chat
	static final String TABLE_PRIVATE_CHAT = "private_chat";

	// Table recent chat
	static final String TABLE_RECENT_CHAT = "recent";

	// Table usage
	static final String TABLE_USAGE = "usage";

	//table favorite
	static final String TABLE_FAVORITE_CHAT="favorite";
	// Table Columns names
	static final String TABLE_COLUMN_ID = "id";

	// Table contact column names
	static final String COLUMN_CONTACT_NO = "contact_no";
	/**
	 * The contact table has just these two columns and no primary key, so it can hold duplicate
	 * numbers.
	 */
	static final String COLUMN_CONTACT_NAME = "contact_name";

	// Table private chat column names
	static final String COLUMN_SENDER_JABBER_ID = "sender_jabber_id";
	/**
	 * Besides these named columns, the private chat statement writes its "id INTEGER PRIMARY KEY"
	 * column as a literal rather than using TABLE_COLUMN_ID.
	 */
	static final String COLUMN_RECEIVER_JABBER_ID = "receiver_jabber_id";
	static final String COLUMN_RECEIVER_NAME = "receiver_name";
	static final String COLUMN_SENDER_NAME = "sender_name";
	static final String COLUMN_CHAT_MESSAGE = "chat_message";
	/**
	 * Read and received flags are NUMERIC columns; nothing in this class fixes which values they
	 * take.
	 */
	static final String COLUMN_IS_READ = "is_read";
	static final String COLUMN_IS_RECEIVED = "is_received";
	static final String COLUMN_CHAT_TIME = "chat_time";
	/**
	 * Declared DATETIME, which SQLite gives NUMERIC affinity, while chat_time is plain TEXT. In
	 * the create statement this column comes after msg_status.
	 */
	static final String COLUMN_CHAT_TIME_DATE = "time_date";
	static final String COLUMN_STATUS_ID = "status_id";
	static final String COLUMN_MSG_STATUS = "msg_status";
	static final String COLUMN_CHAT_TYPE = "chat_type";
	
	/**
	 * The three upload columns are the last in the private chat statement; is_upload is the only
	 * INTEGER among them.
	 */
	static final String COLUMN_UPLOAD_STATUS = "upload_status";
	static final String COLUMN_UPLOAD_TEMP_ID = "temp_id";
	static final String COLUMN_UPLOAD_IS_UPLOAD = "is_upload";

	// recent chat
	static final String COLUMN_RECENT_CHAT_ID = "id";
	/**
	 * The recent, usage and favorite tables each name their key "id" through their own constant,
	 * declared INTEGER PRIMARY KEY, which in SQLite aliases the rowid.
	 */
	static final String COLUMN_RECENT_CHAT_USERNAME = "username";
	static final String COLUMN_RECENT_CHAT_NAME = "name";
	static final String COLUMN_RECENT_CHAT_IMAGE = "image";
	static final String COLUMN_RECENT_CHAT_MESSAGE = "message";
	static final String COLUMN_RECENT_CHAT_DATETIME = "datetime";
	static final String COLUMN_RECENT_CHAT_STATUS = "status";
	/**
	 * RecentAdapter compares these values ignoring case and renders any other type's message as
	 * HTML.
	 */
	static final String COLUMN_RECENT_CHAT_MESSAGE_TYPE = "messagetype";// file,image,location,video or text

	// usage
	static final String COLUMN_USAGE_ID = "id";
	/**
	 * Date and time are stored as separate TEXT columns, so any ordering on them is textual.
	 */
	static final String COLUMN_USAGE_DATE = "usagedate";
	static final String COLUMN_USAGE_Time = "usagetime";
	/**
	 * The usage status is INTEGER, whereas the recent and favorite status columns are TEXT.
	 */
	static final String COLUMN_USAGE_STATUS = "status";

	static final String COLUMN_FAV_ID = "id";
	static final String COLUMN_FAV_NAME = "name";
	static final String COLUMN_FAV_STATUS = "status";
	static final String COLUMN_FAV_IMAGE = "image";
	static final String COLUMN_FAV_USERNAME = "username";
	/**
	 * userid is the favorite table's only INTEGER column apart from its key, while username, name,
	 * image and status are TEXT.
	 */
	static final String COLUMN_FAV_USERID = "userid";
	// Private chat table create statement
	static final String DB_CREATE_PRIVATE_CHAT_HISTORY = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_PRIVATE_CHAT
			+ " (id INTEGER PRIMARY KEY, "
			+ COLUMN_SENDER_JABBER_ID
			+ " TEXT, "
			+ COLUMN_RECEIVER_JABBER_ID
			+ " TEXT, "
			+ COLUMN_RECEIVER_NAME
			+ " TEXT, "
			+ COLUMN_SENDER_NAME
			+ " TEXT, "
			+ COLUMN_CHAT_MESSAGE
			+ " TEXT, "
			+ COLUMN_IS_READ
			+ " NUMERIC, "
			+ COLUMN_IS_RECEIVED
			+ " NUMERIC, "
			+ COLUMN_CHAT_TIME
			+ " TEXT, "
			
			+ COLUMN_STATUS_ID
			+ " TEXT, "
			+ COLUMN_MSG_STATUS
			+ " TEXT,"
			+ COLUMN_CHAT_TIME_DATE
			+ " DATETIME, "
			+ COLUMN_CHAT_TYPE
			+ " TEXT,"
			+ COLUMN_UPLOAD_STATUS
			+ " TEXT,"
			+ COLUMN_UPLOAD_TEMP_ID
			+ " TEXT,"
			+ COLUMN_UPLOAD_IS_UPLOAD
			+ " INTEGER)"
			;

	// contact table create statement
	static final String DB_CREATE_CONTACT = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_CONTACT + " (" + COLUMN_CONTACT_NO + " TEXT,"
			+ COLUMN_CONTACT_NAME + " TEXT" + " )";

	/**
	 * datetime is TEXT here, so sorting recent chats by it orders strings, not timestamps.
	 */
	static final String DB_CREATE_RECENT_CHAT = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_RECENT_CHAT + " (" + COLUMN_RECENT_CHAT_ID
			+ " INTEGER PRIMARY KEY, " + COLUMN_RECENT_CHAT_USERNAME + " TEXT,"
			+ COLUMN_RECENT_CHAT_NAME + " TEXT, " + COLUMN_RECENT_CHAT_IMAGE
			+ " TEXT, " + COLUMN_RECENT_CHAT_MESSAGE + " TEXT, "
			+ COLUMN_RECENT_CHAT_DATETIME + " TEXT," + COLUMN_RECENT_CHAT_STATUS
			+ " TEXT," + COLUMN_RECENT_CHAT_MESSAGE_TYPE + " TEXT)";

	// usage table create statement
	static final String DB_CREATE_USAGE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_USAGE + " (" + COLUMN_USAGE_ID
			+ " INTEGER PRIMARY KEY," + COLUMN_USAGE_DATE
			+ " TEXT , " + COLUMN_USAGE_Time + " TEXT, " + COLUMN_USAGE_STATUS
			+ " INTEGER)";

	// Favorite table create statement
		static final String DB_CREATE_FAVORITE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_FAVORITE_CHAT
				+ " (" + COLUMN_FAV_ID + " INTEGER PRIMARY KEY, "
				+  COLUMN_FAV_USERNAME
				+ " TEXT,"
				+  COLUMN_FAV_NAME
				+ " TEXT, "
				+ COLUMN_FAV_IMAGE
				+ " TEXT, "
				+ COLUMN_FAV_STATUS
				+ " TEXT,"
				+ COLUMN_FAV_USERID
				+ " INTEGER)"
			;

}
