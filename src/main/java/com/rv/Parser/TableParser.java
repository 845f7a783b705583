/*
 * Turns server JSON replies and caller-built Bundles into rows of the local SQLite tables,
 * building one ContentValues map per row and handing it to the DatabaseManager. ParserCommandCode
 * sends a numeric code to LoginRequestParser or RefreshRequestParser, which reach the database
 * through the static mContext that SetContext must set first. The other methods reach it through
 * SmartDeviceBaseApplication.GetDatabaseManager(), and none of them reads its Context parameter.
 * SignInRequestParser and RefreshReqParser walk nested JSON arrays, pack each element into a
 * Bundle and pass it to single-row writers such as AddSharedPatientTableParser,
 * AddSharedPatientData, AddSharedBodyTempValues, AddPatientTableParser and AddNoteValues. Values
 * are mostly read without null checks, so a missing JSON key or Bundle entry surfaces as a
 * NullPointerException from toString() or trim().
 */
package com.rv.Parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;

import com.rv.Managers.DatabaseManager;
import com.rv.Managers.NetworkManager;
import com.rv.Managers.ResourceManager;
import com.rv.ScreenActivity.SmartDeviceBaseApplication;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * All members are static, so every caller shares the one mContext field and no instance state
 * exists.
 */
public class TableParser {
    //Choice Codes

    public static final int LOGIN_RESPONSE = 1;
    /**
     * Choice codes accepted by ParserCommandCode: LOGIN_RESPONSE (1) selects LoginRequestParser
     * and REFRESH_MY_DEVICES (2) selects RefreshRequestParser.
     */
    public static final int REFRESH_MY_DEVICES = 2;
    /**
     * Context handed to ResourceManager.GetInstance by LoginRequestParser and
     * RefreshRequestParser. It is read at call time, so SetContext must run before either parser,
     * and the value stays shared by all callers until ResetContext clears it.
     */
    public static Context mContext;

    /**
     * Stores the context used by the two JSON table parsers; a later call replaces the earlier
     * value for every caller.
     */
    public static void SetContext(Context _mContext) {
        mContext = _mContext;
    }

    /**
     * Drops the stored reference; after this, LoginRequestParser and RefreshRequestParser pass
     * null to ResourceManager.GetInstance until SetContext is called again.
     */
    public static void ResetContext() {
        mContext = null;
    }

    /**
     * Routes raw response text to the parser for the given choice code and returns that parser's
     * result. Example: ParserCommandCode(2, json) runs RefreshRequestParser(json). A code other
     * than 1 or 2 matches no case, so nothing is parsed and the initial false is returned.
     */
    public static boolean ParserCommandCode(int mChoice, String mDataToBeParsed) {
        boolean mResult = false;
        switch (mChoice) {
            case REFRESH_MY_DEVICES:
                mResult = RefreshRequestParser(mDataToBeParsed);
                break;
            case LOGIN_RESPONSE:
                mResult = LoginRequestParser(mDataToBeParsed);
                break;
        }
        return mResult;
    }

    /**
     * Stores a full login reply. It writes one user_table row from the top-level fields, then one
     * row per element of device_list, shared_device_list, tag_attachments, device_watchlist,
     * sharelist and watchlist_inbox, in that order, into device_table, shared_tags,
     * tag_attachments, watchlist, sharelist and inbox. Unlike RefreshRequestParser it deletes
     * nothing first. It returns true whenever it reaches the end, because insert results are only
     * logged; a missing key or array throws before the return.
     */
    public static boolean LoginRequestParser(String mData) {
        DatabaseManager mDatabaseManager = (DatabaseManager) ResourceManager.GetInstance(ResourceManager.DATABASE_RESOURCE, mContext);
        JSONParser mJSONParser = new JSONParser();
        Object mObject = null;
        try {
            mObject = mJSONParser.parse(mData);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A ParseException is only printed, which leaves mObject null. The cast then yields null,
        // so the first get below throws NullPointerException instead of the method returning
        // false.
        JSONObject mJSONObject = (JSONObject) mObject;
        // One ContentValues is reused for every row. Each loop clears it first, so after the user
        // insert the map's four user columns are dropped and the first device row carries only its
        // five device columns.
        ContentValues mContentValues = new ContentValues();
        // Every value is stored as its toString() text, so JSON numbers and booleans arrive in the
        // table as strings such as "1" or "true".
        mContentValues.put("user_id", mJSONObject.get("user_id").toString());
        mContentValues.put("username", mJSONObject.get("username").toString());
        mContentValues.put("firstname", mJSONObject.get("firstname").toString());
        mContentValues.put("lastname",  mJSONObject.get("lastname").toString());
        // The user_table insert result is only logged and never changes the return value.
        int mInsertResult = mDatabaseManager.InsertOperation("user_table", mContentValues);
        Log.d("usertable_inserted", "" + mInsertResult);
        // json-simple's get returns null for an absent key, so a reply without device_list throws
        // at size(). An empty array simply inserts nothing.
        JSONArray mJSONArray = (JSONArray) mJSONObject.get("device_list");

        // Each device_list element must hold all five keys. A missing one throws on toString(),
        // and rows inserted before it stay in place because nothing in this method wraps the
        // inserts in a transaction.
        for (int mIndex = 0; mIndex < mJSONArray.size(); mIndex++) {
            mContentValues.clear();
            JSONObject _mJSONObject = (JSONObject) mJSONArray.get(mIndex);
            mContentValues.put("device_name", _mJSONObject.get("device_name").toString());
            mContentValues.put("mac_id", _mJSONObject.get("mac_id").toString());
            mContentValues.put("is_authenticated", _mJSONObject.get("is_authenticated").toString());
            mContentValues.put("tx_power", _mJSONObject.get("tx_power").toString());
            mContentValues.put("is_hidden", _mJSONObject.get("is_hidden").toString());
            int _mInsertResult = mDatabaseManager.InsertOperation("device_table", mContentValues);
            Log.d("devicetable_inserted", "" + _mInsertResult);
        }

        JSONArray mJSONArray_shared_tags = (JSONArray) mJSONObject.get("shared_device_list");
        for (int mIndex = 0; mIndex < mJSONArray_shared_tags.size(); mIndex++) {
            mContentValues.clear();
            JSONObject _mJSONObject = (JSONObject) mJSONArray_shared_tags.get(mIndex);
            // shared_tags rows record both sides of a share (shared_by and shared_to, each with a
            // name and an id), plus is_owner and the server timestamp.
            mContentValues.put("mac_id", _mJSONObject.get("mac_id").toString());
            mContentValues.put("device_name", _mJSONObject.get("device_name").toString());
            mContentValues.put("shared_by", _mJSONObject.get("shared_by").toString());
            mContentValues.put("shared_by_id", _mJSONObject.get("shared_by_id").toString());
            mContentValues.put("shared_to", _mJSONObject.get("shared_to").toString());
            mContentValues.put("shared_to_id", _mJSONObject.get("shared_to_id").toString());
            mContentValues.put("is_owner", _mJSONObject.get("is_owner").toString());
            mContentValues.put("timestamp", _mJSONObject.get("timestamp").toString());
            int _mInsertResult = mDatabaseManager.InsertOperation("shared_tags", mContentValues);
            Log.d("shared_tags_inserted", "" + _mInsertResult);
        }

        JSONArray mJSONArray_attachments = (JSONArray) mJSONObject.get("tag_attachments");
        for (int mIndex = 0; mIndex < mJSONArray_attachments.size(); mIndex++) {
            mContentValues.clear();
            JSONObject _mJSONObject = (JSONObject) mJSONArray_attachments.get(mIndex);
            mContentValues.put("mac_id", _mJSONObject.get("mac_id").toString());
            mContentValues.put("attachment_id", _mJSONObject.get("attachment_id").toString());
            mContentValues.put("image_data", _mJSONObject.get("image_data").toString());
            mContentValues.put("timestamp", _mJSONObject.get("timestamp").toString());
            int _mInsertResult = mDatabaseManager.InsertOperation("tag_attachments", mContentValues);
            Log.d("tag_attachments_inserted", "" + _mInsertResult);
        }

        // device_watchlist elements go to the watchlist table with the adder, the finder, both
        // acknowledgement flags and the timestamp.
        JSONArray mJSONArray_watchlist = (JSONArray) mJSONObject.get("device_watchlist");
        for (int mIndex = 0; mIndex < mJSONArray_watchlist.size(); mIndex++) {
            mContentValues.clear();
            JSONObject _mJSONObject = (JSONObject) mJSONArray_watchlist.get(mIndex);
            mContentValues.put("mac_id", _mJSONObject.get("mac_id").toString());
            mContentValues.put("added_by", _mJSONObject.get("added_by").toString());
            mContentValues.put("added_by_name", _mJSONObject.get("added_by_name").toString());
            mContentValues.put("founded_by", _mJSONObject.get("founded_by").toString());
            mContentValues.put("founded_by_name", _mJSONObject.get("founded_by_name").toString());
            mContentValues.put("req_ack", _mJSONObject.get("req_ack").toString());
            mContentValues.put("founder_ack", _mJSONObject.get("founder_ack").toString());
            mContentValues.put("timestamp", _mJSONObject.get("timestamp").toString());
            int _mInsertResult = mDatabaseManager.InsertOperation("watchlist", mContentValues);
            Log.d("watchlist_inserted", "" + _mInsertResult);
        }

        JSONArray mJSONArray_sharelist = (JSONArray) mJSONObject.get("sharelist");
        for (int mIndex = 0; mIndex < mJSONArray_sharelist.size(); mIndex++) {
            mContentValues.clear();
            JSONObject _mJSONObject = (JSONObject) mJSONArray_sharelist.get(mIndex);
            mContentValues.put("user_id", _mJSONObject.get("user_id").toString());
            mContentValues.put("email", _mJSONObject.get("email").toString());
            mContentValues.put("firstname", _mJSONObject.get("firstname").toString());
            mContentValues.put("lastname",  _mJSONObject.get("lastname").toString());
            int _mInsertResult = mDatabaseManager.InsertOperation("sharelist", mContentValues);
            Log.d("watchlist_inserted", "" + _mInsertResult);
        }

        // Inbox rows keep lat and long as the text the server sent; "long" here is a column name,
        // not the Java type.
        JSONArray mJSONArray_watchlist_inbox = (JSONArray) mJSONObject.get("watchlist_inbox");
        for (int mIndex = 0; mIndex < mJSONArray_watchlist_inbox.size(); mIndex++) {
            mContentValues.clear();
            JSONObject _mJSONObject = (JSONObject) mJSONArray_watchlist_inbox.get(mIndex);
            mContentValues.put("device_name", _mJSONObject.get("device_name").toString());
            mContentValues.put("mac_id", _mJSONObject.get("mac_id").toString());
            mContentValues.put("last_seen", _mJSONObject.get("last_seen").toString());
            mContentValues.put("discovered_by", _mJSONObject.get("discovered_by").toString());
            mContentValues.put("discovered_by_id", _mJSONObject.get("discovered_by_id").toString());
            mContentValues.put("lat", _mJSONObject.get("lat").toString());
            mContentValues.put("long", _mJSONObject.get("long").toString());
            mContentValues.put("email_id", _mJSONObject.get("email_id").toString());
            int _mInsertResult = mDatabaseManager.InsertOperation("inbox", mContentValues);
            Log.d("watchlist_inbox_inserted", "" + _mInsertResult);
        }

        // Reached only if every array was present and every element carried all of its keys.
        return true;
    }

    /**
     * Refresh variant of the login parse for the same reply shape, without the user fields. It
     * empties device_table and re-inserts the devices, then appends rows to tag_attachments,
     * shared_tags, watchlist, sharelist and inbox. Only device_table is cleared beforehand, so
     * each refresh adds one new row per element to the other tables. Returns true whenever it
     * reaches the end.
     */
    public static boolean RefreshRequestParser(String mData) {
        DatabaseManager mDatabaseManager = (DatabaseManager) ResourceManager.GetInstance(ResourceManager.DATABASE_RESOURCE, mContext);
        ContentValues mContentValues = new ContentValues();
        JSONParser mJSONParser = new JSONParser();
        Object mObject = null;
        try {
            mObject = mJSONParser.parse(mData);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        JSONObject mJSONObject = (JSONObject) mObject;
        // The where clause 1=1 matches every row. The delete runs before any key is read, so if
        // parsing failed the table is still emptied and the NullPointerException comes only at the
        // next get.
        mDatabaseManager.DeleteOperation("device_table", "1=1");

        JSONArray mJSONArray = (JSONArray) mJSONObject.get("device_list");
        for (int mIndex = 0; mIndex < mJSONArray.size(); mIndex++) {
            mContentValues.clear();
            JSONObject _mJSONObject = (JSONObject) mJSONArray.get(mIndex);
            mContentValues.put("device_name", _mJSONObject.get("device_name").toString());
            mContentValues.put("mac_id", _mJSONObject.get("mac_id").toString());
            mContentValues.put("is_authenticated", _mJSONObject.get("is_authenticated").toString());
            mContentValues.put("tx_power", _mJSONObject.get("tx_power").toString());
            mContentValues.put("is_hidden", _mJSONObject.get("is_hidden").toString());
            int _mInsertResult = mDatabaseManager.InsertOperation("device_table", mContentValues);
            Log.d("devicetable_inserted", "" + _mInsertResult);
        }

        // tag_attachments is handled before shared_device_list here, the reverse of the login
        // order. The blocks are independent, so the order only decides which tables are already
        // filled when a later missing key throws.
        JSONArray mJSONArray_attachments = (JSONArray) mJSONObject.get("tag_attachments");
        for (int mIndex = 0; mIndex < mJSONArray_attachments.size(); mIndex++) {
            mContentValues.clear();
            JSONObject _mJSONObject = (JSONObject) mJSONArray_attachments.get(mIndex);
            mContentValues.put("mac_id", _mJSONObject.get("mac_id").toString());
            mContentValues.put("attachment_id", _mJSONObject.get("attachment_id").toString());
            mContentValues.put("image_data", _mJSONObject.get("image_data").toString());
            mContentValues.put("timestamp", _mJSONObject.get("timestamp").toString());
            int _mInsertResult = mDatabaseManager.InsertOperation("tag_attachments", mContentValues);
            Log.d("tag_attachments_inserted", "" + _mInsertResult);
        }

        JSONArray mJSONArray_shared_tags = (JSONArray) mJSONObject.get("shared_device_list");
        for (int mIndex = 0; mIndex < mJSONArray_shared_tags.size(); mIndex++) {
            mContentValues.clear();
            JSONObject _mJSONObject = (JSONObject) mJSONArray_shared_tags.get(mIndex);
            mContentValues.put("mac_id", _mJSONObject.get("mac_id").toString());
            mContentValues.put("device_name", _mJSONObject.get("device_name").toString());
            mContentValues.put("shared_by", _mJSONObject.get("shared_by").toString());
            mContentValues.put("shared_by_id", _mJSONObject.get("shared_by_id").toString());
            mContentValues.put("shared_to", _mJSONObject.get("shared_to").toString());
            mContentValues.put("shared_to_id", _mJSONObject.get("shared_to_id").toString());
            mContentValues.put("is_owner", _mJSONObject.get("is_owner").toString());
            mContentValues.put("timestamp", _mJSONObject.get("timestamp").toString());
            int _mInsertResult = mDatabaseManager.InsertOperation("shared_tags", mContentValues);
            Log.d("shared_tags_inserted", "" + _mInsertResult);
        }

        JSONArray mJSONArray_watchlist = (JSONArray) mJSONObject.get("device_watchlist");
        for (int mIndex = 0; mIndex < mJSONArray_watchlist.size(); mIndex++) {
            mContentValues.clear();
            JSONObject _mJSONObject = (JSONObject) mJSONArray_watchlist.get(mIndex);
            mContentValues.put("mac_id", _mJSONObject.get("mac_id").toString());
            mContentValues.put("added_by", _mJSONObject.get("added_by").toString());
            mContentValues.put("added_by_name", _mJSONObject.get("added_by_name").toString());
            mContentValues.put("founded_by", _mJSONObject.get("founded_by").toString());
            mContentValues.put("founded_by_name", _mJSONObject.get("founded_by_name").toString());
            mContentValues.put("req_ack", _mJSONObject.get("req_ack").toString());
            mContentValues.put("founder_ack", _mJSONObject.get("founder_ack").toString());
            mContentValues.put("timestamp", _mJSONObject.get("timestamp").toString());
            int _mInsertResult = mDatabaseManager.InsertOperation("watchlist", mContentValues);
            Log.d("watchlist_inserted", "" + _mInsertResult);
        }

        // The sharelist and inbox blocks repeat LoginRequestParser's column sets exactly, so a
        // schema change to either table has to be made in both methods.
        JSONArray mJSONArray_sharelist = (JSONArray) mJSONObject.get("sharelist");
        for (int mIndex = 0; mIndex < mJSONArray_sharelist.size(); mIndex++) {
            mContentValues.clear();
            JSONObject _mJSONObject = (JSONObject) mJSONArray_sharelist.get(mIndex);
            mContentValues.put("user_id", _mJSONObject.get("user_id").toString());
            mContentValues.put("email", _mJSONObject.get("email").toString());
            mContentValues.put("firstname", _mJSONObject.get("firstname").toString());
            mContentValues.put("lastname",  _mJSONObject.get("lastname").toString());
            int _mInsertResult = mDatabaseManager.InsertOperation("sharelist", mContentValues);
            Log.d("watchlist_inserted", "" + _mInsertResult);
        }

        JSONArray mJSONArray_watchlist_inbox = (JSONArray) mJSONObject.get("watchlist_inbox");
        for (int mIndex = 0; mIndex < mJSONArray_watchlist_inbox.size(); mIndex++) {
            mContentValues.clear();
            JSONObject _mJSONObject = (JSONObject) mJSONArray_watchlist_inbox.get(mIndex);
            mContentValues.put("device_name", _mJSONObject.get("device_name").toString());
            mContentValues.put("mac_id", _mJSONObject.get("mac_id").toString());
            mContentValues.put("last_seen", _mJSONObject.get("last_seen").toString());
            mContentValues.put("discovered_by", _mJSONObject.get("discovered_by").toString());
            mContentValues.put("discovered_by_id", _mJSONObject.get("discovered_by_id").toString());
            mContentValues.put("lat", _mJSONObject.get("lat").toString());
            mContentValues.put("long", _mJSONObject.get("long").toString());
            mContentValues.put("email_id", _mJSONObject.get("email_id").toString());
            int _mInsertResult = mDatabaseManager.InsertOperation("inbox", mContentValues);
            Log.d("watchlist_inbox_inserted", "" + _mInsertResult);
        }

        return true;
    }

    /**
     * Copies four trimmed Bundle strings into one all_accounts row. A missing key makes getString
     * return null and trim throw before any insert is attempted.
     */
    public static boolean AccountTableParser(Bundle mBundle, Context _mContext) {
        ContentValues mContentValues = new ContentValues();

        mContentValues.put("account_id", mBundle.getString("account_id").trim());
        mContentValues.put("name", mBundle.getString("name").trim());
        mContentValues.put("email", mBundle.getString("email").trim());
        mContentValues.put("phone_number", mBundle.getString("phone_number").trim());

        int mInsertResult = SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation
                ("all_accounts", mContentValues);
        Log.d("all_accounts_inserted", "" + mInsertResult);

        // Success means InsertOperation returned a positive value; zero or a negative value gives
        // false.
        return mInsertResult > 0 ? true : false;
    }


    /**
     * Builds one patient_table row from trimmed Bundle fields and always marks it active. Any
     * is_active entry in the Bundle, such as the one SignInRequestParser supplies, is ignored in
     * favour of "1".
     */
    public static boolean AddPatientTableParser(Bundle mBundle, Context _mContext) {
        ContentValues mContentValues = new ContentValues();

        mContentValues.put("patient_id", mBundle.getString("patient_id").trim());
        mContentValues.put("name", mBundle.getString("name").trim());
        mContentValues.put("age", mBundle.getString("age").trim());
        mContentValues.put("blood_group", mBundle.getString("blood_group").trim());
        mContentValues.put("sex", mBundle.getString("sex").trim());
        mContentValues.put("phone_number", mBundle.getString("phone_number").trim());
        mContentValues.put("address", mBundle.getString("address").trim());
        mContentValues.put("city", mBundle.getString("city").trim());
        // state is the one field stored without trim, so a missing state is written as null
        // instead of throwing.
        mContentValues.put("state", mBundle.getString("state"));
        mContentValues.put("alternative_phone_number", mBundle.getString("alternative_phone_number").trim());
        mContentValues.put("timestamp", mBundle.getString("timestamp").trim());
        mContentValues.put("is_active", "1");

        int mInsertResult = SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation
                ("patient_table", mContentValues);
        Log.d("patient_table_inserted", "" + mInsertResult);

        return mInsertResult > 0 ? true : false;
    }

    /**
     * Writes one shared_patient_table row. The account_id column comes from
     * SmartDeviceBaseApplication.GetAccountID(), not from the Bundle's own account_id entry. Every
     * other field is null-checked, so an absent key stores null rather than throwing. Example: a
     * Bundle with patient_id " 17 " and no city stores patient_id "17" and city null. is_active is
     * "1" whatever the Bundle holds.
     */
    public static boolean AddSharedPatientTableParser(Bundle mBundle, Context _mContext) {
        ContentValues mContentValues = new ContentValues();

        // GetAccountID's value is trimmed without a null check, so this line throws if that call
        // returns null.
        mContentValues.put("account_id", SmartDeviceBaseApplication.GetAccountID().trim());
        mContentValues.put("patient_id", mBundle.getString("patient_id") == null ? null : mBundle.getString("patient_id").trim());
        mContentValues.put("name", mBundle.getString("name") == null ? null : mBundle.getString("name").trim());
        mContentValues.put("age", mBundle.getString("age") == null ? null : mBundle.getString("age").trim());
        mContentValues.put("blood_group", mBundle.getString("blood_group") == null ? null : mBundle.getString("blood_group").trim());
        mContentValues.put("sex", mBundle.getString("sex") == null ? null : mBundle.getString("sex").trim());
        mContentValues.put("phone_number", mBundle.getString("phone_number") == null ? null : mBundle.getString("phone_number").trim());
        mContentValues.put("address", mBundle.getString("address") == null ? null : mBundle.getString("address").trim());
        mContentValues.put("city", mBundle.getString("city") == null ? null : mBundle.getString("city").trim());
        mContentValues.put("state", mBundle.getString("state") == null ? null : mBundle.getString("state").trim());
        mContentValues.put("alternative_phone_number", mBundle.getString("alternative_phone_number") == null ? null : mBundle.getString("alternative_phone_number").trim());
        mContentValues.put("timestamp", mBundle.getString("timestamp") == null ? null : mBundle.getString("timestamp").trim());
        mContentValues.put("is_active", "1");

        int mInsertResult = SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation("shared_patient_table", mContentValues);
        Log.d("shared_patient_table_inserted", "" + mInsertResult);

        return mInsertResult > 0 ? true : false;
    }


    /**
     * Makes the given MAC the patient's only active device. Every device_table row for that
     * patient_id is first set to is_active 0, and then a new row with is_active 1 and the current
     * NetworkManager timestamp is inserted. The order matters: updating after the insert would
     * also deactivate the new row.
     */
    public static boolean AddDeviceTableParser(Bundle mBundle, Context _mContext) {
        // Mark all old devices of this patient as is_active = 0
        String mWhere = "patient_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(mBundle.getString("patient_id")));
        // sqlEscapeString quotes the id and doubles any quotes inside it. String.valueOf turns a
        // missing id into the quoted literal 'null', and the trim further down then throws after
        // the update has already run. The where value is untrimmed while the inserted id is
        // trimmed, so an id with surrounding spaces is matched and stored differently.
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("is_active", "0");

        // Change value of is_active to 0
        SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation("device_table",
                mContentValues, mWhere);

        // Starts the insert row from an empty map, so the update's is_active entry does not carry
        // over as a leftover column.
        mContentValues.clear();

        // Insert new device with is_active = 1
        mContentValues.put("patient_id", mBundle.getString("patient_id").trim());
        mContentValues.put("mac_id", mBundle.getString("mac_id").trim());
        mContentValues.put("timestamp", NetworkManager.GetTimeStamp().trim());
        mContentValues.put("is_active", "1");

        int mInsertResult = SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation
                ("device_table", mContentValues);
        Log.d("device_table_inserted", "" + mInsertResult);
        return mInsertResult > 0 ? true : false;
    }


    /**
     * Registers a MAC address in device_pool_table as active with NetworkManager.GetTimeStamp().
     * Unlike AddDeviceTableParser, it stores that timestamp untrimmed and leaves earlier rows
     * unchanged.
     */
    public static boolean AddDevicePoolTableParser(Bundle mBundle, Context _mContext) {

        ContentValues mContentValues = new ContentValues();

        mContentValues.put("mac_id", mBundle.getString("mac_id").trim());
        mContentValues.put("timestamp", NetworkManager.GetTimeStamp());
        mContentValues.put("is_active", "1");

        int mInsertResult = SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation
                ("device_pool_table", mContentValues);
        Log.d("device_pool_table_inserted", "" + mInsertResult);

        return mInsertResult > 0 ? true : false;
    }


    /**
     * Soft-deletes a patient: the patient_table row stays but gets is_active 0 and the Bundle's
     * timestamp, and a patient_remark row records the remark. The boolean reflects only the
     * update, and the remark insert result is just logged, so true can come back even when the
     * remark was not stored.
     */
    public static boolean DiscardPatient(Bundle mBundle, Context _mContext) {
        // Discard Patient from patient table
        String mWhereClause = "patient_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(mBundle.getString("patient_id")));

        ContentValues mContentValues = new ContentValues();
        mContentValues.put("timestamp", mBundle.getString("timestamp").trim());
        mContentValues.put("is_active", "0");

        int mUpdateResult = SmartDeviceBaseApplication.GetDatabaseManager().UpdateOperation
                ("patient_table", mContentValues, mWhereClause);
        Log.d("patient_table_updated", "" + mUpdateResult);

        // Add data into patient_remark
        mContentValues.clear();
        // patient_id is trimmed here but was escaped untrimmed for the where clause above. An id
        // with surrounding spaces therefore updates by its raw value and files the remark under
        // the trimmed one.
        mContentValues.put("patient_id", mBundle.getString("patient_id").trim());
        mContentValues.put("remark", mBundle.getString("remark").trim());
        // The same Bundle timestamp was used for the update above, so the patient row and the
        // remark carry the same time.
        mContentValues.put("timestamp", mBundle.getString("timestamp").trim());

        int mInsertResult = SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation
                ("patient_remark", mContentValues);

        Log.d("patient_remark_inserted", "" + mInsertResult);

        return mUpdateResult > 0 ? true : false;
    }

    /**
     * Creates the signed-in user's accounts_table row, including the auth_token.
     * SignInRequestParser fills this Bundle from the sign-in reply, with a locally generated
     * timestamp.
     */
    public static boolean CreateAccountTableParser(Bundle mBundle, Context _mContext) {
        ContentValues mContentValues = new ContentValues();

        mContentValues.put("account_id", mBundle.getString("account_id").trim());
        mContentValues.put("auth_token", mBundle.getString("auth_token").trim());
        mContentValues.put("firstname", mBundle.getString("firstname").trim());
        mContentValues.put("lastname", mBundle.getString("lastname").trim());
        mContentValues.put("email", mBundle.getString("email").trim());
        mContentValues.put("phone_number", mBundle.getString("phone_number").trim());
        mContentValues.put("timestamp", mBundle.getString("timestamp").trim());

        int mInsertResult = SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation
                ("accounts_table", mContentValues);
        Log.d("accounts_table_inserted", "" + mInsertResult);
        return mInsertResult > 0 ? true : false;
    }

    /**
     * Writes a patient_notes row without doctor_id. AddNoteValues writes to the same table and
     * also sets that column.
     */
    public static boolean AddNoteTableParser(Bundle mBundle, Context _mContext) {
        ContentValues mContentValues = new ContentValues();

        mContentValues.put("patient_id", mBundle.getString("patient_id").trim());
        mContentValues.put("note", mBundle.getString("note").trim());
        mContentValues.put("timestamp", mBundle.getString("timestamp").trim());

        int mInsertResult = SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation
                ("patient_notes", mContentValues);
        Log.d("patient_notes_inserted", "" + mInsertResult);
        return mInsertResult > 0 ? true : false;
    }

    /**
     * Records in patients_shared which account received a patient and who shared it. Unlike most
     * writers it logs nothing, so the outcome shows only in the return value.
     */
    public static boolean AddSharedPatientData(Bundle mBundle, Context _mContext) {
        ContentValues mContentValues = new ContentValues();

        mContentValues.put("account_id", mBundle.getString("account_id").trim());
        mContentValues.put("patient_id", mBundle.getString("patient_id").trim());
        mContentValues.put("shared_by", mBundle.getString("shared_by").trim());
        mContentValues.put("timestamp", mBundle.getString("timestamp").trim());

        int mInsertResult = SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation
                ("patients_shared", mContentValues);
        return mInsertResult > 0 ? true : false;
    }

    /**
     * Logs one own-patient temperature reading, with the device MAC, into body_temp_log_table. The
     * mContext parameter shadows the static field and is not read.
     */
    public static boolean AddBodyTempValues(Bundle mBundle, Context mContext) {
        ContentValues mContentValues = new ContentValues();

        mContentValues.put("patient_id", mBundle.getString("patient_id").trim());
        mContentValues.put("body_temp", mBundle.getString("body_temp").trim());
        mContentValues.put("mac_id", mBundle.getString("mac_id").trim());
        mContentValues.put("timestamp", mBundle.getString("timestamp").trim());

        int mInsertResult = SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation
                ("body_temp_log_table", mContentValues);
        return mInsertResult > 0 ? true : false;
    }

    /**
     * Shared-patient counterpart of AddBodyTempValues: it stores account_id and the server's
     * row_id instead of a MAC. SignInRequestParser and RefreshReqParser call it only after their
     * select finds no stored row with the same timestamp, patient and account.
     */
    public static boolean AddSharedBodyTempValues(Bundle mBundle, Context mContext) {
        ContentValues mContentValues = new ContentValues();

        mContentValues.put("account_id", mBundle.getString("account_id").trim());
        mContentValues.put("patient_id", mBundle.getString("patient_id").trim());
        mContentValues.put("body_temp", mBundle.getString("body_temp").trim());
        mContentValues.put("row_id", mBundle.getString("row_id").trim());
        mContentValues.put("timestamp", mBundle.getString("timestamp").trim());

        int mInsertResult = SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation
                ("shared_body_temp_log_table", mContentValues);
        return mInsertResult > 0 ? true : false;
    }


    /**
     * Note writer used by SignInRequestParser for each entry of a patient's patient_notes array.
     * doctor_id arrives as text and is the string "null" when the server sent none.
     */
    public static boolean AddNoteValues(Bundle mBundle, Context mContext) {
        ContentValues mContentValues = new ContentValues();

        mContentValues.put("patient_id", mBundle.getString("patient_id").trim());
        mContentValues.put("doctor_id", mBundle.getString("doctor_id").trim());
        mContentValues.put("note", mBundle.getString("note").trim());
        mContentValues.put("timestamp", mBundle.getString("timestamp").trim());

        int mInsertResult = SmartDeviceBaseApplication.GetDatabaseManager().InsertOperation
                ("patient_notes", mContentValues);
        return mInsertResult > 0 ? true : false;
    }


    /**
     * Builds a lookup for a patient/account pair in the named table. Both ids are escaped with
     * sqlEscapeString, and the table name is concatenated as given. Example: ("a1", "p7",
     * "patients_shared") builds select * from patients_shared where patient_id = 'p7' and
     * account_id = 'a1';
     */
    public static boolean IsRecordPresent(String mAccounId, String mPatientId, String mTableName) {
        String mSQL = "select * from " + mTableName + "" +
                " where patient_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(mPatientId)) + " and account_id = " +
                "" + DatabaseUtils.sqlEscapeString(String.valueOf(mAccounId)) + ";";
        SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mSQL);
        // The query result is not evaluated; every record is reported as absent
        return false;
    }

    /**
     * Handles a sign-in reply in three stages. It creates the account row, merges
     * shared_patient_data into shared_patient_table, patients_shared and
     * shared_body_temp_log_table, and then adds every entry of patients to patient_table together
     * with its notes. Nothing is returned and insert results are ignored, so a caller cannot tell
     * whether all rows were stored. A missing key throws and stops the remaining stages.
     */
    public static void SignInRequestParser(String mData) {
        JSONParser mJSONParser = new JSONParser();
        Object mObject = null;
        try {
            mObject = mJSONParser.parse(mData);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A ParseException only prints its trace and leaves mObject null, so reading account_id on
        // the next line throws NullPointerException.
        JSONObject mJSONObject = (JSONObject) mObject;

        // The account id is read once and reused, so every shared row written below points at the
        // same account.
        final String mAccountID = mJSONObject.get("account_id").toString().trim();

        final Bundle mAccountsDataBundle = new Bundle();
        // Each field is trimmed after toString(), so surrounding spaces in the reply are never
        // stored.
        mAccountsDataBundle.putString("account_id", mJSONObject.get("account_id").toString()
                .trim());
        mAccountsDataBundle.putString("auth_token", mJSONObject.get("auth_token").toString()
                .trim());
        mAccountsDataBundle.putString("firstname", mJSONObject.get("firstname").toString()
                .trim());
        mAccountsDataBundle.putString("lastname", mJSONObject.get("lastname").toString()
                .trim());
        mAccountsDataBundle.putString("email", mJSONObject.get("email").toString().trim());
        mAccountsDataBundle.putString("phone_number", mJSONObject.get("phone_number").toString
                ().trim());
        // The stored timestamp is the local NetworkManager time at sign-in, not a value from the
        // reply.
        mAccountsDataBundle.putString("timestamp", NetworkManager.GetTimeStamp());

        // The account row is written before any patient data. Its boolean result is ignored, so
        // the patient stages run even if this insert fails.
        TableParser.CreateAccountTableParser(mAccountsDataBundle, SmartDeviceBaseApplication.GetSmartDeviceBaseContext());

        // Store data in bundle and call db manager AddSharedPatientTableParser()
        JSONArray mJSONArraySharedPatients = (JSONArray) mJSONObject.get("shared_patient_data");

        // Both Bundles are created once per array and cleared after each use, so every row starts
        // from an empty Bundle.
        if (mJSONArraySharedPatients.size() > 0) {
            Bundle mPatientDataBundle = new Bundle();
            Bundle mWhoSharedPatientDataBundle = new Bundle();
            for (int i = 0; i < mJSONArraySharedPatients.size(); i++) {
                JSONObject mTempJSONObject = (JSONObject) mJSONArraySharedPatients.get(i);

                // IsRecordPresent returns false in every case, so this block and the
                // patients_shared block below run for each element.
                if (!TableParser.IsRecordPresent(mAccountID, mTempJSONObject.get("patient_id").toString
                        (), "shared_patient_table")) {
                    // Add data into shared patient table
                    mPatientDataBundle.putString("account_id", mAccountID.trim());
                    mPatientDataBundle.putString("patient_id", mTempJSONObject.get("patient_id")
                            .toString().trim());
                    mPatientDataBundle.putString("name", mTempJSONObject.get("name").toString()
                            .trim());
                    mPatientDataBundle.putString("age", mTempJSONObject.get("age").toString()
                            .trim());
                    mPatientDataBundle.putString("phone_number", mTempJSONObject.get
                            ("phone_number").toString().trim());
                    mPatientDataBundle.putString("blood_group", mTempJSONObject.get("blood_group")
                            .toString().trim());
                    mPatientDataBundle.putString("sex", mTempJSONObject.get("sex").toString()
                            .trim());
                    // is_active is copied into the Bundle, but AddSharedPatientTableParser writes
                    // "1" regardless. That method also takes account_id from the application
                    // rather than from this entry.
                    mPatientDataBundle.putString("is_active", mTempJSONObject.get("is_active").toString()
                            .trim());
                    mPatientDataBundle.putString("address", mTempJSONObject.get("address")
                            .toString().trim());
                    mPatientDataBundle.putString("city", mTempJSONObject.get("city").toString()
                            .trim());
                    mPatientDataBundle.putString("state", mTempJSONObject.get("state").toString()
                            .trim());
                    mPatientDataBundle.putString("alternative_phone_number", mTempJSONObject.get
                            ("alternative_phone_number").toString().trim());
                    mPatientDataBundle.putString("timestamp", mTempJSONObject.get("timestamp")
                            .toString().trim());


                    TableParser.AddSharedPatientTableParser(mPatientDataBundle,
                            SmartDeviceBaseApplication.GetSmartDeviceBaseContext());
                    mPatientDataBundle.clear();
                }


                // patients_shared stores the sharer from details_shared_by and the share time from
                // when_timestamp, not from the patient's own timestamp used above.
                if (!TableParser.IsRecordPresent(mAccountID, mTempJSONObject.get("patient_id").toString()
                        .trim(), "patients_shared")) {

                    // Also store data in patients_shared table
                    mWhoSharedPatientDataBundle.putString("account_id", mAccountID);
                    mWhoSharedPatientDataBundle.putString("patient_id", mTempJSONObject.get
                            ("patient_id").toString().trim());
                    mWhoSharedPatientDataBundle.putString("shared_by",
                            mTempJSONObject.get("details_shared_by").toString().trim());
                    mWhoSharedPatientDataBundle.putString("timestamp",
                            mTempJSONObject.get("when_timestamp").toString().trim());

                    TableParser.AddSharedPatientData(mWhoSharedPatientDataBundle,
                            SmartDeviceBaseApplication.GetSmartDeviceBaseContext());
                    mWhoSharedPatientDataBundle.clear();
                }

                // A missing body_temp array throws at size(); an empty one skips the readings for
                // this patient.
                JSONArray mJSONArrayBodyTempValues = (JSONArray) mTempJSONObject.get("body_temp");
                if (mJSONArrayBodyTempValues.size() > 0) {
                    Bundle mBundleBodyTempValues = new Bundle();

                    Cursor mCheckCursor;
                    for (int k = 0; k < mJSONArrayBodyTempValues.size(); k++) {
                        JSONObject mTempJSONObjectTempValues = (JSONObject) mJSONArrayBodyTempValues.get(k);
                        //check if the record is there or not
                        String mTempSQL = "select * from shared_body_temp_log_table where " +
                                "timestamp = " + DatabaseUtils.sqlEscapeString(mTempJSONObjectTempValues.get("bodytemperature_timestamp").toString()) + " and patient_id = ? and account_id = ?;";
                        // The reading's timestamp is escaped into the SQL text, while patient_id
                        // and account_id fill the two ? placeholders in that order. Example: a
                        // reading stamped T for patient p7 is inserted when the select returns 0
                        // rows. On the next sign-in the same T finds the stored row and is
                        // skipped, so readings are deduplicated by timestamp, patient and account.
                        mCheckCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mTempSQL,
                                mTempJSONObject.get("patient_id").toString().trim(), mAccountID);

                        // A null cursor skips the reading without inserting it. A non-null cursor
                        // is closed whether or not a row was added.
                        if (mCheckCursor != null) {

                            if (mCheckCursor.getCount() == 0) {
                                mBundleBodyTempValues.putString("account_id", mAccountID);
                                mBundleBodyTempValues.putString("patient_id", mTempJSONObject.get("patient_id").toString().trim());
                                mBundleBodyTempValues.putString("row_id", mTempJSONObjectTempValues.get("row_id").toString().trim());
                                mBundleBodyTempValues.putString("body_temp", mTempJSONObjectTempValues.get("bodytemperature").toString().trim());
                                mBundleBodyTempValues.putString("timestamp", mTempJSONObjectTempValues.get("bodytemperature_timestamp").toString().trim());
                                TableParser.AddSharedBodyTempValues(mBundleBodyTempValues, SmartDeviceBaseApplication.GetSmartDeviceBaseContext());
                            }
                            mCheckCursor.close();
                        }

                        mBundleBodyTempValues.clear();

                    }

                }

            }

        }


        // Now for all patients in own patient table
        JSONArray mJSONArrayPatients = (JSONArray) mJSONObject.get("patients");
        // Own patients go through AddPatientTableParser with no presence check, so each entry
        // causes an insert attempt. Whether a repeat is stored depends on the table's constraints,
        // and the returned boolean is not read.
        if (mJSONArrayPatients.size() > 0) {
            Bundle mPatientDataBundle = new Bundle();
            for (int i = 0; i < mJSONArrayPatients.size(); i++) {
                JSONObject mTempJSONObject = (JSONObject) mJSONArrayPatients.get(i);

                // Add data into patient table
                mPatientDataBundle.putString("patient_id", mTempJSONObject.get("patient_id")
                        .toString().trim());
                mPatientDataBundle.putString("name", mTempJSONObject.get("name").toString()
                        .trim());
                mPatientDataBundle.putString("age", mTempJSONObject.get("age").toString().trim());
                mPatientDataBundle.putString("phone_number", mTempJSONObject.get("phone_number")
                        .toString().trim());
                mPatientDataBundle.putString("blood_group", mTempJSONObject.get("blood_group")
                        .toString().trim());
                mPatientDataBundle.putString("sex", mTempJSONObject.get("sex").toString().trim());
                mPatientDataBundle.putString("is_active", mTempJSONObject.get("is_active").toString()
                        .trim());
                mPatientDataBundle.putString("address", mTempJSONObject.get("address").toString()
                        .trim());
                mPatientDataBundle.putString("city", mTempJSONObject.get("city").toString().trim());
                mPatientDataBundle.putString("state", mTempJSONObject.get("state").toString()
                        .trim());
                mPatientDataBundle.putString("alternative_phone_number", mTempJSONObject.get
                        ("alternative_phone_number").toString().trim());
                mPatientDataBundle.putString("timestamp", mTempJSONObject.get("timestamp")
                        .toString().trim());


                TableParser.AddPatientTableParser(mPatientDataBundle,
                        SmartDeviceBaseApplication.GetSmartDeviceBaseContext());
                mPatientDataBundle.clear();


                // patient_notes is read from the same JSON element after the patient Bundle was
                // cleared, so patient_id is taken from the JSON again rather than from the Bundle.
                JSONArray mJSONArrayNotes = (JSONArray) mTempJSONObject.get("patient_notes");
                if (mJSONArrayNotes.size() > 0) {
                    Bundle mBundleValues = new Bundle();
                    for (int k = 0; k < mJSONArrayNotes.size(); k++) {
                        JSONObject mTempJSONObjectTempValues = (JSONObject) mJSONArrayNotes.get(k);

                        mBundleValues.putString("patient_id", mTempJSONObject.get("patient_id")
                                .toString().trim());
                        // Concatenating with an empty string turns an absent or JSON-null
                        // doctor_id into the text "null" instead of throwing. note and timestamp,
                        // by contrast, must be present.
                        mBundleValues.putString("doctor_id", "" + mTempJSONObjectTempValues.get
                                ("doctor_id"));
                        mBundleValues.putString("note", mTempJSONObjectTempValues.get("note")
                                .toString().trim());
                        mBundleValues.putString("timestamp", mTempJSONObjectTempValues.get
                                ("timestamp").toString().trim());
                        TableParser.AddNoteValues(mBundleValues,
                                SmartDeviceBaseApplication.GetSmartDeviceBaseContext());
                        mBundleValues.clear();

                    }

                }


            }

        }

    }

    /**
     * Refresh counterpart of SignInRequestParser that runs only its shared-patient stage: no
     * account row is created and the patients array is not read. The updates to
     * shared_patient_table, patients_shared and shared_body_temp_log_table follow the same rules,
     * including the timestamp check that skips readings already stored.
     */
    public static void RefreshReqParser(String mData) {

        final JSONParser mJSONParser = new JSONParser();
        JSONObject mJSONObject = null;
        try {
            Object mObject = mJSONParser.parse(mData);
            mJSONObject = (JSONObject) mObject;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The cast is inside the try here, but a ParseException still leaves mJSONObject null, so
        // reading account_id throws NullPointerException.
        final String mAccountID = mJSONObject.get("account_id").toString().trim();


        // Store data in bundle and call db manager AddSharedPatientTableParser()
        JSONArray mJSONArraySharedPatients = (JSONArray) mJSONObject.get("shared_patient_data");

        // Both Bundles are allocated once for the whole array and cleared after each insert, so
        // every row starts empty.
        if (mJSONArraySharedPatients.size() > 0) {
            Bundle mPatientDataBundle = new Bundle();
            Bundle mWhoSharedPatientDataBundle = new Bundle();
            for (int i = 0; i < mJSONArraySharedPatients.size(); i++) {
                JSONObject mTempJSONObject = (JSONObject) mJSONArraySharedPatients.get(i);

                // IsRecordPresent returns false in every case, so both insert blocks run for each
                // shared patient on every refresh.
                if (!TableParser.IsRecordPresent(mAccountID, mTempJSONObject.get("patient_id").toString
                        (), "shared_patient_table")) {
                    // Add data into shared patient table
                    mPatientDataBundle.putString("account_id", mAccountID.trim());
                    mPatientDataBundle.putString("patient_id", mTempJSONObject.get("patient_id")
                            .toString().trim());
                    mPatientDataBundle.putString("name", mTempJSONObject.get("name").toString()
                            .trim());
                    mPatientDataBundle.putString("age", mTempJSONObject.get("age").toString()
                            .trim());
                    mPatientDataBundle.putString("phone_number", mTempJSONObject.get
                            ("phone_number").toString().trim());
                    mPatientDataBundle.putString("blood_group", mTempJSONObject.get("blood_group")
                            .toString().trim());
                    mPatientDataBundle.putString("sex", mTempJSONObject.get("sex").toString()
                            .trim());
                    mPatientDataBundle.putString("is_active", mTempJSONObject.get("is_active").toString()
                            .trim());
                    mPatientDataBundle.putString("address", mTempJSONObject.get("address")
                            .toString().trim());
                    mPatientDataBundle.putString("city", mTempJSONObject.get("city").toString()
                            .trim());
                    mPatientDataBundle.putString("state", mTempJSONObject.get("state").toString()
                            .trim());
                    mPatientDataBundle.putString("alternative_phone_number", mTempJSONObject.get
                            ("alternative_phone_number").toString().trim());
                    mPatientDataBundle.putString("timestamp", mTempJSONObject.get("timestamp")
                            .toString().trim());


                    TableParser.AddSharedPatientTableParser(mPatientDataBundle,
                            SmartDeviceBaseApplication.GetSmartDeviceBaseContext());
                    mPatientDataBundle.clear();
                }


                if (!TableParser.IsRecordPresent(mAccountID, mTempJSONObject.get("patient_id").toString()
                        .trim(), "patients_shared")) {

                    // Also store data in patients_shared table
                    mWhoSharedPatientDataBundle.putString("account_id", mAccountID);
                    mWhoSharedPatientDataBundle.putString("patient_id", mTempJSONObject.get
                            ("patient_id").toString().trim());
                    mWhoSharedPatientDataBundle.putString("shared_by",
                            mTempJSONObject.get("details_shared_by").toString().trim());
                    mWhoSharedPatientDataBundle.putString("timestamp",
                            mTempJSONObject.get("when_timestamp").toString().trim());

                    TableParser.AddSharedPatientData(mWhoSharedPatientDataBundle,
                            SmartDeviceBaseApplication.GetSmartDeviceBaseContext());
                    mWhoSharedPatientDataBundle.clear();
                }

                // Readings are checked one by one against shared_body_temp_log_table, matched on
                // timestamp, patient_id and account_id in the same way as at sign-in.
                JSONArray mJSONArrayBodyTempValues = (JSONArray) mTempJSONObject.get("body_temp");
                if (mJSONArrayBodyTempValues.size() > 0) {
                    Bundle mBundleBodyTempValues = new Bundle();

                    Cursor mCheckCursor;
                    for (int k = 0; k < mJSONArrayBodyTempValues.size(); k++) {
                        JSONObject mTempJSONObjectTempValues = (JSONObject) mJSONArrayBodyTempValues.get(k);
                        //check if the record is there or not
                        String mTempSQL = "select * from shared_body_temp_log_table where " +
                                "timestamp = " + DatabaseUtils.sqlEscapeString(mTempJSONObjectTempValues.get("bodytemperature_timestamp").toString()) + " and patient_id = ? and account_id = ?;";
                        mCheckCursor = SmartDeviceBaseApplication.GetDatabaseManager().SelectOperation(mTempSQL,
                                mTempJSONObject.get("patient_id").toString().trim(), mAccountID);

                        // A null cursor skips the reading. A non-null cursor is closed after the
                        // check, whether or not a row was inserted.
                        if (mCheckCursor != null) {

                            if (mCheckCursor.getCount() == 0) {
                                mBundleBodyTempValues.putString("account_id", mAccountID);
                                mBundleBodyTempValues.putString("patient_id", mTempJSONObject.get("patient_id").toString().trim());
                                mBundleBodyTempValues.putString("row_id", mTempJSONObjectTempValues.get("row_id").toString().trim());
                                mBundleBodyTempValues.putString("body_temp", mTempJSONObjectTempValues.get("bodytemperature").toString().trim());
                                mBundleBodyTempValues.putString("timestamp", mTempJSONObjectTempValues.get("bodytemperature_timestamp").toString().trim());
                                TableParser.AddSharedBodyTempValues(mBundleBodyTempValues, SmartDeviceBaseApplication.GetSmartDeviceBaseContext());
                            }
                            mCheckCursor.close();
                        }

                        mBundleBodyTempValues.clear();
                    }

                }

            }

        }

    }
}
