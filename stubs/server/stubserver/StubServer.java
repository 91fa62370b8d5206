// Replacement server for every host the app names (stubs/hosts points them at this machine): the PP
// backend and the microblog APIs, in memory, on 127.0.0.1:80 (http) and :443 (https, with a
// self-signed certificate made at start for the host names, which the app's JVM trusts through
// -Djavax.net.ssl.trustStore). Started in-process by the tests and the start command, or on its own
// with main().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	/** One host (or family of hosts) of the replacement server. */
	interface Host {
		void handle(Call call) throws Exception;
	}

	public static final PPBackend pp = new PPBackend();
	public static final Sina sina = new Sina();
	public static final Tencent tencent = new Tencent();
	public static final Wangyi wangyi = new Wangyi();
	public static final Sohu sohu = new Sohu();
	public static final People people = new People();
	public static final Timelines timelines = new Timelines();
	public static final Remind remind = new Remind();
	public static final ContentLibrary library = new ContentLibrary(Paths.get("stubs/library/library.json"));

	private static final Map<String, Host> hosts = new HashMap<>();
	private static HttpServer http;
	private static HttpsServer https;

	static {
		for (String h : new String[] { "t.timer.example", "t.weibo-timer.example", "mobile.timer.example",
				"media.example", "files.example" })
			hosts.put(h, pp);
		for (String h : new String[] { "api.weibo.com", "upload.api.weibo.com", "rm.api.weibo.com" })
			hosts.put(h, sina);
		hosts.put("open.t.qq.com", tencent);
		hosts.put("api.t.163.com", wangyi);
		hosts.put("api.t.sohu.com", sohu);
	}

	public static synchronized void start() throws Exception {
		if (http != null)
			return;
		// Robolectric runs test classes of another graphics mode in another class loader, with its
		// own copy of this class: the copy that holds the ports hands them over
		Object holder = System.getProperties().get(StubServer.class.getName());
		if (holder instanceof Runnable)
			((Runnable) holder).run();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", StubServer::dispatch);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
		System.getProperties().put(StubServer.class.getName(), (Runnable) StubServer::stop);
	}

	public static synchronized void stop() {
		if (http != null) {
			System.getProperties().remove(StubServer.class.getName());
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
		}
	}

	private static void dispatch(HttpExchange ex) {
		Call call = null;
		try {
			call = new Call(ex);
			Host host = hosts.get(call.host);
			if (host == null)
				call.reply(404, "text/plain", "no such host: " + call.host);
			else
				host.handle(call);
			if (!call.replied)
				call.reply(404, "text/plain", "not found: " + call.path);
		} catch (Throwable e) {
			e.printStackTrace();
			if (call != null && !call.replied)
				call.reply(500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** The key pair of the https side, made once by keytool with every host name of stubs/hosts. */
	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("javax.net.ssl.trustStore", "target/stub-keystore.p12");
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		File store = new File(path);
		if (!store.exists()) {
			store.getAbsoluteFile().getParentFile().mkdirs();
			StringBuilder san = new StringBuilder("SAN=");
			for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts"))))
				if (!line.startsWith("#") && !line.isBlank())
					for (String name : line.trim().split("\\s+"))
						if (!name.startsWith("127."))
							san.append(san.length() > 4 ? "," : "").append("dns:").append(name);
			List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool",
					"-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=stub", "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", path,
					"-storepass", new String(pass), "-keypass", new String(pass)));
			Process p = new ProcessBuilder(cmd).inheritIO().start();
			if (p.waitFor() != 0)
				throw new IllegalStateException("keytool failed");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on 127.0.0.1:80 and :443");
		Thread.currentThread().join();
	}
}
