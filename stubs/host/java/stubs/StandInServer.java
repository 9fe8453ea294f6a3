/*
 * STAND-IN for every server the app talks to (none can be reached from here): one small JDK HTTP
 * server on this machine, and a SOCKS5 front of it. The JVM's socksProxyHost/socksProxyPort point
 * at the front, so addresses that the code names (the licence server, the crash-report receiver,
 * the demo content host) land here too; loopback stays direct. Served here:
 *  - the site's app version (/app_ver.txt);
 *  - the licence server, which always refuses (`<response result="..." message="...">`);
 *  - the LMS server, which answers with the progress it was sent;
 *  - the crash-report receiver, which keeps what it is sent;
 *  - content files under /app/contents/ (the demo content among them), with Range and HEAD;
 *  - the site's sign-in over stubs/host/users.properties (login, device registration, unregister,
 *    logout, login check with a session cookie) and the download list of a folder of contents.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServer {
	public static final int PORT = 18931;
	public static final int SOCKS_PORT = 18932;
	/** The answer of the licence server to every request. */
	public static final int LICENSE_REFUSED = -1;

	/** Files served under /app/contents/; the demo content the code names is made there at start. */
	public static java.io.File contentDir;
	public static final String DEMO_CONTENT = "소녀시대_소핫110404.MP4";
	public static final int DEMO_SIZE = 48000;

	/** The query of each LMS report, newest last. */
	public static final java.util.List<Map<String, String>> lmsReports = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** When set, content requests get the whole file whatever their Range, as a server without range support answers. */
	public static volatile boolean ignoreRange = false;
	/** The Range header of each content request that had one, newest last. */
	public static final java.util.List<String> rangeRequests = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** Registered device of each id, and the id of each live session. */
	public static final Map<String, String> devices = new java.util.concurrent.ConcurrentHashMap<>();
	static final Map<String, String> sessions = new java.util.concurrent.ConcurrentHashMap<>();

	private static HttpServer server;
	/** The app version code the site publishes. */
	public static volatile int appVersion = 1;
	/** Bodies of the crash reports received, newest last. */
	public static final java.util.List<String> crashReports = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** Bodies of the requests the licence server refused, newest last. */
	public static final java.util.List<String> licenseRequests = new java.util.concurrent.CopyOnWriteArrayList<>();

	private StandInServer() {
	}

	public static synchronized void start() throws IOException {
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", String.valueOf(SOCKS_PORT));
		if (server != null)
			return;
		contentDir = java.nio.file.Files.createTempDirectory("stand-in-contents").toFile();
		java.nio.file.Files.write(new java.io.File(contentDir, DEMO_CONTENT).toPath(), new byte[DEMO_SIZE]);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = HttpServer.create(new InetSocketAddress(loopback, PORT), 50);
		server.createContext("/", StandInServer::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(daemon()));
		server.start();
		ServerSocket socks = new ServerSocket(SOCKS_PORT, 50, loopback);
		Thread t = daemon().newThread(() -> {
			while (true) {
				try {
					Socket s = socks.accept();
					daemon().newThread(() -> socks5(s)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		t.start();
	}

	private static java.util.concurrent.ThreadFactory daemon() {
		return r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		};
	}

	/** SOCKS5, no authentication, CONNECT only: whatever the destination, the tunnel ends at the HTTP server. */
	private static void socks5(Socket client) {
		try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), PORT)) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			// Skips the offered methods and always picks no authentication; SOCKS5 refuses with
			// method 0xFF when none offered fits.
			in.read();
			in.readNBytes(in.read());
			out.write(new byte[] { 5, 0 });
			// Command and destination are read and dropped: BIND and UDP ASSOCIATE get the same
			// success and tunnel as CONNECT, unlike SOCKS5.
			byte[] req = in.readNBytes(4);
			int atyp = req[3];
			in.readNBytes(atyp == 1 ? 4 : atyp == 4 ? 16 : in.read());
			in.readNBytes(2);
			out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
			out.flush();
			Thread up = daemon().newThread(() -> pipe(in, target));
			up.start();
			target.getInputStream().transferTo(out);
			up.join();
		} catch (Exception e) {
			// the connection ends with either side
		}
	}

	private static void pipe(InputStream in, Socket target) {
		try {
			in.transferTo(target.getOutputStream());
			target.shutdownOutput();
		} catch (IOException e) {
			// closed
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("/app_ver.txt")) {
				send(ex, 200, String.valueOf(appVersion), StandardCharsets.UTF_8);
			} else if (path.endsWith("/license_manager3.asp")) {
				licenseRequests.add(new String(body, StandardCharsets.UTF_8));
				send(ex, 200, "<response result=\"" + LICENSE_REFUSED + "\" message=\"라이선스 발급이 거부되었습니다\"></response>", Charset.forName("EUC-KR"));
			} else if (path.endsWith("/crash_report.asp")) {
				crashReports.add(new String(body, StandardCharsets.UTF_8));
				send(ex, 200, "OK", StandardCharsets.UTF_8);
			} else if (path.startsWith("/app/contents/")) {
				serveFile(ex, new java.io.File(contentDir, path.substring("/app/contents/".length())));
			} else if (path.equals("/m/login.asp")) {
				login(ex, parse(new String(body, StandardCharsets.UTF_8)));
			} else if (path.equals("/m/logout.asp")) {
				String session = session(ex);
				if (session != null)
					sessions.remove(session);
				send(ex, 200, "<RES><LOGOUT>OK</LOGOUT></RES>", StandardCharsets.UTF_8);
			} else if (path.equals("/m/login_chk.asp")) {
				String session = session(ex);
				send(ex, 200, session != null && sessions.containsKey(session) ? "<RES><LOGIN>OK</LOGIN></RES>" : "<RES><LOGIN>NO</LOGIN></RES>", StandardCharsets.UTF_8);
			} else if (path.equals("/m/downloads.json")) {
				send(ex, 200, downloads(query.get("folder")), StandardCharsets.UTF_8);
			} else if (path.endsWith("/lms.asp")) {
				String percent = query.get("ppercent");
				lmsReports.add(query);
				send(ex, percent == null ? 400 : 200, "<LMS>OK " + percent + " " + query.get("psections") + "</LMS>", StandardCharsets.UTF_8);
			} else {
				send(ex, 404, "not found", StandardCharsets.UTF_8);
			}
		} finally {
			ex.close();
		}
	}

	/** LACT=LOGIN, INQUIRY (registers this device) or UNREG, with LMID, LPASS and LDEVICEID. */
	private static void login(HttpExchange ex, Map<String, String> form) throws IOException {
		java.util.Properties users = new java.util.Properties();
		try (InputStream in = new java.io.FileInputStream("stubs/host/users.properties")) {
			users.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
		String id = form.get("LMID"), device = form.get("LDEVICEID"), action = form.get("LACT");
		boolean known = id != null && form.get("LPASS") != null && form.get("LPASS").equals(users.getProperty(id));
		String registered = known ? devices.get(id) : null;
		String answer;
		if (!known) {
			answer = "<RES><" + ("UNREG".equals(action) ? "UNREG" : "LOGIN") + ">FAIL</" + ("UNREG".equals(action) ? "UNREG" : "LOGIN") + "></RES>";
		} else if ("UNREG".equals(action)) {
			boolean ok = device != null && device.equals(registered);
			if (ok)
				devices.remove(id);
			answer = "<RES><UNREG>" + (ok ? "OK" : "FAIL") + "</UNREG></RES>";
		} else if ("INQUIRY".equals(action) && registered == null) {
			devices.put(id, device);
			answer = startSession(ex, id);
		} else if (registered == null) {
			answer = "<RES><LOGIN>INQUIRY</LOGIN></RES>";
		} else if (!registered.equals(device)) {
			answer = "<RES><LOGIN>ALREADY</LOGIN></RES>";
		} else {
			answer = startSession(ex, id);
		}
		send(ex, 200, answer, StandardCharsets.UTF_8);
	}

	private static String startSession(HttpExchange ex, String id) {
		String session = java.util.UUID.randomUUID().toString();
		sessions.put(session, id);
		ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + session + "; Path=/");
		return "<RES><LOGIN>OK</LOGIN></RES>";
	}

	private static String session(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null)
			for (String c : cookies.split(";\\s*"))
				if (c.startsWith("SESSIONID="))
					return c.substring("SESSIONID=".length());
		return null;
	}

	/**
	 * The download list of the folder contentDir/<folder> ("course/lesson"): one category level for
	 * each part of its path, with its icon.png, the folder's introduce.png, and its other files.
	 * URLs come percent-encoded, as a site writes them.
	 */
	static String downloads(String folder) {
		String base = "http://127.0.0.1:" + PORT + "/app/contents/" + encoded(folder) + "/";
		org.json.JSONObject json = new org.json.JSONObject();
		try {
			String[] levels = folder.split("/");
			String path = "";
			for (int i = 0; i < levels.length; i++) {
				path += (i == 0 ? "" : "/") + levels[i];
				json.put("cate_" + (i + 1), levels[i]);
				if (new java.io.File(contentDir, path + "/icon.png").isFile())
					json.put("icon_" + (i + 1), "http://127.0.0.1:" + PORT + "/app/contents/" + encoded(path) + "/icon.png");
			}
			json.put("introduce", base + "introduce.png");
			org.json.JSONArray contents = new org.json.JSONArray();
			String[] names = new java.io.File(contentDir, folder).list();
			java.util.Arrays.sort(names);
			for (String name : names) {
				if (name.endsWith(".png") || new java.io.File(contentDir, folder + "/" + name).isDirectory())
					continue;
				contents.put(new org.json.JSONObject().put("name", name).put("content", base + encoded(name)));
			}
			json.put("contents", contents);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	private static String encoded(String path) {
		StringBuilder sb = new StringBuilder();
		for (String part : path.split("/"))
			sb.append(sb.length() == 0 ? "" : "/").append(java.net.URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
		return sb.toString();
	}

	/** A file, or the part of it a "bytes=a-" or "bytes=a-b" Range asks for; HEAD gives the length only. */
	static void serveFile(HttpExchange ex, java.io.File file) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, "not found", StandardCharsets.UTF_8);
			return;
		}
		byte[] all = java.nio.file.Files.readAllBytes(file.toPath());
		int from = 0, to = all.length - 1, code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null)
			rangeRequests.add(range);
		// Reads one bytes=a- or a-b range; HTTP also allows suffix ranges (bytes=-n) and lists of
		// ranges.
		if (range != null && range.startsWith("bytes=") && !ignoreRange) {
			String[] r = range.substring(6).split("-", -1);
			from = Integer.parseInt(r[0]);
			if (r.length > 1 && r[1].length() > 0)
				to = Math.min(to, Integer.parseInt(r[1]));
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, to - from + 1);
		ex.getResponseBody().write(all, from, to - from + 1);
	}

	static Map<String, String> parse(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null)
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	static void send(HttpExchange ex, int code, String text, Charset charset) throws IOException {
		byte[] bytes = text.getBytes(charset);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=" + charset.name());
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
