/*
 * Saves a logger configuration to XML and loads it back with java.beans XMLEncoder and XMLDecoder.
 * Custom persistence delegates write each configuration class as a call to its constructor, so the
 * decoder rebuilds each object through that constructor. A listener records any exception the
 * encoder or decoder reports, and that decides the boolean result. On reading, the loaded
 * configuration is bound to devices and then copied into the configuration held here, which is
 * marked unmodified.
 */
package de.galrivio.sopas.datalogger.apiimpl.config;

import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.GroupAttributes;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.serialization.ConverterException;
import de.galrivio.sopas.typesystem.serialization.TypeElementConverter;

import java.beans.Encoder;
import java.beans.ExceptionListener;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper for persisting logger configurations to XML files.
 * The decoder is closed after reading in {@link #readFrom(InputStream, IBindingCallback)}.
 * 
 */
public class PersistenceHelper
{
    private final static Logger LOG = Logger.getLogger( PersistenceHelper.class.getName() );

    /**
     * The configuration is held for the helper's whole life; readFrom changes its contents through
     * copyConfigurationFrom and never replaces the reference.
     */
    private final LoggerConfiguration m_configuration;

    public PersistenceHelper( LoggerConfiguration configuration )
    {
        super();
        m_configuration = configuration;
    }

    /**
     * Write logger configuration to <code>out</code>.
     * 
     * @param out
     *            the <code>java.io.OutputStream</code>.
     * @return <code>true</code> if an error occured
     * @precondition out != null
     */
    public boolean writeTo( OutputStream out )
    {
        // Closing the encoder flushes the XML and closes the stream; the listener is read only
        // after that, so errors raised while flushing are counted too.
        XMLEncoder encoder = new XMLEncoder( out );
        MyExceptionListener listener = new MyExceptionListener( "Writing Configuration" );
        encoder.setExceptionListener( listener );
        // The delegates must be set before writeObject, or the encoder falls back to its default
        // bean handling for these classes.
        addPersistenceDelegates( encoder );
        encoder.writeObject( m_configuration );
        encoder.close();
        return listener.hasCaughtExceptions();
    }

    /**
     * Confirm that the configuration has been written to a file.
     * This method resets the changed state of the configuration.
     */
    public void confirmWritten()
    {
        // Call this only after a successful write; writeTo itself never clears the modified state.
        m_configuration.clearModified();
    }

    /**
     * Read logger configuration from <code>in</code>.
     * This method replaces the configuration held by this helper with the
     * configuration from the stream.
     * The <code>callback</code> parameter is used to bind variables.
     * 
     * @param in
     *            the <code>java.io.InputStream</code>.
     * @param callback
     *            the <code>IBindingCallback</code>.
     * @return <code>true</code> if reading was successful.
     * @precondition in != null && callback != null
     */
    public boolean readFrom( InputStream in, IBindingCallback callback )
    {
        XMLDecoder decoder = new XMLDecoder( in );
        MyExceptionListener listener = new MyExceptionListener( "Reading Configuration" );
        decoder.setExceptionListener( listener );
        try
        {
            // readObject reads only the first object in the stream. An exception it throws
            // directly, such as on an empty stream, passes to the caller after the finally block
            // closes the decoder.
            Object object = decoder.readObject();
            if ( listener.hasCaughtExceptions() || !( object instanceof LoggerConfiguration ) )
            {
                // On failure the held configuration is left untouched.
                return false;
            }
            LoggerConfiguration loadedConfig = (LoggerConfiguration)object;
            // Binding runs with no resolver, before the copy, so the held configuration receives
            // jobs that are already bound to devices.
            loadedConfig.bindAll( callback, null );
            m_configuration.copyConfigurationFrom( loadedConfig );
            // The copy is cleared of its modified flag, so loading alone never counts as an
            // unsaved change.
            m_configuration.clearModified();
        }
        finally
        {
            decoder.close();
        }

        return true;
    }

    /**
     * Rebuilds a log item from a variable name and the type data read by TypeElementConverter; a
     * converter failure is thrown to the caller.
     */
    public static LogItem createLogItem( String variableName, String typeData ) throws ConverterException
    {
        ITypeElement typeElement = TypeElementConverter.convertToTypeElement( typeData );
        return new LogItem( variableName, typeElement );
    }

    /**
     * Logs each reported exception at WARNING with the operation name. The flag stays set once
     * raised, so each encode or decode should use its own listener.
     */
    static class MyExceptionListener implements ExceptionListener
    {
        private boolean m_hasCaughtExceptions;
        private final String m_operation;

        public MyExceptionListener( String operation )
        {
            super();
            m_operation = operation;
            reset();
        }

        public void reset()
        {
            m_hasCaughtExceptions = false;
        }

        public boolean hasCaughtExceptions()
        {
            return m_hasCaughtExceptions;
        }

        @Override
        public void exceptionThrown( Exception e )
        {
            LOG.log( Level.WARNING, new StringBuilder().append( "Error while " ).append( m_operation ).toString(), e );
            m_hasCaughtExceptions = true;
        }

    }

    /**
     * Public and static, so any other XMLEncoder that writes these types can register the same
     * constructor-based delegates.
     */
    public static void addPersistenceDelegates( XMLEncoder enc )
    {
        enc.setPersistenceDelegate( LogItem.class, new LogItemPersistenceDelegate() );
        enc.setPersistenceDelegate( GroupAttributes.class, new GroupAttributesPersistenceDelegate() );
        enc.setPersistenceDelegate( DeviceInfo.class, new DeviceInfoPersistenceDelegate() );
        enc.setPersistenceDelegate( LoggerJob.class, new LoggerJobPersistenceDelegate() );
        enc.setPersistenceDelegate( LoggerConfiguration.class, new LoggerConfigurationPersistenceDelegate() );
    }


    private static class LoggerConfigurationPersistenceDelegate extends PersistenceDelegate
    {
        @Override
        protected Expression instantiate( Object oldInstance, Encoder out )
        {
            LoggerConfiguration config = (LoggerConfiguration)oldInstance;
            // The constructor arguments are, in order: jobs, comment, recording mode, sample
            // period, maximum recording time and time zone. LoggerConfiguration needs a
            // constructor with that parameter list for decoding to work. The jobs are copied into
            // an ArrayList so the encoded argument is an ArrayList.
            return new Expression( oldInstance, oldInstance.getClass(), "new", new Object[] { new ArrayList<LoggerJob>(
                    config.getInternalLoggerJobs() ), config.getComment(), config.getRecordingMode(),
                    config.getSamplePeriod(), config.getMaxRecordingTime(), config.getTimeZone() } );
        }
    }

    private static class LoggerJobPersistenceDelegate extends PersistenceDelegate
    {
        @Override
        protected Expression instantiate( Object oldInstance, Encoder out )
        {
            LoggerJob job = (LoggerJob)oldInstance;
            // Only device info, items and group attributes are written. The bound device is not
            // written, so a decoded job has to be bound again.
            return new Expression( oldInstance, oldInstance.getClass(), "new", new Object[] { job.getDeviceInfo(),
                    new ArrayList<LogItem>( job.getInternalLogItems() ), job.getGroupAttributes() } );
        }
    }

    private static class LogItemPersistenceDelegate extends PersistenceDelegate
    {
        @Override
        protected Expression instantiate( Object oldInstance, Encoder out )
        {
            LogItem logItem = (LogItem)oldInstance;
            // Only the name is written; the item's type element and its bound variable are not
            // kept in the XML.
            return new Expression( oldInstance, LogItem.class, "new", // NON-NLS
                    new Object[] { logItem.getName() } );
        }
    }

    private static class DeviceInfoPersistenceDelegate extends PersistenceDelegate
    {
        @Override
        protected Expression instantiate( Object oldInstance, Encoder out )
        {
            DeviceInfo info = (DeviceInfo)oldInstance;
            // Writes the five fields used for matching (uid, device name, version, location and
            // serial number) in the order DeviceInfo's constructor takes them.
            return new Expression( oldInstance, oldInstance.getClass(), "new", new Object[] { info.getUid(),
                    info.getDeviceName(), info.getDeviceVersion(), info.getLocationName(), info.getSerialNumber() } );
        }
    }

    private static class GroupAttributesPersistenceDelegate extends PersistenceDelegate
    {
        @Override
        protected Expression instantiate( Object oldInstance, Encoder out )
        {
            GroupAttributes attributes = (GroupAttributes)oldInstance;
            return new Expression( oldInstance, oldInstance.getClass(), "new", // NON-NLS
                    new Object[] { attributes.getId(), attributes.getName() } );
        }
    }
}
