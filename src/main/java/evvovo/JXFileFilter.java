package evvovo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * This class is for JFileChooser.
 */
public class JXFileFilter extends FileFilter {

    private String extension;
    private String msg;


    /**
     * Constructs a JXFileFilter object.
     *
     * @param extension
     *            extension for files to show in JFileChooser
     * @param msg
     *            descriptor for files to show in JFileChooser
     */
    public JXFileFilter(String extension, String msg) {
        this.extension = extension;
        this.msg = msg;
    }


    /**
     * Returns true if the given file should be shown in the JFileChooser.
     *
     * @param file
     *            file to be checked
     * @return
     *         true if the given file should be shown in the JFileChooser
     */
    public boolean accept(File file) {
        // Directories are always shown so the user can navigate into them.
        if (file.isDirectory()) {
            return true;
        }else{
            // A dot is prepended, so the extension is given without one. The match is
            // case-sensitive: "xml" accepts a.xml but not a.XML.
            return file.getName().endsWith("." + extension);
        }
    }


    /**
     * Returns the description with respect to the type of files that are being accepted.
     *
     * @return
     *         the description with respect to the type of files that are being accepted
     */
    public String getDescription() {
        return msg;
    }

}
