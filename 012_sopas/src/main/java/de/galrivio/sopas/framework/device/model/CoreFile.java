/*
 * Keeps a device file's contents as an in-memory byte array and exposes them both as streams and
 * as an array-typed variable. Data written through the stream from createOutputStream is stored on
 * close, handed to the file writer, and then announced through the file variable. Data from
 * createUploadedDataConsumer is only stored and announced. The inner variable reads by draining
 * createInputStream into a node and writes by pushing node bytes through createOutputStream, so
 * variable writes also reach the file writer. Name, file name and access level come from the file
 * type.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.DAFile;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.VariableType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The CoreFile can read and write a file directly on a device.
 *
 */
public final class CoreFile extends DAFile implements ICoreFile {
    private static final Logger LOG = Logger.getLogger(CoreFile.class.getName());
    
    /**
     * Supplies names and access settings. It is also read by the file variable's constructor, so
     * it must be assigned before that variable is created.
     */
    private final IFileType m_type;
    private final CoreFileVariable m_fileVar;
    
    private final FileReadingFileWrapper m_fileReadingFileWrapper;
    /**
     * Holds the current file contents. It starts empty, so getSize returns 0 and reads give an
     * empty stream until a stream is closed. The array is replaced as a whole on each close rather
     * than edited in place.
     */
    private byte[] m_data;
    private IFileWriter m_fileWriter;
    
    
    public CoreFile(ICoreDevice device, IFileWriter fileWriter, IFileType type) {
        super(device);
        m_fileWriter = fileWriter;
        m_type = type;
        m_data = new byte[0];
        // Must follow the assignment of m_type, because the CoreFileVariable constructor builds
        // its variable type from m_type.
        m_fileVar = new CoreFileVariable(device); 
        
        m_fileReadingFileWrapper = new FileReadingFileWrapper(this);
    }

    @Override
    public IDAFile getFileReadingWrapper() {
        return m_fileReadingFileWrapper;
    }
    
    @Override
    public ICoreVariable getFileVariable() {
        return m_fileVar;
    }
    
    @Override
    public String getFileName() {
        return m_type.getFileName();
    }
    
    /**
     * {@inheritDoc}
     * 
     * Always if the access direction of the variable which refers to the characteristic file 
     * is set to <code>RWDirection.OUTPUT</code> then the user level for this characteristic file is set to read only.
     */
    @Override
    public DAUserLevel getUserLevel() {
        
        // Example: a type with direction OUTPUT yields READONLY whatever its write access
        // reference is. Any other direction maps the write access reference to a user level.
        if (m_type.getRWDirection() == IVariableType.RWDirection.OUTPUT) {
            return DAUserLevel.READONLY;
        } else {
            return DAUserLevel.fromInteger(m_type.getWriteAccessRef());
        }
    }

    @Override
    public String getName() {
        return m_type.getName();
    }

    @Override
    public InputStream createInputStream() throws IOException {
        
        // Each call returns a new stream over the array held right now. A later close of an output
        // stream assigns a new array to m_data, so an open input stream keeps seeing the old
        // bytes.
        ByteArrayInputStream l_in = new ByteArrayInputStream(m_data);
        
        return l_in;
    }

    @Override
    public int getSize() {
        return m_data.length;
    }


    @Override
    public OutputStream createOutputStream() throws IOException {
        // Buffers all writes in memory; nothing is stored or sent until close is called.
        ByteArrayOutputStream l_out = new ByteArrayOutputStream() {

            /* (non-Javadoc)
             * @see java.io.ByteArrayOutputStream#close()
             */
            @Override
            public void close() throws IOException {
                super.close();
                
                // The buffered bytes replace m_data before the writer runs, so both the writer and
                // the value update see the new contents.
                byte[] l_byteOut = toByteArray();
                
                m_data = new byte[l_byteOut.length];
                System.arraycopy(l_byteOut, 0, m_data, 0, l_byteOut.length);
                
                
                try {
                    // A DAException from the writer or from rereading the variable reaches the
                    // caller of close as an IOException. By then m_data already holds the new
                    // bytes.
                    m_fileWriter.write(CoreFile.this);
                    m_fileVar.updateValue();
                }
                catch (DAException e) {
                    throw new IOException(e);
                }
            }
        };
        
        return l_out;
    }


    @Override
    public OutputStream createUploadedDataConsumer() throws IOException {
        // Uses the same buffering as createOutputStream, but on close the bytes are only stored
        // and announced, with no call to the file writer.
        ByteArrayOutputStream l_out = new ByteArrayOutputStream() {

            /* (non-Javadoc)
             * @see java.io.ByteArrayOutputStream#close()
             */
            @Override
            public void close() throws IOException {
                super.close();
                
                byte[] l_byteOut = toByteArray();
                
                m_data = new byte[l_byteOut.length];
                System.arraycopy(l_byteOut, 0, m_data, 0, l_byteOut.length);
                
                
                try {
                    m_fileVar.updateValue();
                }
                catch (DAException e) {
                    throw new IOException(e);
                }
            }
        };
        
        return l_out;
    }


    /**
     * Presents the file contents as a variable whose values are byte arrays. It reads and writes
     * only through the enclosing file's streams and shares that file's m_data.
     */
    private final class CoreFileVariable extends CoreVariable {

        private final ArrayHelper m_arrayHelper = new ArrayHelper();
        
        CoreFileVariable(ICoreDevice device) {
            // Passes null as the variable writer, because writing goes through the overridden
            // write method instead.
            super(createVariableType(m_type), null, device);
        }

        
        @Override
        public boolean isFile() {
            return true;
        }

        /* (non-Javadoc)
         * @see de.galrivio.sopas.framework.device.model.api.ICoreVariable#read()
         */
        @Override
        public IDANode read() throws DAException {
            
            IDANode l_ret = createValue();
            
            try {

                InputStream l_is = createInputStream();

                try {

                    byte[] l_buf = new byte[1024];
                    ByteBuffer l_buffer = new ByteBuffer();

                    int l_len;

                    // Copies in 1024-byte chunks. Example: 2500 bytes arrive as 1024, 1024 and
                    // 452, then -1 ends the loop with 2500 bytes buffered.
                    while ((l_len = l_is.read(l_buf)) != -1) {
                        l_buffer.append(l_buf, 0, l_len);
                    }


                    // With no data, the newly created value is returned without its array length
                    // being set.
                    if(l_buffer.getSize() > 0) {

                        byte[] l_data = new byte[l_buffer.getSize()];
                        l_buffer.copyInto(l_data, 0, 0, l_buffer.getSize());

                        try {
                            // The length is set before the values are copied, so the node holds as
                            // many elements as the file has bytes.
                            l_ret.setArrayLength(l_data.length);
                            m_arrayHelper.setArrayValue(l_data, l_ret, 0, l_data.length);
                        }
                        catch (DAInvalidTypeException e) {
                            LOG.log(Level.SEVERE, e.getMessage());
                            throw new DAException(e);
                        }
                        catch (DAInvalidValueException e) {
                            LOG.log(Level.SEVERE, e.getMessage());
                            throw new DAException(e);
                        }
                    }

                    return l_ret;
                }
                finally {
                    // Closing in finally also runs when the conversion into the node throws.
                    l_is.close();
                }
            }
            catch (IOException e) {
                LOG.log(Level.SEVERE, e.getMessage());
                throw new DAException(e);
            }
        }

        /* (non-Javadoc)
         * @see de.galrivio.sopas.framework.device.model.api.ICoreVariable#write(de.galrivio.sopas.device.api.IDANode)
         */
        @Override
        public void write(IDANode value) throws DAException {
            
            try {
            
                // Closing this stream in the finally block stores the bytes, calls the file writer
                // and fires a value change built from a fresh read of the new contents.
                OutputStream l_os = createOutputStream();
                
                int l_arrayLength = value.getArrayLength();
    
                byte[] l_bytes = new byte[l_arrayLength];
                // Takes getArrayLength elements from the node into a byte array of the same size.
                m_arrayHelper.getArrayValue(value, l_bytes, 0, l_arrayLength);
                
                try {
                    l_os.write(l_bytes);
                }
                catch (IOException e) {
                    LOG.log(Level.SEVERE, e.getMessage());
                    throw new DAException(e);
                }
                finally {
                    l_os.close();
                }
            }
            catch (IOException e) {
                // Failures raised by close, including a wrapped DAException from the file writer,
                // become a DAConnectionException. A failure of the write call itself becomes a
                // plain DAException, unless close then also fails.
                LOG.log(Level.SEVERE, e.getMessage());
                throw new DAConnectionException(e);
            }
        }
        
        /**
         * Rereads the current bytes and passes the resulting node to listeners; this is called
         * from the close methods of both output streams.
         */
        private void updateValue() throws DAException {
            fireValueChanged(read());
        }

        /* (non-Javadoc)
         * @see de.galrivio.sopas.framework.device.model.api.ICoreVariable#getType()
         */
        @Override
        public ITypeElement getType() {
            // Reports the shared static array type rather than the variable type built in the
            // constructor.
            return TYPE;
        }
    }

    private static IVariableType createVariableType(IFileType fileType) {
        // The variable copies the file's name, full name, write access reference and direction,
        // and uses TYPE as its value type.
        return new VariableType.Builder(fileType.getName(), -1, TYPE)
            .fullName(fileType.getFullName())
            .writeAccessRef(fileType.getWriteAccessRef())
            .rwDirection(fileType.getRWDirection())
            .build();
    }
    

    private static final int MAX_SIZE = 1048576; // 1 MB
    /**
     * Describes a variable-length array of up to MAX_SIZE signed-integer elements, one element per
     * file byte. It is declared after its use in createVariableType but initialized when the class
     * loads, before any constructor can run.
     */
    private static final ITypeElement TYPE = new ArrayType.Builder(MAX_SIZE, new BasicTypeType.Builder(new SIntType.Builder().build()).build()).fixedLength(false).build();
}
