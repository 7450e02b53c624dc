/*
 * Builds a device data-sheet PDF from live device variables and writes it to the given file.
 * createPoster reads the device's name and version, opens the output file and lays out, in order,
 * a logo, the device image (or a default image), a title, a subtitle and a two-column info table.
 * The info table is filled by createTableMainDeviceInfos, which reads three more device variables
 * through retrieve. All content goes through the injected PDF factory, and the document is closed
 * before the file stream.
 */
package de.galrivio.sopas.etlogic.tasks.print;

import com.lowagie.text.Rectangle;
import com.lowagie.text.RectangleReadOnly;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.idefix.model.api.pdf.DFXPdfFont;
import de.galrivio.sopas.idefix.model.api.pdf.DFXPdfTextAligment;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfDocument;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfDocumentBuilder;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfFactory;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfImage;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfParagraph;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfTable;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfText;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * Creates a device wanted poster.
 */
class WantedPoster {

    /**
     * Supplies the localized row labels for the info table.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(WantedPoster.class);

    /**
     * Resolved next to this class on the classpath and placed as the first paragraph of every
     * poster.
     */
    private static final URL SICK_LOGO = WantedPoster.class.getResource("SICK_Logo.jpg");
    /**
     * Used only when no device image bytes were given to the constructor.
     */
    private static final URL DEFAULT_IMAGE = WantedPoster.class.getResource("DefaultDeviceImage_64x64.png");

    /**
     * Read-only, so code sharing this public constant cannot change its size.
     */
    public static final Rectangle PAGESIZE_A4_LETTER = new RectangleReadOnly(595, 792);

    private IDADevice m_device;
    private File m_outputFile;
    private byte[] m_deviceImage;
    private IDFXPdfFactory m_factory;

    /**
     * Constructor of {@link WantedPoster}.
     *
     * @param device to create the wanted poster for
     * @param factory for pdf creation
     * @param outputFile pdf file to be created
     */
    WantedPoster(IDADevice device, IDFXPdfFactory factory, File outputFile) {
        // Passes a null image, so createPoster falls back to DEFAULT_IMAGE.
        this(device, factory, outputFile, null);
    }

    /**
     * Constructor of {@link WantedPoster}.
     *
     * @param device to create the wanted poster for
     * @param factory for pdf creation
     * @param outputFile pdf file to be created
     * @param deviceImage image of the corresponding device
     */
    WantedPoster(IDADevice device, IDFXPdfFactory factory, File outputFile, byte[] deviceImage) {
        m_device = device;
        m_factory = factory;
        m_outputFile = outputFile;
        m_deviceImage = deviceImage;
    }

    /**
     * Creates the wanted poster pdf file.
     *
     * @throws IOException if underlying io fails
     * @throws DAException if data access to device fails
     */
    void createPoster() throws IOException, DAException {

        // The identity is read before the output file is opened, so a failing read here leaves any
        // existing file untouched.
        IDAVariable l_ident = m_device.getVariable("DeviceIdent");
        IDANode l_nodeIdent = l_ident.read();
        String l_name = l_nodeIdent.getChild("Name").getString();
        String l_version = l_nodeIdent.getChild("Version").getString();

        // try-with-resources closes the stream on success and on any exception thrown while the
        // content is built.
        try (OutputStream l_out = new FileOutputStream(m_outputFile)) {

            // The builder writes into the open stream, so the document is only valid while the
            // stream is still open.
            IDFXPdfDocumentBuilder l_documentBuilder = m_factory.createDocumentBuilder(l_out);
            IDFXPdfDocument l_document = l_documentBuilder.build();

            IDFXPdfParagraph l_paragraph = m_factory.createParagraph();
            IDFXPdfImage l_sickLogo = m_factory.createImage(SICK_LOGO);
            l_paragraph.add(l_sickLogo);
            l_document.add(l_paragraph);

            IDFXPdfParagraph l_deviceImgParagraph = m_factory.createParagraph();
            // A null image array selects the bundled default image. A non-null array is handed to
            // the factory as-is.
            IDFXPdfImage l_deviceImage = m_deviceImage != null ? m_factory.createImage(m_deviceImage) : m_factory.createImage(DEFAULT_IMAGE);
            l_deviceImage.setAlignment(DFXPdfTextAligment.RIGHT);
            l_deviceImgParagraph.add(l_deviceImage);

            l_document.add(l_deviceImgParagraph);

            IDFXPdfParagraph l_titleParagraph = m_factory.createParagraph();
            IDFXPdfText l_title = m_factory.createText(l_name);
            // Alignment is set on the paragraph, while the font is set on the text element itself.
            l_titleParagraph.setTextAlignment(DFXPdfTextAligment.LEFT);
            l_title.font(DFXPdfFont.HEADER1);
            l_titleParagraph.add(l_title);
            l_document.add(l_titleParagraph);

            IDFXPdfParagraph l_subtitleParagraph = m_factory.createParagraph();
            IDFXPdfText l_subTitle = m_factory.createText(l_version);
            l_subTitle.font(DFXPdfFont.HEADER2);
            l_subtitleParagraph.add(l_subTitle);

            l_document.add(l_subtitleParagraph);

            // These reads happen after the file was opened, so a DAException here leaves a partly
            // written file behind.
            IDFXPdfTable l_deviceInfoTable = createTableMainDeviceInfos(m_factory, l_name, l_version);
            l_document.add(l_deviceInfoTable);

            // The document is closed inside the block so it finishes writing before
            // try-with-resources closes the underlying stream.
            l_document.close();
        }

    }

    private IDFXPdfTable createTableMainDeviceInfos(IDFXPdfFactory factory, String name, String version) throws DAInvalidTypeException, DAException {

        // Two columns, so cells are added in label/value pairs. The five pairs below give five
        // rows, and an odd number of added cells would shift every later value into the label
        // column.
        IDFXPdfTable l_table = factory.createTable(2);

        l_table.addCell(RES.getString("print.devicename"));
        l_table.addCell(name);

        l_table.addCell(RES.getString("print.deviceversion"));
        l_table.addCell(version);

        l_table.addCell(RES.getString("print.locationname"));
        l_table.addCell(retrieve(m_device, "LocationName"));

        l_table.addCell(RES.getString("print.serialnumber"));
        l_table.addCell(retrieve(m_device, "SerialNumber"));

        l_table.addCell(RES.getString("print.firmwareversion"));
        l_table.addCell(retrieve(m_device, "FirmwareVersion"));

        return l_table;
    }

    /**
     * Reads the variable from the device on each call, so every table row reflects the device at
     * poster time.
     */
    private String retrieve(IDADevice device, String variableName) throws DAInvalidTypeException, DAException {
        IDAVariable l_var = device.getVariable(variableName);
        return l_var.read().getString();
    }

}
