/*
 * Stand-in for the web2sms HTTP gateway that LoginVerifyPhone posts to: it accepts a request with
 * `to` and `message` query parameters, keeps each message in an outbox and answers 200.
 * GET /outbox lists the kept messages, one "to|message" a line.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsGateway {
    private final HttpServer server;
    public final List<String[]> outbox = new ArrayList<String[]>();

    public SmsGateway() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The gateway's address with the query part that the app appends `&to=..&message=..` to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/web2sms.php?workingkey=standin&sender=BTPBSF";
    }

    /** The last message sent to a number, or null. */
    public synchronized String lastMessageTo(String number) {
        for (int i = outbox.size() - 1; i >= 0; i--)
            if (outbox.get(i)[0].equals(number)) return outbox.get(i)[1];
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body;
        int status = 200;
        synchronized (this) {
            if (ex.getRequestURI().getPath().equals("/outbox")) {
                StringBuilder sb = new StringBuilder();
                for (String[] m : outbox) sb.append(m[0]).append('|').append(m[1]).append('\n');
                body = sb.toString();
            } else {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                if (q.get("to") == null || q.get("message") == null) {
                    status = 400;
                    body = "missing to or message";
                } else {
                    outbox.add(new String[]{q.get("to"), q.get("message")});
                    body = "Message sent to " + q.get("to");
                }
            }
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }
}
