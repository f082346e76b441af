/*
 * Holds, for one output destination of a preset, its name, type and file together with a map of
 * parameter names to values. The two setAll methods merge entries into that map, so a later value
 * under an existing name replaces the earlier one.
 */
package evvovo.preset;

import java.util.HashMap;
import java.util.Map;

/**
 * プリセットの出力先ごとに、パラメーター名と値をまとめて保持するクラスです。
 */
public class JXPresetValues {

	/**
	 * 出力先の名前です。
	 */
	private String destinationName;

	/**
	 * 出力先の種類です（xslt-stylesheet、velocity-template、application-configuration）。
	 */
	private String destinationType;

	/**
	 * 出力先のファイルです。
	 */
	private String destinationFile;

	/**
	 * パラメーター名と値のマップです。
	 */
	private Map values = new HashMap();

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getDestinationType() {
		return destinationType;
	}

	public void setDestinationType(String destinationType) {
		this.destinationType = destinationType;
	}

	public String getDestinationFile() {
		return destinationFile;
	}

	public void setDestinationFile(String destinationFile) {
		this.destinationFile = destinationFile;
	}

	/**
	 * パラメーターのマップをすべて追加します。
	 *
	 * @param map パラメーター名と値のマップ
	 */
	public void setAll(Map map) {
		values.putAll(map);
	}

	/**
	 * 同じファイルを出力先とする別の出力先のパラメーターをすべて追加します。
	 *
	 * @param presetValues 別の出力先の値
	 */
	public void setAll(JXPresetValues presetValues) {
		// Used when two destinations write to the same file, so their parameters end up in one
		// map; a name present in both takes the other destination's value.
		values.putAll(presetValues.getAll());
	}

	/**
	 * パラメーター名と値のマップを返します。
	 *
	 * @return パラメーター名と値のマップ
	 */
	public Map getAll() {
		// Returns the live map itself, not a copy, so a caller that changes it changes this
		// object.
		return values;
	}
}
