package de.galrivio.sopas.terminalfx.internal.macro.player;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceManager;
import de.galrivio.sopas.terminalfx.internal.macro.Macro;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The macro player. This is the implementation of {@link IMacroPlayer}. The player enables the user to replay previous
 * send telegrams. The passed {@link IDataSourceManager} provides the datasource used to send the telegrams.
 *
 */
public final class MacroPlayer implements IMacroPlayer {

    private static final Logger LOG = Logger.getLogger(MacroPlayer.class.getName());

    /** Factory to create new {@link IPlaySession}s from provided macros. */
    private final IPlaySessionFactory m_sessionFactory;

    /** Current playing session. Null should only happen when nothing runs or the session is currently stopping. */
    private final SimpleObjectProperty<IPlaySession> m_playSessionProperty = new SimpleObjectProperty<>(null);

    /**
     * Is the player playable? Its playable if sending is supported and it is either paused or has neither an active
     * session nor enqueued macros.
     */
    private final ReadOnlyBooleanWrapper m_playableProperty = new ReadOnlyBooleanWrapper(false);

    /** Reflects a current session's playing state. This boolean is set due to the session's playing property. */
    private final ReadOnlyBooleanWrapper m_playingProperty = new ReadOnlyBooleanWrapper(false);

    /** Reflects a current session's paused state. This boolean is set due to the session's paused property. */
    private final ReadOnlyBooleanWrapper m_pausedProperty = new ReadOnlyBooleanWrapper(false);;

    /**
     * Reflects a reason for a session to be halted. This is set due to the session's halt reason property. It is
     * either empty, or contains the result of the failed send attempt.
     */
    private ReadOnlyObjectWrapper<ISendTelegramResult> m_haltReasonProperty = new ReadOnlyObjectWrapper<>(null);

    /** Currently enqueued macro */
    private final BlockingQueue<Macro> m_incomingMacros = new LinkedBlockingQueue<>();

    /** Worker that will handle incoming macros from the list. */
    private Thread m_incomingMacrosWorker;

    /**
     * Instantiates a new macro player operating the passed datasourcemanager.
     *
     * @param dataSourceManager
     *            The datasourcemanager used for sending telegrams.
     */
    public MacroPlayer(IDataSourceManager dataSourceManager) {
        this(dataSourceManager, (commands, latch) -> new PlaySession(dataSourceManager, commands, latch));
    }

    /**
     * @param dataSourceManager
     *            The datasourcemanager used for sending telegrams.
     * @param sessionFactory
     *            Factory that creates new PlaySessions from provided macros. Must not be null.
     */
    public MacroPlayer(IDataSourceManager dataSourceManager, IPlaySessionFactory sessionFactory) {

        Objects.requireNonNull(dataSourceManager, "DataSourceManager is null");
        m_sessionFactory = Objects.requireNonNull(sessionFactory, "SessionFactory is null");

        // Wrapped as an observable list so the playable binding below can name it as a dependency.
        ObservableList<Macro> l_incomingMacrosAL = FXCollections.observableArrayList(m_incomingMacros);

        /* Playable state depends on the session, the paused state, the enqueued macros and sending support. */
        m_playableProperty.bind(Bindings.createBooleanBinding(() -> {
            // Recomputed whenever the session, paused state, list or sending support changes.
            // Example: with sending supported, no session and nothing queued the result is true,
            // while a running unpaused session gives false.
            if (dataSourceManager.isSendingSupported()) {
                if (isPaused() || (hasSession() == false && l_incomingMacrosAL.isEmpty() == true)) { // Paused, or no session and no macros enqueued
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }, m_playSessionProperty, m_pausedProperty, l_incomingMacrosAL, dataSourceManager.sendingSupportedProperty()));

        // Start immediately a new thread responsible for handling the enqueued macros
        m_incomingMacrosWorker = new Thread(this::handleIncomingMacros, "terminal-macro-player");
        // The worker starts in the constructor, so every player owns a live thread until
        // terminate() is called.
        m_incomingMacrosWorker.start();

        /* Bind the playing, paused and halt reason booelan to the play session changes. */
        m_playSessionProperty.addListener(new ChangeListener<IPlaySession>() {
            @Override
            public void changed(ObservableValue<? extends IPlaySession> proprty, IPlaySession oldSession, IPlaySession newSession) {
                // Binding to the new session replaces the binding to the previous one, so only the
                // current session is mirrored.
                if (newSession != null) {
                    m_playingProperty.bind(newSession.playingProperty());
                    m_pausedProperty.bind(newSession.pausedProperty());
                    m_haltReasonProperty.bind(newSession.haltReasonProperty());
                } else {
                    // Unbinding keeps the last value, so playing and paused are reset explicitly
                    // below.
                    m_playingProperty.unbind();
                    m_pausedProperty.unbind();
                    m_playingProperty.set(false);
                    m_pausedProperty.set(false);
                    // The halt reason is only unbound, so the last session's reason stays readable
                    // after the session is cleared.
                    m_haltReasonProperty.unbind();
                }
            }
        });

    }

    /**
     * Starts a thred method that takes the next enqueued macro. While the macro has commands to be played, it waits on
     * the {@link CountDownLatch} associated with the new session. As soon as the commands are finished the next macro
     * is taken or the thread waits for new macros.
     */
    private void handleIncomingMacros() {
        LOG.log(Level.FINE, "Start handling incoming macros!");
        try {
            while (!Thread.currentThread().isInterrupted()) {

                // Blocks until a macro is queued. Macros play one at a time, in the order they
                // were added.
                Macro l_takenMacro = m_incomingMacros.take(); // Wait for a macro to appear on the list

                // Each session gets a fresh latch. The worker stays blocked in await() until the
                // session counts it down in its clean-up.
                CountDownLatch l_latch = new CountDownLatch(1); // Latch of the new session. The session will countdown the latch if finished.
                // The session is set and started on the JavaFX application thread, so its listeners
                // and the bindings above, which the UI observes, are notified there.
                setSession(m_sessionFactory.newSession(l_takenMacro.getCommands(), l_latch)); // Create and set the new session
                FXUtil.runLaterAndWait(getSession()::playSession); // Starts the session thread

                l_latch.await(); // Wait for the session to notfiy that its finished
                // The session is cleared only when nothing is queued. Otherwise the next iteration
                // replaces it directly, so the session property never turns null between queued
                // macros.
                if (m_incomingMacros.isEmpty()) {
                    setSession(null); // Clear the playsession from the property
                }
            }
        } catch (InterruptedException e) {
            // Interrupted by terminating the player.
        }

        // Stop and clean up any remaining session
        if (hasSession()) {
            // Reached when take() or await() is interrupted by terminate(). Any session still set
            // is stopped and cleaned up here.
            getSession().stopSession();
            getSession().cleanUpSession();
            setSession(null);
        }
        LOG.log(Level.FINE, "Stop handling incoming macros records!");
    }

    @Override
    public void play(List<Macro> macros) {
        // Null or empty input is ignored: nothing is queued and no exception is thrown.
        if (macros == null || macros.isEmpty()) {
            LOG.log(Level.WARNING, "Called macroplayer with no macros. Ignoring play instruction.");
            return;
        }

        // Add all macros to the list
        for (Macro l_macro : macros) {
            // A macro that fails to queue is logged and skipped, and the remaining macros are
            // still queued.
            try {
                m_incomingMacros.add(new Macro(l_macro));
            } catch (Exception e) {
                LOG.log(Level.SEVERE, String.format("Unable to add macro %s to macro player: %s", l_macro.getName(), e.getMessage()));
                LOG.log(Level.FINE, "Unable to add macro to the macro player.", e); // Add more debug details to exception
            }
        }

    }

    @Override
    public void pause() {
        if (hasSession()) {
            if (!getSession().isPaused()) {
                getSession().pauseSession();
            } else {
                LOG.log(Level.FINE, "Session already paused. Ignored.");
            }
        } else {
            LOG.log(Level.WARNING, "Unable to pause macro player. No active session found!");
        }
    }

    @Override
    public void resume() {
        if (hasSession()) {
            if (isPaused()) {
                getSession().resumeSession();
            } else {
                LOG.log(Level.FINE, "Resuming unpaused session. Ignored.");
            }
        } else {
            LOG.log(Level.WARNING, "Unable to resume macro player. No active session found!");
        }
    }

    @Override
    public void stop() {
        /* Clear remaining macros to be played */
        m_incomingMacros.clear();

        // The queue was cleared first, so the worker, released when the clean-up below counts down
        // the latch, starts no further macro.
        IPlaySession l_session = getSession();
        if (l_session != null) {
            l_session.stopSession();
            l_session.cleanUpSession();
            setSession(null);
        } else {
            LOG.log(Level.WARNING, "Unable to stop macro player. No active session found!");
        }
    }

    @Override
    public void terminate() {
        /* Clear remaining macros to be played */
        m_incomingMacros.clear();

        // Stops the session hard, which will notifiy the thread to finish.
        if (hasSession()) {
            // Unlike stop(), no clean-up is called here. The session thread's own clean-up counts
            // the latch down when the thread ends.
            getSession().stopSession();
            setSession(null);
        }

        // Interrupt the handling thread loop
        m_incomingMacrosWorker.interrupt();
        // terminate() may be called only once, because the worker reference is null afterwards.
        m_incomingMacrosWorker = null;
    }

    /** Helper method to determine if a play session exists. */
    private boolean hasSession() {
        if (m_playSessionProperty.get() != null) {
            return true;
        }
        return false;
    }

    /** Helper method to access the observable play session property. */
    ReadOnlyObjectProperty<IPlaySession> sessionProperty() {
        return m_playSessionProperty;
    }

    /** Helper method to access the playsession without getter method in the whole class. */
    private IPlaySession getSession() {
        return m_playSessionProperty.get();
    }

    /** Helper method to access the playsession without setter method in the whole class. Sets it on the JavaFX thread. */
    void setSession(IPlaySession session) {
        FXUtil.runLaterAndWait(() -> m_playSessionProperty.set(session));
    }

    @Override
    public ReadOnlyBooleanProperty playableProperty() {
        return m_playableProperty;
    }

    @Override
    public boolean isPlayable() {
        return m_playableProperty.get();
    }

    @Override
    public ReadOnlyBooleanProperty playingProperty() {
        return m_playingProperty;
    }

    @Override
    public boolean isPlaying() {
        return m_playingProperty.get();
    }

    @Override
    public ReadOnlyBooleanProperty pausedProperty() {
        return m_pausedProperty;
    }

    @Override
    public boolean isPaused() {
        return m_pausedProperty.get();
    }

    @Override
    public ReadOnlyObjectProperty<ISendTelegramResult> haltReasonProperty() {
        return m_haltReasonProperty;
    }

    @Override
    public Optional<ISendTelegramResult> getHaltReason() {
        return Optional.ofNullable(m_haltReasonProperty.get());
    }

}
