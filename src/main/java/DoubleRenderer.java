/*
 * Formats any Number with the pattern 0.00, so 3 shows as 3.00 and 0.125 as 0.12 under
 * DecimalFormat's half-even rounding; other values show toString, and null shows empty.
 */
import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders Double and Float cells right-aligned with two decimals.
 */
final class DoubleRenderer extends DefaultTableCellRenderer {

	private final DecimalFormat format = new DecimalFormat("0.00");

	DoubleRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	protected final void setValue(Object value) {
		setText(value instanceof Number ? format.format(((Number) value).doubleValue()) : (value == null ? "" : value.toString()));
	}
}
