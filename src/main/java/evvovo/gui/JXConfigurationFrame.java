/*
 * A modal settings dialog that loads values from JXConfiguration into its widgets, lets the user
 * change them, and writes them back when OK is pressed. getInstance builds it once: the
 * constructor fills pathConfigurationValues, creates the two listeners and then calls createGUI,
 * which lays out the tabs and registers those listeners. The ten path rows share one index across
 * labelStrings, pathConfigurationTypes, label, textArea, button and pathConfigurationValues. Rows
 * 0-2 go on the first tab, 3-5 on the second, 6-7 on the optional third and 8-9 on the last. Each
 * show or hide first runs applyConfiguration, so unsaved edits are dropped. OK saves everything
 * and then asks JXController to refresh only the parts whose settings changed.
 */
package evvovo.gui;

import evvovo.JXConfiguration;
import evvovo.JXController;
import evvovo.gui.icon.JXIconDepository;
import evvovo.properties.JXPropertyDepository;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Most state is held per instance, but the path chooser modes and row labels are static, so the
 * table order is fixed for every instance.
 */
public class JXConfigurationFrame {

	/**
	 * Assigned only by getInstance on its first call and never reset, so later calls return the
	 * same dialog and widgets.
	 */
	private static JXConfigurationFrame configurationFrame = null;				// 唯一のJXConfigurationFrame
	/**
	 * Sets the text area width, which is this value plus one column, and the display cut-off in
	 * setValue: a 75-character path shows as "..." followed by its last 60 characters.
	 */
	private static final int limitOfInputStringLength = 60;						// テキスト・ボックス入力最大文字数
	/**
	 * Holds the full, untruncated path for each row. The OK handler writes these values to the
	 * configuration, not the text area text, so a shortened display never replaces a stored path.
	 */
	private String pathConfigurationValues[];									// ファイル選択ダイアログによるファイル／ディレクトリ指定情報のリスト

	/**
	 * Chooser mode for each row, in the same order as labelStrings. For example, row 2 picks a
	 * file and row 0 a directory. The order must match the setValue calls in applyConfiguration
	 * and the setter calls in the OK handler.
	 */
	private static int pathConfigurationTypes[] = {
		JFileChooser.DIRECTORIES_ONLY,
		JFileChooser.DIRECTORIES_ONLY,
		JFileChooser.FILES_ONLY,
		JFileChooser.DIRECTORIES_ONLY,
		JFileChooser.FILES_ONLY,
		JFileChooser.DIRECTORIES_ONLY,
		JFileChooser.DIRECTORIES_ONLY,
		JFileChooser.FILES_ONLY,
		JFileChooser.FILES_ONLY,
		JFileChooser.DIRECTORIES_ONLY
	};
	/**
	 * Ten rows; sizes every per-row array built in the constructor and in createGUI.
	 */
	private static final int pathConfigurationNum = pathConfigurationTypes.length;
	/**
	 * Row captions, also put into the file chooser title. They are loaded once when the class is
	 * loaded, so changing the language at run time does not change them.
	 */
	private static String labelStrings[];
	static {
		// Runs at class load, before any instance exists, so the property repository must be
		// usable by then.
		JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
		labelStrings = new String[] {
				propertyDepository.getString("label", "ah_formatter_dir"),			//AH Formatterインストールディレクトリ
				propertyDepository.getString("label", "fo_stylesheet_dir"),			//XSL-FOスタイルシート標準ディレクトリ
				propertyDepository.getString("label", "fo_stylesheet_file"),		//XSL-FOスタイルシートファイル
				propertyDepository.getString("label", "epub_stylesheet_dir"),		//EPUBスタイルシート標準ディレクトリ
				propertyDepository.getString("label", "epub_stylesheet_file"),		//EPUBスタイルシートファイル
				propertyDepository.getString("label", "velocity_template_dir"),		//テンプレート標準ディレクトリ
				propertyDepository.getString("label", "xml_stylesheet_dir"),		//XMLスタイルシート標準ディレクトリ
				propertyDepository.getString("label", "xm_stylesheet_file"),		//XMLスタイルシートファイル
				propertyDepository.getString("label", "dtd_file"),					//DTDファイル
				propertyDepository.getString("label", "preset_dir")					//プレセット・ファイル格納フォルダ
			};
	}

	/**
	 * Created by createGUI and reused for every show and hide; it is modal and cannot be resized.
	 */
	private JDialog dialog;
	private JLabel  label[];														// ファイル選択ダイアログによるファイル／ディレクトリ指定ラベル・リスト
	private JTabbedPane tabbedPane;													// ファイル選択ダイアログを表示するためのタブペイン
	private JTextArea  textArea[];													// ファイル選択ダイアログによるファイル／ディレクトリ指定情報を設定するテキスト・エリアのリスト
	private JButton    button[];													// ファイル選択ダイアログを開くボタンのリスト
	private JComboBox encodingComboBox;												// EPUB文字コード
	private JComboBox dtdPathComboBox;												// DTDパス
	private JComboBox languageComboBox;												// 言語
	private ButtonGroup buttonGroup_epub;											// EPUB指定ボタン・グループ
	private ButtonGroup buttonGroup_xsltProcessor;									// XSLT処理指定ボタン・グループ
	private ButtonGroup buttonGroup_foProcessor;									// XSL-FO処理指定ボタン・グループ
	private ButtonGroup buttonGroup_pdf;											// PDF表示指定ボタン・グループ
	private JRadioButton radioButton_epub[];										// EPUB表示指定ボタン
	private JRadioButton radioButton_xsltProcessor[];								// XSLT処理指定ボタン
	private JRadioButton radioButton_foProcessor[];									// XSL-FO処理指定ボタン
	private JRadioButton radioButton_pdf[];											// PDF表示指定ボタン

	private JButton    button_cancel;
	private JButton    button_ok;

	// 以下、文字列選択リソース定義
	private String  encodingItems[] = {												// EPUB文字コード
		"EUC_JP", "ISO8859_1", "MS932", "SJIS", "UTF8", "UTF-16"
	};
	/**
	 * Index 0 means the DTD path is enabled and index 1 means it is disabled; applyConfiguration,
	 * the combo listener and the OK handler all rely on this order.
	 */
	private String  dtdPathItems[] = {												// DTDパス
		"はい (初期値)", "いいえ"
	};

	/**
	 * Index 0 stands for "ja" and index 1 for "en" in applyConfiguration and the OK handler, so
	 * the two entries must stay in this order.
	 */
	private  String  languageItems[];												// 言語

	private JXConfigurationFrameActionListener  actionListener;
	private JXConfigurationFrameWindowAdapter  windowAdapter;

	// 唯一のJXConfigurationFrameで使用するためコンストラクタをprivateにしておく
	private JXConfigurationFrame() {
		// Gives every slot a non-null value until applyConfiguration replaces all ten on the first
		// show.
		pathConfigurationValues = new String[pathConfigurationNum];
		for ( int i = 0; i < pathConfigurationNum; i++ ) {
			pathConfigurationValues[i] = "";
		}
		// createGUI registers these two listeners on its widgets, so they must be assigned before
		// the createGUI call at the end of the constructor.
		actionListener = new JXConfigurationFrameActionListener();
		windowAdapter = new JXConfigurationFrameWindowAdapter();
		JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
		// Built here rather than statically, but still before createGUI, which makes
		// languageComboBox from this array.
		languageItems = new String[]{			// 言語
				propertyDepository.getString("label", "language_ja"),
				propertyDepository.getString("label", "language_en")
		};
		createGUI();
	}

	// 唯一のJXConfigurationFrameのフレームを取得する
	public static JXConfigurationFrame getInstance() {
		if ( configurationFrame == null ) {
			configurationFrame = new JXConfigurationFrame();
		}
		// Returns the one shared dialog, created by the lazy check above on the first call.
		return configurationFrame;
	}

	// 画面を構成する各部品を生成する
	public void createGUI() {

		JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

		dialog = new JDialog();
		dialog.setTitle( propertyDepository.getString("label", "configuration_title") );
		Container contentPane = dialog.getContentPane();

		// 以下の部品を配置/追加する
		// 1. タブペイン（ファイル選択ダイアログを持つ）
		// 2. キャンセル・ボタン
		// 3. OK・ボタン

		tabbedPane = new JTabbedPane();
		tabbedPane.setTabPlacement(JTabbedPane.TOP);
		// Uses the basic tab painter whatever the current look and feel, so the tabs look the same
		// on every platform.
		tabbedPane.setUI(new BasicTabbedPaneUI());

		//------------------------------------------------------------------------
		//「XSLT処理系」部品の生成
		//------------------------------------------------------------------------
		JLabel label_xsltProcessor = new JLabel( propertyDepository.getString("label", "xslt_processor") );
		// Index 0 is Xalan and index 1 is Saxon; applyConfiguration and the OK handler both map
		// these indices to TransformerFactory class names.
		radioButton_xsltProcessor = new JRadioButton[2];
		radioButton_xsltProcessor[0] = new JRadioButton( propertyDepository.getString("label", "xslt_processor_xalan") );
		radioButton_xsltProcessor[1] = new JRadioButton( propertyDepository.getString("label", "xslt_processor_saxon") );
		buttonGroup_xsltProcessor = new ButtonGroup();
		JPanel panel_xsltProcessor = new JPanel();
		panel_xsltProcessor.setLayout(new BoxLayout(panel_xsltProcessor, BoxLayout.X_AXIS));
		// The ButtonGroup allows only one selection, and each button is followed by a 100-pixel
		// horizontal gap.
		for ( int i=0; i<radioButton_xsltProcessor.length; i++ ) {
			buttonGroup_xsltProcessor.add(radioButton_xsltProcessor[i]);
			panel_xsltProcessor.add(radioButton_xsltProcessor[i]);
			panel_xsltProcessor.add(Box.createHorizontalStrut(100));
		}

		//------------------------------------------------------------------------
		//「XSL-FO処理系」部品の生成
		//------------------------------------------------------------------------
		JLabel label_foProcessor = new JLabel( propertyDepository.getString("label", "fo_processor") );
		// Index 0 is FOP. Selecting index 1 enables path row 0, and selecting index 0 disables it,
		// both here through the listener and in applyConfiguration.
		radioButton_foProcessor = new JRadioButton[2];
		//FOP
		radioButton_foProcessor[0] = new JRadioButton( propertyDepository.getString("label", "fo_processor_fop") );
		//AH Formatter
		radioButton_foProcessor[1] = new JRadioButton( propertyDepository.getString("label", "fo_processor_ah_formatter") );
		buttonGroup_foProcessor = new ButtonGroup();
		JPanel panel_foProcessor = new JPanel();
		panel_foProcessor.setLayout(new BoxLayout(panel_foProcessor, BoxLayout.X_AXIS));
		for ( int i=0; i<radioButton_foProcessor.length; i++ ) {
			buttonGroup_foProcessor.add(radioButton_foProcessor[i]);
			panel_foProcessor.add(radioButton_foProcessor[i]);
			panel_foProcessor.add(Box.createHorizontalStrut(100));
		}

		//------------------------------------------------------------------------
		//「生成PDFを開く」部品の生成
		//------------------------------------------------------------------------
		JLabel label_pdf = new JLabel( propertyDepository.getString("label", "open_pdf_file") );
		// Index 0 means "open" and index 1 means "do not open"; OK stores
		// radioButton_pdf[0].isSelected().
		radioButton_pdf = new JRadioButton[2];
		radioButton_pdf[0] = new JRadioButton( propertyDepository.getString("label", "open_pdf_file_yes") );
		radioButton_pdf[1] = new JRadioButton( propertyDepository.getString("label", "open_pdf_file_no") );
		buttonGroup_pdf = new ButtonGroup();
		JPanel panel_pdf = new JPanel();
		panel_pdf.setLayout(new BoxLayout(panel_pdf, BoxLayout.X_AXIS));
		for ( int i=0; i<radioButton_pdf.length; i++ ) {
			buttonGroup_pdf.add(radioButton_pdf[i]);
			panel_pdf.add(radioButton_pdf[i]);
			panel_pdf.add(Box.createHorizontalStrut(100));
		}

		//------------------------------------------------------------------------
		//「生成EPUBを開く」部品の生成
		//------------------------------------------------------------------------
		JLabel label_epub = new JLabel( propertyDepository.getString("label", "open_epub_file") );
		// Same scheme as the PDF radios: index 0 is stored as true on OK.
		radioButton_epub = new JRadioButton[2];
		radioButton_epub[0] = new JRadioButton( propertyDepository.getString("label", "open_epub_file_yes") );
		radioButton_epub[1] = new JRadioButton( propertyDepository.getString("label", "open_epub_file_no") );
		buttonGroup_epub = new ButtonGroup();
		JPanel panel_epub = new JPanel();
		panel_epub.setLayout(new BoxLayout(panel_epub, BoxLayout.X_AXIS));
		for ( int i=0; i<radioButton_epub.length; i++ ) {
			buttonGroup_epub.add(radioButton_epub[i]);
			panel_epub.add(radioButton_epub[i]);
			panel_epub.add(Box.createHorizontalStrut(100));
		}

		//------------------------------------------------------------------------
		//「EPUB文字コード」部品の生成
		//------------------------------------------------------------------------
		JLabel label_encoding = new JLabel( propertyDepository.getString("label", "zip_encoding") );
		// Shares the encodingItems array as its list model.
		encodingComboBox = new JComboBox(new DefaultComboBoxModel(encodingItems));
		// Editable, so the user can type an encoding that is not in the list; getSelectedItem then
		// returns that text and OK saves it.
		encodingComboBox.setEditable(true);

		//------------------------------------------------------------------------
		//「言語」部品の生成
		//------------------------------------------------------------------------
		JLabel label_language = new JLabel( propertyDepository.getString("label", "language") );
		languageComboBox = new JComboBox(new DefaultComboBoxModel(languageItems));
		// Fixed to its two entries, which keeps the selected index at 0 or 1 as the language
		// mapping expects.
		languageComboBox.setEditable(false);

		//------------------------------------------------------------------------
		//「DTDパス有効」部品の生成
		//------------------------------------------------------------------------
		JLabel label_dtdPath  = new JLabel( propertyDepository.getString("label", "dtd_path_enable_1") );
		JLabel label_dtdPath2 = new JLabel( propertyDepository.getString("label", "dtd_path_enable_2") );
		// Choosing an entry fires the listener, which enables or disables path row 8.
		dtdPathComboBox = new JComboBox(new DefaultComboBoxModel(dtdPathItems));

		//------------------------------------------------------------------------
		//「ファイル選択ダイアログ」ラベル、テキスト・エリア、ボタン集合の生成
		//------------------------------------------------------------------------
		label   = new JLabel[pathConfigurationNum];
		textArea = new JTextArea[pathConfigurationNum];
		button  = new JButton[pathConfigurationNum];
		for ( int i = 0; i < pathConfigurationNum; i++ ) {
			label[i]   = new JLabel( labelStrings[i] );
			// One row, limit plus one columns wide. Not editable, so the text changes only through
			// setValue.
			textArea[i] = new JTextArea("", 1, limitOfInputStringLength+1);
			textArea[i].setEditable(false);
			// Every row's button has the same caption; the listener finds the row by comparing the
			// event source with button[i].
			button[i]  = new JButton( propertyDepository.getString("label", "select_directory_or_file") );
		}

		//------------------------------------------------------------------------
		//「キャンセル・ボタン」「OK・ボタン」部品の生成
		//------------------------------------------------------------------------
		button_cancel = new JButton( propertyDepository.getString("label", "configuration_cancel") );
		button_ok     = new JButton( propertyDepository.getString("label", "configuration_ok") );

		//------------------------------------------------------------------------

		// タブの「XSL-FO」
		JPanel panel1 = new JPanel();
		// Tabs are added in this order: the XSL-FO tab, the EPUB tab, the XML tab if it is
		// available, and the common tab.
		tabbedPane.add( propertyDepository.getString("label", "tab_fo"), panel1 );
		GridBagLayout gb1 = new GridBagLayout();
		GridBagConstraints c1 = new GridBagConstraints();
		panel1.setLayout(gb1);

		c1.insets = new Insets(1, 5, 1, 5);

		// A 1-pixel filler put in the last grid row with weight 100 in both directions. It absorbs
		// extra space so the real rows stay at the top left.
		Component horizontalStrut1 = Box.createVerticalStrut(1);
		//------------------------------------------------------------------------

		// 「XSLT処理系」ボタン
		c1.gridx = 0; c1.gridy = 0;
		c1.anchor = GridBagConstraints.WEST;
		gb1.setConstraints( label_xsltProcessor, c1 );
		panel1.add( label_xsltProcessor );
		c1.gridx = 1;
		gb1.setConstraints( panel_xsltProcessor, c1 );
		panel1.add( panel_xsltProcessor );

		// 「生成PDF表示指定」ボタン
		c1.fill = GridBagConstraints.HORIZONTAL;
		// GridBagLayout stores a copy of the constraints, so one GridBagConstraints object is
		// reused and only changed fields are set before each add.
		c1.gridx = 0; c1.gridy = 1;  c1.gridwidth = 1;  c1.gridheight = 1;
		c1.anchor = GridBagConstraints.WEST;
		gb1.setConstraints( label_pdf, c1 );
		panel1.add( label_pdf );
		c1.gridx = 1; c1.gridy = 1;
		gb1.setConstraints( panel_pdf, c1 );
		panel1.add( panel_pdf );

		// 「XSL-FO処理系」ボタン
		c1.gridx = 0; c1.gridy = 2;
		gb1.setConstraints( label_foProcessor, c1 );
		panel1.add( label_foProcessor );
		c1.gridx = 1; c1.gridy = 2;
		gb1.setConstraints( panel_foProcessor, c1 );
		panel1.add( panel_foProcessor );

		// Puts rows 0-2 at grid rows 3-5 (i=2 gives gridy 5). The label goes in column 0, the text
		// area in column 1 with weightx 100 so it takes the spare width, and the button in column
		// 2 with weightx 0.
		for ( int i = 0; i < 3; i++ ) {
			// 選択ボタン／テキスト／ラベルの配置変更
			c1.fill = GridBagConstraints.NONE;
			c1.gridx = 0;  c1.gridy = i + 3;
			c1.anchor = GridBagConstraints.WEST;
			gb1.setConstraints( label[i], c1 );
			panel1.add( label[i] );
			c1.fill = GridBagConstraints.HORIZONTAL;
			c1.gridx = 1;  c1.gridy    = i + 3;
			c1.weightx = 100.0;
			gb1.setConstraints( textArea[i], c1 );
			panel1.add( textArea[i] );
			c1.fill = GridBagConstraints.NONE;
			c1.gridx = 2;  c1.gridy    = i + 3;
			c1.weightx = 0.0;
			gb1.setConstraints( button[i], c1 );
			panel1.add( button[i] );
		}

		// 「水平調整用」ボタン
		c1.gridx = 0;  c1.gridy = 6;
		// The filler goes in grid row 6, just below the last path row at 5.
		c1.fill = GridBagConstraints.BOTH;
		c1.weightx = 100.0;
		c1.weighty = 100.0;
		gb1.setConstraints( horizontalStrut1, c1 );
		panel1.add( horizontalStrut1 );

		//------------------------------------------------------------------------

		// タブの「EPUB」
		JPanel panel2 = new JPanel();
		tabbedPane.add( propertyDepository.getString("label", "tab_epub"), panel2 );
		GridBagLayout gb2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();
		panel2.setLayout(gb2);

		c2.insets = new Insets(1, 5, 1, 5);

		Component horizontalStrut2 = Box.createVerticalStrut(1);
		//------------------------------------------------------------------------

		// 「生成EPUB表示指定」ボタン
		c2.fill = GridBagConstraints.HORIZONTAL;
		// In this tab the EPUB radios and the encoding combo use rows 0 and 1, so the path rows
		// start at 2.
		c2.gridx = 0; c2.gridy = 0; c2.gridwidth = 1; c2.gridheight = 1;
		c2.anchor = GridBagConstraints.WEST;
		gb2.setConstraints( label_epub, c2 );
		panel2.add( label_epub );
		c2.gridx = 1;
		gb2.setConstraints( panel_epub, c2 );
		panel2.add( panel_epub );

		// 「EPUB文字コード」
		c2.gridx = 0; c2.gridy = 1;
		gb2.setConstraints( label_encoding, c2 );
		panel2.add( label_encoding );
		c2.gridx = 1;
		gb2.setConstraints( encodingComboBox, c2 );
		panel2.add( encodingComboBox );

		// Rows 3-5 are placed at gridy i-1, giving 2, 3 and 4, and the filler follows at 5.
		for ( int i = 3; i < 6; i++ ) {
			// 選択ボタン／テキスト／ラベルの配置変更
			c2.fill = GridBagConstraints.NONE;
			c2.gridx = 0;  c2.gridy = i - 1;
			c2.anchor = GridBagConstraints.WEST;
			gb2.setConstraints( label[i], c2 );
			panel2.add( label[i] );
			c2.fill = GridBagConstraints.HORIZONTAL;
			c2.gridx = 1;  c2.gridy    = i - 1;
			c2.weightx = 100.0;
			gb2.setConstraints( textArea[i], c2 );
			panel2.add( textArea[i] );
			c2.fill = GridBagConstraints.NONE;
			c2.gridx = 2;  c2.gridy    = i - 1;
			c2.weightx = 0.0;
			gb2.setConstraints( button[i], c2 );
			panel2.add( button[i] );
		}

		// 「水平調整用」ボタン
		c2.gridx = 0;  c2.gridy  = 5;
		c2.fill = GridBagConstraints.BOTH;
		c2.weightx = 100.0;
		c2.weighty = 100.0;
		gb2.setConstraints( horizontalStrut2, c2 );
		panel2.add( horizontalStrut2 );

		//------------------------------------------------------------------------

		// タブの「XML」
		JPanel panel3 = new JPanel();
		// When this check fails, panel3 is still built and rows 6 and 7 still pass through
		// applyConfiguration and the OK handler; they are just not shown.
		if ( JXConfiguration.getInstance().isXml2xmlAvairable() ) {
			tabbedPane.add( propertyDepository.getString("label", "tab_xml"), panel3 );
		}
		GridBagLayout gb3 = new GridBagLayout();
		GridBagConstraints c3 = new GridBagConstraints();
		panel3.setLayout(gb3);

		c3.insets = new Insets(1, 5, 1, 5);

		Component horizontalStrut3 = Box.createVerticalStrut(1);
		//------------------------------------------------------------------------

		for ( int i = 6; i < 8; i++ ) {
			// 選択ボタン／テキスト／ラベルの配置変更
			c3.fill = GridBagConstraints.NONE;
			// Rows 6 and 7 are placed at gridy 0 and 1, and the filler at 2.
			c3.gridx = 0;  c3.gridy = i - 6;
			c3.anchor = GridBagConstraints.WEST;
			gb3.setConstraints( label[i], c3 );
			panel3.add( label[i] );
			c3.fill = GridBagConstraints.HORIZONTAL;
			c3.gridx = 1;  c3.gridy    = i - 6;
			c3.weightx = 100.0;
			gb3.setConstraints( textArea[i], c3 );
			panel3.add( textArea[i] );
			c3.fill = GridBagConstraints.NONE;
			c3.gridx = 2;  c3.gridy    = i - 6;
			c3.weightx = 0.0;
			gb3.setConstraints( button[i], c3 );
			panel3.add( button[i] );
		}

		// 「水平調整用」ボタン
		c3.gridx = 0;  c3.gridy  = 2;
		c3.fill = GridBagConstraints.BOTH;
		c3.weightx = 100.0;
		c3.weighty = 100.0;
		gb3.setConstraints( horizontalStrut3, c3 );
		panel3.add( horizontalStrut3 );

		//------------------------------------------------------------------------

		// タブの「共通」
		JPanel panel4 = new JPanel();
		tabbedPane.add( propertyDepository.getString("label", "tab_common"), panel4 );
		GridBagLayout gb4 = new GridBagLayout();
		GridBagConstraints c4 = new GridBagConstraints();
		panel4.setLayout(gb4);

		c4.insets = new Insets(1, 5, 1, 5);

		Component horizontalStrut4 = Box.createVerticalStrut(1);
		//------------------------------------------------------------------------

		// 「言語」
		c4.fill = GridBagConstraints.NONE;
		// The language label and combo take row 0. The DTD caption is split across rows 1 and 2 in
		// column 0, with its combo in row 1.
		c4.gridx = 0;  c4.gridy = 0;
		c4.anchor = GridBagConstraints.WEST;
		gb4.setConstraints( label_language, c4 );
		panel4.add( label_language );
		c4.gridx = 1; c4.gridy = 0;
		gb4.setConstraints( languageComboBox, c4 );
		panel4.add( languageComboBox );

		// 「DTDパス有効」
		c4.gridx = 0;  c4.gridy = 1;
		c4.anchor = GridBagConstraints.WEST;
		gb4.setConstraints( label_dtdPath, c4 );
		panel4.add( label_dtdPath );
		c4.gridx = 0;  c4.gridy = 2;
		c4.anchor = GridBagConstraints.WEST;
		gb4.setConstraints( label_dtdPath2, c4 );
		panel4.add( label_dtdPath2 );
		c4.gridx = 1;  c4.gridy = 1;
		gb4.setConstraints( dtdPathComboBox, c4 );
		panel4.add( dtdPathComboBox );

		for ( int i = 8; i < 10; i++ ) {
			// 選択ボタン／テキスト／ラベルの配置変更
			c4.fill = GridBagConstraints.NONE;
			// Rows 8 and 9 are placed at gridy 3 and 4, below the two-line DTD caption, and the
			// filler at 5.
			c4.gridx = 0;  c4.gridy = i - 5;
			c4.anchor = GridBagConstraints.WEST;
			gb4.setConstraints( label[i], c4 );
			panel4.add( label[i] );
			c4.fill = GridBagConstraints.HORIZONTAL;
			c4.gridx = 1;  c4.gridy  = i - 5;
			c4.weightx = 100.0;
			gb4.setConstraints( textArea[i], c4 );
			panel4.add( textArea[i] );
			c4.fill = GridBagConstraints.NONE;
			c4.gridx = 2;  c4.gridy  = i - 5;
			c4.weightx = 0.0;
			gb4.setConstraints( button[i], c4 );
			panel4.add( button[i] );
		}

		// 「水平調整用」ボタン
		c4.gridx = 0;  c4.gridy = 5;
		c4.fill = GridBagConstraints.BOTH;
		c4.weightx = 100.0;
		c4.weighty = 100.0;
		gb4.setConstraints( horizontalStrut4, c4 );
		panel4.add( horizontalStrut4 );

		//------------------------------------------------------------------------

		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(gb);

		c.insets = new Insets(1, 5, 1, 5);

		Component horizontalStrut = Box.createHorizontalStrut(1);
		//------------------------------------------------------------------------

		// 「タブ・ペイン」
		c.fill = GridBagConstraints.BOTH;
		// The tab pane spans all three columns and takes all extra space; the button row below has
		// weighty 0.
		c.gridx = 0; c.gridy = 0; c.weightx = 100.0; c.weighty = 100.0; c.gridwidth = 3;
		c.anchor = GridBagConstraints.NORTH;
		gb.setConstraints( tabbedPane, c );
		contentPane.add( tabbedPane );

		//------------------------------------------------------------------------

		// 「水平調整用」ボタン
		c.gridx = 0; c.gridy = 1;  c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 100.0; c.weighty = 0.0; c.gridwidth = 1;
		// This filler in column 0 has weightx 100, which pushes Cancel and OK to the right edge.
		c.anchor = GridBagConstraints.WEST;
		gb.setConstraints( horizontalStrut, c );
		contentPane.add( horizontalStrut );

		//------------------------------------------------------------------------

		// 「キャンセル・ボタン」
		c.fill = GridBagConstraints.NONE;
		// weightx is reset to 0 so each button keeps its natural size.
		c.gridx = 1; c.gridy = 1; c.weightx = 0.0; c.weighty = 0.0; c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		gb.setConstraints( button_cancel, c );
		contentPane.add( button_cancel );

		//------------------------------------------------------------------------

		// 「OK・ボタン」
		c.gridx = 2; c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		gb.setConstraints( button_ok, c );
		contentPane.add( button_ok );

		//------------------------------------------------------------------------

		// 各々イベントを処理するようリスナーに加える
		// 1. ラジオ・ボタン/コンボボックス
		// 2. ディレクトリ指定ボタン
		// 3. キャンセル・ボタン
		// 4. OK・ボタン
		// dialog
		for ( int i=0; i<radioButton_foProcessor.length; i++ ) {
			// Of all the radio buttons, only the formatter radios get the listener, because they
			// change which controls are enabled. The other radios and the encoding and language
			// combos are read only when OK is pressed.
			radioButton_foProcessor[i].addActionListener(actionListener);
		}
		for ( int i = 0; i < pathConfigurationNum; i++ ) {
			button[i].addActionListener(actionListener);
		}
		dtdPathComboBox.addActionListener(actionListener);
		button_cancel.addActionListener(actionListener);
		button_ok.addActionListener(actionListener);
		dialog.addWindowListener(windowAdapter);
		//------------------------------------------------------------------------

		dialog.getRootPane().setDefaultButton( button_ok );

		// Fixed size; the chooser rows and tabs are laid out for 865 by 250 pixels.
		dialog.setSize( new Dimension(865, 250) );
		dialog.setResizable(false);

		// Closing from the title bar does nothing by itself; the window adapter turns it into
		// cancel.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// While it is shown, dialog.setVisible(true) blocks the caller until the dialog is hidden
		// again.
		dialog.setModal(true);
		dialog.setVisible(false);
	}



	//------------------------------------------------------------------------

	// 設定ウィンドウを表示する／しないを切り替える
	public void setVisible(JXFrame clientFrame, boolean b) {
		// clientFrame only supplies the toolkit. The offsets of 400 and 100 roughly centre the 865
		// by 250 dialog: on a 1920 by 1080 screen it is placed at 560, 440.
		Toolkit toolkit = clientFrame.getToolkit();
		Dimension dim = toolkit.getScreenSize();
		dialog.setLocation(dim.width / 2 - 400, dim.height / 2 - 100);
		// The private overload reloads the widgets before changing visibility.
		setVisible(b);
	}

	//------------------------------------------------------------------------

	// 設定ウィンドウを表示する／しないを切り替える
	private void setVisible(boolean b) {
		// Runs before both showing and hiding. On hide it puts the stored values back into the
		// widgets, which is how Cancel drops edits. After OK it shows the values just saved.
		applyConfiguration();	// 現在の設定値を設定ウィンドウに反映する
		dialog.setVisible(b);
		if ( b ) {
			dialog.toFront();
		}
	}

	//------------------------------------------------------------------------

	// 設定ウィンドウのキャンセル・ボタンが押されたとき
	// 何もせずに設定ウィンドウを非表示にする
	private void cancel() {
		// Leaves the configuration untouched; hiding reloads the stored values, so any widget
		// changes are lost.
		setVisible(false);
	}

	//------------------------------------------------------------------------

	// 現在の設定値を設定ウィンドウに反映する
	private void applyConfiguration() {

		JXConfiguration configuration = JXConfiguration.getInstance();

		// XSLT処理系
		String xsltProcessor = configuration.getXSLTProcessor();
		radioButton_xsltProcessor[0].setSelected(false);
		radioButton_xsltProcessor[1].setSelected(false);
		// Any value other than the Xalan factory class name, including the Saxon one, selects
		// index 1.
		if( xsltProcessor.equals("org.apache.xalan.processor.TransformerFactoryImpl") ) {
			radioButton_xsltProcessor[0].setSelected(true);	//Xalan
		}else{
			radioButton_xsltProcessor[1].setSelected(true);	//Saxon
		}

		// XSL-FO処理系
		int foProcessor = configuration.getFormattingObjectsProcessorType();
		for ( int i=0; i<radioButton_foProcessor.length; i++ ) {
			radioButton_foProcessor[i].setSelected(false);
		}
		// Path row 0 is enabled by default and disabled only in the FOP branch below.
		button[0].setEnabled(true);
		textArea[0].setEnabled(true);
		// Either of the two constants in the case labels selects index 1; any other value falls to
		// the default, which selects FOP.
		switch(foProcessor){
		case JXConfiguration.ANTENNA_HOUSE_XSL_FORMATTER:
		case JXConfiguration.ANTENNA_HOUSE_XSL_FORMATTER_JAVA:
			radioButton_foProcessor[1].setSelected(true);	//AH Formatter
			break;
		default:
			radioButton_foProcessor[0].setSelected(true);	//FOP
			button[0].setEnabled(false);
			textArea[0].setEnabled(false);
			break;
		}

		// PDF表示指定
		radioButton_pdf[0].setSelected(false);
		radioButton_pdf[1].setSelected(false);
		String osName = System.getProperty("os.name");
		// A case-sensitive substring test on os.name. On any other system both choices are set to
		// "do not open", whatever is stored.
		if ( osName.indexOf("Windows") >= 0 || osName.indexOf("Mac") >= 0 ) {
			if ( configuration.isOpenPdfFile() ) {
				radioButton_pdf[0].setSelected(true);
			}else{
				radioButton_pdf[1].setSelected(true);
			}
			if ( configuration.isOpenEpubFile() ) {
				radioButton_epub[0].setSelected(true);
			}else{
				radioButton_epub[1].setSelected(true);
			}
		}else{
			//Windows・Mac以外の場合は「PDFを開かない」「EPUBを開かない」で固定とする
			radioButton_pdf[1].setSelected(true);
			radioButton_epub[1].setSelected(true);
		}

		//zip encoding
		encodingComboBox.setSelectedItem( configuration.getEncoding4epub() );

		//language
		if ( "en".equals(configuration.getLanguage()) ) {
			languageComboBox.setSelectedIndex(1);
		}else{
			languageComboBox.setSelectedIndex(0);
		}

		// DTDパス有効
		if ( configuration.isDtdFilePathEnable() ) {
			// Index 0 also enables path row 8, matching what the combo listener does when the user
			// changes it.
			dtdPathComboBox.setSelectedIndex(0);
			button[8].setEnabled(true);
			textArea[8].setEnabled(true);
		}else {
			dtdPathComboBox.setSelectedIndex(1);
			button[8].setEnabled(false);
			textArea[8].setEnabled(false);
		}

		// ファイル選択ダイアログによるファイル／ディレクトリ指定ボタン
		int index = 0;
		// The post-increment gives indices 0 to 9 in call order. The getters must stay in the same
		// order as pathConfigurationTypes, labelStrings and the setters in the OK handler.
		this.setValue( configuration.getXslFormatterDirectory(), index++ );
		this.setValue( configuration.getStyleSheetDirectory4xslFo(), index++ );
		this.setValue( configuration.getStyleSheetFile4xslFo(), index++ );
		this.setValue( configuration.getStyleSheetDirectory4epub(), index++ );
		this.setValue( configuration.getStyleSheetFile4epub(), index++ );
		this.setValue( configuration.getVelocityTemplateDirectory(), index++ );
		this.setValue( configuration.getStyleSheetDirectory4xml(), index++ );
		this.setValue( configuration.getStyleSheetFile4xml(), index++ );
		this.setValue( configuration.getDtdFilePath(), index++ );
		this.setValue( configuration.getPresetDirectory(), index++ );
	}

	//------------------------------------------------------------------------

	// pathConfigurationValuesの保持およびテキスト・エリアに設定値を設定する
	private void setValue(String value, int position) {
		// The full value is kept before the display copy is cut. A path of 60 characters or fewer
		// is shown unchanged.
		pathConfigurationValues[position] = value;
		String val = value;
		if ( val.length() > limitOfInputStringLength ) {
			// Keeps the end of the path, which is usually the most telling part: a 100-character
			// value shows characters 40 to 99 after the "...".
			val = "..." + val.substring(val.length()-limitOfInputStringLength);
		}
		textArea[position].setText(val);
	}

	//------------------------------------------------------------------------

	// ファイル選択ダイアログ内で指定した、ファイル／ディレクトリを反映するリスナ
	class JXConfigurationFrameActionListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			Object source = evt.getSource();
			JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

			for ( int i = 0; i < pathConfigurationNum; i++ ) {
				// A matching row button opens a chooser and then returns, so none of the checks
				// after this loop run for that event.
				if ( source == button[i] ) {
					try {
						JFileChooser fc = new JFileChooser();

						String title_1 = propertyDepository.getString("label", "file_chooser_title_1");
						String title_2 = propertyDepository.getString("label", "file_chooser_title_2");
						fc.setDialogTitle(title_1 + labelStrings[i] + title_2);
						// The row's mode limits the chooser to files or to directories.
						fc.setFileSelectionMode( pathConfigurationTypes[i] );

						// The chooser always starts in the process working directory, not at the
						// row's current value.
						String currentDirectory = System.getProperty("user.dir");
						fc.setCurrentDirectory( new File(currentDirectory) );

						int returnVal = fc.showOpenDialog(null);

						if ( returnVal == JFileChooser.APPROVE_OPTION ) {
							File dir = fc.getSelectedFile();
							// Cancelling the chooser leaves the row unchanged. getCanonicalPath
							// can throw an IOException, which the catch block below reports with a
							// warning dialog.
							setValue(dir.getCanonicalPath(), i);
						}

					}catch (Exception e) {
						JOptionPane.showMessageDialog(null,
								propertyDepository.getString("label", "file_chooser_failed"),
								"",
								JOptionPane.WARNING_MESSAGE,
								JXIconDepository.getInstance().getIcon("48px", ""));
						e.printStackTrace();
					}
					return;
				}
			}

			// Enables or disables path row 0 live, using the same rule as applyConfiguration.
			if ( source==radioButton_foProcessor[0] ) {
				button[0].setEnabled(false);
				textArea[0].setEnabled(false);
			}else if ( source==radioButton_foProcessor[1] ) {
				button[0].setEnabled(true);
				textArea[0].setEnabled(true);
			}else if ( source==dtdPathComboBox ) {
				// Index 0 ("yes") enables path row 8; index 1 disables it.
				boolean dtdPathEnable = (0 == dtdPathComboBox.getSelectedIndex());
				button[8].setEnabled(dtdPathEnable);
				textArea[8].setEnabled(dtdPathEnable);
			}else if ( source==button_cancel ) {
				cancel();
			}else if ( source==button_ok ) {
				JXConfiguration configuration = JXConfiguration.getInstance();

				// Records the old values before any setter runs, so that after saving only the
				// refreshes for settings that changed are triggered.
				String previousXSLTProcessor = configuration.getXSLTProcessor();
				int previousFOProcessor      = configuration.getFormattingObjectsProcessorType();
				String previousPresetDirectory = configuration.getPresetDirectory();

				//XSLTプロセッサーの設定を反映する
				if( radioButton_xsltProcessor[0].isSelected() ) {
					configuration.setXSLTProcessor("org.apache.xalan.processor.TransformerFactoryImpl");//Xalan
				}else{
					configuration.setXSLTProcessor("net.sf.saxon.TransformerFactoryImpl");//Saxon
				}

				//XSL-FOプロセッサーの設定を反映する
				if( radioButton_foProcessor[1].isSelected() ) {
					// Index 1 always stores this constant. If the stored value was the other
					// constant handled in applyConfiguration, it is replaced, and the type check
					// below counts that as a change.
					configuration.setFormattingObjectsProcessorType(JXConfiguration.ANTENNA_HOUSE_XSL_FORMATTER);
				}else{
					configuration.setFormattingObjectsProcessorType(JXConfiguration.APACHE_FOP);
				}

				// PDF表示指定の設定を反映する
				configuration.setOpenPdfFile( radioButton_pdf[0].isSelected() );

				// EPUB表示指定の設定を反映する
				configuration.setOpenEpubFile( radioButton_epub[0].isSelected() );

				// zip encodingの設定を反映する
				configuration.setEncoding4epub( (String)encodingComboBox.getSelectedItem() );

				// 言語の設定を反映する
				if ( 1 == languageComboBox.getSelectedIndex() ) {
					configuration.setLanguage("en");
				}else{
					configuration.setLanguage("ja");
				}

				// DTDパス有効の設定を反映する
				configuration.setDtdFilePathEnable( (0 ==dtdPathComboBox.getSelectedIndex()) );

				// ファイル選択ダイアログによるファイル／ディレクトリ指定ボタンの設定を反映する
				int index = 0;
				// Writes the full stored paths in the same order that applyConfiguration read
				// them.
				configuration.setXslFormatterDirectory( pathConfigurationValues[index++] );
				configuration.setStyleSheetDirectory4xslFo( pathConfigurationValues[index++] );
				configuration.setStyleSheetFile4xslFo( pathConfigurationValues[index++] );
				configuration.setStyleSheetDirectory4epub( pathConfigurationValues[index++] );
				configuration.setStyleSheetFile4epub( pathConfigurationValues[index++] );
				configuration.setVelocityTemplateDirectory( pathConfigurationValues[index++] );
				configuration.setStyleSheetDirectory4xml( pathConfigurationValues[index++] );
				configuration.setStyleSheetFile4xml( pathConfigurationValues[index++] );
				configuration.setDtdFilePath( pathConfigurationValues[index++] );
				configuration.setPresetDirectory( pathConfigurationValues[index++] );

				// 設定の保存と現在の設定ウィンドウを非表示にする
				configuration.saveConfiguration();
				setVisible(false);

				JXController controller = JXController.getInstance();

				// XSLT処理系の設定が変更された場合の処理
				if( ! previousXSLTProcessor.equals( configuration.getXSLTProcessor() ) ) {
					controller.prepareTransformer();
				}

				// XSL-FOプロセッサーの設定が変更された場合の処理
				if ( previousFOProcessor != configuration.getFormattingObjectsProcessorType() ) {
					// Only the formatter type is compared here; path changes such as the formatter
					// directory do not trigger this refresh.
					controller.updateMenuAndToolBarState();
				}

				// プレセット・ファイル格納フォルダの設定が変更された場合の処理
				if ( ! previousPresetDirectory.equals( configuration.getPresetDirectory() ) ) {
					// Compares the stored strings, so choosing the same folder again does not
					// reload the presets.
					controller.reloadPresets();
				}
			}
		}
	}

	//------------------------------------------------------------------------

	// ウィンドウが閉じられた際の処理を行うリスナ
	class JXConfigurationFrameWindowAdapter extends WindowAdapter {
		@Override
		public void windowClosing( WindowEvent evt ) {
			// Closing the window behaves exactly like Cancel: the dialog is hidden and the stored
			// settings are put back into the widgets.
			cancel();
		}
	}

	//------------------------------------------------------------------------
}
