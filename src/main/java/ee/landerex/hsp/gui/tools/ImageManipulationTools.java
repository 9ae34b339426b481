/*
 * Builds the side card for one opened image and keeps it in step with the image view,
 * Window.GUI.imageManipulationPanel. setMember runs when an image is opened. It clears the point
 * selection, feeds the histogram, selects the remembered palette again and shows the member's sky
 * model values. loadTools hands the current tool, the layers and a selection listener to the view,
 * and the view reads the histogram thumbs and the sky model thumb from this card. Edited values
 * stay in the fields until Generate or Save copies them into the member through bindValues.
 * Palettes and presets are created, saved, renamed and deleted through the controller.
 */
package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.gui.ProgressBar;
import ee.landerex.hsp.gui.ProgressBarTask;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.gui.workspace.FilterPanel;
import ee.landerex.hsp.gui.workspace.PointSelectionEvent;
import ee.landerex.hsp.gui.workspace.PointSelectionListener;
import ee.landerex.hsp.gui.workspace.Workspace;
import ee.landerex.hsp.main.Controller;
import ee.landerex.hsp.main.Model;
import ee.landerex.hsp.member.HistogramThumbs;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.SkyModelSettings;
import ee.landerex.hsp.member.SkyPoint;
import ee.landerex.hsp.member.io.MemberIOException;
import ee.landerex.hsp.palette.Palette;
import ee.landerex.hsp.pgmtools.PGMImage;
import ee.landerex.hsp.project.Project;
import ee.landerex.hsp.skymodel.SkyModelParameters;
import ee.landerex.hsp.skymodel.SkyModelPreset;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;

/**
 * Tool card of an opened image: the tool and layers of the image view, the flags of the selected
 * sky points, the colouring of the image with its palettes, and the sky model with its presets.
 */
public class ImageManipulationTools extends JPanel implements ToolCard {

    /**
     * Generates the member's sky model image at the calibrated image's size: the math model with
     * the member's parameters, or the optimised one starting from them.
     */
    class GenerateTask extends ProgressBarTask {

        /**
         * image stays null when generation fails, and the caller checks for that after the task.
         */
        private Controller controller;
        private Member member;
        private PGMImage original;
        private BufferedImage image;

        public GenerateTask(Controller controller, Member member, PGMImage original) {
            this.controller = controller;
            this.member = member;
            this.original = original;
        }

        @Override
        public void runTask() {
            // The output size is the PGM width and height from the member info.
            Dimension size = new Dimension(member.getMemberInfo().getPgmWidth(), member.getMemberInfo().getPgmHeight());
            try {
                if (member.getSkyModelSettings().getModelType() == SkyModelSettings.MODEL_OPT) {
                    image = controller.generateOptimizedSkyModelThumb(size, member, member.getSkyModelParameters(), original);
                } else {
                    image = controller.generateMathSkyModelThumb(size, member, member.getSkyModelParameters(), original);
                }
            } catch (Exception ex) {
                addError("Unable to generate sky model: " + ex.getMessage());
            }
        }
    }

    /**
     * Small view of the member's sky model image. The full image is kept for the image view,
     * which reads it at the calibrated size.
     */
    public class SkyModelThumb extends JLabel {
        /**
         * Kept at full size for the view; the label shows only a scaled copy.
         */
        private BufferedImage fullImage;

        public BufferedImage getFullImage() {
            return fullImage;
        }

        public void setFullImage(BufferedImage fullImage) {
            this.fullImage = fullImage;
            // fullImage must not be null, because it is scaled at once. The copy is stretched to
            // exactly THUMB_WIDTH by THUMB_HEIGHT, whatever the image's aspect ratio.
            setIcon(new ImageIcon(fullImage.getScaledInstance(Member.THUMB_WIDTH, Member.THUMB_HEIGHT, Image.SCALE_SMOOTH)));
        }
    }

    /**
     * Null until setMember is first called; Generate, Save and Clear all read it.
     */
    private Member member;
    /**
     * The image view's own selection list, so it always holds the current selection.
     */
    private ArrayList<SkyPoint> selectedPoints = new ArrayList<SkyPoint>();

    public ImageManipulationTools() {
        initComponents();
        // The image view reads the thumbs before any image is opened, so the black and white end
        // thumbs must exist from the start.
        histogramSlider.setThumbs(new HistogramThumbs());
    }

    private PointSelectionListener pointSelectionListener = new PointSelectionListener() {
        @Override
        public void selectionChanged(PointSelectionEvent pse) {
            selectedPoints = pse.getSkyPoints();
            // Shows the new count and recomputes the flag boxes for the new selection.
            showSelectedPoints();
        }
    };

    /**
     * Each opened image has a view of its own, so the listener, the tool and the layers are handed
     * to the current one.
     */
    @Override
    public void loadTools() {
        // Paired with the removal in unloadTools.
        Window.GUI.imageManipulationPanel.addPointSelectionListener(pointSelectionListener);
        // Both handlers ignore their event argument and read the buttons' state, so null is enough
        // to push the current tool and layers to the view.
        toolButtonActionPerformed(null);
        layerBoxActionPerformed(null);
    }

    @Override
    public void unloadTools() {
        Window.GUI.imageManipulationPanel.removePointSelectionListener(pointSelectionListener);
    }

    /**
     * Expects the image view to show the member already.
     */
    public void setMember(Member member) {
        this.member = member;
        Model model = Window.GUI.getModel();

        // Points of the previous image must not stay selected, so the selection starts empty,
        // which also disables both flag boxes.
        selectedPoints = new ArrayList<SkyPoint>();
        showSelectedPoints();

        // The histogram comes from the view's original image, which is why the view must already
        // show this member.
        histogramPanel.setHistogramData(PGMImage.generateHistogram(Window.GUI.imageManipulationPanel.getOriginalImage()));

        // The palette chosen for the last image is chosen again. Clearing first makes the choice
        // fire even when the same palette is still selected.
        paletteList.setModel(model.getPaletteList());
        paletteList.setSelectedItem(null);
        // Math.min keeps the remembered index in range after palettes were deleted: index 5 with 3
        // palettes becomes 2. With no palettes it is -1, which leaves nothing selected.
        paletteList.setSelectedIndex(Math.min(model.getSelectedPalette(), paletteList.getItemCount() - 1));

        presetList.setModel(model.getSkyModelPresetList());
        // No preset is selected, so the preset listener cannot overwrite the member's own
        // parameters, which showValues fills in below.
        presetList.setSelectedItem(null);

        // Before any model exists the image view gets a black image of the calibrated size.
        BufferedImage thumb = member.getSkyModelThumb();
        if (thumb == null) {
            thumb = new BufferedImage(member.getMemberInfo().getPgmWidth(), member.getMemberInfo().getPgmHeight(), BufferedImage.TYPE_INT_RGB);
        }
        skyModelThumb.setFullImage(thumb);

        showValues();
    }

    public void setZoom(int zoom) {
        // Only the label changes here.
        zoomLabel.setText("Zoom: " + zoom + "%");
    }

    public HistogramThumbs getHistogramThumbs() {
        // Returns the slider's current thumbs object itself; code that stores them takes a clone,
        // as the palette methods do.
        return histogramSlider.getThumbs();
    }

    public void updateHistogramThumbs() {
        // Passes the current thumbs back through setThumbs, so the slider handles them as newly
        // set after outside changes, and then repaints.
        histogramSlider.setThumbs(histogramSlider.getThumbs());
        histogramSlider.repaint();
    }

    public SkyModelThumb getSkyModelThumb() {
        return skyModelThumb;
    }

    /**
     * Shows the member's settings, model type, weight and parameters.
     */
    private void showValues() {
        // Fills the settings panel, the model type radios, the weight and the five parameter
        // fields from the member.
        SkyModelSettings settings = member.getSkyModelSettings();
        skyModelSettingsPanel.setSettings(settings);
        optRadio.setSelected(settings.getModelType() == SkyModelSettings.MODEL_OPT);
        mathRadio.setSelected(settings.getModelType() == SkyModelSettings.MODEL_MATH);
        weightSpinner.setValue(settings.getWeight());
        showParameters(member.getSkyModelParameters());
    }

    private void showParameters(SkyModelParameters parameters) {
        // Expects at least five values, one per field from a to e.
        double[] params = parameters.getParams();
        for (int i = 0; i < paramFields.length; i++) {
            paramFields[i].setText(Double.toString(params[i]));
        }
    }

    /**
     * @throws NumberFormatException when a field is not a number
     */
    private SkyModelParameters readParameters() {
        double[] params = new double[paramFields.length];
        for (int i = 0; i < paramFields.length; i++) {
            // An empty or non-numeric field throws NumberFormatException, so the caller gets no
            // parameters.
            params[i] = Double.parseDouble(paramFields[i].getText().trim());
        }
        return new SkyModelParameters(params);
    }

    /**
     * Writes the fields into the member.
     * @throws IllegalArgumentException when a field holds no valid value
     */
    private void bindValues() {
        SkyModelSettings settings = member.getSkyModelSettings();
        // Settings, model type and weight are written before the parameters are parsed, so a bad
        // parameter field leaves the first three already changed in the member.
        skyModelSettingsPanel.bindSettings(settings);
        settings.setModelType(optRadio.isSelected() ? SkyModelSettings.MODEL_OPT : SkyModelSettings.MODEL_MATH);
        settings.setWeight((Integer) weightSpinner.getValue());
        // A NumberFormatException from readParameters is an IllegalArgumentException, which is
        // what the callers catch.
        member.setSkyModelParameters(readParameters());
    }

    /**
     * The flag boxes are ticked when every selected point has the flag.
     */
    private void showSelectedPoints() {
        // Both flags start true and are ANDed over the points. If three points are selected and
        // one is not used for the model, the model box shows unticked. With no selection both show
        // ticked, but the boxes are disabled below.
        boolean model = true;
        boolean interpolation = true;
        for (SkyPoint point : selectedPoints) {
            model &= point.isUsedForModel();
            interpolation &= point.isUsedForInterpolation();
        }
        selectedLabel.setText("Selected sky points: " + selectedPoints.size());
        usedForModelBox.setSelected(model);
        usedForInterpolationBox.setSelected(interpolation);
        // Flag changes need at least one selected point to act on.
        usedForModelBox.setEnabled(!selectedPoints.isEmpty());
        usedForInterpolationBox.setEnabled(!selectedPoints.isEmpty());
    }

    private void reColorImage() {
        // The view recolours the image from the current thumbs, and the repaint makes the result
        // visible.
        Window.GUI.imageManipulationPanel.reColorImage();
        Window.GUI.imageManipulationPanel.repaint();
    }

    private void initComponents() {

        toolGroup = new ButtonGroup();
        modelGroup = new ButtonGroup();
        zoomLabel = new JLabel();
        selectButton = new JToggleButton();
        pointButton = new JToggleButton();
        skyButton = new JToggleButton();
        maskButton = new JToggleButton();
        sunButton = new JToggleButton();
        pointsBox = new JCheckBox();
        polygonsBox = new JCheckBox();
        masksBox = new JCheckBox();
        sunBox = new JCheckBox();
        zenithBox = new JCheckBox();
        selectedLabel = new JLabel();
        usedForModelBox = new JCheckBox();
        usedForInterpolationBox = new JCheckBox();
        histogramPanel = new HistogramPanel();
        histogramSlider = new HistogramSlider();
        addThumbButton = new JButton();
        paletteList = new JComboBox();
        paletteButton = new JButton();
        palettePopup = new JPopupMenu();
        newPaletteItem = new JMenuItem();
        savePaletteItem = new JMenuItem();
        deletePaletteItem = new JMenuItem();
        skyModelSettingsPanel = new SkyModelSettingsPanel();
        mathRadio = new JRadioButton();
        optRadio = new JRadioButton();
        weightLabel = new JLabel();
        // Weight starts at 100, with bounds 0 and 100 and a step of 1.
        weightSpinner = new JSpinner(new SpinnerNumberModel(100, 0, 100, 1));
        paramLabels = new JLabel[5];
        paramFields = new JTextField[5];
        for (int i = 0; i < 5; i++) {
            // Labels read a: to e:, and field i holds parameter i in both showParameters and
            // readParameters.
            paramLabels[i] = new JLabel((char) ('a' + i) + ":");
            paramFields[i] = new JTextField(5);
        }
        presetList = new JComboBox();
        presetButton = new JButton();
        presetPopup = new JPopupMenu();
        newPresetItem = new JMenuItem();
        savePresetItem = new JMenuItem();
        renamePresetItem = new JMenuItem();
        deletePresetItem = new JMenuItem();
        generateButton = new JButton();
        skyModelThumb = new SkyModelThumb();
        saveButton = new JButton();
        clearButton = new JButton();
        closeButton = new JButton();

        zoomLabel.setText("Zoom:");

        // Tool codes of the image view: 1 select, 2 sky point, 4 sky polygon, 8 mask, 16 sun.
        ActionListener toolListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toolButtonActionPerformed(evt);
            }
        };
        // Array order sets the tool code: index i gives 1 << i. This order must match the array in
        // toolButtonActionPerformed.
        JToggleButton[] tools = {selectButton, pointButton, skyButton, maskButton, sunButton};
        String[] toolNames = {"Select", "Point", "Sky", "Mask", "Sun"};
        String[] toolTips = {"Select (click, or shift-drag a rectangle); DELETE removes the selection",
            "Add sky points", "Draw sky polygons (another button closes the polygon)",
            "Draw mask polygons (another button closes the polygon)", "Place the sun"};
        for (int i = 0; i < tools.length; i++) {
            tools[i].setText(toolNames[i]);
            tools[i].setToolTipText(toolTips[i]);
            tools[i].setFocusable(false);
            tools[i].addActionListener(toolListener);
            // The group keeps at most one tool selected, and selecting Select below makes it
            // exactly one.
            toolGroup.add(tools[i]);
        }
        selectButton.setSelected(true);

        // Layer bits of the image view: 1 sky points, 2 polygons, 4 masks, 8 sun, 16 zenith circle.
        ActionListener layerListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                layerBoxActionPerformed(evt);
            }
        };
        // All layers start visible. This order must match the array in layerBoxActionPerformed,
        // because index i is bit 1 << i.
        JCheckBox[] layers = {pointsBox, polygonsBox, masksBox, sunBox, zenithBox};
        String[] layerNames = {"Points", "Polygons", "Masks", "Sun", "Zenith"};
        for (int i = 0; i < layers.length; i++) {
            layers[i].setText(layerNames[i]);
            layers[i].setSelected(true);
            layers[i].setFocusable(false);
            layers[i].addActionListener(layerListener);
        }

        usedForModelBox.setText("used for model");
        usedForModelBox.setFocusable(false);
        usedForModelBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Sets the flag on every selected point, including points whose flag already
                // matched; with no selection nothing changes.
                for (SkyPoint point : selectedPoints) {
                    point.setUsedForModel(usedForModelBox.isSelected());
                }
            }
        });

        usedForInterpolationBox.setText("used for interpolation");
        usedForInterpolationBox.setFocusable(false);
        usedForInterpolationBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                for (SkyPoint point : selectedPoints) {
                    point.setUsedForInterpolation(usedForInterpolationBox.isSelected());
                }
            }
        });

        histogramPanel.setToolTipText("Histogram of the image");

        histogramSlider.setToolTipText("Drag a thumb to move it, right click removes it, double click changes its colour");

        addThumbButton.setText("Add");
        addThumbButton.setToolTipText("Add a thumb");
        addThumbButton.setFocusable(false);
        addThumbButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Adds a grey thumb at value 128 and recolours the image with it at once.
                histogramSlider.addThumb(new HistogramThumb(128, Color.GRAY));
                reColorImage();
            }
        });

        paletteList.setFocusable(false);
        paletteList.setToolTipText("Select palette");
        paletteList.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                paletteListItemStateChanged(evt);
            }
        });

        newPaletteItem.setText("New");
        newPaletteItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newPaletteItemActionPerformed(evt);
            }
        });
        palettePopup.add(newPaletteItem);

        savePaletteItem.setText("Save");
        savePaletteItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                savePaletteItemActionPerformed(evt);
            }
        });
        palettePopup.add(savePaletteItem);

        deletePaletteItem.setText("Delete");
        deletePaletteItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deletePaletteItemActionPerformed(evt);
            }
        });
        palettePopup.add(deletePaletteItem);

        // Save and Delete act on the selected palette, so they are the items switched by the
        // selection; New always stays enabled.
        initDropDownButton(paletteButton, "Manage palettes", palettePopup, paletteList, savePaletteItem, deletePaletteItem);

        modelGroup.add(mathRadio);
        mathRadio.setText("Math model");
        mathRadio.setFocusPainted(false);
        modelGroup.add(optRadio);
        optRadio.setText("Optimised");
        optRadio.setFocusPainted(false);

        weightLabel.setText("Weight:");
        weightSpinner.setToolTipText("Weight of the model against the sky points, 0..100");

        presetList.setFocusable(false);
        presetList.setToolTipText("Select sky model preset");
        presetList.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Only a chosen preset is copied; the deselection event of the old one is skipped.
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    showParameters(((SkyModelPreset) evt.getItem()).getModelParameters());
                }
            }
        });

        newPresetItem.setText("New");
        newPresetItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newPresetItemActionPerformed(evt);
            }
        });
        presetPopup.add(newPresetItem);

        savePresetItem.setText("Save");
        savePresetItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                savePresetItemActionPerformed(evt);
            }
        });
        presetPopup.add(savePresetItem);

        renamePresetItem.setText("Rename");
        renamePresetItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                renamePresetItemActionPerformed(evt);
            }
        });
        presetPopup.add(renamePresetItem);

        deletePresetItem.setText("Delete");
        deletePresetItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deletePresetItemActionPerformed(evt);
            }
        });
        presetPopup.add(deletePresetItem);

        // Save, Rename and Delete act on the selected preset; New always stays enabled.
        initDropDownButton(presetButton, "Manage sky model presets", presetPopup, presetList, savePresetItem, renamePresetItem, deletePresetItem);

        generateButton.setText("Generate");
        generateButton.setToolTipText("Generate the sky model");
        generateButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        generateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                generateButtonActionPerformed(evt);
            }
        });

        saveButton.setText("Save");
        saveButton.setToolTipText("Save the image's points, polygons, masks, sun and sky model");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        clearButton.setText("Clear");
        clearButton.setToolTipText("Remove the image's points, polygons, masks, sun and sky model settings");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The controller clears the member, then the fields and the view are refreshed;
                // selectedPoints is not reset here.
                Window.GUI.getController().clearMember(member);
                showValues();
                Window.GUI.imageManipulationPanel.repaint();
            }
        });

        closeButton.setText("Close");
        closeButton.setToolTipText("Back to the image list");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        GroupLayout.SequentialGroup paramsRow = layout.createSequentialGroup();
        GroupLayout.ParallelGroup paramsColumn = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        for (int i = 0; i < 5; i++) {
            // Each field may shrink to zero width or grow without limit, so the five fields share
            // whatever width the row has.
            paramsRow.addComponent(paramLabels[i]).addComponent(paramFields[i], 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
            paramsColumn.addComponent(paramLabels[i]).addComponent(paramFields[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        }

        // Every row hangs from the left edge of one column, except the last row of buttons, which
        // is aligned to the right.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(zoomLabel)
            .addGroup(layout.createSequentialGroup()
                .addComponent(selectButton).addComponent(pointButton).addComponent(skyButton)
                .addComponent(maskButton).addComponent(sunButton))
            .addGroup(layout.createSequentialGroup()
                .addComponent(pointsBox).addComponent(polygonsBox).addComponent(masksBox)
                .addComponent(sunBox).addComponent(zenithBox))
            .addComponent(selectedLabel)
            .addGroup(layout.createSequentialGroup()
                .addComponent(usedForModelBox).addComponent(usedForInterpolationBox))
            .addComponent(histogramPanel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(histogramSlider, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(paletteList, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(paletteButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(addThumbButton))
            .addComponent(skyModelSettingsPanel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(mathRadio).addComponent(optRadio).addComponent(weightLabel)
                .addComponent(weightSpinner, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
            .addGroup(paramsRow)
            .addGroup(layout.createSequentialGroup()
                .addComponent(presetList, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(presetButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createSequentialGroup()
                .addComponent(skyModelThumb)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(generateButton))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(saveButton).addComponent(clearButton).addComponent(closeButton))
        );
        // The stretching gap before the last row takes up extra height, so Save, Clear and Close
        // stay at the bottom.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(zoomLabel)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(selectButton).addComponent(pointButton).addComponent(skyButton)
                .addComponent(maskButton).addComponent(sunButton))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(pointsBox).addComponent(polygonsBox).addComponent(masksBox)
                .addComponent(sunBox).addComponent(zenithBox))
            .addComponent(selectedLabel)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(usedForModelBox).addComponent(usedForInterpolationBox))
            .addComponent(histogramPanel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
            .addComponent(histogramSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(paletteList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(paletteButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(addThumbButton))
            .addComponent(skyModelSettingsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(mathRadio).addComponent(optRadio).addComponent(weightLabel)
                .addComponent(weightSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(paramsColumn)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(presetList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(presetButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(skyModelThumb)
                .addComponent(generateButton))
            .addGap(0, 0, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(saveButton).addComponent(clearButton).addComponent(closeButton))
        );
    }

    /**
     * A small arrow button that shows the popup menu under itself, as the calibration card does.
     * The items that act on the current entry are enabled only while the list has entries.
     */
    private void initDropDownButton(JButton button, String tip, final JPopupMenu popup, final JComboBox list, final JMenuItem... items) {
        // The icon is loaded from the classpath; if it is missing, getResource gives null and
        // building the ImageIcon fails.
        button.setIcon(new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/bullet_arrow_down.png"))); // NOI18N
        button.setCursor(new Cursor(Cursor.HAND_CURSOR));
        button.setFocusPainted(false);
        button.setPreferredSize(new Dimension(18, 18));
        button.setToolTipText(tip);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Component source = (Component) evt.getSource();
                // The popup opens at the button's lower left corner.
                popup.show(source, 0, source.getHeight());
                for (JMenuItem item : items) {
                    // What counts is a selected item, not a non-empty list. After setMember the
                    // preset list has entries but no selection, so Save, Rename and Delete open
                    // disabled.
                    item.setEnabled(list.getSelectedItem() != null);
                }
            }
        });
    }

    private void toolButtonActionPerformed(ActionEvent evt) {
        JToggleButton[] tools = {selectButton, pointButton, skyButton, maskButton, sunButton};
        for (int i = 0; i < tools.length; i++) {
            // Only the selected button sends its code, for example Mask at index 3 gives 8. If
            // none is selected, setTool is not called.
            if (tools[i].isSelected()) {
                Window.GUI.imageManipulationPanel.setTool(1 << i);
            }
        }
    }

    private void layerBoxActionPerformed(ActionEvent evt) {
        JCheckBox[] layers = {pointsBox, polygonsBox, masksBox, sunBox, zenithBox};
        int bits = 0;
        for (int i = 0; i < layers.length; i++) {
            if (layers[i].isSelected()) {
                // For example, Points and Sun ticked give 1 | 8 = 9.
                bits |= 1 << i;
            }
        }
        Window.GUI.imageManipulationPanel.setLayers(bits);
        Window.GUI.imageManipulationPanel.repaint();
    }

    /**
     * A chosen palette is remembered for the next image, and a copy of its thumbs colours the
     * image, so moving thumbs changes the palette only when it is saved.
     */
    private void paletteListItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            // setMember selects this index again for the next image.
            Window.GUI.getModel().setSelectedPalette(paletteList.getSelectedIndex());
            histogramSlider.setThumbs(((Palette) evt.getItem()).getHistogramThumbs().clone());
            reColorImage();
        }
    }

    private void newPaletteItemActionPerformed(ActionEvent evt) {
        String name = JOptionPane.showInputDialog(Window.GUI.window, "Palette name", "New palette", JOptionPane.PLAIN_MESSAGE);
        if (name != null) {
            try {
                // Taken first: the first palette of a list is chosen as it is added, with no thumbs.
                HistogramThumbs thumbs = getHistogramThumbs().clone();
                Palette palette = Window.GUI.getController().createPalette(name);
                // null: the name was taken, which createPalette has reported.
                if (palette != null) {
                    // The thumbs cloned before createPalette go into the new palette, so the
                    // colouring on screen is what gets saved.
                    palette.setHistogramThumbs(thumbs);
                    Window.GUI.getController().savePalette(palette);
                    paletteList.setSelectedItem(null);
                    paletteList.setSelectedItem(palette);
                }
            } catch (MemberIOException ex) {
                Window.GUI.window.displayError("Unable to save palette: " + ex.getMessage());
            }
        }
    }

    private void savePaletteItemActionPerformed(ActionEvent evt) {
        // Never null here, because the Save item is enabled only while a palette is selected.
        Palette palette = (Palette) paletteList.getSelectedItem();
        // A clone is stored, so later thumb moves leave the saved palette unchanged until it is
        // saved again.
        palette.setHistogramThumbs(getHistogramThumbs().clone());
        try {
            Window.GUI.getController().savePalette(palette);
        } catch (MemberIOException ex) {
            Window.GUI.window.displayError("Unable to save palette: " + ex.getMessage());
        }
    }

    private void deletePaletteItemActionPerformed(ActionEvent evt) {
        int choice = JOptionPane.showConfirmDialog(Window.GUI.window, "Are you sure you want to delete palette?", "Delete palette", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (choice != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // Only the deletion is requested; the slider keeps the thumbs it was showing.
            Window.GUI.getController().deletePallete((Palette) paletteList.getSelectedItem());
        } catch (IOException ex) {
            Window.GUI.window.displayError("Unable to delete palette: " + ex.getMessage());
        }
    }

    /**
     * A new preset holds the parameters shown.
     */
    private void newPresetItemActionPerformed(ActionEvent evt) {
        String name = JOptionPane.showInputDialog(Window.GUI.window, "Preset name", "New preset", JOptionPane.PLAIN_MESSAGE);
        if (name != null) {
            try {
                // The fields are parsed before the preset is created, so an invalid field creates
                // no preset.
                SkyModelParameters parameters = readParameters();
                SkyModelPreset preset = Window.GUI.getController().createSkyModelPreset(name);
                // null: the name was taken, which createSkyModelPreset has reported.
                if (preset != null) {
                    preset.setModelParameters(parameters);
                    Window.GUI.getController().saveSkyModelPreset(preset);
                    // The first preset of a list is chosen as it is added, before it has these.
                    presetList.setSelectedItem(null);
                    presetList.setSelectedItem(preset);
                }
            } catch (IOException | NumberFormatException ex) {
                Window.GUI.window.displayError("Unable to create preset: " + ex.getMessage());
            }
        }
    }

    private void savePresetItemActionPerformed(ActionEvent evt) {
        SkyModelPreset preset = (SkyModelPreset) presetList.getSelectedItem();
        try {
            // Parsing comes first; if it fails, the preset keeps its old parameters and nothing is
            // saved.
            preset.setModelParameters(readParameters());
            Window.GUI.getController().saveSkyModelPreset(preset);
        } catch (IOException | NumberFormatException ex) {
            Window.GUI.window.displayError("Unable to save preset: " + ex.getMessage());
        }
    }

    private void renamePresetItemActionPerformed(ActionEvent evt) {
        String name = JOptionPane.showInputDialog(Window.GUI.window, "Preset name", "Rename preset", JOptionPane.PLAIN_MESSAGE);
        if (name != null) {
            try {
                Window.GUI.getController().renameSkyModelPreset((SkyModelPreset) presetList.getSelectedItem(), name);
                // Repaints so the list shows the renamed entry.
                presetList.repaint();
            } catch (IOException ex) {
                Window.GUI.window.displayError("Unable to rename preset: " + ex.getMessage());
            }
        }
    }

    private void deletePresetItemActionPerformed(ActionEvent evt) {
        int choice = JOptionPane.showConfirmDialog(Window.GUI.window, "Are you sure you want to delete preset?", "Delete preset", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (choice != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            Window.GUI.getController().deleteSkyModelPreset((SkyModelPreset) presetList.getSelectedItem());
        } catch (IOException ex) {
            Window.GUI.window.displayError("Unable to delete preset: " + ex.getMessage());
        }
    }

    /**
     * The model is generated from the values shown, which are bound into the member first. After
     * an optimisation its parameters are shown.
     */
    private void generateButtonActionPerformed(ActionEvent evt) {
        try {
            // A bad value stops the generation before any task runs, but values bound before the
            // failure stay in the member.
            bindValues();
        } catch (IllegalArgumentException ex) {
            Window.GUI.window.displayError("Invalid sky model value: " + ex.getMessage());
            return;
        }
        GenerateTask task = new GenerateTask(Window.GUI.getController(), member, Window.GUI.imageManipulationPanel.getRawImage());
        ProgressBar progressBar = new ProgressBar(task);
        // Indeterminate because GenerateTask reports no progress.
        progressBar.setIndeterminate(true, "Generating sky model");
        progressBar.executeTask();

        // image is null when generation failed, in which case the member and the shown thumb keep
        // their old model image.
        if (task.image != null) {
            member.setSkyModelThumb(task.image);
            skyModelThumb.setFullImage(task.image);
            if (optRadio.isSelected()) {
                // The optimised parameters only fill the fields; they reach the member on the next
                // Generate or Save.
                showParameters(member.getSkyModelStatistics().getOptimizedParameters());
            }
        }
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        try {
            bindValues();
            Window.GUI.getController().saveMember(member);
            // The reload gives the member new points; the shared selection takes them in place of
            // the old ones, which equal them by location.
            for (SkyPoint point : member.getSkyPoints()) {
                // indexOf relies on equals. Each new point equal to an old selected point replaces
                // it at the same index, so the selection keeps its order, and points that were not
                // selected are skipped.
                int i = selectedPoints.indexOf(point);
                if (i >= 0) {
                    selectedPoints.set(i, point);
                }
            }
        } catch (IllegalArgumentException ex) {
            Window.GUI.window.displayError("Invalid sky model value: " + ex.getMessage());
        } catch (MemberIOException ex) {
            Window.GUI.window.displayError("Unable to save image: " + ex.getMessage());
        }
        // Repaints even after a failed save, so the view shows the member's current state.
        Window.GUI.imageManipulationPanel.repaint();
    }

    private void closeButtonActionPerformed(ActionEvent evt) {
        // The project's group list fills the widget panel once the image list is shown again, and
        // the manipulate filter is applied to the list.
        Project project = Window.GUI.getModel().getSelectedProject();
        Window.GUI.workspace.displayPanel(Workspace.IMAGE_LIST_PANEL);
        Window.GUI.projectList.reloadProject();
        Window.GUI.widgetPanel.displayImageGroups(project.getMemberList().getGroupList(), project);
        Window.GUI.filterPanel.applyFilter(FilterPanel.FILTER_MANIPULATE);
    }

    // Variables declaration
    private JButton addThumbButton;
    private JButton clearButton;
    private JButton closeButton;
    private JMenuItem deletePaletteItem;
    private JMenuItem deletePresetItem;
    private JButton generateButton;
    private HistogramPanel histogramPanel;
    /**
     * Holds the thumbs that colour the image; palettes store only clones of them.
     */
    private HistogramSlider histogramSlider;
    private JToggleButton maskButton;
    private JCheckBox masksBox;
    private JRadioButton mathRadio;
    private ButtonGroup modelGroup;
    private JMenuItem newPaletteItem;
    private JMenuItem newPresetItem;
    private JRadioButton optRadio;
    private JButton paletteButton;
    private JComboBox paletteList;
    private JPopupMenu palettePopup;
    private JTextField[] paramFields;
    private JLabel[] paramLabels;
    private JToggleButton pointButton;
    private JCheckBox pointsBox;
    private JCheckBox polygonsBox;
    private JButton presetButton;
    private JComboBox presetList;
    private JPopupMenu presetPopup;
    private JMenuItem renamePresetItem;
    private JMenuItem savePaletteItem;
    private JMenuItem savePresetItem;
    private JButton saveButton;
    private JToggleButton selectButton;
    private JLabel selectedLabel;
    private JToggleButton skyButton;
    private SkyModelSettingsPanel skyModelSettingsPanel;
    private SkyModelThumb skyModelThumb;
    private JToggleButton sunButton;
    private JCheckBox sunBox;
    private ButtonGroup toolGroup;
    private JCheckBox usedForInterpolationBox;
    private JCheckBox usedForModelBox;
    private JLabel weightLabel;
    private JSpinner weightSpinner;
    private JCheckBox zenithBox;
    private JLabel zoomLabel;
    // End of variables declaration
}
