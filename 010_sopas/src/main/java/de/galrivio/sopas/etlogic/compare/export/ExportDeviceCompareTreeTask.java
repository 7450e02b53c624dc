package de.galrivio.sopas.etlogic.compare.export;

import de.galrivio.sopas.etlogic.compare.IDeviceCompareTreeFilter;
import de.galrivio.sopas.etlogic.compare.ITreeNode;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETDeviceBase;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Task which performs the export of a device compare result to a certain file format and a file target.
 */
public class ExportDeviceCompareTreeTask extends LocalTask<Void> {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ExportDeviceCompareTreeTask.class);

    private final Path m_targetFile;

    private final ITreeNode m_start;

    private final List<IETDevice> m_devices;

    private final IDeviceCompareTreeFilter m_filter;

    private final DeviceCompareExporter m_exporter;


    /**
     * Constructor to create the task.
     *
     * @param targetFile file and path of result
     * @param start      start tree node
     * @param filter     tree filter
     * @param devices    devices to compare
     */
    public ExportDeviceCompareTreeTask(Path targetFile, ITreeNode start, IDeviceCompareTreeFilter filter, List<IETDevice> devices, IMessageBoxHandler msgBoxHander) {
        // createExporter returns null for an unsupported extension. The validation handler then
        // shows the invalid-format error.
        this(targetFile, start, filter, devices, msgBoxHander, DeviceCompareExporter.createExporter(targetFile));
    }


    /**
     * Constructor to create the task.
     *
     * @param targetFile file and path of result
     * @param start      start tree node
     * @param filter     tree filter
     * @param devices    devices to compare
     * @param exporter   parameter exporter
     */
    public ExportDeviceCompareTreeTask(Path targetFile,
                                       ITreeNode start,
                                       IDeviceCompareTreeFilter filter,
                                       List<IETDevice> devices,
                                       IMessageBoxHandler msgBoxHandler,
                                       DeviceCompareExporter exporter) {
        // Handlers are built from the arguments, because instance fields cannot be read before
        // super returns.
        super(RES.getString("ExportDeviceCompareTreeTask.title"),
              false,
              validationHandler(targetFile, exporter, msgBoxHandler),
              resultHandler(msgBoxHandler));

        m_targetFile = targetFile;
        m_start = start;
        m_filter = filter;
        m_devices = devices;
        m_exporter = exporter;
    }


    @Override
    protected Void doWork() throws Exception {
        // The header gets one column per device, in m_devices order.
        IDeviceCompareExportDocument l_document = m_exporter.createDocument(m_devices);
        // UIDs are mapped in the same list order, so data[i] matches header column i + 1.
        printComparisionDataToDocument(m_start, m_filter, m_devices.stream().map(IETDeviceBase::getUID).collect(Collectors.toList()), l_document);

        // write document to file system
        l_document.save(m_targetFile);
        return null;
    }


    /**
     * Recursive method to walk through tree {@link ITreeNode} to create a {@link IDeviceCompareExportDocument} with all elements from {@link
     * ITreeNode} and {@link IDeviceCompareTreeFilter}.
     *
     * @param node     start node
     * @param filter   tree filter
     * @param devices  devices to compare
     * @param document which document to write to
     */
    private void printComparisionDataToDocument(ITreeNode node, IDeviceCompareTreeFilter filter, List<Long> devices, IDeviceCompareExportDocument document) {
        // Level-0 nodes are always visited, even when the filter rejects them. A rejected node
        // deeper down is skipped together with its whole subtree.
        if (node.getLevel() == 0 || node.accept(filter)) {
            // Children are requested before getChildrenUnmodifiable is read below.
            if (! node.isLoaded()) {
                node.loadChildren();
            }

            // Length always equals the device count. An entry stays null when that device has no
            // value.
            String[] l_data = new String[devices.size()];

            if (node.hasValues()) {
                // Advances for every device, with or without a value, so each value stays in its
                // own device column.
                int l_index = 0;
                for (Long l_uuid : devices) {
                    if (node.hasValue(l_uuid)) {
                        l_data[l_index] = node.getValue(l_uuid).getNodeValue();
                    }
                    l_index++;
                }
            }

            // Every visited node is appended. The document decides which levels appear, and the
            // xlsx exporter drops levels below 3.
            document.append(node.getLabel(), node.getState(), node.getLevel(), l_data);

            // Depth-first and parent before children, which the xlsx row grouping relies on.
            for (ITreeNode l_childNode : node.getChildrenUnmodifiable()) {
                printComparisionDataToDocument(l_childNode, filter, devices, document);
            }
        }
    }

    /**
     * Handler for validating the selected file format before the export process starts.
     *
     * @param targetFile           place and file name where the generated export file will be saved
     * @param exporter             type of the file
     * @param msgBoxHandler        message box handler that handles the ongoing
     * @return a handler that validates the export process
     */
    private static IValidationHandler validationHandler(final Path targetFile, final DeviceCompareExporter exporter, final IMessageBoxHandler msgBoxHandler) {
        return new IValidationHandler() {
            @Override
            public boolean isValid() throws InterruptedException {
                // A null exporter means the target extension is unsupported, so validation reports
                // an error and returns false.
                if (exporter == null) {
                    msgBoxHandler.handle(MessageBoxContent.ErrorBuilder.create()
                                                 .dialogTitle(RES.getString("ExportDeviceCompareTreeTask.title"))
                                                 .title(RES.getString("errors.invalidfileformat.title"))
                                                 .message(RES.getString("errors.invalidfileformat.message"))
                                                 .build());

                    return false;

                }
                return true;
            }
        };
    }


    private static IResultHandler<Void> resultHandler(final IMessageBoxHandler msgBoxHandler) {
        return (new IResultHandler<Void>() {
            @Override
            public void handleResult(Void result) {

                // Reached only after doWork returns without an exception.
                msgBoxHandler.handle(MessageBoxContent.InfoBuilder.create()
                                             .dialogTitle(RES.getString("ExportDeviceCompareTreeTask.title"))
                                             .title(RES.getString("infos.export.successful.title"))
                                             .message(RES.getString("infos.export.successful.message"))
                                             .build());
            }


            @Override
            public void handleException(Exception exception, boolean isCancelled) {
                // A cancelled run shows no error dialog. Only a non-null exception from an
                // uncancelled run does.
                if (exception != null && ! isCancelled) {
                    msgBoxHandler.handle(MessageBoxContent.ErrorBuilder.create()
                                                 .dialogTitle(RES.getString("ExportDeviceCompareTreeTask.title"))
                                                 .title(RES.getString("errors.export.failed.title"))
                                                 .message(RES.getString("errors.export.failed.message"))
                                                 .details(exception)
                                                 .build());

                }
            }

        });

    }
}
