package evvovo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * The system class loader of Evvovo on Java 9 and later, named by -Djava.system.class.loader.
 * ClassPathUtility and JXController treat the system class loader as a URLClassLoader and add the
 * jars of the lib directory to it. This loader holds the entries of java.class.path itself, with
 * the platform class loader as parent, so the classes of Evvovo are defined by it and see the
 * added jars.
 */
public class JXClassLoader extends URLClassLoader {

    static {
        ClassLoader.registerAsParallelCapable();
    }

    /**
     * Called by the JVM with the built-in application class loader, which is not used.
     *
     * @param parent the built-in application class loader
     */
    public JXClassLoader(ClassLoader parent) {
        super(getClassPathURLs(), ClassLoader.getPlatformClassLoader());
    }

    /*
     * Returns the entries of java.class.path as URLs.
     */
    private static URL[] getClassPathURLs() {
        List urls = new ArrayList();
        String[] entries = System.getProperty("java.class.path", "").split(File.pathSeparator);
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].length() > 0) {
                try {
                    urls.add(new File(entries[i]).toURI().toURL());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
        return (URL[]) urls.toArray(new URL[urls.size()]);
    }
}
