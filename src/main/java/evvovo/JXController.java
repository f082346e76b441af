/*
 * Single controller that owns the XML parser, XSLT and FOP factories shared by every window, keeps
 * the set of open JXFrame windows and runs each conversion a window asks for. A conversion method
 * asks for an input and an output file with JFileChooser and reads settings from the frame's
 * preset through JXPresetManager. It then configures a process object with the shared factories,
 * runs it on a worker thread and waits for it, and prints the result to that frame. Messages go
 * either to every frame or only to the active one, which createFrame and the conversion methods
 * update. The constructor is private, so every caller goes through getInstance.
 */
package evvovo;

import evvovo.gui.JXConfigurationFrame;
import evvovo.gui.JXFrame;
import evvovo.gui.JXSplashScreenFrame;
import evvovo.gui.JXWaitingFrame;
import evvovo.gui.icon.JXIconDepository;
import evvovo.preset.JXPresetManager;
import evvovo.proc.epub.JXEpubZipProcess;
import evvovo.proc.fo.fop.JXFo2awtFOPProcess;
import evvovo.proc.fo.fop.JXFo2pdfFOPProcess;
import evvovo.proc.fo.fop.JXFo2rtfFOPProcess;
import evvovo.proc.fo.fop.JXXml2pdfFOPProcess;
import evvovo.proc.fo.xf.JXAbstractXFProcess;
import evvovo.proc.fo.xf.JXFo2pdfXFProcess;
import evvovo.proc.fo.xf.JXXml2pdfXFProcess;
import evvovo.proc.fo.xf.jif.JXFo2pdfXFjProcess;
import evvovo.proc.fo.xf.jif.JXXml2pdfXFjProcess;
import evvovo.proc.transform.JXAbstractXsltProcess;
import evvovo.proc.transform.JXXsltProcess;
import evvovo.properties.JXPropertyDepository;
import evvovo.util.ClassPathUtility;
import evvovo.util.FileUtility;
import evvovo.util.PatternUtility;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;

import org.apache.fop.apps.FopFactory;

public class JXController {

    /**
     * Created lazily by getInstance and kept for the rest of the JVM's life once set.
     */
    private static JXController controller;
    private JXPresetManager presetManager;
    /**
     * Raw set holding every JXFrame built by createFrame. Frames are only added here, never
     * removed. Broadcast messages, menu updates and preset reloads walk this set, and its size
     * drives the three-frame limit.
     */
    private Set frames;
    /**
     * The frame last created or last used to start a conversion. Non-broadcast messages, the
     * configuration window and the splash window all depend on it, and they stay silent or hidden
     * while it is null.
     */
    private JXFrame activeFrame;
    /**
     * Built once in the constructor and handed out unchanged by getDocumentBuilderFactory.
     */
    private DocumentBuilderFactory dbFactory;
    /**
     * Replaced by each call to prepareTransformer. Every process started after that call receives
     * the new value.
     */
    private TransformerFactory tFactory;
    /**
     * Null until prepareFOP succeeds. FOP-based processes built by the conversion methods receive
     * whatever value this field holds at that moment.
     */
    private FopFactory fopFactory;
    /**
     * Recreated together with tFactory on each prepareTransformer call and passed to the
     * processes, so the factory and the processes report through the same listener object.
     */
    private JXErrorListener errorListener;
    /**
     * Only stored and returned through isInit and setInit in this class; it starts as true.
     */
    private boolean init = true;

    /**
     * The factories are built before the frame set exists. prepareTransformer therefore prints its
     * implementation line while frames and activeFrame are both null, so that startup message
     * reaches no window. Later calls to prepareTransformer do broadcast it to every open frame.
     */
    private JXController() {
        this.prepareDocumentBuilder();
        this.prepareTransformer();
        this.frames = new HashSet();
        this.presetManager = JXPresetManager.getInstance();
    }

    /**
     * Creates the controller on the first call and returns that same object on every later call.
     * The test is a plain null check with no lock around it.
     */
    public static JXController getInstance() {

        if (controller == null) {
            controller = new JXController();
        }

        return controller;
    }

    /**
     * Builds one status report and broadcasts it to all frames. The report lists the distinct jar
     * names on the system class path, the preset directory, whether presets loaded, the
     * TransformerFactory class, and the stylesheet and FOP configuration paths. Every label comes
     * from the property depository under the line group.
     */
    public void showStatus() {

        JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
        StringBuffer buffer = new StringBuffer();

        // パスの一覧を表示
        URL url[] = ((URLClassLoader) ClassLoader.getSystemClassLoader()).getURLs();
        buffer.append(propertyDepository.getString("line", "url_path"));
        buffer.append("\n");

        // ファイルのパスは除外し、Jar ファイルの一覧のみを表示
        Set urlSet = new HashSet();

        // Only entries whose extension is jar are kept, and only as bare file names, so
        // directories on the class path are skipped. Because a HashSet holds the names, /a/x.jar
        // and /b/x.jar print as a single x.jar line, and the order of the lines is not fixed.
        for (int i = 0; i < url.length; i++) {

            String path = url[i].getFile();
            if ("jar".equals(FileUtility.getExtension(path))) {
                // 除去したリストを改めて作成
                urlSet.add(FileUtility.getName(path));
            }
        }

        Iterator iterator = urlSet.iterator();
        while (iterator.hasNext()) {
            buffer.append((String) iterator.next());
            buffer.append("\n");
        }

        buffer.append("\n");

        // 設定された各種の状態を表示
        JXConfiguration configuration = JXConfiguration.getInstance();

        buffer.append(propertyDepository.getString("line", "preset_dir"));
        buffer.append(configuration.getPresetDirectory());
        buffer.append("\n");

        // プリセットファイルの読み込み状況を表示
        TreeMap presets = presetManager.getPresets();

        // An empty preset map is reported with the failure text. Otherwise the count comes first,
        // so five loaded presets print as 5 followed by the preset_file_num text.
        if (presets.isEmpty()) {
            buffer.append(propertyDepository.getString("line", "get_preset_failure"));
            buffer.append("\n\n");
        } else {
            buffer.append(presets.size());
            buffer.append(propertyDepository.getString("line", "preset_file_num"));
            buffer.append("\n\n");
        }

        buffer.append("\n");

        if (this.tFactory != null) {
            buffer.append(propertyDepository.getString("line", "transformer_factory_impl"));
            buffer.append(this.tFactory.getClass().getName());
            buffer.append("\n\n");
        }

        buffer.append(propertyDepository.getString("line", "fo_stylesheet_dir"));
        buffer.append(configuration.getStyleSheetDirectory4xslFo());
        buffer.append("\n");
        buffer.append(propertyDepository.getString("line", "fo_stylesheet_file"));
        buffer.append(configuration.getStyleSheetFile4xslFo());
        buffer.append("\n");
        buffer.append(propertyDepository.getString("line", "fop_conf_file"));
        buffer.append(JXConfiguration.FOP_XCONF_PATH);
        buffer.append("\n");

        buffer.append(propertyDepository.getString("line", "epub_stylesheet_dir"));
        buffer.append(configuration.getStyleSheetDirectory4epub());
        buffer.append("\n");
        buffer.append(propertyDepository.getString("line", "epub_stylesheet_file"));
        buffer.append(configuration.getStyleSheetFile4epub());
        buffer.append("\n");

        buffer.append("\n\n");

        // 表示
        this.printMessage(buffer.toString(), true);

        // 参照を破棄
        buffer = null;
    }

    /**
     * Asks JXConfiguration for its set of problems, and an empty set shows nothing. Otherwise each
     * problem becomes a bulleted line under the configuration_check label in a warning dialog. The
     * configuration window is then requested, but showConfigurationFrame only opens it when an
     * active frame already exists.
     */
    public void checkConfiguration() {

        Set result = JXConfiguration.getInstance().check();
        if (!result.isEmpty()) {

            StringBuffer message = new StringBuffer();
            message.append(JXPropertyDepository.getInstance().getString("label", "configuration_check"));
            Iterator iterator = result.iterator();
            while (iterator.hasNext()) {
                message.append("\n\t・");
                message.append(iterator.next());
            }

            JOptionPane.showMessageDialog(null,
                    message.toString(),
                    "",
                    JOptionPane.WARNING_MESSAGE,
                    JXIconDepository.getInstance().getIcon("48px", ""));

            // 問題があれば環境設定用のウィンドウを表示
            this.showConfigurationFrame();
        }
    }

    /**
     * The factory is namespace aware and non-validating. Entity references are kept as nodes
     * rather than replaced by their text, and whitespace inside element content is kept.
     */
    private void prepareDocumentBuilder() {
        this.dbFactory = DocumentBuilderFactory.newInstance();
        this.dbFactory.setValidating(false);
        this.dbFactory.setIgnoringElementContentWhitespace(false);
        this.dbFactory.setNamespaceAware(true);
        this.dbFactory.setExpandEntityReferences(false);
    }

    /**
     * Public so the XSLT processor can be switched after the configuration changes. Each call
     * builds a new TransformerFactory and a new error listener, and only processes started
     * afterwards get the new pair. It broadcasts the implementation class name when it finishes.
     */
    public void prepareTransformer() {

        JXConfiguration configuration = JXConfiguration.getInstance();
        String tFactoryImpl = configuration.getXSLTProcessor();
        // JAXP's newInstance consults this system property first, so the class name from the
        // configuration picks the implementation. The property stays set for the whole JVM, and a
        // class name that cannot be loaded makes newInstance throw
        // TransformerFactoryConfigurationError.
        System.setProperty("javax.xml.transform.TransformerFactory", tFactoryImpl);
        this.tFactory = TransformerFactory.newInstance();

        // 例外の情報を表示できるようリスナーを設定
        this.errorListener = new JXErrorListener();
        // The listener is given this controller and verbose mode. The same listener object is
        // later handed to each process, so the factory and the processes share it.
        this.errorListener.setController(this);
        this.tFactory.setErrorListener(this.errorListener);
        this.errorListener.setVerbose(true);

        // TransformerFactory の実装クラスを表示
        this.printMessage(JXPropertyDepository.getInstance().getString("line", "transformer_factory_impl")
                + this.tFactory.getClass().getName(), true);
    }

    /**
     * Creates the FOP factory once and loads the configuration file at FOP_XCONF_PATH into it.
     * Returns true when a factory exists. On failure the field is reset to null, so the next
     * conversion tries again instead of keeping a factory without its configuration.
     */
    private boolean prepareFOP() {

        if (this.fopFactory == null) {
            try {

                this.fopFactory = FopFactory.newInstance();
                // FOP の設定ファイルを読み込む
                this.fopFactory.setUserConfig(new File(JXConfiguration.FOP_XCONF_PATH));
            } catch (Exception e) {

                // A failure to create the factory or to read the configuration shows a warning
                // dialog, then broadcasts the message and the exception to every frame.
                String message = JXPropertyDepository.getInstance().getString("line", "fop_preparation_failed");

                JOptionPane.showMessageDialog(null,
                        message,
                        "",
                        JOptionPane.WARNING_MESSAGE,
                        JXIconDepository.getInstance().getIcon("48px", ""));

                this.printMessage(message, true);
                this.printMessage(e, true);

                this.fopFactory = null;
            } catch (ExceptionInInitializerError error) {
                // An error raised while a FOP class initialises is reported only as the cause's
                // stack trace on standard error, with no dialog and no frame message.
                error.getCause().printStackTrace();
                this.fopFactory = null;
            }
        }

        // The result depends only on the field, so once a call has succeeded, every later call
        // returns true at once without touching FOP again.
        if (this.fopFactory != null) {
            return true;
        } else {
            return false;
        }
    }

    public DocumentBuilderFactory getDocumentBuilderFactory() {
        return this.dbFactory;
    }

    public TransformerFactory getTransformerFactory() {

        return this.tFactory;
    }

    public JXErrorListener getErrorListener() {

        return this.errorListener;
    }

    /**
     * Null until a conversion has run prepareFOP successfully.
     */
    public FopFactory getFopFactory() {
        return fopFactory;
    }

    /**
     * Delegates to the preset manager, so callers see whatever map it holds after its latest read.
     */
    public TreeMap getPresets() {
        return this.presetManager.getPresets();
    }

    public boolean isInit() {
        return this.init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    /**
     * Runs in four passes over the frames. The first prints a start message and the preset files
     * are then reread. Only if reading succeeds does each frame reload its presets, followed by a
     * success message. When readPresetFiles returns false, every frame gets the failure line and
     * nothing is reloaded, so the frames keep their earlier presets.
     */
    public void reloadPresets() {

        JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

        // プリセットの再読み込みの開始を表示
        Iterator iterator = this.frames.iterator();
        while (iterator.hasNext()) {

            JXFrame frame = (JXFrame) iterator.next();
            frame.printMessage(propertyDepository.getString("line", "reload_preset_start"));
        }

        // The true branch is empty; only a false result changes the flow here.
        if (this.presetManager.readPresetFiles()) {
        } else {

            // 失敗したことを表示
            iterator = this.frames.iterator();
            while (iterator.hasNext()) {

                JXFrame frame = (JXFrame) iterator.next();
                frame.printMessage(propertyDepository.getString("line", "reload_preset_failure"));
            }

            return;
        }

        // フレーム内のプリセットを再度ロード
        iterator = this.frames.iterator();
        while (iterator.hasNext()) {
            JXFrame frame = (JXFrame) iterator.next();
            frame.reloadPresets();
        }

        // 成功したことを表示
        iterator = this.frames.iterator();
        while (iterator.hasNext()) {

            JXFrame frame = (JXFrame) iterator.next();
            frame.printMessage(propertyDepository.getString("line", "reload_preset_success"));
        }
    }

    /**
     * Both save methods pass the frame whose current settings are to be written straight to the
     * preset manager.
     */
    public void savePresetFile(JXFrame frame) {
        this.presetManager.savePresetFile(frame);
    }

    public void saveAsPresetFile(JXFrame frame) {
        this.presetManager.saveAsPresetFile(frame);
    }

    // フレームを作成
    public void createFrame() {

        // The frame is added to the set before the menu update, so the update counts it. Creating
        // the third frame makes the size 3, and the create-frame items then turn off in every
        // frame. The new frame becomes the active one only after its GUI has been shown.
        JXFrame frame = new JXFrame();

        // すべてのフレームを保持
        this.frames.add(frame);

        frame.createAndShowGUI();

        // すべてのフレームについてプリセットの状態を更新
        this.updateMenuAndToolBarState();

        // 生成した直後のフレームは、アクティブなフレーム
        this.activeFrame = frame;
    }

    /**
     * Recomputes, frame by frame, which conversion actions are available. Each frame's result
     * comes from the output types of its current preset and from the configured FO processor type.
     * No frames are added or removed here.
     */
    public void updateMenuAndToolBarState() {

        if (this.frames != null) {

            // メニューやツールバーの活性/非活性を更新
            JXConfiguration configuration = JXConfiguration.getInstance();

            // 使用可能な FO プロセッサーの種類を取得
            int fopType = configuration.getFormattingObjectsProcessorType();

            Iterator iterator = this.frames.iterator();
            while (iterator.hasNext()) {

                // Menu items and toolbar buttons are set for this frame only, from its own preset.
                JXFrame frame = (JXFrame) iterator.next();

                // 個別のフレームのプリセットの状態を更新

                // そのフレームで選択されているプリセットが指定された出力形式を取得
                HashSet outputTypeSet = this.presetManager.getOutputTypeSet(frame.getCurrentPresetPath());

                // For example, a preset listing xml and epub enables XML2XML and XML2EPUB but
                // disables all five FO actions. A preset listing nothing enables the FO actions
                // and disables XML2XML and XML2EPUB.
                if (outputTypeSet.contains("xml")) {
                    frame.setMenuItemEnabled(JXFrame.XML2XML, true);
                } else {
                    frame.setMenuItemEnabled(JXFrame.XML2XML, false);
                }

                // An empty output set is treated like xsl-fo, so a preset that names no output
                // type still offers the three FO-based PDF actions.
                if (outputTypeSet.contains("xsl-fo") || outputTypeSet.isEmpty()) {

                    frame.setMenuItemEnabled(JXFrame.XML2FO, true);
                    frame.setToolBarItemEnabled("tool_bar_xml2fo_button", true);

                    frame.setMenuItemEnabled(JXFrame.XML2PDF, true);
                    frame.setToolBarItemEnabled("tool_bar_xml2pdf_button", true);

                    frame.setMenuItemEnabled(JXFrame.FO2PDF, true);
                    frame.setToolBarItemEnabled("tool_bar_fo2pdf_button", true);

                    // AWT と RTF への出力は FOP を使う場合のみ
                    if (fopType == JXConfiguration.APACHE_FOP) {
                        frame.setMenuItemEnabled(JXFrame.FO2AWT, true);
                        frame.setToolBarItemEnabled("tool_bar_fo2awt_button", true);

                        frame.setMenuItemEnabled(JXFrame.FO2RTF, true);
                        frame.setToolBarItemEnabled("tool_bar_fo2rtf_button", true);
                    } else {

                        // Any processor type other than APACHE_FOP disables the AWT and RTF
                        // actions while the PDF actions stay on.
                        frame.setMenuItemEnabled(JXFrame.FO2AWT, false);
                        frame.setToolBarItemEnabled("tool_bar_fo2awt_button", false);

                        frame.setMenuItemEnabled(JXFrame.FO2RTF, false);
                        frame.setToolBarItemEnabled("tool_bar_fo2rtf_button", false);
                    }
                } else {

                    frame.setMenuItemEnabled(JXFrame.XML2FO, false);
                    frame.setToolBarItemEnabled("tool_bar_xml2fo_button", false);

                    frame.setMenuItemEnabled(JXFrame.XML2PDF, false);
                    frame.setToolBarItemEnabled("tool_bar_xml2pdf_button", false);

                    frame.setMenuItemEnabled(JXFrame.FO2PDF, false);
                    frame.setToolBarItemEnabled("tool_bar_fo2pdf_button", false);

                    frame.setMenuItemEnabled(JXFrame.FO2AWT, false);
                    frame.setToolBarItemEnabled("tool_bar_fo2awt_button", false);

                    frame.setMenuItemEnabled(JXFrame.FO2RTF, false);
                    frame.setToolBarItemEnabled("tool_bar_fo2rtf_button", false);
                }

                if (outputTypeSet.contains("epub")) {
                    frame.setMenuItemEnabled(JXFrame.XML2EPUB, true);
                    frame.setToolBarItemEnabled("tool_bar_xml2epub_button", true);
                } else {
                    frame.setMenuItemEnabled(JXFrame.XML2EPUB, false);
                    frame.setToolBarItemEnabled("tool_bar_xml2epub_button", false);
                }

                // フレームの数の上限は 3
                frame.setMenuItemEnabled(JXFrame.CREATE_FRAME, this.frames.size() < 3);
                // The menu item is set on this frame only. The toolbar button goes through the
                // controller's own setToolBarItemEnabled, which sets it on every frame in the set,
                // so each pass of the loop repeats it for all frames. With two frames the button
                // is on; with three it is off.
                this.setToolBarItemEnabled("tool_bar_create_frame_button", (this.frames.size() < 3));
            }
        }
    }

    /**
     * Returns the controller's own set rather than a copy. Changes made through it change which
     * frames broadcasts and menu updates reach.
     */
    public Set getFrames() {
        return this.frames;
    }

    // XML を XML へ変換
    // args: 対象のフレーム
    public synchronized void xml2xml(JXFrame frame) {

        // Runs an XML-to-XML transform for one frame. It picks an input file, picks an output
        // file, reads the preset values for the xml output type, then runs a JXXsltProcess with
        // the temporary xml stylesheet. Every conversion method of this class is synchronized on
        // the controller, so only one runs at a time and a second request waits until the first
        // returns.
        JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

        // アクティブフレームを更新
        this.activeFrame = frame;

        // 変換元のパスと出力先のパスを保持
        String sourceXmlFilePath = null;
        String outputXmlFilePath = null;

        // プロパティを取得
        JXConfiguration configuration = JXConfiguration.getInstance();

        // Cancelling leaves the path null. Any exception here is printed to the frame. If the
        // exception comes from saving the configuration after the path was set, the path stays set
        // and the conversion goes on.
        try {

            // 入力ファイルを選択するためのダイアログ
            JFileChooser fc = new JFileChooser();
            fc.addChoosableFileFilter(new JXFileFilter("xml", propertyDepository.getString("label", "file_filter_xml")));
            fc.setDialogTitle(propertyDepository.getString("label", "choose_input_xml2xml_title"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setCurrentDirectory(new File(configuration.getFileChooserLoadDirectory()));

            if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
                // JFileChooser をキャンセルした場合は、この時点で処理を抜ける
            } else {
                sourceXmlFilePath = fc.getSelectedFile().getCanonicalPath();
                // 選択されたファイルのディレクトリをプロパティ値として設定
                configuration.setFileChooserLoadDirectory(FileUtility.getDirectoryPath(sourceXmlFilePath));
                // プロパティ値を保存
                configuration.saveConfiguration();
            }

        } catch (Exception e) {
            frame.printMessage(propertyDepository.getString("line", "input_xml2xml_failure"));
            frame.printMessage(e);
        }

        // ソース XML のパスが存在しなければ、ここで処理を終了
        if (sourceXmlFilePath == null) {
            return;
        }

        try {
            JFileChooser fc = new JFileChooser();

            // 出力ファイルの拡張子には、テキストと XML の両方を使用可
            JXFileFilter[] filter = new JXFileFilter[]{
                new JXFileFilter("txt", propertyDepository.getString("label", "file_filter_text")),
                new JXFileFilter("xml", propertyDepository.getString("label", "file_filter_xml"))
            };

            for (int i = 0; i < filter.length; i++) {
                fc.addChoosableFileFilter(filter[i]);
            }

            fc.setDialogTitle(propertyDepository.getString("label", "choose_output_xml2xml_title"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setCurrentDirectory(new File(configuration.getFileChooserSaveDirectory()));

            if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
                //  JFileChooser をキャンセルした場合は、この時点で処理を抜ける
            } else {
                outputXmlFilePath = fc.getSelectedFile().getCanonicalPath();
                // 拡張子が無ければ加える
                outputXmlFilePath = FileUtility.appendExtention(outputXmlFilePath, "xml");
                // 選択されたファイルのディレクトリをプロパティ値として設定
                configuration.setFileChooserSaveDirectory(FileUtility.getDirectoryPath(outputXmlFilePath));
                // プロパティ値を保存
                configuration.saveConfiguration();
            }

        } catch (Exception e) {
            frame.printMessage(propertyDepository.getString("line", "output_xml2xml_failure"));
            frame.printMessage(e);
        }

        // Hides the waiting window before returning, even though this method has not shown it yet.
        if (sourceXmlFilePath == null || outputXmlFilePath == null) {
            // この時点で処理を終了
            JXWaitingFrame.getInstance().setVisible(frame, false);
            return;
        }

        // スタイルシートやプロセッサーに設定する値をプリセットから取得
        HashMap temporarySettings = this.presetManager.getValuesFromPreset(frame, "xml", false);

        // 確認用表示
        frame.printMessage(propertyDepository.getString("line", "xml2xml_start"));
        frame.printMessage(propertyDepository.getString("line", "input_xml2xml") + sourceXmlFilePath);
        frame.printMessage(propertyDepository.getString("line", "output_xml2xml") + outputXmlFilePath);
        frame.printMessage(propertyDepository.getString("line", "stylesheet_xml2xml") + configuration.getStyleSheetFile4xml());

        frame.refresh();

        // 待機ウィンドウを表示
        JXWaitingFrame.getInstance().setVisible(frame, true);

        // 変換処理の実行
        JXXsltProcess proc = new JXXsltProcess();
        proc.setTransformerFactory(this.tFactory);
        proc.setErrorListener(this.errorListener);
        proc.setInputPath(sourceXmlFilePath);
        proc.setStyleSheetFilePath(configuration.getTemporaryStyleSheetFile("xml"));
        proc.setOutputPath(outputXmlFilePath);

        // The preset's encoding is applied only when the key exists and its value is non-empty;
        // otherwise setEncoding is never called.
        if (temporarySettings.containsKey("output_encoding")) {
            String encoding = (String) temporarySettings.get("output_encoding");
            if (encoding != null && encoding.length() > 0) {
                proc.setEncoding(encoding);
            }
        }

        // Indent becomes true only when the whole value matches PATTERN_YES_OR_TRUE, because
        // matches() requires the full string to match. Any other text gives false.
        if (temporarySettings.containsKey("output_indent")) {
            String indent = (String) temporarySettings.get("output_indent");
            proc.setIndent(PatternUtility.PATTERN_YES_OR_TRUE.matcher(indent).matches());
        }

        // The transform runs on its own thread, but join makes this method wait for it, so the
        // method returns only after the work ends. The finally block hides the waiting window
        // whether join returns normally or is interrupted.
        Thread t = new Thread(proc);
        t.start();
        try {
            t.join();

        } catch (InterruptedException ie) {
            frame.printMessage(ie);

        } finally {
            JXWaitingFrame.getInstance().setVisible(frame, false);
        }

        // Success prints the elapsed time from getExecTime in milliseconds. Failure prints the
        // stored Throwable, if there is one, before the failure line.
        if (proc.isSuccess()) {
            frame.printMessage("\n" + propertyDepository.getString("line", "xml2xml_success") + " (" + proc.getExecTime() + " msec)\n");
        } else {

            Throwable occurrence = proc.getOccurrence();
            if (occurrence != null) {
                frame.printMessage(occurrence.toString());
            }

            frame.printMessage("\n" + propertyDepository.getString("line", "xml2xml_failure") + "\n");
        }

        // メモリの開放
        proc = null;
    }

    // XML を XSL-FO へ変換
    // args: 対象のフレーム
    public synchronized void xml2fo(JXFrame frame) {

        // Same dialog flow as xml2xml, but it writes XSL-FO with the xsl-fo temporary stylesheet.
        // When APACHE_FOP is configured, prepareFOP must succeed before any dialog is shown, even
        // though this method runs only an XSLT process.
        JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

        // アクティブフレームを更新
        this.activeFrame = frame;

        // 変換元のパスと出力先のパスを保持
        String xmlFilePath = null;
        String foFilePath = null;

        // プロパティを取得
        JXConfiguration configuration = JXConfiguration.getInstance();

        if (configuration.getFormattingObjectsProcessorType() == JXConfiguration.APACHE_FOP) {
            // FOP を実行する準備
            if (!this.prepareFOP()) {
                return;
            }
        }

        try {
            // 入力ファイルを選択するためのダイアログ
            JFileChooser fc = new JFileChooser();
            fc.addChoosableFileFilter(new JXFileFilter("xml", propertyDepository.getString("label", "file_filter_xml")));
            fc.setDialogTitle(propertyDepository.getString("label", "choose_input_xml2fo_title"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setCurrentDirectory(new File(configuration.getFileChooserLoadDirectory()));

            if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
                // JFileChooser をキャンセルした場合は、この時点で処理を抜ける
            } else {
                xmlFilePath = fc.getSelectedFile().getCanonicalPath();
                // 選択されたファイルのディレクトリをプロパティ値として設定
                configuration.setFileChooserLoadDirectory(FileUtility.getDirectoryPath(xmlFilePath));
                // プロパティ値を保存
                configuration.saveConfiguration();
            }

        } catch (Exception e) {
            frame.printMessage(propertyDepository.getString("line", "input_xml2fo_failure"));
            frame.printMessage(e);
        }

        // 入力 XML のファイルパスが存在しなければ、ここで処理を終了
        if (xmlFilePath == null) {
            return;
        }

        try {
            // 出力ファイルを選択するためのダイアログ
            JFileChooser fc = new JFileChooser();
            JXFileFilter[] filter = new JXFileFilter[]{
                new JXFileFilter("xml", propertyDepository.getString("label", "file_filter_xml")),
                new JXFileFilter("fo", propertyDepository.getString("label", "file_filter_fo"))
            };

            for (int i = 0; i < filter.length; i++) {
                fc.addChoosableFileFilter(filter[i]);
            }

            fc.setDialogTitle(propertyDepository.getString("label", "choose_output_xml2fo_title"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setCurrentDirectory(new File(configuration.getFileChooserSaveDirectory()));

            if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
                // JFileChooser をキャンセルした場合は、この時点で処理を抜ける
            } else {

                foFilePath = fc.getSelectedFile().getCanonicalPath();
                // 拡張子が無ければ加える
                foFilePath = FileUtility.appendExtention(foFilePath, "fo");
                // 選択されたファイルのディレクトリをプロパティ値として設定
                configuration.setFileChooserSaveDirectory(FileUtility.getDirectoryPath(foFilePath));
                // プロパティ値を保存
                configuration.saveConfiguration();
            }

        } catch (Exception e) {
            frame.printMessage(propertyDepository.getString("line", "output_xml2fo_failure"));
            frame.printMessage(e);
        }

        if (xmlFilePath == null || foFilePath == null) {
            // この時点で処理を終了
            JXWaitingFrame.getInstance().setVisible(frame, false);
            return;
        }

        // スタイルシートやプロセッサーに設定する値をプリセットから取得
        this.presetManager.getValuesFromPreset(frame, "xsl-fo", false);

        // 確認用表示
        frame.printMessage(propertyDepository.getString("line", "xml2fo_start"));
        // The preset values fetched just above are not kept. Unlike xml2pdf, no output options
        // reach this process.
        frame.printMessage(propertyDepository.getString("line", "input_xml2fo") + xmlFilePath);
        frame.printMessage(propertyDepository.getString("line", "output_xml2fo") + foFilePath);
        frame.printMessage(propertyDepository.getString("line", "stylesheet_xml2fo") + configuration.getStyleSheetFile4xslFo());

        frame.refresh();

        // 待機ウィンドウを表示
        JXWaitingFrame.getInstance().setVisible(frame, true);

        // 変換処理の実行
        JXXsltProcess proc = new JXXsltProcess();
        // The process receives the transformer factory and the listener but no FOP factory.
        proc.setTransformerFactory(this.tFactory);
        proc.setErrorListener(this.errorListener);
        proc.setInputPath(xmlFilePath);
        proc.setStyleSheetFilePath(configuration.getTemporaryStyleSheetFile("xsl-fo"));
        proc.setOutputPath(foFilePath);

        Thread t = new Thread(proc);
        t.start();
        try {
            t.join();

        } catch (InterruptedException ie) {
            frame.printMessage(ie);

        } finally {
            JXWaitingFrame.getInstance().setVisible(frame, false);
        }

        if (proc.isSuccess()) {
            frame.printMessage("\n" + propertyDepository.getString("line", "xml2fo_success") + " (" + proc.getExecTime() + " msec)\n");
        } else {

            Throwable occurrence = proc.getOccurrence();
            if (occurrence != null) {
                frame.printMessage(occurrence.toString());
            }

            frame.printMessage("\n" + propertyDepository.getString("line", "xml2fo_failure") + "\n");
        }

        // メモリの開放
        proc = null;
    }

    // XML を PDF へ変換
    // args: 対象のフレーム
    public synchronized void xml2pdf(JXFrame frame) {

        // Transforms XML to XSL-FO and formats the result to PDF with the configured processor.
        // Both checks run before any dialog, so a failed FOP setup or a missing jar ends the
        // method without asking for files. The FOP check comes even before activeFrame is updated,
        // so a FOP failure leaves the active frame unchanged.
        JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

        // FOP を利用した XSL-FO 文書の処理を行なう場合のみに行なう
        // プロパティを取得
        JXConfiguration configuration = JXConfiguration.getInstance();
        if (configuration.getFormattingObjectsProcessorType() == JXConfiguration.APACHE_FOP) {

            // FOP を実行する準備
            if (!this.prepareFOP()) {
                return;
            }
        }

        // アクティブフレームを更新
        this.activeFrame = frame;

        // 変換元のパスと出力先のパスを保持
        String xmlFilePath = null;
        String pdfFilePath = null;

        // AH Formatter の Java インターフェースを使う場合は、XfoJavaCtl.jar が classpath として追加されているかを確認
        if (configuration.getFormattingObjectsProcessorType() == JXConfiguration.ANTENNA_HOUSE_XSL_FORMATTER_JAVA
                && !ClassPathUtility.containsClassPath("XfoJavaCtl.jar")) {

            frame.printMessage(propertyDepository.getString("line", "xfo_java_ctl_not_found"));
            return;
        }

        try {

            // 入力ファイルを選択するためのダイアログ
            JFileChooser fc = new JFileChooser();
            fc.addChoosableFileFilter(new JXFileFilter("xml", propertyDepository.getString("label", "file_filter_xml")));
            fc.setDialogTitle(propertyDepository.getString("label", "choose_input_xml2pdf_title"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setCurrentDirectory(new File(configuration.getFileChooserLoadDirectory()));

            if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
                // JFileChooser をキャンセルした場合は、この時点で処理を抜ける
            } else {
                xmlFilePath = fc.getSelectedFile().getCanonicalPath();
                // 選択されたファイルのディレクトリをプロパティ値として設定
                configuration.setFileChooserLoadDirectory(FileUtility.getDirectoryPath(xmlFilePath));
                // プロパティ値を保存
                configuration.saveConfiguration();
            }

        } catch (Exception e) {
            frame.printMessage(propertyDepository.getString("line", "input_xml2pdf_failure"));
            frame.printMessage(e);
        }

        // 入力 XML のファイルパスが存在しなければ、ここで処理を終了
        if (xmlFilePath == null) {
            return;
        }

        try {

            // 出力ファイルを選択するためのダイアログ
            JFileChooser fc = new JFileChooser();
            fc.addChoosableFileFilter(new JXFileFilter("pdf", propertyDepository.getString("label", "file_filter_pdf")));
            fc.setDialogTitle(propertyDepository.getString("label", "choose_output_xml2pdf_title"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setCurrentDirectory(new File(configuration.getFileChooserSaveDirectory()));

            if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
                // JFileChooser をキャンセルした場合は、この時点で処理を抜ける
            } else {

                pdfFilePath = fc.getSelectedFile().getCanonicalPath();
                // 拡張子が無ければ加える
                pdfFilePath = FileUtility.appendExtention(pdfFilePath, "pdf");
                // 選択されたファイルのディレクトリをプロパティ値として設定
                configuration.setFileChooserSaveDirectory(FileUtility.getDirectoryPath(pdfFilePath));
                // プロパティ値を保存
                configuration.saveConfiguration();
            }

        } catch (Exception e) {
            frame.printMessage(propertyDepository.getString("line", "output_xml2pdf_failure"));
            frame.printMessage(e);
        }

        if (xmlFilePath == null || pdfFilePath == null) {
            // この時点で処理を終了
            JXWaitingFrame.getInstance().setVisible(frame, false);
            return;
        }

        // スタイルシートやプロセッサーに設定する値をプリセットから取得
        HashMap temporarySettings = this.presetManager.getValuesFromPreset(frame, "xsl-fo", false);

        // 確認用表示
        frame.printMessage(propertyDepository.getString("line", "xml2pdf_start"));
        frame.printMessage(propertyDepository.getString("line", "input_xml2pdf") + xmlFilePath);
        frame.printMessage(propertyDepository.getString("line", "output_xml2pdf") + pdfFilePath);
        frame.printMessage(propertyDepository.getString("line", "stylesheet_xml2pdf") + configuration.getStyleSheetFile4xslFo());

        // 変換処理の実行
        JXAbstractXsltProcess proc = null;
        // The processor type chooses the process class. Every value other than the two XF types
        // falls to the FOP process, which receives the fopFactory field. That field is null unless
        // prepareFOP has succeeded in this or an earlier call.
        int foProcessor = configuration.getFormattingObjectsProcessorType();

        switch (foProcessor) {
            case JXConfiguration.ANTENNA_HOUSE_XSL_FORMATTER:
                frame.printMessage(propertyDepository.getString("line", "ah_formatter_dir_xml2pdf")
                        + configuration.getXslFormatterDirectory() + "\n");
                proc = new JXXml2pdfXFProcess();
                break;

            case JXConfiguration.ANTENNA_HOUSE_XSL_FORMATTER_JAVA:
                frame.printMessage(propertyDepository.getString("line", "ah_formatter_dir_xml2pdf")
                        + configuration.getXslFormatterDirectory() + "\n");
                proc = new JXXml2pdfXFjProcess();
                break;

            default:
                frame.printMessage(propertyDepository.getString("line", "fop_conf_file_xml2pdf")
                        + JXConfiguration.FOP_XCONF_PATH + "\n");
                proc = new JXXml2pdfFOPProcess();
                ((JXXml2pdfFOPProcess) proc).setFopFactory(this.fopFactory);
                break;
        }

        frame.refresh();

        // 待機ウィンドウを表示
        JXWaitingFrame.getInstance().setVisible(frame, true);

        // Whichever branch built it, every process gets the same factory, listener, paths and
        // preset map as output options, plus the temporary xsl-fo stylesheet.
        proc.setTransformerFactory(this.tFactory);
        proc.setErrorListener(this.errorListener);
        proc.setInputPath(xmlFilePath);
        proc.setStyleSheetFilePath(configuration.getTemporaryStyleSheetFile("xsl-fo"));
        proc.setOutputPath(pdfFilePath);
        proc.setOutOptions(temporarySettings);

        Thread t = new Thread(proc);
        t.start();
        try {
            t.join();

        } catch (InterruptedException ie) {
            frame.printMessage(ie);

        } finally {
            JXWaitingFrame.getInstance().setVisible(frame, false);
        }

        // On success the PDF may be opened, depending on the configuration. On failure, an
        // XF-based process also prints the command it tried to run.
        if (proc.isSuccess()) {

            frame.printMessage("\n" + propertyDepository.getString("line", "xml2pdf_success") + " (" + proc.getExecTime() + " msec)\n");

            // PDF ファイルを開くかどうかの処理
            openPdfFile(pdfFilePath, frame);

        } else {

            Throwable occurrence = proc.getOccurrence();
            if (occurrence != null) {
                frame.printMessage(occurrence.toString());
            }

            frame.printMessage("\n" + propertyDepository.getString("line", "xml2pdf_failure") + "\n");

            // AH Formatter の場合には、実行しようとしたコマンドも表示
            if (proc instanceof JXAbstractXFProcess) {
                frame.printMessage("\n" + propertyDepository.getString("line", "ah_formatter_command")
                        + ((JXAbstractXFProcess) proc).getCommand()
                        + "\n");
            }
        }

        // メモリの開放
        proc = null;
    }

    // XSL-FO を PDF へ変換
    // args: 対象のフレーム
    public synchronized void fo2pdf(JXFrame frame) {

        // Formats an existing FO file to PDF with no stylesheet step. The preconditions are the
        // same as in xml2pdf, but getValuesFromPreset is called with true as its last argument and
        // no stylesheet path is set on the process.
        JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

        // プロパティを取得
        JXConfiguration configuration = JXConfiguration.getInstance();

        // FOP を利用した XSL-FO 文書の処理を行なう場合のみに行なう
        if (configuration.getFormattingObjectsProcessorType() == JXConfiguration.APACHE_FOP) {

            // FOP を実行する準備
            if (!this.prepareFOP()) {
                return;
            }
        }

        // アクティブフレームを更新
        this.activeFrame = frame;

        // 変換元のパスと出力先のパスを保持
        String foFilePath = null;
        String pdfFilePath = null;

        // AH Formatter の Java インターフェースを使う場合は、XfoJavaCtl.jar が classpath として追加されているかを確認
        if (configuration.getFormattingObjectsProcessorType() == JXConfiguration.ANTENNA_HOUSE_XSL_FORMATTER_JAVA
                && !ClassPathUtility.containsClassPath("XfoJavaCtl.jar")) {

            frame.printMessage(propertyDepository.getString("line", "xfo_java_ctl_not_found"));
            return;
        }

        try {
            // 入力ファイルを選択するためのダイアログ
            JFileChooser fc = new JFileChooser();
            JXFileFilter[] filter = new JXFileFilter[]{
                new JXFileFilter("xml", propertyDepository.getString("label", "file_filter_xml")),
                new JXFileFilter("fo", propertyDepository.getString("label", "file_filter_fo"))
            };

            for (int i = 0; i < filter.length; i++) {
                fc.addChoosableFileFilter(filter[i]);
            }

            fc.setDialogTitle(propertyDepository.getString("label", "choose_input_fo2pdf_title"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setCurrentDirectory(new File(configuration.getFileChooserLoadDirectory()));

            if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
                // JFileChooser をキャンセルした場合は、この時点で処理を抜ける
            } else {
                foFilePath = fc.getSelectedFile().getCanonicalPath();
                // 選択されたファイルのディレクトリをプロパティ値として設定
                configuration.setFileChooserLoadDirectory(FileUtility.getDirectoryPath(foFilePath));
                // プロパティ値を保存
                configuration.saveConfiguration();
            }

        } catch (Exception e) {
            frame.printMessage(propertyDepository.getString("line", "input_fo2pdf_failure"));
            frame.printMessage(e);
        }

        // 入力文書のファイルパスが存在しなければ、ここで処理を終了
        if (foFilePath == null) {
            return;
        }

        try {

            // 出力ファイルを選択するためのダイアログ
            JFileChooser fc = new JFileChooser();
            fc.addChoosableFileFilter(new JXFileFilter("pdf", propertyDepository.getString("label", "file_filter_pdf")));
            fc.setDialogTitle(propertyDepository.getString("label", "choose_output_fo2pdf_title"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setCurrentDirectory(new File(configuration.getFileChooserSaveDirectory()));

            if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
                // JFileChooser をキャンセルした場合は、この時点で処理を抜ける
            } else {
                pdfFilePath = fc.getSelectedFile().getCanonicalPath();
                // 拡張子が無ければ加える
                pdfFilePath = FileUtility.appendExtention(pdfFilePath, "pdf");
                // 選択されたファイルのディレクトリをプロパティ値として設定
                configuration.setFileChooserSaveDirectory(FileUtility.getDirectoryPath(pdfFilePath));
                // プロパティ値を保存
                configuration.saveConfiguration();
            }

        } catch (Exception e) {
            frame.printMessage(propertyDepository.getString("line", "output_fo2pdf_failure"));
            frame.printMessage(e);
        }

        if (foFilePath == null || pdfFilePath == null) {
            // この時点で処理を終了
            JXWaitingFrame.getInstance().setVisible(frame, false);
            return;
        }

        // スタイルシートやプロセッサーに設定する値をプリセットから取得
        HashMap temporarySettings = this.presetManager.getValuesFromPreset(frame, "xsl-fo", true);

        // 確認用表示
        frame.printMessage(propertyDepository.getString("line", "fo2pdf_start"));
        frame.printMessage(propertyDepository.getString("line", "input_fo2pdf") + foFilePath);
        // No stylesheet line is printed, because the input is already FO.
        frame.printMessage(propertyDepository.getString("line", "output_fo2pdf") + pdfFilePath);

        frame.refresh();

        // 待機ウィンドウを表示
        JXWaitingFrame.getInstance().setVisible(frame, true);

        // 変換処理の実行
        JXAbstractXsltProcess proc = null;
        int foProcessor = configuration.getFormattingObjectsProcessorType();

        // Only the FOP branch receives the transformer factory and the error listener. The two XF
        // processes get only the input path, the output path and the options.
        switch (foProcessor) {
            case JXConfiguration.ANTENNA_HOUSE_XSL_FORMATTER:
                frame.printMessage(propertyDepository.getString("line", "ah_formatter_dir_fo2pdf")
                        + configuration.getXslFormatterDirectory() + "\n");
                proc = new JXFo2pdfXFProcess();
                break;

            case JXConfiguration.ANTENNA_HOUSE_XSL_FORMATTER_JAVA:
                frame.printMessage(propertyDepository.getString("line", "ah_formatter_dir_fo2pdf")
                        + configuration.getXslFormatterDirectory() + "\n");
                proc = new JXFo2pdfXFjProcess();
                break;

            default:
                frame.printMessage(propertyDepository.getString("line", "fop_conf_file_fo2pdf")
                        + JXConfiguration.FOP_XCONF_PATH + "\n");
                proc = new JXFo2pdfFOPProcess();
                ((JXFo2pdfFOPProcess) proc).setFopFactory(this.fopFactory);
                proc.setTransformerFactory(this.tFactory);
                proc.setErrorListener(this.errorListener);
                break;
        }

        proc.setInputPath(foFilePath);
        proc.setOutputPath(pdfFilePath);
        proc.setOutOptions(temporarySettings);

        Thread t = new Thread(proc);
        t.start();
        try {
            t.join();

        } catch (InterruptedException ie) {
            frame.printMessage(ie);

        } finally {
            JXWaitingFrame.getInstance().setVisible(frame, false);
        }

        if (proc.isSuccess()) {

            frame.printMessage("\n" + propertyDepository.getString("line", "fo2pdf_success") + " (" + proc.getExecTime() + " msec)\n");

            // PDF ファイルを開くかどうかの処理
            this.openPdfFile(pdfFilePath, frame);

        } else {
            Throwable occurrence = proc.getOccurrence();
            if (occurrence != null) {
                frame.printMessage(occurrence.toString());
            }

            frame.printMessage("\n" + propertyDepository.getString("line", "fo2pdf_failure") + "\n");

            // AH Formatter の場合には、実行しようとしたコマンドも表示
            if (proc instanceof JXAbstractXFProcess) {
                frame.printMessage("\n" + propertyDepository.getString("line", "ah_formatter_command")
                        + ((JXAbstractXFProcess) proc).getCommand()
                        + "\n");
            }
        }

        // メモリの開放
        proc = null;
    }

    // XSL-FO を RTF へ変換
    // args: 対象のフレーム
    public synchronized void fo2rtf(JXFrame frame) {

        // Always builds a FOP RTF process, whatever processor type is configured. prepareFOP runs
        // only for APACHE_FOP, and updateMenuAndToolBarState enables this action only in that
        // case. No preset values are read, so no output options are passed.
        JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

        // プロパティを取得
        JXConfiguration configuration = JXConfiguration.getInstance();
        if (configuration.getFormattingObjectsProcessorType() == JXConfiguration.APACHE_FOP) {

            // FOP を実行する準備
            if (!this.prepareFOP()) {
                return;
            }
        }

        // アクティブフレームを更新
        this.activeFrame = frame;

        // 変換元のパスと出力先のパスを保持
        String foFilePath = null;
        String rtfFilePath = null;

        try {
            // 入力ファイルを選択するためのダイアログ
            JFileChooser fc = new JFileChooser();
            JXFileFilter[] filter = new JXFileFilter[]{
                new JXFileFilter("xml", propertyDepository.getString("label", "file_filter_xml")),
                new JXFileFilter("fo", propertyDepository.getString("label", "file_filter_fo"))
            };

            for (int i = 0; i < filter.length; i++) {
                fc.addChoosableFileFilter(filter[i]);
            }

            fc.setDialogTitle(propertyDepository.getString("label", "choose_input_fo2rtf_title"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setCurrentDirectory(new File(configuration.getFileChooserLoadDirectory()));

            if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
                // JFileChooser をキャンセルした場合は、この時点で処理を抜ける
            } else {
                foFilePath = fc.getSelectedFile().getCanonicalPath();
                // 選択されたファイルのディレクトリをプロパティ値として設定
                configuration.setFileChooserLoadDirectory(FileUtility.getDirectoryPath(foFilePath));
                // プロパティ値を保存
                configuration.saveConfiguration();
            }

        } catch (Exception e) {
            frame.printMessage(propertyDepository.getString("line", "input_fo2rtf_failure"));
            frame.printMessage(e);
        }

        // 入力文書のファイルパスが存在しなければ、ここで処理を終了
        if (foFilePath == null) {
            return;
        }

        try {
            // 出力ファイルを選択するためのダイアログ
            JFileChooser fc = new JFileChooser();

            // 出力ファイルの拡張子にはテキストと RTF を指定することが可
            JXFileFilter[] filter = new JXFileFilter[]{
                new JXFileFilter("txt", propertyDepository.getString("label", "file_filter_text")),
                new JXFileFilter("rtf", propertyDepository.getString("label", "file_filter_rtf"))
            };

            for (int i = 0; i < filter.length; i++) {
                fc.addChoosableFileFilter(filter[i]);
            }

            fc.setDialogTitle(propertyDepository.getString("label", "choose_output_fo2rtf_title"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setCurrentDirectory(new File(configuration.getFileChooserSaveDirectory()));

            if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
                // JFileChooser をキャンセルした場合は、この時点で処理を抜ける
            } else {
                rtfFilePath = fc.getSelectedFile().getCanonicalPath();
                // 拡張子が無ければ加える
                rtfFilePath = FileUtility.appendExtention(rtfFilePath, "rtf");
                // 選択されたファイルのディレクトリをプロパティ値として設定
                configuration.setFileChooserSaveDirectory(FileUtility.getDirectoryPath(rtfFilePath));
                // プロパティ値を保存
                configuration.saveConfiguration();
            }

        } catch (Exception e) {
            frame.printMessage(propertyDepository.getString("line", "output_fo2rtf_failure"));
            frame.printMessage(e);
        }

        if (foFilePath == null || rtfFilePath == null) {
            // この時点で処理を終了
            JXWaitingFrame.getInstance().setVisible(frame, false);
            return;
        }

        // 確認用表示
        frame.printMessage(propertyDepository.getString("line", "fo2rtf_start"));
        frame.printMessage(propertyDepository.getString("line", "input_fo2rtf") + foFilePath);
        frame.printMessage(propertyDepository.getString("line", "output_fo2rtf") + rtfFilePath);

        // XSL-FO 文書を RTF 形式へ変換する準備
        frame.printMessage(propertyDepository.getString("line", "fop_conf_file_fo2rtf") + JXConfiguration.FOP_XCONF_PATH + "\n");
        // The FOP factory passed here is whatever prepareFOP left in the field.
        JXFo2rtfFOPProcess proc = new JXFo2rtfFOPProcess();
        proc.setTransformerFactory(this.tFactory);
        proc.setFopFactory(this.fopFactory);
        proc.setErrorListener(this.errorListener);
        proc.setInputPath(foFilePath);
        proc.setOutputPath(rtfFilePath);

        frame.refresh();

        // 待機ウィンドウを表示
        JXWaitingFrame.getInstance().setVisible(frame, true);

        // 変換処理の実行
        Thread t = new Thread(proc);
        t.start();
        try {
            t.join();

        } catch (InterruptedException ie) {
            frame.printMessage(ie);

        } finally {
            JXWaitingFrame.getInstance().setVisible(frame, false);
        }

        // The result is reported as in the other conversions: time on success, stored Throwable
        // and failure line otherwise.
        if (proc.isSuccess()) {
            frame.printMessage("\n" + propertyDepository.getString("line", "fo2rtf_success") + " (" + proc.getExecTime() + " msec)\n");
        } else {

            Throwable occurrence = proc.getOccurrence();
            if (occurrence != null) {
                frame.printMessage(occurrence.toString());
            }

            frame.printMessage("\n" + propertyDepository.getString("line", "fo2rtf_failure") + "\n");
        }

        // メモリの開放
        proc = null;
    }

    // XSL-FO ファイルの内容を AWT コンポーネント上で表示
    // args: 対象のフレーム
    public synchronized void fo2awt(JXFrame frame) {

        // Renders an FO file through FOP's AWT output, so only an input file is asked for and no
        // output path is set. A cancelled input dialog hides the waiting window and returns.
        JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

        // プロパティを取得
        JXConfiguration configuration = JXConfiguration.getInstance();
        if (configuration.getFormattingObjectsProcessorType() == JXConfiguration.APACHE_FOP) {

            // FOP を実行する準備
            if (!this.prepareFOP()) {
                return;
            }
        }

        // アクティブフレームを更新
        this.activeFrame = frame;

        // 変換元のパスを保持
        String foFilePath = null;

        try {
            // 入力ファイルを選択するためのダイアログ
            JFileChooser fc = new JFileChooser();

            JXFileFilter[] filter = new JXFileFilter[]{
                new JXFileFilter("xml", propertyDepository.getString("label", "file_filter_xml")),
                new JXFileFilter("fo", propertyDepository.getString("label", "file_filter_fo"))
            };

            for (int i = 0; i < filter.length; i++) {
                fc.addChoosableFileFilter(filter[i]);
            }

            fc.setDialogTitle(propertyDepository.getString("label", "choose_input_fo2awt_title"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setCurrentDirectory(new File(configuration.getFileChooserLoadDirectory()));

            if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
                // JFileChooser をキャンセルした場合は、この時点で処理を抜ける
            } else {
                foFilePath = fc.getSelectedFile().getCanonicalPath();
                // 選択されたファイルのディレクトリをプロパティ値として設定
                configuration.setFileChooserLoadDirectory(FileUtility.getDirectoryPath(foFilePath));
                // プロパティ値を保存
                configuration.saveConfiguration();
            }

        } catch (Exception e) {
            frame.printMessage(propertyDepository.getString("line", "input_fo2awt_failure"));
            frame.printMessage(e);
        }

        // 入力文書のファイルパスが存在しなければ、ここで処理を終了
        if (foFilePath == null) {
            JXWaitingFrame.getInstance().setVisible(frame, false);
            return;
        }

        // 確認用表示
        frame.printMessage(propertyDepository.getString("line", "fo2awt_start"));
        frame.printMessage(propertyDepository.getString("line", "input_fo2awt") + foFilePath);

        // XSL-FO 文書を AWT 形式へ変換する準備
        frame.printMessage(propertyDepository.getString("line", "fop_conf_file_fo2awt") + JXConfiguration.FOP_XCONF_PATH + "\n");
        frame.refresh();

        // 待機ウィンドウを表示
        JXWaitingFrame.getInstance().setVisible(frame, true);

        // No preset values or output options are read for this display.
        JXFo2awtFOPProcess proc = new JXFo2awtFOPProcess();
        proc.setTransformerFactory(this.tFactory);
        proc.setFopFactory(this.fopFactory);
        proc.setErrorListener(this.errorListener);
        proc.setInputPath(foFilePath);

        Thread t = new Thread(proc);
        t.start();
        try {
            t.join();

        } catch (InterruptedException ie) {
            frame.printMessage(ie);

        } finally {
            JXWaitingFrame.getInstance().setVisible(frame, false);
        }

        // No file is opened afterwards; only the time or the failure is printed.
        if (proc.isSuccess()) {

            frame.printMessage("\n" + propertyDepository.getString("line", "fo2awt_success") + " (" + proc.getExecTime() + " msec)\n");
        } else {

            // 失敗時は発生した例外の内容を表示する
            Throwable occurrence = proc.getOccurrence();
            if (occurrence != null) {
                frame.printMessage(occurrence.toString());
            }

            frame.printMessage("\n" + propertyDepository.getString("line", "fo2awt_failure") + "\n");
        }

        // メモリの開放
        proc = null;
    }

    // XML を EPUB へ変換
    public synchronized void xml2epub(JXFrame frame) {

        // Builds an EPUB in two stages. First an XSLT pass runs with the temporary epub stylesheet
        // and no output file. Then a zip process packs the directory at TMP_OUTPUT_PATH, plus
        // optional image and font folders from the preset, into the chosen .epub file.
        JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

        // アクティブフレームを更新
        this.activeFrame = frame;

        // 変換元のパスと出力先のパスを保持
        String sourceXmlFilePath = null;
        String epubFilePath = null;

        // プロパティを取得
        JXConfiguration configuration = JXConfiguration.getInstance();

        try {

            // 入力ファイルを選択するためのダイアログ
            JFileChooser fc = new JFileChooser();
            fc.addChoosableFileFilter(new JXFileFilter("xml", propertyDepository.getString("label", "file_filter_xml")));
            fc.setDialogTitle(propertyDepository.getString("label", "choose_input_xml2epub_title"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setCurrentDirectory(new File(configuration.getFileChooserLoadDirectory()));

            if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
                // JFileChooser をキャンセルした場合は、この時点で処理を抜ける
            } else {
                sourceXmlFilePath = fc.getSelectedFile().getCanonicalPath();
                // 選択されたファイルのディレクトリをプロパティ値として設定
                configuration.setFileChooserLoadDirectory(FileUtility.getDirectoryPath(sourceXmlFilePath));
                // プロパティ値を保存
                configuration.saveConfiguration();
            }

        } catch (Exception e) {
            frame.printMessage(propertyDepository.getString("line", "input_xml2epub_failure"));
            frame.printMessage(e);
        }

        // ソース XML のパスが存在しなければ、ここで処理を終了
        if (sourceXmlFilePath == null) {
            return;
        }

        try {

            JFileChooser fc = new JFileChooser();

            // 出力ファイルの拡張子には EPUB を使用可
            JXFileFilter[] filter = new JXFileFilter[]{
                new JXFileFilter("epub", propertyDepository.getString("label", "file_filter_epub"))
            };

            for (int i = 0; i < filter.length; i++) {
                fc.addChoosableFileFilter(filter[i]);
            }

            fc.setDialogTitle(propertyDepository.getString("label", "choose_output_xml2epub_title"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setCurrentDirectory(new File(configuration.getFileChooserSaveDirectory()));

            if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
                // JFileChooser をキャンセルした場合は、この時点で処理を抜ける
            } else {
                epubFilePath = fc.getSelectedFile().getCanonicalPath();
                // 拡張子が無ければ加える
                epubFilePath = FileUtility.appendExtention(epubFilePath, "epub");
                // 選択されたファイルのディレクトリをプロパティ値として設定
                configuration.setFileChooserSaveDirectory(FileUtility.getDirectoryPath(epubFilePath));
                // プロパティ値を保存
                configuration.saveConfiguration();
            }

        } catch (Exception e) {
            frame.printMessage(propertyDepository.getString("line", "output_xml2epub_failure"));
            frame.printMessage(e);
        }

        if (sourceXmlFilePath == null || epubFilePath == null) {
            // この時点で処理を終了
            JXWaitingFrame.getInstance().setVisible(frame, false);
            return;
        }

        // スタイルシートやプロセッサーに設定する値をプリセットから取得
        HashMap temporarySettings = this.presetManager.getValuesFromPreset(frame, "epub", false);

        // 確認用表示
        frame.printMessage(propertyDepository.getString("line", "xml2epub_start"));
        frame.printMessage(propertyDepository.getString("line", "input_xml2epub") + sourceXmlFilePath);
        frame.printMessage(propertyDepository.getString("line", "output_xml2epub") + epubFilePath);
        frame.printMessage(propertyDepository.getString("line", "stylesheet_xml2epub") + configuration.getStyleSheetFile4epub());

        frame.refresh();

        // 待機ウィンドウを表示
        JXWaitingFrame.getInstance().setVisible(frame, true);

        // 変換処理の実行
        JXXsltProcess xsltProc = new JXXsltProcess();
        xsltProc.setTransformerFactory(this.tFactory);
        xsltProc.setErrorListener(this.errorListener);
        xsltProc.setInputPath(sourceXmlFilePath);
        xsltProc.setStyleSheetFilePath(configuration.getTemporaryStyleSheetFile("epub"));
        // No output file is given to the transform. The archive is built from TMP_OUTPUT_PATH
        // instead, and getOutput is printed to the frame after a successful transform.
        xsltProc.setOutputPath(null);

        JXEpubZipProcess zipProc = new JXEpubZipProcess();
        // The archive encoding comes from the configuration, not from the preset.
        zipProc.setEncoding(configuration.getEncoding4epub());
        zipProc.setInputDirectoryPath("", JXConfiguration.TMP_OUTPUT_PATH);

        if (temporarySettings.containsKey("application_image_directory")) {
            String imageDirectory = (String) temporarySettings.get("application_image_directory");
            if (imageDirectory != null && imageDirectory.length() > 0) {
                // Image and font directories are added under OEBPS only when the preset gives a
                // non-empty path. Without them the archive holds only the temporary output. The
                // preset gives folders as URL paths, so "%20" is read back as a space.
                zipProc.setInputDirectoryPath("OEBPS/image", URI.create(imageDirectory).getPath());
            }
        }

        // Same rule as the image folder. For example, a value of file:/fonts/a%20b yields the disk
        // path /fonts/a b, added with OEBPS/font.
        if (temporarySettings.containsKey("application_font_directory")) {
            String fontDirectory = (String) temporarySettings.get("application_font_directory");
            if (fontDirectory != null && fontDirectory.length() > 0) {
                zipProc.setInputDirectoryPath("OEBPS/font", URI.create(fontDirectory).getPath());
            }
        }

        zipProc.setOutputPath(epubFilePath);

        // The zip thread starts only after the transform has succeeded. Both joins sit in one try,
        // so an interruption during either one stops the sequence, and the finally block still
        // hides the waiting window.
        Thread t = new Thread(xsltProc);
        t.start();
        try {
            t.join();

            if (xsltProc.isSuccess()) {
                frame.printMessage("\n" + xsltProc.getOutput());

                t = new Thread(zipProc);
                t.start();
                t.join();
            }

        } catch (InterruptedException ie) {
            frame.printMessage(ie);

        } finally {
            JXWaitingFrame.getInstance().setVisible(frame, false);
        }

        // xsltProc is tested first, so a failed transform never consults the zip process, which
        // has not run in that case. The reported time is the sum of both stages, so 1200 msec plus
        // 300 msec prints 1500 msec.
        if (xsltProc.isSuccess() && zipProc.isSuccess()) {

            frame.printMessage("\n" + propertyDepository.getString("line", "xml2epub_success") + " (" + (xsltProc.getExecTime() + zipProc.getExecTime()) + " msec)\n");

            // EPUB 文書を開くかどうかの処理
            this.openEpubFile(epubFilePath, frame);

        } else {

            // Both stored exceptions are printed, so a zip failure after a good transform is shown
            // as well.
            Throwable occurrence = xsltProc.getOccurrence();
            if (occurrence != null) {
                frame.printMessage(occurrence.toString());
            }

            occurrence = zipProc.getOccurrence();
            if (occurrence != null) {
                frame.printMessage(occurrence.toString());
            }

            frame.printMessage("\n" + propertyDepository.getString("line", "xml2epub_failure") + "\n");
        }

        // メモリの開放
        xsltProc = null;
        zipProc = null;
    }

    /**
     * Opens the PDF only when the configuration asks for it; openEpubFile applies the same rule
     * with its own setting.
     */
    private void openPdfFile(String pdfFilePath, JXFrame frame) {

        JXConfiguration configuration = JXConfiguration.getInstance();
        if (configuration.isOpenPdfFile()) {
            this.openFile(pdfFilePath, frame);
        }
    }

    private void openEpubFile(String epubFilePath, JXFrame frame) {

        JXConfiguration configuration = JXConfiguration.getInstance();
        if (configuration.isOpenEpubFile()) {
            this.openFile(epubFilePath, frame);
        }
    }

    /**
     * Hands the file to the system's own opener, chosen from the os.name property. Names
     * containing Mac use the open command, and names containing Windows use cmd start. On Linux
     * and every other system nothing runs and nothing is printed.
     */
    private void openFile(String filePath, JXFrame frame) {

        String osName = System.getProperty("os.name");

        if (osName.indexOf("Mac") >= 0) {

            String[] cmdArray = new String[2];
            cmdArray[0] = "open";
            cmdArray[1] = filePath;

            try {
                // The command is passed as an array, so a path with spaces stays one argument. The
                // working directory is the file's own folder.
                Runtime.getRuntime().exec(cmdArray, null, new File(FileUtility.getDirectoryPath(filePath)));

            } catch (IOException e) {

                // The printed command is rebuilt only for the message. Any argument containing
                // whitespace is wrapped in quotes, as in open "/tmp/my file.pdf", and every part
                // is followed by a space.
                StringBuffer command = new StringBuffer();
                for (int i = 0; i < cmdArray.length; i++) {

                    if (cmdArray[i].matches(".*\\s.*")) {
                        command.append("\"");
                        command.append(cmdArray[i]);
                        command.append("\"");
                    } else {
                        command.append(cmdArray[i]);
                    }

                    command.append(" ");
                }

                frame.printMessage("実行コマンド：" + command.toString());
                frame.printMessage(e);
            }

        } else if (osName.indexOf("Windows") >= 0) {

            // start /D makes the file's folder the working directory and opens the quoted file name
            // there with its associated program. The empty first quotes are the window title.
            String command = "cmd /c start \"\" /D \"" + FileUtility.getDirectoryPath(filePath) + "\" \"" + FileUtility.getName(filePath) + "\"";
            try {
                // Runtime.exec with a single String splits it at whitespace into arguments, unlike
                // the array used in the Mac branch.
                Runtime.getRuntime().exec(command);

            } catch (IOException e) {

                // The failure message shows the file path and the whole command string that was
                // attempted.
                JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
                String message_1 = propertyDepository.getString("line", "file_open_failure_1");
                String message_2 = propertyDepository.getString("line", "file_open_failure_2");
                frame.printMessage(message_1 + " " + filePath + " " + message_2);
                frame.printMessage(propertyDepository.getString("line", "file_open_failure_command") + command.toString());
                frame.printMessage(e);
            }

        } else if (osName.indexOf("Linux") >= 0) {

            // 未サポート
        } else {

            // 未サポート
        }
    }

    /**
     * With broadcast true, every frame in the set prints the text. Otherwise, or while the set is
     * still null during construction, only the active frame prints it. With no active frame the
     * text is dropped.
     */
    public void printMessage(String content, boolean broadcast) {
        if (broadcast && this.frames != null) {

            Iterator iterator = this.frames.iterator();
            while (iterator.hasNext()) {
                ((JXFrame) iterator.next()).printMessage(content);
            }

        } else {
            if (this.activeFrame != null) {
                this.activeFrame.printMessage(content);
            }
        }
    }

    /**
     * Same routing as the String overload, applied to a Throwable.
     */
    public void printMessage(Throwable e, boolean broadcast) {
        if (broadcast && this.frames != null) {

            Iterator iterator = this.frames.iterator();
            while (iterator.hasNext()) {
                ((JXFrame) iterator.next()).printMessage(e);
            }

        } else {
            if (this.activeFrame != null) {
                this.activeFrame.printMessage(e);
            }
        }
    }

    /**
     * Applies one toolbar state to every frame in the set, not only to a single frame.
     */
    private void setToolBarItemEnabled(String toolBarItemIconName, boolean enable) {
        if (this.frames != null) {

            Iterator iterator = this.frames.iterator();
            while (iterator.hasNext()) {
                ((JXFrame) iterator.next()).setToolBarItemEnabled(toolBarItemIconName, enable);
            }
        }
    }

    // 環境設定の内容を表示するウィンドウを表示
    public void showConfigurationFrame() {

        // Without an active frame the configuration window is not shown, since setVisible is given
        // that frame.
        if (this.activeFrame != null) {
            JXConfigurationFrame confFrame = JXConfigurationFrame.getInstance();
            confFrame.setVisible(this.activeFrame, true);
        }
    }

    public void showSplashScreenFrame() {

        // The splash window is set to close on a click and shown with the active frame. Nothing
        // happens while no frame is active.
        if (this.activeFrame != null) {

            JXSplashScreenFrame splashScreenFrame = (JXSplashScreenFrame) JXSplashScreenFrame.getInstance();
            splashScreenFrame.setOnClickClose(true);
            splashScreenFrame.setVisible(this.activeFrame, true);
        }
    }

    // アプリケーションを終了するメソッド
    public void exit(boolean force) {

        // force skips the question. Otherwise only a Yes answer ends the JVM with status 0, while
        // No or closing the dialog keeps the program running. Nothing is saved or closed here
        // before System.exit.
        JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

        if (force
                || JOptionPane.showConfirmDialog(null,
                        propertyDepository.getString("label", "exit_confirm"),
                        propertyDepository.getString("label", "exit_title"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.PLAIN_MESSAGE,
                        JXIconDepository.getInstance().getIcon("48px", "")) == JOptionPane.YES_OPTION) {

            System.exit(0);
        }
    }
}
