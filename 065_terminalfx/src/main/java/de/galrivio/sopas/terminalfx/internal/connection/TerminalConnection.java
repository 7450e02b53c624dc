/*
 * Turns one or more device connections into a terminal data source: their traffic becomes records
 * for listeners, and user payloads are sent back to a chosen target. Subclasses open and close the
 * link through doConnect and doDisconnect. addTarget registers each device connection and attaches
 * an observer that reports received, sent and error traffic. The observers hand records to the
 * incoming executor, which puts them in a queue that one worker thread drains in batches to
 * fireNewDataRecords. Outgoing data gets a hub address when needed, is framed, and is sent on the
 * outgoing executor, so connect must run before any sending because both executors are set only
 * there.
 */
package de.galrivio.sopas.terminalfx.internal.connection;

import de.galrivio.sopas.communication.cola.CoLaDialect;
import de.galrivio.sopas.communication.cola.CoLaUtil;
import de.galrivio.sopas.communication.cola.Command;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.ICommunicationObserver;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IConnectionStateListener;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.internal.communication.IOLinkConnection;
import de.galrivio.sopas.terminalfx.api.ConnectionProvider;
import de.galrivio.sopas.terminalfx.api.DeviceConnectionWrapper;
import de.galrivio.sopas.terminalfx.api.SystemConnectionWrapper;
import de.galrivio.sopas.terminalfx.internal.data.ContentType;
import de.galrivio.sopas.terminalfx.internal.data.DataRecord;
import de.galrivio.sopas.terminalfx.internal.data.DataSource;
import de.galrivio.sopas.terminalfx.internal.data.DataSourceState;
import de.galrivio.sopas.terminalfx.internal.data.DataSourceType;
import de.galrivio.sopas.terminalfx.internal.data.framing.Framing;
import de.galrivio.sopas.terminalfx.internal.data.framing.FramingType;
import de.galrivio.sopas.terminalfx.internal.filter.FilterResult;
import de.galrivio.sopas.terminalfx.internal.recorder.ILogFile;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ErrorType;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;

abstract public class TerminalConnection extends DataSource implements IInternalTerminalConnection
{
  private static final Logger LOG = Logger.getLogger(TerminalConnection.class.getName());

  /** The optional connection provider the connection belongs to. */
  private final ConnectionProvider m_provider;
  /**
   * Device connections keyed by the id from createConnectionId; m_observer and the targets list
   * use the same key, and addTarget and removeTarget keep all three in step.
   */
  private final Map<String, DeviceConnectionWrapper> m_targets = new HashMap<>();
  private final Map<String, SclConnectionObserver> m_observer = new HashMap<>();

  /**
   * Both executors are set in connect and reset to null in disconnect; the observer callbacks test
   * the incoming one for null so they stop queuing records once the connection is closed.
   */
  private ExecutorService m_outgoingService;
  private ExecutorService m_incomingService;

  private Thread m_incomingRecordsWorker;
  /**
   * Filled by tasks on the incoming executor; handleIncomingRecords is its only consumer.
   */
  private final BlockingQueue<DataRecord> m_incomingRecords = new LinkedBlockingQueue<>();

  public TerminalConnection(final String label)
  {
    this(label, null);
  }

  public TerminalConnection(final String label, final ConnectionProvider provider)
  {
    super(DataSourceType.CONNECTION, label);

    m_provider = provider;

    // Sending starts off disabled and is recomputed whenever the state or the selected target
    // changes, so the flag follows both without callers updating it.
    setSendingSupported(false);
    addStateListener((observable, oldState, newState) -> validateSendingSupported());
    addTargetListener((observable, oldState, newState) -> validateSendingSupported());
  }

  public boolean hasProvider()
  {
    if(m_provider != null)
    {
      return true;
    }

    return false;
  }

  @Override
  public ConnectionProvider getProvider()
  {
    return m_provider;
  }

  @Override
  public String getConnectionId()
  {
    // With no targets the id is empty, with several it is a fixed system label, and with exactly
    // one it is that connection's settings display value plus any hub address.
    if(m_targets.isEmpty() == false)
    {
      if(m_targets.size() > 1)
      {
        return "SOPAS System";
      }

      final DeviceConnectionWrapper l_connection = m_targets.values().stream().findFirst().get();

      return getDisplayableValue(l_connection.getConnection().getSettings(), l_connection.getHubAddress());
    }

    return "";
  }

  @Override
  public IInternalTerminalConnection toConnection()
  {
    return this;
  }

  @Override
  public ILogFile toLogFile()
  {
    return null;
  }

  public boolean isConnected()
  {
    return getState().equals(DataSourceState.CONNECTED);
  }

  @Override
  public final void connect(final ExecutorService in, final ExecutorService out) throws IOException
  {
    doConnect();

    // The state change is posted to the JavaFX thread, so it may take effect after connect returns
    // and after the records below are queued.
    Platform.runLater(() -> setState(DataSourceState.CONNECTED));

    m_incomingService = in;
    m_outgoingService = out;

    // The CONNECTION_ON record passes through the same executor and queue as the later traffic
    // records instead of being fired directly.
    m_incomingService.submit(() -> m_incomingRecords.add(new DataRecord(DataRecord.ComType.CONNECTION_ON, getLabel().getBytes())));

    // A new worker is started on every connect and runs until disconnect interrupts it.
    m_incomingRecordsWorker = new Thread(this::handleIncomingRecords, "terminal-connection-worker");
    m_incomingRecordsWorker.start();
  }

  abstract protected void doConnect() throws IOException;

  @Override
  public final void disconnect() throws IOException
  {
    // The executors are cleared before the link is closed, so observer callbacks that arrive
    // during doDisconnect queue nothing further.
    m_incomingService = null;
    m_outgoingService = null;

    m_incomingRecordsWorker.interrupt();

    try
    {
      doDisconnect();
    } finally
    {
      // This runs in finally, so the state change and the CONNECTION_OFF record are produced even
      // when doDisconnect throws; the record is fired directly because the worker has already been
      // interrupted.
      Platform.runLater(() -> setState(DataSourceState.DISCONNECTED));

      fireNewDataRecord(new DataRecord(DataRecord.ComType.CONNECTION_OFF, getLabel().getBytes()));
    }
  }

  abstract protected void doDisconnect() throws IOException;

  @Override
  protected Charset getCharacterEncoding(final String target)
  {
    final DeviceConnectionWrapper l_targetConnection = m_targets.get(target);

    // UTF-8 is chosen when the connection itself reports CoLa 2 or its settings are a CoLa 2
    // variant; unknown targets and all other connections use the inherited encoding.
    if(l_targetConnection != null
       && (l_targetConnection.getConnection().isCola2Connection()
           || (l_targetConnection.getConnection().getSettings() != null
               && l_targetConnection.getConnection().getSettings().isCola2Variant())))
    {
      return StandardCharsets.UTF_8;
    } else
    {
      return super.getCharacterEncoding(target);
    }
  }

  @Override
  public void doSendData(final String target, final byte[] payload, final Framing framing) throws IOException
  {
    LOG.log(Level.FINEST, new StringBuilder("Prepare for sending a package to target ").append(target).toString());

    final DeviceConnectionWrapper l_targetConnection = m_targets.get(target);

    if(l_targetConnection != null)
    {
      byte[] l_data = payload;

      // A hub address is inserted only for CoLa A or CoLa B framing, and other framings leave the
      // payload unchanged; a CoLa 2 connection that has a hub address is rejected with an
      // exception.
      if(l_targetConnection.getHubAddress().isEmpty() == false)
      {
        if(l_targetConnection.getConnection().isCola2Connection())
        {
          LOG.log(Level.SEVERE, "Found HubAddress for Cola2 connection!");
          throw new UnsupportedOperationException("Cola2 connections must not have a hub address!");
        } else if(framing.getType() == FramingType.COLA_A || framing.getType() == FramingType.COLA_B)
        {
          l_data = addHubAddress(payload, l_targetConnection.getHubAddress(), framing.getType() == FramingType.COLA_A ? CoLaDialect.COLA_A : CoLaDialect.COLA_B);
        }
      }

      // Framing is applied after the hub address is inserted, so the address ends up inside the
      // framed telegram.
      l_data = framing.applyTo(l_data);

      final ByteBuffer l_buffer = new ByteBuffer(l_data.length).append(l_data);

      // The send happens later on the outgoing executor, and failures there are only logged, so
      // the caller never sees them; an unknown target is likewise only logged.
      m_outgoingService.execute(() -> {
        try
        {
          l_targetConnection.getConnection().sendRawData(l_buffer);
        } catch(final Exception e)
        {
          LOG.log(Level.SEVERE, "Failed to send data to target connection!", e);
        }
      });
    } else
    {
      LOG.log(Level.SEVERE, new StringBuilder("Invalid target ").append(target).append("!").toString());
    }
  }

  /**
   * Inserts a serialized hub address right after the leading 's' of a CoLa command. The payload
   * comes back unchanged when it does not look like such a command or already carries an address.
   * Example: a 5-byte payload with a known two-letter command and a 4-byte serialized address
   * gives 9 bytes, with the 's' at index 0, the address at 1 to 4, and payload bytes 1 to 4 at 5
   * to 8.
   */
  byte[] addHubAddress(final byte[] payload, final List<Integer> hubAddress, final CoLaDialect colaDialect)
  {
    /* payload size is (mostly) at least 3 */
    if(payload.length < 3)
    {
      return payload;
    }

    /* payload must start with 's' */
    if(payload[0] != 115)
    {
      return payload;
    }

    /* already serialized with hub address since next byte is '{' */
    if(payload[1] == 123)
    {
      return payload;
    }

    /* a valid command starting with 's' is expected */
    if(Command.fromString(new String(new byte[]{payload[1], payload[2]})) == null)
    {
      return payload;
    }

    final ByteBuffer l_byteBuffer = new ByteBuffer();
    CoLaUtil.serializeHubAddress(HubAddress.create(hubAddress), l_byteBuffer, colaDialect);

    // The new array holds the payload plus the address; the three copies place the address first,
    // then the payload tail after it, then the first byte at index 0.
    final byte[] l_data = new byte[payload.length + l_byteBuffer.getSize()];
    l_byteBuffer.copyInto(l_data, 0, 1, l_byteBuffer.getSize());
    System.arraycopy(payload, 1, l_data, 1 + l_byteBuffer.getSize(), payload.length - 1);
    System.arraycopy(payload, 0, l_data, 0, 1);
    return l_data;
  }

  @Override
  protected void doSendFile(final String target, final Path file, final Framing framing) throws IOException
  {
    // The whole file is read on the outgoing executor. Each line, without its line terminator, is
    // framed and sent on its own through doSendData, which queues another task on the same
    // executor. Files.readAllLines decodes as UTF-8, while getBytes re-encodes with the platform
    // default charset.
    m_outgoingService.execute(() -> {
      try
      {
        final List<String> l_allLines = Files.readAllLines(file);

        for(final String l_line : l_allLines)
        {
          doSendData(target, l_line.getBytes(), framing);
        }
      } catch(final Exception e)
      {
        LOG.log(Level.SEVERE, "Failed to send data to target connection!", e);
      }
    });
  }

  protected void addTarget(final DeviceConnectionWrapper connection)
  {
    // An id that is already present only logs a warning, so a connection is added once. The new
    // observer is registered for both traffic and state changes before the id is published to the
    // targets list.
    final String l_connectionId = createConnectionId(connection);

    if(m_targets.containsKey(l_connectionId))
    {
      LOG.log(Level.WARNING, new StringBuilder("TerminalConnection already has connection with id ").append(l_connectionId).append("!").toString());
    } else
    {
      final IConnection l_sclConnection = connection.getConnection();

      final SclConnectionObserver l_observer = new SclConnectionObserver(l_sclConnection.getSettings());
      l_sclConnection.addCommunicationObserver(l_observer);
      l_sclConnection.addStateChangedListener(l_observer);

      m_targets.put(l_connectionId, connection);
      m_observer.put(l_connectionId, l_observer);

      FXUtil.runLaterAndWait(() -> getTargets().add(l_connectionId));
    }
  }

  protected void removeTarget(final DeviceConnectionWrapper connection)
  {
    final String l_connectionId = createConnectionId(connection);
    // The observer map decides whether the listeners are unregistered; the id is removed from the
    // targets list even when it was never registered.
    final SclConnectionObserver l_observer = m_observer.remove(l_connectionId);

    if(l_observer != null)
    {
      final DeviceConnectionWrapper l_target = m_targets.remove(l_connectionId);

      if(l_target != null)
      {
        l_target.getConnection().removeCommunicationObserver(l_observer);
        l_target.getConnection().removeStateChangedListener(l_observer);
      }
    }

    FXUtil.runLaterAndWait(() -> getTargets().remove(l_connectionId));
  }

  /**
   * The id is the connection's display info, followed by a space and the serialized hub address
   * when one is present, and it keys every target lookup.
   */
  private String createConnectionId(final DeviceConnectionWrapper connection)
  {
    if(connection.getHubAddress().isEmpty() == false)
    {
      return String.format("%s %s", connection.getConnection().createDisplayInfo(), HubAddress.create(connection.getHubAddress()).serialize());
    } else
    {
      return connection.getConnection().createDisplayInfo();
    }
  }

  private void validateSendingSupported()
  {
    // Sending is allowed only when the source is connected, the selected target is known, it has a
    // connection, and that connection is not an IO-Link connection; an unknown target turns
    // sending off.
    final DeviceConnectionWrapper l_connection = m_targets.get(getTarget());

    if(l_connection != null)
    {
      setSendingSupported(isConnected() && l_connection.getConnection() != null && !(l_connection.getConnection() instanceof IOLinkConnection));
    } else
    {
      setSendingSupported(false);
    }
  }

  private void handleIncomingRecords()
  {
    LOG.log(Level.FINE, "Start handling incoming data records!");

    final List<DataRecord> l_income = new ArrayList<>();

    try
    {
      // take blocks until one record arrives, and drainTo then pulls all others already waiting,
      // so a burst of three queued records reaches listeners in one fireNewDataRecords call. An
      // interrupt ends the loop, and the flag is restored after InterruptedException.
      while(Thread.currentThread().isInterrupted() == false)
      {
        l_income.clear();
        l_income.add(m_incomingRecords.take());
        m_incomingRecords.drainTo(l_income);

        fireNewDataRecords(l_income);
      }
    } catch(final InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }

    LOG.log(Level.FINE, "Stop handling incoming data records!");
  }

  @Override
  public ContentType getTypeSuggestion(final String target)
  {
    final DeviceConnectionWrapper l_targetConnection = m_targets.get(target);

    if(l_targetConnection != null)
    {
      final Settings l_connectionSettings = l_targetConnection.getConnection().getSettings();
      if(l_connectionSettings != null)
      {
        // CoLa B and CoLa 2 settings suggest hex, and any other present settings suggest ASCII; a
        // missing target or null settings falls through to the warning and ASCII.
        if((l_connectionSettings.isColaVariant() && ColaDialect.COLA_B.equals(l_connectionSettings.toColaVariant().getColaDialect())) || l_connectionSettings.isCola2Variant())
        {
          return ContentType.HEX;
        } else
        {
          return ContentType.ASCII;
        }
      }
    }

    LOG.log(Level.WARNING, new StringBuilder("No target connection found for target ").append(target).toString());
    return ContentType.ASCII;
  }

  @Override
  public Framing getFramingSuggestion(final String target)
  {
    final DeviceConnectionWrapper l_targetConnection = m_targets.get(target);

    if(l_targetConnection != null)
    {
      // The connection's own CoLa 2 flag is checked before its settings. Within CoLa, only an
      // explicit CoLa A dialect gives CoLa A framing, and any other dialect, including null, gives
      // CoLa B. Targets without CoLa settings get an empty framing.
      if(l_targetConnection.getConnection().isCola2Connection())
      {
        return Framing.createCola2Framing();
      }

      final Settings l_targetSettings = l_targetConnection.getConnection().getSettings();

      if(l_targetSettings != null)
      {
        if(l_targetSettings.isCola2Variant())
        {
          return Framing.createCola2Framing();
        } else if(l_targetSettings.isColaVariant())
        {
          final ColaSettings l_colaVariant = l_targetSettings.toColaVariant();
          if(l_colaVariant.getColaDialect() != null && l_colaVariant.getColaDialect() == ColaDialect.COLA_A)
          {
            return Framing.createColaAFraming();
          } else
          {
            return Framing.createColaBFraming();
          }
        }
      }
    }

    return Framing.createEmptyFraming();
  }

  /**
   * A null or empty hub address leaves the display value alone; String.valueOf turns a null
   * display value into "null" rather than failing when the address is appended.
   */
  private static String getDisplayableValue(final Settings settings, final List<Integer> hubAddress)
  {
    String l_displayableValue = settings.getDisplayableValue();

    if(hubAddress != null && hubAddress.isEmpty() == false)
    {
      l_displayableValue = new StringBuilder(String.valueOf(l_displayableValue)).append(" ").append(HubAddress.create(hubAddress).serialize()).toString();
    }

    return l_displayableValue;
  }

  public static IInternalTerminalConnection of(final ConnectionProvider provider, final Settings settings, final List<Integer> hubAddress)
  {
    return of(provider, new SimpleStringProperty(getDisplayableValue(settings, hubAddress)), settings, hubAddress);
  }

  public static IInternalTerminalConnection of(final ConnectionProvider provider, final ReadOnlyStringProperty label, final Settings settings, final List<Integer> hubAddress)
  {
    // The label is bound, so later changes to the given property show up in the connection's
    // label; the constructor value only seeds it.
    final SettingsBasedTerminalConnection l_connection = new SettingsBasedTerminalConnection(label.get(), provider, settings, hubAddress);
    l_connection.labelProperty().bind(label);
    return l_connection;
  }

  public static IInternalTerminalConnection of(final ConnectionProvider provider, final DeviceConnectionWrapper deviceConnection)
  {
    final ConnectionBasedTerminalConnection l_connection = new ConnectionBasedTerminalConnection(deviceConnection.getLabel(), provider, deviceConnection);
    l_connection.labelProperty().bind(deviceConnection.labelProperty());
    return l_connection;
  }

  public static IInternalTerminalConnection of(final ConnectionProvider provider, final SystemConnectionWrapper systemConnection)
  {
    final ConnectionBasedTerminalConnection l_connection = new ConnectionBasedTerminalConnection(systemConnection.getLabel(), provider, systemConnection);
    l_connection.labelProperty().bind(systemConnection.labelProperty());
    return l_connection;
  }

  /**
   * There is one observer per target, and it carries that target's settings, which the filter
   * receives along with the received bytes.
   */
  private class SclConnectionObserver implements ICommunicationObserver, IConnectionStateListener
  {
    private final Settings m_connectionSettings;

    public SclConnectionObserver(final Settings conSettings)
    {
      m_connectionSettings = conSettings;
    }

    @Override
    public void reportDataReceived(final de.galrivio.sopas.utils.ContentType type, final ByteBuffer data)
    {
      if(m_incomingService != null)
      {
        // The bytes are copied out of the buffer at callback time, so the queued task works on its
        // own array.
        final byte[] l_received = new byte[data.getSize()];
        data.copyInto(l_received, 0, 0, data.getSize());

        m_incomingService.submit(() -> {
          // The filter runs on the incoming executor; a FILTERED_OUT result drops the record and
          // any other result keeps it, while sent data and errors are never filtered.
          if(TerminalConnection.this.isFilterActive() && TerminalConnection.this.getFilter() != null)
          {
            final ByteBuffer l_tmpData = new ByteBuffer(l_received.length).append(l_received);
            if(TerminalConnection.this.getFilter().test(l_tmpData, m_connectionSettings).equals(FilterResult.FILTERED_OUT))
            {
              return;
            }
          }

          m_incomingRecords.add(new DataRecord(DataRecord.ComType.RECEIVED, l_received));
        });
      }
    }

    @Override
    public void reportDataSent(final de.galrivio.sopas.utils.ContentType type, final ByteBuffer data)
    {
      if(m_incomingService != null)
      {
        final byte[] l_sent = new byte[data.getSize()];
        data.copyInto(l_sent, 0, 0, data.getSize());

        m_incomingService.submit(() -> m_incomingRecords.add(new DataRecord(DataRecord.ComType.SEND, l_sent)));
      }
    }

    @Override
    public void reportError(final ErrorType error, final String description, final Throwable t)
    {
      if(m_incomingService != null)
      {
        // Only the description text is recorded; the error type and the throwable are dropped.
        m_incomingService.submit(() -> m_incomingRecords.add(new DataRecord(DataRecord.ComType.ERROR, description.getBytes())));
      }
    }

    @Override
    public void connectionStateChanged(final IConnection.State oldState, final IConnection.State newState)
    {

    }
  }
}
