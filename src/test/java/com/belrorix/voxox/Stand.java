package com.belrorix.voxox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the tests share: the API stand-in seen from outside the app (a tester, or another user's phone), and a
 * bounded wait that keeps the app's main looper running.
 */
public final class Stand {

	public static final String KEY = "00000000-0000-0000-0000-000000000000";
	private static final AtomicInteger COUNT = new AtomicInteger();

	/** A user of the API stand-in. */
	public static final class User {
		public String name, password, id, key, did, mobile;
	}

	/** POSTs name/value pairs (after key and method) to a path of the API host; returns the reply body. */
	public static String call(String path, String method, String... params) throws Exception {
		StringBuilder body = new StringBuilder("key=" + KEY + "&method=" + method);
		for (int i = 0; i + 1 < params.length; i += 2) {
			body.append('&').append(URLEncoder.encode(params[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("https://api.messenger.example" + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** The text of the first element of that name in a reply, or null. */
	public static String element(String reply, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(reply);
		return m.find() ? m.group(1) : null;
	}

	/** The last SMS code the stand-in "sent" to this user id, read from its log. */
	public static String smsCode(String userId) throws Exception {
		String code = null;
		List<String> lines = Files.readAllLines(Paths.get("target/stubs/api.log"));
		for (String line : lines) {
			if (line.startsWith("SMS code for " + userId + " ")) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	/** A new user signed up through the API, and, if verified, with its SMS code checked and a number assigned. */
	public static User newUser(boolean verified) throws Exception {
		User user = new User();
		user.name = "user" + System.currentTimeMillis() % 100000000 + COUNT.incrementAndGet();
		user.password = "secret12";
		user.mobile = "1415555" + (1000 + COUNT.get() % 9000);
		String reply = call("/messenger/rest/?", "simpleSignup", "username", user.name, "password", user.password,
				"email", user.name + "@mail.example", "mobile", user.mobile, "country", "United States", "version", "1");
		user.id = element(reply, "userId");
		if (verified) {
			call("/smsverify/rest/?", "sendCode", "userId", user.id, "mobileNumber", user.mobile);
			call("/smsverify/rest/?", "validateCode", "userId", user.id, "code", smsCode(user.id));
			call("/smsverify/rest/?", "assignCreditAndDID", "userId", user.id);
		}
		reply = call("/messenger/rest/?", "login", "username", user.name, "password", user.password);
		user.key = element(reply, "key");
		user.did = element(reply, "did");
		return user;
	}

	/** Runs the main looper, its clock keeping pace, until the condition holds; fails after the given seconds. */
	public static void until(int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in " + seconds + " s");
			}
			Thread.sleep(50);
		}
	}
}
