package evvovo.gui.panel;

import javax.swing.JPanel;

/**基部クラス。
 */
public abstract class JXAbstractPanel extends JPanel {
	//serialVersionUID
	private static final long serialVersionUID = 1;

	/**GUI操作した内容をノードに反映する。
	 */
	abstract public void updateNodeStatus();

	/**ノードの状態を編集開始時の状態に戻す。キャンセル時に使う。
	 */
	abstract public void setBackNodeStatus();
}
