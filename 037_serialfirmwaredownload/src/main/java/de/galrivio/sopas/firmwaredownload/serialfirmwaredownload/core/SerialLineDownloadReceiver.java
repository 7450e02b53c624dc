package de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

public class SerialLineDownloadReceiver implements SerialPortEventListener {
    /** Logger for this class */
    private static final Logger LOG = Logger.getLogger(SerialLineDownloadReceiver.class.getName());

    /** Start of telegram */
    private static final byte FRAMING_STX = (byte) 0x02;
    /** End of telegram */
    private static final byte FRAMING_ETX = (byte) 0x03;

    /** Size of the buffer for data to send/receive */
    private static final int IN_OUT_BUFFER_SIZE = 100000;

    /** Serial InputStream for fetching data. */
    private InputStream m_inputStream;

    /** The download instance receiving the telegrams. */
    private SerialLineFirmwareDownload m_firmwareDownload = null;

    /** Stores the data between STX and ETX. */
    private ByteArrayOutputStream m_byteTelegramData = null;

    /** Stores if the start byte has been set. */
    private boolean m_startByteSet = false;

    /**
     * The typical constructor.
     * 
     * @param downloadThread
     *            the download thread instance
     */
    public SerialLineDownloadReceiver(SerialLineFirmwareDownload downloadThread) {
        m_firmwareDownload = downloadThread;

        // With a null download instance there is no input stream, so a DATA_AVAILABLE event would
        // throw NullPointerException.
        if (downloadThread != null) {
            m_inputStream = downloadThread.getSerialPortInputStream();
        }

        m_byteTelegramData = new ByteArrayOutputStream();
    }

    public void terminate() {
        if (m_byteTelegramData != null) {
            try {
                m_byteTelegramData.close();
            } catch (IOException e) {
                // do nothing
            }
        }

        if (m_inputStream != null) {
            try {
                m_inputStream.close();
            } catch (IOException e) {
                // do nothing
            }
        }

        // From here on, telegrams are still assembled but no longer delivered.
        m_firmwareDownload = null;
    }

    /**
     * Collects the bytes between STX and ETX and passes each complete telegram to the download instance.
     * 
     * @param readBytes
     *            the bytes as a raw array
     * @param numBytes
     *            the number of valid bytes in the array
     */
    private void buildTelegrams(byte[] readBytes, long numBytes) {
        // handle read bytes
        byte l_crtByte = 0;
        int l_index = 0;

        // State persists between calls, so a telegram split across reads is joined. Bytes other
        // than STX and ETX are stored only after an STX; bytes outside a telegram are dropped.
        // An ETX without a prior STX is dropped, and a repeated STX does not clear the buffer.
        while (l_index < numBytes) {
            l_crtByte = readBytes[l_index++];

            if (l_crtByte == FRAMING_STX) {
                m_startByteSet = true;
            } else if (l_crtByte == FRAMING_ETX) {
                if (m_startByteSet) {
                    if (m_firmwareDownload != null) {
                        m_firmwareDownload.onReceivedData(m_byteTelegramData.toByteArray());
                    }

                    m_startByteSet = false;
                    m_byteTelegramData.reset();
                }
            } else if (m_startByteSet) {
                // write the data
                m_byteTelegramData.write(l_crtByte);
            }
        }
    }

    /**
     * This method is called for any serial port event.
     * 
     * @param serialEvent
     *            the serial port event
     */
    public void serialEvent(SerialPortEvent serialEvent) {
        byte[] l_readBuffer = new byte[IN_OUT_BUFFER_SIZE];
        int l_numBytes = 0;

        if (serialEvent.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
            try {
                // Reads until read returns 0 or -1. A count of -1 makes buildTelegrams and the log
                // loop do nothing. An IOException ends the loop but keeps any partial telegram for
                // the next event.
                do {
                    // read the data into the buffer
                    l_numBytes = m_inputStream.read(l_readBuffer);

                    // handle read bytes
                    buildTelegrams(l_readBuffer, l_numBytes);

                    if (LOG.isLoggable(Level.FINE)) {
                        String l_dataStr = "";

                        for (int j = 0; j < l_numBytes; j++) {
                            // The cast sign-extends, so a byte of 0x80 or more appears as a char
                            // from U+FF80 upward.
                            l_dataStr += String.valueOf((char) l_readBuffer[j]);
                        }

                        Calendar l_calendar = Calendar.getInstance();
                        String l_message = "Time:" + l_calendar.get(Calendar.HOUR_OF_DAY) + ":"
                                + l_calendar.get(Calendar.MINUTE) + ":" + l_calendar.get(Calendar.SECOND) + "_"
                                + l_calendar.get(Calendar.MILLISECOND);
                        l_message += " Received Count:" + l_dataStr.length() + " Bytes: " + l_dataStr;
                        LOG.log(Level.FINE, l_message);
                    }
                } while (l_numBytes > 0);

            } catch (IOException e) {
                // do nothing
            }
        }
    }
}
