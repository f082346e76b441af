/*
 * Loads every preset XML file in the configured preset folder into DOM trees held by one shared
 * instance, writes them back, and turns the preset currently chosen in the frame into parameters
 * for one output format. getValuesFromPreset is the main path: it reads the preset's head section
 * to learn named destinations and their types, reads the body's category and sub-category values
 * into parameter maps, and then groups those maps by target file. For XSLT targets it copies the
 * format's stylesheet folder to a temporary folder, edits or adds top-level xsl:param elements
 * there and writes the stylesheets back, while Velocity targets are rendered into the temporary
 * output folder. Every write goes through outputDocument, which runs an output process on a worker
 * thread and waits for it. Values meant for the application itself are returned to the caller as a
 * map.
 */
package evvovo.preset;

import evvovo.JXConfiguration;
import evvovo.JXController;
import evvovo.JXFileFilter;
import evvovo.gui.JXFrame;
import evvovo.gui.icon.JXIconDepository;
import evvovo.proc.transform.JXXmlOutputProcess;
import evvovo.proc.velocity.JXVelocityProcess;
import evvovo.properties.JXPropertyDepository;
import evvovo.util.FileUtility;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * プリセットを参照・読み込むためのクラスです。
 */
public class JXPresetManager {

	/**
	 * クラスのインスタンスです。
	 */
	private static JXPresetManager presetManager;

	/**
	 * ドキュメント・ビルダー・ファクトリーです。
	 */
	private DocumentBuilderFactory dbFactory;

	/**
	 * ドキュメント・ビルダーです。
	 */
	private DocumentBuilder documentBuilder;

	/**
	 * すべての出力形式に共通して適用されるパラメーター用スタイルシートに対して、 文字エンコードを指定するパラメーターの変数名です。
	 */
	public static final String PARAM_OUTPUT_ENCODING = "output_encoding";

	/**
	 * すべての出力形式に共通して適用されるパラメーター用スタイルシートに対して、 インデントの付加を指定するパラメーターの変数名です。
	 */
	public static final String PARAM_OUTPUT_INDENT = "output_indent";

	/**
	 * XSL-FO出力パラメーター用スタイルシートの名前です。
	 */
	public static final String XSL_FO_COMMONS_ATTR_VAR_STYLE_SHEET = "common_attr_var.xsl";

	/**
	 * XSL-FO出力に対して、FOプロセッサーの種類を指定するパラメーターの変数名です。
	 */
	public static final String PARAM_COMMON_FO_PROCESSOR = "common_fo_processor";

	/**
	 * XSL-FO出力に対して、FOプロセッサーをFOPとして指定する文字列です。
	 */
	public static final String VALUE_FOP = "fop";

	/**
	 * XSL-FO出力に対して、FOプロセッサーをAhFormatterとして指定する文字列です。
	 */
	public static final String VALUE_AH_FORMATTER = "ah_formatter";

	/**
	 * EPUB出力パラメーター用スタイルシートの名前です。
	 */
	public static final String EPUB_COMMONS_ATTR_VAR_STYLE_SHEET = "common_attr_var.xsl";

	/**
	 * EPUB出力に対して、テンポラリー出力ディレクトリーを指定するパラメーターの変数名です。
	 */
	public static final String PARAM_TMP_OUTPUT_DIRECTORY = "application_tmp_output_directory";

	/**
	 * 画像ファイルを参照するためのパラメーターの変数名です。
	 */
	public static final String PARAM_IMAGE_DIRECTORY = "application_image_directory";

	/**
	 * 画像ファイルを出力する際の相対パスです。
	 */
	public static final String VALUE_IMAGE_DIRECTORY = "OEBPS/image";

	/**
	 * 画像ファイルが存在するかを示すテンポラリー・パラメーターの変数名です。
	 */
	public static final String PARAM_CONTAINS_IMAGE_FILES = "application_contains_image_files";

	/**
	 * 画像ファイルへのパスを示すテンポラリー・パラメーターの変数名です。
	 */
	public static final String PARAM_IMAGE_FILES = "application_image_files";

	/**
	 * 文字フォントを参照するためのテンポラリー・パラメーターの変数名です。
	 */
	public static final String PARAM_FONT_DIRECTORY = "application_font_directory";

	/**
	 * 文字フォントを出力する際の相対パスです。
	 */
	public static final String VALUE_FONT_DIRECTORY = "OEBPS/font";

	/**
	 * プリセットを文書オブジェクト・モデルとして持つマップです。<br/> mapのkeyには各プリセットファイルの絶対経路を持ちます。
	 */
	private TreeMap presets;

	/**
	 * コンストラクターです。
	 */
	private JXPresetManager() {
		// The map and the builder must both exist before readPresetFiles runs, since it parses
		// with the builder and fills the map. A TreeMap keeps the presets ordered by their
		// canonical path.
		presets = new TreeMap();
		prepareDocumentBuilder();
		readPresetFiles();
	}

	/**
	 * クラスのインスタンスを返します。
	 * 
	 * @return クラスのインスタンス
	 */
	public static JXPresetManager getInstance() {
		// The first call builds the instance and so parses all preset files; every later call
		// returns that same instance, and rereading the folder is left to readPresetFiles.
		if (presetManager == null) {
			presetManager = new JXPresetManager();
		}
		return presetManager;
	}

	/**
	 * プリセットを文書オブジェクト・モデルとして持つマップを返します。
	 * 
	 * @return プリセットを文書オブジェクト・モデルとして持つマップ
	 */
	public TreeMap getPresets() {
		return presets;
	}

	/**
	 * ドキュメントビルダーを用意します。
	 */
	private void prepareDocumentBuilder() {
		// Validation is off and the factory is namespace-aware; entity references are left
		// unexpanded and, through the two SAX features below, external general and parameter
		// entities are not loaded. The one builder made here parses both presets and stylesheets
		// and also creates new stylesheet documents.
		dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setValidating(false);
		dbFactory.setIgnoringElementContentWhitespace(false);
		dbFactory.setNamespaceAware(true);
		dbFactory.setExpandEntityReferences(false);
		try {
			// 外部エンティティを解決しないようにします。
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException pce) {
			// Without a builder no preset can be read, so after the warning the application exits.
			JOptionPane.showMessageDialog(
					null, "ParserConfigurationException: " + pce, "",
					JOptionPane.WARNING_MESSAGE,
					JXIconDepository.getInstance().getIcon("48px", ""));
			System.exit(0);
		}
	}

	/**
	 * プリセットファイルを読み込みます。
	 * 
	 * @return プリセットファイルの読み込みが成功したらtrue、そうでないならfalse
	 */
	public boolean readPresetFiles() {
		// Clearing first means a file that was deleted or no longer parses drops out of the map
		// instead of keeping its old tree.
		presets.clear();
		System.gc();

		JXConfiguration configuration = JXConfiguration.getInstance();

		File presetDirectory = new File(configuration.getPresetDirectory());
		if (presetDirectory.exists() && presetDirectory.isDirectory()) {
			Document document;

			// Only visible plain files are parsed; subfolders are not entered and file names are
			// not filtered by extension.
			File[] files = presetDirectory.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].exists() && files[i].isFile() &&
						!(files[i].isHidden())) {

					try {
						// A file that fails to parse or read is reported on the console and
						// skipped while the rest still load. The key is the canonical path, the
						// same form saveAsPresetFile uses for a chosen file.
						document = documentBuilder.parse(files[i]);
						presets.put(files[i].getCanonicalPath(), document);
					} catch (SAXException se) {
						se.printStackTrace();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		} else {
			// A missing preset folder only shows a warning; the map stays empty, so the method
			// returns false.
			JOptionPane.showMessageDialog(
					null,
					JXPropertyDepository.getInstance().getString(
							"label", "preset_directory_not_found"), "",
					JOptionPane.WARNING_MESSAGE,
					JXIconDepository.getInstance().getIcon("48px", ""));
		}

		// True when at least one preset parsed, even if others failed.
		return !presets.isEmpty();
	}

	/**
	 * プリセットファイルを保存します。
	 * 
	 * @param frame GUIのフレーム
	 */
	public void savePresetFile(JXFrame frame) {
		JXPropertyDepository propertyDepository =
				JXPropertyDepository.getInstance();

		frame.updateDocumentStatus(); // 文書の状態を変更

		String presetPath = frame.getCurrentPresetPath(); // プリセットの絶対経路名
		// With no current preset path nothing is written and no message is shown. The tree written
		// is the one held in presets, so it goes back to the file it was read from.
		Document presetDocument = presetPath != null ? (Document) presets.get(presetPath) : null; // プリセット

		if (presetPath != null) {
			if (outputDocument(presetDocument, presetPath)) {
				String message_1 =
						propertyDepository.getString("line", "output_preset_success_1");
				String message_2 =
						propertyDepository.getString("line", "output_preset_success_2");

				frame.printMessage(message_1 + " \"" + presetPath + "\" " + message_2);
			} else {
				String message_1 =
						propertyDepository.getString("line", "output_preset_failure_1");
				String message_2 =
						propertyDepository.getString("line", "output_preset_failure_2");

				frame.printMessage(message_1 + " \"" + presetPath + "\" " + message_2);
			}
		}
	}

	/**
	 * 名前を付けてプリセットファイルを保存します。
	 * 
	 * @param frame GUIのフレーム
	 */
	public void saveAsPresetFile(JXFrame frame) {
		JXPropertyDepository propertyDepository =
				JXPropertyDepository.getInstance();

		String destination = null;
		// Cancelling the name dialog returns null and ends the method before any file dialog
		// appears; an empty name is accepted.
		String presetName = (String) JOptionPane.showInputDialog(
				null, propertyDepository.getString("label", "save_preset"),
				propertyDepository.getString("label", "save_preset_name_default"),
				JOptionPane.PLAIN_MESSAGE,
				JXIconDepository.getInstance().getIcon("48px", ""), null, null);

		if (presetName == null) return; // プリセットの名前を指定しなかった場合の処理

		try {
			JXConfiguration configuration = JXConfiguration.getInstance();

			// The chooser starts in the preset folder with an XML filter added, and only files can
			// be picked.
			JFileChooser fc = new JFileChooser();
			fc.addChoosableFileFilter(new JXFileFilter("xml",
					propertyDepository.getString("label", "file_filter_xml")));
			fc.setDialogTitle(propertyDepository.getString("label", "choose_output_preset_title"));
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setCurrentDirectory(
					new File(configuration.getPresetDirectory()));

			// 出力先がダイアログで選択された際の処理
			if (fc.showSaveDialog(null) ==
					JFileChooser.APPROVE_OPTION) {

				// The chosen path is made canonical and passed through FileUtility.appendExtention
				// with "xml" before the configuration is saved. If the dialog is cancelled,
				// destination stays null; an exception in this block prints a failure message and
				// also leaves it null.
				destination = fc.getSelectedFile().getCanonicalPath();
				destination = FileUtility.appendExtention(destination, "xml");
				configuration.saveConfiguration(); // コンフィグレーション情報を保存
			}
		} catch (Exception e) {
			frame.printMessage(
					propertyDepository.getString("line", "output_failure"));
			frame.printMessage(e);
		}

		frame.updateDocumentStatus(); // 文書の状態を変更

		// The name is set on the tree held in presets under the current path, so the in-memory
		// current preset carries the new name too while its map key stays the old path; the new
		// file is not in presets until readPresetFiles runs again.
		String presetPath = frame.getCurrentPresetPath(); // プリセットの絶対経路名
		Document presetDocument = (Document) presets.get(presetPath); // プリセット
		// With no destination chosen, or no current preset, nothing is renamed or written.
		if (destination == null || presetDocument == null) return;

		// プリセットのルート要素に名前属性を設定します。
		presetDocument.getDocumentElement().setAttribute("name", presetName);

		if (destination != null) {
			// The message is built from two localized fragments around the quoted destination
			// path, as in savePresetFile.
			if (outputDocument(presetDocument, destination)) {
				String message_1 =
						propertyDepository.getString("line", "output_preset_success_1");
				String message_2 =
						propertyDepository.getString("line", "output_preset_success_2");

				frame.printMessage(message_1 + " \"" + destination + "\" " + message_2);
			} else {
				String message_1 = propertyDepository.getString("line", "output_preset_failure_1");
				String message_2 = propertyDepository.getString("line", "output_preset_failure_2");

				frame.printMessage(message_1 + " \"" + destination + "\" " + message_2);
			}
		}
	}

	/**
	 * ドキュメントを指定したファイルに出力します。
	 * 
	 * @param document XMLドキュメント
	 * @param path 保存するファイルパス
	 * @return ドキュメントの出力が成功したならtrue、そうでないならfalse
	 */
	private boolean outputDocument(Document document, String path) {
		// The controller supplies the shared transformer factory and error listener; output is
		// UTF-8 without added indentation.
		JXController controller = JXController.getInstance();

		// ドキュメント出力プロセスを設定します。
		JXXmlOutputProcess proc = new JXXmlOutputProcess();
		proc.setInputDocument(document);
		proc.setOutputPath(path);
		proc.setTransformerFactory(controller.getTransformerFactory());
		proc.setErrorListener(controller.getErrorListener());
		proc.setEncoding("UTF-8");
		proc.setIndent(false);

		// ドキュメント出力プロセス
		Thread t = new Thread(proc);
		// The process runs on its own thread, but join makes this call wait until it ends, so the
		// result read below is final. If the wait is interrupted, the trace is printed and
		// isSuccess is read anyway.
		t.start();
		try {
			t.join();
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
		return proc.isSuccess();
	}

	/**
	 * プリセットに登録された出力形式をまとめたセットを返します。
	 * 
	 * @param presetPath プリセットの絶対経路
	 * @return プリセットに登録された出力形式をまとめたセット
	 */
	public HashSet getOutputTypeSet(String presetPath) {
		// The set holds each distinct format attribute of the output elements under the first head
		// element among the root's direct children, so duplicates collapse; with no head element
		// it is empty. presetPath must be a key in presets, since its tree is read directly.
		HashSet result = new HashSet();

		String formatAttributeValue;
		Document presetDocument = (Document) presets.get(presetPath);

		Element root = presetDocument.getDocumentElement();
		NodeList nodeList = root.getChildNodes();
		NodeList outputNodeList = null;

		// プリセットの出力セクションを取得します。
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE &&
					node.getNodeName().equals("head")) {

				outputNodeList = node.getChildNodes();
				break;
			}
		}

		// 出力形式を取得します。
		if (outputNodeList != null) {
			for (int i = 0; i < outputNodeList.getLength(); i++) {
				Node outputNode = outputNodeList.item(i);
				if (outputNode.getNodeType() == Node.ELEMENT_NODE &&
						outputNode.getNodeName().equals("output")) {

					formatAttributeValue = ((Element) outputNode).getAttribute("format");
					if (formatAttributeValue != null) {
						result.add(formatAttributeValue);
					}
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * プリセットから値を取得します。
	 * 
	 * @param frame GUIのフレーム
	 * @param outputFormat 出力形式
	 * @param noOutput 何も出力しないフラグ
	 * @return テンポラリーな設定情報のマップ、出力形式が不明またはスタイルシートディレクトリーが無い場合はnull
	 */
	public HashMap getValuesFromPreset(JXFrame frame,
			String outputFormat,
			boolean noOutput) {

		// Works in stages: pick the stylesheet folder for the format, read destinations from the
		// head section, read values from the body, group them by target file, then, unless
		// noOutput is set, write edited stylesheets and Velocity output. This flag records whether
		// any appendable-list value was read, which decides whether the preset itself is rewritten
		// at the end.
		boolean appendableListFound = false;
		HashMap presetValueMap = new HashMap(); // プリセット値のマップ

		JXConfiguration configuration = JXConfiguration.getInstance();

		// スタイルシートディレクトリーを決めます。
		String styleSheetDirName = null;
		// Only xml, xsl-fo and epub are known; any other format, null included, returns null
		// before the frame or preset is touched.
		if ("xml".equals(outputFormat)) {
			styleSheetDirName = configuration.getStyleSheetDirectory4xml();
		} else if ("xsl-fo".equals(outputFormat)) {
			styleSheetDirName = configuration.getStyleSheetDirectory4xslFo();
		} else if ("epub".equals(outputFormat)) {
			styleSheetDirName = configuration.getStyleSheetDirectory4epub();
		} else {
			return null;
		}

		// スタイルシートディレクトリーを読みます。
		File styleSheetDir = new File(styleSheetDirName);
		// A missing stylesheet folder also returns null, so callers get null for both failure
		// cases and a map, possibly empty, otherwise.
		if (!styleSheetDir.exists() || !styleSheetDir.isDirectory()) return null;

		frame.updateDocumentStatus(); // 文書の状態を変更

		String presetPath = frame.getCurrentPresetPath(); // プリセットの絶対経路
		// The current preset is taken from the frame and must be a key in presets, since its tree
		// is used at once.
		Document presetDocument = (Document) presets.get(presetPath); // プリセット

		Element root = presetDocument.getDocumentElement();
		NodeList nodeList = root.getChildNodes();
		NodeList outputNodeList = null;
		NodeList destinationNodeList = null;

		// プリセットの出力セクションを取得します。
		for (int i = 0; i < nodeList.getLength(); i++) {
			// As in getOutputTypeSet, the first head element among the root's children holds the
			// output sections.
			Node node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE &&
					node.getNodeName().equals("head")) {

				outputNodeList = node.getChildNodes();
				break;
			}
		}

		// プリセットの出力セクションから出力形式別の出力先セクションを取得します。
		if (outputNodeList != null) {
			// Only the first output element whose format equals outputFormat is used; its
			// destination children describe the targets for this run.
			for (int i = 0; i < outputNodeList.getLength(); i++) {
				Node outputNode = outputNodeList.item(i);
				if (outputNode.getNodeType() == Node.ELEMENT_NODE &&
						outputNode.getNodeName().equals("output")) {

					String formatAttributeValue = ((Element) outputNode).getAttribute("format");
					if (outputFormat != null && outputFormat.equals(formatAttributeValue)) {

						destinationNodeList = outputNode.getChildNodes();
						break;
					}
				}
			}
		}

		// 出力形式別の出力先セクションから出力先情報を登録します。
		if (destinationNodeList != null) {
			for (int i = 0; i < destinationNodeList.getLength(); i++) {
				Node destinationNode = destinationNodeList.item(i);
				if (destinationNode.getNodeType() == Node.ELEMENT_NODE &&
						destinationNode.getNodeName().equals("destination")) {

					// Each destination becomes a JXPresetValues keyed by its name, and a later
					// destination with the same name replaces an earlier one. The file attribute
					// is stored only for xslt-stylesheet and velocity-template types; for other
					// types, such as application-configuration, no file is set.
					String nameAttributeValue = ((Element) destinationNode).getAttribute("name");

					JXPresetValues values = new JXPresetValues();
					values.setDestinationName(nameAttributeValue);

					String typeAttributeValue = ((Element) destinationNode).getAttribute("type");
					values.setDestinationType(typeAttributeValue);

					// 出力先の種類が「XSLTスタイルシート」または「Velocityテンプレート」の場合
					if ("xslt-stylesheet".equals(typeAttributeValue) ||
							"velocity-template".equals(typeAttributeValue)) {

						String fileAttributeValue = ((Element) destinationNode).getAttribute("file");
						values.setDestinationFile(fileAttributeValue);
					}

					presetValueMap.put(nameAttributeValue, values);
				}
			}
		}

		// Values are read from the first body element; a preset without one has its category
		// elements directly under the root, so the root's children are scanned instead.
		NodeList categoryNodeList = null;

		// プリセットの本文セクションを取得します。
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE &&
					node.getNodeName().equals("body")) {

				categoryNodeList = node.getChildNodes();
				break;
			}
		}
		if (categoryNodeList == null) {
			categoryNodeList = nodeList;
		}

		// The tree is walked as category, then sub-category, then each element child as one value;
		// children with other names at the first two levels are ignored.
		for (int i = 0; i < categoryNodeList.getLength(); i++) {
			Node categoryNode = categoryNodeList.item(i);
			if (categoryNode.getNodeType() == Node.ELEMENT_NODE &&
					categoryNode.getNodeName().equals("category")) {

				NodeList subCategoryNodeList = categoryNode.getChildNodes();
				for (int j = 0; j < subCategoryNodeList.getLength(); j++) {

					Node subCategoryNode = subCategoryNodeList.item(j);
					if (subCategoryNode.getNodeType() == Node.ELEMENT_NODE &&
							subCategoryNode.getNodeName().equals("sub-category")) {

						NodeList valueNodeList = subCategoryNode.getChildNodes();
						for (int k = 0; k < valueNodeList.getLength(); k++) {

							Node valueNode = valueNodeList.item(k);
							if (valueNode.getNodeType() == Node.ELEMENT_NODE) {

								String nodeName = valueNode.getNodeName();
								// Each value element carries its own selected label and
								// destination name, and condition collects only the parameters
								// produced by this one element.
								String selectedStr = ((Element) valueNode).getAttribute("selected");
								String destination = ((Element) valueNode).getAttribute("destination");

								Map condition = new HashMap();

								// An appendable-list picks the first item whose label equals
								// selected and feeds every element child of that item to
								// putCondition, so one selection can set several parameters; no
								// match leaves condition empty.
								if (nodeName.equals("appendable-list")) {
									NodeList childNodeList = valueNode.getChildNodes();

									for (int l = 0; l < childNodeList.getLength(); l++) {
										Node childNode = childNodeList.item(l);
										if (childNode.getNodeType() == Node.ELEMENT_NODE &&
												childNode.getNodeName().equals("item")) {

											String label = ((Element) childNode).getAttribute("label");
											if (label.equals(selectedStr)) {

												NodeList grandChildNodeList = childNode.getChildNodes();
												for (int m = 0; m < grandChildNodeList.getLength(); m++) {

													Node grandChildNode = grandChildNodeList.item(m);
													if (grandChildNode.getNodeType() == Node.ELEMENT_NODE) {

														putCondition(condition, (Element) grandChildNode);
													}
												}

												break;
											}
										}
									}
								} else if (nodeName.equals("complex")) {
									// A complex value picks the first element child, of any name,
									// whose label equals selected and hands that child to
									// putCondition.
									NodeList childNodeList = valueNode.getChildNodes();

									for (int l = 0; l < childNodeList.getLength(); l++) {
										Node childNode = childNodeList.item(l);
										if (childNode.getNodeType() == Node.ELEMENT_NODE) {

											String label = ((Element) childNode).getAttribute("label");
											if (label.equals(selectedStr)) {

												putCondition(condition, (Element) childNode);
												break;
											}
										}
									}
								} else {
									// Any other value element is converted directly; putCondition
									// ignores element names it does not handle.
									putCondition(condition, (Element) valueNode);
								}

								if (nodeName.equals("appendable-list")) {
									appendableListFound = true;
								}
								JXPresetValues values = null;
								// A destination name not declared in the head section gets a new
								// entry typed xslt-stylesheet whose file is that name. For
								// example, a string value with param-name title, selected Book and
								// destination a.xsl, with no a.xsl declared, yields an entry a.xsl
								// with file a.xsl and the parameter title=Book.
								if (presetValueMap.containsKey(destination)) {
									values = (JXPresetValues) presetValueMap.get(destination);
								} else {
									values = new JXPresetValues();
									values.setDestinationName(destination);
									values.setDestinationFile(destination);
									values.setDestinationType("xslt-stylesheet");
									presetValueMap.put(destination, values);
								}
								// Parameters accumulate on the destination's entry, so many values
								// can target the same destination.
								values.setAll(condition);
							}
						}
					}
				}
			}
		}

		HashMap styleSheetValueMap = new HashMap(); // XSLTスタイルシートの設定情報のマップ
		HashMap velocityTemplateValueMap = new HashMap(); // Velocityテンプレートの設定情報のマップ
		HashMap temporarySettings = new HashMap(); // テンポラリーな設定情報のマップ

		// Entries are regrouped by target file, since several destination names may point to one
		// file; the first entry seen for a file absorbs the later ones through setAll, and HashMap
		// iteration fixes no order for this. With noOutput set, stylesheet and template entries
		// are dropped, but application-configuration values are still collected.
		Iterator iterator = presetValueMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			JXPresetValues values = (JXPresetValues) presetValueMap.get(key);

			String destinationType = values.getDestinationType();
			String destinationFile = values.getDestinationFile();

			if (!noOutput && "xslt-stylesheet".equals(destinationType)) {

				if (styleSheetValueMap.containsKey(destinationFile)) {

					// 同じスタイルシートが出力先に指定された事項の処理
					((JXPresetValues) styleSheetValueMap.
							get(destinationFile)).setAll(values);

				} else {
					styleSheetValueMap.put(destinationFile, values);
				}
			} else if (!noOutput && "velocity-template".equals(destinationType)) {

				if (velocityTemplateValueMap.containsKey(destinationFile)) {

					// 同じテンプレートが出力先に指定された事項の処理
					((JXPresetValues) velocityTemplateValueMap.
							get(destinationFile)).setAll(values);

				} else {
					velocityTemplateValueMap.put(destinationFile, values);
				}
			} else if ("application-configuration".equals(destinationType)) {
				temporarySettings.putAll(values.getAll());
			}
		}

		if (!noOutput) {

			// The format's stylesheet folder is synchronized into the temporary stylesheet folder
			// first because getStyleSheetDocument loads stylesheets from there. The temporary
			// output folder is emptied before any Velocity output is written below, so clearing
			// never removes this run's rendered files.
			FileUtility.synchronizeDirectory(
					styleSheetDirName, JXConfiguration.TMP_XSLT_STYLESHEET_PATH); // スタイルシートディレクトリーの同期をとります。
			FileUtility.clearDirectory(JXConfiguration.TMP_OUTPUT_PATH); // 出力先ディレクトリーを初期化します。

			Map styleSheets = new HashMap();

			// GUI settings go in before preset values, so a preset value for the same parameter in
			// the same stylesheet overwrites the one set from the GUI.
			putConditionByGUI(styleSheets, outputFormat); // GUIの設定を適用します。

			iterator = styleSheetValueMap.keySet().iterator();
			while (iterator.hasNext()) {

				String destination = (String) iterator.next();

				applyValue2StyleSheet(styleSheets, destination,
						((JXPresetValues) styleSheetValueMap.get(destination)).getAll());
			}

			// The image parameters are added only for epub and only when the preset supplied an
			// image folder, after every other edit, to the common epub parameter stylesheet.
			if (temporarySettings.containsKey(PARAM_IMAGE_DIRECTORY) &&
					"epub".equals(outputFormat)) {

				// The folder is a URL path (see putCondition), so "%20" is read back as a space.
				addImageFilesPath2StyleSheet(styleSheets,
						EPUB_COMMONS_ATTR_VAR_STYLE_SHEET,
						URI.create((String) temporarySettings.get(PARAM_IMAGE_DIRECTORY)).getPath());
			}

			// Only stylesheets touched above are in this map, and a stylesheet that failed to load
			// never entered it. Each is written over its copy in the temporary stylesheet folder,
			// and each write is reported on its own.
			iterator = styleSheets.keySet().iterator();
			while (iterator.hasNext()) {

				String destination = (String) iterator.next();

				Document document = (Document) styleSheets.get(destination);

				String path = JXConfiguration.TMP_XSLT_STYLESHEET_PATH + File.separator + destination;

				JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

				if (outputDocument(document, path)) {
					String message_1 =
							propertyDepository.getString("line", "output_stylesheet_success_1");
					String message_2 =
							propertyDepository.getString("line", "output_stylesheet_success_2");
					frame.printMessage(message_1 + " \"" + destination + "\" " + message_2);
				} else {
					String message_1 =
							propertyDepository.getString("line", "output_stylesheet_failure_1");
					String message_2 =
							propertyDepository.getString("line", "output_stylesheet_failure_2");
					frame.printMessage(message_1 + " \"" + destination + "\" " + message_2);
				}
			}

			// Each template file is rendered once with the merged values of all destinations that
			// named it.
			iterator = velocityTemplateValueMap.keySet().iterator();
			while (iterator.hasNext()) {
				String destination = (String) iterator.next();

				applyValues2VelocityTemplate(destination,
						((JXPresetValues) velocityTemplateValueMap.get(destination)).getAll());
			}

			// 可変個リストが存在した場合の処理
			if (appendableListFound) {
				// A preset with an appendable-list is written back to its own file after the
				// frame's setBackDocumentStatus call; this write is not reported in the frame and
				// happens only when output is enabled.
				frame.setBackDocumentStatus();
				outputDocument(presetDocument, presetPath);
			}
		}

		// Only values of application-configuration destinations are returned, keyed by parameter
		// name; the map is empty when there are none.
		return temporarySettings;
	}

	/**
	 * プリセットからパラメーターを取得します。
	 * 
	 * @param condition パラメーターのマップ
	 * @param element パラメーター要素
	 */
	private void putCondition(Map condition, Element element) {
		// Turns one value element into entries of condition keyed by a parameter name, using the
		// element's selected attribute; element names other than those handled below add nothing.
		String nodeName = element.getNodeName();
		String selectedStr = element.getAttribute("selected");

		if (nodeName.equals("number")) {
			String selectedUnit = element.getAttribute("selected-unit");
			// Without a selected-unit, the first entry of the comma-separated unit list is used,
			// with spaces around commas trimmed; for selected 10 and unit "mm, pt" the stored
			// value is 10mm.
			if (selectedUnit.equals("")) {
				String[] unitStrArray = element.getAttribute("unit").split("\\s*,\\s*");
				selectedUnit = unitStrArray[0];
			}
			condition.put(element.getAttribute("param-name"), selectedStr + selectedUnit);
		} else if (nodeName.equals("string") ||
				nodeName.equals("password") ||
				nodeName.equals("color")) {

			condition.put(element.getAttribute("param-name"), selectedStr);
		} else if (nodeName.equals("file-path")) {

			// A non-empty file path is turned into a URL path by FileUtility.toUrlPath and wrapped
			// in the element's prefix and suffix; an empty selection is stored as it is, without
			// them.
			if (!selectedStr.equals("")) {
				selectedStr = element.getAttribute("prefix") +
						FileUtility.toUrlPath(selectedStr) +
						element.getAttribute("suffix");
			}
			condition.put(element.getAttribute("param-name"), selectedStr);
		} else if (nodeName.equals("border")) {

			// A border stores the value attribute of the first item whose label equals selected;
			// with no match the parameter is not set at all.
			NodeList childNodeList = element.getChildNodes();
			for (int i = 0; i < childNodeList.getLength(); i++) {
				Node childNode = childNodeList.item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE &&
						childNode.getNodeName().equals("item")) {

					String label = ((Element) childNode).getAttribute("label");
					if (label.equals(selectedStr)) {

						condition.put(element.getAttribute("param-name"),
								((Element) childNode).getAttribute("value"));
						break;
					}
				}
			}
		} else if (nodeName.equals("list")) {

			// A list copies every param child of the first matching item as its own name and
			// value, so one choice may set several parameters; the list's own param-name is not
			// used.
			NodeList childNodeList = element.getChildNodes();
			for (int i = 0; i < childNodeList.getLength(); i++) {
				Node childNode = childNodeList.item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE &&
						childNode.getNodeName().equals("item")) {

					String label = ((Element) childNode).getAttribute("label");
					if (label.equals(selectedStr)) {

						NodeList paramNodeList = childNode.getChildNodes();
						for (int j = 0; j < paramNodeList.getLength(); j++) {
							Node paramNode = paramNodeList.item(j);
							if (paramNode.getNodeType() == Node.ELEMENT_NODE &&
									paramNode.getNodeName().equals("param")) {

								condition.put(((Element) paramNode).getAttribute("name"),
										((Element) paramNode).getAttribute("value"));
							}
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * GUIの状態をもとに設定します。
	 * 
	 * @param styleSheets スタイルシートのマップ
	 * @param outputFormat 出力形式
	 */
	private void putConditionByGUI(Map styleSheets, String outputFormat) {

		// Only xsl-fo and epub take settings from the application configuration; other formats
		// leave styleSheets unchanged. For xsl-fo, both Antenna House types map to the same value,
		// and an unknown processor type sets nothing, so the common stylesheet is then neither
		// loaded nor created.
		if ("xsl-fo".equals(outputFormat)) {

			// コンフィグレーション情報を読み込みます。
			JXConfiguration configuration = JXConfiguration.getInstance();
			int foProcType = configuration.getFormattingObjectsProcessorType();
			Map condition = new HashMap();

			// FOプロセッサーの種類を指定します。
			switch (foProcType) {
			case JXConfiguration.APACHE_FOP:

				condition.put(PARAM_COMMON_FO_PROCESSOR, VALUE_FOP);
				break;
			case JXConfiguration.ANTENNA_HOUSE_XSL_FORMATTER:
			case JXConfiguration.ANTENNA_HOUSE_XSL_FORMATTER_JAVA:

				condition.put(PARAM_COMMON_FO_PROCESSOR, VALUE_AH_FORMATTER);
				break;
			default:
			}

			// 基本変数を定義する要スタイルシートに対して、変数リストを設定します。
			if (!condition.isEmpty()) {
				applyValue2StyleSheet(styleSheets, XSL_FO_COMMONS_ATTR_VAR_STYLE_SHEET, condition);
			}
		} else if ("epub".equals(outputFormat)) {

			// For epub the temporary output folder is passed as a file URL, and the common epub
			// stylesheet is loaded or created on every run.
			Map condition = new HashMap();
			condition.put(PARAM_TMP_OUTPUT_DIRECTORY,
					"file://" + FileUtility.toUrlPath(JXConfiguration.TMP_OUTPUT_PATH));

			// 基本変数を定義する要スタイルシートに対して、変数リストを設定します。
			applyValue2StyleSheet(styleSheets, EPUB_COMMONS_ATTR_VAR_STYLE_SHEET, condition);
		}
	}

	/**
	 * パラメーターをもとにスタイルシートを書き換えます。
	 * 
	 * @param styleSheets スタイルシートのマップ
	 * @param destination 出力先
	 * @param condition パラメーターのマップ
	 */
	private void applyValue2StyleSheet(Map styleSheets, String destination, Map condition) {
		// A stylesheet that cannot be loaded yields null, and the parameters are then skipped with
		// no message here.
		Document destDocument = getStyleSheetDocument(styleSheets, destination);

		if (destDocument != null) {
			applyValue2StyleSheetDocument(destDocument, condition);
		}
	}

	/**
	 * 出力先スタイルシートを文書オブジェクト・モデルオブジェクトで返します。<br/>
	 * スタイルシートが新規出力先に指定された場合、新しい文書オブジェクト・モデルオブジェクトを作成します。
	 * 
	 * @param styleSheets スタイルシートのマップ
	 * @param destination 出力先
	 * @return 出力先スタイルシート
	 */
	private Document getStyleSheetDocument(Map styleSheets, String destination) {
		// styleSheets serves as a cache by file name, so all edits to one stylesheet in a run land
		// in one tree that is written once.
		Document destDocument = null;

		if (styleSheets.containsKey(destination)) {

			// 同じスタイルシートがすでに存在する場合
			destDocument = (Document) styleSheets.get(destination);

		} else {

			// The file is read from the temporary stylesheet copy, not the format's folder. If it
			// is absent, a minimal xsl:stylesheet root with version 1.0 is built so parameters can
			// still be added; createElement is used, so the prefix and the namespace declaration
			// are plain name and attribute.
			File file = new File(JXConfiguration.TMP_XSLT_STYLESHEET_PATH + File.separator + destination);
			Element destDocElement;

			try {
				if (file.exists() && file.isFile()) {

					// スタイルシートが新規出力先に指定された場合
					destDocument = documentBuilder.parse(file);
					styleSheets.put(destination, destDocument);

				} else {

					// スタイルシートが無い場合
					destDocument = documentBuilder.newDocument();
					destDocElement = destDocument.createElement("xsl:stylesheet");
					destDocElement.setAttribute("version", "1.0");
					destDocElement.setAttribute("xmlns:xsl", "http://www.w3.org/1999/XSL/Transform");
					destDocument.appendChild(destDocElement);
					destDocElement.appendChild(destDocument.createTextNode("\n"));
					styleSheets.put(destination, destDocument);
				}
			} catch (SAXException se) {
				// On a parse or read error the map is left unchanged and null is returned, so a
				// later call for the same name tries the file again.
				se.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		return destDocument;
	}

	/**
	 * パラメーターをもとに文書オブジェクト・モデルであるスタイルシートを書き換えます。
	 * 
	 * @param document スタイルシート
	 * @param condition パラメーターのマップ
	 */
	private void applyValue2StyleSheetDocument(Document document, Map condition) {

		// For each parameter only direct children of the root named xsl:param are searched, and
		// only the first one with that name is changed.
		Element root = document.getDocumentElement(); // <xsl:stylesheet>ノード要素を取得します。

		Iterator iterator = condition.keySet().iterator();
		while (iterator.hasNext()) {

			boolean altered = false;
			String paramName = (String) iterator.next();
			String newValue = (String) condition.get(paramName);

			NodeList nodeList = root.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE &&
						node.getNodeName().equals("xsl:param") &&
						((Element) node).getAttribute("name").equals(paramName)) {

					String previousValue = ((Element) node).getAttribute("select");
					// The new value's form follows the old one. With no select or with child
					// content, select is dropped, text children are removed, element children stay
					// and the value becomes text. A single-quoted select keeps its quotes: '10pt'
					// with 12pt becomes '12pt'. Any other select is replaced by the raw value,
					// read as an XPath expression.
					if (previousValue.equals("") || node.hasChildNodes()) {

						((Element) node).removeAttribute("select");
						NodeList childNodeList = node.getChildNodes();
						for (int j = 0; j < childNodeList.getLength(); j++) {
							Node childNode = childNodeList.item(j);
							if (childNode.getNodeType() == Node.TEXT_NODE) {
								// The list is live, so the next child moves to index j.
								node.removeChild(childNode);
								j--;
							}
						}
						node.appendChild(document.createTextNode(newValue));

					} else if (previousValue.startsWith("'") && previousValue.endsWith("'")) {

						((Element) node).setAttribute("select", "'" + newValue + "'");

					} else {

						((Element) node).setAttribute("select", newValue);
					}

					altered = true;
					break;
				}
			}

			// A missing parameter is appended at the end of the stylesheet with the value as text,
			// between whitespace text nodes that keep the written file readable.
			if (!altered) {

				root.appendChild(document.createTextNode("\n\t"));

				Element newElement;
				newElement = document.createElement("xsl:param");
				newElement.setAttribute("name", paramName);
				newElement.appendChild(document.createTextNode(newValue));
				root.appendChild(newElement);

				root.appendChild(document.createTextNode("\n"));
			}
		}
	}

	/**
	 * 相対パスで出力された画像ファイルの書式と種類をもとにスタイル変数を生成し、出力先に指定されたスタイルシートを書き換えます。
	 * 
	 * @param styleSheets スタイルシートのマップ
	 * @param destination 出力先
	 * @param rootPath 画像ファイルの検索パス（出力先ディレクトリー）
	 */
	private void addImageFilesPath2StyleSheet(Map styleSheets, String destination, String rootPath) {
		Document destDocument = getStyleSheetDocument(styleSheets, destination);

		if (destDocument != null) {
			addImageFilesPath2StyleSheetDocument(destDocument, rootPath);
		}
	}

	/**
	 * 相対パスで出力された画像ファイルの書式と種類をもとにスタイル変数を生成し、 文書オブジェクト・モデルであるスタイルシートを書き換えます。
	 * 
	 * @param document スタイルシート
	 * @param rootPath 画像ファイルの検索パス（出力先ディレクトリー）
	 */
	private void addImageFilesPath2StyleSheetDocument(Document document, String rootPath) {

		// The map from FileUtility.getImageFilePathMap pairs each image path key with a type
		// string; an empty map sets the contains-image parameter to false.
		Map images = FileUtility.getImageFilePathMap(rootPath, VALUE_IMAGE_DIRECTORY);
		String containsImageValue = images.isEmpty() ? "false" : "true";

		Element rootElement = document.getDocumentElement(); // <xsl:stylesheet>ノード要素を取得します。

		// テンポラリー・パラメーターをすべて削除します。
		NodeList nodeList = rootElement.getChildNodes();
		// Matching xsl:param elements already among the root's children are removed here before
		// the new ones are appended at the end.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE &&
					node.getNodeName().equals("xsl:param")) {

				String name = ((Element) node).getAttribute("name");
				if (PARAM_CONTAINS_IMAGE_FILES.equals(name) || PARAM_IMAGE_FILES.equals(name)) {
					rootElement.removeChild(node);
				}
			}
		}

		rootElement.appendChild(document.createTextNode("\n\t"));

		// テンポラリー・パラメーターを追加します。
		Element containsImageElement = document.createElement("xsl:param");
		containsImageElement.setAttribute("name", PARAM_CONTAINS_IMAGE_FILES);
		containsImageElement.appendChild(document.createTextNode(containsImageValue));
		rootElement.appendChild(containsImageElement);

		// テンポラリー・パラメーターを追加します。
		Element imagesElement = document.createElement("xsl:param");
		// Each image becomes an image element with path and type children inside this one
		// xsl:param, in the map's iteration order; with no images the parameter has no content.
		imagesElement.setAttribute("name", PARAM_IMAGE_FILES);
		Iterator iterator = images.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();

			Element imageElement = document.createElement("image");
			Element pathElement = document.createElement("path");
			Element typeElement = document.createElement("type");

			imagesElement.appendChild(imageElement);
			imagesElement.appendChild(document.createTextNode("\n\t\t"));
			imageElement.appendChild(pathElement);
			pathElement.appendChild(document.createTextNode(key));
			imageElement.appendChild(typeElement);
			typeElement.appendChild(document.createTextNode((String) images.get(key)));
		}
		rootElement.appendChild(document.createTextNode("\n\t"));
		rootElement.appendChild(imagesElement);

		rootElement.appendChild(document.createTextNode("\n"));
	}

	/**
	 * パラメーターをもとにVelocityテンプレートを書き換えます。
	 * 
	 * @param destination 出力先
	 * @param condition パラメーターのマップ
	 */
	private void applyValues2VelocityTemplate(String destination, Map condition) {

		// Renders the named template from the configured Velocity template folder with condition
		// as its values, writing the result under the same relative name below OEBPS in the
		// temporary output folder, in UTF-8.
		JXConfiguration configuration = JXConfiguration.getInstance();

		JXVelocityProcess proc = new JXVelocityProcess();
		proc.setEncoding("UTF-8");

		String outputPath = JXConfiguration.TMP_OUTPUT_PATH + File.separator + "OEBPS" + File.separator + destination;
		proc.setOutputPath(outputPath);
		proc.setTemplatePath(configuration.getVelocityTemplateDirectory() + File.separator + destination);

		proc.setAll(condition);

		// As in outputDocument, the worker thread is joined so this call returns only after
		// rendering ends.
		Thread t = new Thread(proc);
		t.start();
		try {
			t.join();
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}

		// Messages go through the controller rather than a frame; on failure nothing is printed
		// when the process recorded no throwable.
		if (proc.isSuccess()) {

			JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
			String message_1 = propertyDepository.getString("line", "velocity_success_1");
			String message_2 = propertyDepository.getString("line", "velocity_success_2");

			JXController.getInstance().
					printMessage(message_1 + " " + outputPath + " " + message_2, false);
		} else {
			Throwable occurrence = proc.getOccurrence();
			if (occurrence != null) {
				JXController.getInstance().printMessage(occurrence, false);
			}
		}
	}

}
