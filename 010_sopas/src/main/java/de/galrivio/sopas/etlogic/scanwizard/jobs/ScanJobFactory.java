package de.galrivio.sopas.etlogic.scanwizard.jobs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Factory for scanjobs; factory methods are used to create and copy scanjob objects.
 */
public class ScanJobFactory {

    /**
     * Created on first use and reused by every later call.
     */
    private static JAXBContext ms_context;

    /**
     * Creates a stream from the given scan job.
     *
     * @param scanJob not <code>null</code>
     * @return input stream for {@code scanJob}
     * @throws JAXBException if an error occurs turning job into stream
     */
    public static InputStream createInputStream(ScanJob scanJob) throws JAXBException {
        // The whole job is marshalled into memory first, then exposed as an input stream over
        // those bytes.
        Marshaller l_marshaller = getContext().createMarshaller();
        ByteArrayOutputStream l_ostream = new ByteArrayOutputStream();
        l_marshaller.marshal(scanJob, l_ostream);
        return new ByteArrayInputStream(l_ostream.toByteArray());
    }

    /**
     * Creates a scanjob from the given stream.
     * @param stream the input stream
     * @return a scan job
     * @throws JAXBException failure during the unmarshalling
     */
    public static ScanJob createScanJob(InputStream stream) throws JAXBException {
        Unmarshaller l_unmarshaller = getContext().createUnmarshaller();
        // Throws ClassCastException if the document's root element does not unmarshal to a
        // ScanJob.
        return (ScanJob) l_unmarshaller.unmarshal(stream);
    }

    /**
     * Copies the {@code job}
     *
     * @param job not <code>null</code>
     * @return a copy of {@code job}
     */
    public static ScanJob copyScanJob(ScanJob job) {
        if (job instanceof CommComponentScanJob) {
            return new CommComponentScanJob((CommComponentScanJob) job);
        } else if (job instanceof DeviceTypeScanJob) {
            return new DeviceTypeScanJob((DeviceTypeScanJob) job);
        } else {
            // Any other ScanJob subtype gives null, so callers must check the result.
            return null;
        }
    }

    /**
     * Getter for the JAXB context.
     * @return JAXB context
     * @throws JAXBException failure during getting context
     */
    private static JAXBContext getContext() throws JAXBException {
        if (ms_context == null) {
            // Only these two root classes are registered. Component classes are reached through
            // their field annotations. A new job type must be added here before it can be
            // marshalled.
            ms_context = JAXBContext.newInstance(CommComponentScanJob.class, DeviceTypeScanJob.class);
        }
        return ms_context;
    }
}
