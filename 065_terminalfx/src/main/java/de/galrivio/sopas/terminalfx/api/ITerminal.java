package de.galrivio.sopas.terminalfx.api;

import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.terminalfx.api.exceptions.OpenTerminalException;
import de.galrivio.sopas.terminalfx.api.exceptions.ProviderRejectedException;

import java.util.List;
import java.util.Optional;

import javafx.beans.property.ReadOnlyListProperty;
import javafx.stage.Window;

/**
 * Interface representing a Sopas Terminal (FX).
 *
 * <p>
 * A new {@link ITerminal} object is created from the {@link TerminalFactory} by factory method.<br>
 * An {@link ITerminal} is the beginning of getting access to your device. It takes your
 * {@link ConnectionProvider} instances that provide new access to the devices.
 *
 * <p>
 * To then open new {@link Terminal} windows, access the providers as desired and call
 * {@link #openTerminal(Optional, Optional)}.
 */
public interface ITerminal
{
    /**
     * To open a {@link Terminal}, you may either provide a {@link Settings} instance in order to create a new
     * {@link IConnection} or you may wrap an existing one in a {@link DeviceConnectionWrapper}.
     *
     * A new window is opened and your requested {@link Terminal} is then shown.
     *
     * <p>
     * <b>Attention:</b><br>
     * A <i>new</i> {@link IConnection} will be acquired from the supplied {@link ConnectionProvider}, either by creating
     * it (see {@link #openTerminal(Optional, Optional, Settings)}) or associately by wrapping it (see
     * {@link #openTerminal(Optional, Optional, DeviceConnectionWrapper)}).<br>
     * That {@link IConnection} will be closed prior to (or forced closed upon) closing the {@link Terminal}.
     *
     * <p>
     * <b>NOTE:</b><br>
     * You should never create a new {@link Settings} instance (e.g. with {@link Settings.Builder#build()}) just to
     * create your terminals. Try asking for existing settings!
     *
     * <p>
     * <b>NOTE:</b><br>
     * This call will lead to a permanently open connection inside the {@link Terminal} that will only be closed upon
     * that {@link Terminal} itself going to be closed.<br>
     * Please take care to not have too many open {@link Terminal} instances at the same time on the same machine due to
     * windows limitations.
     *
     * @param parentWindow The {@link Window} that will be the terminal's parent
     * @param provider The {@link ConnectionProvider} which provides the talk partners
     * @throws OpenTerminalException if creating the {@link Terminal} failed for some reason, given as argument
     */
    public void openTerminal(final Optional<Window> parentWindow, final Optional<ConnectionProvider> provider)
            throws OpenTerminalException;

    /**
     * To open a {@link Terminal}, you may either provide a {@link Settings} instance in order to create a new
     * {@link IConnection} or you may wrap an existing one in a {@link DeviceConnectionWrapper}.
     *
     * A new window is opened and your requested {@link Terminal} is then shown.
     *
     * <p>
     * <b>Attention:</b><br>
     * A <i>new</i> {@link IConnection} will be acquired from the supplied {@link ConnectionProvider}, either by creating
     * it (see {@link #openTerminal(Optional, Optional, Settings)}) or associately by wrapping it (see
     * {@link #openTerminal(Optional, Optional, DeviceConnectionWrapper)}).<br>
     * That {@link IConnection} will be closed prior to (or forced closed upon) closing the {@link Terminal}.
     *
     * <p>
     * <b>NOTE:</b><br>
     * This call will lead to a permanently open connection inside the {@link Terminal} that will only be closed upon
     * that {@link Terminal} itself going to be closed.<br>
     * Please take care to not have too many open {@link Terminal} instances at the same time on the same machine due to
     * windows limitations.
     *
     * @param parentWindow The {@link Window} that will be the terminal's parent
     * @param provider The {@link ConnectionProvider} which provides the talk partners
     * @param deviceConnection the {@link DeviceConnectionWrapper} containing all required data to access the device
     * @throws OpenTerminalException if creating the {@link Terminal} failed for some reason, given as argument
     */
    public void openTerminal(final Optional<Window> parentWindow, final Optional<ConnectionProvider> provider,
            final DeviceConnectionWrapper deviceConnection) throws OpenTerminalException;

    /**
     * To open a {@link Terminal}, you may either provide a {@link Settings} instance in order to create a new
     * {@link IConnection} or you may wrap an existing one in a {@link DeviceConnectionWrapper}.
     *
     * A new window is opened and your requested {@link Terminal} is then shown.
     *
     * <p>
     * <b>Attention:</b><br>
     * A <i>new</i> {@link IConnection} will be acquired from the supplied {@link ConnectionProvider}, either by creating
     * it (see {@link #openTerminal(Optional, Optional, Settings)}) or associately by wrapping it (see
     * {@link #openTerminal(Optional, Optional, DeviceConnectionWrapper)}).<br>
     * That {@link IConnection} will be closed prior to (or forced closed upon) closing the {@link Terminal}.
     *
     * <p>
     * <b>NOTE:</b><br>
     * This call will lead to a permanently open connection inside the {@link Terminal} that will only be closed upon
     * that {@link Terminal} itself going to be closed.<br>
     * Please take care to not have too many open {@link Terminal} instances at the same time on the same machine due to
     * windows limitations.
     *
     * @param parentWindow The {@link Window} that will be the terminal's parent
     * @param provider The {@link ConnectionProvider} which provides the talk partners
     * @param systemConnection the {@link SystemConnectionWrapper} containing all required data to access the device
     * @throws OpenTerminalException if creating the {@link Terminal} failed for some reason, given as argument
     */
    public void openTerminal(final Optional<Window> parentWindow, final Optional<ConnectionProvider> provider,
            final SystemConnectionWrapper systemConnection) throws OpenTerminalException;

    /**
     * To open a {@link Terminal}, you may either provide a {@link Settings} instance in order to create a new
     * {@link IConnection} or you may wrap an existing one in a {@link DeviceConnectionWrapper}.
     *
     * A new window is opened and your requested {@link Terminal} is then shown.
     *
     * <p>
     * <b>Attention:</b><br>
     * A <i>new</i> {@link IConnection} will be acquired from the supplied {@link ConnectionProvider}, either by creating
     * it (see {@link #openTerminal(Optional, Optional, Settings)}) or associately by wrapping it (see
     * {@link #openTerminal(Optional, Optional, DeviceConnectionWrapper)}).<br>
     * That {@link IConnection} will be closed prior to (or forced closed upon) closing the {@link Terminal}.
     *
     * <p>
     * <b>NOTE:</b><br>
     * You should never create a new {@link Settings} instance (e.g. with {@link Settings.Builder#build()}) just to
     * create your terminals. Try asking for existing settings!
     *
     * <p>
     * <b>NOTE:</b><br>
     * This call will lead to a permanently open connection inside the {@link Terminal} that will only be closed upon
     * that {@link Terminal} itself going to be closed.<br>
     * Please take care to not have too many open {@link Terminal} instances at the same time on the same machine due to
     * windows limitations.
     *
     * @param parentWindow The {@link Window} that will be the terminal's parent
     * @param provider The {@link ConnectionProvider} which provides the talk partners
     * @param settings the {@link Settings} to create the new {@link IConnection} upon
     * @throws OpenTerminalException if creating the {@link Terminal} failed for some reason, given as argument
     */
    public void openTerminal(final Optional<Window> parentWindow, final Optional<ConnectionProvider> provider,
            final Settings settings) throws OpenTerminalException;

    /**
     * To open a {@link Terminal}, you may either provide a {@link Settings} instance in order to create a new
     * {@link IConnection} or you may wrap an existing one in a {@link DeviceConnectionWrapper}.
     *
     * A new window is opened and your requested {@link Terminal} is then shown.
     *
     * <p>
     * <b>Attention:</b><br>
     * A <i>new</i> {@link IConnection} will be acquired from the supplied {@link ConnectionProvider}, either by creating
     * it (see {@link #openTerminal(Optional, Optional, Settings)}) or associately by wrapping it (see
     * {@link #openTerminal(Optional, Optional, DeviceConnectionWrapper)}).<br>
     * That {@link IConnection} will be closed prior to (or forced closed upon) closing the {@link Terminal}.
     *
     * <p>
     * <b>NOTE:</b><br>
     * You should never create a new {@link Settings} instance (e.g. with {@link Settings.Builder#build()}) just to
     * create your terminals. Try asking for existing settings!
     *
     * <p>
     * <b>NOTE:</b><br>
     * This call will lead to a permanently open connection inside the {@link Terminal} that will only be closed upon
     * that {@link Terminal} itself going to be closed.<br>
     * Please take care to not have too many open {@link Terminal} instances at the same time on the same machine due to
     * windows limitations.
     *
     * @param parentWindow The {@link Window} that will be the terminal's parent
     * @param provider The {@link ConnectionProvider} which provides the talk partners
     * @param settings the {@link Settings} to create the new {@link IConnection} upon
     * @param hubAddress The hub address to use for the provided {@link Settings}.
     * @throws OpenTerminalException if creating the {@link Terminal} failed for some reason, given as argument
     */
    public void openTerminal(final Optional<Window> parentWindow, final Optional<ConnectionProvider> provider,
            final Settings settings, final List<Integer> hubAddress) throws OpenTerminalException;

    /**
     * Closes this terminal.
     *
     * @param force force close all terminals even if they are dirty
     * @return whether terminals were closed
     */
    public TerminalCloseResult closeTerminal(boolean force);

    /**
     * Bring the terminal to the top.
     */
    public void toFront();

    /**
     * Returns a list of all {@link ConnectionProvider} instances currently attached to this {@link ITerminal}.
     *
     * @return a list of all {@link ConnectionProvider} instances attached to this {@link ITerminal}
     */
    public ReadOnlyListProperty<ConnectionProvider> providerListProperty();

    /**
     * Returns a list of all {@link ConnectionProvider} instances currently attached to this {@link ITerminal}.
     * 
     * @return a list of all {@link ConnectionProvider} currently attached to this {@link ITerminal}.
     */
    public List<ConnectionProvider> getProviderUnmodifiable();

    /**
     * This method attaches a new {@link ConnectionProvider} to an existing {@link ITerminal} instance.
     *
     * @param connectionProvider The {@link ConnectionProvider} to attach to the {@link ITerminal}
     * @throws ProviderRejectedException thrown if the {@link ITerminal} decides to reject the {@link ConnectionProvider}
     */
    public void addConnectionProvider(final ConnectionProvider connectionProvider) throws ProviderRejectedException;

    /**
     * This method removes a {@link ConnectionProvider} to an existing Terminal instance.
     *
     * @param connectionProvider The {@link ConnectionProvider} removed from the Terminal
     */
    public void removeConnectionProvider(final ConnectionProvider connectionProvider);

    /**
     * Provides a {@link ITerminalSettings} object for this {@link ITerminal}.
     *
     * @return A {@link ITerminalSettings} object for this {@link ITerminal}
     */
    public ITerminalSettings getSettings();
    
    /**
     * Provides an {@link ITerminalFolders} object for this {@link ITerminal}.
     *
     * @return A {@link ITerminalFolders} for this {@link ITerminal}
     */
    public ITerminalFolders getTerminalFolders();

    /**
     * Adds an {@link ITerminalListener} to this {@link ITerminal}.
     *
     * @param listener the listener to add
     */
    public void addListener(final ITerminalListener listener);

    /**
     * Removes an {@link ITerminalListener} from this {@link ITerminal}.
     *
     * @param listener the listener to remove
     */
    public void removeListener(final ITerminalListener listener);

}
