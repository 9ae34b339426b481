/*
 * Fills a combo box with the SkinInfo of each Substance skin and tries to select the skin from the
 * configuration. Window.GUI must have its model set before the box is built.
 */
package ee.landerex.hsp.gui.preferences;

import ee.landerex.hsp.gui.Window;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JList;

import org.pushingpixels.substance.api.SubstanceLookAndFeel;
import org.pushingpixels.substance.api.renderers.SubstanceDefaultComboBoxRenderer;
import org.pushingpixels.substance.api.skin.SkinInfo;

/**
 * Combo box of every Substance skin, shown by display name, with the configured skin selected.
 */
public class SkinSelectorComboBox extends JComboBox {

    public SkinSelectorComboBox() {
        for (SkinInfo skin : SubstanceLookAndFeel.getAllSkins().values()) {
            addItem(skin);
        }
        setSelectedItem(Window.GUI.getModel().getConfig().getSkin());
        setRenderer(new SubstanceDefaultComboBoxRenderer(this) {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // Hands the Substance renderer the display name instead of the SkinInfo, so
                // callers still get SkinInfo items from the box; a null value, as with no
                // selection, passes through as null.
                return super.getListCellRendererComponent(list,
                        value == null ? null : ((SkinInfo) value).getDisplayName(),
                        index, isSelected, cellHasFocus);
            }
        });
    }
}
