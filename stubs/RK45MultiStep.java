// Stand-in for the RK45MultiStep solver of the outside numerics library that no registry here
// serves: an embedded Runge-Kutta 4(5) pair (Dormand-Prince coefficients) whose step() advances
// the state by the whole step size through as many error-controlled sub-steps as that takes.
public class RK45MultiStep implements ODEAdaptiveSolver {
	// The last row holds the fifth-order weights, so the last stage is taken at the new state.
	private static final double[][] A = {
		{},
		{1 / 5.0},
		{3 / 40.0, 9 / 40.0},
		{44 / 45.0, -56 / 15.0, 32 / 9.0},
		{19372 / 6561.0, -25360 / 2187.0, 64448 / 6561.0, -212 / 729.0},
		{9017 / 3168.0, -355 / 33.0, 46732 / 5247.0, 49 / 176.0, -5103 / 18656.0},
		{35 / 384.0, 0, 500 / 1113.0, 125 / 192.0, -2187 / 6784.0, 11 / 84.0}};
	// fifth-order minus fourth-order weights: the estimate of a sub-step's error
	private static final double[] ERROR = {71 / 57600.0, 0, -71 / 16695.0, 71 / 1920.0, -17253 / 339200.0, 22 / 525.0, -1 / 40.0};

	private final ODE ode;
	private double stepSize, subStep, tolerance = 1.0e-6;
	private double[][] k;
	private double[] trial;

	public RK45MultiStep(ODE ode) {
		this.ode = ode;
	}

	public void initialize(double stepSize) {
		this.stepSize = stepSize;
		subStep = Math.abs(stepSize);
		k = new double[A.length][ode.getState().length];
		trial = new double[ode.getState().length];
	}

	public void setStepSize(double stepSize) {
		this.stepSize = stepSize;
	}

	public void setTolerance(double tolerance) {
		this.tolerance = tolerance;
	}

	/** Advances the state by the step size (forward or back) and returns the time advanced. */
	public double step() {
		double[] state = ode.getState();
		double remaining = stepSize;
		while (Math.abs(remaining) > 1e-12 * Math.abs(stepSize)) {
			double h = Math.copySign(Math.min(subStep, Math.abs(remaining)), stepSize);
			double error = trySubStep(state, h);
			if (error <= tolerance) {
				System.arraycopy(trial, 0, state, 0, state.length);
				remaining -= h;
			}
			subStep = Math.abs(h) * Math.min(5, Math.max(0.2, 0.9 * Math.pow(tolerance / error, 0.2)));
		}
		return stepSize - remaining;
	}

	/** Leaves the fifth-order result of one sub-step of size h in trial and returns its largest error. */
	private double trySubStep(double[] state, double h) {
		for (int s = 0; s < A.length; s++) {
			for (int i = 0; i < state.length; i++) {
				double sum = 0;
				for (int j = 0; j < s; j++) sum += A[s][j] * k[j][i];
				trial[i] = state[i] + h * sum;
			}
			ode.getRate(trial, k[s]);
		}
		double error = 0;
		for (int i = 0; i < state.length; i++) {
			double sum = 0;
			for (int s = 0; s < ERROR.length; s++) sum += ERROR[s] * k[s][i];
			error = Math.max(error, Math.abs(h * sum));
		}
		return error;
	}
}
