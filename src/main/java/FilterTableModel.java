/*
 * Presents only the rows of a wrapped table model whose "Status" value passes one of four flags,
 * and passes the column calls through to that model unchanged. The rows array maps each shown row
 * to its index in the wrapped model, and getValueAt reads through that mapping. refilter rebuilds
 * the mapping on construction, on setFilters and on every change event of the wrapped model, which
 * this model then forwards to its own listeners.
 */
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows only the rows of another model whose Status is let through by the filters: ready
 * ("Ready"), online ("On-Line"), playing ("Playing") and unknown (any other status).
 */
public final class FilterTableModel extends AbstractTableModel implements TableModelListener {

	private TableModel model;
	/**
	 * All four flags start on, so every row is shown until setFilters is called.
	 */
	private boolean[] filters = { true, true, true, true };
	/**
	 * Holds wrapped-model row indices in ascending order, one per shown row.
	 */
	private int[] rows = new int[0];

	public FilterTableModel(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		refilter();
	}

	/**
	 * The flags are ready, online, playing and unknown, in that order.
	 */
	public final void setFilters(boolean[] filters) {
		// The copy keeps later changes to the caller's array from altering the filter.
		this.filters = (boolean[]) filters.clone();
		refilter();
	}

	public final void tableChanged(TableModelEvent e) {
		refilter();
		// The mapping is rebuilt before the event fires, so listeners already see the new row
		// count.
		fireTableChanged(new TableModelEvent(this));
	}

	private synchronized void refilter() {
		int status = findStatusColumn();
		int count = model.getRowCount();
		// Sized for the case where every row passes, then trimmed: if 2 of 5 rows pass, n ends at
		// 2 and rows gets length 2.
		int[] shown = new int[count];
		int n = 0;

		for (int i = 0; i < count; i++) {
			// With no Status column the value is null, so every row is decided by the unknown
			// flag.
			Object value = status < 0 ? null : model.getValueAt(i, status);
			boolean pass;

			if ("Ready".equals(value))
				pass = filters[0];
			else if ("On-Line".equals(value))
				pass = filters[1];
			else if ("Playing".equals(value))
				pass = filters[2];
			else
				pass = filters[3];

			if (pass)
				shown[n++] = i;
		}

		rows = new int[n];
		System.arraycopy(shown, 0, rows, 0, n);
	}

	private int findStatusColumn() {
		for (int i = 0; i < model.getColumnCount(); i++) {
			if (model.getColumnName(i).equals("Status"))
				return i;
		}

		return -1;
	}

	public final synchronized int getRowCount() {
		return rows.length;
	}

	public final int getColumnCount() {
		return model.getColumnCount();
	}

	public final String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public final Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public final synchronized Object getValueAt(int row, int column) {
		return model.getValueAt(rows[row], column);
	}
}
