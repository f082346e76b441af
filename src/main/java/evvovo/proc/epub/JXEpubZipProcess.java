package evvovo.proc.epub;

import evvovo.proc.JXAbstractProcess;
import evvovo.properties.JXPropertyDepository;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.CRC32;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * このクラスは、EPUBファイルを生成するために必要なZIP圧縮ファイルの生成処理を定義します。<br>
 * <br>
 */
public class JXEpubZipProcess extends JXAbstractProcess {

	/** EPUBの圧縮対象とするディレクトリパスリスト */
	private HashMap inputPathMap;

	/** EPUBファイルとするZIPファイルの出力先 */
	private String outputPath;

	/** ZIPファイルに含まれるエントリ名のエンコーディング */
	private String encoding = "MS932";

	/** EPUBのMIMEタイプを表すファイル名 */
	public static final String EPUB_MIMETYPE_FILE_NAME = "mimetype";

	/** EPUBのMIMEタイプを表す文字列 */
	public static final byte[] EPUB_MIMETYPE_FILE_CONTENT
		= ("application/epub+zip").getBytes();

	/**
	 * Read buffer shared by every encode call on this instance.
	 */
	private byte[] buffer = new byte[1024];

	/**
	 * このコンストラクタは、オブジェクトを初期化します。<br>
	 * <br>
	 */
	public JXEpubZipProcess() {
		inputPathMap = new HashMap();
	}

	/**
	 * このメソッドは、EPUBの圧縮対象とするディレクトリを追加するために使用されます。<br>
	 * <br>
	 *
	 * @param inputDirectoryName ディレクトリ名
	 * @param inputDirectoryPath ディレクトリのパス
	 */
	public void setInputDirectoryPath(String inputDirectoryName, String inputDirectoryPath) {
		inputPathMap.put(inputDirectoryName, inputDirectoryPath);
	}

	/**
	 * このメソッドは、EPUBの圧縮対象とするディレクトリを削除するために使用されます。<br>
	 * <br>
	 *
	 * @param inputDirectoryName ディレクトリ名
	 */
	public void removeInputDirectoryPath(String inputDirectoryName) {
		inputPathMap.remove(inputDirectoryName);
	}

	/**
	 * このメソッドは、EPUBの圧縮対象とするディレクトリをすべて削除するために使用されます。<br>
	 * <br>
	 */
	public void clearInputDirectoryPaths() {
		inputPathMap.clear();
	}

	/**
	 * このメソッドは、EPUBファイルとするZIPファイルの出力先を設定するために使用されます。<br>
	 * <br>
	 *
	 * @param outputPath 出力ZIPファイルのパス
	 */
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	/**
	 * このメソッドは、ZIPファイルに含まれるエントリ名のエンコーディングを設定するために使用されます。<br>
	 * <br>
	 *
	 * @param encoding エンコーディングを表す文字列
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/** 初期化処理は行わない */
	@Override
	protected void prepare() {
		return;
	}

	/**
	 * このメソッドは、ZIP圧縮ファイルの生成処理を実行するために使用されます。<br>
	 * <br>
	 *
	 * @return 成功時はtrue、失敗時はfalseを返却する
	 * @see evvovo.proc.JXAbstractProcess#process()
	 */
	@Override
	protected boolean process() {
		return zip(inputPathMap, outputPath);
	}

	/**
	 * このメソッドは、ZIP圧縮ファイルの生成処理を定義します。<br>
	 * <br>
	 *
	 * @param inputPathMap EPUB圧縮対象とするディレクトリのリスト
	 * @param outputPath 出力ZIPファイルのパス
	 * @return 成功時はtrue、失敗時はfalse
	 */
	private boolean zip(HashMap inputPathMap, String outputPath) {
		boolean ret = false;
		ZipOutputStream zipOutputStream = null;

		try {
			zipOutputStream
				= new ZipOutputStream(
						new BufferedOutputStream(new FileOutputStream(outputPath)));
			zipOutputStream.setEncoding(encoding);

			// エントリファイルのEPUBのMIMEタイプ情報を登録
			zipOutputStream.setMethod(ZipOutputStream.STORED); // STORED形式でZIP圧縮
			ZipEntry ze = new ZipEntry(EPUB_MIMETYPE_FILE_NAME);
			ze.setSize(EPUB_MIMETYPE_FILE_CONTENT.length);
			CRC32 crc = new CRC32();
			crc.update(EPUB_MIMETYPE_FILE_CONTENT);
			ze.setCrc(crc.getValue());
			zipOutputStream.putNextEntry(ze);
			zipOutputStream.write(EPUB_MIMETYPE_FILE_CONTENT);
			zipOutputStream.flush();

			// 上記以外のEPUB子要素を登録
			for (Iterator i = inputPathMap.keySet().iterator(); i.hasNext();) {
				String inputDirectoryName = (String) i.next();
				String inputDirectoryPath = (String) inputPathMap.get(inputDirectoryName);
				File inputDirectory = new File(inputDirectoryPath);
				// A missing path or a non-directory stops the whole archive. The process returns
				// false with an IOException recorded, and finally still closes the stream.
				if (!inputDirectory.exists() || !inputDirectory.isDirectory()) {
					JXPropertyDepository propertyDepository
						= JXPropertyDepository.getInstance();

					String message_1
						= propertyDepository.getString(
								"line",
								"zip_input_directory_not_found_1");
					String message_2
						= propertyDepository.getString(
								"line",
								"zip_input_directory_not_found_2");
					setOccurrence(
						new IOException(
							message_1
								+ " \""
								+ inputDirectoryPath
								+ "\" "
								+ message_2));
					return ret;
				}

				// Every entry after mimetype is deflated.
				zipOutputStream.setMethod(ZipOutputStream.DEFLATED); // DEFLATED形式でZIP圧縮
				encode(
						zipOutputStream,
						inputDirectory.listFiles(),
						inputDirectory,
						inputDirectoryName);
			}
			zipOutputStream.flush();
			ret = true;
		} catch (FileNotFoundException fne) {
			setOccurrence(fne);
		} catch (IOException ioe) {
			setOccurrence(ioe);
		} finally {
			if (zipOutputStream != null) {
				try {
					zipOutputStream.close();
				} catch (IOException e) {
					// A close failure becomes the recorded occurrence, replacing any earlier one,
					// and fails the process, as the archive is then incomplete.
					setOccurrence(e);
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * 指定ディレクトリ配下のファイルを再帰的にたどり、隠しファイル以外をZIPエントリとして登録します。
	 *
	 * @param zipOutputStream 出力先のZIPストリーム
	 * @param targetFiles 登録対象のファイル
	 * @param rootDirectory エントリ名の基準とするディレクトリ
	 * @param directoryName エントリ名の先頭に付けるディレクトリ名
	 * @throws IOException 読み込みまたは書き込みに失敗した場合
	 */
	private void encode(
		ZipOutputStream zipOutputStream,
		File[] targetFiles,
		File rootDirectory,
		String directoryName) throws IOException {

		// Entry names drop the root's path and one separator from each file path. For example,
		// root "/a/OEBPS" (8 characters) and file "/a/OEBPS/text/c1.xhtml" give "text/c1.xhtml".
		// listFiles builds every file path from the root's path as it was given.
		int pathLength = rootDirectory.getPath().length();
		for (int i = 0; i < targetFiles.length; i++) {
			if (targetFiles[i].isDirectory()) {
				// Subdirectories recurse with the same root and prefix, so each entry keeps its
				// full path relative to the root.
				encode(
						zipOutputStream,
						targetFiles[i].listFiles(),
						rootDirectory,
						directoryName);
			} else if (!targetFiles[i].isHidden()
								&& !targetFiles[i].getName().startsWith(".")) {
				String path = null;
				// An empty directoryName puts files at the archive root. Otherwise the name is
				// prefixed, as in "OEBPS/text/c1.xhtml". Backslashes become "/" as ZIP entry names
				// require.
				if (directoryName.length() > 0) {
					path = directoryName
 									+ "/"
 									+ targetFiles[i].getPath().substring(pathLength + 1).replace('\\', '/');
				} else {
					path = targetFiles[i].getPath().substring(pathLength + 1).replace('\\', '/');
				}
				ZipEntry ze = new ZipEntry(path);
				zipOutputStream.putNextEntry(ze);

				int length;
				InputStream inputStream
					= new BufferedInputStream(new FileInputStream(targetFiles[i]));
				try {
					while ((length = inputStream.read(buffer)) >= 0) {
						zipOutputStream.write(buffer, 0, length);
					}
				} finally {
					inputStream.close();
				}
			}
		}
	}
}
