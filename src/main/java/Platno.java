import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * The panel in the applet's centre. Each paint redraws the frame into the image, the black
 * background and then the globe with all on it, and shows the image.
 */
public class Platno extends JPanel {
	private BufferedImage image;
	private JOrbitLabOutline applet;

	public Platno(BufferedImage image, JOrbitLabOutline applet) {
		this.image = image;
		this.applet = applet;
		setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = image.createGraphics();
		applet.kresliSpodok(g2);
		applet.kresliVrch(g2);
		g2.dispose();
		g.drawImage(image, 0, 0, null);
	}
}
