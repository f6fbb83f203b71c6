/*
 * Drives the client through a scripted match sent by a fake server, then checks what the match log
 * feature produces. It checks the raw log under the data folder's internal directory, the log's
 * conversion to match text, the exporter dialog, and the statistics built from logs and rating
 * history. start gives each test a fresh data folder and client, with alice logged in on a new
 * server, and stop closes both. The play helper sends one who line plus the fixed game lines and
 * waits for a marker, so every test that reads logs calls it first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MatchLogTest {

	/**
	 * The lines script two games: the first ends after a taken double for 2 points, the second
	 * after a refused double for 1 point, so alice wins a 3 point match 3-0.
	 */
	static final String[] GAME_LINES = { "Starting a new game with bob.", "score in 3 point match: alice-0 bob-0", "You roll 3 and 1.", "alice moves 8-5 6-5 .",
			"bob doubles.", "alice accepts the double.", "bob rolls 6 and 4.", "bob moves 24-18 13-9 .", "You roll 6 and 5.", "You can't move.",
			"bob rolls 2 and 1.", "bob moves 13-11 6-5 .", "You roll 6 and 6.", "alice moves 13-7 13-7 8-2 8-2 .",
			"alice wins the game and gets 2 points.", "Starting a new game with bob.", "score in 3 point match: alice-2 bob-0", "bob rolls 5 and 2.",
			"bob moves 13-8 13-11 .", "alice doubles.", "bob refuses the double.", "alice wins the game and gets 1 point.", "alice wins the 3 point match 3-0 ." };

	/**
	 * Expected log for GAME_LINES when alice plays bob: a header naming both players, then one
	 * CRLF-ended record per line made of a numeric code, a player and details; for example "bob
	 * moves 24-18 13-9 ." becomes "1:bob:24-18 13-9".
	 */
	static final String LOG = "match log alice vs bob\r\n13:alice:\r\n8:alice:\r\n14:alice-0:bob-0\r\n6:alice:bob\r\n11:alice:3 1\r\n1:alice:8-5 6-5\r\n"
			+ "2:bob:\r\n4:alice:\r\n0:bob:6 4\r\n1:bob:24-18 13-9\r\n0:alice:6 5\r\n1:alice:\r\n0:bob:2 1\r\n1:bob:13-11 6-5\r\n0:alice:6 6\r\n1:alice:13-7 13-7 8-2 8-2\r\n7:alice:2\r\n14:alice-2:bob-0\r\n"
			+ "6:alice:bob\r\n11:bob:5 2\r\n1:bob:13-8 13-11\r\n2:alice:\r\n5:bob:\r\n7:alice:1\r\n9:alice:3\r\n";

	private ChatClient client;
	private FakeServer server;
	private File data;

	@Before
	public void start() throws Exception {
		data = Gui.newDataFolder();
		client = Gui.newClient();
		server = new FakeServer();
		server.logIn(client, "alice");
	}

	@After
	public void stop() throws Exception {
		server.close();
		Gui.close(client);
	}

	/**
	 * Sends the given who line first, then every game line ending in CRLF, and returns the match
	 * logs found; the caller's who line decides whether alice plays or watches.
	 */
	private File[] play(String who) throws Exception {
		StringBuffer lines = new StringBuffer(who);
		for (int i = 0; i < GAME_LINES.length; i++)
			lines.append(GAME_LINES[i]).append("\r\n");
		// The closing line is the sync point: once it shows in the system transcript, the test
		// treats the game lines before it as handled.
		server.send(lines + "end of match\r\n");
		Gui.waitFor("match", new Gui.Condition() {
			public boolean holds() {
				return client.systemTranscript.getText().indexOf("end of match") >= 0;
			}
		});
		// File.listFiles returns null when the internal folder does not exist, as when nothing was
		// logged, so an empty array is returned instead.
		File[] logs = new File(data, "internal").listFiles(new MatchLogFilter());
		return logs == null ? new File[0] : logs;
	}

	@Test
	public void playingWritesTheGameLinesAsAMatchLog() throws Exception {
		File[] logs = play(FakeServer.who("alice", "bob", "0", "1500.00", "-"));
		assertEquals(1, logs.length);
		// The name joins both players with _vs_ and has 17 digits before .match.
		assertTrue(logs[0].getName(), logs[0].getName().matches("alice_vs_bob_\\d{17}\\.match"));
		// ISO-8859-1 maps bytes one to one onto chars, so the CRLF endings are compared exactly.
		assertEquals(LOG, new String(Files.readAllBytes(logs[0].toPath()), "ISO-8859-1"));
	}

	@Test
	public void nothingIsLoggedWhenLoggingIsOffForTheCase() throws Exception {
		client.settings.logPlaying = false;
		// With logPlaying off the played match leaves no file, and the folder is still empty after
		// both calls.
		assertEquals(0, play(FakeServer.who("alice", "bob", "0", "1500.00", "-")).length);
		// watching is not logged by default
		assertEquals(0, play("5 alice - carol 0 0 1500.00 120 3 1700000000 localhost - -\r\n").length);
	}

	@Test
	public void watchingIsLoggedUnderTheWatchedPlayer() throws Exception {
		client.settings.logPlaying = false;
		client.settings.logWatching = true;
		// In this who line alice watches carol; the log is named and headed after carol, while the
		// score record keeps the names the server sent.
		File[] logs = play("5 alice - carol 0 0 1500.00 120 3 1700000000 localhost - -\r\n");
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "ISO-8859-1");
		assertTrue(logs[0].getName().startsWith("carol_vs_bob_"));
		assertTrue(log, log.startsWith("match log carol vs bob\r\n13:carol:\r\n8:carol:\r\n14:alice-0:bob-0\r\n6:carol:bob\r\n11:alice:3 1\r\n"));
	}

	/**
	 * Expected formatter output for LOG: per game a header with both scores, numbered rows with
	 * alice's roll and move on the left and bob's on the right, cube actions as Doubles => 2,
	 * Takes and Drops, then the result, the last one adding "and the match".
	 */
	static final String TEXT = " 3 point match\r\n\r\n Game 1\r\nalice : 0                       bob : 0\r\n"
			+ "  1) 31: 8/5 6/5                  Doubles => 2\r\n  2)  Takes                      64: 24/18 13/9\r\n"
			+ "  3) 65:                         21: 13/11 6/5\r\n  4) 66: 13/7 13/7 8/2 8/2       \r\n Wins 2 points\r\n\r\n Game 2\r\nalice : 2                       bob : 0\r\n"
			+ "  1)                             52: 13/8 13/11\r\n  2)  Doubles => 2                Drops\r\n Wins 1 point and the match\r\n";

	@Test
	public void aLogConvertsToTheMatchText() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// LOG is encoded as ISO-8859-1 so the formatter sees exactly those bytes.
		new MatchLogFormatter().formatLog(new ByteArrayInputStream(LOG.getBytes("ISO-8859-1")), out);
		assertEquals(TEXT, new String(out.toByteArray(), "ISO-8859-1"));

		// a stream that hands over a byte at a time and has nothing waiting, as a pipe may
		out = new ByteArrayOutputStream();
		// The formatter must give the same text when each read returns at most one byte and
		// available reports zero, so it cannot rely on either to find a line or the end of the
		// stream.
		new MatchLogFormatter().formatLog(new FilterInputStream(new ByteArrayInputStream(LOG.getBytes("ISO-8859-1"))) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}

			public int available() {
				return 0;
			}
		}, out);
		assertEquals(TEXT, new String(out.toByteArray(), "ISO-8859-1"));
	}

	@Test
	public void exporterListsConvertsAndDeletesLogs() throws Exception {
		// Only the first log is used; play yields one here because the first test shows playing is
		// logged with default settings.
		File played = play(FakeServer.who("alice", "bob", "0", "1500.00", "-"))[0];
		// a log renamed by hand, with a dot in its name
		File log = new File(played.getParentFile(), "alice_vs_bob.old.match");
		// The renamed file checks the .match to .mat swap on a name with an extra dot:
		// alice_vs_bob.old.match must become alice_vs_bob.old.mat in the jellyfish folder.
		assertTrue(played.renameTo(log));
		Gui.click(Gui.item(client, "JellyFish Exporter..."));
		JDialog dialog = Gui.dialog("JellyFish Exporter");
		final JList list = (JList) Gui.find(dialog, JList.class, 0);
		assertEquals(log.getName(), list.getModel().getElementAt(0));

		// The first Convert runs with nothing selected and must end in the Conversion error
		// dialog; only after row 0 is selected does Convert write the file.
		Gui.click(Gui.button(dialog, "Convert"));
		Gui.click(Gui.button(Gui.dialog("Conversion error"), "OK"));
		Gui.onEdt(new Runnable() {
			public void run() {
				list.setSelectedIndex(0);
			}
		});
		Gui.click(Gui.button(dialog, "Convert"));
		Gui.click(Gui.button(Gui.dialog("Conversion"), "OK"));
		File mat = new File(data, "jellyfish/" + log.getName().replace(".match", ".mat"));
		assertTrue(new String(Files.readAllBytes(mat.toPath()), "ISO-8859-1").startsWith(" 3 point match\r\n"));

		// Delete removes the still-selected log both from disk and from the list.
		Gui.click(Gui.button(dialog, "Delete"));
		Gui.waitFor("deleted", new Gui.Condition() {
			public boolean holds() {
				return list.getModel().getSize() == 0;
			}
		});
		assertTrue(!log.exists());
		Gui.click(Gui.button(dialog, "Close"));
	}

	@Test
	public void statisticsShowTheMatchAndTheRecordedRatings() throws Exception {
		play(FakeServer.who("alice", "bob", "0", "1500.00", "-"));
		// Three more who lines for alice feed the rating history; the test waits until it holds
		// three entries, and the labels below expect 1490.5 as latest, 1512.25 as high and 1490.5
		// as low.
		server.send(FakeServer.who("alice", "-", "0", "1512.25", "-") + FakeServer.who("alice", "-", "0", "1512.25", "-") + FakeServer.who("alice", "-", "0", "1490.5", "-"));
		Gui.waitFor("ratings", new Gui.Condition() {
			public boolean holds() {
				return MatchLoader.loadHistory(client.settings).size() == 3;
			}
		});
		List matches = MatchLoader.loadMatches(client.settings);
		assertEquals(1, matches.size());
		MatchResult match = (MatchResult) matches.get(0);
		// The single logged match must read back as a 3-0 win against bob in a 3 point match.
		assertEquals("bob 3 true 3 0", match.opponentName + " " + match.matchLength + " " + match.won + " " + match.ownScore + " " + match.opponentScore);

		Gui.click(Gui.item(client, "Statistics..."));
		final JDialog dialog = Gui.dialog("Statistics");
		final StringBuffer labels = new StringBuffer();
		// on the event thread, where no list or combo renderer is in the tree between paints
		Gui.onEdt(new Runnable() {
			public void run() {
				for (int i = 0; Gui.find(dialog, JLabel.class, i) != null; i++)
					labels.append(((JLabel) Gui.find(dialog, JLabel.class, i)).getText()).append('|');
			}
		});
		// Labels are joined with | in the order Gui.find returns them, so each caption must come
		// right before its value.
		assertTrue(labels.toString(), labels.indexOf("Played:|1|Won:|1|Lost:|0|Win rate:|100.0%|") >= 0);
		assertTrue(labels.toString(), labels.indexOf("1490.5|High:|1512.25|Low:|1490.5|") >= 0);

		final JList opponents = (JList) Gui.find(dialog, JList.class, 0);
		Gui.onEdt(new Runnable() {
			public void run() {
				opponents.setSelectedValue("bob", false);
			}
		});
		// With bob selected, View last opens his results; row 0 holds the score and a date-time of
		// the form yyyy-MM-dd HH:mm.
		Gui.click((JButton) Gui.button(dialog, "View last"));
		JTable results = (JTable) Gui.find(Gui.dialog("Match Results "), JTable.class, 0);
		assertEquals("3 - 0", results.getValueAt(0, 0));
		assertTrue(((String) results.getValueAt(0, 1)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}
}
