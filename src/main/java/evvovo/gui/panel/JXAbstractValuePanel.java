/*
 * Holds the shared state and sizing for value panels. Each panel keeps its XML element, a size
 * index and the element's starting value, and looks up component dimensions in static tables
 * indexed by that size. Subclasses fill initialSelectedValue when they read the element, and
 * setBackNodeStatus writes it back to the element's selected attribute. setEditable lets a parent
 * pass its editability down.
 */
package evvovo.gui.panel;

import java.awt.Dimension;

import org.w3c.dom.Element;

/**値を扱うGUIパネルの基部クラス。
 */
public abstract class JXAbstractValuePanel extends JXAbstractPanel {
	//serialVersionUID
	private static final long serialVersionUID = 1;

	//サイズ指定
	/* size		標準サイズ	子サイズ 	加算リスト子	 */
	/**サイズ指定子の総数。{@link #NORMAL_SIZE}などから参照する。*/
	public final static int SIZE_NUM = 3;
	/**標準の大きさ。デフォルト。*/
	public final static int NORMAL_SIZE = 0;
	/**子パネルのサイズ。複雑な複数行子パネルなどの子パネルはこの大きさを使う。*/
	public final static int COMPLEX_CHILD_SIZE = 1;
	/**加算リスト子パネルのサイズ。概ね標準サイズだが、ラベルなどを削っているため、その分小さい。*/
	public final static int APPENDLIST_CHILD_SIZE = 2;

	//サイズ
	/**このGUIパネルのサイズ指定。{@link #NORMAL_SIZE}などから参照する。デフォルトは標準サイズ。*/
	protected int size = NORMAL_SIZE;

	//GUI部品のサイズデータ
	/** @category GUIサイズ */
	public final static Dimension LABEL_SIZE[];
	public final static Dimension COMBOBOX_SIZE[];
	public final static Dimension COMBOBOX_ICON_SIZE[];
	public final static Dimension INT_INPUT_SIZE[];
	public final static Dimension UNIT_SIZE[];
	public final static Dimension STR_INPUT_SIZE[];
	public final static Dimension COLOR_SAMPLE_SIZE[];

	//ノード
	/**関連するノード。*/
	protected Element element;
	/**開始時にこのパネルが表す項目の状態。編集作業を保存しない場合には、内部的な仕組みでこれに戻す。
	 * ここでは整数値とは限らず、あらゆるデータを表す文字列が入る。*/
	protected String initialSelectedValue = "";

	//static
	static {
		//標準
		LABEL_SIZE = new Dimension[SIZE_NUM];
		// Each table has SIZE_NUM entries, one per size constant, so a subclass looks up its
		// dimension as TABLE[size]. For example, a COMPLEX_CHILD_SIZE label is 0 by 23 and an
		// APPENDLIST_CHILD_SIZE label is 35 by 23.
		LABEL_SIZE[NORMAL_SIZE] = new Dimension(200, 23);
		LABEL_SIZE[COMPLEX_CHILD_SIZE] = new Dimension(0, 23);
		LABEL_SIZE[APPENDLIST_CHILD_SIZE] = new Dimension(35, 23);
		COMBOBOX_SIZE = new Dimension[SIZE_NUM];
		COMBOBOX_SIZE[NORMAL_SIZE] = new Dimension(160, 23);
		COMBOBOX_SIZE[COMPLEX_CHILD_SIZE] = new Dimension(160, 23);
		COMBOBOX_SIZE[APPENDLIST_CHILD_SIZE] = new Dimension(160, 23);
		COMBOBOX_ICON_SIZE = new Dimension[SIZE_NUM];
		COMBOBOX_ICON_SIZE[NORMAL_SIZE] = new Dimension(60, 21);
		COMBOBOX_ICON_SIZE[COMPLEX_CHILD_SIZE] = new Dimension(60, 21);
		COMBOBOX_ICON_SIZE[APPENDLIST_CHILD_SIZE] = new Dimension(60, 21);
		INT_INPUT_SIZE = new Dimension[SIZE_NUM];
		INT_INPUT_SIZE[NORMAL_SIZE] = new Dimension(50, 23);
		INT_INPUT_SIZE[COMPLEX_CHILD_SIZE] = new Dimension(50, 23);
		// Append-list children get a 40-pixel integer field, against 50 for the other sizes. A new
		// size constant needs SIZE_NUM raised and every table filled, or a lookup with the new
		// index throws ArrayIndexOutOfBoundsException.
		INT_INPUT_SIZE[APPENDLIST_CHILD_SIZE] = new Dimension(40, 23);
		UNIT_SIZE = new Dimension[SIZE_NUM];
		UNIT_SIZE[NORMAL_SIZE] = new Dimension(75, 23);
		UNIT_SIZE[COMPLEX_CHILD_SIZE] = new Dimension(75, 23);
		UNIT_SIZE[APPENDLIST_CHILD_SIZE] = new Dimension(75, 23);
		STR_INPUT_SIZE = new Dimension[SIZE_NUM];
		STR_INPUT_SIZE[NORMAL_SIZE] = new Dimension(160, 23);
		STR_INPUT_SIZE[COMPLEX_CHILD_SIZE] = new Dimension(160, 23);
		STR_INPUT_SIZE[APPENDLIST_CHILD_SIZE] = new Dimension(160, 23);
		COLOR_SAMPLE_SIZE = new Dimension[SIZE_NUM];
		COLOR_SAMPLE_SIZE[NORMAL_SIZE] = new Dimension(70, 18);
		COLOR_SAMPLE_SIZE[COMPLEX_CHILD_SIZE] = new Dimension(70, 18);
		COLOR_SAMPLE_SIZE[APPENDLIST_CHILD_SIZE] = new Dimension(70, 18);
	}


	/**編集開始時の状態に戻す。*/
	@Override
	public void setBackNodeStatus() {
		// With no element there is nothing to restore. Otherwise the selected attribute gets back
		// the string captured when editing began, whatever kind of value it holds.
		if(element != null)
			element.setAttribute("selected", initialSelectedValue);
	}

	/**親ノードが編集可能でないときに、それにあわせて編集可能状態を変更したい時のみ、{@link #setEditable(boolean)}に投げる。*/
	abstract public void setEditable(final boolean nsetEditable);
}
