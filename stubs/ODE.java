// Stand-in for the ODE interface of the outside numerics library that no registry here serves:
// the equations that a solver advances, with the time as the state's last element.
public interface ODE {
	double[] getState();

	void getRate(double[] state, double[] rate);
}
