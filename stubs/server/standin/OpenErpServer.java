// Stand-in for the app's OpenERP 7 server (database "bsafe"): the JSON-RPC endpoints the openerp client
// stand-in calls (/web/session/authenticate, /web/dataset/search_read, /web/dataset/call_kw), with the
// records of each model kept in memory and seeded from openerp_seed.json on the class path; create and
// write stamp create_date / write_date (UTC) as the server does.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class OpenErpServer {
	private final Map<String, List<JSONObject>> models = new HashMap<String, List<JSONObject>>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private HttpServer server;
	private volatile boolean refusing = false;

	/** Loads the seed records (openerp_seed.json: {"model": [record, ...], ...}). */
	public OpenErpServer() throws Exception {
		JSONObject seed = new JSONObject(read(OpenErpServer.class.getResourceAsStream("/openerp_seed.json")));
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String model = it.next();
			JSONArray rows = seed.getJSONArray(model);
			for (int i = 0; i < rows.length(); i++)
				put(model, rows.getJSONObject(i));
		}
	}

	/** Serves on 127.0.0.1 at a free port, which it answers. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/web/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** While on, every request is answered with HTTP 503 and no body, so clients fail to connect. */
	public void refuse(boolean on) {
		refusing = on;
	}

	/** The live records of a model (a copy of the list). */
	public synchronized List<JSONObject> records(String model) {
		return new ArrayList<JSONObject>(table(model));
	}

	/** Adds a record as it is (no side effects); without "id" it gets the next free one. Answers the id. */
	public synchronized int put(String model, JSONObject record) throws JSONException {
		if (!record.has("id"))
			record.put("id", nextId(model));
		table(model).add(record);
		return record.getInt("id");
	}

	private List<JSONObject> table(String model) {
		List<JSONObject> rows = models.get(model);
		if (rows == null)
			models.put(model, rows = new ArrayList<JSONObject>());
		return rows;
	}

	private int nextId(String model) throws JSONException {
		int max = 0;
		for (JSONObject r : table(model))
			max = Math.max(max, r.getInt("id"));
		return max + 1;
	}

	private JSONObject find(String model, int id) throws JSONException {
		for (JSONObject r : table(model))
			if (r.getInt("id") == id)
				return r;
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		if (refusing) {
			ex.sendResponseHeaders(503, -1);
			ex.close();
			return;
		}
		byte[] out;
		try {
			out = answer(ex).toString().getBytes("UTF-8");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, out.length);
		OutputStream body = ex.getResponseBody();
		body.write(out);
		body.close();
	}

	private JSONObject answer(HttpExchange ex) throws JSONException {
		JSONObject reply = new JSONObject().put("jsonrpc", "2.0");
		try {
			JSONObject request = new JSONObject(read(ex.getRequestBody()));
			reply.put("id", request.opt("id"));
			JSONObject p = request.getJSONObject("params");
			String path = ex.getRequestURI().getPath();
			synchronized (this) {
				if (path.equals("/web/session/authenticate")) {
					reply.put("result", authenticate(p));
				} else if (session(ex) == null) {
					throw new Exception("Session expired");
				} else if (path.equals("/web/dataset/search_read")) {
					reply.put("result", searchRead(p));
				} else if (path.equals("/web/dataset/call_kw")) {
					reply.put("result", callKw(p.getString("model"), p.getString("method"), p.getJSONArray("args")));
				} else {
					throw new Exception("No such endpoint: " + path);
				}
			}
		} catch (Exception e) {
			// the app reads error[i].data[j].message.text
			String text = e.getMessage();
			JSONObject data = new JSONObject().put("message", new JSONObject().put("text", text));
			reply.put("error", new JSONArray().put(new JSONObject().put("code", 200).put("message", text)
					.put("data", new JSONArray().put(data))));
		}
		return reply;
	}

	private Integer session(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null)
			for (String part : cookie.split(";"))
				if (part.trim().startsWith("session_id="))
					return sessions.get(part.trim().substring("session_id=".length()));
		return null;
	}

	private JSONObject authenticate(JSONObject p) throws Exception {
		for (JSONObject user : table("res.users")) {
			if (user.optString("login").equals(p.optString("login"))
					&& user.optString("password").equals(p.optString("password"))) {
				String sid = UUID.randomUUID().toString();
				sessions.put(sid, user.getInt("id"));
				return new JSONObject().put("uid", user.getInt("id")).put("session_id", sid)
						.put("db", p.optString("db")).put("username", user.getString("login"));
			}
		}
		throw new Exception("Wrong login/password");
	}

	/** Many-to-one fields, answered as [id, name] the way an OpenERP server reads them. */
	private static final String[][] MANY2ONE = {{"partner_id", "res.partner"}, {"user_id", "res.users"},
			{"device_id", "tracking.device"}, {"track_id", "fms.user.track"}};

	private JSONObject searchRead(JSONObject p) throws Exception {
		JSONArray domain = p.optJSONArray("domain"), fields = p.optJSONArray("fields");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject r : table(p.getString("model")))
			if (matches(r, domain))
				found.add(r);
		// Sorts by the first named field only, ascending unless the second word is desc; OpenERP
		// takes a comma-separated list of such terms.
		final String[] sort = p.optString("sort", "id").trim().split("\\s+");
		Comparator<JSONObject> order = (a, b) -> compare(a.opt(sort[0]), b.opt(sort[0]));
		found.sort(sort.length > 1 && sort[1].equalsIgnoreCase("desc") ? order.reversed() : order);
		int offset = p.optInt("offset"), limit = p.optInt("limit");
		JSONArray records = new JSONArray();
		for (int i = offset; i < found.size() && (limit <= 0 || i < offset + limit); i++) {
			JSONObject r = found.get(i), row = new JSONObject(r.toString());
			if (fields != null && fields.length() > 0) {
				row = new JSONObject().put("id", r.get("id"));
				for (int f = 0; f < fields.length(); f++)
					row.put(fields.getString(f), r.has(fields.getString(f)) ? r.get(fields.getString(f)) : false);
			}
			// Only these four fields become [id, name] pairs, named from the target's name field;
			// OpenERP does this for every many-to-one field and takes the name from the model's
			// name_get.
			for (String[] rel : MANY2ONE)
				if (row.opt(rel[0]) instanceof Number) {
					JSONObject target = find(rel[1], row.getInt(rel[0]));
					row.put(rel[0], new JSONArray().put(row.get(rel[0])).put(target == null ? "" : target.optString("name")));
				}
			records.put(row);
		}
		return new JSONObject().put("length", found.size()).put("records", records);
	}

	/**
	 * ANDs every leaf and knows only =, !=, in, ilike, <, > and <=, taking any other operator as
	 * >=; OpenERP domains also take the '|', '&' and '!' prefixes and operators such as not in and
	 * like.
	 */
	private boolean matches(JSONObject r, JSONArray domain) throws JSONException {
		for (int i = 0; domain != null && i < domain.length(); i++) {
			JSONArray leaf = domain.getJSONArray(i);
			Object have = r.opt(leaf.getString(0)), want = leaf.opt(2);
			String op = leaf.getString(1);
			boolean ok;
			if (op.equals("=") || op.equals("!=")) {
				ok = same(have, want) == op.equals("=");
			} else if (op.equals("in")) {
				ok = false;
				for (int j = 0; j < ((JSONArray) want).length(); j++)
					ok |= same(have, ((JSONArray) want).get(j));
			} else if (op.equals("ilike")) {
				ok = have != null && String.valueOf(have).toLowerCase().contains(String.valueOf(want).toLowerCase());
			} else {
				int c = compare(have, want);
				ok = op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
			}
			if (!ok)
				return false;
		}
		return true;
	}

	private static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number)
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		if (a == null)
			return b == null || Boolean.FALSE.equals(b);
		return String.valueOf(a).equals(String.valueOf(b));
	}

	private static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		return String.valueOf(a == null ? "" : a).compareTo(String.valueOf(b == null ? "" : b));
	}

	/**
	 * Answers only create, write and mobile_sync, and is given no kwargs; an OpenERP model also
	 * answers read, search, unlink and its other public methods.
	 */
	private Object callKw(String model, String method, JSONArray args) throws Exception {
		if (method.equals("create"))
			return create(model, args.getJSONObject(0));
		if (method.equals("write")) {
			JSONArray ids = args.optJSONArray(0) != null ? args.getJSONArray(0) : new JSONArray().put(args.get(0));
			for (int i = 0; i < ids.length(); i++)
				write(model, ids.getInt(i), args.getJSONObject(1));
			return true;
		}
		if (method.equals("mobile_sync")) {
			// args: [{"model": M, "data": [{"id": ID, "values": {...}}]}]; an id the server does not hold is created
			JSONObject pack = args.getJSONObject(0);
			String target = pack.optString("model", model);
			JSONArray data = pack.getJSONArray("data"), result = new JSONArray();
			for (int i = 0; i < data.length(); i++) {
				JSONObject row = data.getJSONObject(i);
				int oldId = row.getInt("id");
				int newId = find(target, oldId) != null ? write(target, oldId, row.getJSONObject("values"))
						: create(target, row.getJSONObject("values"));
				result.put(new JSONObject().put("old_id", oldId).put("new_id", newId));
			}
			return result;
		}
		throw new Exception("Method not available: " + model + "." + method);
	}

	private int create(String model, JSONObject values) throws Exception {
		JSONObject record = new JSONObject(values.toString());
		record.remove("id");
		// a partner registered with name, email and mobile gets its user: login = email, password = mobile
		boolean withUser = model.equals("res.partner") && record.has("name") && record.has("email")
				&& record.has("mobile");
		if (model.equals("res.users") || withUser)
			uniqueLogin(withUser ? record.getString("email") : record.optString("login"));
		record.put("create_date", now()).put("write_date", now());
		int id = put(model, record);
		if (withUser)
			put("res.users", new JSONObject().put("name", record.get("name")).put("login", record.get("email"))
					.put("password", record.getString("mobile")).put("email", record.get("email"))
					.put("mobile", record.get("mobile")).put("partner_id", id));
		return id;
	}

	private void uniqueLogin(String login) throws Exception {
		for (JSONObject user : table("res.users"))
			if (user.optString("login").equals(login))
				throw new Exception("You can not have two users with the same login !");
	}

	private int write(String model, int id, JSONObject values) throws Exception {
		JSONObject record = find(model, id);
		if (record == null)
			throw new Exception("Record does not exist: " + model + "," + id);
		for (Iterator<String> it = values.keys(); it.hasNext();) {
			String key = it.next();
			if (!key.equals("id"))
				record.put(key, values.get(key));
		}
		record.put("write_date", now());
		return id;
	}

	/** The server's time as it stamps create_date and write_date on every create and write: UTC. */
	private static String now() {
		java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return utc.format(new java.util.Date());
	}

	private static String read(InputStream in) {
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		s.close();
		return text;
	}
}
