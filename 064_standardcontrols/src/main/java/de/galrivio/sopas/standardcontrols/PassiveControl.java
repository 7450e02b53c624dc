/*
 * Binds one Swing control to a device value for configuration forms: a configured reference names
 * either a device variable or the arguments or result of a device method. The class turns that
 * reference into a strategy that does the reading and writing. It builds a panel from a caption
 * label, a main component from the subclass, an optional info label and an optional unit
 * component. Read and write outcomes come back through handleReadResult and handleWriteResult,
 * which update the view or report errors. Call order matters: initializeVariables sets m_strategy
 * and initializeControl sets the panel and popup menu, and initialize, the policy listeners and
 * the terminate methods all depend on these.
 */
package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAControlPolicy;
import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.control.api.DADownloadMode;
import de.galrivio.sopas.control.api.DAPopupMenuListener;
import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.control.api.IDAPopupMenu;
import de.galrivio.sopas.control.api.util.DAInfoDialogData;
import de.galrivio.sopas.control.api.util.DAUtilFactory;
import de.galrivio.sopas.control.api.util.IDAControlBorder;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.multidevicewizard.api.IMDWControlContext;
import de.galrivio.sopas.multidevicewizard.api.IMDWVariable;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.serializer.nodes.LazyNodeException;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.standardcontrols.common.ControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.common.PrintUtil;
import de.galrivio.sopas.standardcontrols.strategy.IStrategy;
import de.galrivio.sopas.standardcontrols.strategy.StrategyFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public abstract class PassiveControl
    extends DAControl
{
    private static final Logger LOG = Logger.getLogger(PassiveControl.class.getName());

    /**
     * Supplies the title and message of the dialog that handleWriteResult shows when the download
     * mode changes.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PassiveControl.class);

    /**
     * Keys into the configuration property map; the keys without private are also visible to other
     * classes in this package.
     */
    static final String PROP_VARIABLE_REF = "VariableRef";
    static final String PROP_MEMBER_PATH = "MemberPath";
    static final String PROP_RESOURCE_KEY = "ResourceKey";
    protected static final String PROP_FRONT_END_UNIT = "FrontendUnit";

    private static final String PROP_ICON = "Icon";
    private static final String PROP_SHOW_ONLY_ICON = "ShowOnlyIcon";
    private static final String PROP_UPDATING_MODE = "UpdatingMode";
    private static final String PROP_UPDATING_INTERVAL = "UpdatingInterval";
    private static final String PROP_POPUP_MENU = "PopupMenu";
    private static final String PROP_LAYOUT_ON_VALUE_CHANGE = "LayoutOnValueChange";
    static final String PROP_CAPTION_ANCHOR = "CaptionAnchor";

    /**
     * A VariableRef ending in one of these suffixes names a method; the method name is the text
     * before the first dot, so "setParams.MethodArg" selects method "setParams".
     */
    private static final String SUFFIX_METH_REG_ARGS = ".MethodArg";
    private static final String SUFFIX_METH_REG_RESULT = ".MethodResult";

    // Text highlight color of the look and feel, made half transparent
    private static final Color HIGHLIGHT_COLOR =
        new Color(UIManager.getColor("textHighlight").getRGB() & 0x80FFFFFF, true);

    /**
     * Chosen in initialize from the context type; initializeControl registers its policy listener
     * and terminateControl removes it.
     */
    private IDAControlBorder m_border;

    /**
     * Set only when VariableRef has neither method suffix; otherwise m_method is set and this
     * stays null, which turns off refresh modes, the type check and the info dialog data.
     */
    private IDAVariable m_variable;
    protected IDAMethod m_method;

    /**
     * Registered with the policy in initializeControl through getControlPolicyListener and removed
     * in terminateControl.
     */
    private final DAControlPolicyListener m_viewConditionListener = new ViewConditionListener();
    private DADefaultPanel m_panel;
    private JLabel m_label;
    private JComponent m_main;
    private JComponent m_info;
    private JComponent m_unit;
    /**
     * Created in initializeVariables; initializeControl calls read on it, initialize calls
     * addListener and terminate calls removeListener.
     */
    protected IStrategy m_strategy;
    /**
     * Holds the member path after extractMemberPath has converted it, or null when none is
     * configured.
     */
    private String m_memberPath = null;
    private IDAPopupMenu m_popupMenu;
    private String m_captionAnchor;
    /**
     * Kept so that terminateControl can remove exactly the listener it added.
     */
    private PopupMenuListenerAdapter m_popupmenuListenerAdapter;
    /**
     * Empty for method-bound controls; a one-element read-only list for variable-bound controls;
     * reset to empty in terminateVariables.
     */
    private Collection<IDAVariable> m_relatedVariables = Collections.emptyList();

    private String m_resourceKey = null;

    private Icon m_icon = null;
    private boolean m_iconOnly = false;

    private String m_updatingMode = null;
    private String m_updatingInterval = null;
    /**
     * Non-null only while an instruction is registered with m_variable, so terminateVariables
     * removes only what was really added.
     */
    private DARefreshInstruction m_refreshInstruction;

    protected IControlExceptionHandler m_errorHandler;
    /**
     * Boolean.parseBoolean gives false for a missing property and for any text other than "true"
     * in any letter case.
     */
    private boolean m_bLayoutOnValueChange;

    private class ViewConditionListener
        extends DAControlPolicyListener
    {
        /**
         * Hides or shows the whole panel, caption included, not just the main component.
         */
        public void visibleChanged(final boolean isVisible)
        {
            getComponent().setVisible(isVisible);
        }

        @Override
        public void enabledChanged(final boolean isEnabled)
        {
            // Read-only configuration wins: the main component stays disabled even when the policy
            // reports enabled.
            m_main.setEnabled(!getContext().getConfiguration().isReadOnly() && isEnabled);
        }
    }

    /**
     * Transparent container for the control's parts that can draw a rounded outline over them
     * while the popup menu is open.
     */
    private class DADefaultPanel
        extends JPanel
    {
        private static final long serialVersionUID = 1L;

        private boolean m_highlight = false;

        public DADefaultPanel()
        {
            setOpaque(false);
        }

        protected void setHighlight(final boolean active)
        {
            // Repaints only when the state really changes, so repeated calls with the same value
            // cost nothing.
            if (m_highlight != active)
            {
                m_highlight = active;
                repaint();
            }
        }

        @Override
        public void paint(final Graphics g)
        {
            // The highlight is drawn after the children so that it lies on top of them.
            super.paint(g);

            if (m_highlight)
            {
                drawHighlight(g);
            }
        }

        protected void drawHighlight(final Graphics g)
        {
            g.setColor(HIGHLIGHT_COLOR);
            // Two rounded outlines offset by one pixel thicken the edge; for a 100x30 panel they
            // are (0,1,98,27) and (1,0,96,29).
            g.drawRoundRect(0, 1, getWidth() - 2, getHeight() - 3, 10, 10);
            g.drawRoundRect(1, 0, getWidth() - 4, getHeight() - 1, 10, 10);
        }

    }

    /**
     * Last node that was read without error, set through setPreviousNode; subclasses can use it,
     * for example to restore the view.
     */
    protected IDANode m_previousNode = null;
    /**
     * Created only for wizard variables; otherwise it stays null and no info component is added.
     */
    private MDWInfoLabel m_infoLabel;
    private final StrategyFactory m_factory;
    /**
     * True from the end of initialize until terminate; write results that arrive outside this
     * window are ignored.
     */
    private boolean m_initialized;

    /**
     * Uses the shared exception handler and a new strategy factory; the second constructor lets
     * callers supply both.
     */
    PassiveControl()
    {
        this(ControlExceptionHandler.instance(), new StrategyFactory());
    }

    PassiveControl(final IControlExceptionHandler errorHandler, final StrategyFactory factory)
    {
        m_errorHandler = errorHandler;
        m_factory = factory;
    }

    @Override
    public void initialize(final IDAControlContext context)
    {
        // The border is chosen before super.initialize is called; wizard contexts get their own
        // border type.
        if (context instanceof IMDWControlContext)
        {
            m_border = new WizardControlBorder(this);
        }
        else
        {
            m_border = DAUtilFactory.getInstance().getControlBorder(this);
        }
        super.initialize(context);
        // The popup menu is opened on the whole panel, and the adapter highlights the panel while
        // the menu is active.
        final IDAPopupMenu l_popupMenu = getPopupMenu();
        if (l_popupMenu != null)
        {
            l_popupMenu.registerComponent(getComponent());
            m_popupmenuListenerAdapter = new PopupMenuListenerAdapter();
            l_popupMenu.addDAPopupMenuListener(m_popupmenuListenerAdapter);
        }
        // Needs m_strategy, which only initializeVariables sets in this class.
        m_strategy.addListener();
        m_bLayoutOnValueChange =
            Boolean.parseBoolean(context.getConfiguration().getProperties().get(PROP_LAYOUT_ON_VALUE_CHANGE));
        m_initialized = true;
    }

    @Override
    protected void initializeVariables()
    {
        super.initializeVariables();

        final Map<String, String> l_map = getContext().getConfiguration().getProperties();
        final String l_variableRef = l_map.get(PROP_VARIABLE_REF);
        // A missing VariableRef is logged, reported to the handler and then aborts initialization.
        if (l_variableRef == null)
        {
            LOG.log(Level.SEVERE, "No variableRef has been specified");
            m_errorHandler.logException(this, getContext(), "No variableRef has been specified");
            throw new IllegalArgumentException("No variableRef has been specified");
        }

        // Extracted first because every strategy factory method takes the member path.
        m_memberPath = extractMemberPath(l_map);
        if ((l_variableRef.endsWith(SUFFIX_METH_REG_ARGS))
            || (l_variableRef.endsWith(SUFFIX_METH_REG_RESULT)))
        {
            final String l_methodName =
                l_variableRef.substring(0, l_variableRef.indexOf("."));
            // Looks up the method by the name in front of the suffix; a method that cannot be
            // found aborts initialization like a missing variable.
            m_method = getContext().getDevice().getMethod(l_methodName);
            if (m_method == null)
            {
                final String l_errorText =
                    new StringBuilder("The method '").append(l_methodName).append(
                        "' could not be loaded.").toString();
                LOG.log(Level.SEVERE, l_errorText);
                m_errorHandler.logException(this, getContext(), l_errorText);

                throw new IllegalArgumentException(l_errorText);
            }

            // The argument suffix is tested first, so the result branch runs only when the
            // reference ends in ".MethodResult".
            if (l_variableRef.endsWith(SUFFIX_METH_REG_ARGS))
            {
                m_strategy =
                    m_factory.createMethodArgStrategy(this, m_memberPath,
                        getContext(), m_method, m_errorHandler);
            }
            else if (l_variableRef.endsWith(SUFFIX_METH_REG_RESULT))
            {
                m_strategy =
                    m_factory.createMethodResultStrategy(this, m_memberPath,
                        getContext(), m_method, m_errorHandler);
            }
        }
        else
        {
            // Without a method suffix the whole reference is the variable name.
            m_variable = getContext().getDevice().getVariable(l_variableRef);

            if (m_variable == null)
            {
                final String l_errorText =
                    new StringBuilder("The variable '").append(l_variableRef)
                        .append("' could not be loaded.").toString();
                LOG.log(Level.SEVERE, l_errorText);
                m_errorHandler.logException(this, getContext(), l_errorText);

                throw new IllegalArgumentException(l_errorText);
            }
            m_strategy =
                m_factory.createVariableStrategy(this, m_variable, m_memberPath,
                    getContext(), m_errorHandler);
            // Exposes the single bound variable through getRelatedVariables as a list that callers
            // cannot modify.
            final List<IDAVariable> l_tmp = new ArrayList<IDAVariable>();
            l_tmp.add(m_variable);
            m_relatedVariables = Collections.unmodifiableList(l_tmp);
        }

        m_updatingMode = l_map.get(PROP_UPDATING_MODE);
        // Method-bound controls skip this block, so an updating mode is neither checked nor
        // applied for them.
        if ((m_updatingMode != null) && (getVariable() != null))
        {
            // Mode names are compared without case, so "event" and "EVENT" both select event
            // refresh.
            if (m_updatingMode.equalsIgnoreCase("Event"))
            {
                m_refreshInstruction = DARefreshInstruction.EVENT;
                try
                {
                    m_variable.addRefreshInstruction(m_refreshInstruction);
                    LOG.log(Level.FINEST, "Updating mode is set to Event.");
                }
                catch (final DAInvalidTypeException e)
                {
                    // Cleared on failure so that terminateVariables does not try to remove an
                    // instruction that was never added; initialization goes on.
                    m_refreshInstruction = null;
                    LOG.log(Level.SEVERE, "Attribute is invalid.");
                    m_errorHandler.logException(this, getContext(),
                        "Attribute is invalid.", e);
                }
            }
            else if (m_updatingMode.equalsIgnoreCase("Timer"))
            {
                m_updatingInterval = l_map.get(PROP_UPDATING_INTERVAL);
                // Timer mode needs an interval; without one, initialization is aborted.
                if (m_updatingInterval == null)
                {
                    LOG.log(Level.SEVERE, "Updating mode Timer is set without specifying any Interval.");
                    m_refreshInstruction = null;
                    m_errorHandler.logException(this, getContext(),
                        "Updating mode Timer is set without specifying any Interval.");
                    throw new IllegalArgumentException("Updating mode Timer is set without specifying any Interval.");
                }
                // Integer.valueOf throws NumberFormatException for text that is not an integer;
                // "500" gives 500, which is passed to getCyclicInstance.
                final int l_interval = Integer.valueOf(m_updatingInterval);
                m_refreshInstruction = DARefreshInstruction.getCyclicInstance(l_interval);

                try
                {
                    m_variable.addRefreshInstruction(m_refreshInstruction);
                    LOG.log(Level.FINEST, "Updating mode is set to Timer.");
                }
                catch (final DAInvalidTypeException e)
                {
                    LOG.log(Level.SEVERE, "Attribute is invalid.");
                    m_refreshInstruction = null;
                    m_errorHandler.logException(this, getContext(),
                        "Attribute is invalid.", e);
                }
            }
            else
            {
                // Any mode other than Event or Timer aborts initialization.
                LOG.log(Level.SEVERE, "No updating mode has been specified.");
                m_refreshInstruction = null;
                m_errorHandler.logException(this, getContext(),
                    "No updating mode has been specified.");
                throw new IllegalArgumentException("No updating mode has been specified.");
            }
        }
        // The strategy's template node is checked against the subclass's checkType; a mismatch
        // aborts with a RuntimeException.
        if ((getVariable() != null) && !checkType(m_strategy.createTemplateNode()))
        {
            LOG.log(Level.SEVERE, "Variable is not compatible with Control type.");
            m_errorHandler.logException(this, getContext(), "RuntimeException",
                "Variable is not compatible with Control type.");
            throw new RuntimeException("Variable is not compatible with Control type.");
        }

    }

    @Override
    protected void initializeControl()
    {

        final Map<String, String> l_map = getContext().getConfiguration().getProperties();

        m_resourceKey = l_map.get(PROP_RESOURCE_KEY);

        // The resource key is required because the caption, tooltip, help id and on-screen help
        // are all looked up from it.
        if (m_resourceKey == null)
        {
            LOG.log(Level.SEVERE, "Missing attribute ResourceKey.");
            m_errorHandler.logException(this, getContext(),
                "Missing attribute ResourceKey.");
            throw new IllegalArgumentException("Missing attribute ResourceKey.");
        }

        final String l_iconResKey = l_map.get(PROP_ICON);
        if (l_iconResKey != null)
        {
            // The image key is the Icon property plus ".Icon", so "Logo" looks up "Logo.Icon"; a
            // missing image aborts initialization.
            final Image l_image =
                getContext().getResources().getImage(
                    new StringBuilder(l_iconResKey).append(".Icon").toString());
            if (l_image == null)
            {
                LOG.log(Level.SEVERE,
                    new StringBuilder("Missing image resource. The image could not be loaded. Resource key: ").append(l_iconResKey)
                        .toString());
                m_errorHandler.logException(this, getContext(),
                    "Missing image resource. The image could not be loaded.");
                throw new IllegalArgumentException("Missing image resource. The image could not be loaded.");
            }
            m_icon = new ImageIcon(l_image);

            // ShowOnlyIcon is read only when an icon was loaded, so without an icon m_iconOnly
            // stays false.
            final String l_iconOnly = l_map.get(PROP_SHOW_ONLY_ICON);
            if (l_iconOnly != null)
            {
                m_iconOnly = Boolean.parseBoolean(l_iconOnly);
            }
        }
        else
        {
            // A missing icon only logs a warning; the label then shows the caption alone.
            LOG.log(Level.WARNING, "Icon has to be specified.");
        }

        super.initializeControl();

        m_captionAnchor = getContext().getConfiguration().getProperties().get(PROP_CAPTION_ANCHOR);
        // An unknown anchor value falls back to "RIGHT"; null stays null, and null and RIGHT give
        // the same layout below.
        if ((m_captionAnchor != null)
            && (!m_captionAnchor.equalsIgnoreCase("LEFT"))
            && (!m_captionAnchor.equalsIgnoreCase("RIGHT")))
        {
            LOG.log(Level.WARNING, "Wrong Property Value");
            m_captionAnchor = "RIGHT";
        }

        // The label is built after the icon fields are set, because createLabelComponent reads
        // them.
        m_label = createLabelComponent();
        m_main = createMainComponent();
        m_info = createInfoComponent();
        m_unit = createUnitComponent();

        m_panel = new DADefaultPanel();

        m_panel.setBorder(m_border);
        // With LEFT, the main and info components come before the caption; otherwise the caption
        // comes first. The unit component is always last.
        if ((m_captionAnchor != null) && ("LEFT".equalsIgnoreCase(m_captionAnchor)))
        {
            m_panel.add(m_main);
            if (m_info != null)
            {
                m_panel.add(m_info);
            }
            m_panel.add(m_label);
        }
        else
        {
            m_panel.add(m_label);
            m_panel.add(m_main);
            if (m_info != null)
            {
                m_panel.add(m_info);
            }
        }
        if (m_unit != null)
        {
            m_panel.add(m_unit);
        }
        // Returns the cached menu when one already exists; otherwise it creates one and
        // initializes it with this control.
        m_popupMenu = createPopupMenu();
        if (m_popupMenu != null)
        {
            m_popupMenu.initialize(this);
        }
        // fireStates pushes the current policy states to the listeners just added, so visibility
        // and enabled state take effect at once.
        getPolicy().addControlPolicyListener(m_border.getControlPolicyListener());
        getPolicy().addControlPolicyListener(getControlPolicyListener());
        getPolicy().fireStates();

        setContextHelp(getComponent(), getOnScrHelp());
        setHelpID(getComponent(), getHelpId());
        final String l_toolTip = getToolTip();
        // Null or empty tooltips are skipped; a non-empty one is set on the panel and on every
        // nested JComponent.
        if ((l_toolTip != null) && !l_toolTip.isEmpty())
        {
                setToolTip(getComponent(),
                    l_toolTip);
        }
        // The first read comes last, so its result reaches components that already exist.
        m_strategy.read();
    }

    /**
     * Three cases: icon only, icon with caption, or caption only. m_iconOnly can be true only when
     * m_icon was loaded, so the first case never builds a label without an image.
     */
    protected JLabel createLabelComponent()
    {
        if (m_iconOnly)
        {
            m_label = new JLabel(m_icon);
        }
        else if (m_icon != null)
        {
            m_label = new JLabel(m_icon);
            m_label.setText(getCaption());
        }
        else
        {
            m_label = new JLabel(getCaption());
        }

        return m_label;
    }

    protected abstract JComponent createMainComponent();

    /**
     * Returns a new info label only for wizard variables; otherwise it returns m_infoLabel, which
     * is null unless it was set earlier.
     */
    protected JComponent createInfoComponent()
    {
        final IDAVariable l_variable = getVariable();
        if (l_variable instanceof IMDWVariable)
        {
            m_infoLabel = new MDWInfoLabel();
            m_infoLabel.initialize((IMDWVariable) l_variable);
        }

        return m_infoLabel;
    }

    /**
     * Default has no unit; subclasses override it to add a unit component after the other parts.
     */
    protected JComponent createUnitComponent()
    {
        return null;
    }

    /**
     * Uses the menu named by the PopupMenu property, or the system popup menu when the property is
     * missing; the result is cached in m_popupMenu.
     */
    protected IDAPopupMenu createPopupMenu()
    {
        if (m_popupMenu == null)
        {
            final String l_popupMenuIdent = getContext().getConfiguration().getProperties().get(PROP_POPUP_MENU);

            if (l_popupMenuIdent != null)
            {
                m_popupMenu = getContext().createPopupMenu(l_popupMenuIdent, true);
            }
            else
            {
                m_popupMenu = getContext().createSystemPopupMenu();
            }
        }

        return m_popupMenu;
    }

    /**
     * Stops the info label and the strategy listener before the base class terminates, then clears
     * m_initialized so later write results are ignored.
     */
    @Override
    public void terminate()
    {
        if (m_infoLabel != null)
        {
            m_infoLabel.terminate();
        }

        if (m_strategy != null)
        {
            m_strategy.removeListener();
        }
        super.terminate();
        m_initialized = false;
    }

    /**
     * Removes the policy listeners that initializeControl added, then unregisters and ends the
     * popup menu. m_popupMenu is set to null so that createPopupMenu builds a new one next time.
     */
    @Override
    protected void terminateControl()
    {
        getPolicy().removeControlPolicyListener(getControlPolicyListener());
        getPolicy().removeControlPolicyListener(m_border.getControlPolicyListener());

        if (m_popupMenu != null)
        {
            m_popupMenu.unregisterComponent(getComponent());
            m_popupMenu.removeDAPopupMenuListener(m_popupmenuListenerAdapter);
            m_popupMenu.terminate();
            m_popupMenu = null;
        }

        m_panel.remove(m_label);
        m_panel.remove(m_main);
        if (m_unit != null)
        {
            m_panel.remove(m_unit);
        }
        super.terminateControl();
    }

    @Override
    protected void terminateVariables()
    {
        // Related variables are cleared first; the refresh instruction is removed only if one was
        // registered.
        m_relatedVariables = Collections.emptyList();

        if (m_refreshInstruction != null)
        {
            try
            {
                m_variable.removeRefreshInstruction(m_refreshInstruction);
            }
            catch (final DAInvalidTypeException e)
            {
                LOG.log(Level.SEVERE, "Attribute is invalid.");
                m_errorHandler.logException(this, getContext(), "Attribute is invalid.", e);
            }
        }

        super.terminateVariables();
    }

    /**
     * Exception types are tested in this order, so the type and path cases are reported before the
     * general DAException case. On success the subclass view is updated and the node is
     * remembered.
     */
    public void handleReadResult(final IDANode result,
                                     final Exception ex)
    {
        if (ex != null)
        {
            if (ex instanceof DAInvalidTypeException)
            {
                LOG.log(Level.SEVERE, "Variable is not compatible with Control type.");
                m_errorHandler.logException(this, getContext(), getName(),
                    "Variable is not compatible with Control type.", ex);
            }
            else if (ex instanceof DAInvalidPathException)
            {
                LOG.log(Level.SEVERE, "Invalid path is specified.");
                m_errorHandler.logException(this, getContext(), getName(),
                    "Invalid path is specified.", ex);
            }
            else if (ex instanceof DAException)
            {
                LOG.log(Level.SEVERE, "Could not read variable value.");
                m_errorHandler.logException(this, getContext(), getName(),
                    "Could not read variable value.", ex);
            }
            else if ((Object) ex instanceof LazyNodeException)
            {
                if ((ex.getCause() != null) && ((Object) ex.getCause() instanceof SerializerException)
                    && ((ex.getCause().getCause()) != null))
                {
                    LOG.log(Level.SEVERE, "Could not read variable value.");
                    m_errorHandler.logException(this, getContext(), getName(),
                        "Could not read variable value.", ex.getCause().getCause());
                }
            }
            else
            {
                LOG.log(Level.SEVERE, "Read operation failed.");
                m_errorHandler.logException(this, getContext(), getName(), "Read operation failed.", ex);
            }
        }
        else
        {
            update(result);
            setPreviousNode(result);
        }
    }

    /**
     * Ignores results that arrive when the control is not initialized. On failure the subclass
     * first gets a chance to restore its previous value, then the error is reported by type as in
     * handleReadResult.
     */
    public void handleWriteResult(final DADownloadMode result,
                                  final Exception ex)
    {
        if (!m_initialized)
        {
            return;
        }

        if (ex != null)
        {
            setPreviousValue();
            if (ex instanceof DAInvalidTypeException)
            {
                LOG.log(Level.SEVERE, "Variable is not compatible with Control type.");
                m_errorHandler.logException(this, getContext(), getName(),
                    "Variable is not compatible with Control type.", ex);
            }
            else if (ex instanceof DAInvalidPathException)
            {
                LOG.log(Level.SEVERE, "Invalid path is specified.");
                m_errorHandler.logException(this, getContext(), getName(),
                    "Invalid path is specified.", ex);
            }
            else if (ex instanceof DAException)
            {
                LOG.log(Level.SEVERE, "Error writing back the variable value.");
                m_errorHandler.logException(this, getContext(), getName(),
                    "Error writing back the variable value.", ex);
            }
            else
            {
                LOG.log(Level.SEVERE, "Write operation failed.");
                m_errorHandler.logException(this, getContext(), getName(), "Write operation failed.", ex);
            }
        }
        else
        {
            layoutOnValueChange();
            final DADownloadMode l_modeAfter =
                getContext().getToolAccess().getDownloadMode();
            // Shows a dialog only for a switch from IMMEDIATE to ON_DEMAND: the given mode is
            // IMMEDIATE but the tool now reports ON_DEMAND. Any other pair of modes shows nothing.
            if (!l_modeAfter.equals(result)
                && result.equals(DADownloadMode.IMMEDIATE)
                && l_modeAfter.equals(DADownloadMode.ON_DEMAND))
            {
                MessageBox.showError(
                    getContext().getContainer(),
                    RES.getString("TOOL_TITLE_CHANGED_TO_DL_ON_DEMAND"),
                    RES.getString("TOOL_WRN_TC_SWITCHED_TO_DL_ON_DEMAND"));
            }
        }
    }

    /**
     * Called with each node that was read without error, before the node is stored as the previous
     * node.
     */
    public abstract void update(final IDANode node);

    /**
     * Hook called when a write fails; it does nothing here, and subclasses can override it to
     * revert their display.
     */
    protected void setPreviousValue()
    {

    }

    /**
     * Receives the strategy's template node during initializeVariables; returning false aborts
     * initialization.
     */
    public abstract boolean checkType(final IDANode node);

    /**
     * When the flag is set, the enclosing scroll pane's view is invalidated and the scroll pane is
     * revalidated so that size changes are applied; without an enclosing scroll pane or a view
     * nothing happens.
     */
    public void layoutOnValueChange()
    {
        if (m_bLayoutOnValueChange)
        {
            final JScrollPane l_scrollPane =
                (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class,
                                                                getComponent());
            if (l_scrollPane != null)
            {
                final Component l_view = l_scrollPane.getViewport().getView();
                if (l_view != null)
                {
                    l_view.invalidate();
                    l_scrollPane.validate();
                }
            }
        }
    }

    /**
     * Turns dots into slashes and drops square brackets, so "a.b[2].c" becomes "a/b[2]/c" and then
     * "a/b2/c"; null stays null.
     */
    private String extractMemberPath(final Map<String, String> properties)
    {
        String l_memberPath = properties.get(PROP_MEMBER_PATH);

        if (l_memberPath != null)
        {
            l_memberPath = l_memberPath.replace('.', '/');
            l_memberPath = l_memberPath.replace("[", "");
            l_memberPath = l_memberPath.replace("]", "");
        }
        return l_memberPath;
    }

    protected String getMemberPath()
    {
        return m_memberPath;
    }

    /**
     * Null until createPopupMenu has run in initializeControl, and again after terminateControl.
     */
    protected final IDAPopupMenu getPopupMenu()
    {
        return m_popupMenu;
    }

    public final void setPreviousNode(final IDANode node)
    {
        m_previousNode = node;
    }

    @Override
    public JComponent getComponent()
    {
        // Returns the panel, which is null until initializeControl has built it.
        return m_panel;
    }

    public Collection<IDAVariable> getRelatedVariables()
    {
        return m_relatedVariables;
    }

    /**
     * Returns a method policy only if m_method is already set when this is called; otherwise the
     * base class policy is used.
     */
    @Override
    protected DAControlPolicy createControlPolicy()
    {
        if (m_method != null)
        {
            return new DefaultMethodPolicy(m_method);
        }

        return super.createControlPolicy();
    }

    /**
     * initializeControl adds this listener and terminateControl removes it, so an override should
     * return the same object on every call for the removal to work.
     */
    protected DAControlPolicyListener getControlPolicyListener()
    {
        return m_viewConditionListener;
    }

    /**
     * Keeps the panel highlight in step with whether the popup menu is open.
     */
    private class PopupMenuListenerAdapter
        extends DAPopupMenuListener
    {
        public void popupMenuActive(final boolean active)
        {
            m_panel.setHighlight(active);
        }
    }

    /**
     * Builds a unit that shows only the given label: it has no number format, and both conversions
     * return the number unchanged.
     */
    protected DAUnit createUnit(final String unitLabel)
    {
        return new DAUnit()
        {
            public String getLabel()
            {
                return unitLabel;
            }

            public NumberFormat getNumberFormat()
            {
                return null;
            }

            public Number toDeviceValue(final Number presentationValue)
            {
                return presentationValue;
            }

            public Number toPresentationValue(final Number deviceValue)
            {
                return deviceValue;
            }
        };
    }

    protected IDAVariable getVariable()
    {
        return m_variable;
    }

    public JLabel getLabel()
    {
        return m_label;
    }

    protected abstract String getPrintValue();

    /**
     * Appends the caption and the subclass's print value to the buffer in the standard format of
     * PrintUtil.
     */
    public void buildPrintOutput(final StringBuffer outBuffer,
                                 final List<Image> images)
    {
        final String l_printValue = getPrintValue();
        PrintUtil.buildStandardContrib(outBuffer, getCaption(), l_printValue);
    }

    @Override
    public List<DAInfoDialogData> getInfoDialogData()
    {
        // Method-bound controls have no variable and supply no entries; variable-bound controls
        // supply one entry built on a new value node from the variable.
        if (m_variable == null)
        {
            return Collections.emptyList();
        }
        final IDANode l_node = m_variable.createValue();
        final DAInfoDialogData l_infoDialogData = new DAInfoDialogData(l_node);
        l_infoDialogData.setVariable(getVariable());
        l_infoDialogData.setCaption(getCaption());
        return Collections.singletonList(l_infoDialogData);
    }

    /**
     * The key is the resource key plus ".Caption", so "Speed" gives "Speed.Caption";
     * String.valueOf turns a null key into "null" instead of throwing.
     */
    protected String getCaption()
    {
        return getContext().getResources().getText(
            new StringBuilder(String.valueOf(m_resourceKey)).append(".Caption").toString());
    }

    /**
     * Same lookup scheme as getCaption, with the suffix ".ToolTip".
     */
    protected String getToolTip()
    {
        return getContext().getResources().getText(
            new StringBuilder(String.valueOf(m_resourceKey)).append(".ToolTip").toString());
    }

    /**
     * Same lookup scheme as getCaption, with the suffix ".HelpID".
     */
    protected String getHelpId()
    {
        return getContext().getResources().getText(
            new StringBuilder(String.valueOf(m_resourceKey)).append(".HelpID").toString());
    }

    /**
     * Same lookup scheme as getCaption, with the suffix ".OnScrHelp".
     */
    protected String getOnScrHelp()
    {
        return getContext().getResources().getText(
            new StringBuilder(String.valueOf(m_resourceKey)).append(".OnScrHelp").toString());
    }

    /**
     * Depth-first: nested JComponents get the tooltip before their parent; children that are not
     * JComponents are skipped.
     */
    private void setToolTip(final JComponent component, final String toolTip)
    {
        for (final Component l_innerComponent : component.getComponents())
        {
            if (l_innerComponent instanceof JComponent)
            {
                setToolTip((JComponent) l_innerComponent, toolTip);
            }
        }
        component.setToolTipText(toolTip);
    }
}
