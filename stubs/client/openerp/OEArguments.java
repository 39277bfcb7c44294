// Stand-in for the OpenERP JSON-RPC client library's positional call arguments (see README).
package openerp;

import org.json.JSONArray;

public class OEArguments {
	private final JSONArray args = new JSONArray();

	public void add(Object value) {
		args.put(value);
	}

	public JSONArray get() {
		return args;
	}
}
