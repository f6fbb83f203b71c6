import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A file or folder in the data folder, known by its path relative to that folder. A file that is
 * not in the data folder is read from the defaults shipped on the class path, if there is one.
 */
public final class GameFile {

	private final File file;
	private final String path;

	public GameFile(File file, String path) {
		this.file = file;
		this.path = path;
	}

	public final File getFile() {
		return file;
	}

	public final String getName() {
		return file.getName();
	}

	public final String getPath() {
		return path;
	}

	public final boolean exists() {
		return file.exists();
	}

	public final GameFile getChild(String childPath) throws IOException {
		return new GameFile(new File(file, childPath), path.length() == 0 ? childPath : path + '/' + childPath);
	}

	/**
	 * The entries of this folder that the filter accepts. Throws IOException when this is no
	 * folder.
	 */
	public final GameFile[] listEntries(FilenameFilter filter) throws IOException {
		String[] names = file.list(filter);

		if (names == null)
			throw new IOException(path + " is not a folder");

		GameFile[] entries = new GameFile[names.length];

		for (int i = 0; i < names.length; i++)
			entries[i] = getChild(names[i]);

		return entries;
	}

	public final InputStream openStream() throws IOException {
		if (!file.exists()) {
			InputStream shipped = GameFile.class.getResourceAsStream("/" + path);

			if (shipped != null)
				return shipped;
		}

		return new FileInputStream(file);
	}

	public final OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(file);
	}

	/**
	 * The address of the image in this file, for an ImageIcon.
	 */
	public final URL imageSource() throws IOException {
		if (!file.isFile())
			throw new FileNotFoundException(file.getPath());

		return file.toURI().toURL();
	}
}
