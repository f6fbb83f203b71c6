/*
 * Checks the player list panel against who lines from a fake server: how rows are filled, updated
 * and removed, how status filters and header sorting act, which commands popup and toolbar actions
 * send, and how profile records in who lines are shown and read back. start logs alice in on a
 * fresh data folder and client and keeps the panel, and stop closes server and client. The helpers
 * wait for a row count, read a column as one blank-joined string, and find toolbar buttons by
 * tooltip and popup items by text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlayersTest {

	private ChatClient client;
	private FakeServer server;
	private PlayerListPanel panel;

	@Before
	public void start() throws Exception {
		Gui.newDataFolder();
		client = Gui.newClient();
		panel = client.playerListPanel;
		server = new FakeServer();
		server.logIn(client, "alice");
	}

	@After
	public void stop() throws Exception {
		server.close();
		Gui.close(client);
	}

	/**
	 * Polls until the table shows exactly the given number of rows, so filter and update steps are
	 * checked only once the table has settled.
	 */
	private void waitForRows(final int rows) throws Exception {
		Gui.waitFor(rows + " rows", new Gui.Condition() {
			public boolean holds() {
				return panel.playerTable.getRowCount() == rows;
			}
		});
	}

	/**
	 * Reads each visible row of the named column in table order and joins them with single blanks,
	 * e.g. "alice bob carol dave".
	 */
	private String column(String name) {
		StringBuffer values = new StringBuffer();
		for (int r = 0; r < panel.playerTable.getRowCount(); r++)
			values.append(panel.playerTable.getValueAt(r, panel.playerTable.columnIndexOf(name))).append(' ');
		return values.toString().trim();
	}

	/**
	 * Walks the panel's buttons by index until one has the tip; the loop ends only by returning a
	 * match.
	 */
	private AbstractButton tool(String tip) {
		for (int i = 0; ; i++) {
			AbstractButton button = (AbstractButton) Gui.find(panel, AbstractButton.class, i);
			if (tip.equals(button.getToolTipText()))
				return button;
		}
	}

	/**
	 * Searches the top popup items and one level of submenus; returns null when no item carries
	 * the text.
	 */
	private JMenuItem popupItem(String text) {
		Component[] items = panel.popupMenu.getComponents();
		for (int i = 0; i < items.length; i++) {
			if (!(items[i] instanceof JMenuItem))
				continue;
			if (items[i] instanceof JMenu) {
				Component[] inner = ((JMenu) items[i]).getMenuComponents();
				for (int j = 0; j < inner.length; j++)
					if (inner[j] instanceof JMenuItem && text.equals(((JMenuItem) inner[j]).getText()))
						return (JMenuItem) inner[j];
			}
			else if (text.equals(((JMenuItem) items[i]).getText()))
				return (JMenuItem) items[i];
		}
		return null;
	}

	private void sendWho() throws Exception {
		// Four players: alice on-line, bob ready, carol and dave playing each other, followed by a
		// bare 6 line; the test waits for all four rows.
		server.send(FakeServer.who("alice", "-", "0", "1500.00", "-") + FakeServer.who("bob", "-", "1", "1720.50", "-")
				+ FakeServer.who("carol", "dave", "0", "1450.00", "-") + FakeServer.who("dave", "carol", "0", "1600.00", "-") + "6\r\n");
		waitForRows(4);
	}

	@Test
	public void whoInfoFillsAndUpdatesRowsAndLogoutRemovesThem() throws Exception {
		sendWho();
		assertEquals("alice bob carol dave", column("Name"));
		assertEquals("On-Line Ready Playing Playing", column("Status"));
		// bob's new who line clears his ready flag and raises his rating; carol's logout removes
		// her row and leaves dave, whose opponent is gone, as Unknown.
		server.send(FakeServer.who("bob", "-", "0", "1731.00", "-") + "8 carol carol drops connection.\r\n");
		waitForRows(3);
		assertEquals("1500.0 1731.0 1600.0", column("Rating"));
		assertEquals("On-Line On-Line Unknown", column("Status"));
		// The label at index 1 reports the three players left.
		assertEquals("In: 3", ((JLabel) Gui.find(panel, JLabel.class, 1)).getText());

		// Update table sends a set sortwho command and a who for each of login, name, rating and
		// rrating, in that order, and empties the table until new who lines arrive.
		Gui.click(tool("Update table"));
		String[] expected = { "set sortwho login", "who", "set sortwho name", "who", "set sortwho rating", "who", "set sortwho rrating", "who" };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], server.readLine());
		waitForRows(0);
	}

	@Test
	public void filtersHideRowsByStatus() throws Exception {
		sendWho();
		// Each filter button toggles one status: hiding Ready drops bob, hiding Playing drops
		// carol and dave, hiding On-Line drops alice, and showing Ready again brings back only
		// bob.
		Gui.click(panel.includeReadyButton);
		waitForRows(3);
		assertEquals("alice carol dave", column("Name"));
		Gui.click(panel.includePlayingButton);
		waitForRows(1);
		assertEquals("alice", column("Name"));
		Gui.click(panel.includeOnlineButton);
		waitForRows(0);
		Gui.click(panel.includeReadyButton);
		waitForRows(1);
		assertEquals("bob", column("Name"));
		// A who line making carol ready shows her again under the Ready filter, while the settings
		// keep Playing hidden and Ready shown.
		server.send(FakeServer.who("carol", "-", "1", "1450.00", "-"));
		waitForRows(2);
		assertTrue(!client.settings.includePlaying && client.settings.includeReady);
		// After dave logs out one shown row turns Unknown, and hiding Unknown leaves only bob.
		server.send("8 dave dave drops connection.\r\n");
		Gui.waitFor("opponent unknown", new Gui.Condition() {
			public boolean holds() {
				return column("Status").equals("Ready Unknown");
			}
		});
		Gui.click(panel.includeUnknownButton);
		waitForRows(1);
		assertEquals("bob", column("Name"));
	}

	/**
	 * Builds a click event five pixels inside the column's header cell and dispatches it on the
	 * event thread; modifiers carries keys such as shift.
	 */
	private void clickHeader(final String name, final int modifiers) throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				JTableHeader header = panel.playerTable.getTableHeader();
				int x = header.getHeaderRect(panel.playerTable.columnIndexOf(name)).x + 5;
				header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, modifiers, x, 5, 1, false));
			}
		});
	}

	@Test
	public void headerClickSortsAndTheSortColumnIsKept() throws Exception {
		sendWho();
		// A plain click sorts by rating upward (1450, 1500, 1600, 1720.5) and shift reverses it;
		// eve at 1900 then lands first, so the descending order holds for new rows.
		clickHeader("Rating", 0);
		assertEquals("carol alice dave bob", column("Name"));
		clickHeader("Rating", InputEvent.SHIFT_MASK);
		assertEquals("bob dave alice carol", column("Name"));
		server.send(FakeServer.who("eve", "-", "1", "1900.00", "-"));
		waitForRows(5);
		assertEquals("eve bob dave alice carol", column("Name"));
		Gui.onEdt(new Runnable() {
			public void run() {
				// Saving stores the sort column the header clicks chose.
				panel.saveSettings();
			}
		});
		assertEquals("Rating", client.settings.sortColumn);
	}

	@Test
	public void popupAndToolbarActionsSendTheirCommands() throws Exception {
		sendWho();
		Gui.onEdt(new Runnable() {
			public void run() {
				// Selection and points are set directly rather than through the table, so each
				// popup action below targets bob with 7 points.
				panel.selectedName = "bob";
				((JTextField) panel.pointsCombo.getEditor().getEditorComponent()).setText("7");
			}
		});
		// Each pair is a popup item and the exact line the server must read next; Watch also
		// switches the client to the Board tab.
		String[][] actions = { { "Invite", "invite bob 7" }, { "Watch", "watch bob" }, { "Unwatch", "unwatch" }, { "Whois", "whois bob" },
				{ "Saved Games Count", "show savedcount bob" }, { "Update", "who bob" }, { "Ask", "tell repbot ask bob" },
				{ "Vouch", "tell repbot vouch bob" }, { "Look", "look bob" } };
		for (int i = 0; i < actions.length; i++) {
			Gui.click(popupItem(actions[i][0]));
			assertEquals(actions[i][1], server.readLine());
		}
		Gui.waitFor("board tab", new Gui.Condition() {
			public boolean holds() {
				return client.tabs.getSelectedIndex() == client.tabs.indexOfTab("Board");
			}
		});

		// Friend, Villain and Chat Dialog act locally: bob joins the friend and villain tables,
		// one chat window opens, and the panel reports him as ignored.
		Gui.click(popupItem("Friend"));
		Gui.click(popupItem("Villain"));
		Gui.click(popupItem("Chat Dialog"));
		Gui.waitFor("relations", new Gui.Condition() {
			public boolean holds() {
				return client.friendTable.containsFriend("bob") && client.villainTable.hasName("bob") && client.chatWindows.size() == 1;
			}
		});
		assertTrue(panel.isIgnored("bob"));

		Gui.onEdt(new Runnable() {
			public void run() {
				((JTextField) panel.pointsCombo.getEditor().getEditorComponent()).setText("resume");
			}
		});
		// With resume in the points field the toolbar invite sends bob's name followed by two
		// blanks and no number.
		Gui.click(tool("Invite user to play"));
		assertEquals("invite bob  ", server.readLine());
	}

	@Test
	public void pressShowsOddsAndViewProfileReadsTheProfileRecord() throws Exception {
		// bob's who line carries, in its profile field, a record built from two names, a DE
		// country code and a document type.
		String profile = new MrzRecord("Smith", "John", "DE", DocumentType.FEMALE).toString();
		server.send(FakeServer.who("alice", "-", "0", "1500.00", "-") + FakeServer.who("bob", "-", "1", "1700.00", profile));
		waitForRows(2);
		// The record shows as Profile in the Client column and as GERMANY in the Country column,
		// compared after trimming.
		assertEquals("Profile", column("Client"));
		assertEquals(" GERMANY", " " + column("Country").trim());

		Gui.onEdt(new Runnable() {
			public void run() {
				java.awt.Rectangle cell = panel.playerTable.getCellRect(1, 0, true);
				// A press inside row 1, column 0 selects bob and sets the table tooltip to the win
				// and lose values odds gives for bob at 5 points.
				panel.mousePressed(new MouseEvent(panel.playerTable, MouseEvent.MOUSE_PRESSED, 0, 0, cell.x + 2, cell.y + 2, 1, false));
			}
		});
		assertEquals("bob", panel.selectedName);
		double[] odds = panel.odds("bob", 5);
		assertEquals("Win: " + odds[0] + " - Lose: " + odds[1], panel.playerTable.getToolTipText());

		// View Profile parses the same record into a dialog whose message lists the country and
		// both names, with the document type's description as the icon.
		Gui.click(popupItem("View Profile"));
		JDialog dialog = Gui.dialog("Player Profile: bob");
		String message = java.util.Arrays.asList((Object[]) ((JOptionPane) Gui.find(dialog, JOptionPane.class, 0)).getMessage()).toString();
		assertTrue(message, message.indexOf("Country: GERMANY") >= 0);
		assertTrue(message, message.indexOf("Smith") >= 0 && message.indexOf("John") >= 0);
		assertEquals(DocumentType.FEMALE.getDescription(), ((JOptionPane) Gui.find(dialog, JOptionPane.class, 0)).getIcon());
		Gui.click(Gui.button(dialog, "OK"));
	}

	@Test
	public void profileRecordsReadBackTheNamesTheyHold() throws Exception {
		// a last name of all sixteen characters, one with blanks, a first name in the field's last place
		String[][] names = { { "Abcdefghijklmnop", "" }, { "Van der Berg", "" }, { "Abcdefghijklmno", "J" } };
		for (int i = 0; i < names.length; i++) {
			// Each record is written with toString and parsed back by the string constructor; the
			// names must come back unchanged, an empty first name as empty.
			MrzRecord record = new MrzRecord(new MrzRecord(names[i][0], names[i][1], "DE", DocumentType.MALE).toString());
			assertEquals(names[i][0] + "/" + names[i][1], record.lastName + "/" + record.firstName);
		}
	}

	@Test
	public void autoInviteAsksThenInvitesWhenTheTargetIsReady() throws Exception {
		sendWho();
		// The dialog sets carol as target with 3 points; the pause lets Ok take effect before
		// carol's who line marks her ready, and the invite is read after that line.
		Gui.click(tool("Auto Invite"));
		JDialog dialog = Gui.dialog("Auto Invite");
		((JTextField) Gui.find(dialog, JTextField.class, 0)).setText("carol");
		((JComboBox) Gui.find(dialog, JComboBox.class, 0)).setSelectedItem("3");
		Gui.click(Gui.button(dialog, "Ok"));
		Thread.sleep(300);
		server.send(FakeServer.who("carol", "-", "1", "1450.00", "-"));
		assertEquals("invite carol 3", server.readLine());

		// After two more clicks the dialog is open, and cancelling it must leave the toggle
		// unselected.
		Gui.click(tool("Auto Invite"));
		Gui.click(tool("Auto Invite"));
		Gui.click(Gui.button(Gui.dialog("Auto Invite"), "Cancel"));
		Gui.waitFor("toggle off", new Gui.Condition() {
			public boolean holds() {
				return !tool("Auto Invite").isSelected();
			}
		});
	}
}
