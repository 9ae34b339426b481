package ee.landerex.hsp.gui.workspace;

import ee.landerex.hsp.gui.GuiException;
import ee.landerex.hsp.gui.ProgressBar;
import ee.landerex.hsp.gui.ProgressBarTask;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.gui.tools.ImageListTools;
import ee.landerex.hsp.gui.tools.ToolPanel;
import ee.landerex.hsp.member.Member;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Class representing workspace.
 * Workspace can be used to view various widgets.
 */
public class Workspace extends JPanel {

	public static final int IMAGE_LIST_PANEL = 1;
	public static final int IMAGE_MANIPULATION_PANEL = 2;

	/**
	 * Class representing image opening task.
	 * Used to open an image in the image manipulation panel.
	 */
	class OpenImageTask extends ProgressBarTask {
		private Member member;
		
		/**
		 * Inner class representing the swing thread.
		 */
		class SwingThread implements Runnable {
			private Member member;

			public SwingThread(Member member) {
				this.member = member;
			}
			
			public void run() {
				// display navigator panel
				Window.GUI.widgetPanel.displayNavigator();
				
				// create new image manipulation panel and show it in the workspace
				// Each opened image gets a new panel, so the previous image's panel is removed
				// from the workspace first.
				if (imageManipulationPanel != null)
					remove(imageManipulationPanel);
				imageManipulationPanel = new ImageManipulationPanel(
					Window.GUI.navigatorPanel);
				imageManipulationPanel.setMember(member);
				add(imageManipulationPanel, "imageManipulationPanel");
				Window.GUI.imageManipulationPanel = imageManipulationPanel;
				// displayPanel shows imageManipulationPanel, so the field must be assigned before
				// this call.
				displayPanel(IMAGE_MANIPULATION_PANEL);
				
				// display the manipulation tools
				Window.GUI.imageManipulationTools.setMember(member);
				Window.GUI.toolPanel.displayCard(ToolPanel.MANIPULATION_CARD);
				
				// image constraints require a manual zoom operation
				imageManipulationPanel.setZoom(20);
			}	
		}
		
		/**
		 * Creates a new image opening task.
		 * @param member
		 * 		Member associated with the opened image
		 */
		public OpenImageTask(Member member) {
			this.member = member;
		}
		
		public void runTask() {	
			// Swing components must be built and changed on the event dispatch thread, so this
			// work is queued there whichever thread runs runTask.
			SwingUtilities.invokeLater(new SwingThread(member));
		}
	}
	
	private ImageManipulationPanel imageManipulationPanel;
	private JPanel emptyPanel;
	private FilterPanel filterPanel;
	private ImageList imageList;
	private ImageListTools imageListTools;
	private JPanel imagePanel;
	
	/**
	 * Initializes the GUI.
	 */
	public Workspace() {
		initComponents();
	}
	
	/**
	 * CardLayout switches cards through child visibility, so hiding every child and showing
	 * emptyPanel leaves the workspace blank.
	 */
	public void closePanels() {
		for (Component c : getComponents())
			c.setVisible(false);
		emptyPanel.setVisible(true);
	}
	
	public void manipulateImage(Member member) {
		ProgressBar bar = new ProgressBar(new OpenImageTask(member));
		bar.setIndeterminate(true, "Opening image");
		bar.executeTask();
	}
	
	public void displayPanel(int type) {
		closePanels();
		// closePanels shows the empty panel, so it is hidden again here. An unknown type leaves
		// every panel hidden when the exception is thrown.
		emptyPanel.setVisible(false);
		switch (type) {
		case IMAGE_LIST_PANEL:
			imagePanel.setVisible(true);
			break;
		case IMAGE_MANIPULATION_PANEL:
			imageManipulationPanel.setVisible(true);
			break;
		default:
			throw new GuiException("Unknown workspace panel");
		}
	}
	
	/**
	 * Initializes the GUI.
	 * WARNING: DO NOT MODIFY THIS CODE.
	 */
	private void initComponents() {

		emptyPanel = new JPanel();
		imagePanel = new JPanel();
		filterPanel = new FilterPanel();
		imageList = new ImageList();
		imageListTools = new ImageListTools();

		setBorder(BorderFactory.createTitledBorder(null, "    Workspace    ",
				TitledBorder.CENTER, TitledBorder.TOP));
		setLayout(new CardLayout());

		GroupLayout emptyPanelLayout = new GroupLayout(emptyPanel);
		emptyPanel.setLayout(emptyPanelLayout);
		emptyPanelLayout.setHorizontalGroup(emptyPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0,
						531, Short.MAX_VALUE));
		emptyPanelLayout.setVerticalGroup(emptyPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0,
						348, Short.MAX_VALUE));

		// The first card added is the one CardLayout shows at start, so the workspace opens empty.
		add(emptyPanel, "card4");
				
		// These globals are set while the workspace is built, so Window.GUI must exist first.
		// ImageList's renderer and handlers read Window.GUI.filterPanel.
		Window.GUI.filterPanel = filterPanel;
		Window.GUI.imageList = imageList;
		Window.GUI.imageListTools = imageListTools;

		GroupLayout imagePanelLayout = new GroupLayout(imagePanel);
		imagePanel.setLayout(imagePanelLayout);
		imagePanelLayout.setHorizontalGroup(imagePanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
						filterPanel, GroupLayout.DEFAULT_SIZE, 531,
						Short.MAX_VALUE).addComponent(imageListTools,
						GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE).addComponent(
						imageList, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE));
		imagePanelLayout.setVerticalGroup(imagePanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						imagePanelLayout.createSequentialGroup().addComponent(
								filterPanel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED).addComponent(
								imageList, GroupLayout.DEFAULT_SIZE, 244,
								Short.MAX_VALUE).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED).addComponent(
								imageListTools, GroupLayout.PREFERRED_SIZE, 43,
								GroupLayout.PREFERRED_SIZE)));
		
		filterPanel.disableFilters();
		
		add(imagePanel, "card3");
	}
}
