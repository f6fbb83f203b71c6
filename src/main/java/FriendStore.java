import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Keeps the friends and villains in the data folder ("friends" and "villains").
 */
public final class FriendStore {

	private FriendStore() {
	}

	/**
	 * Each entry is {String name, Color colour, String rating}; one line per friend.
	 */
	public static void save(List friends, ClientConfig config) throws IOException {
		PrintWriter writer = new PrintWriter(ResourceRegistry.getRoot().getChild("friends").getOutputStream());

		for (int i = 0; i < friends.size(); i++) {
			Object[] friend = (Object[]) friends.get(i);
			writer.print(friend[0] + "\t" + ((Color) friend[1]).getRGB() + "\t" + friend[2] + "\r\n");
		}

		writer.close();

		// PrintWriter keeps write errors to itself; they are thrown here.
		if (writer.checkError())
			throw new IOException("friends were not written");
	}

	/**
	 * Entries as save wrote them; the rating is the first number of the stored text, so a stored
	 * "1600.0 (50.0)" reads as 1600.0.
	 */
	public static List loadFriends(ClientConfig config) throws IOException {
		List lines = readLines("friends");
		List friends = new ArrayList();

		for (int i = 0; i < lines.size(); i++) {
			StringTokenizer tokens = new StringTokenizer((String) lines.get(i), "\t");

			if (tokens.countTokens() < 3)
				continue;

			try {
				String name = tokens.nextToken();
				Color colour = new Color(Integer.parseInt(tokens.nextToken()));
				Double rating = new Double(new StringTokenizer(tokens.nextToken(), " ").nextToken());

				friends.add(new Object[] { name, colour, rating });
			}
			catch (NumberFormatException nfe) {
			}
		}

		return friends;
	}

	public static void writeVillains(List names, ClientConfig config) throws IOException {
		PrintWriter writer = new PrintWriter(ResourceRegistry.getRoot().getChild("villains").getOutputStream());

		for (int i = 0; i < names.size(); i++)
			writer.print(names.get(i) + "\r\n");

		writer.close();

		if (writer.checkError())
			throw new IOException("villains were not written");
	}

	public static List loadVillains(ClientConfig config) throws IOException {
		return readLines("villains");
	}

	/**
	 * The non-empty lines of a file in the data folder; none when the file is not there.
	 */
	private static List readLines(String path) throws IOException {
		GameFile file = ResourceRegistry.getRoot().getChild(path);
		List lines = new ArrayList();

		if (!file.exists())
			return lines;

		BufferedReader reader = new BufferedReader(new InputStreamReader(file.openStream()));
		String line;

		while ((line = reader.readLine()) != null) {
			if (line.trim().length() > 0)
				lines.add(line.trim());
		}

		reader.close();

		return lines;
	}
}
