/*
 * Collects the main window, the panels, two shared fonts, the model and the controller in one
 * mutable object, so any component can reach the others through it. The panel fields are public
 * and unchecked, and the model and controller sit behind plain getters and setters with no
 * validation. Reading any of these before its owner assigns it gives null, so the components that
 * use them depend on the order in which the program builds them.
 */
package ee.landerex.hsp.gui;

import ee.landerex.hsp.gui.tools.CalibrationTools;
import ee.landerex.hsp.gui.tools.ImageListTools;
import ee.landerex.hsp.gui.tools.ImageManipulationTools;
import ee.landerex.hsp.gui.tools.NavigatorPanel;
import ee.landerex.hsp.gui.tools.ToolPanel;
import ee.landerex.hsp.gui.workspace.FilterPanel;
import ee.landerex.hsp.gui.workspace.ImageList;
import ee.landerex.hsp.gui.workspace.ImageManipulationPanel;
import ee.landerex.hsp.gui.workspace.Workspace;
import ee.landerex.hsp.main.Controller;
import ee.landerex.hsp.main.Model;

import java.awt.Font;

/**
 * Shared references to the model, the controller and the panels, published as Window.GUI. The
 * panels set their fields as they are built.
 */
public class GuiController {

    /**
     * None of these is assigned in this class; each stays null until set from outside.
     */
    public Window window;
    public Console console;
    public ToolPanel toolPanel;
    public Workspace workspace;
    public ProjectList projectList;
    public WidgetPanel widgetPanel;
    public FilterPanel filterPanel;
    public ImageList imageList;
    public ImageListTools imageListTools;
    public CalibrationTools calibrationTools;
    public ImageManipulationTools imageManipulationTools;
    public ImageManipulationPanel imageManipulationPanel;
    public NavigatorPanel navigatorPanel;
    public ImageGroups imageGroups;

    /**
     * Both fonts are 12-point sans serif and differ only in weight, bold for titles.
     */
    public Font titleFont = new Font(Font.SANS_SERIF, Font.BOLD, 12);
    public Font defaultFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

    /**
     * Set only through setModel and setController, and null until those are called.
     */
    private Model model;
    private Controller controller;

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public Controller getController() {
        return controller;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }
}
