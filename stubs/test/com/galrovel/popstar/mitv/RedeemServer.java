// Stand-in for the redeem-code server behind InvitedBox's URL: game-server.example, which stubs/hosts maps to 127.0.0.2.
// It speaks HTTPS with the key in stubs/redeem.p12, which the tests' JVM also takes as its trust store.
// Answers -1 for a wrong sign, 0 for an unknown or used code, else the code's stars, once.
package com.galrovel.popstar.mitv;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class RedeemServer {
	private final HttpsServer server;

	public RedeemServer(Map<String, Integer> codes, String secret) throws Exception {
		Map<String, Integer> stars = new HashMap<>(codes);
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/cdkey/cdkey/cdkeyin.php", exchange -> {
			String answer = "-1";
			try {
				String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JSONObject para = new JSONObject(URLDecoder.decode(form.substring(form.indexOf("para=") + 5), StandardCharsets.UTF_8));
				JSONObject data = para.getJSONObject("data");
				String signed = data.getString("gameID") + data.getString("channelID") + data.getString("device") + data.getString("cdkey") + secret;
				byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
				if (String.format("%032x", new BigInteger(1, md5)).equals(para.getString("sign"))) {
					Integer count = stars.remove(data.getString("cdkey"));
					answer = count == null ? "0" : count.toString();
				}
			} catch (Exception e) {
				// a request that can't be read is refused with -1
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
