/*
 * Accepts a directory entry as a board only when it resolves to a directory and boards/<name>/
 * under the root resource holds normal, information and reverse metrics files; an IOException
 * rejects it.
 */
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public final class BoardDirFilter implements FilenameFilter {

	public final boolean accept(File dir, String name) {

		GameFile io = ResourceRegistry.getRoot();

		try {

			File boardDir = ResourceRegistry.getDefault().resolve(new File(dir, name)).getFile();

			if (!boardDir.isDirectory())
				return false;

			if (!io.getChild("boards/" + name + '/' + "normal.metrics").exists())
				return false;

			if (!io.getChild("boards/" + name + '/' + "information.metrics").exists())
				return false;

			if (!io.getChild("boards/" + name + '/' + "reverse.metrics").exists())
				return false;

			return true;
		}
		catch (IOException ioe) {

			return false;
		}
    }
}
