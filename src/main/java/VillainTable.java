/*
 * Shows a one-column, sorted table of names, with nameModel behind a TableSorter. JTable selection
 * is switched off. Instead, selectRow records a single selectedName, and getCellRenderer draws
 * that name's row with foreground and background swapped. hasName, removeName and saveVillains
 * scan nameModel directly in model order, and saveVillains hands all the names to
 * FriendStore.writeVillains.
 */
import java.awt.Font;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public final class VillainTable extends JTable {

    private ClientConfig settings;

    RowTableModel nameModel;
    private TableSorter sorter;
    private DefaultTableCellRenderer highlightRenderer;

    /**
     * The name of the highlighted row, where "" means none; selectRow sets it, and removeName
     * clears it when that name is removed.
     */
    String selectedName;

    public VillainTable(ClientConfig config) {
        settings = config;
        selectedName = "";
        nameModel = new RowTableModel(new Object[]{
                    "Name"
                });

        sorter = new TableSorter(nameModel);
        sorter.sortByColumn(nameModel.findColumn("Name"));

        // Auto-resize is off so the 90-pixel width holds.
        setAutoResizeMode(AUTO_RESIZE_OFF);
        // Automatic column creation is off, so the single Name column is added by hand below and
        // setModel(sorter) leaves it alone.
        setAutoCreateColumnsFromModel(false);
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(false);
        setCellSelectionEnabled(false);
        setShowGrid(false);
        setRowMargin(0);
        setModel(sorter);

        highlightRenderer = new DefaultTableCellRenderer();
        addColumn(new TableColumn(nameModel.findColumn("Name")));
        getColumnModel().getColumn(0).setPreferredWidth(90);
        addMouseListener(new VillainMouseListener(this));
        setTableFont(config.tableFontName, config.tableFontSize);
    }

    public final void setTableFont(String name, int size) {
        setFont(new Font(name, Font.PLAIN, size));
        // Row height follows the font size plus 5 pixels, so size 12 gives 17-pixel rows.
        setRowHeight(size + 5);
    }

    public final boolean hasName(String name) {
        for (int i = 0; i < nameModel.getRowCount(); i++) {
            if (nameModel.getValueAt(i, nameModel.findColumn("Name")).equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * index is a view row, so getValueAt reads through the sorter and picks the name shown there;
     * -1 or an index past the last row clears the highlight.
     */
    final synchronized void selectRow(int index) {
        if (index != -1 && index < getRowCount()) {
            selectedName = (String) getValueAt(index, nameModel.findColumn("Name"));
        } else {
            selectedName = "";
        }
    }

    public final void removeName(String name) {
        if (name.equals(selectedName)) {
            selectedName = "";
        }
        // Removes only the first row whose name matches, and does nothing if none does.
        for (int i = 0; i < nameModel.getRowCount(); i++)
            if (nameModel.getValueAt(i, nameModel.findColumn("Name")).equals(name)) {
                nameModel.removeRow(i);
                nameModel.fireTableRowsDeleted(i, i);
                return;
            }

    }

    /**
     * A write failure is logged and shown to the user, not rethrown.
     */
    public final void saveVillains() {
        // Names are collected in model order, not display order.
        List names = new ArrayList();
        for (int i = 0; i < nameModel.getRowCount(); i++) {
            names.add(nameModel.getValueAt(i, nameModel.findColumn("Name")));
        }

        try {
            FriendStore.writeVillains(names, settings);
        }
        catch (IOException e) {
            System.out.println("Villains were not saved.");
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Villains were not saved.", "Villains", JOptionPane.ERROR_MESSAGE);
        }
    }

    public final TableCellRenderer getCellRenderer(int row, int column) {
        // One renderer is shared by every Name cell, so its colours are reset to the table
        // defaults on every call before being swapped for the highlighted row. Without the reset,
        // one row's swap would carry over to the others.
        highlightRenderer.setBackground(getBackground());
        highlightRenderer.setForeground(getForeground());
        if (getColumnName(column).equals("Name")) {
            // row is a view index, so the value is read through the sorter, in the same view order
            // that selectRow uses.
            if (((String) sorter.getValueAt(row, nameModel.findColumn("Name"))).equals(selectedName)) {
                highlightRenderer.setBackground(getForeground());
                highlightRenderer.setForeground(getBackground());
            }
            return highlightRenderer;
        } else {
            return super.getCellRenderer(row, column);
        }
    }
}
