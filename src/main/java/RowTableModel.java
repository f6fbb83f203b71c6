/*
 * Read-only table model with caller-given headers and no starting rows, whose column classes are
 * read from row 0. getValueAt, addRow(Vector) and removeRow lock on the model, so these calls from
 * different threads run one at a time.
 */
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public final class RowTableModel extends DefaultTableModel
{

	public RowTableModel(final Object[] colHeaders)
	{
		super(colHeaders, 0);
	}

	public final Class getColumnClass(final int colIndex)
	{
		return getValueAt(0, colIndex).getClass();
	}

	public final boolean isCellEditable(final int w, final int h) 
	{
		return false;
	}
	
	public final synchronized Object getValueAt(final int row, final int col) 
	{
		return super.getValueAt(row, col);
	}
	
	public final synchronized void addRow(Vector row) 
	{
		super.addRow(row);
	}
	
	public final synchronized void removeRow(int row)
	{
		super.removeRow(row);
	}

}
