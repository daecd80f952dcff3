/*
 * Checks Helper's number and date conversions: thousands-grouped formatting and parsing, null for
 * null or blank input, a ParseException for text that is not a number, and yyyyMMdd day numbers
 * turned into dd/MM/yyyy text or a Date. One test loads Helper again under a German default locale
 * to show its output keeps the point and comma.
 */
package vn.com.garromex.lenovo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperFormatTest {

	@Test
	public void numbersAndDayNumbersAreFormattedAndParsed() throws Exception {
		assertEquals("1,234,567", Helper.format(1234567));
		assertEquals("1,234.5", Helper.format(1234.5));
		assertNull(Helper.format((Double) null));
		assertEquals(1234.5, Helper.parseDouble("1,234.5"), 0);
		assertEquals(Integer.valueOf(2000), Helper.parseInt("2,000"));
		assertNull(Helper.parseDouble(" "));
		assertNull(Helper.parseInt(null));
		try {
			Helper.parseInt("x");
			fail("x parsed");
		} catch (ParseException e) {
		}

		// A yyyyMMdd number becomes dd/MM/yyyy; a bare year such as 2024 comes back unchanged, and
		// AsDate gives null for it.
		assertEquals("06/05/2024", Helper.DateToString(20240506));
		assertEquals("2024", Helper.DateToString(2024));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").parse("06/05/2024"), Helper.AsDate(20240506));
		assertNull(Helper.AsDate(2024));
	}

	@Test
	public void numbersKeepTheirPointOnADeviceWithCommaDecimals() throws Exception {
		Locale locale = Locale.getDefault();
		// German formats use a comma for decimals and a point for grouping, the opposite of the
		// expected output.
		Locale.setDefault(Locale.GERMANY);
		// Helper as such a device loads it.
		try (URLClassLoader device = new URLClassLoader(new URL[] { new File("target/classes").toURI().toURL() }, null)) {
			Class<?> helper = device.loadClass(Helper.class.getName());
			assertEquals("1,234.5", helper.getMethod("format", Double.class).invoke(null, 1234.5));
			assertEquals(1234.5, (Double) helper.getMethod("parseDouble", String.class).invoke(null, "1,234.5"), 0);
		} finally {
			// The default is restored even when an assertion fails, so other tests keep their
			// locale.
			Locale.setDefault(locale);
		}
	}
}
