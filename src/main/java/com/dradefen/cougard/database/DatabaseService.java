package com.dradefen.cougard.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.bean.LocationNode;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ProfileHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Each public method opens and closes the database itself, and the current user id always comes
 * from UserInfoHolder's profile. If that profile is missing, most methods log the exception and
 * return an empty result.
 */
public class DatabaseService extends DatabaseAccess {
	
	//query
	private static final String QUERY_FRIENDS = "SELECT uid, nickname, headimg, birthday, gender, match_time, active, vip_status, relationship FROM friend WHERE account = ?";
	private static final String QUERY_MESSAGE_HISTORY = "SELECT msgid, sender, receiver, message, time, is_read, extended FROM message WHERE (sender = ? AND receiver = ?) OR (receiver = ? AND sender = ?) ORDER BY time";
	private static final String QUERY_LAST_MESSAGE = "SELECT msgid, sender, receiver, message, time, extended FROM message WHERE msgid IN (SELECT msgid FROM message WHERE (sender = ? AND receiver = ?) OR (sender = ? AND receiver = ?) ORDER BY time DESC LIMIT 1)";
	private static final String QUERY_FRIEND_BY_ID = "SELECT nickname, headimg, birthday, gender, match_time, active, vip_status, relationship FROM friend WHERE uid = ? AND account = ?";
	private static final String QUERY_MESSAGE_BY_ID = "SELECT msgid, sender, receiver, message, time FROM message WHERE msgid = ?";
	
	//where clauses
	private static final String WHERE_CLEAR_MESSAGE_HISTORY = "(sender = ? AND receiver = ?) OR (receiver = ? AND sender = ?)";
	
	//update
	private static final String CLAUSE_MARK_READ_FOR_USER = "sender = ? AND receiver = ? AND is_read = 0";
	
	public DatabaseService(Context context) {
		super(context);		
	}
	
	/**
	 * Store chat message into table message
	 * @param msg the chat message to be stored
	 */
	public long storeMessage(ChatMessage msg) {
		//check if the message is valid
		if (CommonUtil.empty(msg)) {
			return -1;
		}
		
		//if a message with same id is already exist, never overwrite it
		int msgId = msg.getId();
		// An id of 0 skips the duplicate lookup, so such messages are always written.
		// getMessageById opens and closes the database itself, so this check has to run before
		// this method opens it.
		if (msgId != 0 && getMessageById(msgId) != null) {
			return -1;
		}
		
		long newId = -1;
		try {
			openDatabase();
			mDatabase.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put("msgid", msg.getId());
			values.put("sender", msg.getSender());
			values.put("receiver", msg.getReceiver());
			values.put("message", msg.getMessage());
			values.put("time", msg.getTime());
			//1 - read or sent, -1 - sending failed, 0 - otherwise
			values.put("is_read", (msg.getStatus() == ChatMessage.Status.READED || msg.getStatus() == ChatMessage.Status.SENDED) ? 1
												: (msg.getStatus() == ChatMessage.Status.SENDED_FAIL) ? -1 : 0);
			// Every message gets a "type" key. Types 3, 5 and 6 add extra keys, and any other type
			// stores only "type". Readers fall back to type 1 when the key is missing.
			JSONObject extendedInfo = new JSONObject();
			extendedInfo.put("type", msg.getType());
			switch (msg.getType()) {
			case 3:
				extendedInfo.put("voice_length", msg.getMediaTimeLength());
				break;
			case 5:
				extendedInfo.put("address", msg.getAddress());
				extendedInfo.put("latitude", msg.getLatitude());
				extendedInfo.put("longitude", msg.getLongitude());
				break;
			case 6:
				extendedInfo.put("voice_length", msg.getMediaTimeLength());
				extendedInfo.put("width", msg.getMediaWidth());
				extendedInfo.put("height", msg.getMediaHeight());
				break;
			}
			values.put("extended", extendedInfo.toString());
			// replace() returns the new row id, or -1 when SQLite rejects the row. That -1 matches
			// the other failure returns.
			newId = mDatabase.replace("message", null, values);
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			// The transaction is never marked successful on this path, so endTransaction in
			// finally rolls back any partial write.
			Log.w(TAG, "Insert message failed, message: " + msg.getMessage() + "sender: " + msg.getSender());
			return -1;
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
		
		return newId;
	}
	
	/**
	 * Retrieve a chat message by id
	 * @param msgId id of the chat message
	 */
	public ChatMessage getMessageById(int msgId) {
		Cursor cursor = null;
		try {
			openDatabase();
			String[] args = { new Integer(msgId).toString() };
			cursor = mDatabase.rawQuery(QUERY_MESSAGE_BY_ID, args);
			
			// Only the five base columns are filled. Status, type and extended fields stay at
			// ChatMessage defaults.
			if (cursor != null && cursor.moveToNext()) {
				ChatMessage msg = new ChatMessage(cursor.getInt(0),
												cursor.getString(1),
												cursor.getString(2),
												cursor.getString(3),
												cursor.getString(4));
				
				return msg;
			}
		} catch (Exception e) {
			Log.e(TAG, "Get message by id " + msgId + " failed: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return null;
	}
	
	/**
	 * Get last message of a chat for chat history list
	 * @param otherId the uid of another user taking part of the chat
	 */
	public ChatMessage getLastMessage(String otherId) {
		Cursor cursor = null;
		try {
			openDatabase();
			// The four args pair with the two OR branches: other to current user, then current
			// user to other.
			String[] args = { otherId, 
							UserInfoHolder.getInstance().getProfile().getId(),
							UserInfoHolder.getInstance().getProfile().getId(),
							otherId };
			cursor = mDatabase.rawQuery(QUERY_LAST_MESSAGE, args);
			
			if (cursor != null && cursor.moveToNext()) {
				// Only the type is restored here. Status and the media or location fields stay at
				// ChatMessage defaults.
				ChatMessage msg = new ChatMessage(cursor.getInt(0),
												cursor.getString(1),
												cursor.getString(2),
												cursor.getString(3),
												cursor.getString(4));
				try {
					JSONObject extendedInfo = new JSONObject(cursor.getString(5));
					msg.setType(extendedInfo.optInt("type", 1));
				} catch (Exception e) {
					Log.e(TAG, "Parse extra info of last message failed, msgid:" + msg.getId(), e);
				}

				return msg;
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed get message for " + otherId + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		
		return null;
	}
	
	/**
	 * Get chat message history between current user and another user
	 * @param otherId the uid of another user
	 */
	public List<ChatMessage> getChatMessageHistory(String otherId) {
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		Cursor cursor = null;
		try {
			openDatabase();
			String[] args = { UserInfoHolder.getInstance().getProfile().getId(),
							otherId,
							UserInfoHolder.getInstance().getProfile().getId(),
							otherId };
			cursor = mDatabase.rawQuery(QUERY_MESSAGE_HISTORY, args);
			
			// Rows come back oldest first (ORDER BY time). The list is empty, never null, on
			// failure.
			if (cursor != null) {
				while(cursor.moveToNext()) {
					ChatMessage msg = new ChatMessage(cursor.getInt(0),
													cursor.getString(1),
													cursor.getString(2),
													cursor.getString(3),
													cursor.getString(4));
					// The is_read code maps back as 1 to READED, -1 to SENDED_FAIL and anything
					// else to UNREAD. A message stored as SENDED (code 1) therefore comes back as
					// READED, not SENDED.
					msg.setStatus(cursor.getInt(5) == 1 ? ChatMessage.Status.READED : cursor.getInt(5) == -1 ? ChatMessage.Status.SENDED_FAIL : ChatMessage.Status.UNREAD);
					try {
						JSONObject extendedInfo = new JSONObject(cursor.getString(6));
						// Missing keys fall back to defaults: type 1, voice_length 1, width and
						// height 0. Latitude and longitude fall back to NaN.
						int type = extendedInfo.optInt("type", 1);
						msg.setType(type);
						switch (type) {
						case 3:
							msg.setMediaTimeLength(extendedInfo.optInt("voice_length", 1));
							break;
						case 5:
							msg.setAddress(extendedInfo.optString("address"));
							msg.setLatitude(extendedInfo.optDouble("latitude"));
							msg.setLongitude(extendedInfo.optDouble("longitude"));
							break;
						case 6:
							msg.setMediaTimeLength(extendedInfo.optInt("voice_length", 1));
							msg.setMediaWidth(extendedInfo.optInt("width"));
							msg.setMediaHeight(extendedInfo.optInt("height"));
							break;
						}
					} catch (Exception e) {
						// The message is still added with whatever type and status were set before
						// parsing failed.
						Log.e(TAG, "Parse extra info of history failed, msgid:" + msg.getId(), e);
					}
					messages.add(msg);
				}
			} 
		} catch (Exception e) {
			Log.e(TAG, "Get chat history with " + otherId + " failed: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}

		return messages;
	}
	
	/**
	 * Clear chat message history between current user and another user
	 * @param otherId the uid of another user
	 */
	public void clearChatMessageHistory(String otherId) {
		try {
			openDatabase();
			mDatabase.beginTransaction();
			String[] args = { UserInfoHolder.getInstance().getProfile().getId(),
							otherId,
							UserInfoHolder.getInstance().getProfile().getId(),
							otherId };
			// This deletes both directions of the conversation in one transaction.
			mDatabase.delete("message", WHERE_CLEAR_MESSAGE_HISTORY, args);
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "Clear chat message history with " + otherId + " failed: " + e.getMessage());
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}
	
	/**
	 * Mark all unread message as read from a specific user
	 * @param senderId the uid of the sender to filter
	 */
	public void markReadForUser(String senderId) {
		try {
			openDatabase();
			
			ContentValues values = new ContentValues();
			values.put("is_read", 1);
			
			mDatabase.beginTransaction();
			String[] args = { senderId, UserInfoHolder.getInstance().getProfile().getId() };
			// Only rows still at 0 change. Failed sends (-1) and messages the current user sent to
			// senderId keep their code.
			mDatabase.update("message", values, CLAUSE_MARK_READ_FOR_USER, args);
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "Mark read for " + senderId + " failed: " + e.getMessage());
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}
	
	/**
	 * Set the read state of a specific chat message
	 * @param msgId the id of the chat message
	 * @param read the read state to store
	 */
	public void markReadForMessage(String msgId, int read) {
		try {
			openDatabase();
			
			ContentValues values = new ContentValues();
			values.put("is_read", read);
			
			String[] args = { msgId };
			mDatabase.beginTransaction();
			// read is stored as given. Readers treat 1 as read, -1 as failed, and other values as
			// unread.
			mDatabase.update("message", values, "msgid = ?", args);
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "Mark read for message #" + msgId + " failed: " + e.getMessage());
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}
	
	
	/**
	 * Retrieve all friends for the current user
	 * @return the friends of the current user
	 */
	public List<Friend> getAllFriends() {
		// The list is empty, never null, when the query fails or the user has no friends.
		List<Friend> friends = new ArrayList<Friend>();
		Cursor cursor = null;
		try {
			openDatabase();
			String[] args = { UserInfoHolder.getInstance().getProfile().getId() };
			cursor = mDatabase.rawQuery(QUERY_FRIENDS, args);
			
			if (cursor != null) {
				while(cursor.moveToNext()) {
					Friend friend = new Friend(cursor.getString(0),
							cursor.getString(1),
							cursor.getString(2),
							cursor.getInt(4));
					friend.setMatchTime(cursor.getString(5));
					// The active column holds the Friend.Status value, and relationship (index 8)
					// feeds setSuperLike.
					friend.setStatus(Friend.Status.valueOf(cursor.getInt(6)));
					friend.setVipStatus(cursor.getInt(7));
					friend.setSuperLike(cursor.getInt(8));
					
					// Age is derived from the birthday column (index 3), which the row constructor
					// does not take.
					friend.setAge(ProfileHelper.getAge(cursor.getString(3)));
					
					friends.add(friend);
				}
			} 
		} catch (Exception e) {
			Log.e(TAG, "Get all friends failed: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}

		return friends;
	}
	
	/**
	 * Check if a user is current user's friend
	 * @param uid
	 * @return true if the user is a friend or false if not
	 */
	public boolean isFriend(String uid) {
		return (getFriend(uid) != null);
	}
	
	
	
	/**
	 * Check if a friend is locked
	 * @param uid
	 * @return true if the user is not a friend or only a temporary one
	 */
	public boolean isFriendLock(String uid) {
		Friend friend = getFriend(uid);
		// A missing friend and a TEMP friend both count as locked.
		return (friend == null || friend.getStatus() == Friend.Status.TEMP);
	}
	
	
	/**
	 * Get status of a friend
	 * @param uid uid of the friend
	 * @return status of the friend or Status.TEMP if not a friend
	 */
	public Friend.Status getFriendStatus(String uid) {
		Friend friend = getFriend(uid);
		// Callers cannot tell a missing friend from a TEMP one by this result.
		return friend == null ? Friend.Status.TEMP : friend.getStatus();
	}
	
	
	/**
	 * Get a friend by uid
	 * @param uid uid of the friend
	 * @return the friend or null if not exist
	 */
	public Friend getFriend(String uid) {
		Cursor cursor = null;
		try {
			openDatabase();
			String[] args = { uid, UserInfoHolder.getInstance().getProfile().getId() };
			cursor = mDatabase.rawQuery(QUERY_FRIEND_BY_ID, args);
			
			if (cursor != null && cursor.moveToNext()) {
				Friend friend = new Friend(uid,
						cursor.getString(0),
						cursor.getString(1),					
						cursor.getInt(3));

				// Indexes here are one lower than in getAllFriends, because this query has no uid
				// column.
				friend.setMatchTime(cursor.getString(4));	
				friend.setStatus(Friend.Status.valueOf(cursor.getInt(5)));
				friend.setVipStatus(cursor.getInt(6));
				friend.setSuperLike(cursor.getInt(7));
				
				friend.setAge(ProfileHelper.getAge(cursor.getString(2)));
				
				return friend;
			}
		} catch (Exception e) {
			Log.e(TAG, "Get friend by id " + uid + " failed: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return null;
	}
	
	/**
	 * Store a friend into the database
	 * @param friend the friend to be stored
	 */
	public void storeFriend(Friend friend) {
		try {
			openDatabase();
			mDatabase.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put("uid", friend.getId());
			values.put("account", UserInfoHolder.getInstance().getProfile().getId());
			values.put("nickname", friend.getNickname());
			values.put("gender", friend.getGender());
			values.put("vip_status", friend.getVipStatus());
			// getStatus() must not be null here. Otherwise the exception is logged and nothing is
			// stored.
			values.put("active", friend.getStatus().getValue());

			if (!CommonUtil.empty(friend.getHeadImage())) {
				values.put("headimg", friend.getHeadImage());
			}
			
			if (!CommonUtil.empty(friend.getMatchTime())) {
				values.put("match_time", friend.getMatchTime());
			}
			
			// replace() deletes any row that conflicts on a unique key before inserting. Columns
			// not put here (birthday, relationship, and headimg or match_time when empty) get
			// their column defaults rather than keeping earlier values.
			mDatabase.replace("friend", null, values);
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "Save friend " + friend.getNickname() + " failed: " + e.getMessage());
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}
	
	/**
	 * Delete a friend
	 * @param uid uid of the friend to be deleted
	 */
	public boolean deleteFriend(String uid) {
		// Only SQLException is caught. true is returned even when no row matched uid.
		try {
			openDatabase();				
			mDatabase.beginTransaction();
			String[] args = { uid, UserInfoHolder.getInstance().getProfile().getId() };
			mDatabase.delete("friend", "uid = ? AND account = ?", args);
			mDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(TAG, "Delete friend failed, uid=" + uid + " reason: " + e.getMessage());
			return false;
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}

		return true;
	}

	
	public void unlockFriend(String uid) {
		try {
			openDatabase();
			
			ContentValues values = new ContentValues();
			// 1 is the active value that Friend.Status.valueOf reads back.
			values.put("active", 1);
			
			mDatabase.beginTransaction();
			String[] args = { uid, UserInfoHolder.getInstance().getProfile().getId() };
			mDatabase.update("friend", values, "uid = ? AND account = ?", args);
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "Unlock friend  id#" + uid + " failed: " + e.getMessage());
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}
	
	/**
	 * Update a friend
	 * @param friend the friend that contains updated info
	 */
	public void updateFriend(Friend friend) {
		try {
			openDatabase();
			
			ContentValues values = new ContentValues();
			values.put("nickname", friend.getNickname());
			values.put("headimg", friend.getHeadImage());
			values.put("vip_status", friend.getVipStatus());
			// The super-like flag is written to the relationship column that getFriend reads back.
			values.put("relationship", friend.getSuperLike());
			
			mDatabase.beginTransaction();
			String[] args = { friend.getId(), UserInfoHolder.getInstance().getProfile().getId() };
			mDatabase.update("friend", values, "uid = ? AND account = ?", args);
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "update friend  id#" + friend.getId() + " failed: " + e.getMessage());
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}
	
	
	/**
     * Get a country/state/city's name from the id
     * @param id id of the country/state/city
     * @param table table name of the country/state/city
     * @return the name of the country/state/city with this id
     */
	public String getNameById(String id,String table){
    	String ret = "";
    	if(id==null || "".equals(id)){
    		return ret;
    	}
    	// The table name is concatenated into the SQL, while only the id is bound. The table must
    	// have "id" and "name" columns.
    	String sql = "SELECT * FROM " + table +" WHERE id = ?";
    	Cursor cursor = null;
    	// No catch here: query errors propagate to the caller after the cursor and database are
    	// closed.
    	try {
			openDatabase();
			String[] args = {id};
			cursor = mDatabase.rawQuery(sql, args);
			if(cursor!=null){
				// If several rows match, the name from the last row is kept. If none match, the
				// result stays "".
				while(cursor.moveToNext()){
					ret = cursor.getString(cursor.getColumnIndex("name"));
					
				}
				cursor.close();
			}
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			closeDatabase();
		}
		return ret;
    }
  
    /**
     * Get all countries from database
     * @return the list of all countries
     */
    public List<LocationNode> getAllCountries() {
    	List<LocationNode> countries = new ArrayList<LocationNode>();
    	Cursor cursor = null;
		try {
			openDatabase();
			// Rows come back sorted by name. Each node carries id, name and iso.
			String sql = "SELECT * FROM country ORDER BY name";
			cursor = mDatabase.rawQuery(sql, null);
			if(cursor!=null){
				while(cursor.moveToNext()){
					LocationNode country = new LocationNode();
					country.id = cursor.getString(cursor.getColumnIndex("id"));
					country.name = cursor.getString(cursor.getColumnIndex("name"));
					country.iso = cursor.getString(cursor.getColumnIndex("iso"));
					countries.add(country);
				}
			}
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			closeDatabase();
		}
    	return countries;
    }
    
    /**
     * Get all state or city by their country id/ state id
     * @param id country id for state, state id for city
     * @param table table name of the states or cities
     * @return the states or cities under this parent
     */
    public List<LocationNode> getAllStateOrCities(String id,String table){
    	List<LocationNode> nodes = new ArrayList<LocationNode>();
    	if(CommonUtil.empty(id)){
    		return nodes;
    	}
    	// The table "state" is filtered by country_id, and any other table name by state_id.
    	String columnName = (table.equals("state"))?"country_id":"state_id";
    	String sql = "SELECT * FROM " + table + " WHERE "+columnName+" = ? ORDER BY name";
    	Cursor cursor = null;
    	try {
			openDatabase();
			String[] args = {id};
			cursor = mDatabase.rawQuery(sql, args);
			if(cursor!=null){
				while(cursor.moveToNext()){
					LocationNode node = new LocationNode();
					node.id = cursor.getString(cursor.getColumnIndex("id"));
					node.name = cursor.getString(cursor.getColumnIndex("name"));
					// parent is the id passed in, not a column read from the row.
					node.parent = id;
					nodes.add(node);
				}
			}
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			closeDatabase();
		}

    	return nodes;
    }
    
    /**
     * Get a country by its iso code
     * @param iso iso code of the country
     * @return the corresponding country or null
     */
    public LocationNode getCountryFromCode(String iso) {
    	if(CommonUtil.empty(iso)){
    		return null;
    	}
    	LocationNode country = new LocationNode();;
    	Cursor cursor = null;
		try {
			openDatabase();
			String sql = "SELECT * FROM country WHERE iso = ?";
			String[] args = {iso};
			cursor = mDatabase.rawQuery(sql, args);
			if(cursor!=null){
				if(cursor.moveToNext()){
					country.id = cursor.getString(cursor.getColumnIndex("id"));
					country.name = cursor.getString(cursor.getColumnIndex("name"));
					country.iso = iso;
				}
				cursor.close();
			}
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			closeDatabase();
		}
    	// When no row matches, an empty LocationNode is returned, not null. null is returned only
    	// for an empty iso.
    	return country;
    }
    
    /**
     * column names the parent-id column read into node.parent. Only the first row with a matching
     * name is used, and with no match an empty node comes back. null is returned only for an empty
     * name.
     */
    public LocationNode getStateOrCityFromName(String name,String table,String column){
    	if(CommonUtil.empty(name)){
    		return null;
    	}
    	LocationNode node = new LocationNode();
    	String sql = "SELECT * FROM " + table + " WHERE name = ?";
    	Cursor cursor = null;
    	try {
			openDatabase();
			String[] args = {name};
			cursor = mDatabase.rawQuery(sql, args);
			if(cursor!=null){
				if(cursor.moveToNext()){
					node.id = cursor.getString(cursor.getColumnIndex("id"));
					node.name = name;
					node.parent = cursor.getString(cursor.getColumnIndex(column));
				}
				cursor.close();
			}
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			closeDatabase();
		}
    	return node;
    }
	
	/**
	 * Clear the entire database 
	 */
	public void clearDatabase() {
		try {
			openDatabase();
			// There is no transaction here. If the second delete fails, friends are already gone
			// while messages remain. Only SQLException is caught.
			mDatabase.delete("friend", null, null);
			mDatabase.delete("message", null, null);
		} catch (SQLException e) {
			Log.e(TAG, "Clear database failed: " + e.getMessage());
		} finally {			
			closeDatabase();
		}
	}
}
