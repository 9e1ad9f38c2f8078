/*
 * Checks two Utils guards: nullCheck hands back a present value and throws NullPointerException
 * naming the field for null or empty, while isNotNull counts an empty string as absent only
 * through its String overload.
 */
package com.hp.cdsplus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void nullCheckRefusesNullAndEmptyNamingTheField() {
		assertEquals("x", Utils.nullCheck("url", "x"));
		for (String value : new String[] { null, "" }) {
			try {
				Utils.nullCheck("url", value);
				fail("no exception for " + value);
			} catch (NullPointerException e) {
				assertEquals("url must have a value", e.getMessage());
			}
		}
	}

	@Test
	public void isNotNullCountsEmptyStringAsNullOnlyForStrings() {
		assertFalse(Utils.isNotNull((String) null));
		assertFalse(Utils.isNotNull(""));
		assertTrue(Utils.isNotNull("a"));
		assertFalse(Utils.isNotNull((Object) null));
		// The cast picks the Object overload at compile time, and that overload sees "" as a
		// present object.
		assertTrue(Utils.isNotNull((Object) ""));
	}
}
