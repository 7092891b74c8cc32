/*
 * Drives the whole applet end to end. Each test opens its page through AppletViewer, acts through
 * the buttons, fields and mouse, and reads back label texts, dialog messages and image pixels.
 * Helpers find components by type and text in the component tree. Every read or click runs through
 * onEdt, so it sees the state after the events queued before it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The applet started through its page as the start command does, and used through its own controls. */
class JOrbitLabOutlineTest {
	private JOrbitLabOutline applet;

	@BeforeEach
	void open() throws Exception {
		// Each test gets a freshly started applet with the page's parameters.
		applet = (JOrbitLabOutline) AppletViewer.open("src/main/applet/JOrbitLabOutline.html");
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Disposes every window the test opened, the applet frame included.
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	@Test
	void startsWithItsControlsAndLabels() throws Exception {
		// button(text, 0) throws if no button has that text, so this checks each control exists
		// and is enabled at start.
		for (String text : new String[] {"Štart", "Krok", "Reset", "Zväčšiť", "Zmenšiť", "Stav družice", "Nastavenia"})
			assertTrue(onEdt(() -> button(text, 0).isEnabled()), text);
		// The page starts at t = 0 with a height of 400 km, shown with one decimal.
		assertEquals("t = 0 s", label("t = "));
		assertEquals("h = 400.0 km", label("h = "));
	}

	@Test
	void paintsContinentsOnTheGlobeAndTheSatellite() throws Exception {
		// Counts exact opaque ARGB colours in the 450 × 450 frame: blue for the globe, green for
		// the outlines and red for the satellite.
		int[] rgb = picture();
		int blue = 0, green = 0, red = 0;
		for (int c : rgb) {
			if (c == 0xFF0000FF) blue++;
			if (c == 0xFF00FF00) green++;
			if (c == 0xFFFF0000) red++;
		}
		assertTrue(blue > 50000, "globe " + blue);
		assertTrue(green > 1000, "outlines " + green);
		assertTrue(red > 10, "satellite " + red);
	}

	@Test
	void startRunsTheSimulationUntilStop() throws Exception {
		click("Štart", 0);
		assertEquals("Stop", onEdt(() -> button("Stop", 0).getText()));
		// Lets the loop run long enough to move t off 0.
		Thread.sleep(600);
		// Stop and Start in one event-thread task leave no gap between them, and the count
		// afterwards must find a single running loop.
		onEdt(() -> { button("Stop", 0).doClick(0); button("Štart", 0).doClick(0); return null; });
		Thread.sleep(300);
		// Counts threads whose stack holds JOrbitLabOutline.run, one per running simulation loop.
		long loops = Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().equals("JOrbitLabOutline") && f.getMethodName().equals("run"))).count();
		click("Stop", 0);
		assertEquals(1, loops, "running loops after Stop and Start at once");
		assertTrue(onEdt(() -> button("Štart", 0).isEnabled()));
		assertNotEquals("t = 0 s", label("t = "));
	}

	@Test
	void stepsForwardAndBackToTheStart() throws Exception {
		String start = label("z.d.: ");
		// Index 1 is the second button titled Krok, which steps forward by the page's 30 s; index
		// 0 steps back.
		click("Krok", 1);
		assertEquals("t = 30 s", label("t = "));
		assertNotEquals(start, label("z.d.: "));
		click("Krok", 0);
		assertEquals("t = 0 s", label("t = "));
		// One step back returns the longitude label to its starting text.
		assertEquals(start, label("z.d.: "));
		assertEquals("z.š.: 48.1 °", label("z.š.: "));
	}

	@Test
	void resetReturnsToTheInitialConditions() throws Exception {
		click("Krok", 1);
		click("Krok", 1);
		// After two forward steps, Reset restores t = 0 and the starting longitude of 17.1°.
		click("Reset", 0);
		assertEquals("t = 0 s", label("t = "));
		assertEquals("z.d.: 17.1 °", label("z.d.: "));
	}

	@Test
	void zoomInStopsAtItsFloorUntilZoomOut() throws Exception {
		// The first zoom-in leaves the button enabled and the second disables it; one zoom-out
		// enables it again.
		click("Zväčšiť", 0);
		assertTrue(onEdt(() -> button("Zväčšiť", 0).isEnabled()));
		click("Zväčšiť", 0);
		assertFalse(onEdt(() -> button("Zväčšiť", 0).isEnabled()));
		click("Zmenšiť", 0);
		assertTrue(onEdt(() -> button("Zväčšiť", 0).isEnabled()));
	}

	@Test
	void stateDialogShowsTheHeight() throws Exception {
		// invokeLater rather than onEdt, because the modal dialog blocks doClick until it closes,
		// so this thread polls for the dialog instead.
		SwingUtilities.invokeLater(() -> button("Stav družice", 0).doClick());
		assertTrue(dialog("Aktuálny stav družice").contains("Výška:  400000 m"));
	}

	@Test
	void settingsChangeTheOrbitOnlyWhenEveryFieldIsANumber() throws Exception {
		// Field 0 is the height and field 6 the time step; a non-number in field 6 must reject the
		// whole form.
		settings(0, "250000");
		settings(6, "tridsať");
		SwingUtilities.invokeLater(() -> button("OK", 0, settingsWindow()).doClick());
		assertTrue(dialog("Chyba").contains("Časový krok (s)"));
		// Reset still shows 400 km, so the 250000 typed into field 0 was not applied.
		click("Reset", 0);
		assertEquals("h = 400.0 km", label("h = "));

		// The window stays open after the error with field 0 still holding 250000, so fixing field
		// 6 alone applies it.
		settings(6, "30");
		onEdt(() -> { button("OK", 0, settingsWindow()).doClick(); return null; });
		assertEquals("h = 250.0 km", label("h = "));
	}

	@Test
	void tracesLandThatReachesTheTopAndBottomRowsOfTheMap(@TempDir Path dir) throws Exception {
		// Copies the page and its files to a temporary folder, so map.gif can be replaced without
		// touching src/main/applet.
		for (File f : new File("src/main/applet").listFiles()) Files.copy(f.toPath(), dir.resolve(f.getName()));
		BufferedImage map = new BufferedImage(360, 180, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 360; i++)
			for (int j = 0; j < 180; j++) map.setRGB(i, j, i >= 190 && i < 200 ? 0xFAFE2D : 0x1E3C96);
		ImageIO.write(map, "gif", dir.resolve("map.gif").toFile());
		applet = (JOrbitLabOutline) AppletViewer.open(dir.resolve("JOrbitLabOutline.html").toString());
		// More than 100 green pixels means outlines were traced for the strip.
		assertTrue(Arrays.stream(picture()).filter(c -> c == 0xFF00FF00).count() > 100);
	}

	@Test
	void dragTurnsTheView() throws Exception {
		int[] before = picture();
		Component platno = onEdt(() -> all(applet, Platno.class).get(0));
		onEdt(() -> {
			// A press at (200, 200) then a drag to (260, 230), a 60 by 30 pixel move, sent
			// straight to the panel.
			platno.dispatchEvent(new MouseEvent(platno, MouseEvent.MOUSE_PRESSED, 0, 0, 200, 200, 1, false));
			platno.dispatchEvent(new MouseEvent(platno, MouseEvent.MOUSE_DRAGGED, 0, 0, 260, 230, 1, false));
			return null;
		});
		assertFalse(Arrays.equals(before, picture()));
	}

	@Test
	void impactStopsTheSimulationUntilReset() throws Exception {
		// Starting at 100 km with 2000 m/s downward, the satellite reaches the ground within a few
		// steps.
		settings(0, "100000");
		settings(3, "-2000");
		onEdt(() -> { button("OK", 0, settingsWindow()).doClick(); return null; });
		SwingUtilities.invokeLater(() -> button("Štart", 0).doClick());
		assertEquals("Je mi ľúto, ale družica spadla na Zem...", dialog("Upozornenie"));
		// With the dialog closed, a second Start leaves the button titled Štart and t at 60 s.
		click("Štart", 0);
		assertEquals("Štart", onEdt(() -> button("Štart", 0).getText()));
		assertEquals("t = 60 s", label("t = "));
		// After Reset, Start reaches the ground again and the same dialog appears.
		click("Reset", 0);
		SwingUtilities.invokeLater(() -> button("Štart", 0).doClick());
		assertEquals("Je mi ľúto, ale družica spadla na Zem...", dialog("Upozornenie"));
	}

	/**
	 * Runs call on the event thread, waits for it and returns its result; get rethrows a failure
	 * wrapped in ExecutionException.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/**
	 * Depth-first, parent before children, so index n in the callers counts in this order.
	 */
	private static <T extends Component> List<T> all(Component c, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(c)) found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) found.addAll(all(child, type));
		return found;
	}

	private static JButton button(String text, int n, Component in) {
		// n picks among buttons with the same text; get throws if there are fewer than n + 1.
		return all(in, JButton.class).stream().filter(b -> text.equals(b.getText())).toList().get(n);
	}

	private JButton button(String text, int n) {
		return button(text, n, applet);
	}

	private void click(String text, int n) throws Exception {
		onEdt(() -> { button(text, n).doClick(); return null; });
	}

	private String label(String prefix) throws Exception {
		// Takes the first label whose text starts with prefix; get throws if there is none.
		return onEdt(() -> all(applet, JLabel.class).stream().map(JLabel::getText).filter(t -> t.startsWith(prefix)).findFirst().get());
	}

	/** The frame as painted, read on the event thread between two paints. */
	private int[] picture() throws Exception {
		// The sleep lets pending repaints finish before the image is read.
		Thread.sleep(500);
		// Reads the frame as ARGB ints row by row with scan width 450.
		return onEdt(() -> applet.image.getRGB(0, 0, 450, 450, null, 0, 450));
	}

	/** Opens Nastavenia if it is not open, and types text into its field k. */
	private void settings(int k, String text) throws Exception {
		onEdt(() -> {
			// Opens the window only when no visible one exists, so several fields can be typed
			// into the same window.
			if (settingsWindow() == null) button("Nastavenia", 0).doClick();
			// Text fields in tree order, so k follows the grid's row order.
			all(settingsWindow(), JTextField.class).get(k).setText(text);
			return null;
		});
	}

	private static Window settingsWindow() {
		for (Window w : Window.getWindows())
			if (w instanceof TextualInputWindow && w.isVisible()) return w;
		return null;
	}

	/** Waits for the message dialog with this title, closes it and returns its message. */
	private static String dialog(String title) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 s, before failing.
		for (int tries = 0; tries < 100; tries++) {
			JDialog d = onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isVisible() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
				return null;
			});
			if (d != null)
				return onEdt(() -> {
					// These dialogs carry plain text, so the first JOptionPane's message is cast
					// to String.
					String message = (String) all(d, JOptionPane.class).get(0).getMessage();
					d.dispose();
					return message;
				});
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}
}
