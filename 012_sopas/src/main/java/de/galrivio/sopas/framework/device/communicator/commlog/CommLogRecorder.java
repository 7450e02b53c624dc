/*
 * Writes communication data to a text file as hex dumps on a background thread. logCommData,
 * called by the connections, copies each block into a timestamped LogEntry and puts it on a
 * bounded queue; a LogEntryWriter thread drains that queue into a buffered file, flushing at
 * intervals, and stops itself after more than a million lines or an I/O error. startRecording
 * starts a new writer for each recording, while stopRecording and halts disable enqueueing, clear
 * the queue and ask the writer to stop. Halts reach the owner through CallbackAdapter, which shuts
 * the worker down without joining, since it runs on the writer thread.
 */
package de.galrivio.sopas.framework.device.communicator.commlog;

import de.galrivio.sopas.scl.CommDirection;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.scl.ICommLogObservable;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Formatter;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommLogRecorder implements ICommLogListener {

    private static final Logger LOG = 
            Logger.getLogger(CommLogRecorder.class.getName());

    /**
     * Capacity of the entry queue; once it is full, logCommData blocks for up to MAX_ENQUEUE_DELAY
     * milliseconds before dropping an entry.
     */
    private static final int QUEUE_SIZE = 500;
    
    private static final int MAX_ENQUEUE_DELAY = 500;
    
    /**
     * Filled by the communication threads and drained by the current writer thread; the same queue
     * serves every recording and is cleared on each shutdown.
     */
    private final BlockingQueue<LogEntry> m_logEntries = 
            new LinkedBlockingQueue<CommLogRecorder.LogEntry>(QUEUE_SIZE);
    
    private final ICommLogRecorderCallback m_recorderCallback;
    
    /**
     * Guards m_logEntryWriter; every path that takes both monitors takes m_recorderStateMonitor
     * first, as startRecording and shutdownWorker do.
     */
    private final Object m_writerMonitor;
    
    /**
     * Guards m_outFile and serialises starting against stopping.
     */
    private final Object m_recorderStateMonitor;
    
    /**
     * Read without a lock on every logCommData call, hence volatile; while false, incoming data is
     * discarded.
     */
    private volatile boolean m_queueEnabled;
    
    private LogEntryWriter m_logEntryWriter;
    
    /**
     * Counts dropped entries over the recorder's whole life; stopping does not reset it.
     */
    private int m_droppedEntries;
    
    private File m_outFile;
  
    public CommLogRecorder(ICommLogRecorderCallback callback) {
        // Wrapping the owner's callback makes the recorder shut down before the owner hears of a
        // halt.
        m_recorderCallback = new CallbackAdapter(callback);
        m_writerMonitor = new Object();
        m_recorderStateMonitor = new Object();
        m_droppedEntries = 0;
    }
   
    public void startRecording(File outFile) {
        synchronized(m_recorderStateMonitor) {
            // Enqueueing is enabled before the writer starts; entries arriving first simply wait
            // in the queue.
            m_queueEnabled = true;
            m_outFile = outFile;
            synchronized(m_writerMonitor) {
                // A fresh writer thread per recording, since a Thread can be started only once.
                m_logEntryWriter = new LogEntryWriter(m_logEntries, outFile, m_recorderCallback);
                m_logEntryWriter.start();
            }
        }
        LOG.log(Level.INFO, "Recording started.");
    }
    
    public void stopRecording() {
        shutdownWorker(true);
        LOG.log(Level.INFO, "Recording stopped.");
    }
 
    public File getOutFile() {
       synchronized (m_recorderStateMonitor) {
           return m_outFile;
       }
    }
    
    private void shutdownWorker(boolean joinWorkerThread) {
        LogEntryWriter l_writer;
        // The queue is disabled first so no new entries arrive, then the writer is asked to stop
        // and dropped, so isActive turns false at once even while the thread is still finishing.
        synchronized (m_recorderStateMonitor) {
            m_queueEnabled = false;
            synchronized(m_writerMonitor) {
                l_writer = m_logEntryWriter;
                if (l_writer != null) {
                    l_writer.requestToStop();
                }
                m_logEntryWriter = null;
            }
            m_outFile = null;
            // Discards entries the writer has not written yet, so a later recording never begins
            // with data from this one.
            m_logEntries.clear();
        }
        // Joined outside the monitors, so a halt callback on the writer thread can still enter.
        if (joinWorkerThread && l_writer != null) {
            try {
                l_writer.join();
            }
            catch (InterruptedException e) {
                LOG.log(Level.SEVERE, "Join was interrupted.");
            }
        }
    }
    
    /**
     * False before the writer thread has entered run and after it has left it, not only when no
     * writer exists.
     */
    public boolean isActive() {
        synchronized(m_writerMonitor) {
            return m_logEntryWriter != null && m_logEntryWriter.isRunning();
        }
    }
    
    @Override
    public void logCommData(String connectionString, CommDirection direction, ByteBuffer data) {
        // With enqueueing disabled the data is ignored without counting a drop.
        if (m_queueEnabled) {
            LogEntry l_logEntry = new LogEntry(connectionString, direction, data);
            try {
                // Blocks the communication thread for at most 500 ms while the queue is full;
                // after that the entry is dropped and counted.
                if (!m_logEntries.offer(l_logEntry, MAX_ENQUEUE_DELAY, TimeUnit.MILLISECONDS)) {
                    m_droppedEntries += 1;
                    LOG.log(Level.SEVERE, "Enqueue delay exceeded. Dropping LogEntry ({0} in total).", m_droppedEntries);
                }
                // The writer is woken even after a drop so it keeps draining; the monitor keeps
                // the writer from being swapped out between the null check and the call.
                synchronized(m_writerMonitor) {
                    if (m_logEntryWriter != null) {
                        m_logEntryWriter.requestToWriteData();
                    }
                }
            } catch (InterruptedException e) {
                m_droppedEntries += 1;
                LOG.log(Level.SEVERE, "The calling communication Thread was interrupted. Dropping LogEntry ({0} in total).", m_droppedEntries);
            }
        }
    }
    
    /**
     * Forwards halts from the writer to the owner; every LogEntryWriter of this recorder receives
     * it as its callback.
     */
    private final class CallbackAdapter implements ICommLogRecorderCallback {

        private final ICommLogRecorderCallback m_callback;
        
        private CallbackAdapter(ICommLogRecorderCallback callback) {
            m_callback = callback;
        }

        @Override
        public void haltDueToSizeLimitReached(int lineCount, int maxLineCount) {
            // shut down worker without calling Thread.join cause it is
            // reentrant to the calling workling thread 
            shutdownWorker(false);
            // By now m_logEntryWriter is null, so an owner that checks isActive while handling the
            // halt already sees false.
            m_callback.haltDueToSizeLimitReached(lineCount, maxLineCount);
        }

        @Override
        public void haltDueToError(IOException e) {
            // shut down worker without calling Thread.join cause it is
            // reentrant to the calling workling thread 
            shutdownWorker(false);
            m_callback.haltDueToError(e);
        }

        /**
         * The writer calls only the halt methods, so these two do nothing and removeObservable
         * always reports false.
         */
        @Override
        public void addObservable(ICommLogObservable observable) { 
            // not implemented.
        }
    
        @Override
        public boolean removeObservable(ICommLogObservable observable) {
            // not implemented.
            return false;
        }
        
    }
    
    private static final class LogEntry {

        private final String m_connectionString;
        
        private final CommDirection m_direction;
        
        private final byte[] m_data;
        
        private Date m_date;

        public LogEntry(String connectionString, CommDirection direction, ByteBuffer data) {
            m_connectionString = connectionString;
            m_direction = direction;
            // The payload is copied into the entry's own array when it is created, so the writer
            // never reads the caller's ByteBuffer.
            m_data = new byte[data.getSize()];
            data.copyInto(m_data, 0, 0, data.getSize());
            // Timestamp taken at capture, so the header shows when data was logged, not when it
            // reached the file.
            m_date = new Date();
        }
        
        public String getConnectionString() {
            return m_connectionString;
        }

        public CommDirection getDirection() {
            return m_direction;
        }

        public byte[] getData() {
            return m_data;
        }
        
        public Date getDate() {
            return m_date;
        }

    }
    
    private static final class LogEntryWriter extends Thread {
        
        /**
         * Bytes held by the BufferedOutputStream before they go to the file.
         */
        private static final int BUFFER_SIZE = 10240;
        
        /**
         * Milliseconds; both the longest wait for a notification and the spacing of explicit
         * flushes.
         */
        private static final long FLUSH_INTERVAL = 10000;
       
        /**
         * The limit applies to the lines written to the whole file.
         */
        private static final int MAX_LINECOUNT = 1000000;
        
        private static final String LINE_SEPARATOR = System.getProperty("line.separator");

        private final Queue<LogEntry> m_logEntries;
        
        private final File m_outFile;
        
        private final ICommLogRecorderCallback m_errorCallback;
        
        /**
         * Used only for waking the writer: waitForNotification waits on it, and requestToStop and
         * requestToWriteData notify it.
         */
        private final Object m_monitor;
        
        /**
         * Printable-character column of the hex row being built; emptied after every 16 bytes.
         */
        private final StringBuilder m_asciiBuffer;
        
        private long m_nextFlush;
        
        /**
         * Lines written to the current file, counting headers, hex rows and blank separator lines.
         */
        private int m_lineCount;
        
        /**
         * Set by every written entry; tryToFlush flushes only once it is true.
         */
        private boolean m_flushNeeded;
        
        /**
         * Set by other threads through requestToStop and by this thread on interrupt or line
         * limit; volatile so the loop sees it.
         */
        private volatile boolean m_stopRequest;
        
        private volatile boolean m_isRunning;
        
        public LogEntryWriter(Queue<LogEntry> logEntries, 
                                 File outFile,
                                 ICommLogRecorderCallback errorCallback) {
            m_logEntries = logEntries;
            m_outFile = outFile;
            m_errorCallback = errorCallback;
            m_asciiBuffer = new StringBuilder(0x10);
            m_monitor = new Object();
            m_nextFlush = calculateNextFlush();
            m_lineCount = 0;
            m_flushNeeded = false;
            m_stopRequest = false;
            m_isRunning = false;
        }
        
        public void requestToStop() {
            m_stopRequest = true;
            sendNotification();
        }
        
        public void requestToWriteData() {
            sendNotification();
        }
        
        public boolean isRunning() {
            return m_isRunning;
        }
        
        @Override
        public void run() {
            m_isRunning = true;
            try {
                LOG.log(Level.INFO, "Opening file {0}.", m_outFile);
                Formatter l_out = openFile(m_outFile);
                try {
                    // Drains the queue, then waits up to FLUSH_INTERVAL and flushes when due; a
                    // notification sent while draining wakes nobody, so such entries wait for the
                    // next one or the timeout.
                    while (!m_stopRequest) {
                        writeQueueEntries(l_out);
                        if (!m_stopRequest) {
                            waitForNotification();
                            tryToFlush(l_out);
                        }
                    }
                } finally {
                    LOG.log(Level.INFO, "Closing file.");
                    // Formatter.close flushes and closes the underlying stream, so buffered data
                    // reaches the file on every exit, including an IOException during writing.
                    l_out.close();
                }
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Error writing to file.", e);
                m_errorCallback.haltDueToError(e);
            } finally {
                m_isRunning = false;
            }
        }

        private int writeQueueEntries(Formatter out) throws IOException {
            for (LogEntry l_entry = m_logEntries.poll();
                 l_entry != null;
                 l_entry = m_logEntries.poll()) {
                
                m_lineCount += write(out, l_entry);
                // The entry that crosses the limit is written whole: at 999,998 lines, a 20-byte
                // entry adds 4 and stops at 1,000,002.
                if (maxLineCountExceeded(m_lineCount)) {
                        LOG.log(Level.INFO, "Log file size limit reached: {0} > {1} lines.", new Object[]{m_lineCount, MAX_LINECOUNT});
                        // On this thread CallbackAdapter shuts the recorder down without joining
                        // and then informs the owner.
                        m_errorCallback.haltDueToSizeLimitReached(m_lineCount, MAX_LINECOUNT);
                        // Ensures the run loop ends once the break returns control.
                        requestToStop();
                        break;
                }
            }
            return m_lineCount;
        }
        
        private long calculateNextFlush() {
            return System.currentTimeMillis() + FLUSH_INTERVAL;
        }
        
        private void sendNotification() {
            synchronized(m_monitor) {
                m_monitor.notifyAll();
            }
        }
        
        /**
         * FileOutputStream opens without append, so an existing file is emptied each time
         * recording starts.
         */
        private Formatter openFile(File outFile) throws IOException {
            return new Formatter(new BufferedOutputStream(
                    new FileOutputStream(outFile), BUFFER_SIZE));
        }

        private boolean maxLineCountExceeded(int lineCount) {
           if (lineCount > MAX_LINECOUNT) {
               return true;
           }
            return false;
        }

        /**
         * Interruption is treated as a stop request; a timeout just returns so the caller can
         * flush and poll again.
         */
        private void waitForNotification() {
            synchronized(m_monitor) {
                try {
                    m_monitor.wait(FLUSH_INTERVAL);
                } catch (InterruptedException e) {
                    LOG.log(Level.SEVERE, "Worker thread was interrupted.");
                    m_stopRequest = true;
                }
            }
        }
        
        private void tryToFlush(Formatter out) {
            // Flushes at most once per FLUSH_INTERVAL, and only after an entry has been written;
            // otherwise just moves the deadline.
            if (System.currentTimeMillis() > m_nextFlush) {
                if (m_flushNeeded) {
                    LOG.log(Level.INFO, "Flushing to file.");
                    out.flush();
                }
                m_nextFlush = calculateNextFlush();
            }
        }

        /**
         * An entry is a header line with direction symbol, connection string and time as
         * HH:mm:ss,SSS, then the hex rows, then an empty line; a 20-byte entry counts 1 + 2 + 1 =
         * 4 lines.
         */
        private int write(Formatter out, LogEntry entry) throws IOException {
            LOG.log(Level.INFO, "Writing LogEntry to file.");
            int l_lineCount = 0;
            writeFormatted(out, "%s %s %tH:%<tM:%<tS,%<tL %s",
                      entry.getDirection().getSymbol(),
                      entry.getConnectionString(),
                      entry.getDate(),
                      LINE_SEPARATOR);
            l_lineCount += 1;
            l_lineCount += writeBytes(out, entry.getData());
            write(out, LINE_SEPARATOR);
            l_lineCount += 1;
            m_flushNeeded = true;
            return l_lineCount;
        }

        /**
         * Appends straight to the Formatter's destination, whose append throws IOException itself,
         * unlike format.
         */
        private void write(Formatter out, char c) throws IOException {
            out.out().append(c);
        }
        
        private void write(Formatter out, CharSequence c) throws IOException {
            out.out().append(c);
        }

        private void writeFormatted(
                Formatter out, String format, Object... args) throws IOException {
            out.format(format, args);
            
            // As Formatter does not throw exceptions, check ioException() instead
            if (out.ioException() != null) {
                throw out.ioException();
            }
        }

        private int writeBytes(Formatter out, byte[] data) throws IOException {
            int l_lineCount = 0;
            int l_lineNumber = 0;
            int l_dataSize = data.length;
            // Rounds the byte count up to whole rows of 16: 20 bytes give 32 iterations, 16 give
            // 16, and 0 give none, so an empty payload writes no hex rows.
            int l_blocksToWrite = ((l_dataSize + 16 - 1) / 0x10) * 0x10;

            for (int i = 0; i < l_blocksToWrite; ++i) {
                if (i % 0x10 == 0) {
                    // Each row starts with its offset in four hex digits, 0000, 0010 and so on.
                    writeFormatted(out, "%1$04x ", l_lineNumber);
                }

                if (i < l_dataSize) {
                    byte b = data[i];
                    // Formatter prints a negative byte as its unsigned value, so every byte takes
                    // two hex digits, e.g. -1 as ff.
                    writeFormatted(out, "%1$02x ", b);
                    // Only bytes 33 to 125 appear as characters; everything else, including space
                    // and negative values, shows as a dot.
                    if (b > 32 && b < 126)
                        m_asciiBuffer.append((char) b);
                    else
                        m_asciiBuffer.append('.');
                } else {
                    // Positions past the data are padded with blanks so the character column lines
                    // up on the last row.
                    write(out, "   ");
                }

                // An extra space after the eighth byte splits each row into two groups of eight.
                if (i % 0x10 == 7) {
                    write(out, ' ');
                }

                // The sixteenth position closes the row with its characters; for 20 bytes the
                // second row holds 4 bytes, 12 pads and 4 characters.
                if (i % 0x10 == 0x0f) {
                    write(out, m_asciiBuffer.toString());
                    write(out, LINE_SEPARATOR);
                    l_lineCount += 1;
                    m_asciiBuffer.setLength(0);
                    l_lineNumber += 0x10;
                }
            }
            return l_lineCount;
        }

    }

}
