/*
 * Checks that Scale maps both ways with y running against j, and that MyUtils.roundOff rounds to
 * the nearest value and writes a decimal point even under a German default locale.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class DrawingTest {
	@Test
	void scaleMapsBothWaysWithYAgainstJ() {
		// ymin = π and ymax = 0, so y = 0 maps to j = 0 and y = π to j = 179.
		Scale map = new Scale(-Math.PI, Math.PI, Math.PI, 0, 0, 359, 0, 179);
		assertEquals(0, map.yToj(0));
		assertEquals(179, map.yToj(Math.PI));
		assertEquals(0, map.xToi(-Math.PI));
		assertEquals(359, map.xToi(Math.PI));
		assertEquals(-Math.PI, map.iTox(0), 1e-12);
		assertEquals(Math.PI, map.jToy(179), 1e-12);
		assertEquals(123, map.xToi(map.iTox(123)));
		assertEquals(45, map.yToj(map.jToy(45)));

		Scale screen = new Scale(-1.05, 1.05, -1.05, 1.05, 0, 449, 0, 449);
		assertTrue(screen.yToj(1) < screen.yToj(-1));
		assertEquals(0.5, screen.jToy(screen.yToj(0.5)), 0.005);
	}

	@Test
	void roundOffRoundsWithADecimalPoint() {
		Locale locale = Locale.getDefault();
		try {
			// Under this default a locale-bound format would print a comma, so the expected points
			// show that the formatting ignores the default locale.
			Locale.setDefault(Locale.GERMANY);
			assertEquals("0", MyUtils.roundOff(0, 0));
			assertEquals("6778.1", MyUtils.roundOff(6778.14, 1));
			assertEquals("6778.2", MyUtils.roundOff(6778.16, 1));
			assertEquals("-17", MyUtils.roundOff(-16.6, 0));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
