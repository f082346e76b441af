/*
 * Groups child panels under one category and forwards save and restore calls to each child in list
 * order; it builds no components of its own.
 */
package evvovo.gui.panel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JXDocumentCategoryPanel extends JXAbstractPanel
{
	private static final long serialVersionUID = 1L;

	private String information;
	private List childPanelList;

	public JXDocumentCategoryPanel()
	{
		information = "";
		childPanelList = new ArrayList();
	}

	/**
	 * Returns the live list, not a copy. Children added through it are the ones the two methods
	 * below visit, and each must be a JXAbstractPanel or the cast fails.
	 */
	public List getChildPanelList() { return childPanelList; }
	public String getInformation() { return information; }
	public void setInformation(String information) { this.information = information; }

	public void updateNodeStatus()
	{
		for (Iterator iterator = childPanelList.iterator(); iterator.hasNext(); )
		{
			JXAbstractPanel childPanel = (JXAbstractPanel) iterator.next();
			childPanel.updateNodeStatus();
		}
	}

	public void setBackNodeStatus()
	{
		for (Iterator iterator = childPanelList.iterator(); iterator.hasNext(); )
		{
			JXAbstractPanel childPanel = (JXAbstractPanel) iterator.next();
			childPanel.setBackNodeStatus();
		}
	}

}
