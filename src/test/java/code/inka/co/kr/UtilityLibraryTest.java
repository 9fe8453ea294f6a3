/*
 * Checks the small shared helpers under Robolectric: the tag parser's tag and attribute lookups,
 * the Base64, Triple DES and MD5 helpers, and the used share computed from four CPU counters. Each
 * test builds its own inputs, so the tests share no state and need no call order.
 */
package code.inka.co.kr;

import static org.junit.Assert.*;

import android.app.Application;

import code.inka.android.util.TagParser;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilityLibraryTest {
	@Test
	public void tagParserReadsTagsAndAttributes() {
		// The message holds tag1 twice, an empty element and an anchor with double- and
		// single-quoted attributes. The asserts show that the first match wins, that empty content
		// gives "", and that an absent tag or attribute gives null.
		String msg = "<r><tag1>AAAA</tag1><tag1>BBBB</tag1><one>Z</one><none></none><a href=\"http://x.example\" b='2'>m</a></r>";
		assertEquals("AAAA", TagParser.parserTag(msg, "tag1"));
		assertEquals("Z", TagParser.parserTag(msg, "one"));
		assertEquals("", TagParser.parserTag(msg, "none"));
		assertNull(TagParser.parserTag(msg, "missing"));
		assertEquals("http://x.example", TagParser.parserAttr(msg, "a", "href"));
		assertEquals("2", TagParser.parserAttr(msg, "a", "b"));
		assertNull(TagParser.parserAttr(msg, "a", "c"));
		// An unquoted value ends at whitespace, so w=34 yields "34". An opening tag with no
		// closing bracket yields null.
		assertEquals("34", TagParser.parserAttr("<p w=34 h=5>", "p", "w"));
		assertNull("no closing bracket", TagParser.parserAttr("<x y=\"1\"", "x", "y"));
	}

	@Test
	public void cryptographAndEncryptRoundTrip() throws Exception {
		String sent = Cryptograph.encrypt("password1234");
		// The value is URL-decoded twice, so encrypt returns Base64 text URL-encoded two levels
		// deep. That Base64 is then decoded, and the resulting text is passed to decrypt.
		String base64 = URLDecoder.decode(URLDecoder.decode(sent, "UTF-8"), "UTF-8");
		assertEquals("password1234", Cryptograph.decrypt(new String(Encrypt.decodeBase64(base64.getBytes()), "UTF-8")));

		assertEquals("aGVsbG8=", new String(Encrypt.encodeBase64("hello".getBytes())));
		assertEquals("hello", new String(Encrypt.decodeBase64("aGVsbG8=".getBytes())));

		Encrypt encrypt = new Encrypt();
		String cipher = encrypt.TripleDesEncrypt("강의 123");
		assertNotEquals("강의 123", cipher);
		// Each %2B in the cipher text is turned back into + before decrypting, and the round trip
		// must then give back the mixed Korean, space and digit input.
		assertEquals("강의 123", encrypt.TripleDesDecrypt(cipher.replace("%2B", "+")));
		assertEquals("5D41402ABC4B2A76B9719D911017C592", encrypt.getMd5("hello"));
	}

	@Test
	public void cpuUsageGivesTheUsedShare() {
		// Worked numbers: counters 10, 0, 10, 80 give 20, and 50, 25, 25, 0 give 100. Both match
		// the first three counters taken as a percentage of all four.
		assertEquals(20f, new cpu_usage_info(10, 0, 10, 80).getTotalUsed(), 0.001f);
		assertEquals(100f, new cpu_usage_info(50, 25, 25, 0).getTotalUsed(), 0.001f);
	}
}
