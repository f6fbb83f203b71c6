import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * Knows the data folder, named by the system property "datadir" (default: the folder ".bgchat" in
 * the user's home), and hands every line from the server to the part of the client that shows it.
 * While logging is on for the game at hand, it also writes the game lines as a match log.
 */
public final class ResourceRegistry {

	private static ResourceRegistry defaultRegistry;

	private static final Pattern invitation = Pattern.compile("(\\S+) wants to (?:play (?:a (\\d+) point|an (unlimited)) match|(resume) a saved match) with you\\.");
	private static final Pattern score = Pattern.compile("score in (\\d+) point match: (\\S+) (\\S+)");
	private static final Pattern roll = Pattern.compile("(\\S+) rolls? (\\d) and (\\d)\\.");
	private static final Pattern move = Pattern.compile("(\\S+) moves (.*?)\\s*\\.?");
	private static final Pattern cantMove = Pattern.compile("(\\S+) can't move\\.");
	private static final Pattern cube = Pattern.compile("(\\S+) (doubles|accepts the double|refuses the double)\\.");
	private static final Pattern gameWon = Pattern.compile("(\\S+) wins the game and gets (\\d+) points?\\.");
	private static final Pattern matchWon = Pattern.compile("(\\S+) wins the (\\d+) point match.*");

	private ChatClient client;
	private boolean inMotd = false;

	private PrintWriter matchLog;
	private String white, black;
	private boolean gamePending, firstRoll;

	public ResourceRegistry(ChatClient client) {
		this.client = client;
	}

	public static synchronized ResourceRegistry getDefault() {
		if (defaultRegistry == null)
			defaultRegistry = new ResourceRegistry(null);

		return defaultRegistry;
	}

	/**
	 * The data folder, made if it is not there yet.
	 */
	public static GameFile getRoot() {
		File folder = new File(System.getProperty("datadir", new File(System.getProperty("user.home"), ".bgchat").getPath()));

		folder.mkdirs();

		return new GameFile(folder, "");
	}

	public final GameFile resolve(File file) {
		String root = getRoot().getFile().getAbsolutePath() + File.separator;
		String path = file.getAbsolutePath();

		return new GameFile(file, path.startsWith(root) ? path.substring(root.length()).replace(File.separatorChar, '/') : path);
	}

	public final GameFile resolve(String path) {
		return new GameFile(new File(getRoot().getFile(), path), path);
	}

	public final GameFile resolve(String base, String additional) {
		return resolve(base + '/' + additional);
	}

	/**
	 * Handles one line from the server on the event thread. The prompt "login: " that starts a line and a closing
	 * carriage return are not part of it.
	 */
	public final void dispatch(final String line) {
		if (!SwingUtilities.isEventDispatchThread()) {
			// the network thread waits, so lines are handled one at a time and in order
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						dispatch(line);
					}
				});
			}
			catch (InterruptedException ie) {
			}
			catch (InvocationTargetException ite) {
				ite.getCause().printStackTrace();
			}

			return;
		}

		handle(line);
	}

	private void handle(String line) {
		while (line.startsWith("login: "))
			line = line.substring(7);

		if (line.endsWith("\r"))
			line = line.substring(0, line.length() - 1);

		if (line.length() == 0)
			return;

		if (inMotd && !line.equals("4")) {
			client.showMessage(line, 0);
			return;
		}

		StringTokenizer tokens = new StringTokenizer(line, " ");
		String first = tokens.nextToken();
		int code = 0;

		try {
			code = Integer.parseInt(first);
		}
		catch (NumberFormatException nfe) {
		}

		if (code >= 1 && code <= 19 && dispatchNumbered(code, tokens, line))
			return;

		Matcher matcher = invitation.matcher(line);

		if (matcher.matches()) {
			String name = matcher.group(1);

			if (!client.playerListPanel.isIgnored(name)) {
				addInvitation(name, matcher.group(2) != null ? matcher.group(2) : matcher.group(3) != null ? matcher.group(3) : matcher.group(4));
				client.showMessage(line, 1);
			}

			return;
		}

		if (line.startsWith("board:")) {
			try {
				client.boardPanel.setPiece(parseBoard(line));
				client.gameRecord.history.add(new Object[] { line, "0" });
				client.gameRecord.cursor = client.gameRecord.lastIndex();
			}
			catch (RuntimeException re) {
				client.showMessage(line, 0);
			}

			return;
		}

		if (line.startsWith("** ") && !client.loggedIn && client.connectionThread != null) {
			client.showMessage(line, 5);
			client.connectionThread.disconnect();
			return;
		}

		if (line.startsWith("Starting a new game with ") && line.endsWith("."))
			client.gameRecord.reset();

		logGameLine(line);
		client.showMessage(line, 0);
	}

	/**
	 * Handles a line whose first word is a number; false when the line lacks its fields.
	 */
	private boolean dispatchNumbered(int code, StringTokenizer tokens, String line) {
		String name = tokens.hasMoreTokens() ? tokens.nextToken() : "";
		String text = tokens.hasMoreTokens() ? tokens.nextToken("").trim() : "";

		switch (code) {
		case 1:
			client.loggedIn = true;
			client.sessionActive = true;
			client.settings.playerName = name;
			client.send("set boardstyle 3", true);
			client.showMessage("*** Logged in as " + name + ".", 1);
			for (int i = 0; i < client.chatWindows.size(); i++)
				((ChatWindow) client.chatWindows.get(i)).setEnabled(true);
			client.updateState();
			return true;
		case 2:
			return true;
		case 3:
			inMotd = true;
			return true;
		case 4:
			inMotd = false;
			return true;
		case 5:
			return whoInfo(name, text);
		case 6:
			client.sessionReady = true;
			return true;
		case 7:
			client.showMessage(text, 2);
			return true;
		case 8:
			client.playerListPanel.removePlayer(name);
			client.friendTable.setLogoutTime(name);
			client.showMessage(text, 2);
			return true;
		case 9:
			StringTokenizer message = new StringTokenizer(text, " ");
			if (message.countTokens() < 1)
				return false;
			String time = message.nextToken();
			client.showMessage("Message from " + name + " (" + time + "): " + (message.hasMoreTokens() ? message.nextToken("").trim() : ""), 3);
			return true;
		case 10:
			client.showMessage("Your message for " + name + " was delivered.", 1);
			return true;
		case 11:
			client.showMessage("Your message for " + name + " was saved.", 1);
			return true;
		case 12:
			if (!client.playerListPanel.isIgnored(name))
				client.openChat(name).appendMessage(name, text);
			return true;
		case 13:
			client.loungeTranscript.append(name + ": " + text + "\n", client.loungeTranscript.styleFor("chatter"));
			return true;
		case 14:
			client.showMessage(name + " whispers: " + text, 3);
			return true;
		case 15:
			client.showMessage(name + " kibitzes: " + text, 3);
			return true;
		case 16:
			client.openChat(name).appendMessage(client.getUsername(), text);
			return true;
		case 17:
			client.loungeTranscript.append(client.getUsername() + ": " + (name + " " + text).trim() + "\n", client.loungeTranscript.styleFor("you"));
			return true;
		case 18:
			client.showMessage("You whisper: " + (name + " " + text).trim(), 3);
			return true;
		case 19:
			client.showMessage("You kibitz: " + (name + " " + text).trim(), 3);
			return true;
		}

		return false;
	}

	/**
	 * "5 name opponent watching ready away rating experience idle login hostname client email":
	 * the Players row, the friend's row and, for the own name, the playing and watching state and
	 * the rating history.
	 */
	private boolean whoInfo(String name, String text) {
		StringTokenizer fields = new StringTokenizer(text, " ");

		if (fields.countTokens() < 11)
			return false;

		String[] values = new String[11];

		for (int i = 0; i < 11; i++)
			values[i] = fields.nextToken();

		FriendRecord record = new FriendRecord(name, values);

		client.playerListPanel.updatePlayer(record);

		if (client.friendTable.containsFriend(name)) {
			client.friendTable.updateFriend(record);
			client.friendTable.updateRating(name, record.status, record.rating);
		}

		if (name.equals(client.getUsername())) {
			client.playing = record.playing;
			client.watching = "-".equals(values[1]) ? "" : values[1];
			recordRating(name, record.rating.floatValue());
		}

		return true;
	}

	/**
	 * Appends the own rating to "internal/NAME.rating" when it differs from the last one there.
	 */
	private void recordRating(String name, float rating) {
		List history = MatchLoader.loadHistory(client.settings);

		if (!history.isEmpty() && ((Float) ((Object[]) history.get(0))[1]).floatValue() == rating)
			return;

		try {
			FriendRecord.ensureResourceExists("internal");
			PrintWriter writer = new PrintWriter(new FileWriter(resolve("internal/" + name + ".rating").getFile(), true));
			writer.print(System.currentTimeMillis() + " " + rating + "\r\n");
			writer.close();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Adds an Invitations row with the inviter's stats and the rating points to win and lose.
	 */
	private void addInvitation(String name, String points) {
		Object[] stats = client.playerListPanel.getPlayerStats(name);
		int length = 0;

		try {
			length = Integer.parseInt(points);
		}
		catch (NumberFormatException nfe) {
		}

		double[] odds = client.playerListPanel.odds(name, length);

		client.invitationTable.model.addRow(new Object[] { name, points, stats[0], stats[1], stats[2], stats[3], new Double(odds[0]), new Double(odds[1]) });
	}

	/**
	 * A board line as a BoardState seen from the own side: the own checkers are the positive
	 * counts, whatever colour the own side plays.
	 */
	static BoardState parseBoard(String line) {
		StringTokenizer tokens = new StringTokenizer(line, ":", false);
		String[] split = new String[52];

		tokens.nextToken();
		for (int i = 0; i < 51 && tokens.hasMoreTokens(); i++)
			split[i] = tokens.nextToken();

		if (split[50] == null)
			throw new NoSuchElementException("board line too short");

		int sign = split[40].equals("-1") ? -1 : 1;
		int[] points = new int[26];

		// With direction 1 the own side moves from 1 to 24, so its home is the line's 19 to 24.
		for (int p = 0; p < 26; p++)
			points[p] = sign * Integer.parseInt(split[(split[41].equals("1") ? 25 - p : p) + 5]);

		char turn = split[31].equals("1") ? 'p' : split[31].equals("-1") ? 'o' : ' ';

		return new BoardState(points, Math.abs(Integer.parseInt(split[46])), Integer.parseInt(split[44]), Math.abs(Integer.parseInt(split[47])), Integer.parseInt(split[45]),
				new Player(split[0], Integer.parseInt(split[3])), new Player(split[1], Integer.parseInt(split[4])), Integer.parseInt(split[36]), split[50].equals("1"), false,
				split[37].equals("1"), false, false, turn, turn == ' ');
	}

	/**
	 * Writes the game lines as match log records while logging is on for the game: playing with
	 * logPlaying set, or watching with logWatching set.
	 */
	private void logGameLine(String line) {
		String own = client.getUsername();

		if (line.startsWith("Starting a new game with ") && line.endsWith(".")) {
			boolean logging = client.playing ? client.settings.logPlaying : client.watching.length() > 0 && client.settings.logWatching;

			if (matchLog == null && !logging)
				return;

			white = client.playing ? own : client.watching;
			black = line.substring(25, line.length() - 1);
			gamePending = true;
			firstRoll = true;

			if (matchLog == null) {
				try {
					FriendRecord.ensureResourceExists("internal");
					matchLog = new PrintWriter(FriendRecord.resolveResource("internal", FriendRecord.buildMatchFileName(white, black)).getOutputStream());
					writeRecord("match log " + white + " vs " + black);
					writeRecord("13:" + white + ":");
					writeRecord("8:" + white + ":");
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
					matchLog = null;
				}
			}

			return;
		}

		if (matchLog == null)
			return;

		Matcher matcher;

		if ((matcher = score.matcher(line)).matches()) {
			writeRecord("14:" + matcher.group(2) + ":" + matcher.group(3));
			startGame();
		}
		else if ((matcher = roll.matcher(line)).matches()) {
			startGame();
			writeRecord((firstRoll ? "11:" : "0:") + nameOf(matcher.group(1)) + ":" + matcher.group(2) + " " + matcher.group(3));
			firstRoll = false;
		}
		else if ((matcher = cube.matcher(line)).matches()) {
			writeRecord((matcher.group(2).startsWith("d") ? "2:" : matcher.group(2).startsWith("a") ? "4:" : "5:") + nameOf(matcher.group(1)) + ":");
		}
		else if ((matcher = gameWon.matcher(line)).matches()) {
			writeRecord("7:" + nameOf(matcher.group(1)) + ":" + matcher.group(2));
		}
		else if ((matcher = matchWon.matcher(line)).matches()) {
			writeRecord("9:" + nameOf(matcher.group(1)) + ":" + matcher.group(2));
			closeMatchLog(false);
		}
		else if ((matcher = move.matcher(line)).matches()) {
			writeRecord("1:" + nameOf(matcher.group(1)) + ":" + matcher.group(2));
		}
		else if ((matcher = cantMove.matcher(line)).matches()) {
			writeRecord("1:" + nameOf(matcher.group(1)) + ":");
		}
	}

	private String nameOf(String name) {
		return name.equals("You") ? client.getUsername() : name;
	}

	private void startGame() {
		if (gamePending)
			writeRecord("6:" + white + ":" + black);

		gamePending = false;
	}

	private void writeRecord(String record) {
		matchLog.print(record + "\r\n");
		matchLog.flush();
	}

	/**
	 * Ends the match log, if one is open; an abandoned match is marked as such.
	 */
	final void closeMatchLog(boolean abandoned) {
		if (matchLog == null)
			return;

		if (abandoned)
			writeRecord("10:" + white + ":");

		matchLog.close();
		matchLog = null;
	}
}
