package evvovo;

import evvovo.gui.icon.JXIconDepository;
import evvovo.proc.fo.fop.JXFOPLogger;
import evvovo.properties.JXPropertyDepository;
import evvovo.util.ClassPathUtility;
import evvovo.util.FontUtility;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * This class performs the initial processing of Evvovo.
 * Performs setting the font, loading the library,
 * and the initial processing of Evvovo 
 * after confirmation of a proper environment.
 */
public class Main {

	/**
	 * Directory name when loading an external library
	 */
	public static final String DIRECTORY_LIB = "lib";
	
	/**
	 * Default font size used in Evvovo
	 */
	public static final int DEFAULT_FONT_SIZE = 12;
	
	/*
	 * Defines a default constructor as private.
	 */
	private Main() {
		
	}
	
    /**
     * Performs processing of beginning
     *
     * @param args no use
     */
    public static void main(final String[] args) {
		// This processing is per ex-pattern of Swing.
		// for Swing of the easiness of threading and development,
		// development of Swing GUI, performed through event queue schedule of AWT. 
		// development can be done easier for the Swing component partly
    	// with convert the start process to event thread scheduler level 
    	// by creating a process to Runnable instance and throw it to AWT 
    	// event queue scheduler using the utility class called SwingUtilities.
		SwingUtilities.invokeLater(new Runnable() {

			// Runs on the AWT event dispatch thread, so every Swing setup step in start() happens
			// there.
			public void run() {
				start();

			}
		});    	
	}

    /*
     * Performs the setting of JAVA runtime environment and the font
     * and the start-up process after the confirmation of proper environment.
     */
    private static void start() {

        int fontSize = DEFAULT_FONT_SIZE;	// font size to be used on Evvovo
        
		// The look and feel must be installed before the font loop below, which reads its defaults
		// table. If installing fails, the current look and feel stays.
		try {
			// set LookAndFeel to the L&F specific to the OS
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// ignores the exception. -> not so good way
		}

		// Each OS branch below does a substring match on this name; for example, "Mac OS X"
		// contains "Mac".
		String osName = System.getProperty("os.name");

		if (osName.indexOf("Mac") >= 0) {
			// processing specific to Mac OS X
			System.setProperty("apple.laf.useScreenMenuBar", "true");

			// set the color of the selected tab
			UIManager.put("TabbedPane.selected", new Color(255, 255, 255, 100));
		}

		// perform the setting of the font to be used by Evvovo
		Font defaultFont = new Font("SansSerif", Font.PLAIN, fontSize);

		// On Mac the SansSerif font chosen above is kept. Meiryo is tried only on Windows, and IPA
		// UI Gothic on any other non-Mac OS.
		if (osName.indexOf("Mac") < 0) {
			// -> not for Mac OS X
			
			if (osName.indexOf("Windows") >= 0 && FontUtility.MEIRYO_AVAILABLE) {
				// uses Meiryo for Windows
				
				// See FontUtility for Meiryo application conditions
				defaultFont = new Font(FontUtility.MEIRYO_FONT_NAME,
						Font.PLAIN, fontSize);

			} else if (FontUtility.IPA_UI_GOTHIC_AVAILABLE) {
				// uses IPA UI Gothic
				
				// See FontUtility for IPA UI Gothic application conditions
				defaultFont = new Font(FontUtility.IPA_UI_GOTHIC_FONT_NAME,
						Font.PLAIN, fontSize);
			}
			// For other combinations, use the default font as the default
		}
		
		// Set the font to the customization property of Swing
		FontUIResource fontUIResource = new FontUIResource(defaultFont);

		UIDefaults defaultTable = UIManager.getLookAndFeelDefaults();
		Iterator<Object> enumElem = defaultTable.keySet().iterator();

		while (enumElem.hasNext()) {
			Object current = enumElem.next();

			// The match ignores case, so both "Label.font" and a key ending in "Font" match, and
			// all of them get the same face at fontSize.
			if (current.toString().toLowerCase().endsWith("font")) {
				// matches every key whose name ends with "font";
				// this depends on the key naming of the look and feel
				
				UIManager.put(current, fontUIResource);
			}
		}
		
		// load the external library such as Apache FOP, Xerces
		File libDirectory = new File(System.getProperty("user.dir")
				+ File.separator + DIRECTORY_LIB);
		// The lib directory is resolved against the working directory, not the jar location. If it
		// is missing, startup ends with exit status 1.
		if (!libDirectory.exists() || !libDirectory.isDirectory()) {
			// failure with lib directory
			JOptionPane
					.showMessageDialog(null, JXPropertyDepository.getInstance()
							.getString("label", "lib_directory_not_found"),
							"", JOptionPane.WARNING_MESSAGE,
							JXIconDepository.getInstance()
									.getIcon("48px", ""));
			System.exit(1);
		} else {
			// confirm if the lib directory  under the work directory exists -> add and done
			try {
				// Every entry of lib is added, not only jars. This has to come before the
				// controller and anything that loads FOP, Xerces or Xalan classes.
				ClassPathUtility.addClassPath(libDirectory.listFiles());
			} catch (Exception e) {
				JOptionPane
						.showMessageDialog(null, JXPropertyDepository.getInstance().getString("label",
								"startup_failed")+" "+e.toString(),
								"", JOptionPane.WARNING_MESSAGE,
								JXIconDepository.getInstance()
								.getIcon("48px", ""));
				e.printStackTrace();
				System.exit(1);
			}
		}
		
		// perform the setting of class name of Apache FOP
		// for the log class, and the use of the class called JXFOPLogger
		System.setProperty("org.apache.commons.logging.Log",
				JXFOPLogger.class.getName());

		// perform the setting of XML parser property for using Xalan with Xerces
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
				"org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
		// These JAXP properties name their classes by string, and the names are resolved through
		// the class path extended above.
		System.setProperty("javax.xml.parsers.SAXParserFactory",
				"org.apache.xerces.jaxp.SAXParserFactoryImpl");
		System.setProperty("javax.xml.transform.TransformerFactory",
				"org.apache.xalan.processor.TransformerFactoryImpl");
		
		// Get a controller instance
		JXController controller = JXController.getInstance();


		// Mac OS X only: menu setup by the JXMenuModifierForMacOSX class, loaded via reflection
		if (osName.indexOf("Mac") >= 0) {
			try {
				// The class is loaded by name, so no other platform refers to it. setupMenu must
				// be public and static and take no arguments. Any failure is printed and startup
				// goes on without it.
				Class<?> clazz = Class.forName("evvovo.JXMenuModifierForMacOSX");
				Method method = clazz.getMethod("setupMenu");								
				method.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		// creates, displays the frame
		controller.createFrame();
		// The frame must exist before the status is shown and the configuration is checked.
		controller.showStatus();
		
        // start the check of the configuration file
        controller.checkConfiguration();		
        
	}
}
