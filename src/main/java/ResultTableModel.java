/*
 * Read-only table model with Result and Date columns and no starting rows, whose column classes
 * are read from row 0.
 */
import javax.swing.table.DefaultTableModel;

public final class ResultTableModel extends DefaultTableModel
{

	public ResultTableModel()
	{
		super(new Object[] { "Result", "Date" }, 0);
	}

	public final Class getColumnClass(final int colIndex)
	{
		return getValueAt(0, colIndex).getClass();
	}

	public final boolean isCellEditable(final int w, final int h) 
	{
		return false;
	}

}
