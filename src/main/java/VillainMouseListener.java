/*
 * Builds one popup with a single removal item when the listener is made. Each press selects the
 * row under the pointer through the table. A right-button press with a non-empty selected name
 * then shows the popup, labelled with that name, and choosing the item removes whatever name is
 * selected at that moment.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A press on the villains table selects the row under it; a right press also offers to remove that
 * villain.
 */
final class VillainMouseListener extends MouseAdapter implements ActionListener {

	private VillainTable table;
	private JPopupMenu popupMenu;
	private JMenuItem removeItem;

	VillainMouseListener(VillainTable table) {
		this.table = table;
		removeItem = new JMenuItem("Remove Villain");
		removeItem.addActionListener(this);
		popupMenu = new JPopupMenu();
		popupMenu.add(removeItem);
	}

	public final void mousePressed(MouseEvent e) {
		table.selectRow(table.rowAtPoint(e.getPoint()));
		table.repaint();

		// The popup needs both the right button and a non-empty name.
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0 && table.selectedName.length() > 0) {
			popupMenu.setLabel(table.selectedName);
			popupMenu.show(table, e.getX(), e.getY());
		}
	}

	public final void actionPerformed(ActionEvent e) {
		table.removeName(table.selectedName);
	}
}
