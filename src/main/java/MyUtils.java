import java.util.Locale;

public class MyUtils {
	/**
	 * The value rounded to the given number of decimals, written with a decimal point in every
	 * locale.
	 */
	public static String roundOff(double value, int decimals) {
		return String.format(Locale.ROOT, "%." + decimals + "f", value);
	}
}
