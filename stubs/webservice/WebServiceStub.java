/*
 * Stand-in for the app's web service (http://webservice.example/servicios/*.php), which cannot be
 * had here. It answers the form POSTs that com.jallavex.webservice.AsyncTaskActivity sends, from
 * the data in stubs/datos.json, and serves stubs/clase.mp3 for every class url in that data. The
 * host name is pointed at this machine by stubs/hosts (-Djdk.net.hosts.file), so it listens on
 * 127.0.0.1:80. An answer of "0" means no data, as the app expects.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebServiceStub {

	private static final Path DIR = Paths.get("stubs");
	private static HttpServer server;
	private static JSONObject datos;

	private WebServiceStub() {
	}

	/** Starts the server once per JVM; a server already bound on port 80 is left to answer. */
	public static synchronized void start() throws IOException, JSONException {
		if (server != null) {
			return;
		}
		datos = new JSONObject(new String(Files.readAllBytes(DIR.resolve("datos.json")), StandardCharsets.UTF_8));
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/servicios/", WebServiceStub::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/servicios/audios/")) {
				body = audio(exchange.getRequestURI().toString());
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else {
				Object resp = answer(path.substring("/servicios/".length()),
						form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				body = (resp == null ? "0" : resp.toString()).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			}
		} catch (JSONException e) {
			status = 500;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] audio(String uri) throws IOException, JSONException {
		JSONArray clases = datos.getJSONArray("clases");
		for (int i = 0; i < clases.length(); i++) {
			if (clases.getJSONObject(i).getString("url").replace(" ", "%20").endsWith(uri)) {
				return Files.readAllBytes(DIR.resolve("clase.mp3"));
			}
		}
		return null;
	}

	private static Map<String, List<String>> form(String body) {
		Map<String, List<String>> campos = new HashMap<>();
		for (String par : body.split("&")) {
			if (!par.isEmpty()) {
				String[] kv = par.split("=", 2);
				campos.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
						.add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return campos;
	}

	private static String campo(Map<String, List<String>> form, String nombre) {
		List<String> valores = form.get(nombre);
		return valores == null ? null : valores.get(0);
	}

	/** The answer for one service, or null when it has no data. */
	private static Object answer(String servicio, Map<String, List<String>> form) throws JSONException {
		String usuario = campo(form, "usuario");
		switch (servicio) {
		case "clases_new.php":
			return datos(clases(null, null, null, null, true));
		case "usuarios.php":
			return datos(datos.getJSONArray("usuarios"));
		case "categorias.php":
			return datos(datos.getJSONArray("categorias"));
		case "tags.php":
			return datos(datos.getJSONArray("tags"));
		case "series.php":
			return datos(series(null));
		case "clasesxuserxse.php":
			String serie = campo(form, "serie");
			if (serie == null) {
				JSONArray series = series(usuario);
				if (series.length() > 0) {
					return datos(series).put("serie", "1");
				}
				JSONObject resp = datos(clases(usuario, null, null, null, false));
				return resp == null ? null : resp.put("serie", "0");
			}
			if (serie.equals("-1")) {
				return datos(agrupadas("categorias", "id_categoria", "categoria", usuario, null));
			}
			return datos(clases(usuario, serie, null, null, false));
		case "clases_cat.php":
			return datos(agrupadas("usuarios", "id_usuario", "jajam", null, campo(form, "categoria")));
		case "clasesxtags.php":
			List<String> tags = form.getOrDefault("tags[]", new ArrayList<>());
			if (usuario == null || usuario.equals("-1")) {
				if (tags.isEmpty()) {
					return datos(agrupadas("usuarios", "id_usuario", "nombre", null, null));
				}
				usuario = null;
			}
			return datos(clases(usuario, null, null, tags, false));
		default:
			return null;
		}
	}

	private static JSONObject datos(JSONArray lista) throws JSONException {
		return lista.length() == 0 ? null : new JSONObject().put("datos", lista);
	}

	private static String nombre(String lista, String id_campo, String id, String campo) throws JSONException {
		JSONArray items = datos.getJSONArray(lista);
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString(id_campo).equals(id)) {
				return items.getJSONObject(i).getString(campo);
			}
		}
		return "";
	}

	/** Series of one speaker (all with null), each with its speaker's name as "usuario". */
	private static JSONArray series(String usuario) throws JSONException {
		JSONArray series = datos.getJSONArray("series");
		JSONArray resp = new JSONArray();
		for (int i = 0; i < series.length(); i++) {
			JSONObject s = series.getJSONObject(i);
			if (usuario == null || s.getString("id_usuario").equals(usuario)) {
				resp.put(new JSONObject().put("id_serie", s.getString("id_serie")).put("serie", s.getString("serie"))
						.put("usuario", nombre("usuarios", "id_usuario", s.getString("id_usuario"), "nombre")));
			}
		}
		return resp;
	}

	/**
	 * Classes as the app reads them, filtered by each argument that is not null: speaker, series,
	 * category and tags (any of them); newest first when asked.
	 */
	private static JSONArray clases(String usuario, String serie, String categoria, List<String> tags,
			boolean recientes) throws JSONException {
		JSONArray clases = datos.getJSONArray("clases");
		List<JSONObject> lista = new ArrayList<>();
		for (int i = 0; i < clases.length(); i++) {
			JSONObject c = clases.getJSONObject(i);
			if ((usuario == null || c.getString("id_usuario").equals(usuario))
					&& (serie == null || c.getString("id_serie").equals(serie))
					&& (categoria == null || c.getString("id_categoria").equals(categoria))
					&& (tags == null || tags.isEmpty() || tiene(c.getJSONArray("tags"), tags))) {
				lista.add(new JSONObject().put("id_clase", c.getString("id_clase"))
						.put("id_serie", c.getString("id_serie")).put("id_categoria", c.getString("id_categoria"))
						.put("categoria", nombre("categorias", "id_categoria", c.getString("id_categoria"), "nombre"))
						.put("clase", c.getString("clase")).put("duracion", c.getString("duracion"))
						.put("fecha", c.getString("fecha")).put("descargas", "0").put("url", c.getString("url"))
						.put("id_usuario", c.getString("id_usuario"))
						.put("usuario", nombre("usuarios", "id_usuario", c.getString("id_usuario"), "nombre")));
			}
		}
		if (recientes) {
			lista.sort((a, b) -> b.optString("fecha").compareTo(a.optString("fecha")));
		}
		return new JSONArray(lista);
	}

	private static boolean tiene(JSONArray tags_clase, List<String> tags) throws JSONException {
		for (int i = 0; i < tags_clase.length(); i++) {
			if (tags.contains(tags_clase.getString(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Classes grouped under each item of a list (speakers or categories), as
	 * {clave: item's name, "clases": [...]}; groups with no class are left out.
	 */
	private static JSONArray agrupadas(String lista, String id_campo, String clave, String usuario,
			String categoria) throws JSONException {
		JSONArray items = datos.getJSONArray(lista);
		JSONArray resp = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			String id = items.getJSONObject(i).getString(id_campo);
			JSONArray clases = lista.equals("usuarios") ? clases(id, null, categoria, null, false)
					: clases(usuario, null, id, null, false);
			if (clases.length() > 0) {
				resp.put(new JSONObject().put(clave, items.getJSONObject(i).getString("nombre")).put("clases", clases));
			}
		}
		return resp;
	}
}
