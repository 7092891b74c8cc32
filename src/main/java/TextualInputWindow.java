/*
 * Edits the applet's initial conditions in a window of labelled fields. The constructor builds one
 * label and text field per POPISY entry. show() copies the applet's initial fields into the text
 * fields in display units. An OK press parses every field, writes the values back with the inverse
 * conversions and calls applet.reset(). Fields and values are matched by index, so POPISY, both
 * hodnoty arrays and the assignments must keep the same order.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.MathContext;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The settings window (Nastavenia): the initial conditions in labelled text fields. OK writes
 * them into the applet's initial fields and starts the simulation again from them.
 */
public class TextualInputWindow extends JFrame implements ActionListener {
	private static final String[] POPISY = {"Výška (m)", "Zem. šírka (°)", "Zem. dĺžka (°)",
			"Rýchlosť nahor (m/s)", "Rýchlosť na sever (m/s)", "Rýchlosť na východ (m/s)", "Časový krok (s)"};

	private JOrbitLabOutline applet;
	private JTextField[] polia = new JTextField[POPISY.length];

	public TextualInputWindow(JOrbitLabOutline applet) {
		super("Nastavenia");
		this.applet = applet;
		// Two grid columns, label then field, so row k holds label k beside field k.
		JPanel pnlPolia = new JPanel(new GridLayout(POPISY.length, 2));
		for (int k=0; k<POPISY.length; k++) {
			polia[k] = new JTextField(12);
			pnlPolia.add(new JLabel(POPISY[k].concat(": ")));
			pnlPolia.add(polia[k]);
		}
		JButton btnOK = new JButton("OK");
		JButton btnZrusit = new JButton("Zrušiť");
		// Both buttons share this listener, which tells them apart by action command, which is the
		// button text.
		btnOK.addActionListener(this);
		btnZrusit.addActionListener(this);
		JPanel pnlButtons = new JPanel();
		pnlButtons.add(btnOK);
		pnlButtons.add(btnZrusit);
		getContentPane().add(pnlPolia, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Places the window beside the applet.
	 */
	public void setLocation() {
		// getLocationOnScreen throws unless the applet is showing on screen.
		Point p = applet.getLocationOnScreen();
		setLocation(p.x + applet.getWidth(), p.y);
	}

	/**
	 * Fills the fields from the applet's initial conditions, then shows the window.
	 */
	public void show() {
		// Converts to display units: height as rInitial minus Rz, latitude as 90 minus
		// thetaInitial, and the north velocity as the negated vThetaInitial. actionPerformed
		// applies the inverse of each.
		double[] hodnoty = {applet.rInitial - applet.Rz, 90 - applet.thetaInitial, applet.phiInitial,
				applet.vRInitial, -applet.vThetaInitial, applet.vPhiInitial, applet.dtInitial};
		for (int k=0; k<polia.length; k++) {
			// Rounding to 12 significant digits hides binary noise in the last digits.
			// toPlainString avoids exponent form, so 400000 comes out as 400000, not 4E+5.
			polia[k].setText(BigDecimal.valueOf(hodnoty[k]).round(new MathContext(12)).stripTrailingZeros().toPlainString());
		}
		super.show();
	}

	public void actionPerformed(ActionEvent e) {
		// Any other command, here only Zrušiť, goes straight to hiding the window with nothing
		// changed.
		if (e.getActionCommand().equals("OK")) {
			double[] hodnoty = new double[polia.length];
			for (int k=0; k<polia.length; k++) {
				try {
					// Surrounding spaces are accepted; an empty field throws like any other
					// non-number.
					hodnoty[k] = Double.parseDouble(polia[k].getText().trim());
				}
				catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "V poli „".concat(POPISY[k]).concat("“ nie je číslo."),
							"Chyba", JOptionPane.ERROR_MESSAGE);
					// Returns before any applet field is written, so one bad field leaves every
					// initial condition unchanged and keeps the window open.
					return;
				}
			}
			applet.rInitial = hodnoty[0] + applet.Rz;
			applet.thetaInitial = 90 - hodnoty[1];
			applet.phiInitial = hodnoty[2];
			applet.vRInitial = hodnoty[3];
			applet.vThetaInitial = -hodnoty[4];
			applet.vPhiInitial = hodnoty[5];
			applet.dtInitial = hodnoty[6];
			// reset runs only after all seven values are stored.
			applet.reset();
		}
		setVisible(false);
	}
}
