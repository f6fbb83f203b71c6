/*
 * Each test makes its own data folder and client, opens a settings dialog from the menu, edits its
 * fields and presses Ok or Cancel. It then polls the client's settings or components until the
 * change shows, and checks the values that must stay as they were.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

public class DialogsTest {

	@Test
	public void serverDialogKeepsHostAndPortAndIgnoresABadPort() throws Exception {
		// A fresh folder means the client starts from default settings.
		Gui.newDataFolder();
		final ChatClient client = Gui.newClient();

		Gui.click(Gui.item(client, "Server..."));
		JDialog dialog = Gui.dialog("Server");
		((JTextField) Gui.find(dialog, JTextField.class, 0)).setText("other.example");
		((JTextField) Gui.find(dialog, JTextField.class, 1)).setText("5000");
		// The click is queued on the event thread, so the test polls for the new port instead of
		// reading it at once.
		Gui.click(Gui.button(dialog, "Ok"));
		Gui.waitFor("port", new Gui.Condition() {
			public boolean holds() {
				return client.settings.port == 5000;
			}
		});
		assertEquals("other.example", client.settings.host);

		Gui.click(Gui.item(client, "Server..."));
		dialog = Gui.dialog("Server");
		((JTextField) Gui.find(dialog, JTextField.class, 0)).setText("third.example");
		((JTextField) Gui.find(dialog, JTextField.class, 1)).setText("not a number");
		Gui.click(Gui.button(dialog, "Ok"));
		// The wait is on the host, because the port is expected to stay the same.
		Gui.waitFor("host", new Gui.Condition() {
			public boolean holds() {
				return client.settings.host.equals("third.example");
			}
		});
		assertEquals(5000, client.settings.port);
		Gui.close(client);
	}

	@Test
	public void fontsTakeEffectOnOk() throws Exception {
		Gui.newDataFolder();
		final ChatClient client = Gui.newClient();

		Gui.click(Gui.item(client, "Fonts..."));
		JDialog dialog = Gui.dialog("Fonts");
		// boxes: chat font, chat size, system font, system size, lounge font, lounge size, table font, table size
		((JComboBox) Gui.find(dialog, JComboBox.class, 3)).setSelectedItem("20");
		((JComboBox) Gui.find(dialog, JComboBox.class, 5)).setSelectedItem("16");
		((JComboBox) Gui.find(dialog, JComboBox.class, 7)).setSelectedItem("18");
		Gui.click(Gui.button(dialog, "Ok"));
		Gui.waitFor("fonts", new Gui.Condition() {
			public boolean holds() {
				return client.playerListPanel.playerTable.getFont().getSize() == 18;
			}
		});
		// Each transcript is a scroll pane, so the font is read from its viewport view, the text
		// pane.
		assertEquals(20, client.systemTranscript.getViewport().getView().getFont().getSize());
		assertEquals(16, client.loungeTranscript.getViewport().getView().getFont().getSize());
		assertEquals(18, ((JTable) client.friendTable).getFont().getSize());
		// The villain table is expected to have row height 23 with the 18-point table font.
		assertEquals(23, client.villainTable.getRowHeight());
		Gui.close(client);
	}

	@Test
	public void matchesDialogSetsLoggingOnOkOnly() throws Exception {
		Gui.newDataFolder();
		final ChatClient client = Gui.newClient();
		// Playing is logged by default in a fresh data folder.
		assertTrue(client.settings.logPlaying);

		Gui.click(Gui.item(client, "Matches..."));
		final JDialog cancelled = Gui.dialog("Matches");
		((JCheckBox) Gui.find(cancelled, JCheckBox.class, 0)).setSelected(false);
		((JCheckBox) Gui.find(cancelled, JCheckBox.class, 1)).setSelected(true);
		Gui.click(Gui.button(cancelled, "Cancel"));
		// Waiting for the dialog to close makes sure Cancel has run before checking that nothing
		// changed.
		Gui.waitFor("closed", new Gui.Condition() {
			public boolean holds() {
				return !cancelled.isShowing();
			}
		});
		assertTrue(client.settings.logPlaying);
		assertFalse(client.settings.logWatching);

		Gui.click(Gui.item(client, "Matches..."));
		JDialog dialog = Gui.dialog("Matches");
		((JCheckBox) Gui.find(dialog, JCheckBox.class, 0)).setSelected(false);
		((JCheckBox) Gui.find(dialog, JCheckBox.class, 1)).setSelected(true);
		Gui.click(Gui.button(dialog, "Ok"));
		// The wait is on logWatching, the setting that turns from false to true.
		Gui.waitFor("logging", new Gui.Condition() {
			public boolean holds() {
				return client.settings.logWatching;
			}
		});
		assertFalse(client.settings.logPlaying);
		Gui.close(client);
	}
}
