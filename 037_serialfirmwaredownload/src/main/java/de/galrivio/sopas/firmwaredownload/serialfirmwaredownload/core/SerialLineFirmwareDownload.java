package de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.core;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.resources.Res;
import de.galrivio.sopas.framework.common.BadChannelInfoException;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.Util;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.framework.common.repository.PackageEntityBase;
import de.galrivio.sopas.framework.common.repository.PackageEntityHelper;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.TooManyListenersException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

/**
 * Downloads firmware over a serial line in two phases. First the "0321" download request is sent
 * at the baudrate from the channel info. After a valid 8-byte reply, the port is reopened at
 * 115200 and the data is sent in 132-byte lines (the last one may be shorter), each answered by one byte (ACK, NAK or
 * PROGRAM_FAILURE). prepareDevice and prepareData must run before download.
 */
public class SerialLineFirmwareDownload extends PackageEntityBase implements IFirmwareDownload
{
    /** Property FileFilter */
    public final static  String PROP_FILEFILTER = "FileFilter";
    /** Global Logger */
    private static final Logger LOG = Logger.getLogger(SerialLineFirmwareDownload.class.getName());

    /**
     * The Ascii code for ACK.
     */
    private static final byte ACK = 0x06;

    /**
     * The Ascii code for NAK.
     */
    private static final byte NAK = 0x15;

    /**
     * The code for program failure.
     */
    private static final byte PROGRAM_FAILURE = 0x20;


    /**
     * The COM port baudrate to be used during downloading.
     * Used for setting the newly opened serial port.
     */
    private static final int DOWNLOAD_BAUDRATE_VALUE = 115200;

    /**
     * The time in miliseconds that a response must be received
     * after sending a download request or a data line.
     */
    private static final int DATA_SEND_TIMEOUT_VALUE = 2000;

    /**
     * The maximum number of retries allowed for sending a data line.
     */
    private static final int ERROR_RETRIES_COUNT = 3;

    /**
     * The name of the opened communication port.
     */
    public static final String OPENED_PORT_NAME = "SOPAS";

    /**
     * The timeout used when opening the serial port
     * in miliseconds.
     */
    public static final int TIMEOUT_PERIOD_MILISEC = 2000;

    /**
     * The size of the serial port input\output buffers
     * provided in the serial port opening.
     */
    public static final int IN_OUT_BUFFER_SIZE = 100000;

    /**
     * First byte of every sent telegram.
     */
    public static final byte TELEGRAM_BYTE_START = 0x02;

    /**
     * Last byte of every sent telegram.
     */
    public static final byte TELEGRAM_BYTE_STOP = 0x03;

    /**
     * The fixed size of the data file used for programming.
     */
    public static final int DOWNLOAD_FILE_FIXED_SIZE = 55296;

    /**
     * The size of the lines of data that will be sent in the download phase.
     */
    public static final int DOWNLOAD_DATA_LINE_SIZE = 132;


    /**
     * Flag that indicates if the thread that waits for the
     * answer should be stopped from running.
     */
    private boolean m_stopThread = false;

    /**
     * The serial port parameters used for the downloading process.
     */
    private COMPortParameters m_portParameters = null;

    /**
     * The input stream that has as data the byte value of the hex file
     * which was already parsed and translated.
     */
    private ByteArrayInputStream m_downloadBytes = null;

    /**
     * The reference to the serial port opened for communication.
     * It is created, cleaned and used from several different threads.
     */
    private SerialPort m_serialPort = null;

    /**
     * The receiver used for receiving the events of incoming messages.
     */
    private SerialLineDownloadReceiver m_downloadReceiver = null;


    /**
     * Flag that indicates if the Download NAPI method has been called on the device.
     */
    private boolean m_isDownloadMethodCalled = false;

    /**
     * The time value at which the last data is sent to the device.
     * It is considered to be the same with the time at which
     * the timeout was started.
     */
    private long m_startDataSendTime = 0;

    /**
     * The index representing the number of lines sent 
     * during the download procedure.
     */
    private int m_linesIndex = 0;

    /**
     * Stores the array of bytes representing the last sent line.
     * Is used for re-sending if the line transfer failed.
     */
    private byte[] m_lastLineSent = null;

    /**
     * The number of consecutive sending errors for the last data line.
     */
    private int m_lastLineErrorRetries = 0;

    /**
     * Flag that indicates if last sent line has been arleady
     * received by the device
     */
    private boolean m_lastLineSentOK = false;

    /**
     * Flag that indicates if a NAK was received for the last sent line.
     */
    private boolean m_lastLineNak = false;

    /**
     * Errors found on the receiver's event thread are stored here, and downloadDataLines rethrows
     * the first one on the downloading thread. The list is only created in prepareDevice, so a
     * download without prepareDevice fails on first use of this list.
     */
    private Vector<NapiException> m_napiExceptionsList = null;
    /** Stops the download thread. */
    private synchronized void stopCalling()
    {
        // Ends the download, both on success and on error. Closing the port and setting
        // m_stopThread end the loop in downloadDataLines. notify wakes it at once instead of after
        // the 2000 ms wait.
        if (m_serialPort != null)
        {
            m_serialPort.notifyOnDataAvailable(false);
            m_serialPort.removeEventListener();
            m_serialPort.close();
            m_serialPort = null;
        }
        if(m_downloadReceiver != null)
        {
            m_downloadReceiver.terminate();
        }

        m_stopThread = true;
        notify();
    }

    /**
     * Opens the port at the configured baudrate, not 115200, because the device only switches
     * speed after accepting the download request. Every per-run field is reset here so a second
     * download on the same instance starts clean.
     */
    private void startDownload(IProgressListener progress) throws NapiException
    {
        //Open the port for communication
        initSerialPort(m_portParameters.getCOMBaudRate());

        //Start a timeout-ed connection
        m_startDataSendTime = System.currentTimeMillis();

        // reset the download method called flag
        m_isDownloadMethodCalled = false;

        m_linesIndex = 0;

        // reset the stop flag
        m_stopThread = false;

        m_lastLineErrorRetries = 0;

        // Stays false until the request reply is accepted; onReceivedData then sets it to true so
        // the first data line is sent.
        m_lastLineSentOK = false;
        try
        {
            downloadDataLines(progress);
        }
        catch (NapiException ne)
        {
            throw ne;
        }
    }


    /**
     * Initializes the serial port used for communication
     *
     * @throws NapiException to be catched in code
     */
    private void initSerialPort(int baudrate) throws NapiException
    {
        CommPortIdentifier l_portIdentifier = null;

        //Check if the port exists
        try
        {
            l_portIdentifier = CommPortIdentifier.getPortIdentifier(m_portParameters.getCOMName());
        }
        catch (NoSuchPortException e)
        {
            throw new NapiException(Res.getMessage("ERR_NO_SUCH_PORT_1",m_portParameters.getCOMName()));
        }

        //Open the serial port for communication
        try
        {
            m_serialPort = l_portIdentifier.open(OPENED_PORT_NAME, TIMEOUT_PERIOD_MILISEC);
        }
        catch (PortInUseException e)
        {
            throw new NapiException(Res.getMessage("ERR_PORT_IN_USE_1",m_portParameters.getCOMName()));
        }

        //Set the input buffer size and the output buffer size
        m_serialPort.setInputBufferSize(IN_OUT_BUFFER_SIZE);
        m_serialPort.setOutputBufferSize(IN_OUT_BUFFER_SIZE);

        //Set the parameters for the port communication
        try
        {
            m_serialPort.setSerialPortParams(baudrate,
                    m_portParameters.getCOMDataBits(),
                    m_portParameters.getCOMStopBits(),
                    m_portParameters.getCOMParityBits());

            m_serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);

            m_serialPort.disableReceiveThreshold();
            m_serialPort.disableReceiveFraming();
            
            // 10 ms is only the starting read timeout. Each failed line multiplies it by 3/2 in
            // integer steps, for example 10 -> 15 -> 22. Reopening the port resets it to 10.
            m_serialPort.enableReceiveTimeout(10);
        }
        catch (UnsupportedCommOperationException e)
        {
            m_serialPort.close();
            throw new NapiException(Res.getText("ERR_UNSUPPORTED_COMM_OPERATION"));
        }

        //Set to notify when there is RX data available
        m_serialPort.notifyOnDataAvailable(true);

        //Create and add the event listener
        m_downloadReceiver = new SerialLineDownloadReceiver(this);
        try
        {
            m_serialPort.addEventListener(m_downloadReceiver);
        }
        catch (TooManyListenersException e)
        {
            throw new NapiException(Res.getText("ERR_TOO_MANY_LISTENERS"));
        }

    }


    /**
     * Retrieves the input stream associated with the serial port being open or <code>null</code> in it no
     * such port can be found.
     * The method is <code>synchronized</code> to guard against a possible call to the serial port
     * at the same time when it is being terminated.
     *
     * @return the stream or <code>null</code>
     */
    public synchronized InputStream getSerialPortInputStream()
    {
        InputStream l_inputStream = null;

        if ( m_serialPort != null )
        {
            try
            {
                l_inputStream = m_serialPort.getInputStream();
            }
            catch (IOException e)
            {
                //just return null
            }
        }
        return l_inputStream;
    }

    /**
     * Receives a byte with an Ascii value, representing a hex value
     * and returns the byte with the equivalent hex value.
     *
     * @param crtByte The byte with an Ascii code value
     *
     * @return the byte with the equivalent hex value.
     */
    private byte getByteFromAscii(byte crtByte)
    {
        // Any byte that is not 0-9, A-F or a-f yields 0 without an error. For example 'B' gives
        // 11, 'b' gives 11 and 'G' gives 0.
        byte l_retByte = (byte)0;

        if ((crtByte >= (byte)'0') && (crtByte <= (byte)'9'))
        {
            //is digit
            l_retByte = (byte)(crtByte - (byte)'0');
        }
        else if ((crtByte >= (byte)'A') && (crtByte <= (byte)'F'))
        {
            //is uppercase character from column A to F
            l_retByte = (byte)(crtByte - (byte)'A' + (byte)10);
        }
        else if ((crtByte >= (byte)'a') && (crtByte <= (byte)'f'))
        {
            //is lowercase character from column A to F
            l_retByte = (byte)(crtByte - (byte)'a' + (byte)10);
        }
        return l_retByte;
    }


    /**
     * Sends data to the serial port and updates the value for the wait for ack start time.
     * The method is <code>synchronized</code> to guard against a possible call to the serial port
     * at the same time when it is being terminated.
     * The data array is preceded by the TELEGRAM_BYTE_START and ended by
     * the TELEGRAM_BYTE_STOP.
     *
     * @param dataArray the bytes that will be sent to the serial port
     */
    private synchronized void sendData(byte[] dataArray)
    {
        OutputStream l_outputStream = null;
        byte[] l_writeArray = null;
        int l_writeLength = 0;

        if ( null == dataArray )
        {
            return;
        }

        //Add the START and STOP characters before and after the telegram
        l_writeLength = dataArray.length + 2;
        l_writeArray = new byte[l_writeLength];

        l_writeArray[0] = TELEGRAM_BYTE_START;
        for (int i=0; i < dataArray.length; i++)
        {
            l_writeArray[i+1] = dataArray[i];
        }

        l_writeArray[l_writeLength - 1] = TELEGRAM_BYTE_STOP;

        try
        {
            // Write errors are dropped here. A lost telegram only shows up as a missing reply,
            // which the timeout in downloadFirmwareStream then treats as a failed line.
            l_outputStream = m_serialPort.getOutputStream();
        }
        catch (IOException e)
        {
            //ignored, nothing is written
        }

        if (l_outputStream != null)
        {
                try
                {
                    //Write the byte array to the serial port
                    l_outputStream.write(l_writeArray,0,l_writeLength);
                }
                catch (IOException e)
                {
                    //ignored
                }
        }

        //update the timeout value
        m_startDataSendTime = System.currentTimeMillis();
        m_lastLineNak = false;

    }

    /**
     * Receives the data from the serial port and at the end notifies
     * the waiter that the data arrived and can continue
     *
     * @param dataReceived The data received from the serial port
     */
    public synchronized void onReceivedData(byte[] dataReceived)
    {
        // Runs on the receiver's event thread. The phase is chosen by m_isDownloadMethodCalled.
        // Every error path stores an exception and calls stopCalling, which also does the notify,
        // so the waiting loop wakes either way.
        NapiException l_nex = null;

        byte l_statusMethod = (byte)0;
        byte l_responseMethod = (byte)0;


        if (! m_isDownloadMethodCalled )
        {
            //if download method was not called
            //expect a 8-byte status response

            //4 bytes - status
            //4 bytes - response of method call

            if (dataReceived == null || dataReceived.length != 8)
            {
                // log error and store NapiException
                LOG.log(Level.WARNING, "Received invalid download method response: {0}\nExpected 8 bytes.", 
                              Util.byteArrayToString(dataReceived));
                l_nex = new NapiException(Res.getText("ERR_RECEIVED_INVALID_DATA"));
                m_napiExceptionsList.add(l_nex);
                stopCalling();
                return;
            }


            // Only bytes 4-7 are read. Bytes 4-5 are the status as two ASCII hex digits and must
            // give 0. Bytes 6-7 are the method result and must give 1. Bytes 0-3 are not checked.
            byte l_highPart = getByteFromAscii(dataReceived[4]);
            byte l_lowPart = getByteFromAscii(dataReceived[5]);

            // Combines two hex digits into one byte. For example '1' and 'A' give 0x10 + 0x0A =
            // 0x1A.
            l_statusMethod =(byte)(l_highPart << 4);
            l_statusMethod += l_lowPart;

            //if status field not 000
            if(l_statusMethod != 0)
            {
                // log error and store NapiException
                LOG.log(Level.WARNING, "Received status not OK after calling Download method.");
                l_nex = new NapiException(Res.getText("ERR_CALLING_DOWNLOAD_METHOD"));
                m_napiExceptionsList.add(l_nex);
                stopCalling();
                return;
            }

            l_highPart = getByteFromAscii(dataReceived[6]);
            l_lowPart = getByteFromAscii(dataReceived[7]);

            l_responseMethod = (byte)(l_highPart << 4);
            l_responseMethod += l_lowPart;

            //if response code field not 001
            if(l_responseMethod != 1)
            {
                //log error and store NapiException
                LOG.log(Level.WARNING, "Received not TRUE response after calling Download method.");
                l_nex = new NapiException(Res.getText("ERR_CALLING_DOWNLOAD_METHOD"));
                m_napiExceptionsList.add(l_nex);
                stopCalling();
                return;
            }

        //Everything was OK
            //set the method called to true
            m_isDownloadMethodCalled = true;

            // also set the line sent OK status
            // in order for the first line to be sent
            m_lastLineSentOK = true;

            //Re-init the serial port with a fixed baudrate: 115200.
            if (m_serialPort != null)
            {
                // The data phase always runs at 115200. Data bits, stop bits and parity still come
                // from the channel info.
                m_serialPort.close();
                m_serialPort = null;
            }

            //Init the serial port with the current download baudrate: 115200.
            try
            {
                initSerialPort(DOWNLOAD_BAUDRATE_VALUE);
            }
            catch (NapiException e)
            {
                // log error and store NapiException
                LOG.log(Level.WARNING, "Failed setting the download baudrate to 115200");
                l_nex = new NapiException(Res.getText("ERR_UNSUPPORTED_COMM_OPERATION"));
                m_napiExceptionsList.add(l_nex);
                stopCalling();
                return;
            }

            // Restarts the timeout so the time spent reopening the port is not charged to the
            // first data line.
            m_startDataSendTime = System.currentTimeMillis();
        }
        else
        {
            //if this method was called
            //expect a 1-byte "ack" response

            if (dataReceived == null || dataReceived.length != 1)
            {
                // log error and store NapiException
                LOG.log(Level.WARNING, "Received invalid data during download: {0}\nExpected 1 byte.", 
                            Util.byteArrayToString(dataReceived));
                l_nex = new NapiException(Res.getText("ERR_RECEIVED_INVALID_DATA"));
                m_napiExceptionsList.add(l_nex);
                stopCalling();
                return;
            }

            // Any byte other than ACK, NAK or PROGRAM_FAILURE sets no flag; it wakes the loop,
            // which keeps waiting for the answer to the current line.
            if (dataReceived[0] == ACK)
            {
                m_lastLineSentOK = true;
                LOG.log(Level.WARNING, "Response OK after sending line:" + m_linesIndex);
            }
            //Test for errors sending
            else if (dataReceived[0] == NAK)
            {
                // The next pass of downloadFirmwareStream resends the same line and counts a
                // retry.
                m_lastLineSentOK = false;
                m_lastLineNak = true;
                LOG.log(Level.WARNING,"Received negative acknowledge after sending line:" + m_linesIndex);                
            }
            //Test for program failure error
            else if (dataReceived[0] == PROGRAM_FAILURE)
            {
                LOG.log(Level.WARNING, "Program failure response after sending line:" + m_linesIndex);
                String l_failureMessage = Res.getMessage("ERR_PROGRAM_FAILURE_RESPONSE_1",
                                         Integer.toString(m_linesIndex));
                l_nex = new NapiException(l_failureMessage);
                m_napiExceptionsList.add(l_nex);
                stopCalling();
                return;
            }
        }

        //at the end notify the waiter in downloadDataLines()
        //we have a response and then check if everything was
        //sent correctly.
        this.notify();
    }

    /**
     * Sends the next data line to the device
     *
     * @param progress
     *
     * @throws NapiException
     */
    private void sendNextDataLine(IProgressListener progress) throws NapiException
    {
        int l_percentage = 0;        
        try
        {
            //if no data is left
            if (m_downloadBytes.available() <= 0)
            {
                //stop thread - done with sending all lines
                LOG.log(Level.WARNING, "Finished downloading data bytes!");
                stopCalling();
                return;

            }
            else
            {
                m_linesIndex ++;

                //creates the array that will keep the next line of data to be sent
                m_lastLineSent = new byte[Math.min(DOWNLOAD_DATA_LINE_SIZE, m_downloadBytes.available())];

                m_downloadBytes.read(m_lastLineSent);
            }
        }
        //log error and throw NapiException
        catch (IOException e)
        {
            LOG.log(Level.WARNING, "Failed to read more data from download byte stream!");
            stopCalling();
            throw new NapiException(Res.getText("ERR_READING_DOWNLOAD_DATA"));
        }

        sendData(m_lastLineSent);
        
        // Percentage is based on 55296 / 132 = 418 lines in integer division. For example line 209
        // gives 209 * 100 / 418 = 50. A longer data stream gives values above 100.
        l_percentage = (m_linesIndex * 100) / (DOWNLOAD_FILE_FIXED_SIZE/DOWNLOAD_DATA_LINE_SIZE);                
        progress.progress(l_percentage);
    }

    /**
     * Sends firmware data lines from the inputstream, resending the last
     * line on errors or timeouts.
     *
     * @param progress
     *
     * @throws NapiException
     */
    private synchronized void downloadFirmwareStream(IProgressListener progress)
            throws NapiException
    {
        // Runs once per loop pass: after a reply, a stop or the 2000 ms wait. It is synchronized
        // so its reads of the flags do not interleave with onReceivedData.
        byte[] l_dataArray = null;

        long l_crtTime = System.currentTimeMillis();

        //check if first download request was already sent
        if (! m_isDownloadMethodCalled)
        {
            //Test the wait time for receiving a response from the device 
            //for the download request call.
            if ((l_crtTime - m_startDataSendTime) >= DATA_SEND_TIMEOUT_VALUE)
            {
                //Log the timeout response and throw exception
                LOG.log(Level.WARNING, "Timeout after calling Download");
                stopCalling();
                throw new NapiException(Res.getText("ERR_TIMEOUT_DOWNLOAD_METHOD"));
            }
            //resend the call of download method
            else
            {
                // 0321 => Download method call
                l_dataArray = new byte[4];
                //initiate download request
                l_dataArray[0] = '0';
                l_dataArray[1] = '3';
                l_dataArray[2] = '2';
                l_dataArray[3] = '1';

                //send the method call
                sendData(l_dataArray);
            }
        }
        else
        {
            //if DATA_SEND_TIMEOUT passed without a response
            //the current data line is resent

            if((l_crtTime - m_startDataSendTime) >= DATA_SEND_TIMEOUT_VALUE)
            {
                LOG.log(Level.WARNING, "Timeout after sending the last line.");
                m_lastLineSentOK = false;
            }
            else if (!m_lastLineSentOK && !m_lastLineNak)
            {
                //no answer yet for the current line, keep waiting
                return;
            }

            //Send the next data line if the last one was received OK
            if (m_lastLineSentOK)
            {   
                //Reset the error counter
                m_lastLineErrorRetries = 0;

                //send the next line
                try
                {
                    sendNextDataLine(progress);
                    m_lastLineSentOK = false;
                }
                //catch and throw Exception from nextDataLine method
                catch (NapiException ex)
                {
                    throw ex;
                }
            }
            //If there were errors in responding and
            //the maximum number of retries has not been exceeded
            else
            {
                m_lastLineErrorRetries ++;

                try
                {
                    //update line timeout value for the number of retries
                    m_serialPort.enableReceiveTimeout(m_serialPort.getReceiveTimeout() * 3 / 2);
                }
                catch (UnsupportedCommOperationException e)
                {
                    LOG.log(Level.WARNING, "Failed setting timeout after error!");
                    throw new NapiException(Res.getText("ERR_UNSUPPORTED_COMM_OPERATION"));
                }


                //If the maximum number of retries has been exceeded
                if ( m_lastLineErrorRetries >= ERROR_RETRIES_COUNT)
                {
                    //log and throw exception
                    LOG.log(Level.WARNING, "Error counter exceeded. Aborting!");
                    stopCalling();
                    throw new NapiException(Res.getText("ERR_TOO_MANY_ERRORS"));
                }
                else
                {
                    //resend the last line
                    //log error retry.
                    LOG.log(Level.WARNING, "Resending last line:" + m_linesIndex);
                    sendData(m_lastLineSent);
                }

            }
        }
    }

    /**
     * The main method for sending the data from the inputstream to the device
     * and waiting for responses from the device to be received from the serial port.
     *
     * @param progress
     * @throws NapiException
     */
    private void downloadDataLines(IProgressListener progress) throws NapiException
    {
        // Runs on the caller's thread until stopCalling sets m_stopThread, either when all lines
        // are sent or on an error.
        NapiException l_nexNew = null;
        
        //download data lines while the stop flag is not set
        while (!m_stopThread)
        {
            try
            {
                downloadFirmwareStream(progress);
            }
            catch (NapiException ex)
            {
                throw ex;
            }

            try
            {            
                synchronized (this)
                {
                    //wait for receiving a response from the serial port
                    //or if the DATA_SEND_TIMEOUT passed
                    this.wait(DATA_SEND_TIMEOUT_VALUE);
                }
            }
            catch (InterruptedException e)
            {
                //just continue
            }
            // Checked before the loop condition. An error stop, which also sets m_stopThread, is
            // thrown here instead of ending the loop as if the download had succeeded.
            if(m_napiExceptionsList.size() > 0)
            {
                l_nexNew = m_napiExceptionsList.get(0);
                if(l_nexNew != null)
                {
                    throw l_nexNew;
                }
            }
        }
        LOG.log(Level.INFO, "Download thread finished #####");
    }    

    @Override
    public void initialize(PackageEntityHelper helper)
    {
        super.initialize(helper);

        Res.setOwner(helper.getResourceHandle());
    }

    @Override
    public void terminate()
    {
        Res.setOwner(null);

        super.terminate();
    }

    /**
     * Prepare data for firmware download by performing pre-checks and setting data as per
     * the format required by the device's firmware.
     *
     * @param data
     * @param extArgs
     * @throws FirmwareDownloadException
     */
    @Override
    public void prepareData(byte[] data, String extArgs) throws FirmwareDownloadException
    {
        // Each text line must hold pairs of hex digits, two characters per byte. For example
        // "0A1F" gives 0x0A 0x1F. A line with an odd number of characters makes the index i+1 run
        // past the array.
        if (data == null || data.length == 0)
           {
               String msg = Res.getText("ERR_DOWNLOAD_FILE_SIZE");
               throw new FirmwareDownloadException(msg);
           }

        // create a reader to process the data
        BufferedReader l_inputReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));

        // create the output array which will hold the binary data
        ByteArrayOutputStream l_byteOutStream = new ByteArrayOutputStream();

        try
        {
            //for each line of text read and append it
            for (String l_dataLine = l_inputReader.readLine(); l_dataLine != null; l_dataLine = l_inputReader.readLine())
            {
                //do conversion from ASCII to bytes
                byte[] l_dataArray = l_dataLine.getBytes();

                for (int i=0; i< l_dataArray.length; i+=2)
                {
                    byte l_highPart = getByteFromAscii(l_dataArray[i]);
                    byte l_lowPart = getByteFromAscii(l_dataArray[i+1]);

                    // For example 'F' and 'F' give 0xF0 + 0x0F = 255, stored as byte -1.
                    byte l_crtByte = (byte)((l_highPart<<4) + l_lowPart);

                    //write the byte value to the output array
                    l_byteOutStream.write(l_crtByte);
                }
            }
            //set binary data as input stream
            m_downloadBytes = new ByteArrayInputStream(l_byteOutStream.toByteArray());
        }
        catch (IOException e)
        {
            String msg = Res.getText("ERR_DOWNLOAD_FILE_SIZE");
            throw new FirmwareDownloadException(msg);
        }
    }

    /**
     * Prepare the device for firmware download by setting the device 'Offline'
     *
     * @param device
     * @param extArgs
     * @throws FirmwareDownloadException
     */
    @Override
    public void prepareDevice(IDeviceObject device, String extArgs) throws FirmwareDownloadException
    {
   
    // Created here, so prepareDevice must be called before download for every run.
    m_napiExceptionsList = new Vector<NapiException>();
    //Get the communication parameters from the device's channel info
       ChannelInfo l_communicationInfo = device.getChannelInfo();

       if (l_communicationInfo == null || l_communicationInfo.isEmpty())
       {
           String msg = Res.getText("ERR_EMPTY_COMM_INFO_DOWNLOAD");
        throw new FirmwareDownloadException(msg);
      }

        //check if communication parameters are null
        try
        {
            COMPortParameters l_params = COMPortParameters.createFromChannelInfo(l_communicationInfo);
            if (l_params == null)
            {
                String msg = Res.getText("ERR_EMPTY_COMM_INFO_DOWNLOAD");
                throw new FirmwareDownloadException( msg );
            }
            m_portParameters = l_params;
          }
        catch (BadChannelInfoException e)
        {
            String msg = Res.getText("ERR_EMPTY_COMM_INFO_DOWNLOAD");
            throw new FirmwareDownloadException( msg, e );
          }

        // The device must be a CoreDeviceWrapper, or the cast throws ClassCastException. goOffline
        // runs at the user level of the "Download" method. reclaim is in finally so the level is
        // restored even when goOffline throws.
        UserLevel l_level = device.getMethod("Download").getUserLevel();
        try
        {
            ((CoreDeviceWrapper)device).yield(l_level);
            try
            {
                //use yield level for secured access
                device.goOffline();
            }
            finally
            {
                //reclaim level
                ((CoreDeviceWrapper)device).reclaim();
            }
        }
        catch (NapiException | DAException e)
        {
            throw new FirmwareDownloadException(e);
        }
    }

    /**
     * Download firmware to the device using serial line firmware download
     *
     * @param progress
     * @param extArgs
     * @throws FirmwareDownloadException
     */
    @Override
    public void download(IProgressListener progress, String extArgs) throws FirmwareDownloadException
    {
        try
        {
           startDownload(progress);
        }
        catch (NapiException ex)
        {
            // Only the message and cause of the NapiException are kept.
            throw new FirmwareDownloadException(ex.getMessage(), ex.getCause());
        }
        finally
        {
            // 100 percent is reported even when the download failed.
            if(progress != null)
            {
                progress.progress(100);
            }
        }
    }

    /**
     * Releases the port when download stopped with an exception before stopCalling closed it.
     * Clearing m_downloadBytes means prepareData must run again before another download.
     */
    public void cleanUp(String extArgs)
    {
        //close the port connection (if it failed the serial port should be still open)
        if (m_serialPort != null)
        {
            m_serialPort.notifyOnDataAvailable(false);
            m_serialPort.removeEventListener();
            m_serialPort.close();
            m_serialPort = null;
        }
    
        //reset input stream
        m_downloadBytes = null;
    }
}
