import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The back Krok button: one simulation step of -dt, after which the solver steps forward again.
 */
public class StepBackHandler implements ActionListener {
	private JOrbitLabOutline applet;

	public StepBackHandler(JOrbitLabOutline applet) {
		this.applet = applet;
	}

	public void actionPerformed(ActionEvent e) {
		applet.odeAdaptiveSolver.setStepSize(-applet.dt);
		applet.simulationStep();
		applet.odeAdaptiveSolver.setStepSize(applet.dt);
	}
}
