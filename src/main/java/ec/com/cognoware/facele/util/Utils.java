/*
 * Static helpers for the library: random AES keys as Base64, today's date as text, and status
 * codes read from Spring responses and exceptions.
 */
package ec.com.cognoware.facele.util;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;

public class Utils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Throwing here means even a reflective call cannot create an instance.
	 */
	private Utils() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * A new random AES-256 key, as the Base64 text that RSAOAEPEncryptor.decrypt takes back.
	 */
	public static String generateAES256KeyBase64() {
		// Constants.KEY_SIZE is used as a byte count, and for AES-256 it must be 32.
		byte[] key = new byte[Constants.KEY_SIZE];
		RANDOM.nextBytes(key);
		return Base64.getEncoder().encodeToString(key);
	}

	public static String currentDate() {
		// A new SimpleDateFormat is made on each call because that class is not safe to share
		// between threads.
		return new SimpleDateFormat(Constants.DATE_FORMAT).format(new Date());
	}

	public static boolean is2xxSuccessful(ResponseEntity<?> response) {
		return response.getStatusCode().is2xxSuccessful();
	}

	public static int getStatusCodeValue(ResponseEntity<?> response) {
		return response.getStatusCode().value();
	}

	public static int getExceptionStatusCodeValue(HttpStatusCodeException e) {
		return e.getStatusCode().value();
	}
}
