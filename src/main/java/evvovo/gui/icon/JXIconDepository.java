/*
 * Loads every image the interface uses into a map keyed by string the first time the instance is
 * requested, and hands the images out through getIcon. Each tool bar button image is stored under
 * a base key plus three more keys that add the disabled, pressed and rollover suffixes held by the
 * public state constants. The application icon is stored only in four sizes, with no state
 * variants. getIcon joins a name and a state into a key and falls back first to the plain name,
 * then to the default button image in the requested state. Callers therefore pair one name
 * constant with one state constant.
 */
package evvovo.gui.icon;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * There is one shared holder; because the constructor is private, getInstance is the only way to
 * reach the icons.
 */
public class JXIconDepository {
	/**
	 * This stays null until the first getInstance call, which constructs the instance and loads
	 * all images.
	 */
	private static JXIconDepository depository;
	
	/**
	 * Enabled (無状態)
	 */
	public static final String STATE_NONE = "";
	
	/**
	 * Disabled
	 */
	public static final String STATE_DISABLED = "_disabled";
	
	/**
	 * Pressed
	 */
	public static final String STATE_PRESSED = "_pressed";
	
	/**
	 * Rollover
	 */
	public static final String STATE_ROLLOVER = "_rollover";
	
	/**
	 * アイコン格納用Map
	 */
	private Map iconMap = new HashMap();
	
	/**
	 * デフォルトボタン用イメージ
	 */
	public static final String DEFAULT_IMAGE = "tool_bar_default_button";
	/**
	 * 新規フレーム作成ボタン用イメージ
	 */
	public static final String TOOL_BAR_CREATE_FRAME_IMAGE = "tool_bar_create_frame_button";
	/**
	 * プリセット・ファイルロードボタン用イメージ
	 */
	public static final String TOOL_BAR_LOAD_PRESET_IMAGE = "tool_bar_load_preset_button";
	/**
	 * プリセット・ファイル保存ボタン用イメージ
	 */
	public static final String TOOL_BAR_SAVE_PRESET_IMAGE = "tool_bar_save_preset_button";
	/**
	 * プリセット・ファイル別名保存ボタン用イメージ
	 */
	public static final String TOOL_BAR_SAVE_AS_PRESET_IMAGE = "tool_bar_save_as_preset_button";
	/**
	 * XML→FOボタン用イメージ
	 */
	public static final String TOOL_BAR_XML2FO_IMAGE = "tool_bar_xml2fo_button";
	/**
	 * XML→PDFボタン用イメージ
	 */
	public static final String TOOL_BAR_XML2PDF_IMAGE = "tool_bar_xml2pdf_button";
	/**
	 * FO→PDFボタン用イメージ
	 */
	public static final String TOOL_BAR_FO2PDF_IMAGE = "tool_bar_fo2pdf_button";
	/**
	 * FO→RTFボタン用イメージ
	 */
	public static final String TOOL_BAR_FO2RTF_IMAGE = "tool_bar_fo2rtf_button";
	/**
	 * FO→AWTボタン用イメージ
	 */
	public static final String TOOL_BAR_FO2AWT_IMAGE = "tool_bar_fo2awt_button";
	/**
	 * XML→EPUBボタン用イメージ
	 */
	public static final String TOOL_BAR_XML2EPUB_IMAGE = "tool_bar_xml2epub_button";
	/**
	 * 設定ボタン用イメージ
	 */
	public static final String TOOL_BAR_CONFIG_IMAGE = "tool_bar_config_button";
	/**
	 * ログクリアボタン用イメージ
	 */
	public static final String TOOL_BAR_CLEAR_LOG_IMAGE = "tool_bar_clear_log_button";
	
	// その他の主たるイメージ
	/**
	 * Fantastikkアイコン画像サイズ16px
	 */
	public static final String EVVOVO_16PX = "16px";
	
	/**
	 * Fantastikkアイコン画像サイズ32px
	 */
	public static final String EVVOVO_32PX = "32px";
	
	/**
	 * Fantastikkアイコン画像サイズ48px
	 */
	public static final String EVVOVO_48PX = "48px";
	
	/**
	 * Fantastikkアイコン画像サイズ128px
	 */
	public static final String EVVOVO_128PX = "128px";
	
	/**
	 * 画像ファイルの拡張子
	 */
	public static final String EXT_PNG = ".png";
	
	/**
	 * constructor
	 */
	private JXIconDepository() {
		// ツールバー(デフォルト)関連
		iconMap.put("tool_bar_default_button", new ImageIcon(getClass().getResource("tool_bar_default_button.png")));
		// Each key is an image base name followed by a state suffix, and each file name is that
		// key plus .png, resolved by getClass().getResource relative to this class's package. The
		// same four-key pattern repeats for all thirteen tool bar images below.
		iconMap.put("tool_bar_default_button_disabled", new ImageIcon(getClass().getResource("tool_bar_default_button_disabled.png")));
		iconMap.put("tool_bar_default_button_pressed", new ImageIcon(getClass().getResource("tool_bar_default_button_pressed.png")));
		iconMap.put("tool_bar_default_button_rollover", new ImageIcon(getClass().getResource("tool_bar_default_button_rollover.png")));
		// 新規フレーム作成関連
		iconMap.put("tool_bar_create_frame_button", new ImageIcon(getClass().getResource("tool_bar_create_frame_button.png")));
		// Base keys here and in the groups below have the same text as the matching TOOL_BAR_
		// constants, which is what lets getIcon find them from those constants.
		iconMap.put("tool_bar_create_frame_button_disabled", new ImageIcon(getClass().getResource("tool_bar_create_frame_button_disabled.png")));
		iconMap.put("tool_bar_create_frame_button_pressed", new ImageIcon(getClass().getResource("tool_bar_create_frame_button_pressed.png")));
		iconMap.put("tool_bar_create_frame_button_rollover", new ImageIcon(getClass().getResource("tool_bar_create_frame_button_rollover.png")));
		// プリセット・ファイルロード関連
		iconMap.put("tool_bar_load_preset_button", new ImageIcon(getClass().getResource("tool_bar_load_preset_button.png")));
		iconMap.put("tool_bar_load_preset_button_disabled", new ImageIcon(getClass().getResource("tool_bar_load_preset_button_disabled.png")));
		iconMap.put("tool_bar_load_preset_button_pressed", new ImageIcon(getClass().getResource("tool_bar_load_preset_button_pressed.png")));
		iconMap.put("tool_bar_load_preset_button_rollover", new ImageIcon(getClass().getResource("tool_bar_load_preset_button_rollover.png")));
		// プリセット・ファイル保存関連
		iconMap.put("tool_bar_save_preset_button", new ImageIcon(getClass().getResource("tool_bar_save_preset_button.png")));
		iconMap.put("tool_bar_save_preset_button_disabled", new ImageIcon(getClass().getResource("tool_bar_save_preset_button_disabled.png")));
		iconMap.put("tool_bar_save_preset_button_pressed", new ImageIcon(getClass().getResource("tool_bar_save_preset_button_pressed.png")));
		iconMap.put("tool_bar_save_preset_button_rollover", new ImageIcon(getClass().getResource("tool_bar_save_preset_button_rollover.png")));
		// プリセット・ファイル別名保存関連
		iconMap.put("tool_bar_save_as_preset_button", new ImageIcon(getClass().getResource("tool_bar_save_as_preset_button.png")));
		iconMap.put("tool_bar_save_as_preset_button_disabled", new ImageIcon(getClass().getResource("tool_bar_save_as_preset_button_disabled.png")));
		iconMap.put("tool_bar_save_as_preset_button_pressed", new ImageIcon(getClass().getResource("tool_bar_save_as_preset_button_pressed.png")));
		iconMap.put("tool_bar_save_as_preset_button_rollover", new ImageIcon(getClass().getResource("tool_bar_save_as_preset_button_rollover.png")));
		// XML→FO関連
		iconMap.put("tool_bar_xml2fo_button", new ImageIcon(getClass().getResource("tool_bar_xml2fo_button.png")));
		iconMap.put("tool_bar_xml2fo_button_disabled", new ImageIcon(getClass().getResource("tool_bar_xml2fo_button_disabled.png")));
		iconMap.put("tool_bar_xml2fo_button_pressed", new ImageIcon(getClass().getResource("tool_bar_xml2fo_button_pressed.png")));
		iconMap.put("tool_bar_xml2fo_button_rollover", new ImageIcon(getClass().getResource("tool_bar_xml2fo_button_rollover.png")));
		// XML→PDF関連
		iconMap.put("tool_bar_xml2pdf_button", new ImageIcon(getClass().getResource("tool_bar_xml2pdf_button.png")));
		iconMap.put("tool_bar_xml2pdf_button_disabled", new ImageIcon(getClass().getResource("tool_bar_xml2pdf_button_disabled.png")));
		iconMap.put("tool_bar_xml2pdf_button_pressed", new ImageIcon(getClass().getResource("tool_bar_xml2pdf_button_pressed.png")));
		iconMap.put("tool_bar_xml2pdf_button_rollover", new ImageIcon(getClass().getResource("tool_bar_xml2pdf_button_rollover.png")));
		// FO→PDF関連
		iconMap.put("tool_bar_fo2pdf_button", new ImageIcon(getClass().getResource("tool_bar_fo2pdf_button.png")));
		iconMap.put("tool_bar_fo2pdf_button_disabled", new ImageIcon(getClass().getResource("tool_bar_fo2pdf_button_disabled.png")));
		iconMap.put("tool_bar_fo2pdf_button_pressed", new ImageIcon(getClass().getResource("tool_bar_fo2pdf_button_pressed.png")));
		iconMap.put("tool_bar_fo2pdf_button_rollover", new ImageIcon(getClass().getResource("tool_bar_fo2pdf_button_rollover.png")));
		// FO→RTF関連
		iconMap.put("tool_bar_fo2rtf_button", new ImageIcon(getClass().getResource("tool_bar_fo2rtf_button.png")));
		iconMap.put("tool_bar_fo2rtf_button_disabled", new ImageIcon(getClass().getResource("tool_bar_fo2rtf_button_disabled.png")));
		iconMap.put("tool_bar_fo2rtf_button_pressed", new ImageIcon(getClass().getResource("tool_bar_fo2rtf_button_pressed.png")));
		iconMap.put("tool_bar_fo2rtf_button_rollover", new ImageIcon(getClass().getResource("tool_bar_fo2rtf_button_rollover.png")));
		// FO→AWT関連
		iconMap.put("tool_bar_fo2awt_button", new ImageIcon(getClass().getResource("tool_bar_fo2awt_button.png")));
		iconMap.put("tool_bar_fo2awt_button_disabled", new ImageIcon(getClass().getResource("tool_bar_fo2awt_button_disabled.png")));
		iconMap.put("tool_bar_fo2awt_button_pressed", new ImageIcon(getClass().getResource("tool_bar_fo2awt_button_pressed.png")));
		iconMap.put("tool_bar_fo2awt_button_rollover", new ImageIcon(getClass().getResource("tool_bar_fo2awt_button_rollover.png")));
		// XML→EPUB関連
		iconMap.put("tool_bar_xml2epub_button", new ImageIcon(getClass().getResource("tool_bar_xml2epub_button.png")));
		iconMap.put("tool_bar_xml2epub_button_disabled", new ImageIcon(getClass().getResource("tool_bar_xml2epub_button_disabled.png")));
		iconMap.put("tool_bar_xml2epub_button_pressed", new ImageIcon(getClass().getResource("tool_bar_xml2epub_button_pressed.png")));
		iconMap.put("tool_bar_xml2epub_button_rollover", new ImageIcon(getClass().getResource("tool_bar_xml2epub_button_rollover.png")));
		// 設定関連
		iconMap.put("tool_bar_config_button", new ImageIcon(getClass().getResource("tool_bar_config_button.png")));
		iconMap.put("tool_bar_config_button_disabled", new ImageIcon(getClass().getResource("tool_bar_config_button_disabled.png")));
		iconMap.put("tool_bar_config_button_pressed", new ImageIcon(getClass().getResource("tool_bar_config_button_pressed.png")));
		iconMap.put("tool_bar_config_button_rollover", new ImageIcon(getClass().getResource("tool_bar_config_button_rollover.png")));
		// ログクリア関連
		iconMap.put("tool_bar_clear_log_button", new ImageIcon(getClass().getResource("tool_bar_clear_log_button.png")));
		iconMap.put("tool_bar_clear_log_button_disabled", new ImageIcon(getClass().getResource("tool_bar_clear_log_button_disabled.png")));
		iconMap.put("tool_bar_clear_log_button_pressed", new ImageIcon(getClass().getResource("tool_bar_clear_log_button_pressed.png")));
		iconMap.put("tool_bar_clear_log_button_rollover", new ImageIcon(getClass().getResource("tool_bar_clear_log_button_rollover.png")));
		// Fantastikkアイコン関連
		iconMap.put(EVVOVO_16PX, new ImageIcon(getClass().getResource(EVVOVO_16PX + EXT_PNG)));
		iconMap.put(EVVOVO_32PX, new ImageIcon(getClass().getResource(EVVOVO_32PX + EXT_PNG)));
		iconMap.put(EVVOVO_48PX, new ImageIcon(getClass().getResource(EVVOVO_48PX + EXT_PNG)));
		// The splash window places the 128px image beside its text, the description and waiting
		// windows use 16px as their window icon, and the description window's load warning uses
		// 48px.
		iconMap.put(EVVOVO_128PX, new ImageIcon(getClass().getResource(EVVOVO_128PX + EXT_PNG)));
	}
	
	/**
	 * Singleton
	 * 
	 * @return JXIconDepositoryのインスタンス
	 */
	public static JXIconDepository getInstance(){
		// Later calls return the stored instance without reloading any images.
		if (depository == null) {
			depository = new JXIconDepository();
		}
		
		return depository;
	}
	
	/**
	 * アイコンの取得
	 * 
	 * @param name
	 * @param state
	 * @return ImageIcon
	 */
	public ImageIcon getIcon(
			final String name, final String state) {
		
		// The exact match is tried first: TOOL_BAR_XML2PDF_IMAGE with STATE_PRESSED forms
		// tool_bar_xml2pdf_button_pressed, which the constructor stored.
		if (iconMap.containsKey(name + state)) {
			// The map is declared without type parameters, so entries come back as Object and must
			// be cast.
			return (ImageIcon)iconMap.get(name + state);
		} else if (iconMap.containsKey(name)) {
			// A name with no entry for the given state still yields its plain image; for example,
			// EVVOVO_48PX with STATE_DISABLED returns the 48px icon.
			return (ImageIcon)iconMap.get(name);
		} else {
			// An unknown name gets the default button image for the requested state, so an
			// unregistered name with STATE_ROLLOVER returns tool_bar_default_button_rollover. If
			// the suffix is not one stored for the default image either, HashMap.get yields null.
			return (ImageIcon)iconMap.get("tool_bar_default_button" + state);
		}
	}
}
