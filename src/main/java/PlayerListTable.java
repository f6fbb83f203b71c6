import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The Players table. The player selected in the panel is drawn with foreground and background
 * swapped in the Name column.
 */
public final class PlayerListTable extends JTable {

	private PlayerListPanel panel;
	private DefaultTableCellRenderer highlightRenderer;

	public PlayerListTable(PlayerListPanel panel, TableModel model) {
		super(model);
		this.panel = panel;
		highlightRenderer = new DefaultTableCellRenderer();
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(false);
		setCellSelectionEnabled(false);
		setShowGrid(false);
		setRowMargin(0);
	}

	/**
	 * Returns the view index of a header name, or -1 when it is not shown.
	 */
	public final int columnIndexOf(String name) {
		for (int i = 0; i < getColumnCount(); i++) {
			if (getColumnName(i).equals(name))
				return i;
		}

		return -1;
	}

	public final TableCellRenderer getCellRenderer(int row, int column) {
		if (getColumnName(column).equals("Name") && getValueAt(row, column).equals(panel.selectedName)) {
			highlightRenderer.setBackground(getForeground());
			highlightRenderer.setForeground(getBackground());
			return highlightRenderer;
		}

		return super.getCellRenderer(row, column);
	}
}
