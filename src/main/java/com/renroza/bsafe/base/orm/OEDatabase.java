/*
 * Maps one server model to a local SQLite table in a single database file shared by all models,
 * and creates the table from the column list on first use. Rows are read into OEDataRow with
 * relation columns wrapped as record objects, written with a sync status, and gathered into JSON
 * for upload. The sync time of each table is kept in SyncDB.
 */
package com.renroza.bsafe.base.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renroza.bsafe.base.FLAGS;
import com.renroza.bsafe.base.FieldsEnum;
import com.renroza.bsafe.base.SpinnerObject;
import com.renroza.bsafe.base.SyncDB;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.util.OEDate;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A local SQLite table for one server model. Besides the model's columns every table has id
 * (negative for rows made on the device), oea_name (the account), sync_status (SYNC_STATUS
 * ordinal), error_status and create_time.
 */
public abstract class OEDatabase extends OEDBHelper {

	public static Logger aLog = Logger.getLogger(OEDatabase.class);

	public enum SYNC_STATUS {
		SYNCED, UN_SYNCED
	}

	private static final String DATABASE_NAME = "bsafe.db";
	private static SQLiteOpenHelper mHelper = null;
	private static Context mHelperContext = null;

	protected Context mContext = null;
	protected List<OEColumn> mColumns = null;
	protected SQLiteOpenHelper sqlHelper = null;
	/**
	 * The flag belongs to each instance, so every new OEDatabase object runs CREATE TABLE IF NOT
	 * EXISTS once, before its first access.
	 */
	private boolean mTableReady = false;

	public OEDatabase(Context context) {
		mContext = context;
		sqlHelper = helper(context);
	}

	/**
	 * One database file per application; a new application (as in each test) gets a new helper.
	 */
	private static synchronized SQLiteOpenHelper helper(Context context) {
		// A null context keeps the current helper, which may still be null.
		if (context != null && mHelperContext != context.getApplicationContext()) {
			mHelperContext = context.getApplicationContext();
			// onCreate and onUpgrade do nothing because tables are created lazily in db(), one per
			// model, when first used.
			mHelper = new SQLiteOpenHelper(mHelperContext, DATABASE_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return mHelper;
	}

	public abstract String getModelName();

	public abstract List<OEColumn> getModelColumns();

	public String getTableName() {
		return getModelName().replace('.', '_');
	}

	public boolean IsMaster() {
		return false;
	}

	public String DefaultGroupKey() {
		return "";
	}

	public String getLatitudeKey() {
		return "latitude";
	}

	public String getLongitudeKey() {
		return "longitude";
	}

	public String getNameKey() {
		return "name";
	}

	public boolean GroupCount() {
		return false;
	}

	public String GroupSum() {
		return "";
	}

	public String GroupSumPrefix() {
		return "";
	}

	private List<OEColumn> columns() {
		List<OEColumn> cols = getModelColumns();
		// getModelColumns may return null; the empty list lets every loop below run with no
		// columns.
		return cols == null ? new ArrayList<OEColumn>() : cols;
	}

	public OEColumn getModelColumn(String name) {
		for (OEColumn col : columns()) {
			if (col.getName().equals(name)) {
				return col;
			}
		}
		return null;
	}

	public List<OEColumn> getFilterColumns() {
		return columnsWith(FLAGS.FILTER);
	}

	public List<OEColumn> getGroupByColumns() {
		return columnsWith(FLAGS.GROUP_BY);
	}

	private List<OEColumn> columnsWith(int flag) {
		List<OEColumn> cols = new ArrayList<OEColumn>();
		for (OEColumn col : columns()) {
			if (col.hasFlag(flag)) {
				cols.add(col);
			}
		}
		return cols;
	}

	/**
	 * The SQL type of a stored column, or null for to-many columns, which are not stored here.
	 */
	private static String sqlType(OEColumn col) {
		if (col.getType() instanceof String) {
			return (String) col.getType();
		}
		// A String type is used as the SQL type text itself, and a many-to-one column is stored as
		// the related row's id. Any other type gives null and is left out of the table.
		return col.getType() instanceof OEManyToOne ? " INTEGER " : null;
	}

	private SQLiteDatabase db() {
		if (sqlHelper == null) {
			sqlHelper = mHelper;
		}
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		// The statement lists the five base columns and then each stored model column; an existing
		// table is left as it is. The type text is appended right after the name, so it must carry
		// its own spaces, as " INTEGER " does.
		if (!mTableReady) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + getTableName()
					+ " (id INTEGER, oea_name VARCHAR(50), sync_status INTEGER, error_status TEXT, create_time VARCHAR(25)");
			for (OEColumn col : columns()) {
				if (sqlType(col) != null) {
					sql.append(", ").append(col.getName()).append(sqlType(col));
				}
			}
			db.execSQL(sql.append(")").toString());
			mTableReady = true;
		}
		return db;
	}

	public List<OEDataRow> select() {
		return select(null, null, null);
	}

	public List<OEDataRow> select(String where, String[] whereArgs) {
		return select(where, whereArgs, null);
	}

	public List<OEDataRow> selectRaw(String where) {
		return select(where, null, null);
	}

	public OEDataRow select(int id) {
		List<OEDataRow> rows = select("id = ?", new String[]{id + ""}, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private List<OEDataRow> select(String where, String[] whereArgs, String orderBy) {
		List<OEDataRow> rows = new ArrayList<OEDataRow>();
		List<OEColumn> cols = columns();
		Cursor cr = db().query(getTableName(), null, where, whereArgs, null, null, orderBy);
		while (cr.moveToNext()) {
			OEDataRow row = new OEDataRow();
			for (int i = 0; i < cr.getColumnCount(); i++) {
				row.put(cr.getColumnName(i), cr.isNull(i) ? "false" : cr.getString(i));
			}
			for (OEColumn col : cols) {
				if (col.getType() instanceof OEManyToOne) {
					// Relation columns are replaced after the plain copy. A many-to-one column
					// gets a record built from its stored id text. A one-to-many column gets the
					// rows of its table whose reference column equals this row's id.
					row.put(col.getName(), new OEM2ORecord(((OEManyToOne) col.getType()).getDBHelper(),
							row.getString(col.getName())));
				} else if (col.getType() instanceof OEOneToMany) {
					OEOneToMany o2m = (OEOneToMany) col.getType();
					row.put(col.getName(), new OEM2MRecord(o2m.mDB, o2m.mRefColumn + " = ?",
							new String[]{row.getString("id")}));
				}
			}
			rows.add(row);
		}
		cr.close();
		return rows;
	}

	public List<SpinnerObject> SelectSpinnerData() {
		return SelectSpinnerData("id", "name", null, null, null);
	}

	public List<SpinnerObject> SelectSpinnerData(String idColumn, String nameColumn, String where,
			String[] whereArgs, String orderBy) {
		List<SpinnerObject> items = new ArrayList<SpinnerObject>();
		for (OEDataRow row : select(where, whereArgs, orderBy)) {
			// Ids are read through getInt, so an unset id becomes 0 and the spinner id is an
			// Integer.
			items.add(new SpinnerObject(row.getInt(idColumn), row.getString(nameColumn)));
		}
		return items;
	}

	private static ContentValues contentValues(OEValues values) {
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, Object> entry : values.get_values().entrySet()) {
			put(cv, entry.getKey(), entry.getValue());
		}
		return cv;
	}

	private static void put(ContentValues cv, String key, Object value) {
		if (value == null) {
			cv.putNull(key);
		} else {
			// Every non-null value is stored as its toString text, so a Boolean is stored as
			// "true" or "false", which OEDataRow.getBoolean reads back.
			cv.put(key, value.toString());
		}
	}

	/**
	 * A local id for a new row: one below the lowest id, -1 at first.
	 */
	public int getNewId() {
		Cursor cr = db().rawQuery("SELECT min(id) FROM " + getTableName(), null);
		// New device rows count down from the lowest negative id: ids {5, -1, -3} give -4, while
		// an empty table or one with only positive ids gives -1.
		int id = cr.moveToFirst() && !cr.isNull(0) && cr.getInt(0) < 0 ? cr.getInt(0) - 1 : -1;
		cr.close();
		return id;
	}

	public int create(OEValues values) {
		return (int) create(values, SYNC_STATUS.UN_SYNCED);
	}

	/**
	 * Inserts a row of this account. Columns not given take their BaseFields default; without an
	 * "id" the row gets getNewId(). Returns the row's id.
	 */
	public long create(OEValues values, SYNC_STATUS status) {
		// Holding the class lock across getNewId and the insert keeps two creates, on any table,
		// from taking the same new id.
		synchronized (OEDatabase.class) {
			ContentValues cv = new ContentValues();
			for (OEColumn col : columns()) {
				Object def = col.getFieldDefaultValue();
				if (sqlType(col) != null && (def instanceof String || def instanceof Number || def instanceof Boolean)) {
					put(cv, col.getName(), def);
				}
			}
			cv.putAll(contentValues(values));
			if (!cv.containsKey("id")) {
				cv.put("id", getNewId());
			}
			OEUser user = OEUser.current(mContext);
			cv.put("oea_name", user == null ? null : user.getAndroidName());
			cv.put("sync_status", status.ordinal());
			cv.put("create_time", OEDate.getDate());
			db().insert(getTableName(), null, cv);
			// Returns the given id when one was passed, otherwise the one from getNewId; getAsLong
			// also converts an id given as text.
			return cv.getAsLong("id");
		}
	}

	public int update(OEValues values, int id) {
		return update(values, "id = ?", new String[]{id + ""}, SYNC_STATUS.UN_SYNCED);
	}

	public int update(OEValues values, String where, String[] whereArgs, SYNC_STATUS status) {
		ContentValues cv = contentValues(values);
		cv.put("sync_status", status.ordinal());
		return db().update(getTableName(), cv, where, whereArgs);
	}

	public int delete(String where, String[] whereArgs) {
		return db().delete(getTableName(), where, whereArgs);
	}

	/**
	 * Removes the rows created more than days ago.
	 */
	public void RemoveOldData(int days) {
		// The 24L keeps the product in long arithmetic: 30 days is 2,592,000,000 ms, beyond the
		// int limit of 2,147,483,647. The cut-off is compared with create_time as text, so both
		// must be written in a format that sorts in time order.
		String before = OEDate.getDateFromMilis(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000);
		db().delete(getTableName(), "create_time < ?", new String[]{before});
	}

	public JSONObject SelectForUpload() throws JSONException {
		return SelectForUpload(null, null);
	}

	/**
	 * The rows waiting for upload as {"model": M, "data": [{"id": ID, "values": {...}}]}, or
	 * null when there are none.
	 */
	public JSONObject SelectForUpload(String where, String[] whereArgs) throws JSONException {
		// The caller's where is wrapped in parentheses so that an OR inside it stays under the
		// status test: "a = 1 OR b = 2" becomes "sync_status = 1 AND (a = 1 OR b = 2)".
		String pending = "sync_status = " + SYNC_STATUS.UN_SYNCED.ordinal() + (where == null ? "" : " AND (" + where + ")");
		List<OEDataRow> rows = select(pending, whereArgs, null);
		if (rows.isEmpty()) {
			return null;
		}
		List<OEColumn> cols = columns();
		JSONArray data = new JSONArray();
		for (OEDataRow row : rows) {
			JSONObject values = new JSONObject();
			for (OEColumn col : cols) {
				// A column is left out when it is not stored, or when it has either NOT_SYNCABLE
				// or DOWNLOAD_ONLY, since hasFlag matches any bit of the mask.
				if (sqlType(col) != null && !col.hasFlag(FLAGS.NOT_SYNCABLE | FLAGS.DOWNLOAD_ONLY)) {
					values.put(col.getName(), toServer(col, row.getString(col.getName())));
				}
			}
			data.put(new JSONObject().put("id", row.getInt("id")).put("values", values));
		}
		return new JSONObject().put("model", getModelName()).put("data", data);
	}

	private static Object toServer(OEColumn col, String text) {
		// An unset value goes to the server as boolean false, whatever the field type.
		if (text.equals("false")) {
			return false;
		}
		// getFieldType must return a FieldsEnum for this cast. Integer-like kinds parse through
		// double and drop the fraction, so "3.0" becomes 3; text that is not a number throws
		// NumberFormatException.
		switch ((FieldsEnum) col.getFieldType()) {
			case BOOLEAN:
				return text.equalsIgnoreCase("true") || text.equals("1");
			case INTEGER:
			case PHONE:
			case ZIPCODE:
			case MANYTOONE:
			case STATE:
				return (long) Double.parseDouble(text);
			case FLOAT:
			case LOCATION:
				return Double.parseDouble(text);
			default:
				return text;
		}
	}

	/**
	 * The sync time recorded for this table in SyncDB; the table is registered there (and
	 * created) on the first call.
	 */
	public String getLastUpdatedTime() {
		SyncDB sync = new SyncDB(mContext);
		List<OEDataRow> rows = sync.select("name = ?", new String[]{getTableName()});
		if (rows.isEmpty()) {
			// Creates this table before registering it, then calls itself once the SyncDB row
			// exists.
			db();
			OEValues values = new OEValues();
			values.put("name", getTableName());
			values.put("ismaster", IsMaster());
			sync.create(values, SYNC_STATUS.SYNCED);
			return getLastUpdatedTime();
		}
		// Gives the text "false" while the table is registered but has never been synced, because
		// NULL cells read as "false".
		return rows.get(0).getString("synctime");
	}

	public void setLastUpdatedTime(String time) {
		// Ensures the SyncDB row exists, so the update below has a row to change.
		getLastUpdatedTime();
		OEValues values = new OEValues();
		values.put("synctime", time);
		new SyncDB(mContext).update(values, "name = ?", new String[]{getTableName()}, SYNC_STATUS.SYNCED);
	}

	/**
	 * A server helper for this model, logged in as the current user (the application's
	 * connection is reused once made), or null when there is no user or the login fails.
	 */
	public OEHelper getOEInstance() {
		// A shared helper is already connected only when the application's connection was made for
		// the current user's e-mail and host. Otherwise a fresh login is tried, and on success it
		// becomes the application's connection.
		OEHelper oe = new OEHelper(mContext, true);
		oe.mDatabase = this;
		if (!oe.isConnected()) {
			try {
				OEUser user = OEUser.current(mContext);
				if (user == null || oe.login(user.getUseremail(), user.getPassword(), user.getDatabase(), user.getHost()) == null) {
					return null;
				}
			} catch (Exception ex) {
				aLog.error("getOEInstance", ex);
				return null;
			}
		}
		return oe;
	}
}
