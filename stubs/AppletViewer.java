// Stand-in for the browser that hosted the applet (no applet host is served here). It reads the
// applet page, creates the applet that its <applet> tag names, hands it the page's parameters and
// images, shows it in a window of the tag's size and calls init() and start() as a browser does.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

public class AppletViewer implements AppletStub {
	private final URL page, folder;
	private final Map<String, String> params = new HashMap<>();
	// Only getImage is served; the context's other methods do nothing.
	private final AppletContext context = (AppletContext) Proxy.newProxyInstance(AppletViewer.class.getClassLoader(),
			new Class<?>[] { AppletContext.class },
			(proxy, method, args) -> method.getName().equals("getImage") ? Toolkit.getDefaultToolkit().getImage((URL) args[0]) : null);

	private AppletViewer(Path page) throws java.net.MalformedURLException {
		this.page = page.toUri().toURL();
		this.folder = page.toAbsolutePath().getParent().toUri().toURL();
	}

	public static void main(String[] args) throws Exception {
		open(args.length > 0 ? args[0] : "src/main/applet/JOrbitLabOutline.html");
	}

	/** Opens the applet page at path and returns the started applet. */
	public static Applet open(String path) throws Exception {
		String html = Files.readString(Path.of(path));
		AppletViewer viewer = new AppletViewer(Path.of(path));
		Matcher param = Pattern.compile("<param\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
		while (param.find()) {
			viewer.params.put(attribute(param.group(), "name"), attribute(param.group(), "value"));
		}
		Matcher tag = Pattern.compile("<applet\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
		tag.find();
		String code = attribute(tag.group(), "code").replaceFirst("\\.class$", "");
		Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(viewer);
		applet.setPreferredSize(new Dimension(Integer.parseInt(attribute(tag.group(), "width")),
				Integer.parseInt(attribute(tag.group(), "height"))));
		JFrame frame = new JFrame(code);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		applet.init();
		applet.start();
		frame.pack();
		frame.setVisible(true);
		return applet;
	}

	private static String attribute(String tag, String name) {
		Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"?([^\"\\s>]*)", Pattern.CASE_INSENSITIVE).matcher(tag);
		return m.find() ? m.group(1) : null;
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return page;
	}

	public URL getCodeBase() {
		return folder;
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return context;
	}

	public void appletResize(int width, int height) {
	}
}
