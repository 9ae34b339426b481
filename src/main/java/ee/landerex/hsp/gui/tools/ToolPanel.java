/*
 * Hosts the tool cards in one stacked area and shows at most one of them, or an empty placeholder.
 * displayCard first runs closeCards, which hides every child, unloads the active card and the
 * image list tools, and shows the placeholder. It then shows the requested card, records it as
 * active, and loads its tools followed by the image list tools. Cards are switched by setting
 * visibility directly, so callers go through these two methods to keep activePanel in step with
 * what is shown.
 */
package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.gui.GuiException;
import ee.landerex.hsp.gui.Window;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ToolPanel extends JPanel {

    /**
     * These are powers of two, but displayCard accepts only the calibration, manipulation, bulk
     * manipulation and export values and throws GuiException for RAW_CARD or anything else.
     */
    public static final int RAW_CARD = 1;
    public static final int CALIBRATION_CARD = 2;
    public static final int MANIPULATION_CARD = 4;
    public static final int MANIPULATION_BULK_CARD = 8;
    public static final int EXPORT_CARD = 16;

    /**
     * The card whose tools are loaded, or null while the placeholder is showing; closeCards uses
     * it to know which card to unload.
     */
    private JPanel activePanel;
    private CalibrationTools calibrationTools;
    private JPanel emptyCard;
    private ExportTools exportTools;
    private ImageManipulationBulkTools imageManipulationBulkTools;
    private ImageManipulationTools imageManipulationTools;

    public ToolPanel() {
        initComponents();
    }

    public void displayCard(int card) {
        closeCards();
        emptyCard.setVisible(false);

        JPanel panel;
        switch (card) {
            case CALIBRATION_CARD:
                panel = calibrationTools;
                break;
            case MANIPULATION_CARD:
                panel = imageManipulationTools;
                break;
            case MANIPULATION_BULK_CARD:
                panel = imageManipulationBulkTools;
                break;
            case EXPORT_CARD:
                panel = exportTools;
                break;
            default:
                // Reached after closeCards and after the placeholder is hidden, so the previous
                // card is already unloaded when this throws.
                throw new GuiException("Unknow tool card");
        }

        panel.setVisible(true);
        activePanel = panel;
        ((ToolCard) panel).loadTools();
        Window.GUI.imageListTools.loadTools();
    }

    public void closeCards() {
        for (Component panel : getComponents()) {
            panel.setVisible(false);
        }
        if (activePanel != null) {
            ((ToolCard) activePanel).unloadTools();
        }
        Window.GUI.imageListTools.unloadTools();
        emptyCard.setVisible(true);
        activePanel = null;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        emptyCard = new JPanel();
        calibrationTools = new CalibrationTools();
        imageManipulationTools = new ImageManipulationTools();
        imageManipulationBulkTools = new ImageManipulationBulkTools();
        exportTools = new ExportTools();

        setBorder(BorderFactory.createTitledBorder(null, "    Tools     ", TitledBorder.RIGHT, TitledBorder.TOP));
        setLayout(new CardLayout());

        GroupLayout emptyCardLayout = new GroupLayout(emptyCard);
        emptyCard.setLayout(emptyCardLayout);
        emptyCardLayout.setHorizontalGroup(emptyCardLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 444, Short.MAX_VALUE));
        emptyCardLayout.setVerticalGroup(emptyCardLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 707, Short.MAX_VALUE));

        add(emptyCard, "card2");

        // Window.GUI must already be set when this panel is built, because the calibration and
        // manipulation cards are published on it here.
        Window.GUI.calibrationTools = calibrationTools;
        add(calibrationTools, "card5");

        Window.GUI.imageManipulationTools = imageManipulationTools;
        add(imageManipulationTools, "card4");

        add(imageManipulationBulkTools, "card6");

        add(exportTools, "card7");
    }
}
