/**
 * A point of the ground track: longitude phi and colatitude theta in radians.
 */
public class ProjPoint {
	private double phi, theta;

	public ProjPoint(double phi, double theta) {
		this.phi = phi;
		this.theta = theta;
	}

	public double getPhi() {
		return phi;
	}

	public double getTheta() {
		return theta;
	}
}
