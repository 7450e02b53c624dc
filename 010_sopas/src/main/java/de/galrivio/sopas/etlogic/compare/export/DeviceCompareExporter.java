package de.galrivio.sopas.etlogic.compare.export;

import de.galrivio.sopas.framework.device.view.IETDevice;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * An abstraction of different exports that compare devices.
 */
public abstract class DeviceCompareExporter {

    /**
     * Create an Document to write into.
     *
     * @param devices the ordered list of devices to be compared
     * @return the newly created document
     */
    public abstract IDeviceCompareExportDocument createDocument(List<IETDevice> devices);


    /**
     * Returns a list with all supporting file formats for the exporter.
     *
     * @return a list of file formats supported by the exporter
     */
    public static List<String> getExporterFileFormats() {
        // Extension without the dot. Keep this list in step with the extensions createExporter
        // accepts.
        return Arrays.asList("xlsx");
    }


    /**
     * Returns a {@link DeviceCompareExporter} object for the given file target.
     * The file extension of the file target in binded to the correct exporter and created,
     * e.g. xlsx returns the {@link DeviceCompareToXlsxExporter}.
     *
     * @param fileName the filename of the exported file
     * @return the newly created {@link DeviceCompareExporter} based on the file name (null if not supported)
     */
    public static DeviceCompareExporter createExporter(Path fileName) {
        // FilenameUtils.getExtension takes the text after the last dot, e.g. compare.XLSX gives
        // XLSX. A name without an extension yields null from createExporter.
        return createExporter(FilenameUtils.getExtension(fileName.toString()));
    }

    /**
     * Returns a {@link DeviceCompareExporter} object for the given file extension.
     * The file extension of the file target in binded to the correct exporter and created,
     * e.g. xlsx returns the {@link DeviceCompareToXlsxExporter}.
     *
     * @param fileExtension the file extension of the exported file
     * @return the newly created {@link DeviceCompareExporter} based on the file extension (null if not supported)
     */
    public static DeviceCompareExporter createExporter(String fileExtension) {
        // Comparison ignores case, so XLSX and Xlsx both match. fileExtension must not be null.
        if (fileExtension.equalsIgnoreCase("xlsx")) {
            return new DeviceCompareToXlsxExporter();
        }
        
        // Null marks an unsupported format. ExportDeviceCompareTreeTask checks for it in its
        // validation handler.
        return null;
    }
}
