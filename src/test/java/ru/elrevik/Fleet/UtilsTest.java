/*
 * Checks the plural form Utils.Decline picks: counts ending in 1 take the first, 2–4 the second,
 * and 0, 5–20, 25, 30 and the teens such as 111 and 114 the third; each count is its failure
 * message.
 */
package ru.elrevik.Fleet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void declinePicksTheRussianWordFormForTheCount() {
		for (int count : new int[]{1, 21, 101}) {
			assertEquals(String.valueOf(count), "машина", Utils.Decline(count, "машина", "машины", "машин"));
		}
		for (int count : new int[]{2, 4, 22, 24}) {
			assertEquals(String.valueOf(count), "машины", Utils.Decline(count, "машина", "машины", "машин"));
		}
		for (int count : new int[]{0, 5, 11, 12, 14, 20, 25, 30, 111, 114}) {
			assertEquals(String.valueOf(count), "машин", Utils.Decline(count, "машина", "машины", "машин"));
		}
	}
}
