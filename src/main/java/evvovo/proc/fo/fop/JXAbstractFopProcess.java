/*
 * Shared base for the Apache FOP steps. It holds the FopFactory that subclasses use to build a
 * Fop, and it extends java.library.path when a processor other than FOP is configured. It also
 * turns prefixed entries of outputOptions into PDF renderer settings on an FOUserAgent. Encryption
 * is set only when a password or a restriction is given and no PDF/A-1b or PDF/X-3:2003 profile is
 * chosen.
 */
package evvovo.proc.fo.fop;

import evvovo.JXConfiguration;
import evvovo.proc.transform.JXAbstractXsltProcess;
import evvovo.util.PatternUtility;

import java.io.File;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.pdf.PDFEncryptionParams;

/**
 * JXAbstractFopProcessは、Fantastikk処理のうちApache FOP処理実装クラスの親クラスです。<br>
 * <br>
 */
public abstract class JXAbstractFopProcess extends JXAbstractXsltProcess {

	/**
	 * Must be set through setFopFactory before the step runs, because the subclasses' process
	 * methods build their agents and Fop objects from it.
	 */
	protected FopFactory fopFactory;

	/**
	 * Each option key is this prefix plus a short name, for example the owner password under
	 * "application_fop_option_o".
	 */
	public static final String APACHE_FOP_OPTION_PREFIX
		= "application_fop_option_";

	/**
	 * このメソッドは、Apache FOP Factoryをセットするためのセッターです。<br>
	 * <br>
	 *
	 * @param fopFactory Apache FOP Factory
	 */
	public void setFopFactory(FopFactory fopFactory) {
		this.fopFactory = fopFactory;
	}

	/**
	 * このメソッドは、FOプロセッサ種別が0以外の場合に、
	 * XSLフォーマッタのlibディレクトリをjava.library.pathに追加します。<br>
	 * <br>
	 *
	 * @see evvovo.proc.transform.JXAbstractXsltProcess#prepare()
	 */
	@Override
	protected void prepare() {
		JXConfiguration configuration = JXConfiguration.getInstance();
		// Only a processor other than FOP needs its lib directory added; for FOP the library path
		// is left as it is.
		if (configuration.getFormattingObjectsProcessorType()
				!= JXConfiguration.APACHE_FOP) {
			String path
				= configuration.getXslFormatterDirectory()
					+ File.separator
					+ "lib";
			// The directory is appended after the current value with the platform path separator,
			// for example ":" on Unix.
			System.setProperty(
					"java.library.path",
					System.getProperty("java.library.path")
						+ File.pathSeparator
						+ path);
		}
	}

	/**
	 * このメソッドは、FOUserAgentインスタンスに対して、
	 * 出力形式に応じて適切な出力オプションを設定するために使用されます。<br>
	 * <br>
	 *
	 * @param foUserAgent FOUserAgentインスタンス
	 */
	protected void setRendererOptions(FOUserAgent foUserAgent) {
		if (foUserAgent == null) {
			return;
		}

		if (outputOptions == null) {
			return;
		}

		// Starts with no passwords and all four permissions allowed; each option below can tighten
		// these settings and mark that encryption is needed.
		boolean allowEncryption = false;
		PDFEncryptionParams pep
			= new PDFEncryptionParams(
					null,
					null,
					true,
					true,
					true,
					true);
		if (outputOptions.containsKey(
				APACHE_FOP_OPTION_PREFIX
					+ "o")) {
			String ownerPassword
				= (String) outputOptions.get(
						APACHE_FOP_OPTION_PREFIX
							+ "o");
			// An empty password is ignored and does not turn encryption on.
			if ((ownerPassword != null) && (ownerPassword.length() != 0)) {
				pep.setOwnerPassword(ownerPassword);
				allowEncryption = true;
			}
		}

		if (outputOptions.containsKey(
				APACHE_FOP_OPTION_PREFIX
					+ "u")) {

			String userPassword
				= (String) outputOptions.get(
						APACHE_FOP_OPTION_PREFIX
							+ "u");
			if ((userPassword != null) && (userPassword.length() != 0)) {
				pep.setUserPassword(userPassword);
				allowEncryption = true;
			}
		}

		if (outputOptions.containsKey(
				APACHE_FOP_OPTION_PREFIX
					+ "noprint")) {
			// A restriction applies only when the value matches the yes/true pattern; any other
			// value leaves the permission granted.
			if (PatternUtility.PATTERN_YES_OR_TRUE.matcher(
					(String) outputOptions.get(
						APACHE_FOP_OPTION_PREFIX
							+ "noprint")).matches()) {
				pep.setAllowPrint(false);
				allowEncryption = true;
			}
		}

		if (outputOptions.containsKey(
				APACHE_FOP_OPTION_PREFIX
					+ "nocopy")) {
			if (PatternUtility.PATTERN_YES_OR_TRUE.matcher(
					(String) outputOptions.get(
						APACHE_FOP_OPTION_PREFIX
							+ "nocopy")).matches()) {
			pep.setAllowCopyContent(false);
			allowEncryption = true;
			}
		}

		if (outputOptions.containsKey(
				APACHE_FOP_OPTION_PREFIX
					+ "noedit")) {
			if (PatternUtility.PATTERN_YES_OR_TRUE.matcher(
					(String) outputOptions.get(
						APACHE_FOP_OPTION_PREFIX
							+ "noedit")).matches()) {
				pep.setAllowEditContent(false);
				allowEncryption = true;
			}
		}

		if (outputOptions.containsKey(
				APACHE_FOP_OPTION_PREFIX
					+ "noannotations")) {
			if (PatternUtility.PATTERN_YES_OR_TRUE.matcher(
					(String) outputOptions.get(
						APACHE_FOP_OPTION_PREFIX
							+ "noannotations")).matches()) {
				pep.setAllowEditAnnotations(false);
				allowEncryption = true;
			}
		}

		// The profile is checked last, so it cancels any encryption requested above: with "o" set
		// to a password and pdfprofile set to "PDF/A-1b", only pdf-a-mode is set. Other profile
		// values are ignored.
		if (outputOptions.containsKey(
				APACHE_FOP_OPTION_PREFIX
					+ "pdfprofile")) {
			String pdfProfile
				= (String) outputOptions.get(
						APACHE_FOP_OPTION_PREFIX
							+ "pdfprofile");
			if (pdfProfile != null) {
				if (pdfProfile.equals("PDF/A-1b")) {
					foUserAgent.getRendererOptions().put(
							"pdf-a-mode",
							pdfProfile);
					allowEncryption = false;
				} else if (pdfProfile.equals("PDF/X-3:2003")) {
					foUserAgent.getRendererOptions().put(
							"pdf-x-mode",
							pdfProfile);
					allowEncryption = false;
				}
			}
		}

		// The parameters reach the renderer only when at least one option asked for them.
		if (allowEncryption) {
			foUserAgent.getRendererOptions().put(
					"encryption-params",
					pep);
		}
	}
}
