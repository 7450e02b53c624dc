/*
 * Part of the device stand-in (a device is not rebuilt here; see ColaDevice): the description upload of the standard
 * block, GetDescription(eType, uiSegmentNumber) -> eState, uiSegmentNumber, aByteStream, as the project's SDDUploader
 * asks for it: eState 0 TypeNotSupported, 1 SegmentOutOfRange, 2 FirstSegment (its segment number field holds the last
 * segment number), 3 NormalSegment, 4 LastSegment; the bytes in segments of 4096 (SopasInfo's SegmentSize 6). Only
 * eType 4 (JAR) is served: the plain device description given with "-description", packed as a JAR with the entry
 * <name>_sUdd.xml, or else the driver that the table's "upload.driver" names (the class whose static driver() writes
 * it, e.g. standin.device.plainsensor.PlainSensorDriver). Arguments and answer are CoLa A text (ColaBDevice converts).
 */
package standin.device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/** Answers GetDescription for a ColaDevice. */
final class DescriptionUpload {

    private static final int SEGMENT_SIZE = 4096;

    private final byte[] m_jar;

    /**
     * @param description the plain device description, or null
     * @param driver the class whose static driver() writes the driver, or null
     */
    DescriptionUpload(File description, String driver) throws IOException {
        if (description != null) {
            ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
            try (JarOutputStream l_jar = new JarOutputStream(l_bytes)) {
                l_jar.putNextEntry(new JarEntry(description.getName().replaceFirst("\\.xml$", "") + "_sUdd.xml"));
                l_jar.write(Files.readAllBytes(description.toPath()));
            }
            m_jar = l_bytes.toByteArray();
        } else if (driver != null) {
            try {
                m_jar = (byte[]) Class.forName(driver.trim()).getMethod("driver").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IOException("Can't write the driver of " + driver, e);
            }
        } else {
            m_jar = null;
        }
    }

    /** @return the answer (CoLa A text after the method name) to the arguments "eType uiSegmentNumber" (CoLa A, hex) */
    String answer(String arguments) {
        String[] l_arguments = arguments.trim().split(" +");
        int l_type = Integer.parseInt(l_arguments[0], 16);
        int l_segment = Integer.parseInt(l_arguments[1], 16);
        int l_last = m_jar == null ? 0 : (m_jar.length - 1) / SEGMENT_SIZE;
        int l_state;
        if (m_jar == null || l_type != 4) {
            l_state = 0;
        } else if (l_segment > l_last) {
            l_state = 1;
        } else {
            l_state = l_segment == l_last ? 4 : l_segment == 0 ? 2 : 3;
        }
        int l_from = l_state < 2 ? 0 : l_segment * SEGMENT_SIZE;
        int l_to = l_state < 2 ? 0 : Math.min(l_from + SEGMENT_SIZE, m_jar.length);
        StringBuilder l_answer = new StringBuilder();
        l_answer.append(Integer.toHexString(l_state)).append(' ').append(Integer.toHexString(l_state == 2 ? l_last : l_segment).toUpperCase())
                .append(' ').append(Integer.toHexString(l_to - l_from).toUpperCase());
        // SInt: signed decimal
        for (int i = l_from; i < l_to; i++) {
            l_answer.append(m_jar[i] < 0 ? " " : " +").append(m_jar[i]);
        }
        return l_answer.toString();
    }
}
