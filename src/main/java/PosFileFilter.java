/*
 * Lets a file chooser show folders and files ending in ".pos" (case-sensitive), under a fixed
 * description.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class PosFileFilter extends FileFilter {
    public final boolean accept(File file) {
        return file.getName().endsWith(".pos") || file.isDirectory();
    }

    public final String getDescription() {
        return "JellyFish Position (*.pos)";
    }
}
