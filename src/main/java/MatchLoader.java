/*
 * Reads the own player's match statistics from the data folder. loadMatches lists the match logs
 * under "internal" and orders them by the stamp in each file name. It replays each log through
 * readMatch, whose records rebuild the scores, winner and opponent. loadHistory reads the rating
 * file. I/O errors are swallowed, so a folder that cannot be listed gives an empty list.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Reads the statistics of the own player from the data folder: the finished matches in the match
 * logs of "internal", and the rating history that the client records in "internal/NAME.rating".
 */
public final class MatchLoader {

	private MatchLoader() {
	}

	/**
	 * One MatchResult per finished match whose log was written for cfg.playerName, newest first. A
	 * log that cannot be read is left out.
	 */
	public static List loadMatches(ClientConfig cfg) {
		List matches = new ArrayList();

		try {
			GameFile[] logs = ResourceRegistry.getRoot().getChild("internal").listEntries(new MatchLogFilter());
			String[] names = new String[logs.length];

			for (int i = 0; i < logs.length; i++)
				names[i] = stamp(logs[i].getName()) + '\n' + logs[i].getName();

			// the stamp ends each name, so sorting by it puts the newest last
			Arrays.sort(names);

			// Walking the sorted keys backwards adds the newest log first.
			for (int i = names.length - 1; i >= 0; i--) {
				String name = names[i].substring(names[i].indexOf('\n') + 1);
				MatchResult match = readMatch(ResourceRegistry.getRoot().getChild("internal/" + name), cfg.playerName);

				if (match != null)
					matches.add(match);
			}
		}
		catch (IOException ioe) {
		}

		return matches;
	}

	private static String stamp(String logName) {
		// Takes the text between the last '_' and the last '.', so "a_b_0001.match" gives "0001".
		// A name without '_' yields its whole base name.
		return logName.substring(logName.lastIndexOf('_') + 1, logName.lastIndexOf('.'));
	}

	private static MatchResult readMatch(GameFile log, String playerName) {
		String own = "";
		String opponent = "";
		String length = "";
		String winner = null;
		Map scores = new HashMap();

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(log.openStream()));
			// The first line, the log header, is read and ignored.
			String line = reader.readLine();

			while ((line = reader.readLine()) != null) {
				String[] record = splitRecord(line);
				int code;

				try {
					code = Integer.parseInt(record[0]);
				}
				catch (NumberFormatException nfe) {
					// A record whose code is not a number is skipped.
					continue;
				}

				switch (code) {
				case 13:
					own = record[1];
					break;
				case 8:
					// Code 8 starts a match again, so the earlier scores and winner are dropped.
					scores.clear();
					winner = null;
					break;
				case 6:
					// The opponent is whichever of the two names is not the own one.
					opponent = record[1].equals(own) ? record[2] : record[1];
					break;
				case 14:
					putScore(scores, record[1]);
					putScore(scores, record[2]);
					break;
				case 7:
					// Adds the game's points to that player's running score; a malformed number
					// drops the whole log through the handler below.
					scores.put(record[1], new Integer(score(scores, record[1]) + Integer.parseInt(record[2].trim())));
					break;
				case 9:
					winner = record[1];
					length = record[2].trim();
					break;
				case 10:
					// Code 10 marks an abandoned match; clearing the winner makes the log be
					// skipped.
					winner = null;
					break;
				}
			}

			reader.close();
		}
		catch (IOException ioe) {
			return null;
		}
		catch (NumberFormatException nfe) {
			return null;
		}

		// Only logs that reached a winner and were recorded as playerName count.
		if (winner == null || !own.equals(playerName))
			return null;

		return new MatchResult(opponent, length, winner.equals(own), String.valueOf(score(scores, own)), String.valueOf(score(scores, opponent)), matchDate(log));
	}

	/**
	 * "code:name:info" into its three parts; missing parts are empty.
	 */
	private static String[] splitRecord(String line) {
		// "7:p:1" gives {"7", "p", "1"}, and "13:p:" gives {"13", "p", ""}. Colons after the
		// second one stay in the third part.
		String[] record = { "", "", "" };
		int first = line.indexOf(':');

		if (first < 0) {
			record[0] = line;
			return record;
		}

		record[0] = line.substring(0, first);
		int second = line.indexOf(':', first + 1);

		if (second < 0) {
			record[1] = line.substring(first + 1);
		}
		else {
			record[1] = line.substring(first + 1, second);
			record[2] = line.substring(second + 1);
		}

		return record;
	}

	private static void putScore(Map scores, String nameScore) {
		// Splits at the last dash, so "a-b-3" gives "a-b" with 3. A part with no dash, or one that
		// starts with its only dash, is ignored.
		int dash = nameScore.lastIndexOf('-');

		if (dash > 0)
			scores.put(nameScore.substring(0, dash), Integer.valueOf(nameScore.substring(dash + 1).trim()));
	}

	private static int score(Map scores, String name) {
		Integer score = (Integer) scores.get(name);

		return score == null ? 0 : score.intValue();
	}

	/**
	 * The date in the log's name, as FriendRecord.buildMatchFileName wrote it.
	 */
	private static String matchDate(GameFile log) {
		try {
			Date date = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(stamp(log.getName()));

			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		}
		catch (java.text.ParseException pe) {
			// A stamp that does not parse falls back to the file's last-modified time.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(log.getFile().lastModified()));
		}
	}

	/**
	 * The recorded own ratings as {Long time, Float rating}, newest first.
	 */
	public static List loadHistory(ClientConfig cfg) {
		List history = new ArrayList();

		try {
			GameFile file = ResourceRegistry.getRoot().getChild("internal/" + cfg.playerName + ".rating");

			if (!file.exists())
				return history;

			BufferedReader reader = new BufferedReader(new InputStreamReader(file.openStream()));
			String line;

			while ((line = reader.readLine()) != null) {
				StringTokenizer tokens = new StringTokenizer(line, " ");

				if (tokens.countTokens() != 2)
					continue;

				try {
					// Each line is "milliseconds rating"; inserting at index 0 reverses the
					// appended file order. Lines without exactly two tokens, or with bad numbers,
					// are skipped.
					history.add(0, new Object[] { Long.valueOf(tokens.nextToken()), Float.valueOf(tokens.nextToken()) });
				}
				catch (NumberFormatException nfe) {
				}
			}

			reader.close();
		}
		catch (IOException ioe) {
		}

		return history;
	}
}
