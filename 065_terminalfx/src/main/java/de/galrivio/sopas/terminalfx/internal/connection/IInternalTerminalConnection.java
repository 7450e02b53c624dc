package de.galrivio.sopas.terminalfx.internal.connection;

import de.galrivio.sopas.terminalfx.api.ITerminalConnection;
import de.galrivio.sopas.terminalfx.internal.data.IDataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Interface for internal terminal connections used to read data packets and errors of a device.
 */
public interface IInternalTerminalConnection extends ITerminalConnection, IDataSource{
    
    /**
     * Returns a list of the used two-tuple values of connection settings and hub address.
     * 
     * @return List of settings when available or an empty list if not available.
     */
    public List<ConnectionSettings> getSettings();
    
    /**
     * Returns the Id for a connection.
     * 
     * @return the Id
     */
    public String getConnectionId();

    /**
     * Establishes the connection.
     * 
     * @param userExecutor The first {@link ExecutorService} used during connect.
     * @param internalExecutor The second {@link ExecutorService} used during connect.
     * 
     * @throws IOException When connect failed.
     */
    public void connect(ExecutorService userExecutor, ExecutorService internalExecutor) throws IOException;
    
    /**
     * Closes the connection.
     * 
     * @throws IOException
     *             When an I/O error occurs regarding the established connection.
     */
    public void disconnect() throws IOException;

}
