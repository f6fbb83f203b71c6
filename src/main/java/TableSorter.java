import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another model sorted by one column. The order is worked out again whenever the
 * model under it changes. Row indexes given to this model are sorted rows.
 */
public final class TableSorter extends AbstractTableModel implements TableModelListener {

	/**
	 * Model index of the sort column, or -1 when the rows keep the order of the model under it.
	 */
	public int sortColumn = -1;

	private TableModel model;
	private int[] rows = new int[0];
	private boolean ascending = true;

	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		reorder();
	}

	public final void sortByColumn(int column) {
		sortByColumn(column, true);
	}

	public final void sortByColumn(int column, boolean ascending) {
		sortColumn = column;
		this.ascending = ascending;
		reorder();
		fireTableDataChanged();
	}

	/**
	 * A click on a header of the table sorts by that column; with shift held, descending.
	 */
	public final void install(JTable table) {
		table.getTableHeader().addMouseListener(new HeaderSortListener(this, table, this));
	}

	public final void tableChanged(TableModelEvent e) {
		reorder();
		fireTableDataChanged();
	}

	private synchronized void reorder() {
		int count = model.getRowCount();
		int[] order = new int[count];

		for (int i = 0; i < count; i++)
			order[i] = i;

		// insertion sort keeps equal rows in model order
		if (sortColumn >= 0 && sortColumn < model.getColumnCount()) {
			for (int i = 1; i < count; i++) {
				int row = order[i];
				int j = i - 1;

				while (j >= 0 && compareRows(order[j], row) > 0) {
					order[j + 1] = order[j];
					j--;
				}

				order[j + 1] = row;
			}
		}

		rows = order;
	}

	private int compareRows(int row1, int row2) {
		Object value1 = model.getValueAt(row1, sortColumn);
		Object value2 = model.getValueAt(row2, sortColumn);
		int result;

		if (value1 == null || value2 == null)
			result = value1 == null ? (value2 == null ? 0 : -1) : 1;
		else if (value1 instanceof Number && value2 instanceof Number)
			result = Double.compare(((Number) value1).doubleValue(), ((Number) value2).doubleValue());
		else if (value1 instanceof String && value2 instanceof String)
			result = ((String) value1).compareToIgnoreCase((String) value2);
		else
			result = value1.toString().compareTo(value2.toString());

		return ascending ? result : -result;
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
