// Stand-in for the adaptive solver interface of the outside numerics library that no registry
// here serves.
public interface ODEAdaptiveSolver {
	void initialize(double stepSize);

	/** Advances the state by the step size and returns the time advanced. */
	double step();

	void setStepSize(double stepSize);

	void setTolerance(double tolerance);
}
