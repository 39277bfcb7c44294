// Stand-in for the OpenERP JSON-RPC client library: JSON-RPC 2.0 over HTTP to the server URL it is given,
// on the OpenERP 7 web paths; keeps the session of its last authenticate (see README).
package openerp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class OpenERP {
	private final String mUrl;
	private String mSessionId = null;
	private int mRequestId = 0;

	public OpenERP(String baseUrl) {
		mUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}

	/**
	 * Answers the session info ({"uid", "session_id", "db", "username"}); throws when the server refuses the login.
	 */
	public JSONObject authenticate(String login, String password, String db) throws Exception {
		JSONObject params = new JSONObject().put("login", login).put("password", password).put("db", db);
		JSONObject response = request("/web/session/authenticate", params);
		if (!response.has("result"))
			throw new Exception("" + response.opt("error"));
		JSONObject result = response.getJSONObject("result");
		mSessionId = result.getString("session_id");
		return result;
	}

	/**
	 * fields is {"fields": "a"} or {"fields": ["a", "b"]} (none: all fields); domain is OEDomain.get().
	 * Answers the result {"length": N, "records": [...]}, or the whole reply when it holds "error".
	 */
	public JSONObject search_read(String model, JSONObject fields, JSONObject domain, int offset, int limit,
			String sortField, String sortType) throws Exception {
		Object names = fields == null ? null : fields.opt("fields");
		JSONObject params = new JSONObject().put("model", model).put("offset", offset).put("limit", limit)
				.put("fields", names instanceof JSONArray ? names : names == null ? new JSONArray() : new JSONArray().put(names))
				.put("domain", domain == null ? new JSONArray() : domain.getJSONArray("domain"));
		if (sortField != null)
			params.put("sort", sortField + (sortType == null ? "" : " " + sortType));
		JSONObject response = request("/web/dataset/search_read", params);
		return response.has("result") ? response.getJSONObject("result") : response;
	}

	/** Answers {"result": new id} or {"error": ...}. */
	public JSONObject createNew(String model, JSONObject values) throws Exception {
		return call_kw(model, "create", new JSONArray().put(values), null);
	}

	/** ids is one id or a JSONArray of ids. Answers {"result": true} or {"error": ...}. */
	public JSONObject write(String model, Object ids, JSONObject values) throws Exception {
		return call_kw(model, "write", new JSONArray().put(ids).put(values), null);
	}

	/** Answers the whole reply: {"result": ...} or {"error": ...}. */
	public JSONObject call_kw(String model, String method, JSONArray args, JSONObject kwargs) throws Exception {
		JSONObject params = new JSONObject().put("model", model).put("method", method)
				.put("args", args == null ? new JSONArray() : args)
				.put("kwargs", kwargs == null ? new JSONObject() : kwargs);
		return request("/web/dataset/call_kw", params);
	}

	private JSONObject request(String path, JSONObject params) throws Exception {
		JSONObject body = new JSONObject().put("jsonrpc", "2.0").put("method", "call").put("id", ++mRequestId)
				.put("params", params);
		HttpURLConnection con = (HttpURLConnection) new URL(mUrl + path).openConnection();
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json");
			if (mSessionId != null)
				con.setRequestProperty("Cookie", "session_id=" + mSessionId);
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			Scanner in = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
			String reply = in.hasNext() ? in.next() : "";
			in.close();
			return new JSONObject(reply);
		} finally {
			con.disconnect();
		}
	}
}
