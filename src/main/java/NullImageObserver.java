/*
 * Image observer that ignores every update and returns false, asking for no further notifications.
 */
import java.awt.Image;
import java.awt.image.ImageObserver;

final class NullImageObserver implements ImageObserver
{

	public final boolean imageUpdate(
			final Image image, 
			final int infoflags, 
			final int x, 
			final int y, 
			final int width, 
			final int height) 
	{
		return false;
	}

}
