import java.util.Comparator;

final class NumericStringComparator implements Comparator {

	public final int compare(Object obj1, Object obj2) {

		try {

			// Inputs that are not numeric Strings compare equal to anything. The numbers are
			// compared, not subtracted, so large values of opposite sign cannot overflow.
			return Integer.compare(Integer.parseInt((String)obj1), Integer.parseInt((String)obj2));
		}
		catch (ClassCastException cce) {

			return 0;
		}
		catch (NumberFormatException nfe) {

			return 0;
		}
	}
}
