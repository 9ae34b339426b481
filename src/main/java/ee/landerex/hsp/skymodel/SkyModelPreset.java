/*
 * Holds a preset's name, the file it is stored in and its five sky model parameters. The
 * parameters start as all zero, a uniform sky, until setModelParameters replaces them. toString
 * returns the name, so combo boxes list presets by name.
 */
package ee.landerex.hsp.skymodel;

import java.io.File;

/**
 * A named set of sky model parameters, stored in a file of its own.
 */
public class SkyModelPreset {

    private String name;
    private File file;
    private SkyModelParameters modelParameters = new SkyModelParameters();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public SkyModelParameters getModelParameters() {
        return modelParameters;
    }

    public void setModelParameters(SkyModelParameters modelParameters) {
        this.modelParameters = modelParameters;
    }

    @Override
    public String toString() {
        return getName();
    }
}
