import java.util.ArrayList;

/**
 * The points of one outline in the order they were added; n is their count.
 */
public class Outline {
	public int n = 0;
	private ArrayList<IntegerPoint> points = new ArrayList<IntegerPoint>();

	public void addPoint(IntegerPoint p) {
		points.add(p);
		n++;
	}

	public IntegerPoint getPoint(int k) {
		return points.get(k);
	}
}
