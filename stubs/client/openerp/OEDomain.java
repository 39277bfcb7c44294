// Stand-in for the OpenERP JSON-RPC client library's search domain (see README).
package openerp;

import org.json.JSONArray;
import org.json.JSONObject;

public class OEDomain {
	private final JSONArray domain = new JSONArray();

	public void add(String field, String operator, Object value) {
		domain.put(new JSONArray().put(field).put(operator).put(value));
	}

	public JSONObject get() {
		JSONObject result = new JSONObject();
		try {
			result.put("domain", domain);
		} catch (Exception e) {
		}
		return result;
	}
}
