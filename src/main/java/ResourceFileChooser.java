import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * <p>Subclass of <code>JFileChooser</code> that switches the selected
 * file between the <code>.ascii</code> and <code>.pos</code> extensions
 * whenever the user changes the file filter.</p>
 */
public final class ResourceFileChooser extends JFileChooser
    implements PropertyChangeListener
{
    /**
     * Holds the current file's name without its extension once the filter has changed.
     */
    private String baseName;
    private GameFile currentFile;

    public ResourceFileChooser(GameFile resource)
    {
        super(resource.getFile());

        baseName = resource.getName();
        this.currentFile = resource;
        setSelectedFile(resource.getFile());
        // Leaves only the two resource filters, so every choice maps to one of the two extensions.
        setAcceptAllFileFilterUsed(false);
        // Registered before setFileFilter, so the initial filter choice already runs
        // propertyChange.
        addPropertyChangeListener(this);
        setFileFilter(new AsciiFileFilter());
        addChoosableFileFilter(new PosFileFilter());
    }

    public final void propertyChange(PropertyChangeEvent event)
    {
        if (event.getPropertyName().equals("fileFilterChanged"))
        {
            // Strips the last extension of the current file, e.g. "game.pos" becomes "game", which
            // then becomes "game.ascii"; "my.game.pos" keeps "my.game".
            baseName = currentFile.getName();
            if (baseName.lastIndexOf(".") != -1)
            {
                baseName = baseName.substring(0, baseName.lastIndexOf("."));
            }

            final ResourceRegistry registry = ResourceRegistry.getDefault();

            if (getFileFilter().getDescription().startsWith("ASCII"))
            {
                // The new file stays in the same directory as the current one.
                currentFile =
                    registry.resolve(new File(
                                                  currentFile.getFile()
                                                             .getParentFile(),
                                                  baseName + ".ascii"));
            }
            else if (getFileFilter().getDescription().startsWith("JellyFish"))
            {
                currentFile =
                    registry.resolve(new File(
                                                  currentFile.getFile()
                                                             .getParentFile(),
                                                  baseName + ".pos"));
            }

            // A filter matching neither description prefix reselects the current file unchanged.
            setSelectedFile(currentFile.getFile());
        }
    }
}
