import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The forward Krok button: one simulation step.
 */
public class StepForwardHandler implements ActionListener {
	private JOrbitLabOutline applet;

	public StepForwardHandler(JOrbitLabOutline applet) {
		this.applet = applet;
	}

	public void actionPerformed(ActionEvent e) {
		applet.simulationStep();
	}
}
