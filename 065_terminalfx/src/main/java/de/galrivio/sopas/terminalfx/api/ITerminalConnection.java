package de.galrivio.sopas.terminalfx.api;

import javafx.beans.property.StringProperty;

/**
 * Interface representing a Sopas Terminal (FX) connection. This class displays properties and information about a
 * terminal connection, but the terminal connection itself can only be opened in a Sopas Terminal. <b>This class is
 * read-only.</b>
 *
 * To open a Sopas Terminal (FX) for this particular connection, please refer to
 * {@link ITerminal#openTerminal(java.util.Optional, java.util.Optional, DeviceConnectionWrapper) openTerminal}.
 */
public interface ITerminalConnection
{
    public String getLabel();

    public StringProperty labelProperty();

    /**
     * ConnectionProvider passes itself to TerminalConnection.of for the connections it creates.
     */
    public ConnectionProvider getProvider();
}
