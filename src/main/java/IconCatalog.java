import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Numbered icons, read from /icons/N.gif on the class path. No art ships with the program, so
 * every icon that is missing there is a blank 16 x 16 placeholder.
 */
public final class IconCatalog {

	private static final Map icons = new HashMap();

	private IconCatalog() {
	}

	public static synchronized ImageIcon icon(int number) {
		Integer key = new Integer(number);
		ImageIcon icon = (ImageIcon) icons.get(key);

		if (icon == null) {
			URL url = IconCatalog.class.getResource("/icons/" + number + ".gif");
			icon = url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
			icons.put(key, icon);
		}

		return icon;
	}
}
