/*
 * Adds jar files to the system class loader at runtime and checks whether a jar is already on its
 * path. Both steps cast the system class loader to URLClassLoader.
 */
package evvovo.util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class ClassPathUtility {
	
	public static final String JAR_EXT = "jar";
	
	public static void addClassPath(File file) throws SecurityException, NoSuchMethodException, IllegalArgumentException, MalformedURLException, IllegalAccessException, InvocationTargetException{
	  // getExtension lower-cases its result, so "Lib.JAR" qualifies, while hidden files and other
	  // files are skipped without error.
	  if(file != null && !file.isHidden() && JAR_EXT.equals(FileUtility.getExtension(file))){
  	  // addURL is protected, so it is reached through reflection with setAccessible.
  	  Method method = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
  	  method.setAccessible(true);
  	  method.invoke((URLClassLoader)ClassLoader.getSystemClassLoader(), file.toURI().toURL());
	  }
	}
	
	public static void addClassPath(File[] files) throws SecurityException, IllegalArgumentException, MalformedURLException, NoSuchMethodException, IllegalAccessException, InvocationTargetException{
    for(int i = 0; i < files.length; i++){
      // Directories are searched recursively, so every jar at any depth is added.
      if(files[i].isDirectory()){
        addClassPath(files[i].listFiles());
      }else{
        addClassPath(files[i]);
      }
    }
	}
	
	public static boolean containsClassPath(String name){
	  URL[] url = ((URLClassLoader)ClassLoader.getSystemClassLoader()).getURLs();
	  // The leading "/" makes the match whole-name only: "lib.jar" matches ".../lib.jar" but not
	  // ".../mylib.jar".
	  String terminal = "/" + name;
	  for(int i = 0; i < url.length; i++){
	    String path = url[i].getFile();
	    if(path.endsWith(terminal)){
	      return true;
	    }
	  }
	  return false;
	}
	
}
