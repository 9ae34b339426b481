/*
 * Tool card contract: ToolPanel loads tools on show, unloads on hide.
 */
package ee.landerex.hsp.gui.tools;

public interface ToolCard {
	public void loadTools();
	public void unloadTools();
	public void setEnabled(boolean enabled);
}
