package ee.landerex.hsp.gui.tools;

import javax.swing.JPanel;

/**
 * Tool card of the Manipulate image list.
 */
public class ImageManipulationBulkTools extends JPanel implements ToolCard {

    @Override
    public void loadTools() {
    }

    @Override
    public void unloadTools() {
    }
}
