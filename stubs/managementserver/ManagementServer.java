/*
 * Stand-in for the management server (a server that commands devices, not rebuilt here): a small
 * JDK HttpServer on 127.0.0.1 that records every message the agent sends, answers as the agent
 * expects, and hands the jobs queued on it to the device's long poll.
 *
 *   POST /nixjob.ashx            a message from the agent: recorded; a heartbeat ack is answered
 *                                "1" when its DeviceID is one this server gave out, else "0", which
 *                                has the agent send its device info
 *   GET  /longpoll.ashx          the long poll: waits up to 5 s for queued jobs, then sends them,
 *                                with a new device id for a device that has none
 *   GET  /getnix.aspx            the customer id check of a settings import: "Valid Customer ID"
 *                                for the ids the server was started with, else "Invalid Customer ID"
 *   GET  /files/<name>           a file added with addFile: HEAD and Range requests, Basic auth
 *   GET  /redirect/<name>        redirects to /files/<name> with a relative Location
 *   GET  /getfileasync.ashx      the file of a job (JobID=...) added with addFile
 *   POST /queue?type=..&id=..    queues a job with the request body as its payload
 *   GET  /messages               the recorded messages, one per line
 *
 * Run: java -cp target/classes managementserver.ManagementServer [port [customer id ...]]
 */
package managementserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManagementServer {

	private static final long LONG_POLL_WAIT = 5000;

	private final HttpServer server;
	private final List<String> messages = new ArrayList<String>();
	private final List<String> jobs = new ArrayList<String>();
	private volatile int jobStatus = 200;
	private final AtomicInteger deviceCount = new AtomicInteger();
	private final Set<String> devices = ConcurrentHashMap.newKeySet();
	private final Set<String> customerIds;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> credentials = new ConcurrentHashMap<String, String>();
	private final List<String> ranges = new ArrayList<String>();

	private ManagementServer(int port, String... customerIds) throws IOException {
		this.customerIds = new HashSet<String>(Arrays.asList(customerIds));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/nixjob.ashx", exchange -> {
			String message = read(exchange.getRequestBody());
			synchronized (messages) {
				messages.add(message);
				messages.notifyAll();
			}
			answer(exchange, jobStatus, message.contains("Type=\"HeartbeatAck\"") ? (devices.contains(deviceId(message)) ? "1" : "0") : "");
		});
		server.createContext("/longpoll.ashx", exchange -> {
			String deviceId = query(exchange).get("DeviceID");
			if (deviceId == null || deviceId.isEmpty()) {
				deviceId = "device-" + deviceCount.incrementAndGet();
				devices.add(deviceId);
			}
			answer(exchange, 200, "<Jobs DeviceID=\"" + escape(deviceId) + "\">" + takeJobs() + "</Jobs>");
		});
		server.createContext("/getnix.aspx", exchange -> answer(exchange, 200,
				this.customerIds.contains(query(exchange).get("CustomerID")) ? "Valid Customer ID" : "Invalid Customer ID"));
		server.createContext("/files/", exchange -> serveFile(exchange, exchange.getRequestURI().getPath().substring(7)));
		server.createContext("/getfileasync.ashx", exchange -> serveFile(exchange, query(exchange).get("JobID")));
		server.createContext("/redirect/", exchange -> {
			exchange.getResponseHeaders().set("Location", "/files/" + exchange.getRequestURI().getPath().substring(10));
			answer(exchange, 302, "");
		});
		server.createContext("/queue", exchange -> {
			Map<String, String> query = query(exchange);
			queueJob(query.get("type"), query.get("id"), read(exchange.getRequestBody()));
			answer(exchange, 200, "queued");
		});
		server.createContext("/messages", exchange -> answer(exchange, 200, String.join("\n", messages())));
		server.start();
	}

	/**
	 * Starts the server on the port, or on a free one for 0, serving the customer ids.
	 */
	public static ManagementServer start(int port, String... customerIds) throws IOException {
		return new ManagementServer(port, customerIds);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The HTTP status that messages from the agent get.
	 */
	public void setJobStatus(int status) {
		jobStatus = status;
	}

	public List<String> messages() {
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	/**
	 * Waits until a message containing the text has arrived; null after the timeout.
	 */
	public String awaitMessage(String text, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (messages) {
			while (true) {
				for (String message : messages) {
					if (message.contains(text)) {
						return message;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				messages.wait(left);
			}
		}
	}

	/**
	 * Serves the bytes as /files/name (and as the file of the job whose id is name), to those who
	 * give the user and password when these are not null.
	 */
	public void addFile(String name, byte[] bytes, String user, String password) {
		files.put(name, bytes);
		if (user != null) {
			credentials.put(name, "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes()));
		}
	}

	/**
	 * The Range headers of the file requests, in order.
	 */
	public List<String> ranges() {
		synchronized (ranges) {
			return new ArrayList<String>(ranges);
		}
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		byte[] bytes = name == null ? null : files.get(name);
		if (bytes == null) {
			answer(exchange, 404, "");
			return;
		}
		String expected = credentials.get(name);
		if (expected != null && !expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			answer(exchange, 401, "");
			return;
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.startsWith("bytes=")) {
			synchronized (ranges) {
				ranges.add(range);
			}
			from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		}
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			return;
		}
		byte[] part = Arrays.copyOfRange(bytes, from, bytes.length);
		exchange.sendResponseHeaders(range == null ? 200 : 206, part.length == 0 ? -1 : part.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(part);
		}
	}

	public void queueJob(String type, String id, String payload) {
		synchronized (jobs) {
			jobs.add("<Job Type=\"" + escape(type) + "\" ID=\"" + escape(id) + "\">" + escape(payload) + "</Job>");
			jobs.notifyAll();
		}
	}

	private String takeJobs() {
		synchronized (jobs) {
			long end = System.currentTimeMillis() + LONG_POLL_WAIT;
			try {
				while (jobs.isEmpty() && System.currentTimeMillis() < end) {
					jobs.wait(end - System.currentTimeMillis());
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			String answer = String.join("", jobs);
			jobs.clear();
			return answer;
		}
	}

	/**
	 * The DeviceID element of a message, "" without one.
	 */
	private static String deviceId(String message) {
		Matcher matcher = Pattern.compile("<DeviceID>([^<]*)</DeviceID>").matcher(message);
		return matcher.find() ? matcher.group(1) : "";
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int split = pair.indexOf('=');
				if (split > 0) {
					query.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString("UTF-8");
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		ManagementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0]);
		System.out.println("Management server stand-in on 127.0.0.1:" + server.port());
	}
}
