/*
 * Steps Orbit with RK45MultiStep using a 30 s step and tolerance 1e-6. A circular orbit 400 km
 * above 6378000 m must keep its radius within 1 m and close after one period. A polar orbit must
 * pass the pole with every spherical value finite.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Orbit stepped by RK45MultiStep as the applet sets them up. */
class OrbitTest {
	private static final double GM = 3.986004418e14, R = 6378000 + 400000;

	private final Orbit orbit = new Orbit();

	private ODEAdaptiveSolver solver(double dt) {
		ODEAdaptiveSolver solver = new RK45MultiStep(orbit);
		solver.initialize(dt);
		solver.setTolerance(1.0e-6);
		solver.setStepSize(dt);
		return solver;
	}

	@Test
	void circularOrbitKeepsItsRadiusAndReturnsAfterOnePeriod() {
		// Circular speed sqrt(GM/R) is about 7669 m/s, and the period 2π·sqrt(R³/GM) is about 5554
		// s.
		double v = Math.sqrt(GM / R), period = 2 * Math.PI * Math.sqrt(R * R * R / GM);
		orbit.setIC(R, 0.7, 0.3, 0, 0, v);
		double x = orbit.getX(), y = orbit.getY(), z = orbit.getZ();
		ODEAdaptiveSolver solver = solver(30);
		double t = 0;
		while (t + 30 < period) {
			t += solver.step();
			assertEquals(R, orbit.getR(), 1.0);
		}
		// The last step covers the remainder below 30 s, so the total time lands on the period.
		solver.setStepSize(period - t);
		t += solver.step();
		assertEquals(period, orbit.getT(), 1e-6);
		assertEquals(period, t, 1e-6);
		assertEquals(0, Math.hypot(orbit.getX() - x, Math.hypot(orbit.getY() - y, orbit.getZ() - z)), 10.0);
		assertEquals(0, orbit.getVR(), 0.01);
		assertEquals(v, orbit.getVPhi(), 0.01);
	}

	@Test
	void polarOrbitPassesOverThePole() {
		// Starts on the equator at phi = 0, moving north (negative vTheta) at circular speed.
		orbit.setIC(R, Math.PI / 2, 0, 0, -Math.sqrt(GM / R), 0);
		ODEAdaptiveSolver solver = solver(30);
		double nearestPole = Math.PI;
		for (int k = 0; k < 100; k++) {
			solver.step();
			nearestPole = Math.min(nearestPole, orbit.getTheta());
			double[] values = {orbit.getR(), orbit.getTheta(), orbit.getPhi(), orbit.getVR(), orbit.getVTheta(), orbit.getVPhi()};
			for (double value : values) assertTrue(Double.isFinite(value));
			assertEquals(R, orbit.getR(), 1.0);
		}
		assertTrue(nearestPole < 0.01, "closest to the pole " + nearestPole);
		// After 3000 s, between a quarter and three quarters of a period, the satellite has
		// crossed the pole onto the far meridian, so |phi| is π.
		assertEquals(Math.PI, Math.abs(orbit.getPhi()), 1e-6);
	}
}
