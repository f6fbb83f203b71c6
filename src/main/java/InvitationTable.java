/*
 * Shows incoming invitations as a table of inviters and their statistics, and turns popup-menu
 * choices into server commands about the chosen inviter. Swing selection is switched off: a mouse
 * press stores the inviter's name in selectedName, getCellRenderer highlights that name, and
 * actionPerformed reads it to build each command sent through the ChatClient. Joining, declining,
 * inviting or ignoring also drops the inviter's row, and removing the selected player clears the
 * selection.
 */
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * All menu items report to actionPerformed, which tells them apart by the event source.
 */
public final class InvitationTable extends JTable implements ActionListener, MouseListener {

	public ChatClient connection;
	private ClientConfig settings;
	public RowTableModel model;
	/**
	 * Name of the inviter under the last mouse press, or the empty string when there is none; a
	 * name rather than a row index, so it still matches after other rows are removed.
	 */
	public String selectedName;

	JPopupMenu popupMenu;
	private JMenuItem joinItem, declineItem, inviteItem, ignoreItem, askItem, vouchItem, savedItem, friendsItem, complainItem, withdrawItem, listItem, savedCountItem, whoisItem, clientItem;
	/**
	 * One renderer is shared by every Inviter cell, and its colours are set again on each
	 * getCellRenderer call.
	 */
	private DefaultTableCellRenderer defaultRenderer;

	public InvitationTable(ChatClient server, ClientConfig settings) {

		connection = server;
		this.settings = settings;
		selectedName = "";

		DoubleRenderer renderer = new DoubleRenderer();
		setDefaultRenderer(Double.class, renderer);
		setDefaultRenderer(Float.class, renderer);

		model = new RowTableModel(
		    new Object[] {
			"Inviter", "Points", "Rating", "Exp", "E-Mail",
			"Host", "Win", "Lose"}
		);

		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(false);
		setCellSelectionEnabled(false);
		setShowGrid(false);
		setRowMargin(0);

		setModel(model);

		defaultRenderer = new DefaultTableCellRenderer();

		joinItem = new JMenuItem("Join");
		declineItem = new JMenuItem("Decline");
		inviteItem = new JMenuItem("Invite");
		ignoreItem = new JMenuItem("Ignore");
		askItem = new JMenuItem("Ask");
		listItem = new JMenuItem("List");
		complainItem = new JMenuItem("Complain");
		vouchItem = new JMenuItem("Vouch");
		withdrawItem = new JMenuItem("Withdraw");
		savedItem = new JMenuItem("Saved");
		friendsItem = new JMenuItem("Friends");
		savedCountItem = new JMenuItem("Saved Games Count");
		whoisItem = new JMenuItem("Whois");
		clientItem = new JMenuItem("Client");

		joinItem.addActionListener(this);
		declineItem.addActionListener(this);
		inviteItem.addActionListener(this);
		ignoreItem.addActionListener(this);
		askItem.addActionListener(this);
	    listItem.addActionListener(this);
	    vouchItem.addActionListener(this);
	    complainItem.addActionListener(this);
	    savedItem.addActionListener(this);
	    withdrawItem.addActionListener(this);
	    friendsItem.addActionListener(this);
		savedCountItem.addActionListener(this);
		whoisItem.addActionListener(this);
		clientItem.addActionListener(this);

		askItem.setRequestFocusEnabled(false);
	    listItem.setRequestFocusEnabled(false);
	    vouchItem.setRequestFocusEnabled(false);
	    complainItem.setRequestFocusEnabled(false);
	    savedItem.setRequestFocusEnabled(false);
	    withdrawItem.setRequestFocusEnabled(false);
	    friendsItem.setRequestFocusEnabled(false);
		savedCountItem.setRequestFocusEnabled(false);
		whoisItem.setRequestFocusEnabled(false);
		clientItem.setRequestFocusEnabled(false);

	    JMenu repbotMenu = new JMenu("Repbot");

		repbotMenu.add(askItem);
		repbotMenu.add(listItem);
		repbotMenu.add(savedItem);
		repbotMenu.add(friendsItem);
		repbotMenu.addSeparator();
		repbotMenu.add(vouchItem);
		repbotMenu.add(complainItem);
		repbotMenu.add(withdrawItem);

		popupMenu = new JPopupMenu();

		popupMenu.add(joinItem);
		popupMenu.add(declineItem);
		popupMenu.add(ignoreItem);
		popupMenu.add(inviteItem);
		popupMenu.addSeparator();
		popupMenu.add(repbotMenu);
		popupMenu.add(savedCountItem);
		popupMenu.add(whoisItem);
		popupMenu.add(clientItem);

		// Widths are set by index while the columns are still in model order, so indexes 6 and 7
		// are Win and Lose.
		for (int t = 0; t < getColumnCount(); t++) {

			TableColumn col = getColumnModel().getColumn(t);

			switch (t) {

				case 0: col.setPreferredWidth(90);
					break;
				case 1: col.setPreferredWidth(50);
					break;
				case 2: col.setPreferredWidth(60);
					break;
				case 3: col.setPreferredWidth(50);
					break;
				case 4: col.setPreferredWidth(75);
					break;
				case 5: col.setPreferredWidth(120);
					break;
				case 6:
				case 7: col.setPreferredWidth(40);
					break;
			}
		}

		// The moves put Win and Lose after Exp, giving the view order Inviter, Points, Rating,
		// Exp, Win, Lose, E-Mail, Host; findColumn looks up names in this view order.
		moveColumn(findColumn("Win"), 4);
		moveColumn(findColumn("Lose"), 5);

		addMouseListener(this);

		// The font comes from the client settings here; setTableFont can change it later.
		setTableFont(settings.tableFontName, settings.tableFontSize);
	}

	public final void setTableFont(String fontName, int fontSize) {

		setFont(new Font(fontName, Font.PLAIN, fontSize));
		// Rows are the font size plus five pixels, so a 12 point font gives 17 pixel rows.
		setRowHeight(fontSize + 5);
	}

	public final void removePlayer(String username) {

		// The selection is cleared first, since the name will no longer match any row.
		if (username.equals(selectedName))
			selectedName = "";

		for (int t = 0; t < model.getRowCount(); t++) {

			// Matches on model column 0, the inviter name, and removes only the first matching
			// row; an unknown name leaves the model unchanged.
			if (model.getValueAt(t, 0).equals(username)) {

				model.removeRow(t);

				return;
			}
		}
	}

	public final synchronized String getSelectedName() {

		return selectedName;
	}

	private synchronized void selectRow(int row) {

		// rowAtPoint gives -1 outside the rows, which clears the selection; the name is read
		// through the view index of the Inviter column.
		if (row == -1 || row >= getRowCount())
			selectedName = "";
		else
			selectedName = (String)getValueAt(row, findColumn("Inviter"));
	}

	/**
	 * Returns the view index of the column with that header, or -1 when no column has it.
	 */
	private final int findColumn(String name) {

		for (int t = 0; t < getColumnCount(); t++) {

			if (getColumnName(t).equals(name))
				return t;
		}

		return -1;
	}

	public final TableCellRenderer getCellRenderer(int row, int col) {

		// The background is reset on every call because the renderer is shared, so swapped colours
		// from a selected cell do not carry over to the next cell.
		defaultRenderer.setBackground(getBackground());

		if (getColumnName(col).equals("Inviter")) {

			// The selected inviter is drawn with foreground and background swapped; any other
			// inviter gets the colour the ChatClient gives for that name.
			if (selectedName.equals(getValueAt(row, col))) {

				defaultRenderer.setForeground(getBackground());
				defaultRenderer.setBackground(getForeground());
			}
			else
				defaultRenderer.setForeground(connection.getColour((String)getValueAt(row, col)));

			return defaultRenderer;
		}

		return super.getCellRenderer(row, col);
	}

	public final void actionPerformed(ActionEvent e) {

		// Join, decline and invite send their command before removePlayer, because removing the
		// selected player resets selectedName to the empty string.
		if (e.getSource().equals(joinItem) == true) {

			connection.send("join " + selectedName, true);
			removePlayer(selectedName);
		}
		else if (e.getSource().equals(declineItem) == true) {

			// The decline text is the configured message after ChatClient.expand.
			connection.send("tell " + selectedName + " " + connection.expand(settings.declineMessage), true);
			removePlayer(selectedName);
		}
		else if (e.getSource().equals(inviteItem) == true) {

			connection.send("invite " + selectedName + " " + connection.getPoints(), true);
			removePlayer(selectedName);
		}
		else if (e.getSource().equals(ignoreItem) == true)
			removePlayer(selectedName);
		else if (e.getSource().equals(savedCountItem) == true)
			connection.send("show savedcount " + selectedName, true);
		else if (e.getSource().equals(whoisItem) == true)
			connection.send("whois " + selectedName, true);
		else if (e.getSource().equals(clientItem) == true)
		        connection.send("client " + selectedName, true);
		else if (e.getSource().equals(askItem) == true)
			connection.send("tell repbot ask " + selectedName, true);
		else if (e.getSource().equals(listItem) == true)
			connection.send("tell repbot list " + selectedName, true);
		else if (e.getSource().equals(vouchItem) == true)
			connection.send("tell repbot vouch " + selectedName, true);
		else if (e.getSource().equals(complainItem) == true)
			connection.send("tell repbot complain " + selectedName, true);
		else if (e.getSource().equals(withdrawItem) == true)
			connection.send("tell repbot withdraw " + selectedName, true);
		else if (e.getSource().equals(savedItem) == true)
			connection.send("tell repbot saved " + selectedName, true);
		else if (e.getSource().equals(friendsItem) == true)
			connection.send("tell repbot friends " + selectedName, true);
	}

	public final void mouseClicked(MouseEvent e) {

		// A double-click opens the popup only when a player is selected. The invite item is
		// relabelled with the points in the Players toolbar each time.
		if (e.getClickCount() == 2 && selectedName.length() > 0) {

			popupMenu.setLabel(selectedName);
			inviteItem.setText("Invite " + connection.getPoints());
			popupMenu.show(this, e.getX(), e.getY());
		}
	}

	public final void mousePressed(MouseEvent e) {

		int row = rowAtPoint(e.getPoint());
		selectRow(row);

		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {

			// The repaint redraws the Inviter cells with the new highlight before the popup
			// appears.
			repaint();
			// Like the double-click, the popup opens only on a listed player.
			if (selectedName.length() > 0) {
				popupMenu.setLabel(selectedName);
				popupMenu.show(this, e.getX(), e.getY());
			}
		}
	}

    public final void mouseReleased(MouseEvent e) {
    }
    public final void mouseEntered(MouseEvent e) {
    }
    public final void mouseExited(MouseEvent e) {
    }
}
