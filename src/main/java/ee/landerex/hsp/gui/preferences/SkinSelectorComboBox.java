package ee.landerex.hsp.gui.preferences;

import ee.landerex.hsp.gui.Window;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.pushingpixels.substance.api.SubstanceLookAndFeel;
import org.pushingpixels.substance.api.skin.SkinInfo;

/**
 * Combo box of every Substance skin, shown by display name, with the configured skin selected.
 */
public class SkinSelectorComboBox extends JComboBox {

    public SkinSelectorComboBox() {
        String current = Window.GUI.getModel().getConfig().getSkin().getClassName();
        for (SkinInfo skin : SubstanceLookAndFeel.getAllSkins().values()) {
            addItem(skin);
            if (skin.getClassName().equals(current)) {
                setSelectedItem(skin);
            }
        }
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list,
                        value == null ? null : ((SkinInfo) value).getDisplayName(),
                        index, isSelected, cellHasFocus);
            }
        });
    }
}
