/**
 * Motion under the Earth's central gravity in an inertial frame: z through the north pole, x
 * through longitude 0 at t = 0. The state is Cartesian (x, y, z, vx, vy, vz, t), so a polar orbit
 * meets no singularity; the spherical values are derived from it.
 */
public class Orbit implements OrbitODE {
	private final double GM = 3.986004418e14;
	private double[] state = new double[7];

	public void setIC(double r, double theta, double phi, double vR, double vTheta, double vPhi) {
		double st = Math.sin(theta), ct = Math.cos(theta), sp = Math.sin(phi), cp = Math.cos(phi);
		state[0] = r * st * cp;
		state[1] = r * st * sp;
		state[2] = r * ct;
		state[3] = vR * st * cp + vTheta * ct * cp - vPhi * sp;
		state[4] = vR * st * sp + vTheta * ct * sp + vPhi * cp;
		state[5] = vR * ct - vTheta * st;
		state[6] = 0;
	}

	public double[] getState() {
		return state;
	}

	public void getRate(double[] state, double[] rate) {
		double r = Math.sqrt(state[0]*state[0] + state[1]*state[1] + state[2]*state[2]);
		for (int i=0; i<3; i++) {
			rate[i] = state[i+3];
			rate[i+3] = -GM * state[i] / (r*r*r);
		}
		rate[6] = 1;
	}

	public double getX() {
		return state[0];
	}

	public double getY() {
		return state[1];
	}

	public double getZ() {
		return state[2];
	}

	public double getR() {
		return Math.sqrt(state[0]*state[0] + state[1]*state[1] + state[2]*state[2]);
	}

	public double getTheta() {
		return Math.acos(state[2] / getR());
	}

	public double getPhi() {
		return Math.atan2(state[1], state[0]);
	}

	public double getVR() {
		return (state[0]*state[3] + state[1]*state[4] + state[2]*state[5]) / getR();
	}

	public double getVTheta() {
		double th = getTheta(), ph = getPhi();
		return Math.cos(th)*Math.cos(ph)*state[3] + Math.cos(th)*Math.sin(ph)*state[4] - Math.sin(th)*state[5];
	}

	public double getVPhi() {
		double ph = getPhi();
		return -Math.sin(ph)*state[3] + Math.cos(ph)*state[4];
	}

	public double getT() {
		return state[6];
	}
}
