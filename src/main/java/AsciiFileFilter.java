import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class AsciiFileFilter extends FileFilter {
    /**
     * Directories pass so the chooser can browse into them.
     */
    public final boolean accept(File file) {
        return file.getName().endsWith(".ascii") || file.isDirectory();
    }

    public final String getDescription() {
        return "ASCII Diagram (*.ascii)";
    }
}
