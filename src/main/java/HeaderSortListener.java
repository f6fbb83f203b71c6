/*
 * Turns a single click on a table header into a sort. The click's x position is mapped to a view
 * column and then to a model column. That column is recorded in the shared sort state and passed
 * to the sorter, ascending unless Shift is held.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Sorts the table by the header column clicked. Extends MouseAdapter.
 */
final class HeaderSortListener extends MouseAdapter {
	private final JTable table;
	private final TableSorter sorter;
	private final TableSorter sortState;

	HeaderSortListener(TableSorter sortState, JTable table, TableSorter sorter) {
		this.sortState = sortState;
		this.table = table;
		this.sorter = sorter;
	}

	public final void mouseClicked(MouseEvent e) {
		/* find out which column we clicked on */
		int mouseX = e.getX();
		TableColumnModel columnModel = table.getColumnModel();
		int viewColumnIndex = columnModel.getColumnIndexAtX(mouseX);
		// Sorting uses the model index, so it still follows the underlying data after the user
		// reorders columns. A click past the last column gives -1, which the check below ignores.
		int columnIndex = table.convertColumnIndexToModel(viewColumnIndex);

		if (e.getClickCount() == 1 && columnIndex != -1) {
			sortState.sortColumn = columnIndex;
			// Holding Shift gives a descending sort, and any other single click sorts ascending.
			boolean ascend = !((e.getModifiers() & MouseEvent.SHIFT_MASK) != 0);
			sorter.sortByColumn(columnIndex, ascend);
		}
	}

}
