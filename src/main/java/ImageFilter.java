import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the image files of a board folder (gif, jpg, jpeg, png), but not its thumbnail.
 */
public final class ImageFilter implements FilenameFilter {

	public final boolean accept(File dir, String name) {
		String lower = name.toLowerCase();

		if (lower.startsWith("thumbnail."))
			return false;

		return lower.endsWith(".gif") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
	}
}
