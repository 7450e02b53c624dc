package de.galrivio.sopas.usb;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * This input stream reads data from the USB device. It automatically starts the <code>USBDeviceReaderTask</code> which
 * polls the USB device and returns the read data through a pipe. From this pipe, data can be read.
 * </p>
 * 
 * <p>
 * This stream makes use of the USBDevice library to read from the SICK USB devices.
 * </p>
 */
public class USBInputStream extends InputStream {

    /**
     * The logger for this class.
     */
    private final static Logger                 LOG = Logger.getLogger(USBInputStream.class.getName());

    // The constants for high and low sped USB devices and the values are
    // the typical size of a package.
    private static final int    READ_BUFFER_SIZE_HIGHSPEED = 10240;
    /**
     * Used only for a non-high-speed device without CoLa 2 that is not one of the listed
     * exceptions.
     */
    private static final int    READ_BUFFER_SIZE_LOWSPEED = 64;
    /**
     * Matched exactly and case-sensitively against getDeviceSpeed. Any other text, including an
     * empty string, counts as not high speed.
     */
    private static final String USB_HIGH_SPEED = "HighSpeed";

    /**
     * A reference to the USB device instance.
     */
    private final USBDeviceAbstract             m_usbDevice;     
    
    /**
     * The USB device reader task, which is performed by our thread pool.
     */
    private final USBDeviceReaderTask           m_usbDeviceReaderTask;

    /**
     * A reference to the (non-blocking) future object which is returned by the submission of the USB reader task.
     */
    private Future<?>                           m_usbDeviceReaderTaskFuture;

    /**
     * The USB device reader task pushes the data read from the USB device into this pipe, so that this class can read
     * the data from it. This provides a non-blocking interface to the USB device.
     */
    private final PipedOutputStream             m_outputPipe = new PipedOutputStream();
    
    /**
     * The inputPipe provides a non blocking interface to the USB device.
     */
    private final PipedInputStream             m_inputPipe = new PipedInputStream(READ_BUFFER_SIZE_HIGHSPEED);

    /**
     * The thread pool which should be used for the USB input stream reader task.
     */
    private final ExecutorService               m_executorService;

    /**
     * Flag set to remember if the COLA 2 protocol is set or not.
     */
    private boolean m_isCola2 = false;


    /**
     * Default constructor.
     * 
     * @param usbDevice                         A reference to the USB device instance that should be read
     * @param isCola2                           True if the COLA 2 protocol is used
     * @throws IOException                      If the internal pipes could not be connected
     */
    public USBInputStream(USBDeviceAbstract usbDevice, boolean isCola2) throws IOException {
        this.m_usbDevice = usbDevice;
        this.m_isCola2 = isCola2;
        // The task constructor reads m_usbDevice and m_isCola2, so both must be assigned before
        // this line.
        this.m_usbDeviceReaderTask = new USBDeviceReaderTask();
        // The pipe holds 10240 bytes. When it is full, the reader thread blocks in write until the
        // consumer reads. It is connected before the reader thread starts, so its first write
        // has a sink.
        this.m_outputPipe.connect(this.m_inputPipe);

        // A single thread gives exactly one reader per stream. close shuts this executor down.
        this.m_executorService = Executors.newSingleThreadExecutor();
        this.m_usbDeviceReaderTaskFuture = m_executorService.submit(m_usbDeviceReaderTask);
    }


    /**
     * {@inheritDoc}
     * 
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public long skip(long n) throws IOException {
        // Once the reader task has ended, whether closed, failed or cancelled, every operation
        // throws, even with bytes still in the pipe.
        if (!isUSBDeviceReaderTaskRunning())
            throw new IOException();

        return this.m_inputPipe.skip(n);
    }


    /**
     * {@inheritDoc}
     * 
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {
        if (!isUSBDeviceReaderTaskRunning())
            throw new IOException();

        // Blocks until the reader task has delivered data.
        return this.m_inputPipe.read();
    }


    /**
     * {@inheritDoc}
     * 
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (!isUSBDeviceReaderTaskRunning())
            throw new IOException();
        
        return this.m_inputPipe.read(b, off, len);
    }


    /**
     * {@inheritDoc}
     * 
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException {
        if (!isUSBDeviceReaderTaskRunning())
            throw new IOException();

        return this.m_inputPipe.available();
    }
    

    /**
     * Closes the input stream. Additionally tries to stop the UsbDeviceReaderTask, if it currently running.
     * 
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {
        // Shutting down first interrupts the reader and marks the executor as shut down. A
        // USBException caused by the abort then no longer closes the device.
        this.m_executorService.shutdownNow();
        try {
            // An interrupt does not end a blocking native read. The explicit abort is what
            // releases it.
            if (isUSBDeviceReaderTaskRunning()) {
                // Abort the USB blocking read operation.
                this.m_usbDevice.abortReadPipe();
            }
        } catch (USBException e) {
            LOG.log(Level.SEVERE, "There was an unexpected error aborting the USB read pipe '"
                                  + e.getMessage()
                                  + "'.");
        }
        
        try {
            // Wait for the USBDeviceReaderTask to terminate
            this.m_usbDeviceReaderTaskFuture.get(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOG.log(Level.FINE, "The USB input stream was interrupted.");
        } catch (ExecutionException e) {
            LOG.log(Level.SEVERE, "There was an unexpected error in the USB Reader task.");
        } catch (TimeoutException e) {
            LOG.log(Level.WARNING, "The USB reader task has not finished. A timeout occured.");
        }

        // The pipes are closed only after the reader has had the chance to stop writing into them.
        this.m_outputPipe.close();
        this.m_inputPipe.close();
        
        super.close();
    }
    
    
    /**
     * Returns true if the USB device reader task is currently running.
     * 
     * @return true if the USB device reader task is running, false otherwise
     */
    boolean isUSBDeviceReaderTaskRunning() {
        // isDone is true after normal completion, an exception or cancellation.
        return (!this.m_usbDeviceReaderTaskFuture.isDone());
    }
    
    

    /**
     * <p>
     * Task that polls the USB device for data, which will be written into the output pipe of this stream.
     * </p>
     * 
     * <p>
     * If reading fails while the stream has not been closed, the USB device is closed.
     * </p>
     */
    private class USBDeviceReaderTask implements Runnable {

        /**
         * The size of the read buffer.
         * 
         * The read buffer size (in bytes) is set in the constructor depending on the USB device speed and on the current
         * device manufacturer and product name.
         * 
         */
        int m_readBufferSize = READ_BUFFER_SIZE_HIGHSPEED;
        
        
        /**
         * Default constructor.
         * 
         */
        public USBDeviceReaderTask() {
        
            //
            // Set the buffer size to 64 bytes in case of Low Speed USB devices when the
            // COLA 2 protocol is not active, otherwise use 10K.
            //
            final boolean isHighSpeed = m_usbDevice.getDeviceSpeed().equals(USB_HIGH_SPEED);
            // Examples: full speed without CoLa 2 gives 64 bytes, full speed with CoLa 2 gives
            // 10240, and high speed gives 10240.
            if (!isHighSpeed && !m_isCola2) {
                m_readBufferSize = READ_BUFFER_SIZE_LOWSPEED;
            }
            else {
                m_readBufferSize = READ_BUFFER_SIZE_HIGHSPEED;
            }

            //
            // The following devices always use the 10K buffer size.
            //
            String l_manufacturer = m_usbDevice.getDeviceManufacturer();
            String l_productName = m_usbDevice.getDeviceProductName();
			// These four exact manufacturer and product pairs get 10240 bytes regardless of speed
			// or protocol. equals on the constant also handles null.
			boolean l_mcu = "SICK MAIHAK".equals(l_manufacturer) && "Schnittstellenadapter".equals(l_productName);
			boolean l_lms500 = "SICK AG".equals(l_manufacturer) && "LMS500 VCP Device".equals(l_productName);
			boolean l_transic200lp = "SICK AG".equals(l_manufacturer) && "TRANSIC200LP".equals(l_productName);
			boolean l_rfu630E = "SICK".equals(l_manufacturer) && "RFU630E".equals(l_productName);


			if (l_mcu || l_lms500 || l_transic200lp || l_rfu630E) {

            	m_readBufferSize = READ_BUFFER_SIZE_HIGHSPEED;
			}
        	LOG.info("The USB read buffer size is: " + m_readBufferSize);
        }
        
        
        /**
         * Actual reading routine.
         * 
         */
        @Override
        public void run() {
            LOG.log(Level.INFO, "USB reader task started.");
            
            try {
            	try  {
            		// The interrupt from shutdownNow ends the loop between reads. A read already
            		// blocked is ended by abortReadPipe instead.
            		while (!Thread.currentThread().isInterrupted()) {
            			// Create a new buffer for each package
            			final byte[] readBuffer = new byte[m_readBufferSize];
            			// Read from the USB device.
            			final int readResult = m_usbDevice.read(readBuffer);

            			// If no data have been read we don't write into the output pipe
            			if (readResult != -1) {
            				// Write the bytes read to the output pipe.
            				m_outputPipe.write(readBuffer, 0, readResult);
            				// The flush wakes a consumer waiting in the pipe read.
            				m_outputPipe.flush();
                		}
            		}
            	} catch (USBException e) {
            		// The ExecutorService was already shut down, this exception is expected during the termination of the stream and
            		// can be ignored.
            		if (!USBInputStream.this.m_executorService.isShutdown()) {
            			// Only a failure while the executor is still running closes the device,
            			// together with both of its streams.
            			LOG.log(Level.WARNING, e.getMessage());
            			m_usbDevice.close();
            		}
            	}
            } catch (IOException e) {
                // Pipe or close errors end the task here without rethrowing, so the Future
                // completes normally.
                LOG.log(Level.SEVERE, e.toString());
            }
            LOG.log(Level.INFO, "USB reader task finished.");
        }
        
    }

}
