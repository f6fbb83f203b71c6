/*
 * Two JUnit tests open the client's main window through the Gui helper and check its Swing state.
 * Each test starts from a fresh data folder, opens a ChatClient, inspects it and closes it. The
 * first test checks the tab titles in order, every menu item text and the font of the system
 * transcript. The second test changes settings, friends, villains and a toggle button in one
 * client. It then opens a second client on the same folder and expects to find those changes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.Test;

public class StartTest {

	@Test
	public void mainWindowShowsTabsMenusAndSystemArea() throws Exception {
		Gui.newDataFolder();
		ChatClient client = Gui.newClient();

		assertTrue(client.mainFrame.isShowing());
		String[] tabs = { "Players", "Invitations", "Friends", "Villains", "Board" };
		assertEquals(tabs.length, client.tabs.getTabCount());
		for (int i = 0; i < tabs.length; i++)
			assertEquals(tabs[i], client.tabs.getTitleAt(i));

		JMenuBar bar = client.mainFrame.getJMenuBar();
		StringBuffer items = new StringBuffer();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			JMenu menu = bar.getMenu(m);
			// Swing's getItem gives null for separators, so they are skipped and the expected
			// string holds only item texts, each followed by '|'.
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i) != null)
					items.append(menu.getItem(i).getText()).append('|');
		}
		assertEquals("Connect|Disconnect|Register...|Server...|Exit|Fonts...|Board...|Matches...|Lounge|Statistics...|JellyFish Exporter...|Export Position...|", items.toString());
		assertEquals(client.settings.systemFontName, client.systemTranscript.getViewport().getView().getFont().getName());
		Gui.close(client);
	}

	@Test
	public void settingsFriendsAndVillainsAreKeptBetweenRuns() throws Exception {
		Gui.newDataFolder();
		final ChatClient first = Gui.newClient();
		// The edits run inside Gui.onEdt because Swing components are meant to be changed on the
		// event dispatch thread.
		Gui.onEdt(new Runnable() {
			public void run() {
				first.settings.host = "game.example";
				first.settings.port = 4999;
				first.addFriend("carol", Color.red, new Double(1612.5));
				first.addVillain("mallory");
				first.playerListPanel.includePlayingButton.doClick();
			}
		});
		Gui.close(first);

		// No new data folder is made here, so this client reads what the first one left behind.
		ChatClient second = Gui.newClient();
		assertEquals("game.example", second.settings.host);
		assertEquals(4999, second.settings.port);
		assertTrue(second.friendTable.containsFriend("carol"));
		assertEquals(Color.red, second.friendTable.getColourOf("carol"));
		assertTrue(second.villainTable.hasName("mallory"));
		assertTrue(!second.playerListPanel.includePlayingButton.isSelected());
		Gui.close(second);
	}
}
