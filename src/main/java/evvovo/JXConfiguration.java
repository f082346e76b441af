package evvovo;

import evvovo.properties.JXPropertyDepository;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is a configuration class.
 * {@link #saveConfiguration()} has to call if field values are updated.
 */
public class JXConfiguration implements Serializable {

    /**
     * Persistence uses XMLEncoder and XMLDecoder, not Java serialization. These store bean
     * properties, so each persisted field needs a public getter and setter pair, and the class
     * needs its public no-argument constructor.
     */
    private static final long serialVersionUID = 1L;

    // Configuration field for processors
    private boolean openPdfFile;
    private boolean openEpubFile;
    private String encoding4epub;
    private String xSLTProcessor;
    private int formattingObjectsProcessorType;

    // Configuration field for directory
    private String xslFormatterDirectory;
    private String styleSheetDirectory4xml;
    private String styleSheetDirectory4xslFo;
    private String styleSheetDirectory4epub;
    private String styleSheetFile4xml;
    private String styleSheetFile4xslFo;
    private String styleSheetFile4epub;
    private String velocityTemplateDirectory;
    private String presetDirectory;
    private String language;

    // Configuration field for recently opened directory
    private String fileChooserSaveDirectory;
    private String fileChooserLoadDirectory;

    // The others
    private boolean xml2xmlAvairable;
    /**
     * This initializer is overwritten by resetConfiguration in the constructor.
     */
    private String dtdFilePath = "";
    private boolean dtdFilePathEnable;

    // Constants for presets
    public static final String XALAN = "org.apache.xalan.processor.TransformerFactoryImpl";
    public static final String SAXON = "net.sf.saxon.TransformerFactoryImpl";
    /**
     * Codes for formattingObjectsProcessorType. check() treats any value other than APACHE_FOP as
     * needing xslFormatterDirectory.
     */
    public static final int APACHE_FOP = 0;
    public static final int ANTENNA_HOUSE_XSL_FORMATTER = 1;
    public static final int ANTENNA_HOUSE_XSL_FORMATTER_JAVA = 2;

    // Constants for directory
    public static final String STYLESHEET_DIRECTORY_XML =
            "stylesheet" + File.separator + "xml";
    public static final String STYLESHEET_DIRECTORY_XSL_FO =
            "stylesheet" + File.separator + "fo";
    public static final String STYLESHEET_DIRECTORY_EPUB =
            "stylesheet" + File.separator + "epub";
    /**
     * The three output modes share one file name and are told apart only by their directories.
     */
    public static final String STYLESHEET_FILE_XML = "jepax.xsl";
    public static final String STYLESHEET_FILE_XSL_FO = "jepax.xsl";
    public static final String STYLESHEET_FILE_EPUB = "jepax.xsl";
    public static final String DIRECTORY_VELOCITY_TEMPLATE =
            "template" + File.separator + "epub";
    public static final String DIRECTORY_PRESET_FILES = "preset";
    public static final String DIRECTORY_CONF_FILES = "conf";

    // Useful constants
    public static final String CONFIGURATION_FILE = "configuration.xml";
    /**
     * Computed once when the class loads, so later changes to user.dir do not move the
     * configuration file.
     */
    public static final String CONFIGURATION_FILE_PATH = System.getProperty("user.dir")
            + File.separator + DIRECTORY_CONF_FILES + File.separator + CONFIGURATION_FILE;
    public static final String FOP_XCONF_FILE = "fop.xconf";
    public static final String FOP_XCONF_PATH = System.getProperty("user.dir")
            + File.separator + DIRECTORY_CONF_FILES + File.separator + FOP_XCONF_FILE;
    /**
     * Also fixed at class load. getTemporaryStyleSheetFile maps stylesheets to paths under
     * TMP_XSLT_STYLESHEET_PATH.
     */
    public static final String TMP_PATH = System.getProperty("user.dir") + File.separator + "tmp";
    public static final String TMP_XSLT_STYLESHEET_PATH = TMP_PATH + File.separator + "stylesheet";
    public static final String TMP_OUTPUT_PATH = TMP_PATH + File.separator + "output";

    public static final String OUTPUT_FORMAT_XML = "xml";
    public static final String OUTPUT_FORMAT_XSL_FO = "xsl-fo";
    public static final String OUTPUT_FORMAT_EPUB = "epub";

    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_JA = "ja";

    /**
     * Constructs a JXConfiguration object set default values.
     */
    public JXConfiguration() {
        // XMLDecoder also goes through this constructor, so loaded values are applied over these
        // defaults. XMLEncoder leaves out any property equal to its default.
        resetConfiguration();
    }

    /**
     * Performs validation of the directories/files which is set on the configuration.
     * Returns a set of the directories/files which is not found.
     * @return Returns a set of the directories/files which is not found.
     */
    public Set check() {
        // Returns localized labels from the "label" group, not paths, and identical labels
        // collapse into one entry. An empty set means every checked path exists. A null path makes
        // File throw NullPointerException.
        JXPropertyDepository properties = JXPropertyDepository.getInstance();
        Set result = new HashSet();
        // The formatter directory is checked only for the Antenna House types.
        if (formattingObjectsProcessorType != APACHE_FOP
                && !new File(xslFormatterDirectory).exists()) {
            result.add(properties.getString("label", "ah_formatter_dir"));
        }
        if (!new File(styleSheetDirectory4xslFo).exists()) {
            result.add(properties.getString("label", "fo_stylesheet_dir"));
        }
        if (!new File(styleSheetFile4xslFo).exists()) {
            result.add(properties.getString("label", "fo_stylesheet_file"));
        }
        if (!new File(styleSheetDirectory4epub).exists()) {
            result.add(properties.getString("label", "epub_stylesheet_dir"));
        }
        if (!new File(styleSheetFile4epub).exists()) {
            result.add(properties.getString("label", "epub_stylesheet_file"));
        }
        if (!new File(velocityTemplateDirectory).exists()) {
            result.add(properties.getString("label", "velocity_template_dir"));
        }
        // The XML stylesheet entries are checked only while XML-to-XML transformation is enabled.
        if (xml2xmlAvairable && !new File(styleSheetDirectory4xml).exists()) {
            result.add(properties.getString("label", "xml_stylesheet_dir"));
        }
        if (xml2xmlAvairable && !new File(styleSheetFile4xml).exists()) {
            result.add(properties.getString("label", "xm_stylesheet_file"));
        }
        // The DTD path is checked only while it is enabled.
        if (dtdFilePathEnable && !new File(dtdFilePath).exists()) {
            result.add(properties.getString("label", "dtd_file"));
        }
        if (!new File(presetDirectory).exists()) {
            result.add(properties.getString("label", "preset_dir"));
        }
        return result;
    }


    /**
     * Returns JXConfiguration object loaded from the configuration file,
     * or a newly created and saved one if it cannot be loaded.
     *
     * @return
     *         JXConfiguration object
     */
    public static JXConfiguration getInstance() {
        // This is not a singleton: each call reads the file again and returns a new object.
        JXConfiguration configuration = null;
        XMLDecoder decoder = null;
        try {
            // Any failure here is ignored and falls through to the defaults below, whether the
            // file is missing, the XML is malformed or the root object has another type.
            decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(CONFIGURATION_FILE_PATH)));
            configuration = (JXConfiguration)decoder.readObject();
        } catch (Exception e) {
            // Ignore
        } finally {
            // The defaults are written back at once, so an unreadable configuration file is
            // replaced on disk.
            if (configuration == null) {
                configuration = new JXConfiguration();
                configuration.saveConfiguration();
            }
            if (decoder != null) {
                decoder.close();
            }
        }

        return configuration;
    }


    /**
     * Sets field members to the default values.
     */
    public void resetConfiguration() {
        // Configuration field for processors
        xSLTProcessor = SAXON;

        // On Windows and Mac, openPdfFile starts true and the EPUB encoding is MS932.
        String osName = System.getProperty("os.name");
        if (osName.indexOf("Windows") >= 0 || osName.indexOf("Mac") >= 0) {
            openPdfFile = true;
            encoding4epub = "MS932";
        }else{
            openPdfFile = false;
            String encoding = System.getProperty("file.encoding");
            // Other platforms use their file.encoding, except that the listed Shift_JIS and
            // ISO-2022-JP names map to MS932.
            if ("Shift-JIS".equals(encoding) || "Shift_JIS".equals(encoding) || "SJIS".equals(encoding)
                    || "ISO-2022-JP".equals(encoding)) {
                encoding4epub = "MS932";
            }else{
                encoding4epub = encoding;
            }
        }
        openEpubFile = false;

        // Configuration field for directories
        styleSheetDirectory4xml = System.getProperty("user.dir") + File.separator + STYLESHEET_DIRECTORY_XML;
        styleSheetDirectory4xslFo = System.getProperty("user.dir") + File.separator + STYLESHEET_DIRECTORY_XSL_FO;
        styleSheetDirectory4epub = System.getProperty("user.dir") + File.separator + STYLESHEET_DIRECTORY_EPUB;
        velocityTemplateDirectory = System.getProperty("user.dir") + File.separator + DIRECTORY_VELOCITY_TEMPLATE;
        presetDirectory = System.getProperty("user.dir") + File.separator + DIRECTORY_PRESET_FILES;

        styleSheetFile4xml = System.getProperty("user.dir") + File.separator + STYLESHEET_DIRECTORY_XML
                + File.separator + STYLESHEET_FILE_XML;
        styleSheetFile4xslFo = System.getProperty("user.dir") + File.separator + STYLESHEET_DIRECTORY_XSL_FO
                + File.separator + STYLESHEET_FILE_XSL_FO;
        styleSheetFile4epub = System.getProperty("user.dir") + File.separator + STYLESHEET_DIRECTORY_EPUB
                + File.separator + STYLESHEET_FILE_EPUB;
        dtdFilePath = System.getProperty("user.dir") + File.separator + "schema"
                + File.separator + "dtd" + File.separator + "jepax09.dtd";
        dtdFilePathEnable = true;

        // Configuration field for recently opened directory
        fileChooserSaveDirectory = System.getProperty("user.dir");
        fileChooserLoadDirectory = System.getProperty("user.dir");

        // The others
        formattingObjectsProcessorType = APACHE_FOP;
        // check() ignores this path while the processor type is APACHE_FOP.
        xslFormatterDirectory = System.getProperty("user.dir");
        xml2xmlAvairable = false;
        // Japanese is the default interface language.
        language = LANGUAGE_JA;
    }


    /**
     * Saves this configuration settings to a configuration file.
     *
     */
    public void saveConfiguration() {
        // Only the conf directory itself is created, with mkdir, so user.dir has to exist already.
        File confPath = new File(System.getProperty("user.dir") + File.separator + DIRECTORY_CONF_FILES);
        if (!confPath.exists()) {
            confPath.mkdir();
        }

        XMLEncoder encoder = null;
        // Errors are swallowed, so a failed save gives the caller no sign. Setters never write the
        // file; this method has to be called after them.
        try {
            encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(CONFIGURATION_FILE_PATH)));
            encoder.writeObject(this);
        } catch (Exception e) {
            // Ignore
        } finally {
            if (encoder != null) {
                encoder.close();
            }
        }
    }


    /**
     * Returns opened flag on a PDF file (processor: FOP)
     *
     * @return
     *         opened flag on a PDF file (processor: FOP)
     */
    public boolean isOpenPdfFile() {
        return openPdfFile;
    }


    /**
     * Sets opened flag on a PDF file (processor: FOP)
     *
     * @param openPdfFile
     *            opened flag on a PDF file (processor: FOP)
     */
    public void setOpenPdfFile(boolean openPdfFile) {
        this.openPdfFile = openPdfFile;
    }

    /**
     * Returns opened flag on a EPUB file (processor: Velocity)
     *
     * @return
     *         opened flag on a EPUB file (processor: Velocity)
     */
    public boolean isOpenEpubFile() {
        return openEpubFile;
    }


    /**
     * Sets opened flag on a EPUB file (processor: Velocity)
     *
     * @param openEpubFile
     *            opened flag on a EPUB file (processor: Velocity)
     */
    public void setOpenEpubFile(boolean openEpubFile) {
        this.openEpubFile = openEpubFile;
    }


    /**
     * Returns encoding string for EPUB XHTML file.
     *
     * @return
     *         encoding string for EPUB XHTML file
     */
    public String getEncoding4epub() {
        return encoding4epub;
    }


    /**
     * Sets an encoding string for EPUB XHTML file.
     *
     * @param encoding4epub
     *            encoding string for EPUB XHTML file
     */
    public void setEncoding4epub(String encoding4epub) {
        this.encoding4epub = encoding4epub;
    }


    /**
     * Returns an XSLTProcessor for XSL Transformation.
     *
     * @return
     *         XSLT Processor
     */
    public String getXSLTProcessor() {
        return xSLTProcessor;
    }


    /**
     * Sets an XSL Transformation Processor.
     *
     * @param xSLTProcessor
     *            an XSL Transformation Processor
     */
    public void setXSLTProcessor(String xSLTProcessor) {
        this.xSLTProcessor = xSLTProcessor;
    }


    /**
     * Sets a processor type for formatting objects to a PDF file.
     *
     * @param processorType
     *            a processor type for formatting objects to a PDF file
     */
    public void setFormattingObjectsProcessorType(int processorType) {
        formattingObjectsProcessorType = processorType;
    }


    /**
      * Returns a processor type for formatting objects to a PDF file.
      *
      * @return
      *         a processor type for formatting objects to a PDF file
      */
    public int getFormattingObjectsProcessorType() {
        return formattingObjectsProcessorType;
    }


    /**
     * Returns a path of directory for formatter such as Antenna House XSL Formatter.
     *
     * @return
     *         a path of directory for formatter such as Antenna House XSL Formatter
     */
    public String getXslFormatterDirectory() {
        return xslFormatterDirectory;
    }


    /**
     * Sets a path of directory for formatter such as Antenna House XSL Formatter.
     *
     * @param xslFormatterDirectory
     *            a path of directory for formatter such as Antenna House XSL Formatter
     */
    public void setXslFormatterDirectory(String xslFormatterDirectory) {
        this.xslFormatterDirectory = xslFormatterDirectory;
    }


    /**
     * Returns a path of directory for a stylesheet (XML output mode).
     *
     * @return
     *         a path of directory for a stylesheet (XML output mode)
     */
    public String getStyleSheetDirectory4xml() {
        return styleSheetDirectory4xml;
    }


    /**
     * Sets a path of directory for a stylesheet (XML output mode).
     *
     * @param styleSheetDirectory4xml
     *            a path of directory for a stylesheet (XML output mode)
     */
    public void setStyleSheetDirectory4xml(String styleSheetDirectory4xml) {
        this.styleSheetDirectory4xml = styleSheetDirectory4xml;
    }


    /**
     * Returns a path of directory for a stylesheet (PDF output mode).
     *
     * @return
     *         a path of directory for a stylesheet (PDF output mode)
     */
    public String getStyleSheetDirectory4xslFo() {
        return styleSheetDirectory4xslFo;
    }


    /**
     * Sets a path of directory for a stylesheet (PDF output mode).
     *
     * @param styleSheetDirectory4xslFo
     *            a path of directory for a stylesheet (PDF output mode)
     */
    public void setStyleSheetDirectory4xslFo(String styleSheetDirectory4xslFo) {
        this.styleSheetDirectory4xslFo = styleSheetDirectory4xslFo;
    }


    /**
     * Returns a path of directory for a stylesheet (EPUB output mode).
     *
     * @return
     *         a path of directory for a stylesheet (EPUB output mode)
     */
    public String getStyleSheetDirectory4epub() {
        return styleSheetDirectory4epub;
    }


    /**
     * Sets a path of directory for a stylesheet (EPUB output mode).
     *
     * @param styleSheetDirectory4epub
     *            a path of directory for a stylesheet (EPUB output mode)
     */
    public void setStyleSheetDirectory4epub(String styleSheetDirectory4epub) {
        this.styleSheetDirectory4epub = styleSheetDirectory4epub;
    }


    /**
     * Returns a path of file for a stylesheet (XML output mode).
     *
     * @return
     *         a path of file for a stylesheet (XML output mode)
     */
    public String getStyleSheetFile4xml() {
        return styleSheetFile4xml;
    }


    /**
     * Sets a path of file for a stylesheet (XML output mode).
     *
     * @param styleSheetFile4xml
     *            a path of file for a stylesheet (XML output mode)
     */
    public void setStyleSheetFile4xml(String styleSheetFile4xml) {
        this.styleSheetFile4xml = styleSheetFile4xml;
    }


    /**
     * Returns a path of file for a stylesheet (PDF output mode).
     *
     * @return
     *         a path of file for a stylesheet (PDF output mode)
     */
    public String getStyleSheetFile4xslFo() {
        return styleSheetFile4xslFo;
    }


    /**
     * Sets a path of file for a stylesheet (PDF output mode).
     *
     * @param styleSheetFile4xslFo
     *            a path of file for a stylesheet (PDF output mode)
     */
    public void setStyleSheetFile4xslFo(String styleSheetFile4xslFo) {
        this.styleSheetFile4xslFo = styleSheetFile4xslFo;
    }


    /**
     * Returns a path of file for a stylesheet (EPUB output mode).
     *
     * @return
     *         a path of file for a stylesheet (EPUB output mode)
     */
    public String getStyleSheetFile4epub() {
        return styleSheetFile4epub;
    }


    /**
     * Sets a path of file for a stylesheet (EPUB output mode).
     *
     * @param styleSheetFile4epub
     *            a path of file for a stylesheet (EPUB output mode)
     */
    public void setStyleSheetFile4epub(String styleSheetFile4epub) {
        this.styleSheetFile4epub = styleSheetFile4epub;
    }


    /**
     * Returns a path of directory for velocity templates (EPUB output mode).
     *
     * @return
     *         a path of directory for velocity templates (EPUB output mode)
     */
    public String getVelocityTemplateDirectory() {
        return velocityTemplateDirectory;
    }


    /**
     * Sets a path of directory for velocity templates (EPUB output mode).
     *
     * @param velocityTemplateDirectory
     *            a path of directory for velocity templates (EPUB output mode)
     */
    public void setVelocityTemplateDirectory(String velocityTemplateDirectory) {
        this.velocityTemplateDirectory = velocityTemplateDirectory;
    }


    /**
     * Returns a path of directory for preset values.
     *
     * @return
     *         a path of directory for preset values
     */
    public String getPresetDirectory() {
        return presetDirectory;
    }


    /**
     * Sets a path of directory for preset values.
     *
     * @param presetDirectory
     *            a path of directory for preset values
     */
    public void setPresetDirectory(String presetDirectory) {
        this.presetDirectory = presetDirectory;
    }


    /**
     * Returns a language of this application.
     *
     * @return
     *         a language of this application
     */
    public String getLanguage() {
        return language;
    }


    /**
     * Sets a language of this application.
     *
     * @param language
     *            a language of this application
     */
    public void setLanguage(String language) {
        this.language = language;
    }


    /**
     * Gets a recently opened directory for save.
     * @return a recently opened directory for save.
     */
    public String getFileChooserSaveDirectory() {
        // A null value reads as user.dir, so this never returns null.
        return (fileChooserSaveDirectory == null) ? System.getProperty("user.dir") : fileChooserSaveDirectory;
    }


    /**
     * Sets a recently opened directory for save.
     * @param fileChooserSaveDirectory
     *            a recently opened directory for save
     */
    public void setFileChooserSaveDirectory(String fileChooserSaveDirectory) {
        this.fileChooserSaveDirectory = fileChooserSaveDirectory;
    }


    /**
     * Gets a recently opened directory for load.
     * @return a recently opened directory for load.
     */
    public String getFileChooserLoadDirectory() {
        // A null value reads as user.dir, so this never returns null.
        return (fileChooserLoadDirectory == null) ? System.getProperty("user.dir") : fileChooserLoadDirectory;
    }


    /**
     * Sets a recently opened directory for load.
     * @param fileChooserLoadDirectory
     *            a recently opened directory for load
     */
    public void setFileChooserLoadDirectory(String fileChooserLoadDirectory) {
        this.fileChooserLoadDirectory = fileChooserLoadDirectory;
    }


    /**
     * Returns a path of temporary file for a stylesheet.
     * The output mode of stylesheet file is one of
     * OUTPUT_FORMAT_XML OUTPUT_FORMAT_XSL_FO and OUTPUT_FORMAT_EPUB.
     * If these other values are set, this method returns null.
     * @return a path of temporary file for a stylesheet, or null if the style sheet is not copied.
     */
    public String getTemporaryStyleSheetFile(String outputMode) {
        // An unknown or null output mode leaves both paths null and returns null.
        String styleSheetFile = null;
        String styleSheetDirectory = null;
        if (OUTPUT_FORMAT_XML.equals(outputMode)) {
            styleSheetDirectory = styleSheetDirectory4xml;
            styleSheetFile = styleSheetFile4xml;
        }else if (OUTPUT_FORMAT_XSL_FO.equals(outputMode)) {
            styleSheetDirectory = styleSheetDirectory4xslFo;
            styleSheetFile = styleSheetFile4xslFo;
        }else if (OUTPUT_FORMAT_EPUB.equals(outputMode)) {
            styleSheetDirectory = styleSheetDirectory4epub;
            styleSheetFile = styleSheetFile4epub;
        }

        if (styleSheetFile != null) {
            // Only a file lying strictly under its directory string maps to a temporary path. A
            // file equal to the directory, or outside that prefix, returns null.
            if (styleSheetDirectory.equals(styleSheetFile)
                    || !styleSheetFile.startsWith(styleSheetDirectory)){
                return null;
            }else{
                // The part after the directory keeps its leading separator. For example, directory
                // /app/stylesheet/fo and file /app/stylesheet/fo/sub/jepax.xsl give
                // TMP_XSLT_STYLESHEET_PATH + "/sub/jepax.xsl".
                return TMP_XSLT_STYLESHEET_PATH + styleSheetFile.substring(styleSheetDirectory.length());
            }

        }else{
            return null;
        }
    }


    /**
     * Returns, true if a XML-to-XML transformation command is available.
     *
     * @return true if a XML-to-XML transformation command is available
     */
    public boolean isXml2xmlAvairable() {
        return this.xml2xmlAvairable;
    }


    /**
     * Sets, true if a XML-to-XML transformation command is available.
     *
     * @param xml2xmlAvairable
     *            true if a XML-to-XML transformation command is available
     */
    public void setXml2xmlAvairable(boolean xml2xmlAvairable) {
        this.xml2xmlAvairable = xml2xmlAvairable;
    }


    /**
     * Gets a path that DTD file is located.
     * @return a path that DTD file is located.
     */
    public String getDtdFilePath() {
        return dtdFilePath;
    }


    /**
     * Sets a path that DTD file is located.
     * @param dtdFilePath
     *            a path that DTD file is located
     */
    public void setDtdFilePath(String dtdFilePath) {
        this.dtdFilePath = dtdFilePath;
    }


    /**
     * Gets if DTD file is enable.
     * @return
     *         true if DTD file is enable
     */
    public boolean isDtdFilePathEnable() {
        return dtdFilePathEnable;
    }


    /**
     * Sets if DTD file is enable.
     * @param dtdFilePathEnable
     *            true if DTD file is enable
     */
    public void setDtdFilePathEnable(boolean dtdFilePathEnable) {
        this.dtdFilePathEnable = dtdFilePathEnable;
    }

}
