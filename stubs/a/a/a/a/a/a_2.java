package a.a.a.a.a;

import java.util.Base64;

/**
 * Stand-in for the Base64 encoder used on old platforms: hands on to the JDK's encoder.
 */
public class a_2 {
	public static byte[] a(byte[] data) {
		return Base64.getEncoder().encode(data);
	}
}
