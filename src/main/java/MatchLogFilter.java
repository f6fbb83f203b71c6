import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the match logs, the files that end in ".match".
 */
public final class MatchLogFilter implements FilenameFilter {

	public final boolean accept(File dir, String name) {
		return name.endsWith(".match");
	}
}
