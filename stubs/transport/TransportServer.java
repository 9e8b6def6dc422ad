/*
 * Stand-in for the city's transport server, which can't be reached here. It serves the two JSON
 * paths that the app asks for out of its own data file, data.json beside it. The app reaches it
 * with its URLs unchanged through the JVM's proxy setting: http.proxyHost=127.0.0.1 and
 * http.proxyPort=<the port it took>.
 */
package transport;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportServer {

	private static final Pattern ROUTE_TYPES_TREE =
			Pattern.compile("/json/route-types-tree/\\d\\d\\.\\d\\d\\.\\d{4}/");
	private static final Pattern MOVING_AUTOS =
			Pattern.compile("/json/get-moving-autos/-((?:[^/-]+-)*)/?");

	/**
	 * Starts the server on the given port of this machine, 0 for a free one; the returned
	 * server's address tells the port.
	 */
	public static HttpServer start(int port) throws IOException, JSONException {
		final JSONObject data;
		try (InputStream in = TransportServer.class.getResourceAsStream("data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			// A request through a proxy carries the whole URL; only its path counts.
			String path = exchange.getRequestURI().getPath();
			Matcher autos = MOVING_AUTOS.matcher(path);
			String body = null;
			try {
				if (ROUTE_TYPES_TREE.matcher(path).matches()) {
					body = data.getJSONArray("groups").toString();
				} else if (autos.matches()) {
					body = movingAutos(data, autos.group(1).split("-")).toString();
				}
			} catch (JSONException e) {
				throw new IOException(e);
			}
			byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	/**
	 * The vehicles of the listed routes, each with the number of its route and the type of its
	 * group.
	 */
	static JSONObject movingAutos(JSONObject data, String[] routeIds) throws JSONException {
		JSONArray groups = data.getJSONArray("groups");
		JSONArray vehicles = data.getJSONArray("autos");
		JSONArray result = new JSONArray();
		for (String routeId : routeIds) {
			for (int i = 0; i < groups.length(); i++) {
				JSONArray routes = groups.getJSONObject(i).getJSONArray("children");
				for (int j = 0; j < routes.length(); j++) {
					if (!routes.getJSONObject(j).getString("routeId").equals(routeId)) {
						continue;
					}
					for (int k = 0; k < vehicles.length(); k++) {
						if (vehicles.getJSONObject(k).getString("routeId").equals(routeId)) {
							JSONObject vehicle = new JSONObject(vehicles.getJSONObject(k).toString());
							vehicle.put("routeNumber", routes.getJSONObject(j).getString("routeNumber"));
							vehicle.put("routeType", groups.getJSONObject(i).getInt("routeType"));
							result.put(vehicle);
						}
					}
				}
			}
		}
		return new JSONObject().put("autos", result);
	}

}
