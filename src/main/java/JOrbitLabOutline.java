/*
 * Simulates a satellite's motion by stepping an ODE in spherical position and velocity with an
 * adaptive solver, and draws a globe seen from a direction the user can drag: map outlines, a
 * shaded night side, the satellite's visibility circle, its ground track and its orbit. init reads
 * applet parameters, loads button icons and a map image, turns pixels of one colour into a boolean
 * mask, traces that mask's edges into outlines, builds the Swing controls and sets the starting
 * state through nastavSimulaciu. Start launches a thread whose run loop calls simulationStep every
 * 100 ms until Stop, an impact below radius Rz, or a newer thread takes over. Each step pushes the
 * new position onto fixed-length orbit buffers. The drawing methods share the view angles th and
 * ph and the projection pair getXP/getYP, and they paint onto the BufferedImage that Platno is
 * built with.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JOrbitLabOutline extends JApplet implements Runnable, ActionListener, MouseMotionListener, MouseListener {
	/**
	 * Off-screen w×h buffer; g2 draws into it and the same object is handed to Platno.
	 */
	public  BufferedImage image;

	private ImageIcon iconPlay, iconStop, iconStepForward, iconStepBack, iconZoomIn, iconZoomOut;

	private MediaTracker tracker;
	private Image imPlay, imStop, imStepForward, imStepBack, imZoomIn, imZoomOut, imMap;
	private Graphics2D g2;

	private JButton btnStartStop, btnNastav, btnDopredu, btnDozadu, btnZoomIn, btnZoomOut, btnStav, btnReset;
	private JPanel pnlButtons, pnlLabels, pnlSouth;
	private JLabel lblTime, lblH, lblSirka, lblDlzka;
	private Platno platno;
	private TextualInputWindow		windowNastavenia;
	private Container		cp;

	/**
	 * sc maps projected globe coordinates to buffer pixels and depends on zoom; scM pairs the
	 * map's pixel grid with longitude and polar angle.
	 */
	private Scale			sc, scM;
	
	/**
	 * Identifies the one simulation thread that may keep running; run compares itself to it on
	 * every pass.
	 */
	private volatile Thread	vlakno;
	private OrbitODE ode = new Orbit();
	public ODEAdaptiveSolver odeAdaptiveSolver;
	// stuff for finding outlines:
	private PixelGrabber pg;
	private int[] pixelsM;
	/**
	 * Mask over the map image, indexed [column][row]; true where the pixel matched the colour
	 * tested in init.
	 */
	private boolean[][] pixB;
	/**
	 * Marks pixels already added to some outline, so each edge pixel belongs to at most one
	 * outline.
	 */
	private boolean[][] visited;
	private Outline[] outline = new Outline[500];  // approx maximum number of distinct shapes in the array
	private int numOfOutlines = 0;
	
	private double t;
	private double phi, theta, r;
	private double vR, vTheta, vPhi;
	private double rd, thetad, phid;
	public double phiInitial, thetaInitial, rInitial, vRInitial, vThetaInitial, vPhiInitial, dtInitial;
	public double dt;
	/**
	 * Radius in metres; positions are divided by it to get the unit sphere, it is subtracted from
	 * r to get the height, and r below it counts as impact.
	 */
	final double Rz = 6378000;
	private double thetaStare, phiStare, rStare;
	private double xStare, yStare, zStare;
	private double x, y, z;

	
	/**
	 * koniec stops the run loop; dopad records an impact and blocks Start until nastavSimulaciu
	 * clears it.
	 */
	private boolean koniec, dopad;

	private boolean cursorOver = false;

	private int w = 450, h= 450;
	private int wM, hM;
	private int  ci, cj;

	/**
	 * th and ph are the polar and azimuthal angles of the viewing direction; thetaS is the sun's
	 * polar angle in radians.
	 */
	private double thetaS, th, ph, ph0, th0;
	private int mouseX, mouseY, mouseX0, mouseY0;
	/**
	 * Radians of view rotation per pixel of mouse drag.
	 */
	private double konstanta = 0.01;


	private int orbLength = 1000;
	/**
	 * Last orbLength satellite positions in units of Rz, oldest at index 0 and newest at the end.
	 */
	private Point3D[] orbit = new Point3D[orbLength];
	/**
	 * Matching ground-track points as longitude and polar angle, stored with the time-dependent
	 * longitude offset already removed.
	 */
	private ProjPoint[] orbProj = new ProjPoint[orbLength];

	/**
	 * Half-width of the visible square in units of Rz, divided by 1.05; smaller values enlarge the
	 * globe.
	 */
	private double zoom;

	public String parH, parFi, parLam, parVR, parVNorth, parVEast, parDT, parFiSun, parZoom, parThView, parPhView;


	/**
	 * Everything after the pixel grab depends on it succeeding; an interrupt or abort returns
	 * before the controls, listeners and simulation are set up.
	 */
	public void init() {

        getImage(getCodeBase(), "obrazokA.php?nazov=JOrbitLabOutline&codeBase=" + getCodeBase());


		// Every parameter is later parsed with Double.valueOf, so a missing one makes init fail.
		parH = getParameter("h");
		parFi = getParameter("fi");
		parLam = getParameter("lam");
		parVR = getParameter("vNahor");
		parVNorth = getParameter("vSever");
		parVEast = getParameter("vVychod");
		parDT = getParameter("dt");
		parFiSun = getParameter("fiSlnko");
		parZoom = getParameter("zoom");
		parThView = getParameter("thetaPohladu");
		parPhView = getParameter("fiPohladu");

		cp = getContentPane();
		image = new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);

		platno = new Platno(image,this);

		tracker = new MediaTracker(this);
	 	imPlay = getImage(getDocumentBase(), "Play.gif");
		tracker.addImage(imPlay, 0);
	 	imStop = getImage(getDocumentBase(), "Stop.gif");
		tracker.addImage(imStop, 1);
		imStepForward = getImage(getDocumentBase(), "StepForward.gif");
		tracker.addImage(imStepForward, 2);
	 	imStepBack = getImage(getDocumentBase(), "StepBack.gif");
		tracker.addImage(imStepBack, 3);
	 	imMap = getImage(getDocumentBase(), "map.gif");
		tracker.addImage(imMap, 4);
	 	imZoomIn = getImage(getDocumentBase(), "ZoomIn.gif");
		tracker.addImage(imZoomIn, 5);
	 	imZoomOut = getImage(getDocumentBase(), "ZoomOut.gif");
		tracker.addImage(imZoomOut, 6);
		// Polls every 100 ms until every tracked image has finished loading or failed, so the
		// widths read below are known.
		while (!(tracker.checkAll(true))) {
			try { Thread.sleep(100); } catch (InterruptedException e) { }
		}
    	iconPlay = new ImageIcon(imPlay);
    	iconStop = new ImageIcon(imStop);
    	iconStepForward = new ImageIcon(imStepForward);
    	iconStepBack = new ImageIcon(imStepBack);
    	iconZoomIn = new ImageIcon(imZoomIn);
    	iconZoomOut = new ImageIcon(imZoomOut);
		
		wM = imMap.getWidth(null);
		hM = imMap.getHeight(null);
		pixelsM = new int[wM*hM];
		// Copies the map as ARGB ints in row order, so pixel (i, j) sits at index i + wM*j.
		pg = new PixelGrabber(imMap, 0, 0, wM, hM, pixelsM, 0, wM);
	    try {
	        pg.grabPixels();
	    } catch (InterruptedException e) {
	        System.err.println("Interrupted waiting for pixels!");
	        return;
	    }
	    // An aborted or failed grab leaves pixelsM incomplete, so init stops here.
	    if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
	        System.err.println("Image fetch aborted or errored");
	        return;
	    }
		pixB = new boolean[wM][hM];
		visited = new boolean[wM][hM];
		for (int i=0; i<wM; i++) {
			for (int j=0; j<hM; j++) {
				// Exact match only: any pixel that differs from this value, even slightly, stays
				// false in the mask.
				if (pixelsM[i+wM*j] == 0xFFFAFE2D) {  // 0xFFRRGGBB
					pixB[i][j] = true;
				}
				else {
					pixB[i][j] = false;
				}
				visited[i][j] = false;
			}
		}
		// Outlines are traced once here and then only redrawn, so the mask must be complete first.
		findOutlines();


	 	btnStartStop = new JButton("Štart",iconPlay);
		btnNastav = new JButton("Nastavenia");
		btnDopredu = new JButton("Krok",iconStepForward);
		btnDozadu = new JButton("Krok",iconStepBack);

		btnZoomIn = new JButton("Zväčšiť",iconZoomIn);
		btnZoomOut = new JButton("Zmenšiť",iconZoomOut);
	 	
	 	btnReset = new JButton("Reset");
	 	btnStav = new JButton("Stav družice");
	 	
	 	
	 	lblTime = new JLabel("t = 0 s");
	 	// parH is in metres; dividing by 1000 shows it in km.
	 	lblH = new JLabel("h = ".concat(MyUtils.roundOff(Double.valueOf(parH).doubleValue()/1000.0,1)).concat(" km"));
	 	lblSirka = new JLabel("z.š.: ");
	 	lblDlzka = new JLabel("z.d.: ");

	 	pnlButtons = new JPanel();
	 	pnlButtons.setLayout(new GridLayout(2,4));
	 	pnlButtons.add(btnStartStop); pnlButtons.add(btnDozadu); pnlButtons.add(btnDopredu); pnlButtons.add(btnReset); 
	 	pnlButtons.add(btnZoomIn); pnlButtons.add(btnZoomOut);	 pnlButtons.add(btnStav);  	 	
	 	pnlButtons.add(btnNastav);

	 	pnlLabels = new JPanel();
	 	pnlLabels.setLayout(new GridLayout(1,4));
	 	pnlLabels.add(lblTime); pnlLabels.add(lblH);  pnlLabels.add(lblSirka); pnlLabels.add(lblDlzka);
	 	
	 	pnlSouth = new JPanel();
	 	pnlSouth.setLayout(new BoxLayout(pnlSouth,BoxLayout.Y_AXIS));
	 	pnlSouth.add(pnlLabels); pnlSouth.add(pnlButtons);

	  	cp.setLayout(new BorderLayout());	 	

	  	cp.add(platno,BorderLayout.CENTER);
	  	cp.add(pnlSouth,BorderLayout.SOUTH);

	  	// Start/Stop, settings, zoom, reset and state buttons all go to actionPerformed, which
	  	// tells them apart by their visible text.
	  	btnStartStop.addActionListener(this);  	
	  	btnDopredu.addActionListener(new StepForwardHandler(this));
	  	btnDozadu.addActionListener(new StepBackHandler(this));
	  	btnNastav.addActionListener(this);
	  	btnZoomIn.addActionListener(this);	  	
	  	btnZoomOut.addActionListener(this);	  	

        btnReset.addActionListener(this);
 	  	btnStav.addActionListener(this);

		g2 = image.createGraphics();

        platno.addMouseMotionListener(this);
        platno.addMouseListener(this);

		windowNastavenia = new TextualInputWindow(this);

		// Turns the parameters into spherical coordinates in degrees: radius from the centre,
		// polar angle as 90 minus latitude.
		rInitial = Double.valueOf(parH) + Rz;
		thetaInitial = 90 - Double.valueOf(parFi);
		// Longitude goes degrees → radians → toDlzka, which returns degrees again, wrapped into
		// [-180, 180].
		phiInitial = toDlzka(Double.valueOf(parLam)/180 * Math.PI);
		vRInitial = Double.valueOf(parVR);
		// The polar angle grows southwards, so a northward speed becomes a negative vTheta.
		vThetaInitial = -Double.valueOf(parVNorth);
		vPhiInitial = Double.valueOf(parVEast);
		dtInitial = Double.valueOf(parDT);
        // Sun latitude in degrees becomes a polar angle in radians.
        thetaS = (Math.PI/2 - Double.valueOf(parFiSun)/180*Math.PI) ;
		zoom = Double.valueOf(parZoom);
		th = Double.valueOf(parThView)/180*Math.PI;
		ph = Double.valueOf(parPhView)/180*Math.PI;

		setScales();

		reset();
		nastavSimulaciu(rInitial, thetaInitial, phiInitial, vRInitial, vThetaInitial, vPhiInitial, 0, dtInitial);
    }

    public void reset() {
		nastavSimulaciu(rInitial, thetaInitial, phiInitial, vRInitial, vThetaInitial, vPhiInitial, 0, dtInitial);
    }

	/**
	 * Resets the simulation to the given state, with angles in degrees, and a fresh solver. Every
	 * slot of both trail buffers holds the starting point, so the drawn trail starts with zero
	 * length and grows one segment per step.
	 */
	public void nastavSimulaciu(double r, double theta, double phi, double vR, double vTheta, double vPhi, double t, double dt) {

		koniec = false;
	 	dopad = false;
		this.t = t;
		this.r = r;
		this.theta = theta / 180 * Math.PI;
		this.phi = phi / 180 * Math.PI;
		this.dt = dt;
		ode.setIC(r, theta/180*Math.PI, phi/180*Math.PI, vR, vTheta, vPhi);
		lblTime.setText("t = ".concat(MyUtils.roundOff(t,0)).concat(" s"));
		lblH.setText("h = ".concat(MyUtils.roundOff((r - Rz)/1000.0,1)).concat(" km"));
		lblSirka.setText("z.š.: ".concat(MyUtils.roundOff(toSirka(this.theta),1)).concat(" °"));
		lblDlzka.setText("z.d.: ".concat(MyUtils.roundOff(toDlzka(this.phi),1)).concat(" °"));
        // A new solver is built on each reset, so no step-size history carries over from the
        // previous run.
        this.odeAdaptiveSolver = new RK45MultiStep(ode);
		odeAdaptiveSolver.initialize(dt);

        odeAdaptiveSolver.setTolerance(1.0e-6);
        odeAdaptiveSolver.setStepSize(dt);
        for (int i=0; i<orbLength; i++) {
			orbit[i] = new Point3D(ode.getX()/Rz, ode.getY()/Rz, ode.getZ()/Rz);
			orbProj[i] = new ProjPoint(ode.getPhi(), ode.getTheta());
        }
		kresliSpodok(g2);
        platno.repaint();
    }



	/**
	 * Because Start/Stop is one button whose text toggles, the branch taken depends on the current
	 * label. Stop only sets koniec and re-enables the other controls.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Stop")) {
			koniec = true;
			btnStartStop.setText("Štart");
			btnStartStop.setIcon(iconPlay);
			btnDopredu.setEnabled(true);
			btnDozadu.setEnabled(true);
		   	btnNastav.setEnabled(true);
		   	btnReset.setEnabled(true);
		   	btnStav.setEnabled(true);
        }
		else if (e.getActionCommand().equals("Štart") && !dopad) {
	   		koniec = false;
	   		btnStartStop.setText("Stop");
	   		btnStartStop.setIcon(iconStop);
			btnDopredu.setEnabled(false);
			btnDozadu.setEnabled(false);
		   	btnNastav.setEnabled(false);
		   	btnReset.setEnabled(false);
		   	btnStav.setEnabled(false);

			// Each Start creates a new thread. Stop only sets koniec, and the running loop sees it
			// after its current step and sleep; a loop that a later Start has replaced ends then too.
			vlakno = new Thread(this);
			vlakno.start();
		}
		else if (e.getActionCommand().equals("Krok")) {
		}
		else if (e.getActionCommand().equals("Reset")) {
			reset();
			repaint();
		}

		else if (e.getActionCommand().equals("Stav družice")) {
		 	vypisStav();
	 	}

		else if (e.getActionCommand().equals("Nastavenia")) {
		 	windowNastavenia.setLocation();
			windowNastavenia.show();
		}
		else if (e.getActionCommand().equals("Zväčšiť")) {
			zoom = zoom / 1.25;
			if (zoom <= 0.8) {
				zoom = 0.8;
				btnZoomIn.setEnabled(false);
			}
	 		setScales();
		}
		else if (e.getActionCommand().equals("Zmenšiť")) {
			btnZoomIn.setEnabled(true);
			zoom = zoom * 1.25;
	 		setScales();
		}
	}
	
	/**
	 * Builds a text summary from the ODE's current state and shows it in a modal dialog.
	 */
	public void vypisStav() { 
			String s = new String("Stav družice:\n");
			s = s.concat("Výška:  ").concat(MyUtils.roundOff(ode.getR()-Rz,0)).concat(" m\n");
			s = s.concat("Zem. šírka:  ").concat(MyUtils.roundOff(toSirka(ode.getTheta()),1)).concat(" ° \n");
			// Subtracts the same time-proportional offset as simulationStep before converting, so
			// the shown longitude matches the label.
			s = s.concat("Zem. dĺžka:  ").concat(MyUtils.roundOff(toDlzka(ode.getPhi() - 0.00007272*ode.getT()),1)).concat(" ° \n");
			s = s.concat("Rýchlosť nahor:  ").concat(MyUtils.roundOff(ode.getVR(),1)).concat(" m/s \n");
			s = s.concat("Rýchlosť na sever:  ").concat(MyUtils.roundOff(-ode.getVTheta(),1)).concat(" m/s \n");
			s = s.concat("Rýchlosť na východ:  ").concat(MyUtils.roundOff(ode.getVPhi(),1)).concat(" m/s \n");
			s = s.concat("Veľkosť rýchlosti:  ").concat(MyUtils.roundOff(Math.sqrt((ode.getVR()*ode.getVR() + ode.getVPhi()*ode.getVPhi() + ode.getVTheta()*ode.getVTheta())),1)).concat(" m/s \n");
 		JOptionPane.showMessageDialog( this,
 			s,
 			"Aktuálny stav družice",
 			JOptionPane.INFORMATION_MESSAGE );
		}
		

	/**
	 * Scans columns, then rows 1..hM-2. Each unvisited edge pixel starts a new outline, which
	 * hladajOutline then fills with everything connected to it.
	 */
	private void findOutlines() {
		numOfOutlines = 0;  // we haven't found any outlines yet
		for (int i=0; i<wM; i++)
			for (int j=1; j<hM-1; j++)
				if (!visited[i][j] && isOnEdge(new IntegerPoint(i,j))) {
					outline[numOfOutlines] = new Outline();
					hladajOutline(outline[numOfOutlines],i,j);
					numOfOutlines++;
				}
	}

	/**
	 * True only for a set pixel with at least one unset pixel among its 8 neighbours. Pixels in
	 * rows 0 and hM-1 are never on an edge.
	 */
	private boolean isOnEdge(IntegerPoint p) {
	// a set pixel lies on an edge if at least one of its 8 neighbours is not set
	// (the map wraps around horizontally)
		int i = p.getI();
		int j = p.getJ();
		// Rows 0 and hM-1 are rejected, which also keeps every j-1 and j+1 access in hladajOutline
		// within bounds.
		if (j < 1 || j > hM-2) return false;
		boolean b = ! pixB[getIMinus(i)][j-1] | ! pixB[getIMinus(i)][j] | ! pixB[getIMinus(i)][j+1] | 
					! pixB[i][j-1]   | ! pixB[i][j+1]   | 
					! pixB[getIPlus(i)][j-1]  | ! pixB[getIPlus(i)][j] | ! pixB[getIPlus(i)][j+1];
		// Only a set pixel can be on an edge; the OR above only says some neighbour is unset.
		b &= pixB[i][j];
		return b;
	}

	/**
	 * Column after i, wrapping to 0 at the right border so shapes continue across the map seam;
	 * getIMinus wraps the other way.
	 */
	private int getIPlus(int i) {
		if (i+1<wM)
			return i+1;
		else 
			return 0;
	}
	
	private int getIMinus(int i) {
		if (i-1>=0)
			return i-1;
		else 
			return wM-1;
	}


	/**
	 * Depth-first search over the 8 neighbours in a fixed order, appending pixels in visiting
	 * order. After backtracking, consecutive points in an outline can be far apart. Recursion
	 * depth grows with the length of a connected edge.
	 */
	private void hladajOutline(Outline outline, int i, int j) {
		
		visited[i][j] = true;
		outline.addPoint(new IntegerPoint(i,j));
		if (!visited[i][j+1] && isOnEdge(new IntegerPoint(i,j+1)))
			hladajOutline(outline, i, j+1);
		if (!visited[i][j-1] && isOnEdge(new IntegerPoint(i,j-1)))
			hladajOutline(outline, i, j-1);
		if (!visited[getIPlus(i)][j-1] && isOnEdge(new IntegerPoint(getIPlus(i),j-1)))
			hladajOutline(outline, getIPlus(i), j-1);
		if (!visited[getIPlus(i)][j] && isOnEdge(new IntegerPoint(getIPlus(i),j)))
			hladajOutline(outline, getIPlus(i), j);
		if (!visited[getIPlus(i)][j+1] && isOnEdge(new IntegerPoint(getIPlus(i),j+1)))
			hladajOutline(outline, getIPlus(i), j+1);
		if (!visited[getIMinus(i)][j-1] && isOnEdge(new IntegerPoint(getIMinus(i),j-1)))
			hladajOutline(outline, getIMinus(i), j-1);
		if (!visited[getIMinus(i)][j] && isOnEdge(new IntegerPoint(getIMinus(i),j)))
			hladajOutline(outline, getIMinus(i), j);
		if (!visited[getIMinus(i)][j+1] && isOnEdge(new IntegerPoint(getIMinus(i),j+1)))
			hladajOutline(outline, getIMinus(i), j+1);
	}


	
	/**
	 * Draws the globe as a filled disk of radius 1, then each outline as short segments between
	 * consecutive points.
	 */
	public void kresliOutlines(Graphics2D g2) {
		g2.setColor(Color.blue);
		g2.fillOval(sc.xToi(-1), sc.yToj(1), sc.xToi(1)-sc.xToi(-1), sc.yToj(-1)-sc.yToj(1));
		g2.setColor(Color.green);
		for (int n=0; n<numOfOutlines; n++) {
		for (int k=0; k<outline[n].n-1; k++) {
			int i1 = outline[n].getPoint(k).getI();
			int j1 = outline[n].getPoint(k).getJ();
			int i2 = outline[n].getPoint(k+1).getI();
			int j2 = outline[n].getPoint(k+1).getJ();
			
			// Map pixel → longitude (shifted by adjust for the current t) and polar angle →
			// unit-sphere point.
			double ph1 = adjust(scM.iTox(i1));
			double th1 = scM.jToy(j1);
			double ph2 = adjust(scM.iTox(i2));
			double th2 = scM.jToy(j2);
			
			double x1 = Math.cos(ph1) * Math.sin(th1);
			double y1 = Math.sin(ph1) * Math.sin(th1);
			double z1 = Math.cos(th1);
			double x2 = Math.cos(ph2) * Math.sin(th2);
			double y2 = Math.sin(ph2) * Math.sin(th2);
			double z2 = Math.cos(th2);
			
			double sx = 0.5*(x2+x1);	
			double sy = 0.5*(y2+y1);	
			double sz = 0.5*(z2+z1);	
			// Dot product of the segment midpoint with the view direction; positive means the
			// front hemisphere.
			double scs = sx * Math.cos(ph)*Math.sin(th)  +  sy * Math.sin(ph) * Math.sin(th)  +  sz * Math.cos(th);

			
			int iP1 = sc.xToi(getXP(x1,y1,z1));
			int jP1 = sc.yToj(getYP(x1,y1,z1));

			int iP2 = sc.xToi(getXP(x2,y2,z2));
			int jP2 = sc.yToj(getYP(x2,y2,z2));

			// DFS backtracking makes neighbouring list entries jump across the map; the
			// under-3-pixel test drops those joins.
			if (  Math.abs(i1-i2) < 3 && Math.abs(j1-j2) < 3		   ) {  // kresli iba malé čiarky (ostré zlomy vynechá)	
				if (scs>0)
					g2.drawLine(iP1,jP1,iP2,jP2);  // kresli iba viditeľnú polovicu povrchu

			}
		}}
	}
	
	
 	/**
 	 * Order sets overlap: outlines first, then the night stipple, the visibility circle and
 	 * finally the track and orbit on top.
 	 */
 	public void kresliVrch(Graphics2D g2) {
 		kresliOutlines(g2);
 		kresliTien(g2);
 		kresliOblastViditelnosti(g2);
 		kresliDruzicu(g2);
 	}

	
 	/**
 	 * Yellow ground track on the surface, then the red orbit in space. A segment is hidden only
 	 * when its projected midpoint lies inside the disk and its 3D midpoint is behind the globe, so
 	 * orbit parts that appear beside the Earth stay visible.
 	 */
 	private void kresliDruzicu(Graphics2D g2) {
 		
 		g2.setColor(Color.yellow);
		double x1, y1, z1;
		double x2, y2, z2;
		double ph1, th1, ph2, th2;
		double xP1, yP1, xP2, yP2, xPs, yPs, xs, ys, zs, dis, scs;
		
 		for (int i=0; i<orbLength-1; i++) {

				// Ground-track longitudes were stored with the offset removed; adjust adds it back
				// for the current t, so the track turns with the outlines.
				ph1 = adjust(orbProj[i].getPhi());
				th1 = orbProj[i].getTheta();
				ph2 = adjust(orbProj[i+1].getPhi());
				th2 = orbProj[i+1].getTheta();

				x1 = Math.cos(ph1) * Math.sin(th1);
				y1 = Math.sin(ph1) * Math.sin(th1);
				z1 = Math.cos(th1);
				x2 = Math.cos(ph2) * Math.sin(th2);
				y2 = Math.sin(ph2) * Math.sin(th2);
				z2 = Math.cos(th2);
				
				xP1 = getXP(x1,y1,z1);
				yP1 = getYP(x1,y1,z1);
				xP2 = getXP(x2,y2,z2);
				yP2 = getYP(x2,y2,z2);
				xPs = 0.5*(xP1 + xP2);
				yPs = 0.5*(yP1 + yP2);
				xs = 0.5*(x1 + x2);
				ys = 0.5*(y1 + y2);
				zs = 0.5*(z1 + z2);
				dis = Math.sqrt(xPs*xPs + yPs*yPs); // vzdialenost stredu spojnice od stredu
				scs = Math.cos(ph)*Math.sin(th)*xs  +  Math.sin(ph)*Math.sin(th)*ys   +   Math.cos(th)*zs;

				if (!(dis<1.0 && scs<0)) {
					g2.drawLine(sc.xToi(xP1), sc.yToj(yP1), sc.xToi(xP2), sc.yToj(yP2));
					
				}
				
		}

		g2.setColor(Color.red);
		// Orbit points are in Rz units, so radii above 1 can project outside the disk and always
		// pass the hiding test.
		for (int i=0; i<orbLength-1; i++) {

				x1 = orbit[i].getX();
				y1 = orbit[i].getY();
				z1 = orbit[i].getZ();
				x2 = orbit[i+1].getX();
				y2 = orbit[i+1].getY();
				z2 = orbit[i+1].getZ();
				
				xP1 = getXP(x1,y1,z1);
				yP1 = getYP(x1,y1,z1);
				xP2 = getXP(x2,y2,z2);
				yP2 = getYP(x2,y2,z2);
				xPs = 0.5*(xP1 + xP2);
				yPs = 0.5*(yP1 + yP2);
				xs = 0.5*(x1 + x2);
				ys = 0.5*(y1 + y2);
				zs = 0.5*(z1 + z2);
				dis = Math.sqrt(xPs*xPs + yPs*yPs); // vzdialenost stredu spojnice od stredu
				scs = Math.cos(ph)*Math.sin(th)*xs  +  Math.sin(ph)*Math.sin(th)*ys   +   Math.cos(th)*zs;

				if (!(dis<1.0 && scs<0)) {
					g2.drawLine(sc.xToi(xP1), sc.yToj(yP1), sc.xToi(xP2), sc.yToj(yP2));
					
					// The satellite marker is drawn only when the newest orbit segment is visible.
					if (i==orbLength-2) {
						// sem kresli polohu druzice
						g2.setColor(Color.red);
						g2.fillOval(sc.xToi(getXP(ode.getX()/Rz, ode.getY()/Rz, ode.getZ()/Rz)) -3, sc.yToj(getYP(ode.getX()/Rz, ode.getY()/Rz, ode.getZ()/Rz)) -3, 6, 6);
						g2.setColor(Color.black);
						g2.drawOval(sc.xToi(getXP(ode.getX()/Rz, ode.getY()/Rz, ode.getZ()/Rz)) -3, sc.yToj(getYP(ode.getX()/Rz, ode.getY()/Rz, ode.getZ()/Rz)) -3, 6, 6);
					}
				}
				
		}
		g2.setColor(Color.black);
		g2.drawLine(0,0,w-1,0);
		g2.drawLine(w-1,0,w-1,h-1);
		g2.drawLine(w-1,h-1,0,h-1);
		g2.drawLine(0,h-1,0,0);
		repaint();
	}


 	/**
 	 * Stipples the night side black by back-projecting screen pixels onto the sphere and testing
 	 * them against the sun direction.
 	 */
 	private void kresliTien(Graphics2D g2) {
		double phiS;
		double rs, tt;
		double x, y, z;
		int di, dj;
		di = 2;
		dj = 2;
		
 		// phiS is fixed at 0, so the sun direction always lies in the x-z plane at polar angle
 		// thetaS.
 		phiS = 0;
 		while (phiS>Math.PI) phiS = phiS - 2*Math.PI;
 		while (phiS<-Math.PI) phiS = phiS + 2*Math.PI;

		double nSx = Math.sin(thetaS)*Math.cos(phiS);
		double nSy = Math.sin(thetaS)*Math.sin(phiS);
		double nSz = Math.cos(thetaS);

		// Samples every 2nd column and every 4th row, plus an offset point 1 column right and 2
		// rows down, giving a staggered dot pattern rather than a solid fill.
		for (int j=0; j<h; j=j+2*dj)
		for (int i=0; i<w-di; i=i+di) {
				double px = sc.iTox(i);
				double py = sc.jToy(j);
				// Points with px²+py² > 1 fall outside the disk and are skipped; tt is the depth
				// towards the viewer on the unit sphere.
				rs = 1.0 - px*px - py*py;
				if (rs>=0) {
					tt = Math.sqrt(rs);
					// Inverse of getXP/getYP: px·east + py·up + tt·view direction gives the 3D
					// surface point.
					x = -px * Math.sin(ph)  -  py * Math.cos(ph) * Math.cos(th)  +  tt * Math.cos(ph) * Math.sin(th);
					y =  px * Math.cos(ph)  -  py * Math.sin(ph) * Math.cos(th)  +  tt * Math.sin(ph) * Math.sin(th);
					z = py * Math.sin(th) + tt * Math.cos(th);
					// A negative dot product with the sun vector means the point faces away from
					// the sun.
					if (x*nSx + y*nSy + z*nSz < 0)	{ 
						g2.setColor(Color.black);
						g2.drawLine(i,j,i,j);
					}
					px = sc.iTox(i+di/2);
					py = sc.jToy(j+dj);
					rs = 1.0 - px*px - py*py;
					if (rs>=0) {
						tt = Math.sqrt(rs);
						x = -px * Math.sin(ph)  -  py * Math.cos(ph) * Math.cos(th)  +  tt * Math.cos(ph) * Math.sin(th);
						y =  px * Math.cos(ph)  -  py * Math.sin(ph) * Math.cos(th)  +  tt * Math.sin(ph) * Math.sin(th);
						z = py * Math.sin(th) + tt * Math.cos(th);
						if (x*nSx + y*nSy + z*nSz < 0)	{ 
							g2.setColor(Color.black);
							g2.drawLine(i+di/2,j+dj,i+di/2,j+dj);
						}
					}
				}
 		}
 	}


	private void kresliOblastViditelnosti(Graphics2D g2) {
		// A satellite at distance r sees surface points up to angle acos(Rz/r) from the point
		// below it; at r = 2·Rz that is π/3.
		double rho = Math.acos(Rz / ode.getR()); // polomer oblasti viditeľnosti
		double beta = 0.0;
		double dBeta = Math.PI/90;
				
		double nx = Math.sin(th) * Math.cos(ph);
		double ny = Math.sin(th) * Math.sin(ph);
		double nz = Math.cos(th);
		
		g2.setColor(Color.white);

		// Spherical law of cosines: polar angle of the circle point at bearing beta, with beta = 0
		// pointing towards the pole.
		double thetaPStare = Math.acos(Math.cos(ode.getTheta())*Math.cos(rho)  +  Math.sin(ode.getTheta())*Math.sin(rho) * Math.cos(beta));
		double alphaPStare = Math.asin( Math.sin(beta)*Math.sin(rho)  / Math.sin(thetaPStare) );

		// asin only returns angles up to π/2; when this test is negative the longitude offset lies
		// beyond π/2, so it is reflected to π − alpha.
		if (Math.cos(rho) - Math.cos(thetaPStare) * Math.cos(ode.getTheta()) < 0) {
			alphaPStare = Math.PI - alphaPStare;
		}
		
		while (beta < Math.PI) {
			
			beta = beta + dBeta;
			double thetaP = Math.acos(Math.cos(ode.getTheta())*Math.cos(rho)  +  Math.sin(ode.getTheta())*Math.sin(rho) * Math.cos(beta));
			double alphaP = Math.asin( Math.sin(beta)*Math.sin(rho)  / Math.sin(thetaP) );
		
			if (Math.cos(rho) - Math.cos(thetaP) * Math.cos(ode.getTheta()) < 0) {
				alphaP = Math.PI - alphaP;
			}

			double ph1, ph2, th1, th2, ph3, ph4, th3, th4;
			
			// The circle is symmetric about the satellite's meridian, so each step draws matching
			// segments at longitude −alpha and +alpha.
			ph1 = ode.getPhi() - alphaPStare;
			ph2 = ode.getPhi() - alphaP;
			th1 = thetaPStare;
			th2 = thetaP;
			ph3 = ode.getPhi() + alphaPStare;
			ph4 = ode.getPhi() + alphaP;
			th3 = thetaPStare;
			th4 = thetaP;
		
			double x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4;
			int i1, j1, i2, j2, i3, j3, i4, j4;
			
			x1 = Math.cos(ph1) * Math.sin(th1);
			y1 = Math.sin(ph1) * Math.sin(th1);
			z1 = Math.cos(th1);
			x2 = Math.cos(ph2) * Math.sin(th2);
			y2 = Math.sin(ph2) * Math.sin(th2);
			z2 = Math.cos(th2);
			x3 = Math.cos(ph3) * Math.sin(th3);
			y3 = Math.sin(ph3) * Math.sin(th3);
			z3 = Math.cos(th3);
			x4 = Math.cos(ph4) * Math.sin(th4);
			y4 = Math.sin(ph4) * Math.sin(th4);
			z4 = Math.cos(th4);

			i1 = sc.xToi(getXP(x1,y1,z1));
			j1 = sc.yToj(getYP(x1,y1,z1));
			i2 = sc.xToi(getXP(x2,y2,z2));
			j2 = sc.yToj(getYP(x2,y2,z2));
			i3 = sc.xToi(getXP(x3,y3,z3));
			j3 = sc.yToj(getYP(x3,y3,z3));
			i4 = sc.xToi(getXP(x4,y4,z4));
			j4 = sc.yToj(getYP(x4,y4,z4));

			// Only segments whose midpoint faces the viewer are drawn.
			if (  0.5*(x1+x2)*nx + 0.5*(y1+y2)*ny + 0.5*(z1+z2)*nz > 0) {
				g2.drawLine(i1, j1,	i2, j2);
			}
			if ( 0.5*(x3+x4)*nx + 0.5*(y3+y4)*ny + 0.5*(z3+z4)*nz > 0) {
				g2.drawLine(i3, j3,	i4, j4);
			}
			
			thetaPStare = thetaP;
			alphaPStare = alphaP;
			
		}
	}



	/**
	 * Adds 0.00007272·t radians to a longitude and wraps it into [-π, π]; e.g. phi = 3 at t =
	 * 10000 gives 3.7272 → -2.556.
	 */
	public double adjust(double phi) {
		double phiA;
		phiA = phi + 0.00007272*(t);
		while (phiA>Math.PI) phiA = phiA - 2*Math.PI;
		while (phiA<-Math.PI) phiA = phiA + 2*Math.PI;
		return phiA;
	}

	
	
	public void kresliSpodok(Graphics2D g2)
	{
		g2.setColor(Color.black);

		g2.fillRect(0, 0, w, h);

		g2.setColor(Color.black);
		g2.drawRect(0,0,w-1,h-1);
	}

	/**
	 * Must run again after each zoom change; the disk of radius 1 fills 1/(1.05·zoom) of the
	 * half-width.
	 */
	public void setScales() {
		sc = new Scale(-1.05*zoom, 1.05*zoom, -1.05*zoom, 1.05*zoom, 0, w-1, 0, h-1);
		scM = new Scale(-Math.PI, Math.PI, Math.PI, 0, 0, wM-1, 0, hM-1);
	}

	
	/**
	 * Orthographic projection onto the plane perpendicular to the view direction: x uses the
	 * eastward unit vector (-sin ph, cos ph, 0). With th = π/2 and ph = 0 it returns y.
	 */
	public double getXP(double x, double y, double z) {
		return -x * Math.sin(ph)  +  y * Math.cos(ph);
	}

	/**
	 * Vertical screen axis (-cos ph cos th, -sin ph cos th, sin th); with th = π/2 it returns z.
	 */
	public double getYP(double x, double y, double z) {
		return -x * Math.cos(ph) * Math.cos(th)  -  y * Math.sin(ph) * Math.cos(th)  +  z * Math.sin(th);
	}

	
	/**
	 * Exits on Stop, impact, or when a newer Start has replaced vlakno. An interrupt only skips
	 * that sleep.
	 */
	public void run() {
		while (!koniec && !dopad && vlakno == Thread.currentThread()) {
			simulationStep();

			try	{
				Thread.sleep(100);
			}
			catch (InterruptedException evt) {
				System.err.println ("Interrupted...");
		   }
		}
	}


	/**
	 * Advances the simulation one adaptive step, updates the trail buffers and labels, and handles
	 * impact.
	 */
	public void simulationStep() {
		phiStare = ode.getPhi();
		thetaStare = ode.getTheta();
		rStare = ode.getR();
		
		// Drops the oldest entry by shifting left so the newest can go at the end; shifting
		// O(orbLength) references per step.
		for (int i=0; i<orbLength-1; i++) {
			orbit[i] = orbit[i+1];
			orbProj[i] = orbProj[i+1];
		}
		
		// step returns the time actually advanced, which may differ from dt because the solver
		// adapts its step.
		t += odeAdaptiveSolver.step();

		orbit[orbLength-1] = new Point3D(ode.getX()/Rz, ode.getY()/Rz, ode.getZ()/Rz);
		// Removing the time-proportional offset stores the ground track in map-fixed longitude.
		orbProj[orbLength-1] = new ProjPoint(ode.getPhi() - 0.00007272*t, ode.getTheta());
		
		phi = ode.getPhi();
		theta = ode.getTheta();
		r = ode.getR();

		lblTime.setText("t = ".concat(MyUtils.roundOff(t,0)).concat(" s"));
		lblH.setText("h = ".concat(MyUtils.roundOff((r - Rz)/1000.0,1)).concat(" km"));
		lblSirka.setText("z.š.: ".concat(MyUtils.roundOff(toSirka(theta),1)).concat(" °"));
		lblDlzka.setText("z.d.: ".concat(MyUtils.roundOff(toDlzka(phi - 0.00007272*t),1)).concat(" °"));

		// Impact is detected only after the step, so the last stored point may already be below
		// the surface.
		if (r<Rz)  {
			koniec = true;
			dopad = true;
			btnStartStop.setText("Štart");
			btnStartStop.setIcon(iconPlay);
			btnDopredu.setEnabled(true);
			btnDozadu.setEnabled(true);
		   	btnNastav.setEnabled(true);
		   	btnReset.setEnabled(true);
		   	btnStav.setEnabled(true);
		}
		
		if (dopad) {
 			JOptionPane.showMessageDialog( this,
 					"Je mi ľúto, ale družica spadla na Zem...",
 					"Upozornenie",
 					JOptionPane.WARNING_MESSAGE );
		}
	}

	/**
	 * Polar angle in radians → latitude in degrees: π/3 → 60° → 30.
	 */
	private double toSirka(double theta) {
		double th = theta / Math.PI * 180;
		return 90 - th;
	}

	/**
	 * Radians → degrees wrapped into [-180, 180]: 3.5 rad → 200.5° → -159.5.
	 */
	private double toDlzka(double phi) {
		double ph = phi / Math.PI * 180;
		while (ph>180) ph = ph-360;
		while (ph<-180) ph = ph+360;
		return ph;
	}

	/**
	 * Records the view angles and cursor at press time; dragging is measured from these.
	 */
	public void mousePressed(MouseEvent e) {
		th0 = th;
		ph0 = ph;
		mouseX0 = e.getX();
		mouseY0 = e.getY();
	}
	public void mouseDragged(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
		// Dragging 100 px right lowers ph by 1 rad, then upravPh wraps it.
		ph = ph0 - konstanta*(mouseX-mouseX0);
		ph = upravPh(ph);
		th = th0 - konstanta*(mouseY-mouseY0);
		// th is clamped rather than wrapped, so the view stops at either pole.
		if (th<0) th = 0;
		if (th>Math.PI) th = Math.PI;
		platno.repaint();
	}
	public void mouseMoved(MouseEvent e) {
	}
	public void mouseEntered(MouseEvent e) {
		cursorOver = true;
		platno.repaint();
	}
	public void mouseExited(MouseEvent e) {
		cursorOver = false;
		platno.repaint();
	}
	public void mouseReleased(MouseEvent e) {
	}
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Wraps an azimuth into [0, 2π] by whole turns: -0.5 → 5.783.
	 */
	public double upravPh(double ph) {
		if (ph>2*Math.PI) {
			while(ph>2*Math.PI) ph = ph-2*Math.PI;
			return ph;
		}
		else if (ph<0) {
			while(ph<0) ph = ph+2*Math.PI;
			return ph;
		}
		else return ph;
	}


}
