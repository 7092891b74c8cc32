/**
 * A linear map between world coordinates (x, y) and pixels (i, j), both ways. y runs against j:
 * ymax lies on jmin.
 */
public class Scale {
	private double xmin, xmax, ymin, ymax;
	private int imin, imax, jmin, jmax;

	public Scale(double xmin, double xmax, double ymin, double ymax, int imin, int imax, int jmin, int jmax) {
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
		this.imin = imin;
		this.imax = imax;
		this.jmin = jmin;
		this.jmax = jmax;
	}

	public int xToi(double x) {
		return (int) Math.round(imin + (x - xmin) * (imax - imin) / (xmax - xmin));
	}

	public int yToj(double y) {
		return (int) Math.round(jmin + (ymax - y) * (jmax - jmin) / (ymax - ymin));
	}

	public double iTox(int i) {
		return xmin + (i - imin) * (xmax - xmin) / (imax - imin);
	}

	public double jToy(int j) {
		return ymax - (j - jmin) * (ymax - ymin) / (jmax - jmin);
	}
}
