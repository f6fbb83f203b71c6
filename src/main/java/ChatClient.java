/*
 * Builds the main window, the Lounge window and one chat window per player, and sends every menu
 * item and both input fields through one actionPerformed that tells them apart by source. Settings
 * are read first in the constructor because every panel and dialog is handed the same ClientConfig
 * object. Other threads report through showMessage, notifyEvent and updateState, which re-post
 * themselves to the event dispatch thread. Commands go out only through send, which does nothing
 * until connect has made a ConnectionThread.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * The client: the main window with its menus, the tabs Players, Invitations, Friends, Villains and
 * Board, and the system area with its command line; the Lounge window and the chat windows. It
 * reads the settings, friends and villains from the data folder at start and writes them on exit.
 */
public final class ChatClient implements ActionListener {

	/**
	 * The index is the message type: addMessageStyles makes the styles "message0" to "message5"
	 * from this array, and showMessage picks one by clamping the type into that range.
	 */
	private static final Color[] messageColours = { Color.black, new Color(0, 0, 170), new Color(0, 120, 0), new Color(140, 0, 140), new Color(200, 0, 0), new Color(200, 0, 0) };

	public JFrame mainFrame;
	public JFrame loungeFrame;
	public JTabbedPane tabs;
	/**
	 * Holds ChatWindow objects. openChat adds to it, and applyFonts, notifyEvent and exit walk it.
	 */
	public List chatWindows = new ArrayList();

	/**
	 * Of these flags, only connected is set in this class, by setConnectionActive; connected and
	 * loggedIn choose the menu states and the title in updateState.
	 */
	public boolean loggedIn, sessionActive, sessionReady, connected, playing;
	/**
	 * The player the own who-info says we watch, or "".
	 */
	public String watching = "";
	public String loginCommand = "";

	/**
	 * A single instance shared with every panel and dialog, so a dialog that changes a field
	 * changes what the panels read when they next apply the settings.
	 */
	ClientConfig settings;
	ResourceRegistry registry;
	/**
	 * Null until the first connect, which is why send and disconnect check it.
	 */
	ConnectionThread connectionThread;
	GameRecord gameRecord;

	PlayerListPanel playerListPanel;
	InvitationTable invitationTable;
	FriendTable friendTable;
	VillainTable villainTable;
	BoardPanel boardPanel;

	Transcript systemTranscript;
	InputField commandField;
	Transcript loungeTranscript;
	InputField loungeField;

	/**
	 * Kept so the Connect dialog opens with the last password. It is set by connect and by a
	 * successful registration.
	 */
	private String password = "";

	private JMenuItem connectItem, disconnectItem, registerItem, serverItem, exitItem, fontsItem, boardItem, matchesItem, loungeItem, statisticsItem, exporterItem, exportItem;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new ChatClient();
			}
		});
	}

	public ChatClient() {
		// Loaded before any panel is built, since each panel constructor reads the settings. A
		// failed read leaves the defaults in place.
		settings = new ClientConfig();

		try {
			settings.load();
		}
		catch (IOException ioe) {
			System.out.println("Settings were not read.");
		}

		registry = new ResourceRegistry(this);
		gameRecord = new GameRecord();

		mainFrame = new JFrame("Backgammon Client");
		mainFrame.setIconImage(IconCatalog.icon(36).getImage());

		playerListPanel = new PlayerListPanel(this, settings);
		invitationTable = new InvitationTable(this, settings);
		friendTable = new FriendTable(this, settings);
		villainTable = new VillainTable(settings);
		boardPanel = new BoardPanel(settings);
		// Lets each table stretch to the height of its scroll pane even when it has few rows.
		invitationTable.setFillsViewportHeight(true);
		friendTable.setFillsViewportHeight(true);
		villainTable.setFillsViewportHeight(true);

		tabs = new JTabbedPane();
		tabs.addTab("Players", playerListPanel);
		tabs.addTab("Invitations", new JScrollPane(invitationTable));
		tabs.addTab("Friends", new JScrollPane(friendTable));
		tabs.addTab("Villains", new JScrollPane(villainTable));
		tabs.addTab("Board", boardPanel);

		systemTranscript = new Transcript();
		addMessageStyles(systemTranscript);
		commandField = new InputField();
		commandField.addActionListener(this);

		JPanel systemPanel = new JPanel(new BorderLayout());
		systemPanel.add(systemTranscript, BorderLayout.CENTER);
		systemPanel.add(commandField, BorderLayout.SOUTH);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabs, systemPanel);
		// Gives 70 per cent of any extra height to the tabs and the rest to the system area.
		splitPane.setResizeWeight(0.7);
		// Set before the window opens, so the system area starts several lines tall.
		splitPane.setDividerLocation(420);

		mainFrame.setJMenuBar(createMenus());
		mainFrame.getContentPane().add(splitPane);
		mainFrame.setSize(820, 620);
		// The close button does nothing by itself. The listener below runs exit, which saves
		// everything, and then ends the process.
		mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		mainFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
				System.exit(0);
			}
		});

		loungeFrame = new JFrame("Lounge");
		loungeTranscript = new Transcript();
		Style you = loungeTranscript.createStyle("you", StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
		StyleConstants.setForeground(you, new Color(200, 0, 0));
		Style chatter = loungeTranscript.createStyle("chatter", StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
		StyleConstants.setForeground(chatter, new Color(0, 0, 200));
		loungeField = new InputField();
		loungeField.addActionListener(this);
		loungeFrame.getContentPane().add(loungeTranscript, BorderLayout.CENTER);
		loungeFrame.getContentPane().add(loungeField, BorderLayout.SOUTH);
		loungeFrame.setSize(420, 300);

		// Order matters: applyFonts needs the transcripts and tables, loadFriendsAndVillains needs
		// the friend and villain tables, and updateState needs the menu items made by createMenus.
		applyFonts();
		loadFriendsAndVillains();
		updateState();
		mainFrame.setVisible(true);
	}

	/**
	 * The items are kept in fields because actionPerformed finds the source by comparing against
	 * them.
	 */
	private JMenuBar createMenus() {
		JMenuBar menuBar = new JMenuBar();
		JMenu connectionMenu = new JMenu("Connection");
		JMenu settingsMenu = new JMenu("Settings");
		JMenu toolsMenu = new JMenu("Tools");

		connectItem = addItem(connectionMenu, "Connect");
		disconnectItem = addItem(connectionMenu, "Disconnect");
		connectionMenu.addSeparator();
		registerItem = addItem(connectionMenu, "Register...");
		serverItem = addItem(connectionMenu, "Server...");
		connectionMenu.addSeparator();
		exitItem = addItem(connectionMenu, "Exit");
		fontsItem = addItem(settingsMenu, "Fonts...");
		boardItem = addItem(settingsMenu, "Board...");
		matchesItem = addItem(settingsMenu, "Matches...");
		loungeItem = addItem(toolsMenu, "Lounge");
		statisticsItem = addItem(toolsMenu, "Statistics...");
		exporterItem = addItem(toolsMenu, "JellyFish Exporter...");
		exportItem = addItem(toolsMenu, "Export Position...");

		menuBar.add(connectionMenu);
		menuBar.add(settingsMenu);
		menuBar.add(toolsMenu);

		return menuBar;
	}

	private JMenuItem addItem(JMenu menu, String text) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	private void addMessageStyles(Transcript transcript) {
		for (int i = 0; i < messageColours.length; i++) {
			Style style = transcript.createStyle("message" + i, StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
			StyleConstants.setForeground(style, messageColours[i]);
		}
	}

	/**
	 * Each friend entry is an Object array of name, colour and rating. An IOException while
	 * reading friends also skips the villains, while friends already added stay.
	 */
	private void loadFriendsAndVillains() {
		try {
			List friends = FriendStore.loadFriends(settings);

			for (int i = 0; i < friends.size(); i++) {
				Object[] friend = (Object[]) friends.get(i);
				addFriend((String) friend[0], (Color) friend[1], (Double) friend[2]);
			}

			List villains = FriendStore.loadVillains(settings);

			for (int i = 0; i < villains.size(); i++)
				addVillain((String) villains.get(i));
		}
		catch (IOException ioe) {
			System.out.println("Friends and villains were not read.");
		}
	}

	/**
	 * For both input fields, an empty line is not sent, but the field is cleared either way.
	 * Lounge text goes out as a shout command.
	 */
	public final void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source.equals(commandField)) {
			if (commandField.getText().length() > 0)
				send(commandField.getText(), true);
			commandField.setText("");
		}
		else if (source.equals(loungeField)) {
			if (loungeField.getText().length() > 0)
				send("shout " + loungeField.getText(), true);
			loungeField.setText("");
		}
		else if (source.equals(connectItem))
			askAndConnect();
		else if (source.equals(disconnectItem))
			disconnect();
		else if (source.equals(registerItem))
			register();
		else if (source.equals(serverItem))
			new ServerDialog(mainFrame, settings);
		else if (source.equals(fontsItem)) {
			// applyFonts runs as soon as the dialog constructor returns, reading whatever the
			// dialog left in the settings.
			new FontSettingsDialog(mainFrame, settings);
			applyFonts();
		}
		else if (source.equals(boardItem)) {
			// The board is redrawn with the new settings only when the dialog reports accepted;
			// the dialog is disposed here in both cases.
			BoardSettingsDialog dialog = new BoardSettingsDialog(mainFrame, settings);

			if (dialog.accepted)
				boardPanel.applySettings(settings);
			dialog.dispose();
		}
		else if (source.equals(matchesItem))
			new MatchDialog(mainFrame, settings);
		else if (source.equals(loungeItem))
			loungeFrame.setVisible(true);
		else if (source.equals(statisticsItem))
			new StatisticsDialog(mainFrame, settings).setVisible(true);
		else if (source.equals(exporterItem))
			new ExporterDialog(mainFrame);
		else if (source.equals(exportItem))
			exportPosition();
		else if (source.equals(exitItem)) {
			exit();
			System.exit(0);
		}
	}

	/**
	 * The fields start from the last name and password. The name is trimmed on connect, the
	 * password is not.
	 */
	private void askAndConnect() {
		JTextField nameField = new JTextField(settings.playerName, 12);
		JPasswordField passwordField = new JPasswordField(password, 12);
		JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));

		panel.add(new JLabel("Name"));
		panel.add(nameField);
		panel.add(new JLabel("Password"));
		panel.add(passwordField);

		if (JOptionPane.showConfirmDialog(mainFrame, panel, "Connect to " + settings.host, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
			connect(nameField.getText().trim(), new String(passwordField.getPassword()));
	}

	/**
	 * Connects to the server of the settings; the login goes out on the server's prompt.
	 */
	public final void connect(String name, String password) {
		// A second call is ignored while connected is true.
		if (connected)
			return;

		settings.playerName = name;
		this.password = password;
		loginCommand = "login ChatClient 1008 " + name + " " + password;
		connectionThread = new ConnectionThread(this, registry);
		connectionThread.host = settings.host;
		connectionThread.port = settings.port;
		// Started only after host and port are set on the thread.
		connectionThread.start();
	}

	public final void disconnect() {
		if (connectionThread != null)
			connectionThread.disconnect();
	}

	private void register() {
		RegistrationDialog dialog = new RegistrationDialog(mainFrame, settings.host, settings.port);

		dialog.setVisible(true);

		// Only a result of 1 takes over the name and password for the next connect.
		if (dialog.getRegistrationResult() == 1) {
			settings.playerName = dialog.getUsername();
			password = dialog.getPassword();
			showMessage("*** Registered as " + settings.playerName + ".", 1);
		}

		dialog.dispose();
	}

	private void exportPosition() {
		// The chooser starts at position.ascii. The format is picked by the description of the
		// chosen filter: AsciiFileFilter's description starts with "ASCII", giving 0; any other
		// filter gives 2.
		ResourceFileChooser chooser = new ResourceFileChooser(registry.resolve("position.ascii"));

		try {
			if (chooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION)
				gameRecord.export(chooser.getFileFilter().getDescription().startsWith("ASCII") ? 0 : 2, registry.resolve(chooser.getSelectedFile()));
		}
		catch (IOException ioe) {
			JOptionPane.showMessageDialog(mainFrame, "The position was not exported.", "Export Position", JOptionPane.ERROR_MESSAGE);
		}
	}

	final void applyFonts() {
		systemTranscript.setTextFont(new Font(settings.systemFontName, Font.PLAIN, settings.systemFontSize));
		loungeTranscript.setTextFont(new Font(settings.loungeFontName, Font.PLAIN, settings.loungeFontSize));

		// Only chat windows already in the list get the new font.
		for (int i = 0; i < chatWindows.size(); i++)
			((ChatWindow) chatWindows.get(i)).transcript.setTextFont(new Font(settings.chatFontName, Font.PLAIN, settings.chatFontSize));

		playerListPanel.setTableFont(settings.tableFontName, settings.tableFontSize);
		invitationTable.setTableFont(settings.tableFontName, settings.tableFontSize);
		friendTable.applyFont(settings.tableFontName, settings.tableFontSize);
		villainTable.setTableFont(settings.tableFontName, settings.tableFontSize);
	}

	/**
	 * Saves the settings, friends and villains, ends the connection and closes every window.
	 */
	public final void exit() {
		// Runs before settings.save, so any values it puts in the settings are written too.
		playerListPanel.saveSettings();

		try {
			settings.save();
		}
		catch (IOException ioe) {
			System.out.println("Settings were not saved.");
			// A failed save is only printed; friends, villains and the disconnect still follow.
			ioe.printStackTrace();
		}

		friendTable.saveFriends();
		villainTable.saveVillains();
		disconnect();

		// Disposed from the end of the list, then the list is cleared.
		for (int i = chatWindows.size() - 1; i >= 0; i--)
			((ChatWindow) chatWindows.get(i)).dispose();

		chatWindows.clear();
		loungeFrame.dispose();
		mainFrame.dispose();
	}

	public final void setConnectionActive(boolean active) {
		connected = active;
		updateState();
	}

	/**
	 * Appends a line to the system area; type 0 is plain, 1 to 5 are coloured (4 and 5 errors).
	 */
	public final void showMessage(final String text, final int type) {
		// Calls from other threads are queued with final copies of the arguments and run later on
		// the event thread, in the order they were queued.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showMessage(text, type);
				}
			});
			return;
		}

		// For example, type 9 becomes min(9, 5) = 5, so "message5", and type -2 becomes max(0, -2)
		// = 0, so "message0".
		systemTranscript.append(text + "\n", systemTranscript.styleFor("message" + Math.max(0, Math.min(type, messageColours.length - 1))));
	}

	/**
	 * Event 10: the connection is gone, so chats go off-line, friends lose their status and an
	 * open match log is marked abandoned.
	 */
	public final void notifyEvent(final int event) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					notifyEvent(event);
				}
			});
			return;
		}

		// Any other event number does nothing.
		if (event == 10) {
			for (int i = 0; i < chatWindows.size(); i++)
				((ChatWindow) chatWindows.get(i)).setEnabled(false);

			friendTable.clearStatuses();
			friendTable.repaint();
			playerListPanel.clearPlayers();
			registry.closeMatchLog(true);
		}
	}

	public final void updateState() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateState();
				}
			});
			return;
		}

		connectItem.setEnabled(!connected);
		disconnectItem.setEnabled(connected);
		// Logged in gives "Backgammon Client - " plus the player name; connected but not logged in
		// gives "Backgammon Client - connected"; otherwise the plain title.
		mainFrame.setTitle("Backgammon Client" + (loggedIn ? " - " + settings.playerName : connected ? " - connected" : ""));
	}

	public final void send(String command, boolean highPriority) {
		// Before the first connect a command is dropped without notice.
		if (connectionThread != null)
			connectionThread.sendText(command, highPriority);
	}

	public final String getUsername() {
		return settings.playerName;
	}

	public final Color getColour(String name) {
		return friendTable.getColourOf(name);
	}

	/**
	 * The decline message with "%me" replaced by the own name.
	 */
	public final String expand(String message) {
		StringBuffer buffer = new StringBuffer(message);
		int index;

		// Rescans from the start after each replacement until no "%me" is left. For example, "%me
		// is busy" with the name "sam" becomes "sam is busy".
		while ((index = buffer.toString().indexOf("%me")) >= 0)
			buffer.replace(index, index + 3, getUsername());

		return buffer.toString();
	}

	/**
	 * The points in the Players toolbar, with "resume" as a blank.
	 */
	public final String getPoints() {
		// Reads the editor text, not the selected item, so a value typed but not yet committed is
		// used.
		String points = ((JTextField) playerListPanel.pointsCombo.getEditor().getEditorComponent()).getText();

		// The check ignores case, so "Resume" also gives a blank.
		return points.equalsIgnoreCase("resume") ? " " : points;
	}

	public final void addFriend() {
		String name = JOptionPane.showInputDialog(mainFrame, "Name of the friend:", "Add Friend", JOptionPane.QUESTION_MESSAGE);

		// A cancelled dialog gives null. A new friend starts blue with rating 0.
		if (name != null && name.trim().length() > 0)
			addFriend(name.trim(), Color.blue, new Double(0));
	}

	public final void addFriend(String name, Color colour, Double rating) {
		// Empty names and names already in the table are ignored.
		if (name.length() == 0 || friendTable.containsFriend(name))
			return;

		// Row order: icon 100, name, empty, colour, empty, rating as text, rating, and 0.
		friendTable.friendModel.addRow(new Object[] { IconCatalog.icon(100), name, "", colour, "", String.valueOf(rating.doubleValue()), rating, new Double(0) });
	}

	public final void removeFriend(String name) {
		friendTable.removeFriend(name);
	}

	public final void colourFriend(String name) {
		if (!friendTable.containsFriend(name))
			return;

		// The chooser starts from the friend's current colour; Cancel returns null and leaves it
		// unchanged.
		Color colour = JColorChooser.showDialog(mainFrame, "Colour of " + name, friendTable.getColourOf(name));

		if (colour == null)
			return;

		for (int i = 0; i < friendTable.friendModel.getRowCount(); i++) {
			// Columns are found by header name, so each row whose Name matches gets the new
			// colour.
			if (friendTable.friendModel.getValueAt(i, friendTable.friendModel.findColumn("Name")).equals(name)) {
				friendTable.friendModel.setValueAt(colour, i, friendTable.friendModel.findColumn("Colour"));
				friendTable.repaint();
			}
		}
	}

	/**
	 * The chat window with this player, opened if there is none yet.
	 */
	public final synchronized ChatWindow openChat(String name) {
		// Synchronized on the client, so two callers on different threads cannot both create a
		// window for the same name.
		for (int i = 0; i < chatWindows.size(); i++) {
			ChatWindow window = (ChatWindow) chatWindows.get(i);

			// Names are compared exactly, with case.
			if (window.chatterName.equals(name)) {
				window.setVisible(true);
				return window;
			}
		}

		ChatWindow window = new ChatWindow(mainFrame, this, name, settings);
		chatWindows.add(window);

		return window;
	}

	public final void leaveMessage(String name) {
		String text = JOptionPane.showInputDialog(mainFrame, "Message for " + name + ":", "Leave Message", JOptionPane.QUESTION_MESSAGE);

		// The message is trimmed, and a blank one is not sent.
		if (text != null && text.trim().length() > 0)
			send("message " + name + " " + text.trim(), true);
	}

	public final void addVillain(String name) {
		// A name is added only if it is not empty and not already in the table.
		if (name.length() > 0 && !villainTable.hasName(name))
			villainTable.nameModel.addRow(new Object[] { name });
	}
}
