/*
 * Reads the R.java that aapt wrote into target/aapt-scratch and uses regular expressions to pull
 * out each nested type class and its int and int[] fields. It loads the same field of the compiled
 * R through reflection and asserts the two values are equal, naming the type and field in the
 * failure message.
 */
package com.brabeno.borrow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The R that aapt makes from res/ must give every resource the number of the compiled R.java. */
public class ResourceIdsTest {

	@Test
	public void aaptGivesEveryResourceTheCompiledNumber() throws Exception {
		String aapt = new String(Files.readAllBytes(Paths.get("target/aapt-scratch/R.java")),
				StandardCharsets.UTF_8);
		// The lazy body stops at the first newline that is followed by four spaces and a closing
		// brace, so each match ends at its own class.
		Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(aapt);
		int checked = 0;
		while (type.find()) {
			Class<?> compiled = Class.forName("com.brabeno.borrow.R$" + type.group(1));
			Matcher field = Pattern.compile("public static final int(\\[\\])? (\\w+)\\s*=\\s*\\{?([^;]*?)\\}?;")
					.matcher(type.group(2));
			while (field.find()) {
				Object value = compiled.getField(field.group(2)).get(null);
				String name = type.group(1) + "." + field.group(2);
				if (field.group(1) != null) {
					String[] parts = field.group(3).trim().split("\\s*,\\s*");
					// An empty initializer splits into a single empty part, and this check gives
					// it zero elements instead of decoding an empty string.
					int[] expected = new int[parts[0].isEmpty() ? 0 : parts.length];
					for (int i = 0; i < expected.length; i++) {
						expected[i] = Integer.decode(parts[i]);
					}
					assertArrayEquals(name, expected, (int[]) value);
				} else {
					assertEquals(name, (int) Integer.decode(field.group(3).trim()), value);
				}
				checked++;
			}
		}
		// Makes the test fail if the patterns matched nothing at all.
		assertEquals(true, checked > 0);
	}
}
