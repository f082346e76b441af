package evvovo.gui;

import evvovo.JXConfiguration;
import evvovo.JXController;
import evvovo.gui.icon.JXIconDepository;
import evvovo.gui.panel.JXAbstractValuePanel;
import evvovo.gui.panel.JXAppendableListValuePanel;
import evvovo.gui.panel.JXBorderValuePanel;
import evvovo.gui.panel.JXColorValuePanel;
import evvovo.gui.panel.JXComplexValuePanel;
import evvovo.gui.panel.JXDocumentCategoryPanel;
import evvovo.gui.panel.JXFilePathValuePanel;
import evvovo.gui.panel.JXListValuePanel;
import evvovo.gui.panel.JXNumberValuePanel;
import evvovo.gui.panel.JXPasswordValuePanel;
import evvovo.gui.panel.JXSeparatorPanel;
import evvovo.gui.panel.JXStringValuePanel;
import evvovo.properties.JXPropertyDepository;
import evvovo.util.PatternUtility;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JXFrame {
	/** Menu and Toolbar variables */
	public static final String CREATE_FRAME;
	public static final String LOAD_PRESET;
	public static final String SAVE_PRESET;
	public static final String SAVE_AS_PRESET;
	public static final String EXIT;
	public static final String SET_PARAM;
	public static final String XML2XML;
	public static final String XML2FO;
	public static final String XML2PDF;
	public static final String FO2PDF;
	public static final String FO2RTF;
	public static final String FO2AWT;
	public static final String XML2EPUB;
	public static final String CONFIG;
	public static final String CLEAR_LOG;
	public static final String VERSION;

	static {
		// Load property depository
		JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
		
		// These labels are also the keys of menuItems. Two entries with the same text would
		// overwrite each other in the map, and only the later item could be matched in
		// actionPerformed.
		CREATE_FRAME = propertyDepository.getString("menu", "create_frame");
		LOAD_PRESET = propertyDepository.getString("menu", "load_preset");
		SAVE_PRESET = propertyDepository.getString("menu", "save_preset");
		SAVE_AS_PRESET = propertyDepository.getString("menu", "save_as_preset");
		EXIT = propertyDepository.getString("menu", "exit");
		SET_PARAM = propertyDepository.getString("menu", "set_param");
		XML2XML = propertyDepository.getString("menu", "xml2xml");
		XML2FO = propertyDepository.getString("menu", "xml2fo");
		XML2PDF = propertyDepository.getString("menu", "xml2pdf");
		FO2PDF = propertyDepository.getString("menu", "fo2pdf");
		FO2RTF = propertyDepository.getString("menu", "fo2rtf");
		FO2AWT = propertyDepository.getString("menu", "fo2awt");
		XML2EPUB = propertyDepository.getString("menu", "xml2epub");
		CONFIG = propertyDepository.getString("menu", "config");
		CLEAR_LOG = propertyDepository.getString("menu", "clear_log");
		VERSION = propertyDepository.getString("menu", "version");
	}

	/** Most recently created frame */
	private static JXFrame thisFrame;

	
	/** Initial position of window to be set */
	public static int xPosition = 0;
	public static int yPosition = 0;
	
	/** CardLayout */
	private CardLayout cardLayout;
	
	/** List of preset names */
	private JList presetNameList;
	
	/** Main frame */
	private JFrame frame;
	
	/** Label of presetListLabel */
	private JLabel presetListLabel;
	
	/** Preset panel */
	private JPanel presetPanel;
	
	/** Tool bar */
	private JToolBar toolBar;
	
	/** Preset content panel */
	private JPanel presetContentPanel;
	
	/** Bottom panel */
	private JPanel bottomPanel;
	
	/** ScrollPanel for log */
	private JScrollPane scrollPane_log;
	
	/** SplitPane of top content area */
	private JSplitPane splitPane_top;
	
	/** Main SplitPane */
	private JSplitPane splitPane;
	
	/** TextArea for log */
	private JTextArea textArea_log;

	/** Menu items */
	private Map menuItems;
	
	/** Tool bar items */
	private Map toolBarItems;

	/** Current preset name */
	private String currentPresetName;

	/** Current Preset Panel */
	private JXDocumentCategoryPanel currentDocumentPanel;

	/** Flag for allow of selecting list item */
	private boolean allowPresetChange = true;

	/** 
	 * Map of Preset infomation
	 * Map element: preset name --> preset path
	 */
	private Map presetNames;

	/** ActionListener */
	private ActionListener actionListener;
	
	/** ListSelectionListener */
	private ListSelectionListener listSelectionListener;

	/** WindowAdapter*/
	private JXFrameWindowAdapter windowAdapter;
	
	/** 
	 * Constructor of JXFrame
	 */
	public JXFrame() {
		/** This current frame */
		thisFrame = this;
		
		/** Menu items */
		menuItems = new HashMap();
		
		/** Tool bar items */
		toolBarItems = new HashMap();

		/** ActionListener */
		actionListener = new JXFrameActionListener();
		
		/** ListSelectionListener */
		listSelectionListener = new JXListSelectionListener();

		/** WindowAdapter*/
		windowAdapter = new JXFrameWindowAdapter();
		
		/** Map of Preset infomation */
		presetNames = new HashMap();
		
		/** Flag for allow of selecting list item */
		allowPresetChange = true;
	}
	
	/** 
	 * Create GUI and display window
	 */
	public void createAndShowGUI() {
		/** OS name */
		String osName = System.getProperty("os.name");
		
		// Load property depository
		JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
		
		// Load icon depository
		JXIconDepository iconDepository = JXIconDepository.getInstance();
		
		// Create frame
		frame = new JFrame();
		
		// Set title and icon
		frame.setIconImage(iconDepository.getIcon("16px", "").getImage());
		frame.setTitle(propertyDepository.getString("label", "main_title"));
		
		// Get Content pane
		Container container = frame.getContentPane();
		
		// Create preset list label
		presetListLabel = new JLabel(propertyDepository.getString("label", "preset"));
		
		// Get preset list of JXController
		TreeMap presets = JXController.getInstance().getPresets();
		
		// Create list of preset panel
		DefaultListModel model = new DefaultListModel();
		
		// Create preset name
		String selectedValue = null;
		if (presets != null && !presets.isEmpty()) {
			String path;
			Iterator iterator = presets.keySet().iterator();
			while (iterator.hasNext()) {
				path = (String) iterator.next();
				Document document = (Document) presets.get(path);
				String presetName = document.getDocumentElement().getAttribute("name");
				// Duplicate preset names get a numeric suffix built from the original name, so
				// three presets named "A" become "A", "A 2" and "A 3". The suffixed name is the
				// key into presetNames and must stay unique.
				int num = 1;
				while(model.contains(presetName)) {
					++num;
					presetName = document.getDocumentElement().getAttribute("name") + " " + num;
				}

				// Check the preset is selected or not
				if(PatternUtility.PATTERN_YES_OR_TRUE.matcher(document.getDocumentElement().getAttribute("selected")).matches()){ 
					// Presets are visited in the TreeMap's path order. If several are marked
					// selected, the last one visited wins.
					selectedValue = presetName;
				}
				model.addElement(presetName);
				presetNames.put(presetName, path);
			}
		}

		// Create preset panel
		presetNameList = new JList(model);
		presetNameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The selection listener is not attached yet, so this selection loads nothing. The real
		// first load happens at the end of createAndShowGUI.
		presetNameList.setSelectedIndex(0);
		JScrollPane scrollPane_preset = new JScrollPane(presetNameList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane_preset.getVerticalScrollBar().setUnitIncrement(25);
		scrollPane_preset.setPreferredSize(new Dimension(200, 400));
		presetPanel = new JPanel();
		GridBagLayout gb_preset = new GridBagLayout();
		presetPanel.setLayout(gb_preset);
		GridBagConstraints c_preset = new GridBagConstraints();
		c_preset.insets = new Insets(2, 5, 2, 5);

        // Set preset list label
		c_preset.gridx = 0;
		c_preset.gridy = 0;
		c_preset.gridwidth = 1;
		c_preset.gridheight = 1;
		c_preset.fill = GridBagConstraints.HORIZONTAL;
		c_preset.anchor = GridBagConstraints.NORTH;
		c_preset.weightx = 100;
		c_preset.weighty = 0;
		gb_preset.setConstraints(presetListLabel, c_preset);
		presetPanel.add(presetListLabel);
		
		// Set scrollPane_preset
		c_preset.gridx = 0;
		c_preset.gridy = 1;
		c_preset.gridwidth = 1;
		c_preset.gridheight = 1;
		c_preset.fill = GridBagConstraints.BOTH;
		c_preset.anchor = GridBagConstraints.NORTH;
		c_preset.weightx = 100;
		c_preset.weighty = 100;
		gb_preset.setConstraints(scrollPane_preset, c_preset);
		presetPanel.add(scrollPane_preset);

		// Preset content panel
		createPresetContentPanel();
		
		// Create top split-pane
		splitPane_top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane_top.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		splitPane_top.setLeftComponent(presetPanel);
		splitPane_top.setRightComponent(presetContentPanel);
		
		// Create bottom panel
		bottomPanel = new JPanel();
		textArea_log = new JTextArea();
		textArea_log.setEditable(false);
		textArea_log.setTabSize(4);
		scrollPane_log = new JScrollPane(textArea_log, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane_log.getVerticalScrollBar().setUnitIncrement(25);
		scrollPane_log.getHorizontalScrollBar().setUnitIncrement(25);

		// Create bottom
		JLabel label_log = new JLabel(propertyDepository.getString("label", "log"));
		GridBagLayout gb_log = new GridBagLayout();
		bottomPanel.setLayout(gb_log);
		GridBagConstraints c_log = new GridBagConstraints();
		c_log.insets = new Insets(0, 0, 0, 0);

        // Set label
		c_log.gridx = 0;
		c_log.gridy = 0;
		c_log.fill = GridBagConstraints.NONE;
		c_log.anchor = GridBagConstraints.WEST;
		c_log.weightx = 0;
		c_log.weighty = 0;
		gb_log.setConstraints(label_log, c_log);
		bottomPanel.add(label_log);
		
		// Set scrollPane_log
		c_log.gridy = 1;
		c_log.fill = GridBagConstraints.BOTH;
		c_log.weightx = 100;
		c_log.weighty = 100;
		gb_log.setConstraints(scrollPane_log, c_log);
		bottomPanel.add(scrollPane_log);
		
		// Create main split-pane
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, splitPane_top, bottomPanel);
		splitPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
		
		// Create tool bar
		toolBar = new JToolBar();

		// Create tool bar - Create frame
		createToolBarItem("tool_bar_create_frame_button", CREATE_FRAME);
		
		// Separator
		toolBar.addSeparator();

		// Create tool bar - File operation
		createToolBarItem("tool_bar_load_preset_button", LOAD_PRESET);
		createToolBarItem("tool_bar_save_preset_button", SAVE_PRESET);
		createToolBarItem("tool_bar_save_as_preset_button", SAVE_AS_PRESET);
		
		// Separator
		toolBar.addSeparator();

		// Create tool bar - Substance operation
		createToolBarItem("tool_bar_xml2fo_button", XML2FO);
		createToolBarItem("tool_bar_xml2pdf_button", XML2PDF);
		createToolBarItem("tool_bar_fo2pdf_button", FO2PDF);
		createToolBarItem("tool_bar_fo2rtf_button", FO2RTF);
		createToolBarItem("tool_bar_fo2awt_button", FO2AWT);
		createToolBarItem("tool_bar_xml2epub_button", XML2EPUB);

		// Separator
		toolBar.addSeparator();

		// Create tool bar - Miscs operation
		createToolBarItem("tool_bar_config_button", CONFIG);
		createToolBarItem("tool_bar_clear_log_button", CLEAR_LOG);

		// Create tool bar panel
		JPanel toolBarPanel = new JPanel(new BorderLayout());
		toolBarPanel.add(toolBar);
		
		// Create GUI
		GridBagLayout gb = new GridBagLayout();
		container.setLayout(gb);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 5, 2, 5);

		// Set tool bar
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		c.weightx = 100;
		c.weighty = 0;
		gb.setConstraints(toolBarPanel, c);
		container.add(toolBarPanel);
		
		// Set splitPane
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTH;
		c.weightx = 100;
		c.weighty = 100;
		gb.setConstraints(splitPane, c);
		container.add(splitPane);

		// Create menu (on Mac OS the exit item is not added)
		JMenu menu_file = new JMenu(propertyDepository.getString("menu", "file"));

		// Create menu - File operation
		createMenuItem(menu_file, CREATE_FRAME);
		menu_file.addSeparator();
		createMenuItem(menu_file, LOAD_PRESET);
		createMenuItem(menu_file, SAVE_PRESET);
		createMenuItem(menu_file, SAVE_AS_PRESET);

		// The "os.name" check is case-sensitive. When it contains "Mac", Exit, Config and Version
		// are left out of the menus, but the Config tool bar button stays.
		if (osName.indexOf("Mac") == -1) {
			menu_file.addSeparator();
			createMenuItem(menu_file, EXIT);
		}

		JMenu menu_edit = new JMenu(propertyDepository.getString("menu", "edit"));

		// Create menu - Edit operation

		if (JXConfiguration.getInstance().isXml2xmlAvairable()) {
			createMenuItem(menu_edit, XML2XML);
			menu_edit.addSeparator();
		}
		createMenuItem(menu_edit, XML2FO);
		createMenuItem(menu_edit, XML2PDF);
		createMenuItem(menu_edit, FO2PDF);
		createMenuItem(menu_edit, FO2RTF);
		createMenuItem(menu_edit, FO2AWT);
		menu_edit.addSeparator();
		createMenuItem(menu_edit, XML2EPUB);

		JMenu menu_misc = new JMenu(propertyDepository.getString("menu", "misc"));

		// Create menu - Misc operation
		if (osName.indexOf("Mac") == -1) {
			createMenuItem(menu_misc, CONFIG);
			menu_misc.addSeparator();
		}
		createMenuItem(menu_misc, CLEAR_LOG);
		if (osName.indexOf("Mac") == -1) {
			createMenuItem(menu_misc, VERSION);
		}

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menu_file);
		menuBar.add(menu_edit);
		menuBar.add(menu_misc);
		frame.setJMenuBar(menuBar);

		// Add ListSelectionListener
		presetNameList.addListSelectionListener(listSelectionListener);
		
		// Add WindowListener
		frame.addWindowListener(windowAdapter);
		
		// Show the first item
		if (!model.isEmpty()) {
	        // The list listener is attached by now, so selecting a different entry already loads
	        // that preset through valueChanged.
	        if (selectedValue != null){
	            // Select the selected value
	            presetNameList.setSelectedValue(selectedValue, true);
	        }
	        else {
	            // Didn't find the selected value
	            presetNameList.setSelectedIndex(0);
	        }
			// This call covers the case where the chosen entry was already selected at index 0 and
			// no selection event fired. If the listener already loaded it, showPresetGUI returns
			// early because the name matches currentPresetName.
			showPresetGUI((String) presetNameList.getSelectedValue());
		}

		// Set size
		frame.setSize(1010, 720);

		// Set location
		frame.setLocation(xPosition, yPosition);
		// The offsets are static and shared by all frames, so each new window opens 25 px further
		// right and down than the last. They are never reset.
		xPosition += 25;
		yPosition += 25;

		// Show the window
		frame.setVisible(true);

		// Set divider locations
		splitPane_top.setDividerLocation(0.23);
        // Both divider locations are proportions, which a split pane only applies once it is on
        // screen and sized, so these calls must stay after setVisible(true). With the frame at
        // 1010 px wide, 0.23 puts the preset list divider about 232 px from the left.
        splitPane.setDividerLocation(0.77);
	}

	/**
	 * Create menu item.
	 * @param menu The menu for adding menu item.
	 * @param label Menu label.
	 */
	private void createMenuItem(JMenu menu, String label) {
		// Items are stored by their visible label. setMenuItemEnabled and actionPerformed look
		// them up with the same label constant.
		JMenuItem menuItem = new JMenuItem(label);
		menuItems.put(label, menuItem);
		menu.add(menuItem);
		menuItem.addActionListener(actionListener);
	}
	
	/**
	 * Create tool bar item.
	 * @param iconName Icon name.
	 * @param tooltip Menu label.
	 */
	private void createToolBarItem(String iconName, String tooltip) {
		// Load icon depository
		JXIconDepository iconDepository = JXIconDepository.getInstance();

		// Create button
		JButton button = new JButton();
		button.setUI(new BasicButtonUI());
		
		// Button border
		button.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
		
		// Button icon
		button.setIcon(iconDepository.getIcon(iconName, ""));
		// Each state icon is looked up by adding a suffix to the base icon name: "_disabled",
		// "_pressed" or "_rollover".
		button.setDisabledIcon(iconDepository.getIcon(iconName, "_disabled"));
		button.setPressedIcon(iconDepository.getIcon(iconName, "_pressed"));
		button.setRolloverIcon(iconDepository.getIcon(iconName, "_rollover"));
		
		// Tool tip
		button.setToolTipText(tooltip);
		
		// Button opaque
		button.setOpaque(false);
		
		// Add the button into the map
		toolBarItems.put(iconName, button);
		
		// Add the button into the tool bar
		toolBar.add(button);
		
		// Add ActionListener
		button.addActionListener(actionListener);
	}
	
	/**
	 * Enable or disable Menu item.
	 * @param menuItemLabel Menu item label
	 * @param enable Enable or disable.
	 */
	public void setMenuItemEnabled(String menuItemLabel, boolean enable) {
		// If the Menu item label is corrected, enable or disable it
		if(menuItems.containsKey(menuItemLabel)) {
			((JMenuItem)menuItems.get(menuItemLabel)).setEnabled(enable);
		}
	}
	
	/**
	 * Enable or disable ToolBar item.
	 * @param toolBarItemIconName ToolBar item icon name
	 * @param enable Enable or disable.
	 */
	public void setToolBarItemEnabled(String toolBarItemIconName, boolean enable) {
		// If the ToolBar item label is corrected, enable or disable it
		if(toolBarItems.containsKey(toolBarItemIconName)) {
			((JButton)toolBarItems.get(toolBarItemIconName)).setEnabled(enable);
		}
	}
	
	/**
	 * Get location of main window
	 * @return Location of main window
	 */
	public Point getLocation() {
		// Before createAndShowGUI the frame is null, and the origin is returned.
		return frame == null ? new Point() : frame.getLocation();
	}
	
	/**
	 * Get Toolkit of main window
	 * @return Toolkit of main window
	 */
	public Toolkit getToolkit() {
		// Before createAndShowGUI the frame is null, and the default toolkit is returned.
		return frame == null ? Toolkit.getDefaultToolkit() : frame.getToolkit();
	}
	
	/**
	 * Create preset content panel.
	 */
	private void createPresetContentPanel() {
		presetContentPanel = new JPanel();
		
		cardLayout = new CardLayout();
		presetContentPanel.setLayout(cardLayout);
	
		// presetNames is filled before this runs, so the placeholder card appears only when no
		// presets were loaded. It stays until updatePresetPanel removes all cards.
		if(presetNames == null || presetNames.isEmpty()) {
			presetContentPanel.add(new JLabel(JXPropertyDepository.getInstance().getString("label", "preset_not_found")), "");
		}
	}
	
	/**
	 * Update preset panel into content panel.
	 * @param presetName Name of preset.
	 */
	private void updatePresetPanel(String presetName) {
		if(presetName != null && presetNames.containsKey(presetName)) {
			System.gc();
			// Get presetPath by presetName
			String path = (String) presetNames.get(presetName);
			// Get preset map from JXController
			TreeMap presets = JXController.getInstance().getPresets();
			// Get preset document from preset map
			Document document = (Document) presets.get(path);
			Element root = document.getDocumentElement();

			// Create JXDocumentCategoryPanel
			JXDocumentCategoryPanel documentPanel = new JXDocumentCategoryPanel();
			// The document panel's information holds the preset path, which getCurrentPresetPath
			// returns. Category and sub-category panels get "" instead.
			documentPanel.setInformation((String) presetNames.get(presetName));
			
			// Create tab pane
			JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
			tabbedPane.setUI(new BasicTabbedPaneUI());

			// Setup layout of documentPanel
			GridBagLayout gb_document = new GridBagLayout();
			documentPanel.setLayout(gb_document);
			GridBagConstraints c_document = new GridBagConstraints();
			c_document.insets = new Insets(0, 0, 0, 0);
	
			// Set tabbedPane
			c_document.gridx = 0;
			c_document.gridy = 0;
			c_document.fill = GridBagConstraints.BOTH;
			c_document.anchor = GridBagConstraints.NORTHEAST;
			c_document.weightx = 100;
			c_document.weighty = 100;
			gb_document.setConstraints(tabbedPane, c_document);
			documentPanel.add(tabbedPane);
			
			// Get exist childPanel list of documentPanel
			List categoryPanelList = documentPanel.getChildPanelList();

			// Enumerate category node
			NodeList categoryNodeList = null;
			NodeList nodeList = root.getChildNodes();
			
			Node node;
			String nodeName;
			// Only the first "body" element is used. Any later one is ignored.
			for(int i=0; i<nodeList.getLength(); ++i) {
				node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					nodeName = node.getNodeName();
					if(nodeName.equals("body")) {
						// Categories are wrapped in a body element
						categoryNodeList = node.getChildNodes();
						break;
					}
				}
			}
			
			// Without a body element, categories are direct children of the root
			if(categoryNodeList == null) {
				categoryNodeList = nodeList;
			}

			// Enumerate each category node
			Node categoryNode;
			String categoryName;
			String tabToolTipTextStr;
			String toolTipTextStr;
			boolean categoryVisible;
			JXDocumentCategoryPanel categoryPanel;
			for(int i=0; i<categoryNodeList.getLength(); ++i) {
				categoryNode = categoryNodeList.item(i);
				if(categoryNode.getNodeType() == Node.ELEMENT_NODE) {
					nodeName = categoryNode.getNodeName();
					if(nodeName.equals("category")) {
						// A category is hidden only when its "visible" attribute matches the
						// no/false pattern. Any other value keeps the tab.
						categoryVisible = 
							!PatternUtility.PATTERN_NO_OR_FALSE.
							matcher(((Element) categoryNode).getAttribute("visible")
								).matches();
						if(categoryVisible) {
							categoryName = ((Element) categoryNode).getAttribute("name");

							// Create sub-pane on category node
							categoryPanel = new JXDocumentCategoryPanel();
							categoryPanel.setInformation("");

							// Setup layout of categoryPanel
							GridBagLayout gb_category = new GridBagLayout();
							categoryPanel.setLayout(gb_category);
							GridBagConstraints c_category = new GridBagConstraints();
							c_category.insets = new Insets(0, 0, 0, 0);
							
							// Each added child takes the next grid row, and the counter advances
							// only when a row is actually added.
							int y_category = 0;
							List subCategoryPanelList = categoryPanel.getChildPanelList();
							
							// Enumerate the sub-category node
							Node subCategoryNode;
							NodeList subCategoryNodeList = categoryNode.getChildNodes();
							for(int j=0; j<subCategoryNodeList.getLength(); ++j) {
								subCategoryNode = subCategoryNodeList.item(j);
								if(subCategoryNode.getNodeType() == Node.ELEMENT_NODE) {
									nodeName = subCategoryNode.getNodeName();
									if(nodeName.equals("sub-category")) {
										// Get content of SeparatorPanel (name, separator-color,
										// separator-visible, tooltip-text, description)

										// Get string separator-color
										String separatorColorStr = ((Element) subCategoryNode).getAttribute("separator-color");
										
										// Get string separator-visible
										String separatorVisibleStr = ((Element) subCategoryNode).getAttribute("separator-visible");
										
										// Get string tooltip-text
										toolTipTextStr = ((Element) subCategoryNode).getAttribute("tooltip-text");
										
										// Get string description
										String descriptionStr = ((Element) subCategoryNode).getAttribute("description");
										
										// Get string name
										String subCategoryName = ((Element) subCategoryNode).getAttribute("name");
										
										// Create sub-pane on category node
										JXDocumentCategoryPanel subCategoryPanel = new JXDocumentCategoryPanel();
										subCategoryPanel.setInformation("");

										// Setup layout of sub category node
										GridBagLayout gb_subCategory = new GridBagLayout();
										subCategoryPanel.setLayout(gb_subCategory);
										GridBagConstraints c_subCategory = new GridBagConstraints();
										c_subCategory.insets = new Insets(2, 0, 0, 0);
										
										int y_subCategory = 0;
										List valuePanelList = subCategoryPanel.getChildPanelList();

										// Display separator panel
										JXSeparatorPanel separatorPanel = new JXSeparatorPanel(subCategoryName, separatorColorStr, separatorVisibleStr, toolTipTextStr, descriptionStr);
										
										// Set separatorPanel
										c_subCategory.gridx = 0;
										c_subCategory.gridy = y_subCategory++;
										c_subCategory.fill = GridBagConstraints.HORIZONTAL;
										c_subCategory.anchor = GridBagConstraints.NORTH;
										c_subCategory.weightx = 100;
										c_subCategory.weighty = 0;
										gb_subCategory.setConstraints(separatorPanel, c_subCategory);
										subCategoryPanel.add(separatorPanel);
										
										// Enumerate the value node
										Node valueNode;
										String valueNodeName;
										NodeList valueNodeList = subCategoryNode.getChildNodes();
										for(int k=0; k<valueNodeList.getLength(); ++k) {
											valueNode = valueNodeList.item(k);
											if(valueNode.getNodeType() == Node.ELEMENT_NODE) {
												valueNodeName = valueNode.getNodeName();
												JXAbstractValuePanel valuePanel = null;
												// Number
												if(valueNodeName.equals("number")) {
													valuePanel = new JXNumberValuePanel((Element) valueNode);
												}
												// String
												else if(valueNodeName.equals("string")) {
													valuePanel = new JXStringValuePanel((Element) valueNode);
												}
												// Password
												else if(valueNodeName.equals("password")) {
													valuePanel = new JXPasswordValuePanel((Element) valueNode);
												}
												// File-Path
												else if(valueNodeName.equals("file-path")) {
													valuePanel = new JXFilePathValuePanel((Element) valueNode);
												}
												// Color
												else if(valueNodeName.equals("color")) {
													valuePanel = new JXColorValuePanel((Element) valueNode);
												}
												// List
												else if(valueNodeName.equals("list")) {
													valuePanel = new JXListValuePanel((Element) valueNode);
												}
												// Border
												else if(valueNodeName.equals("border")) {
													valuePanel = new JXBorderValuePanel((Element) valueNode);
												}
												// Appendable-List
												else if(valueNodeName.equals("appendable-list")) {
													valuePanel = new JXAppendableListValuePanel((Element) valueNode);
												}
												// Complex
												else if(valueNodeName.equals("complex")) {
													valuePanel = new JXComplexValuePanel((Element) valueNode);
												}
												
												// Element names not listed above create no panel,
												// take no grid row, and are left out of the child
												// panel list.
												if(valuePanel != null) {
													// Insert valuePanel into subCategoryPanel
													c_subCategory.gridx = 0;
													c_subCategory.gridy = y_subCategory++;
													c_subCategory.fill = GridBagConstraints.HORIZONTAL;
													c_subCategory.anchor = GridBagConstraints.NORTH;
													c_subCategory.weightx = 100;
													c_subCategory.weighty = 0;
													gb_subCategory.setConstraints(valuePanel, c_subCategory);
													subCategoryPanel.add(valuePanel);
													
													// Insert node into panel list
													valuePanelList.add(valuePanel);											
												}
											}
										}

										// Add subCategoryPanel
										c_category.gridx = 0;
										c_category.gridy = y_category++;
										c_category.fill = GridBagConstraints.HORIZONTAL;
										c_category.anchor = GridBagConstraints.NORTH;
										c_category.weightx = 100;
										c_category.weighty = 0;
										gb_category.setConstraints(subCategoryPanel, c_category);
										categoryPanel.add(subCategoryPanel);
										
										// Insert subCategoryPanel into categoryPanel childList
										subCategoryPanelList.add(subCategoryPanel);
									}
								}
							}
							
							// Append spacer
							Component spacer = Box.createVerticalStrut(20);
							c_category.gridx = 0;
							c_category.gridy = y_category++;
							c_category.fill = GridBagConstraints.BOTH;
							c_category.anchor = GridBagConstraints.SOUTH;
							c_category.weightx = 100;
							c_category.weighty = 100;
							gb_category.setConstraints(spacer, c_category);
							categoryPanel.add(spacer);

							// Set scroll-bar
							JScrollPane scrollPane = new JScrollPane(categoryPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
							scrollPane.getVerticalScrollBar().setUnitIncrement(100);

							// Put scrollPane into tabbedPane
							tabbedPane.addTab(categoryName, scrollPane);
							tabToolTipTextStr = ((Element) categoryNode).getAttribute("tooltip-text");
							if (tabToolTipTextStr == null || tabToolTipTextStr.equals("")){
								// Using category name for tool tip text
								tabbedPane.setToolTipTextAt(tabbedPane.getTabCount() - 1, categoryName);
							} else {
								tabbedPane.setToolTipTextAt(tabbedPane.getTabCount() - 1, tabToolTipTextStr);
							}

							// Put categoryPanel into categoryPanelList of documentPanel
							categoryPanelList.add(categoryPanel);
						}
					}
				}
			}
		
			// Select the first tab
			if(tabbedPane.getTabCount() > 0) {
				tabbedPane.setSelectedIndex(0);
			}
			
			// Add panel into card layout panel
			presetContentPanel.removeAll();
			presetContentPanel.add(documentPanel, presetName);
			presetContentPanel.validate();

			// The current panel and name are switched only after the new panel is in place.
			// updateDocumentStatus and getCurrentPresetPath then refer to it.
			currentDocumentPanel = documentPanel;
			currentPresetName = presetName;
		}
	}
	
	/**
	 * Print message to log
	 * @param content Message content
	 */
	public void printMessage(String content) {
		// Append new line
		textArea_log.append("\n");
		// Print content into log
		textArea_log.append(content);
		// Display new text
		textArea_log.setCaretPosition(textArea_log.getText().length());
		scrollPane_log.getHorizontalScrollBar().setValue(scrollPane_log.getHorizontalScrollBar().getMinimum());
		// Moving the caret to the end and the scroll bars to the left and bottom keeps the newest
		// line in view. Every message is preceded by a line break, so the log starts with an empty
		// line.
		scrollPane_log.getVerticalScrollBar().setValue(scrollPane_log.getVerticalScrollBar().getMaximum());
	}

	/**
	 * Print message to log
	 * @param e Exception throwable
	 */
	public void printMessage(Throwable e) {
		// Append new line
		textArea_log.append("\n");
		
		// Print stact trace to log
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		textArea_log.append(new String(sw.getBuffer()));
		pw.close();

		// Display new text
		textArea_log.setCaretPosition(textArea_log.getText().length());
		// Unlike the string overload, this one moves only the horizontal bar and leaves the
		// vertical position to the caret.
		scrollPane_log.getHorizontalScrollBar().setValue(scrollPane_log.getHorizontalScrollBar().getMinimum());
	}
	
	/**
	 * Reload preset in JXController
	 */
	public void reloadPresets() {
		// While the model is cleared and refilled, selection events would call showPresetGUI with
		// half-built state. The flag makes the list listener ignore them until the list is refilled.
		allowPresetChange = false;
		
		// Get preset list from JXController
		TreeMap presets = JXController.getInstance().getPresets();
		
		// Get model of preset name list
		DefaultListModel model = (DefaultListModel) presetNameList.getModel();
		model.removeAllElements();
		presetNames.clear();
		// Clearing the current name makes showPresetGUI rebuild the panel even when the reloaded
		// first preset has the same name as before.
		currentPresetName = null;
		
		// Assign preset name
		if(presets != null && !presets.isEmpty()) {
			String path;
			Iterator iterator = presets.keySet().iterator();
			while(iterator.hasNext()) {
				path = (String) iterator.next();
				Document document = (Document) presets.get(path);
				String presetName = document.getDocumentElement().getAttribute("name");
				int num = 1;
				while(model.contains(presetName)) {
					presetName = document.getDocumentElement().getAttribute("name") + " " + (++num);
				}
				
				model.addElement(presetName);
				presetNames.put(presetName, path);
			}			
		}
		
		allowPresetChange = true;

		// Show the first item
		if(!model.isEmpty()) {
			// Unlike createAndShowGUI, a reload ignores the "selected" attribute and always shows
			// the first preset. The listener is active again here, so this selection may already
			// load the preset. If it does, the explicit call below returns early because
			// currentPresetName already matches.
			presetNameList.setSelectedIndex(0);
			showPresetGUI((String)presetNameList.getSelectedValue());
		}
	}
	
	/**
	 * Display preset GUI according to preset name.
	 * @param presetName Name of preset.
	 */
	public void showPresetGUI(String presetName) {
		if(presetName != null && presetNames.containsKey(presetName)) {
			// Only update preset panel when preset name is changed
			if (currentPresetName == null || !presetName.equals(currentPresetName)){
				// Steps in order: the waiting frame is shown, then updateDocumentStatus runs on
				// the outgoing panel (currentDocumentPanel still points to it), then the new panel
				// is built and replaces it.
				JXController controller = JXController.getInstance();
				JXAbstractWaitingFrame frame;
				// During start-up the splash screen serves as the waiting frame and is kept from
				// closing on a click. Afterwards the plain waiting frame is used.
				if (controller.isInit()){
					frame = JXSplashScreenFrame.getInstance();
					((JXSplashScreenFrame) frame).setOnClickClose(false);
				} else {
					frame = JXWaitingFrame.getInstance();
				}
				long start = 0;
				if(controller.isInit()) {
					start = System.currentTimeMillis();
				}
				// Show waiting frame
				frame.setVisible(this, true);
				
				// Update frame information
				updateDocumentStatus();
				// Update preset panel
				updatePresetPanel(presetName);
				// Wait for splash screen message
				if(controller.isInit()) {
					long end = System.currentTimeMillis();
					long execTime = start < end ? end - start : 0;
					// While starting up, the splash stays visible for at least 2000 ms in total.
					// If building the panel took 600 ms, the thread sleeps another 1400 ms. The
					// start < end test gives 0 if the clock went backwards.
					if(execTime < 2000) {
						try {
							Thread.sleep(2000 - execTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Hide waiting frame
				frame.setVisible(this, false);

				// After the first preset load, the init state is cleared, so later switches use
				// the waiting frame and skip the minimum delay.
				controller.setInit(false);
	
				// refresh repaints the split pane at once, so the new panel shows before this
				// event returns.
				refresh();
			}
		}
		else {
			// A null or unknown name only writes a log line. This needs textArea_log, which exists
			// only after createAndShowGUI.
			printMessage(JXPropertyDepository.getInstance().getString("line", "preset_not_found"));
		}
	}
	
	/**
	 * Save current preset into file.
	 */
	private void savePresetFile() {
		// Save preset file
		JXController.getInstance().savePresetFile(this);
	}

	/**
	 * Save current preset into another file.
	 */
	private void saveAsPresetFile() {
		// Save preset file
		JXController.getInstance().saveAsPresetFile(this);
	}
	
	/**
	 * Transfer file from XML to XML.
	 */
	private void xml2xml() {
		// Invoke command
		JXController.getInstance().xml2xml(this);
	}

	/**
	 * Transfer file from XML to FO.
	 */
	private void xml2fo() {
		// Invoke command
		JXController.getInstance().xml2fo(this);
	}

	/**
	 * Transfer file from XML to PDF.
	 */
	private void xml2pdf() {
		// Invoke command
		JXController.getInstance().xml2pdf(this);
	}
	
	/**
	 * Transfer file from FO to PDF.
	 */
	private void fo2pdf() {
		// Invoke command
		JXController.getInstance().fo2pdf(this);
	}

	/**
	 * Transfer file from FO to RTF.
	 */
	private void fo2rtf() {
		// Invoke command
		JXController.getInstance().fo2rtf(this);
	}

	/**
	 * Transfer file from FO to AWT (Print).
	 */
	private void fo2awt() {
		// Invoke command
		JXController.getInstance().fo2awt(this);
	}
	
	/**
	 * Transfer file from XML to EPUB.
	 */
	private void xml2epub() {
		// Invoke command
		JXController.getInstance().xml2epub(this);
	}
	
	/**
	 * Get document path of present panel.
	 * @return Path of present document or an empty string when there is no document panel.
	 */
	public String getCurrentPresetPath() {
		// The path is whatever updatePresetPanel stored as the panel information. It is "" before
		// any preset has been shown.
		if(currentDocumentPanel != null) {
			return currentDocumentPanel.getInformation();
		}
		return "";
	}
	
	/**
	 * Update frame status
	 */
	public void updateDocumentStatus() {
		// This acts only on the panel currently shown and does nothing before any preset has been
		// loaded.
		if(currentDocumentPanel != null) {
			currentDocumentPanel.updateNodeStatus();
		}
	}
	
	/**
	 * Set back frame status
	 */
	public void setBackDocumentStatus() {
		if(currentDocumentPanel != null) {
			currentDocumentPanel.setBackNodeStatus();
		}
	}
	
	/**
	 * Refresh actions.
	 */
	public void refresh() {
		splitPane.paintImmediately(splitPane.getBounds());
	}
	
	/**
	 * JXFrameActionListener.
	 */
	class JXFrameActionListener implements ActionListener {
		/**
		 * Commands are matched by object identity against the stored items. A menu item that was
		 * never created returns null from the map and so never matches. EXIT, XML2XML and VERSION
		 * can only come from the menu.
		 */
		public void actionPerformed(ActionEvent ae) {
			// Get source
			Object source = ae.getSource();
			
			// Create Frame
			if(source == menuItems.get(CREATE_FRAME) || source == toolBarItems.get("tool_bar_create_frame_button")) {
				JXController.getInstance().createFrame();
			}
			// Reload preset document
			else if(source == menuItems.get(LOAD_PRESET) || source == toolBarItems.get("tool_bar_load_preset_button")) {
				JXController.getInstance().reloadPresets();
			}
			// Save preset document
			else if(source == menuItems.get(SAVE_PRESET) || source == toolBarItems.get("tool_bar_save_preset_button")) {
				savePresetFile();
			}
			// Save as preset document
			else if(source == menuItems.get(SAVE_AS_PRESET) || source == toolBarItems.get("tool_bar_save_as_preset_button")) {
				saveAsPresetFile();
			}
			// Exit
			else if(source == menuItems.get(EXIT)) {
				JXController.getInstance().exit(false);
			}
			// Transfer file (XML to XML)
			else if(source == menuItems.get(XML2XML)) {
				xml2xml();
			}
			// Transfer file (XML to FO)
			else if(source == menuItems.get(XML2FO) || source == toolBarItems.get("tool_bar_xml2fo_button")) {
				xml2fo();
			}
			// Transfer file (XML to PDF)
			else if(source == menuItems.get(XML2PDF) || source == toolBarItems.get("tool_bar_xml2pdf_button")) {
				xml2pdf();
			}
			// Transfer file (FO to PDF)
			else if(source == menuItems.get(FO2PDF) || source == toolBarItems.get("tool_bar_fo2pdf_button")) {
				fo2pdf();
			}
			// Transfer file (FO to RTF)
			else if(source == menuItems.get(FO2RTF) || source == toolBarItems.get("tool_bar_fo2rtf_button")) {
				fo2rtf();
			}
			// Transfer file (FO to AWT)
			else if(source == menuItems.get(FO2AWT) || source == toolBarItems.get("tool_bar_fo2awt_button")) {
				fo2awt();
			}
			// Transfer file (XML to EPUB)
			else if(source == menuItems.get(XML2EPUB) || source == toolBarItems.get("tool_bar_xml2epub_button")) {
				xml2epub();
			}
			// Config
			else if(source == menuItems.get(CONFIG) || source == toolBarItems.get("tool_bar_config_button")) {
				JXController.getInstance().showConfigurationFrame();
			}
			// Clear log
			else if(source == menuItems.get(CLEAR_LOG) || source == toolBarItems.get("tool_bar_clear_log_button")) {
				textArea_log.setText("");
			}
			// Version (For Splash Screen Frame)
			else if(source == menuItems.get(VERSION)) {
				JXController.getInstance().showSplashScreenFrame();
			}
		}
	}
	
	/**
	 * JXListSelectionListener
	 */
	class JXListSelectionListener implements ListSelectionListener {
		/**
		 * There is no check for adjusting events. Repeats are cheap because showPresetGUI skips a
		 * name that is already shown. A cleared selection passes null, which is logged as preset
		 * not found.
		 */
		public void valueChanged(ListSelectionEvent lse) {

			if(allowPresetChange) {
				String presetName = (String) presetNameList.getSelectedValue();
				showPresetGUI(presetName);
				JXController.getInstance().updateMenuAndToolBarState();
			}
		}
	}
	
	/**
	 * JXFrameWindowAdapter
	 */
	class JXFrameWindowAdapter extends WindowAdapter {
		public void windowClosing(WindowEvent we) {
			// JFrame applies its default close operation after the window listeners return, so the
			// value set here decides this close. DISPOSE_ON_CLOSE is set on every closing event
			// because a declined exit below leaves DO_NOTHING_ON_CLOSE behind.
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			JXController controller = JXController.getInstance();
			Set frames = controller.getFrames();
			// One or fewer frames means this is the last window, so closing it asks whether to
			// exit the whole application. Declining keeps the window open.
			if(frames.size() <= 1) {
				JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
				if(JOptionPane.showConfirmDialog(
						null, 
						propertyDepository.getString("label", "window_close_exit_confirm"), 
						propertyDepository.getString("label", "window_close_exit_title"), 
						JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, 
						JXIconDepository.getInstance().getIcon("48px", "")) == JOptionPane.YES_OPTION) 
				{
					JXController.getInstance().exit(true);
				}
				else {
					frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				}
			}
			else {
				// Remove the frame being closed
				frames.remove(JXFrame.this);
			}
			
			controller.updateMenuAndToolBarState();
		}
	}
}
