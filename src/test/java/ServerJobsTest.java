/*
 * Runs the client against a fake server to check connection and server-driven features: login and
 * typed commands, failed login and connection errors, tells and chat windows, invitations,
 * friends' status, the lounge, and registration. Each test starts from a fresh data folder, client
 * and server. The login tests and the failure and registration tests set host and port themselves,
 * while the others log in through the server helper. stop closes server and client after every
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerJobsTest {

	private ChatClient client;
	private FakeServer server;

	@Before
	public void start() throws Exception {
		Gui.newDataFolder();
		client = Gui.newClient();
		server = new FakeServer();
	}

	@After
	public void stop() throws Exception {
		server.close();
		Gui.close(client);
	}

	/**
	 * Polls until the transcript contains the text, which also names the wait.
	 */
	private void waitForText(final Transcript transcript, final String text) throws Exception {
		Gui.waitFor(text, new Gui.Condition() {
			public boolean holds() {
				return transcript.getText().indexOf(text) >= 0;
			}
		});
	}

	/**
	 * Linear search of the client's chat windows by chatter name; null when none is open for that
	 * name.
	 */
	private ChatWindow chat(String name) {
		for (int i = 0; i < client.chatWindows.size(); i++)
			if (((ChatWindow) client.chatWindows.get(i)).chatterName.equals(name))
				return (ChatWindow) client.chatWindows.get(i);
		return null;
	}

	@Test
	public void logInShowsServerLinesAndSendsTypedCommands() throws Exception {
		server.logIn(client, "alice");
		// The 3 and 4 lines frame the message of the day; the 12 line inside must appear as plain
		// text and open no chat window.
		server.send("3\r\n12 is not a tell inside the message of the day\r\n4\r\n");
		// A line the client does not know goes to the system transcript, and the test takes its
		// arrival as the sign that everything before it was handled.
		server.send(FakeServer.who("alice", "-", "1", "1500.00", "-") + FakeServer.who("bob", "-", "0", "1600.00", "-") + "6\r\nSomething the client does not know\r\n");
		waitForText(client.systemTranscript, "Something the client does not know");
		assertTrue(client.systemTranscript.getText().indexOf("*** Connected to 127.0.0.1.") >= 0);
		assertTrue(client.systemTranscript.getText().indexOf("12 is not a tell inside") >= 0);
		assertTrue(client.loggedIn && client.sessionReady);
		assertEquals(0, client.chatWindows.size());

		Gui.onEdt(new Runnable() {
			public void run() {
				client.commandField.setText("whois bob");
				// Posting the action sends the command field's text as the next server line.
				client.commandField.postActionEvent();
			}
		});
		assertEquals("whois bob", server.readLine());
	}

	@Test
	public void failedLoginIsShownAndNotRepeated() throws Exception {
		client.settings.host = "127.0.0.1";
		client.settings.port = server.port();
		// After the server's prompt the client sends one login line with its id, the name and the
		// password.
		client.connect("alice", "wrong");
		server.accept();
		server.send("login: ");
		assertEquals("login ChatClient 1008 alice wrong", server.readLine());
		// After the error and a fresh prompt the client disconnects without a second login:
		// readLine returns null at end of stream.
		server.send("** Unknown user or wrong password.\r\nlogin: ");
		waitForText(client.systemTranscript, "*** You are disconnected.");
		assertTrue(client.systemTranscript.getText().indexOf("** Unknown user or wrong password.") >= 0);
		assertNull(server.readLine());
		assertTrue(!client.connected && !client.loggedIn);
	}

	@Test
	public void unknownHostAndClosedPortAreReported() throws Exception {
		// Names under .invalid do not resolve, so the unknown host message is expected.
		client.settings.host = "no-such-host.invalid";
		client.connect("alice", "secret");
		waitForText(client.systemTranscript, "*** Unknown host. Check your connection and retry.");

		// Binding port 0 picks a free port; closing it at once leaves a port where the connection
		// is refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		client.settings.host = "127.0.0.1";
		client.settings.port = port;
		client.connect("alice", "secret");
		waitForText(client.systemTranscript, "*** Couldn't connect to 127.0.0.1.");
		assertTrue(!client.connected);
	}

	@Test
	public void tellsOpenOneChatWindowPerSenderExceptVillains() throws Exception {
		server.logIn(client, "alice");
		// mallory is a villain, so his tell opens no window while bob's opens one.
		client.addVillain("mallory");
		server.send("12 mallory buy my stuff\r\n12 bob hello\r\n");
		Gui.waitFor("chat window", new Gui.Condition() {
			public boolean holds() {
				return chat("bob") != null && chat("bob").transcript.getText().indexOf("bob: hello") >= 0;
			}
		});
		final ChatWindow window = chat("bob");
		Gui.onEdt(new Runnable() {
			public void run() {
				JTextField field = (JTextField) Gui.find(window.getContentPane(), InputField.class, 0);
				field.setText("hi there");
				// Enter in the input field sends its text as a tell to the window's chatter.
				window.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			}
		});
		assertEquals("tell bob hi there", server.readLine());
		// The 16 line echoes alice's own tell into bob's window, and bob's next tell reuses that
		// same window.
		server.send("16 bob hi there\r\n12 bob again\r\n");
		waitForText(window.transcript, "bob: again");
		assertTrue(window.transcript.getText().indexOf("alice: hi there") >= 0);
		assertEquals(1, client.chatWindows.size());
		assertNull(chat("mallory"));

		Gui.onEdt(new Runnable() {
			public void run() {
				// Closing the window removes it from the client's list.
				window.windowClosing(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			}
		});
		assertEquals(0, client.chatWindows.size());
	}

	@Test
	public void invitationAddsARowWithTheInvitersStatsAndOdds() throws Exception {
		server.logIn(client, "alice");
		client.addVillain("mallory");
		server.send(FakeServer.who("alice", "-", "1", "1500.00", "-") + FakeServer.who("bob", "-", "1", "1700.00", "-"));
		// The invitation from the villain mallory is dropped; only bob's adds a row.
		server.send("mallory wants to play a 3 point match with you.\r\nbob wants to play a 5 point match with you.\r\n");
		Gui.waitFor("invitation", new Gui.Condition() {
			public boolean holds() {
				return client.invitationTable.model.getRowCount() == 1;
			}
		});
		// For bob, rated 1700 against alice's 1500, the first odds value must exceed the second.
		double[] odds = client.playerListPanel.odds("bob", 5);
		assertTrue(odds[0] > odds[1]);
		// Expected row values in column order, from inviter name, match length and rating to the
		// two odds.
		Object[] expected = { "bob", "5", new Double(1700), new Integer(120), "-", "localhost", new Double(odds[0]), new Double(odds[1]) };
		for (int c = 0; c < expected.length; c++)
			assertEquals(expected[c], client.invitationTable.model.getValueAt(0, c));

		client.invitationTable.selectedName = "bob";
		// Decline answers with a fixed tell and removes the row.
		Gui.click(Gui.button(client.invitationTable.popupMenu, "Decline"));
		assertEquals("tell bob Sorry, I don't want to play now.", server.readLine());
		Gui.waitFor("row removed", new Gui.Condition() {
			public boolean holds() {
				return client.invitationTable.model.getRowCount() == 0;
			}
		});

		// Invite answers with the points in the Players toolbar
		Gui.onEdt(new Runnable() {
			public void run() {
				((JTextField) client.playerListPanel.pointsCombo.getEditor().getEditorComponent()).setText("7");
				client.invitationTable.selectedName = "bob";
			}
		});
		// The points come from the Players toolbar field, 7 here, not from the invitation's 5.
		Gui.click(Gui.button(client.invitationTable.popupMenu, "Invite"));
		assertEquals("invite bob 7", server.readLine());
	}

	@Test
	public void friendsFollowWhoInfoLogoutAndDisconnect() throws Exception {
		// bob is a friend stored at 1650, so a who line at 1700 shows a change of 50 and the
		// rating as 1700.0 (50.0).
		client.addFriend("bob", Color.red, new Double(1650));
		server.logIn(client, "alice");
		server.send(FakeServer.who("bob", "-", "1", "1700.00", "-"));
		final RowTableModel friends = client.friendTable.friendModel;
		Gui.waitFor("status", new Gui.Condition() {
			public boolean holds() {
				return "Ready".equals(friends.getValueAt(0, friends.findColumn("Status")));
			}
		});
		assertEquals(new Double(50), friends.getValueAt(0, friends.findColumn("Change")));
		assertEquals("1700.0 (50.0)", friends.getValueAt(0, friends.findColumn("Rating")));

		// On logout the friend row stays with an empty status and a logout time longer than five
		// characters, while bob leaves the player list.
		server.send("8 bob bob drops connection.\r\n");
		Gui.waitFor("logout", new Gui.Condition() {
			public boolean holds() {
				return "".equals(friends.getValueAt(0, friends.findColumn("Status")));
			}
		});
		assertTrue(((String) friends.getValueAt(0, friends.findColumn("Logout"))).length() > 5);
		assertTrue(!client.playerListPanel.containsPlayer("bob"));

		server.send(FakeServer.who("bob", "-", "1", "1700.00", "-") + "12 bob hi\r\n");
		waitForText(client.openChat("bob").transcript, "bob: hi");
		// Closing the server disconnects the client: the friend status clears, bob's chat title
		// ends in (off-line), and the players label drops to In: 0.
		server.close();
		waitForText(client.systemTranscript, "*** You are disconnected.");
		Gui.waitFor("off-line", new Gui.Condition() {
			public boolean holds() {
				return "".equals(friends.getValueAt(0, friends.findColumn("Status")));
			}
		});
		assertTrue(client.openChat("bob").getTitle().endsWith("(off-line)"));
		assertEquals("In: 0", ((JLabel) Gui.find(client.playerListPanel, JLabel.class, 1)).getText());
	}

	@Test
	public void loungeShowsShoutsAndShoutsWhatIsTyped() throws Exception {
		server.logIn(client, "alice");
		// A 13 line is another player's shout and a 17 line echoes alice's own, both shown with
		// the speaker's name.
		server.send("13 bob hello lounge\r\n17 me too\r\n");
		waitForText(client.loungeTranscript, "bob: hello lounge");
		waitForText(client.loungeTranscript, "alice: me too");
		Gui.onEdt(new Runnable() {
			public void run() {
				client.loungeField.setText("anyone for a game?");
				client.loungeField.postActionEvent();
			}
		});
		assertEquals("shout anyone for a game?", server.readLine());
		// The lounge view uses the font named in the settings.
		assertEquals(client.settings.loungeFontName, client.loungeTranscript.getViewport().getView().getFont().getName());
	}

	/**
	 * Points the client at the fake server, opens the registration dialog, fills the name and both
	 * password fields and presses Register, returning the dialog still open.
	 */
	private JDialog openRegistration(String name, String password, String again) throws Exception {
		client.settings.host = "127.0.0.1";
		client.settings.port = server.port();
		Gui.click(Gui.item(client, "Register..."));
		JDialog dialog = Gui.dialog("Registration");
		((JTextField) Gui.find(dialog, JTextField.class, 0)).setText(name);
		((JPasswordField) Gui.find(dialog, JPasswordField.class, 0)).setText(password);
		((JPasswordField) Gui.find(dialog, JPasswordField.class, 1)).setText(again);
		Gui.click(Gui.button(dialog, "Register"));
		return dialog;
	}

	@Test
	public void registrationChecksNameAndPasswordsBeforeConnecting() throws Exception {
		// Each case breaks one rule checked before any connection: a two letter name, a name with
		// a blank, a three character password, and passwords differing in case.
		String[][] cases = { { "ab", "secret", "secret" }, { "a b", "secret", "secret" }, { "newbie", "abc", "abc" }, { "newbie", "secret", "secreT" } };
		String[] messages = { "Your name is illegal. Please enter a new name.", "Your name is illegal. Please enter a new name.",
				"You need to enter a password with at least four characters.", "The passwords differ. Please retype your passwords." };

		for (int i = 0; i < cases.length; i++) {
			JDialog registration = openRegistration(cases[i][0], cases[i][1], cases[i][2]);
			JDialog error = Gui.dialog("Registration failed");
			assertTrue(Gui.find(error, javax.swing.JOptionPane.class, 0).toString().indexOf(messages[i]) >= 0);
			Gui.click(Gui.button(error, "OK"));
			Gui.click(Gui.button(registration, "Cancel"));
			// The pause lets the dialogs close before the next case opens a new one.
			Thread.sleep(300);
		}
	}

	@Test
	public void registrationReportsAServerThatClosesBeforeItAnswers() throws Exception {
		JDialog registration = openRegistration("newbie", "secret", "secret");
		// The server accepts and closes before sending anything, which must bring the failure
		// dialog and enable Register again.
		server.accept();
		server.close();
		JDialog error = Gui.dialog("Registration failed");
		assertTrue(Gui.find(error, javax.swing.JOptionPane.class, 0).toString().indexOf("Failed to register at 127.0.0.1") >= 0);
		Gui.click(Gui.button(error, "OK"));
		Gui.waitFor("register enabled", new Gui.Condition() {
			public boolean holds() {
				return Gui.button(registration, "Register").isEnabled();
			}
		});
		Gui.click(Gui.button(registration, "Cancel"));
	}

	@Test
	public void registeredAccountIsTheOneTheClientLogsInWith() throws Exception {
		openRegistration("newbie", "secret", "secret");
		server.accept();
		// The client registers by logging in as guest, sending name newbie and then the password
		// twice as the prompts ask.
		server.send("login: ");
		assertEquals("guest", server.readLine());
		server.send("\r\nONE USERNAME PER PERSON ONLY!!!\r\n");
		assertEquals("name newbie", server.readLine());
		server.send("Type in no password and hit Enter/Return if you want to change it now.\r\n");
		assertEquals("secret", server.readLine());
		server.send("Please retype your password: ");
		assertEquals("secret", server.readLine());
		server.send("\r\nYou are registered.\r\n");
		// Confirming success makes newbie the client's account, and a new server then sees a login
		// with that name.
		Gui.click(Gui.button(Gui.dialog("Message"), "OK"));
		Gui.waitFor("account", new Gui.Condition() {
			public boolean holds() {
				return client.getUsername().equals("newbie");
			}
		});
		server.close();

		server = new FakeServer();
		server.logIn(client, client.getUsername());
	}
}
