/*
 * Writes media files for tests, either plain or starting with an ASCII XML DRM header built from a
 * content ID; both fill the rest with the same byte pattern.
 */
package testing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Media files made by the tests: plain bytes, or the same with the DRM header the native stand-in recognises. */
public final class TestFiles {
	public static final String LICENSE_URL = "http://ncg.license.example/license_manager3.asp";

	private TestFiles() {
	}

	public static String drmHeader(String cid) {
		return "<?xml version=\"1.0\"?><ncg><cid>" + cid + "</cid><sid>DRTR</sid><url>" + LICENSE_URL
				+ "</url><source>draterio</source><packdate>2026-12-01</packdate><encryption binding=\"device\"/></ncg>";
	}

	public static File plain(File dir, String name, int size) throws IOException {
		return write(new File(dir, name), new byte[0], size);
	}

	public static File drm(File dir, String name, String cid, int size) throws IOException {
		return write(new File(dir, name), drmHeader(cid).getBytes(StandardCharsets.US_ASCII), size);
	}

	private static File write(File file, byte[] head, int size) throws IOException {
		file.getParentFile().mkdirs();
		// A size below the header length yields the header alone. Byte i holds the low 8 bits of
		// i*31, so byte 10 is 310 - 256 = 54; the header then fills the first head.length bytes.
		byte[] data = new byte[Math.max(size, head.length)];
		for (int i = head.length; i < data.length; i++)
			data[i] = (byte) (i * 31);
		System.arraycopy(head, 0, data, 0, head.length);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}
}
