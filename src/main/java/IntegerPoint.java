/**
 * A pixel (i, j) of the map.
 */
public class IntegerPoint {
	private int i, j;

	public IntegerPoint(int i, int j) {
		this.i = i;
		this.j = j;
	}

	public int getI() {
		return i;
	}

	public int getJ() {
		return j;
	}
}
