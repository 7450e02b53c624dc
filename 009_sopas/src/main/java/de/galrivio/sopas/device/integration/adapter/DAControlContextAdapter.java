/*
 * Exposes an internal common context through the public control context API for controls:
 * configuration, device, resources, tool and UI access, units, help snippets, popup menus, undo
 * support and a device model executor. Delegates are built once in the constructor, and most
 * getters forward each call to the common context. invokeAction ties the action host's lifecycle
 * to the executor: it runs a named action at once and leaves the host's termination to a no-op
 * task queued on that executor.
 */
package de.galrivio.sopas.device.integration.adapter;

import de.galrivio.sopas.control.api.DAUICallable;
import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.control.api.IDAControlConfiguration;
import de.galrivio.sopas.control.api.IDAPopupMenu;
import de.galrivio.sopas.control.api.IDAProgressProvider;
import de.galrivio.sopas.control.api.IDAResources;
import de.galrivio.sopas.control.api.IDAToolAccess;
import de.galrivio.sopas.control.api.IDAUIAccess;
import de.galrivio.sopas.control.api.IDAUndoSupport;
import de.galrivio.sopas.control.api.IDAUnitSelector;
import de.galrivio.sopas.control.apiimpl.DAControlContext;
import de.galrivio.sopas.control.apiimpl.undo.DAUndoSupportImpl;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.integration.DAUIExecutor;
import de.galrivio.sopas.device.integration.adapter.popupmenu.DAPopupMenu;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.device.integration.internal.action.IActionInfo;
import de.galrivio.sopas.device.integration.internal.action.actionhost.ParsedActionHost;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.help.OnlineHelpSnippetManager;

import java.awt.Component;
import java.awt.Container;
import java.text.NumberFormat;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

public class DAControlContextAdapter extends DAControlContext {

    private final IDAControlConfiguration m_configuration;

    private final InternalCommonContext m_commonContext;

    private final DAToolAccessAdapter m_toolAccess;

    private final DAResourcesAdapter m_resources;

    private final DAUIExecutor m_deviceModelExecutor;

    /**
     * Not final, because it stays null when no view controller exists at construction time;
     * getUndoSupport then returns null.
     */
    private IDAUndoSupport m_undoSupport;

    /**
     * Standard constructor. Constructs an instance of <code>DAControlContextAdapter</code>.
     *
     * @param commonContext the common context this instance delegates to.
     * @param configuration the control configuration.
     */
    public DAControlContextAdapter(InternalCommonContext commonContext, IDAControlConfiguration configuration) {
        m_commonContext = commonContext;
        m_configuration = configuration;
        m_toolAccess = new DAToolAccessAdapter(m_commonContext);
        // Resources are built before the undo support because the undo support is handed them.
        m_resources = new DAResourcesAdapter(m_commonContext.getResources(), m_commonContext.getDeviceObject());

        // initialize undo support to current value
        ViewController l_controller = ViewController.getInstance();

        if (l_controller != null) {
            m_undoSupport = new DAUndoSupportImpl(l_controller.getUndoManager(), m_resources);
        }
        m_deviceModelExecutor = new DAUIExecutor(m_commonContext.getDeviceObject().getDeviceModelExecutor());
    }

    /**
     * Standard constructor. Constructs an instance of <code>DAControlContextAdapter</code>.
     *
     * @param context the internal context this instance delegates to.
     */
    public DAControlContextAdapter(InternalContext context) {
        // Wraps the internal configuration so that the main constructor receives the public
        // configuration type.
        this(context.getCommonContext(), new DAControlConfigurationAdapter(context.getConfiguration()));
    }

    @Override
    public IDAControlConfiguration getConfiguration() {
        return m_configuration;
    }

    @Override
    public Container getContainer() {
        return m_commonContext.getContainer();
    }

    @Override
    public IDADevice getDevice() {
        return m_commonContext.getDevice();
    }

    @Override
    public IDAResources getResources() {
        return m_resources;
    }

    /**
     * Same null or empty check as for actions, but ids resolve under a separate fixed path for
     * controls, so an action and a control with the same id do not share a node.
     */
    @Override
    public Preferences getPreferences(String strId) {
        if ((strId == null) || (strId.length() == 0)) {
            throw new IllegalArgumentException("Illegal preferences id. The id must not be null or empty");
        }

        return Preferences.userRoot().node("/Sick/SopasET/Controls/" + strId);
    }

    @Override
    public IDAToolAccess getToolAccess() {
        return m_toolAccess;
    }

    @Override
    public IDAUIAccess getUIAccess() {
        return m_toolAccess;
    }

    @Override
    public NumberFormat getNumberFormat(String strIdent) {
        return m_commonContext.getNumberFormat(strIdent);
    }

    @Override
    public DAUnit getUnit(String strIdent) {
        return m_commonContext.getDAUnit(strIdent);
    }

    @Override
    public IDAUnitSelector getUnitSelector(String strIdent) {
        return m_commonContext.getDAUnitSelector(strIdent);
    }

    /**
     * Returns null when the help manager yields no component or one that is not a JComponent.
     */
    @Override
    public JComponent getHtmlHelpImport(String helpId) {
        Component l_comp = OnlineHelpSnippetManager.getInstance().createOnScrHelpWText(helpId, m_commonContext.getDeviceObject());
        if (l_comp instanceof JComponent) {
            return (JComponent) l_comp;
        }
        return null;
    }

    @Override
    public IDAPopupMenu createSystemPopupMenu() {
        // Passes no user menu id and asks for the system entries.
        return new DAPopupMenu(m_commonContext, null, true);
    }

    @Override
    public IDAPopupMenu createPopupMenu(String userMenuId, boolean includeSystemEntries) {
        // A null menu id fails here with a NullPointerException; only createSystemPopupMenu passes
        // a null id on to the menu.
        if (userMenuId == null) {
           throw new NullPointerException();
        }
        return new DAPopupMenu(m_commonContext, userMenuId, includeSystemEntries);
    }
    
    @Override
    public IDAUndoSupport getUndoSupport() {
        return m_undoSupport;
    }

    @Override
    public void invokeAction(String actionName) {
        // create new action host
        IActionInfo l_actionInfo = new SimpleActionInfo(actionName);
        // A fresh host is created and initialized against the common context on each call, so
        // nothing is reused between invocations.
        final ParsedActionHost l_actionHost = new ParsedActionHost(l_actionInfo);
        l_actionHost.initialize(m_commonContext);

        // do the action itself - note that the event is unused.
        l_actionHost.actionPerformed(null);
        
        // queue an empty callable whose result handler terminates the action host
        DAUICallable<Void> l_waitingCallable = new DAUICallable<Void>() {

            @Override
            protected Void doWork(IDAProgressProvider progress) throws Exception {
                // do nothing, wait only
                return null;
            }

            // Ignores both the result and the exception, so the host is terminated whether or not
            // doWork failed.
            @Override
            protected void handleResult(Void result, Exception ex) {
                l_actionHost.terminate();
            }
        };
        
        // actionPerformed has already run synchronously above; queuing instead of terminating
        // inline keeps the host alive until the executor processes this callable and calls
        // handleResult.
        getDeviceModelExecutor().invokeLater(l_waitingCallable);
    }
    
    @Override
    public DAUIExecutor getDeviceModelExecutor() {
        return m_deviceModelExecutor;
    }
}
