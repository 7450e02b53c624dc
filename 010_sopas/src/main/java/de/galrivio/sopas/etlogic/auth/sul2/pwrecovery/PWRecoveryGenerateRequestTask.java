/*
 * Background task that fills a PDF request form for password recovery and writes it to the file
 * chosen by its validation handler. The public constructor builds that handler from the document
 * model's order and serial numbers and passes it to LocalTask together with the result handler.
 * doWork chooses a German or English template and date format from the default locale. It gives
 * FormGenerator three groups of entries: requester fields left empty, device fields filled in, and
 * transmission options. It then adds place, date and signature, generates the form and returns the
 * save path.
 */
package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

import de.galrivio.sopas.etlogic.tasks.common.IFileSelectionHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.net.URL;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Task executed in order to generate the pdf request form.
 */
public class PWRecoveryGenerateRequestTask extends LocalTask<Path> {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PWRecoveryGenerateRequestTask.class);
    private static final Logger LOG = Logger.getLogger(PWRecoveryGenerateRequestTask.class.getName());

    private final IETDevice m_device;
    private final PWRecoveryGenerateRequestValidationHandler m_validationHandler;
    private PWRecoveryGenerateRequestDocumentModel m_documentModel;

    public PWRecoveryGenerateRequestTask(IETDevice device, IResultHandler<Path> resultHandler,
            IMessageBoxHandler msgBoxHandler, IFileSelectionHandler fileSelectionHandler,
            PWRecoveryGenerateRequestDocumentModel documentModel) {
        // The validation handler instance is both registered with LocalTask and kept in a field,
        // so doWork can read the file the user picked.
        this(RES.getString("PWRecoveryGenerateRequestTask.title"), msgBoxHandler, device,
                new PWRecoveryGenerateRequestValidationHandler(msgBoxHandler, fileSelectionHandler,
                        documentModel.getOrderNumber(), documentModel.getSerialNumber()),
                resultHandler,
                documentModel);
    }

    private PWRecoveryGenerateRequestTask(
            String title, 
            IMessageBoxHandler msgBoxHandler,
            IETDevice device, 
            PWRecoveryGenerateRequestValidationHandler validationHandler,
            IResultHandler<Path> resultHandler,
            PWRecoveryGenerateRequestDocumentModel documentModel) {
        
        super(title, false, validationHandler, resultHandler);
        m_device = device;
        m_validationHandler = validationHandler;
        m_documentModel = documentModel;
    }
    
    @Override
    protected Path doWork() throws Exception {

        // build and send update message for progress dialog
        final String l_deviceType = m_device.getIdent().getName();
        final String l_locationName = m_device.getLocationName();
        final String l_deviceNameAndLocationName = l_deviceType + " (" + l_locationName + ")";
        final String l_message = RES.getString("PWRecoveryGenerateRequestTask.taskdisplay.message");
        updateMessage(l_deviceNameAndLocationName + ": " + l_message);

        URL l_template;
        DateFormat l_localizedDateFormat;
        // Only the language is compared, so any German locale, such as de_AT or de_CH, gets the
        // German template, and every other language falls back to English.
        if (Locale.getDefault().getLanguage().equals(new Locale("de").getLanguage())) {
            // German
            l_template = FormGenerator.class.getResource("password-recovery-request-template.de.pdf");
            // The date format follows the template's language rather than the full default locale,
            // so dates match the form's wording.
            l_localizedDateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, new Locale("de"));
        } else {
            // All other languages use the English form template
            l_template = FormGenerator.class.getResource("password-recovery-request-template.en.pdf");
            l_localizedDateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, new Locale("en"));
        }

        FormGenerator l_formGenerator = new FormGenerator();
        LOG.fine("Template for PDF generation: " + l_template);
        l_formGenerator.setTemplate(l_template);
        
        // collect requester and device information
        LinkedHashMap<String, String> l_requesterProperties = new LinkedHashMap<>();
        // Every requester entry gets an empty value, so only the labels are supplied.
        l_requesterProperties.put(RES.getString("PWRecoveryGenerateRequestTask.form.requester.company"), "");
        l_requesterProperties.put(RES.getString("PWRecoveryGenerateRequestTask.form.requester.street"), "");
        l_requesterProperties.put(RES.getString("PWRecoveryGenerateRequestTask.form.requester.zipCity"), "");
        l_requesterProperties.put(RES.getString("PWRecoveryGenerateRequestTask.form.requester.country"), "");
        l_requesterProperties.put(RES.getString("PWRecoveryGenerateRequestTask.form.requester.phone"), "");
        l_requesterProperties.put(RES.getString("PWRecoveryGenerateRequestTask.form.requester.faxEmail"), "");
        l_requesterProperties.put(RES.getString("PWRecoveryGenerateRequestTask.form.requester.responsiblePerson"), "");
        l_formGenerator.setRequesterProperties(l_requesterProperties );
        
        LinkedHashMap<String, String> l_deviceProperties = new LinkedHashMap<>();
        // The device values are taken from the device and the document model as they are; nothing
        // here checks them for null.
        l_deviceProperties.put(RES.getString("PWRecoveryGenerateRequestTask.form.device.deviceType"), l_deviceType);
        l_deviceProperties.put(RES.getString("PWRecoveryGenerateRequestTask.form.device.locationName"), l_locationName);
        l_deviceProperties.put(RES.getString("PWRecoveryGenerateRequestTask.form.device.partNumber"), m_documentModel.getOrderNumber());
        l_deviceProperties.put(RES.getString("PWRecoveryGenerateRequestTask.form.device.serialNumber"), m_documentModel.getSerialNumber());
        l_deviceProperties.put(RES.getString("PWRecoveryGenerateRequestTask.form.device.deviceCode"), m_documentModel.getDeviceCode());
        l_formGenerator.setDeviceProperties(l_deviceProperties);

        // collect transmission information
        List<String> l_transmissionOptions = Arrays.asList(
                RES.getString("PWRecoveryGenerateRequestTask.form.transmission.phone"),
                RES.getString("PWRecoveryGenerateRequestTask.form.transmission.fax"),
                RES.getString("PWRecoveryGenerateRequestTask.form.transmission.email")
        );
        l_formGenerator.setTransmissionOptions(l_transmissionOptions);
        
        // generate form
        l_formGenerator.setPlace(RES.getString("PWRecoveryGenerateRequestTask.form.place"), "");
        // The date is today's date in the format chosen above, while place and signature get empty
        // values.
        l_formGenerator.setDate(RES.getString("PWRecoveryGenerateRequestTask.form.date"), l_localizedDateFormat.format(new Date()));
        l_formGenerator.setSignature(RES.getString("PWRecoveryGenerateRequestTask.form.signature"), "");
        // Relies on the validation handler having set a save file: if getSaveFile returns null,
        // toFile throws NullPointerException before anything is written.
        l_formGenerator.generateForm(m_validationHandler.getSaveFile().toFile());
        LOG.fine("PDF generation done.");


        // Return created PDF
        return m_validationHandler.getSaveFile();
    }

}
