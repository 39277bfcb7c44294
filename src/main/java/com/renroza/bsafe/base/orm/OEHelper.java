package com.renroza.bsafe.base.orm;

import android.content.Context;

import com.renroza.bsafe.base.FLAGS;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.main.App;
import com.renroza.bsafe.util.OEDate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import openerp.OEArguments;
import openerp.OEDomain;
import openerp.OpenERP;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the server for one model (mDatabase, set by OEDatabase.getOEInstance) through the
 * application's OpenERP connection.
 */
public class OEHelper {

	/**
	 * Login and server of the connection the application holds.
	 */
	private static String sConnection = null;

	private Context mContext;
	private OpenERP mOpenERP = null;
	OEDatabase mDatabase = null;

	/**
	 * shared: use the connection the application holds when it was made for the current user on
	 * the user's server.
	 */
	public OEHelper(Context context, boolean shared) {
		mContext = context;
		OEUser user = shared ? OEUser.current(context) : null;
		if (user != null && (user.getUseremail() + " " + user.getHost()).equals(sConnection)) {
			mOpenERP = app().getOEInstance();
		}
	}

	private App app() {
		return (App) mContext.getApplicationContext();
	}

	boolean isConnected() {
		return mOpenERP != null;
	}

	/**
	 * Logs in and makes the connection the application's. Returns null when the server refuses
	 * the login; throws when it cannot be reached.
	 */
	public OEUser login(String username, String password, String database, String serverUrl) throws Exception {
		OpenERP oe = new OpenERP(serverUrl);
		JSONObject session;
		try {
			session = oe.authenticate(username, password, database);
		} catch (Exception refused) {
			if (refused instanceof IOException) {
				throw refused;
			}
			return null;
		}
		int uid = session.optInt("uid");
		if (uid < 1) {
			return null;
		}
		OEDomain domain = new OEDomain();
		domain.add("id", "=", uid);
		JSONObject user = records(oe.search_read("res.users", fields(new String[]{"name", "partner_id", "image_small"}),
				domain.get(), 0, 0, null, null)).getJSONObject(0);
		OEUser oeUser = new OEUser(username, user.getString("name"), username, password,
				user.optString("image_small", "false"), database, serverUrl, uid);
		oeUser.setPartner_id(user.getJSONArray("partner_id").getInt(0));
		mOpenERP = oe;
		app().setOEInstance(oe);
		sConnection = username + " " + serverUrl;
		return oeUser;
	}

	private static JSONObject fields(String[] names) throws Exception {
		return new JSONObject().put("fields", new JSONArray(names));
	}

	private static JSONArray records(JSONObject result) throws Exception {
		if (result.has("error")) {
			throw new Exception("" + result.get("error"));
		}
		return result.getJSONArray("records");
	}

	/**
	 * The stored columns that are downloaded (not NOT_SYNCABLE or UPLOAD_ONLY).
	 */
	private String[] downloadColumns() {
		List<String> names = new ArrayList<String>();
		for (OEColumn col : mDatabase.getModelColumns()) {
			if ((col.getType() instanceof String || col.getType() instanceof OEManyToOne)
					&& !col.hasFlag(FLAGS.NOT_SYNCABLE | FLAGS.UPLOAD_ONLY)) {
				names.add(col.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	public void syncWithServer() throws Exception {
		syncWithServer(new OEDomain());
	}

	/**
	 * Stores the model's records matching domain in the local table by server id (inserted or
	 * overwritten, marked synced) and records the sync time.
	 */
	public void syncWithServer(OEDomain domain) throws Exception {
		String[] names = downloadColumns();
		JSONArray records = records(mOpenERP.search_read(mDatabase.getModelName(), fields(names), domain.get(), 0, 0, null, null));
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.getJSONObject(i);
			int id = record.getInt("id");
			OEValues values = new OEValues();
			for (String name : names) {
				Object value = record.opt(name);
				if (value instanceof JSONArray) {
					value = ((JSONArray) value).get(0);
				} else if (value == JSONObject.NULL) {
					value = null;
				}
				values.put(name, value);
			}
			if (mDatabase.select(id) == null) {
				values.put("id", id);
				mDatabase.create(values, OEDatabase.SYNC_STATUS.SYNCED);
			} else {
				mDatabase.update(values, "id = ?", new String[]{id + ""}, OEDatabase.SYNC_STATUS.SYNCED);
			}
		}
		mDatabase.setLastUpdatedTime(OEDate.getDate());
	}

	/**
	 * Sends a SelectForUpload package through mobile_sync. Rows sent are marked synced and rows
	 * made on the device take their server id. Returns the server's [{old_id, new_id}], or null
	 * when there was nothing to send.
	 */
	public JSONArray updateToServer(JSONObject data) throws Exception {
		if (data == null) {
			return null;
		}
		String model = data.getString("model");
		OEArguments args = new OEArguments();
		args.add(data);
		JSONObject result = mOpenERP.call_kw(model, "mobile_sync", args.get(), null);
		if (!result.has("result")) {
			throw new Exception(model + " : updateToServer -> call_kw : " + result.opt("error"));
		}
		JSONArray sent = data.getJSONArray("data");
		for (int i = 0; i < sent.length(); i++) {
			mDatabase.update(new OEValues(), "id = ?", new String[]{sent.getJSONObject(i).getInt("id") + ""},
					OEDatabase.SYNC_STATUS.SYNCED);
		}
		JSONArray ids = result.getJSONArray("result");
		for (int i = 0; i < ids.length(); i++) {
			OEValues values = new OEValues();
			values.put("id", ids.getJSONObject(i).getInt("new_id"));
			mDatabase.update(values, "id = ?", new String[]{ids.getJSONObject(i).getInt("old_id") + ""},
					OEDatabase.SYNC_STATUS.SYNCED);
		}
		return ids;
	}

	/**
	 * The model's records matching domain, only the given fields: {"records": [...]}.
	 */
	public JSONObject FetchDataFromServer(OEDomain domain, String[] fields, Integer offset, Integer limit) throws Exception {
		JSONObject result = mOpenERP.search_read(mDatabase.getModelName(), fields(fields), domain.get(),
				offset == null ? 0 : offset, limit == null ? 0 : limit, null, null);
		records(result);
		return result;
	}
}
