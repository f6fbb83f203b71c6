/*
 * Keeps the settings as public fields with defaults. load and save map them to and from a
 * properties file through reflection, so a new public field becomes a saved setting without other
 * code. Ints and booleans are stored as text, a Color as its packed RGB int, and anything else as
 * a String.
 */
import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * The client's settings. Every public field is kept under its own name in the file "settings" of
 * the data folder; a field that the file lacks, or holds in a form that does not parse, keeps its
 * default.
 */
public final class ClientConfig {

	// server
	public String host = "localhost";
	public int port = 4321;
	public String playerName = "";

	// fonts
	public String chatFontName = "Dialog";
	public int chatFontSize = 12;
	public String systemFontName = "Monospaced";
	public int systemFontSize = 12;
	public String loungeFontName = "Dialog";
	public int loungeFontSize = 12;
	public String tableFontName = "Dialog";
	public int tableFontSize = 12;

	// board
	public int boardType = 0;
	public String selectedBoard = "";
	public boolean mirrored = false;
	public int translucency = 220;
	public Color boardColour = new Color(0, 110, 60);
	public Color frameColour = new Color(110, 70, 30);
	public Color pointColour1 = new Color(230, 210, 160);
	public Color pointColour2 = new Color(160, 40, 40);
	public Color checkerColour1 = Color.white;
	public Color checkerColour2 = Color.black;

	// match logs
	public boolean logPlaying = true;
	public boolean logWatching = false;

	// players table
	public String sortColumn = "Name";
	public boolean includeReady = true;
	public boolean includeOnline = true;
	public boolean includePlaying = true;
	public boolean includeUnknown = true;
	public String points = "5";
	public String col0Name = "Name";
	public String col1Name = "Status";
	public String col2Name = "Rating";
	public String col3Name = "Exp";
	public String col4Name = "Idle";
	public String col5Name = "Country";
	public String col6Name = "E-Mail";
	public String col7Name = "Host";
	public String col8Name = "Client";
	public String col9Name = "Opponent";
	public String col10Name = "Gender";
	public int col0Width = 90;
	public int col1Width = 60;
	public int col2Width = 60;
	public int col3Width = 50;
	public int col4Width = 45;
	public int col5Width = 70;
	public int col6Width = 90;
	public int col7Width = 120;
	public int col8Width = 90;
	public int col9Width = 90;
	public int col10Width = 50;

	// invitations
	public String declineMessage = "Sorry, I don't want to play now.";

	public final void load() throws IOException {
		GameFile file = ResourceRegistry.getRoot().getChild("settings");

		// With no settings file, load returns quietly and every default stays.
		if (!file.exists())
			return;

		Properties properties = new Properties();
		InputStream in = file.openStream();

		try {
			properties.load(in);
		}
		finally {
			// The stream is closed even when parsing fails; that IOException still reaches the
			// caller.
			in.close();
		}

		// getFields returns only public fields, so anything non-public is never read or written.
		Field[] fields = getClass().getFields();

		for (int i = 0; i < fields.length; i++) {
			String value = properties.getProperty(fields[i].getName());

			if (value == null)
				continue;

			try {
				Class type = fields[i].getType();

				if (type == int.class)
					fields[i].setInt(this, Integer.parseInt(value));
				else if (type == boolean.class)
					fields[i].setBoolean(this, Boolean.valueOf(value).booleanValue());
				else if (type == Color.class)
					fields[i].set(this, new Color(Integer.parseInt(value)));
				else
					fields[i].set(this, value);
			}
			catch (NumberFormatException nfe) {
			}
			catch (IllegalAccessException iae) {
			}
		}
	}

	public final void save() throws IOException {
		Properties properties = new Properties();
		Field[] fields = getClass().getFields();

		for (int i = 0; i < fields.length; i++) {
			try {
				Object value = fields[i].get(this);

				if (value instanceof Color)
					value = String.valueOf(((Color) value).getRGB());

				properties.setProperty(fields[i].getName(), String.valueOf(value));
			}
			catch (IllegalAccessException iae) {
			}
		}

		// The file is written in full on each save.
		OutputStream out = ResourceRegistry.getRoot().getChild("settings").getOutputStream();

		try {
			properties.store(out, "client settings");
		}
		finally {
			out.close();
		}
	}
}
