package de.galrivio.sopas.etlogic.compare.export;

import de.galrivio.sopas.etlogic.compare.CompareState;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Rows are appended in tree order, parents before children, and save is called once after the last
 * append.
 */
public interface IDeviceCompareExportDocument {
    /**
     * Appends a new line to the document. For every device one data value is added. Level
     * will define how the compareState should be visualized.
     *
     * @param label        the label of the current line - like "sensorSettings"
     * @param compareState the compareState of the current line and children - like "only on 1 device"
     * @param level        the level within the tree being exported
     * @param data         values of the item for every compared device
     * @return this
     */
    IDeviceCompareExportDocument append(String label, CompareState compareState, int level, String[] data);

    /**
     * Let the implementor save the result (document) to the target file system
     * location.
     *
     * @param target the target where to save the result (a file name)
     */
    void save(Path target) throws IOException;
}
