/*
 * Static helpers for file paths and directories. They take file extensions and directory parts
 * from paths and convert paths to URL form. They also clear and mirror directory trees
 * recursively, and map image files under a root to MIME types. Extension and image-type results
 * rely on getExtension, which lower-cases what it returns.
 */
package evvovo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.TreeMap;

public class FileUtility {
	
	private FileUtility(){
		
	}
	
	public static String getExtension(File file){
		String ext = null;
		if(file == null){
			return ext;
		}else{
			return getExtension(file.getName());
		}
	}
	
	/**
	 * Returns the lower-cased text after the last dot. It gives null when there is no dot or the
	 * dot is the first character (".profile"), and "" for a trailing dot ("a.").
	 */
	public static String getExtension(String filename){
		String ext = null;
		int idx = filename.lastIndexOf('.');
		if(idx == -1){
			return ext;
		}else if((idx > 0) && (idx < filename.length())){
			ext = filename.substring(idx + 1).toLowerCase();
		}
		
		return ext;
	}
  
  /**
   * An existing directory is returned as given; any other path is cut before its last separator,
   * so "/t/page.vm" gives "/t".
   */
  public static String getDirectoryPath(String path){
    File file = new File(path);
    if(file.isDirectory()){
      return path;
    }else{
      return path.substring(0,path.lastIndexOf(File.separator));
    }
  }
  
  /**
   * A directory gives its own URL, and anything else gives its parent's URL; on a malformed URL
   * the result stays "".
   */
  public static String getDirectoryUrlPath(String path){
    String ret = "";

    File file = new File(path);
    try {
      if(file.isDirectory()){
        ret = file.toURI().toURL().toString();
      }else{
          ret = file.getAbsoluteFile().getParentFile().toURI().toURL().toString();
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    return ret;
  }
  
  public static String getName(String path){
    File file = new File(path);
    return file.getName();
  }
  
  /**
   * A bare name with no separator counts as invalid even if that file exists in the working
   * directory.
   */
  public static boolean isValidPath(String path){
    if(path.indexOf(File.separator) >= 0){
      return (new File(path)).exists();
    }else{
      return false;
    }
  }

  public static String toUrlPath(File file){
    String ret = "";
    try {
      ret = file.toURI().toURL().getPath();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    return ret;
  }

  public static String toUrlPath(String path){
    return toUrlPath(new File(path));
  }
  
  /**
   * "a" with "txt" gives "a.txt", and "a." gives "a.txt"; a name that already has an extension is
   * returned unchanged.
   */
  public static String appendExtention(String path, String ext){
    String extOfPath = getExtension(getName(path));
    if(extOfPath == null){
      return path + "." + ext;
    }else if (extOfPath.equals("")){
      return path + ext;
    }
    return path;
  }

  /**
   * The last dot anywhere in the path counts, including one in a directory name, so "/a.b/c" gives
   * "/a"; a leading dot is left alone.
   */
  public static String removeExtention(String path){
    int idx = path.lastIndexOf('.');
    if((idx > 0) && (idx < path.length())){
      return path.substring(0, idx);
    }
    return path;
  }
  
  /**
   * The directory is removed with its whole contents and then recreated empty.
   */
  public static void clearDirectory(String target){
    File targetDirectory = new File(target);

    if(targetDirectory.exists()){
      delete(targetDirectory);
    }
    targetDirectory.mkdir();
  }

  /**
   * Replaces the target with a full copy of the source. Nothing happens when the source is
   * missing, is not a directory, or has the same path as the target.
   */
  public static void synchronizeDirectory(String source, String target){
    File sourceDirectory = new File(source);
    File targetDirectory = new File(target);

    if(sourceDirectory.exists()){
      if(sourceDirectory.isDirectory() && !sourceDirectory.equals(targetDirectory)){
        if(targetDirectory.exists()){
          delete(targetDirectory);
        }
        targetDirectory.mkdir();

        copy(sourceDirectory, targetDirectory);
      }
    }
  }

  /**
   * Directories are copied recursively, and files are copied by channel transfer. A failing file
   * is printed and skipped while the rest of the tree is still copied.
   */
  private static void copy(File source, File target){
    if(source.isDirectory()){
      if(!target.isDirectory()){
        target.mkdir();
      }
      File[] children = source.listFiles();
      for(int i = 0; i < children.length; i++){
        copy(children[i], new File(target, children[i].getName()));
      }
    }else{
      try(FileChannel sourceChannel = new FileInputStream(source).getChannel();
          FileChannel targetChannel = new FileOutputStream(target).getChannel()){
        sourceChannel.transferTo(0, sourceChannel.size(), targetChannel);
      }catch(Exception e){
        e.printStackTrace();
      }
    }
    return;
  }

  /**
   * Children are removed first because File.delete fails on a directory that is not empty.
   */
  private static void delete(File file){
    if(file.isDirectory()){
      File[] children = file.listFiles();
      for(int i = 0; i < children.length; i++){
        delete(children[i]);
      }
    }
    file.delete();
  }

  /**
   * The TreeMap keeps keys in sorted path order; a missing or non-directory path gives an empty
   * map.
   */
  public static Map getImageFilePathMap(String path, String directoryName){
    Map map = new TreeMap();

    File directory = new File(path);
    if(directory.exists()){
      if(directory.isDirectory()){
        try{
          addImageFilePath(map, directory.listFiles(), directory, directoryName);
        }catch(IOException e){
        }
      }
    }
    return map;
  }

  private static void addImageFilePath(Map map, File[] files, File rootDirectory, String directoryName) throws IOException{
    String path;
    String type;
    String name;
    // The +1 skips the separator after the root. For root "/img", "/img/a/b.png" gives "a/b.png",
    // or "pics/a/b.png" with directoryName "pics". Backslashes become "/" so the keys look the
    // same on every platform. listFiles builds every file path from the root's path as given.
    int pathLength = rootDirectory.getPath().length();

    for(int i = 0; i < files.length; i++){
      if(files[i].isDirectory()){
        addImageFilePath(map, files[i].listFiles(), rootDirectory, directoryName);
      }else{
        // Hidden files and names starting with a dot are left out, and so is any file without a
        // known image extension.
        if(!files[i].isHidden()){
          name = files[i].getName();
          if(!name.startsWith(".")){
            type = getImageType(files[i]);
            if(type != null){
              path = null;
              if(directoryName.length()>0){
                path = directoryName + "/" + files[i].getPath().substring(pathLength + 1).replace('\\','/');
              }else{
                path = files[i].getPath().substring(pathLength + 1).replace('\\','/');
              }
              map.put(path, type);
            }
          }
        }
      }

    }
  }

  /**
   * Matches the extension, already lower-cased, against the patterns in order; "jpeg" gives
   * "image/jpeg", and an unknown or absent extension gives null.
   */
  public static String getImageType(File file){
    String extension = getExtension(file);
    if(extension == null){
      return null;
    }
    if(PatternUtility.PATTERN_EXT_JPG.matcher(extension).matches()){
      return "image/jpeg";
    }else if(PatternUtility.PATTERN_EXT_PNG.matcher(extension).matches()){
      return "image/png";
    }else if(PatternUtility.PATTERN_EXT_GIF.matcher(extension).matches()){
      return "image/gif";
    }else if(PatternUtility.PATTERN_EXT_BMP.matcher(extension).matches()){
      return "image/bmp";
    }else if(PatternUtility.PATTERN_EXT_TIFF.matcher(extension).matches()){
      return "image/tiff";
    }else{
      return null;
    }
  }
}
