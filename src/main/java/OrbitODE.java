/**
 * The satellite's equations of motion as the applet reads them: r in m, theta (colatitude) and
 * phi (longitude) in radians, the velocity's local components up, south and east in m/s.
 */
public interface OrbitODE extends ODE {
	void setIC(double r, double theta, double phi, double vR, double vTheta, double vPhi);

	double getX();

	double getY();

	double getZ();

	double getR();

	double getTheta();

	double getPhi();

	double getVR();

	double getVTheta();

	double getVPhi();

	double getT();
}
