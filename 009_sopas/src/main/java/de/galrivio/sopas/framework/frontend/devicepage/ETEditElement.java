/*
 * Provides the abstract Swing panel that every device-page edit element builds on: it binds one
 * device parameter to a control, keeps its status display current and writes user input back.
 * extractValuesFromArguments copies the named arguments into fields such as device, parameter
 * name, caption, help, update mode, user levels and read-only flag. initialize reads those fields,
 * so that call comes first; it then picks a layout, registers the condition listener, hooks
 * communicator and device listeners and builds the popup menu and on-screen help, and terminate
 * releases the same pieces. Parameter, condition, online and replay callbacks all end in updating
 * the two status providers, while value changes reach the subclass through updateValue. Writes go
 * through a SetValueToParameterAction, and helper methods convert between display strings and
 * scalar, struct, array and bitset parameter values.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.integration.internal.action.IInternalAction;
import de.galrivio.sopas.device.integration.internal.action.InternalActionWrapper;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.BitsetHelper;
import de.galrivio.sopas.framework.common.CommunicatorListenerAdapter;
import de.galrivio.sopas.framework.common.DeviceListenerAdapter;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IParameterListener;
import de.galrivio.sopas.framework.common.IStatusProvider;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.TypeCode;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.menuparser.MenuInfo;
import de.galrivio.sopas.framework.core.paramhelper.IParameterInfo;
import de.galrivio.sopas.framework.core.paramhelper.ParameterInfo;
import de.galrivio.sopas.framework.core.uddinfo.IUDDInfo;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.actions.SetValueToParameterAction;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IContextAware;
import de.galrivio.sopas.framework.frontend.context.IDeviceContext;
import de.galrivio.sopas.framework.frontend.context.IEditElementContext;
import de.galrivio.sopas.framework.frontend.devicepage.controlstate.ControlState;
import de.galrivio.sopas.framework.frontend.devicepage.controlstate.IControlStateProvider;
import de.galrivio.sopas.framework.frontend.devicepage.layout.EditElementLayout2;
import de.galrivio.sopas.framework.frontend.devicepage.layout.PageGridBagLayout;
import de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment.ILabelAlignmentHelper;
import de.galrivio.sopas.framework.frontend.devicepage.paramhelper.IParameterInfoProvider;
import de.galrivio.sopas.framework.frontend.help.OnlineHelpSnippetManager;
import de.galrivio.sopas.framework.frontend.interfaces.IEditElement;
import de.galrivio.sopas.framework.frontend.interfaces.IEditElementStatus;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IOSHProvider;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.menu.ETPopupMenu;
import de.galrivio.sopas.framework.frontend.menu.IMenuInfo;
import de.galrivio.sopas.framework.frontend.menu.MenuBuilder;
import de.galrivio.sopas.framework.frontend.menu.actiondecorator.IActionDecoratorFactory;
import de.galrivio.sopas.framework.frontend.menu.popup.PopupAdapter;
import de.galrivio.sopas.framework.frontend.menu.visibility.EditElementPolicyFactory;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Subclasses supply the actual control through the abstract methods for value display, saving,
 * enabling and grid size; this class owns the shared wiring around them.
 */
public abstract class ETEditElement extends JPanel implements IEditElement,
        IParameterListener, FocusListener, IParameterInfoProvider,
        IOSHProvider, IContextAware, IEditElementContext,
		IControlStateProvider
{
    /**
     * Masking with 0x80ffffff keeps the red, green and blue bytes and leaves only the top bit of
     * alpha, so an opaque theme colour with alpha 0xff becomes alpha 0x80, roughly half
     * transparent, letting the outline show what lies underneath.
     */
    private static final Color HIGHLIGHT_COLOR = new Color(
            UIManager.getColor("textHighlight").getRGB() & 0x80ffffff, true);

    /**
     * The value is read as text and parsed as an int in extractValuesFromArguments; a missing or
     * non-numeric value falls back to -1, which switches the zero-width-space wrapping off.
     */
    public static final String KEY_CHARACTER_WRAPPING = "KEY_CHARACTER_WRAPPING";

    /**
     * Created and registered in initialize only when a device is present, and removed from that
     * device again in terminate.
     */
    private InnerDeviceListener m_deviceListener;

    /**
     * Supplies a fixed context instead of one derived from the mouse event, so every popup opened
     * on the element works on the element itself.
     */
    private static class EditElementPopupAdapter extends PopupAdapter
    {
        /**
         * Set to the owning edit element in initPopupMenu and reset to null in terminatePopupMenu
         * so the adapter no longer refers to a terminated element.
         */
        private IContext m_context;

        public EditElementPopupAdapter(ETPopupMenu menu)
        {
            super(menu);   
        }
        
        public void setContext(IContext context)
        {
            m_context = context;
        }
        
        protected IContext getPopupContext(MouseEvent e)
        {
            return m_context;
        }
    }
    
    /**
     * Shows the highlight outline for as long as the popup menu is open; both the cancel and the
     * hide callback clear it, so either way of closing removes the outline.
     */
    private class PopupMenuListenerAdapter implements PopupMenuListener
    {
        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
            setHighlight(true);
        }

        public void popupMenuCanceled(PopupMenuEvent e)
        {
            setHighlight(false);
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            setHighlight(false);
        }
    }
    
    /**
     * Wraps each popup menu action so the element is outlined while the action runs, which shows
     * the user which element the action is working on.
     */
    private static class HighlightActionDecoratorFactory implements
            IActionDecoratorFactory
    {

        private ETEditElement m_editElement;

        /**
         * terminate walks this list, detaches each entry from the edit element and then empties
         * it.
         */
        private List<Object> m_decorators;

        /**
         * Each wrapper holds its own reference to the edit element; once that reference is null,
         * actionPerformed returns without running the wrapped action.
         */
        private static class Decorator extends InternalActionWrapper
        {

            private ETEditElement m_editElement;

            public Decorator(Action action)
            {
                super(action);
            }

            public void setEditElement(ETEditElement editElement)
            {
                m_editElement = editElement;
            }

            public void actionPerformed(ActionEvent e)
            {
                if (m_editElement != null)
                {
                    // The highlight is switched on before the wrapped action and switched off in
                    // the finally block, so an exception from the action cannot leave the outline
                    // on screen.
                    m_editElement.setHighlight(true);
                    try
                    {
                        getAction().actionPerformed(e);
                    }
                    finally
                    {
                        m_editElement.setHighlight(false);
                    }
                }
            }
        };


        public HighlightActionDecoratorFactory(ETEditElement editElement)
        {
            m_editElement = editElement;
            m_decorators = new ArrayList<Object>();
        }

        /**
         * Dropping the element reference here means decorators created afterwards by addDecorator
         * carry no element and do nothing when triggered.
         */
        public void terminate()
        {
            m_editElement = null;

            Iterator i = m_decorators.iterator();
            while (i.hasNext())
            {
                Decorator l_decorator = (Decorator) i.next();
                l_decorator.setEditElement(null);
            }
            m_decorators.clear();
        }

        /**
         * Each call builds a new wrapper bound to whatever element the factory holds at that
         * moment.
         */
        public IInternalAction addDecorator(IInternalAction action)
        {
            Decorator l_decorator = new Decorator(action);
            l_decorator.setEditElement(m_editElement);
            return l_decorator;
        }
    };


    /**
     * Built in initialize from onScrHelpTxt and left null when that text is null or blank;
     * terminate terminates it if it is a view element.
     */
    protected Component m_onScrHelp = null;

    private static final Logger LOG = Logger.getLogger(ETEditElement.class
            .getName());

    public static final Color inactiveBackground = new Color(242, 247, 250);

    public static final Color inactiveForeground = new Color(132, 133, 137);

    public static final Color activeBackground = Color.WHITE;

    public static final Color activeForeground = Color.BLACK;

    protected JLabel captionLabel = null;

    /**
     * Named configuration values; extractValuesFromArguments, initPopupMenu and getParameterNames
     * read from it, so it must be set before those run.
     */
    protected INamedValues arguments = null;

    protected INamedValues results = null;

    /**
     * Assigned by setDevice or extractValuesFromArguments and set to null by terminate; most
     * listener, condition and write paths are skipped or fail while it is null.
     */
    protected IDeviceObject device = null;

    /**
     * The parameter that setParamValue writes, registerAsListener subscribes to and the type-code
     * helpers inspect.
     */
    protected IDeviceParameter parameter = null;

    /**
     * getCurrentHelpID falls back to this view, and layoutOnValueChange uses it to find the panel
     * and scroll pane to lay out again.
     */
    public IViewElement parentView = null;

    //parameter name (if more parameters are available i don't know, what to do)
    protected String name = "";

    //label
    protected String label = "";

    /**
     * setHelpID may prefix this with the device's HelpContext; a null value makes getCurrentHelpID
     * ask the parent view instead.
     */
    protected String helpID = "";
    
    /**
     * Text for on-screen help; initialize only builds a help component when it has non-blank
     * content.
     */
    protected String onScrHelpTxt = "";

    protected String caption = "";

    //for tooltip
    protected String toolTip = "";

    protected ViewController viewController = null;

    protected int labelSize = 0;

    /**
     * Read from the argument key "KEY_CONDITION", which is a different string from the
     * KEY_CONDITIONS constant below; registerConditions only subscribes when this and the device
     * are set.
     */
    protected String conditionName = null;

    protected String enableCondiName = null;

    /**
     * Both user levels come straight from the arguments and stay null when those keys are missing.
     */
    protected UserLevel minUserLevel = null;

    protected UserLevel maxUserLevel = null;

    /**
     * Derived from the update mode name and refresh rate in extractValuesFromArguments and passed
     * along when the element registers as a parameter listener.
     */
    protected RefreshMode updateMode;

    protected Long refreshingRate = null;

    /**
     * Created once and reused, so the remove-then-add in registerConditions finds the same
     * instance and the element stays registered only once.
     */
    protected IConditionListener conditionListener = null;

    /**
     * Kept apart from Swing's own focus listeners because addFocusListener is overridden; only the
     * notify methods below call these listeners.
     */
    protected ArrayList<FocusListener> focusListeners = null;

    /**
     * Mirrors the value given to setEnabled; isEnabled returns this field instead of Swing's
     * enabled flag.
     */
    protected boolean isEnabled = true;

    /**
     * Set from KEY_READONLY and forced to true by checkWritePermission when the user level is too
     * low for a parameter.
     */
    protected boolean readonly;

    /**
     * Holds the layout chosen in initialize; extractValuesFromArguments stores whatever value it
     * has at that moment under KEY_LAYOUTMANAGER when that key is empty.
     */
    protected LayoutManager layout = null;

    protected LayoutManager m_eeLayoutHelper;

    protected GridBagConstraints m_gbc = null;
    
    public static final String KEY_MIN_USERLEVEL = "KEY_MIN_USERLEVEL";

    public static final String KEY_MAX_USERLEVEL = "KEY_MAX_USERLEVEL";

    public static final String KEY_CONDITIONS = "KEY_CONDITIONS";

    protected static final String KEY_ENABLE_CONDITION = "KEY_ENABLE_CONDITION";

    /**
     * Names the bound parameter in the arguments; setParamValue uses the literal "KEY_PARAMETER"
     * instead when it fills the write action's arguments, so the two keys must not be confused.
     */
    public static final String KEY_PARAMETER = "Parameter_DeviceParameter";

    public static final String KEY_PARAMETERS = "KEY_PARAMETERS";

    public static final String KEY_ARRAYINDEX = "KEY_ARRAYINDEX";

    public static final String KEY_UNITSELECTOR = "KEY_UNITSELECTOR";

    public static final String KEY_CAPTION = "KEY_CAPTION";

    /**
     * The value is one of the names "cyclic", "timer" or "event"; any other name gives no refresh,
     * as extractValuesFromArguments shows.
     */
    public static final String KEY_UPDATE_MODE = "Parameter_UpdateMode";

    /**
     * Must hold a Long, because it is cast to Long when read; a missing or non-positive rate rules
     * out the cyclic and timer modes.
     */
    public static final String KEY_REFRESHINGRATE = "Parameter_UpdateInterval";

    public static final String KEY_HELPID = "KEY_HELPID";

    public static final String KEY_TOOLTIP = "KEY_TOOLTIP";

    /**
     * Read by createEditElementInfos and paired with the single parameter name; the parameter-list
     * form gets no location.
     */
    public static final String KEY_LOCATION = "Parameter_Location";

    public static final String KEY_READONLY = "KEY_READONLY";

    public static final String KEY_LAYOUTMANAGER = "KEY_LAYOUTMANAGER";

    public static final String KEY_HBIT = "KEY_HBIT";

    public static final String KEY_LBIT = "KEY_LBIT";

    public static final String KEY_GRIDBAGCONSTRAINTS = "KEY_GRIDBAGCONSTRAINTS";

    public static final Color ERROR_LABEL_COLOR = Color.red;

    public static double xWeight = 1.0;

    /**
     * This provider and statusProvider are asked to update on every condition, parameter state,
     * online and replay change, and both are terminated and cleared in terminate.
     */
    protected StatusProvider parameterStatusProvider;

    protected IStatusProvider statusProvider;

    private InnerCommunicationListener m_communicationListener;

    /**
     * Mirrors the state of the configured condition; registerConditions sets it at start and the
     * condition listener keeps it current.
     */
    protected boolean basicallyEnabled = true;

    protected ETPopupMenu popupMenu;

    protected EditElementPopupAdapter popupAdapter;
		
    /**
     * Character count after which insertZeroWidthSpaces inserts a break point; -1, the fallback,
     * leaves text unchanged.
     */
    protected int characterWrapping;
    
    /**
     * setParentContext casts the given context to IDeviceContext, so passing any other context
     * type throws ClassCastException; getUDDInfo depends on this being set.
     */
    private IDeviceContext m_parentContext;

    /**
     * Names an extra menu definition whose items initPopupMenu appends to the popup menu.
     */
    private static final String KEY_MENU_EXTENSION = "KEY_MENU_EXTENSION";

    public static final String KEY_ONSCRHELP = "KEY_ONSCRHELP";
    
    /**
     * Must hold a Boolean; when true, layoutOnValueChange schedules a new layout of the
     * surrounding page.
     */
    public static final String KEY_LAYOUT_ON_VALUE_CHANGE = "KEY_LAYOUT_ON_VALUE_CHANGE";
    
    private boolean m_highlight = false;

    private PopupMenuListenerAdapter m_popupListenerAdapter;

    private boolean m_bLayoutOnValueChange = false;

    /**
     * True only between the end of initialize and the next terminate.
     */
    private boolean m_bInitialized;

    
    /**
     * Starts as STATUS_NORMAL; setControlState changes it and publishes the change to property
     * listeners.
     */
    private ControlState m_controlState = ControlState.STATUS_NORMAL;
    private ILabelAlignmentHelper m_alignmentHelper;
    
    /**
     * Filled on the first getParameterInfo call and reused afterwards, so later changes to the
     * arguments are not reflected.
     */
    private ParameterInfo[] m_defaultInfo;

    public void setAlignmentHelper(ILabelAlignmentHelper alignmentHelper) {
        m_alignmentHelper= alignmentHelper; 
    }
    public ILabelAlignmentHelper getAlignmentHelper()
    {
        return m_alignmentHelper;
    }
    
    /**
     * Repaints only on an actual change, so repeated calls with the same flag cause no extra
     * painting.
     */
    protected void setHighlight(boolean active)
    {
        if (m_highlight != active)
        {
            m_highlight = active;
            repaint();
        }
    }

    protected boolean getHighlight()
    {
        return m_highlight;
    }

    public void paint(Graphics g)
    {
        // The outline is painted after the normal painting so it lies on top of the child
        // components.
        super.paint(g);

        if (getHighlight())
        {
            drawHighlight(g);
        }
    }

    protected void drawHighlight(Graphics g)
    {
        // Two rounded rectangles, each shifted by one pixel, give a doubled line; for a 100x30
        // element the first spans x 0 to 98 and y 1 to 28, the second x 1 to 97 and y 0 to 29,
        // both with corner arcs of 10.
        g.setColor(HIGHLIGHT_COLOR);
        g.drawRoundRect(0,
                        1, 
                        getWidth() - 2,
                        getHeight() - 3,
                        10,
                        10);            
        g.drawRoundRect(1,
                        0, 
                        getWidth() - 4,
                        getHeight() - 1,
                        10,
                        10);           
    }

    /**
     * Creates a new instance of ETEditElement
     */
    public ETEditElement()
    {
        // The identity hash code lets create, initialize and terminate log lines for the same
        // instance be matched; nothing is built unless FINE logging is on.
        if (LOG.isLoggable(Level.FINE))
        {
            LOG.log(Level.FINE, "EditElement created:"
                    + System.identityHashCode(this) + " "
                    + this.getClass().getName());
        }
    }
    
    public void setParentContext(IContext parentContext)
    {
        m_parentContext = (IDeviceContext) parentContext;
    }
    
    /**
     * The element serves as its own context because it implements IEditElementContext.
     */
    public IContext getContext()
    {
        return this;
    }


    public void initialize()
    {
    	if (LOG.isLoggable(Level.FINE)){
    		LOG.log(Level.FINE, "EditElement initialize: " + System.identityHashCode(this) 
    					   + " " + this.getClass().getName());
    	}
    	// In a grid-bag device group the element gets an EditElementLayout2 of its own; the
    	// children are removed and added again so the new layout manager is told about each one as
    	// it is added.
    	if (m_parentContext instanceof DeviceGroup && "GRIDBAGLAYOUT"
                .equals(((DeviceGroup) m_parentContext).getLayoutName()))
        {
            Component l_comps[] = this.getComponents();
            this.removeAll();

            layout = new EditElementLayout2();
            this.setLayout(layout);

            for (int i = 0; i < l_comps.length; i++)
            {
                this.add(l_comps[i]);
            }
        }
        else
        {
            // Any other parent gets the layout that the shared repository of DeviceGroup picks for
            // this element.
            layout = DeviceGroup.getLayoutRepository().getEELayout(this);

            this.setLayout(layout);
        }

    	// Needs device and conditionName already set, so extractValuesFromArguments or setDevice
    	// must have run before.
    	registerConditions();
    
        // Without a device no communicator or device listener is registered, and the status
        // providers then only react to parameter and condition changes.
        if (device != null)
        {
            this.m_communicationListener = new InnerCommunicationListener();
            device.addCommunicatorListener(m_communicationListener);
    
            this.m_deviceListener = new InnerDeviceListener();
            device.addDeviceListener(m_deviceListener);
        }

        if (getDevice() != null)
        {
            initPopupMenu();
        
        }
        

        // A tooltip argument that was empty has already been turned into null, which clears the
        // tooltip instead of showing an empty one.
        setToolTipText(toolTip);
        //check for onscreenhelp content
        if (onScrHelpTxt != null && onScrHelpTxt.trim().length() != 0)
        {
            m_onScrHelp = OnlineHelpSnippetManager.getInstance().createOnScrHelpWText(onScrHelpTxt,device);
        }
        else
        {
            m_onScrHelp = null; 
        }
    	m_bInitialized = true; 
    }
    

    public boolean isInitialized()
    {
        return m_bInitialized;
    }

    private HighlightActionDecoratorFactory m_decoratorFactory;
    
    /**
     * Builds the popup menu only once, from the "EditElementPopupMenu" definition of the current
     * layout; without that definition neither a menu nor a mouse adapter is created.
     */
    protected void initPopupMenu()
    {
        // A new factory is created on each call; terminatePopupMenu terminates it first so its
        // decorators stop touching this element.
        m_decoratorFactory = new HighlightActionDecoratorFactory(this);
        
        if (popupMenu == null)
        {
            ViewController l_vc = AppContext.getBean(
                    "ViewControllerHost", ViewControllerHost.class)
                    .getViewController();
            ILayout l_layout = null;
    
            // The layout stays null when no view controller exists, and the menu lookup then gets
            // a null layout.
            if (l_vc != null)
                l_layout = l_vc.getLayout();
            MenuInfo l_menuInfo = 
                    FrontendResources.getMenuInfo(l_layout,
                                                  "EditElementPopupMenu");
    
            if (l_menuInfo != null)
            {
                popupMenu = MenuBuilder.buildETPopupMenu(l_menuInfo);
                popupMenu.initialize(getDevice(), this, 
                                     new EditElementPolicyFactory(popupMenu),
                                     m_decoratorFactory);
                m_popupListenerAdapter = new PopupMenuListenerAdapter();
                popupMenu.addPopupMenuListener(m_popupListenerAdapter);

                // getArguments must not be null here; the extension menu is looked up by device,
                // not by layout, and its items are added only when both the definition and the
                // built items exist.
                String l_extMenuIdent = 
                    (String) getArguments().getValue(KEY_MENU_EXTENSION);
                if (l_extMenuIdent != null)
                {
                    IMenuInfo l_extMenuInfo = 
                        FrontendResources.getMenuInfo(this.device,
                                                      l_extMenuIdent);
                    if (l_extMenuInfo != null)
                    {
                        JComponent[] l_extItems = 
                            MenuBuilder.buildMenuItems(l_extMenuInfo);
                        if (l_extItems != null)
                            popupMenu.setExtendedItems(l_extItems);
                    }
                }
            }
        }
        // The mouse adapter is attached only once and only when a menu exists, so repeated calls
        // never stack mouse listeners.
        if (popupAdapter == null && this.popupMenu != null)
        {
            this.popupAdapter = new EditElementPopupAdapter(this.popupMenu);
            this.popupAdapter.setContext(this);
            addMouseListener(this.popupAdapter);
        }
    }
    
    /**
     * Teardown order: the decorator factory is terminated first so running decorators stop
     * referring to the element, then the mouse adapter is detached, then the popup listener is
     * removed before the menu itself is terminated.
     */
    protected void terminatePopupMenu()
    {
        if (m_decoratorFactory != null)
        {
            m_decoratorFactory.terminate();
            m_decoratorFactory = null;
        }
        
        if (popupAdapter != null)
        {
            removeMouseListener(this.popupAdapter);
            this.popupAdapter.setContext(null);
            this.popupAdapter = null;
        }
    
        if (this.popupMenu != null)
        {
            if (m_popupListenerAdapter != null)
            {
                popupMenu.removePopupMenuListener(m_popupListenerAdapter);
                m_popupListenerAdapter = null;
            }
            this.popupMenu.terminate();
            this.popupMenu = null;        
        }
    
    }

    /**
     * Builds an XML header with the escaped label as caption; with a null label the result is just
     * "<Header></Header>".
     */
    protected String getXMLHeader()
    {
        StringBuffer l_xmlBuffer = new StringBuffer();
        l_xmlBuffer.append("<Header>");

        String l_label = getLabel();
        if (l_label != null)
        {
            l_xmlBuffer.append("<Caption>");
            l_xmlBuffer.append(StringHelper.escapeXML(l_label));
            l_xmlBuffer.append("</Caption>");
        }
        l_xmlBuffer.append("</Header>");
        return l_xmlBuffer.toString();
    }


    /**
     * Subscribes the element to its named device condition and copies the condition's current
     * state into basicallyEnabled, then refreshes both status providers so the display matches at
     * once.
     */
    protected void registerConditions()
    {
        if (conditionListener == null)
        {
            conditionListener = new IConditionListener()
            {

                public void conditionChanged(String condition, boolean newState)
                {
                    // Every condition change is logged at INFO with the condition name and its new
                    // state.
                    LOG.log(Level.INFO, "cond=" + condition + " state="
                            + newState);

                    basicallyEnabled = newState;
                    if (parameterStatusProvider != null)
                    {
                        parameterStatusProvider.update();
                    }

                    if (statusProvider != null)
                    {
                        statusProvider.update();
                    }

                }

            };
        }

        if (device != null && conditionName != null)
        {
            ICondition l_condition = device.getCondition(conditionName);

            // Removing before adding keeps exactly one registration even when this method runs
            // more than once for the same condition.
            l_condition.removeConditionListener(conditionListener);
            l_condition.addConditionListener(conditionListener);
            basicallyEnabled = l_condition.getState();
            if (parameterStatusProvider != null)
            {
                parameterStatusProvider.update();
            }

            if (statusProvider != null)
            {
                statusProvider.update();
            }
        }
    }

    /**
     * An empty string is returned as it is; only a null help ID defers to the parent view, which
     * must then be set.
     */
    public String getCurrentHelpID()
    {
        if (helpID != null)
            return helpID;
        else
            return parentView.getCurrentHelpID();
    }

    public void setDevice(IDeviceObject deviceObject)
    {
        device = deviceObject;
    }

    public abstract void addActionListener(ActionListener actionListener);

    protected abstract void saveValue();

    /**
     * Does nothing unless KEY_LAYOUT_ON_VALUE_CHANGE was true. The work is queued on the event
     * thread so it runs after the current event; it invalidates the parent of the parent view only
     * when that parent uses a PageGridBagLayout, then validates the nearest enclosing scroll pane.
     */
    protected void layoutOnValueChange()
    {
        if (m_bLayoutOnValueChange)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (parentView instanceof Component)
                    {
                        Container l_panel = ((Component) parentView).getParent();
                        if (l_panel != null && l_panel.getLayout() instanceof PageGridBagLayout)
                            l_panel.invalidate();                            
                    }
                    Component l_scrollPane = SwingUtilities.getAncestorOfClass(
                            JScrollPane.class, (Component) parentView);
                    if (l_scrollPane != null)
                        l_scrollPane.validate();
                }
            });            
        }
    }

    public void setParentView(IViewElement parentView)
    {
        this.parentView = parentView;
    }

    public IViewElement getParentView()
    {
        return parentView;
    }

    /**
     * Called by valueChanged with the parameter's new value; the subclass shows it in its control.
     */
    protected abstract void updateValue(Object newValue);

    /**
     * Releases everything initialize set up, in an order that matters: status providers go first
     * so later callbacks find nothing to update, and the condition listener is removed while
     * device is still set because the condition is looked up through it.
     */
    public void terminate()
    {
    	if (LOG.isLoggable(Level.FINE)){
    		LOG.log(Level.FINE, "EditElement terminate: " + System.identityHashCode(this) 
    					   + " " + this.getClass().getName());
    	}

        if (parameterStatusProvider != null)
        {
            parameterStatusProvider.terminate();
            parameterStatusProvider = null;
        }
        if (statusProvider != null)
        {
            statusProvider.terminate();
            statusProvider = null;
        }

        // This step needs device to be non-null whenever conditionName is set, since the device is
        // only cleared further down.
        if (conditionName != null && conditionListener != null)
        {
            device.getCondition(conditionName).removeConditionListener(
                    conditionListener);
        }
        
        if (device != null)
        {
            if (m_communicationListener != null)
            {
                device.removeCommunicatorListener(m_communicationListener);
            }
            if (m_deviceListener != null)
            {
                device.removeDeviceListener(m_deviceListener);
            }
            device = null;
        }

        terminatePopupMenu();

        //terminate onScrHelp
        if (m_onScrHelp instanceof IViewElement)
        {
            ((IViewElement)m_onScrHelp).terminate();
        }
        m_onScrHelp = null;
        
    	// Removing the children and the layout leaves the panel empty, and initialize would have
    	// to run again before the element is usable.
    	removeAll();
    	setLayout(null);
    	layout = null;
    	parentView = null;
        m_parentContext = null;
        m_bInitialized = false;
        viewController = null;
    }

    public void setEnvironment()
    {
    }

    public INamedValues getArguments()
    {
        return arguments;
    }

    public void setArguments(INamedValues arguments)
    {
        this.arguments = arguments;
    }

    public INamedValues getResults()
    {
        return results;
    }

    //IParameterListener implementation
    public Dimension getDimension()
    {
        return getPreferredSize();
    }

    /**
     * The source is not checked; every value change is passed to the subclass.
     */
    public void valueChanged(Object source, Object newValue)
    {
        updateValue(newValue);
    }

    /**
     * This and the four state callbacks below ignore the flag they receive and only ask both
     * status providers to update.
     */
    public void modifiedStateChanged(Object modifiedParameter,
            boolean isModified)
    {
        if (parameterStatusProvider != null)
        {
            parameterStatusProvider.update();
        }

        if (statusProvider != null)
        {
            statusProvider.update();
        }
    }

    public void consistentStateChanged(Object modifiedParameter,
            boolean isConsistent)
    {
        if (parameterStatusProvider != null)
        {
            parameterStatusProvider.update();
        }

        if (statusProvider != null)
        {
            statusProvider.update();
        }
    }

    public void syncStateChanged(Object modifiedParameter,
            boolean isSynchronized)
    {
        if (parameterStatusProvider != null)
        {
            parameterStatusProvider.update();
        }

        if (statusProvider != null)
        {
            statusProvider.update();
        }
    }

    public void replayActiveStateChanged(Object src, boolean enabled)
    {
        if (parameterStatusProvider != null)
        {
            parameterStatusProvider.update();
        }

        if (statusProvider != null)
        {
            statusProvider.update();
        }
    }

    public void availableStateChanged(Object src, boolean isAvailable)
    {
        if (parameterStatusProvider != null)
        {
            parameterStatusProvider.update();
        }

        if (statusProvider != null)
        {
            statusProvider.update();
        }
    }

    // end IParameterListener implementation 

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return this.label;
    }

    public void setLabelSize(int size)
    {
        labelSize = size;
    }

    public int getLabelSize()
    {
        return labelSize;
    }

    /**
     * A null argument set is replaced by a fresh one, and a new empty parent is always attached,
     * replacing any parent the caller had set. Device, parameter and value are stored under
     * literal keys, and the result is whatever the action's execute returns.
     */
    protected boolean setParamValue(Object value, INamedValues actionArgs)
    {
        if (actionArgs == null)
            actionArgs = new NamedValues();

        INamedValues l_parent = new NamedValues();

        actionArgs.setParent(l_parent);

        SetValueToParameterAction l_setValToParamAction = new SetValueToParameterAction();
        actionArgs.setValue("KEY_DEVICE", device);
        actionArgs.setValue("KEY_PARAMETER", parameter);
        actionArgs.setValue("KEY_VALUE", value);
        l_setValToParamAction.setArguments(actionArgs);

        return l_setValToParamAction.execute();
    }

    protected boolean setParamValue(Object value)
    {
        return setParamValue(value, null);
    }

    /**
     * Turns an edited value into the object the parameter expects, based on its TypeCode and its
     * array, struct and XByte flags. param must not be null, and a missing TypeCode gives null. A
     * String for a scalar type is converted by TypeCode.stringToValue, which may throw for
     * unparsable text.
     */
    protected Object getTypeRelatedObject(Object value, IDeviceParameter param,
                                          String location, Integer arrayIndex)
            throws NumberFormatException, ArithmeticException
    {
        Object l_returnValue = null;
        int l_typeCode = -1;
        Boolean l_isArray = null; // ArrayType.IsArray
        Boolean l_isStruct = null; // Struct.IsStruct
        Boolean l_isXByte = null; // XByte.isXByte

        Integer l_parameterType = (Integer)param.getProperty(null,
                                                             "TypeCode");

        l_isArray = (Boolean)param.getProperty(null,
                                               "ArrayType.IsArray");
        // The struct flag is only read when the array flag is missing or true, and the XByte flag
        // only when it is false, so exactly one of these two stays null.
        if(l_isArray == null || l_isArray) { // it is an array or neither an
            // array nor byteset
            l_isStruct = (Boolean)param.getProperty(null,
                                                    "Struct.IsStruct");
        }
        else { // no array
            l_isXByte = (Boolean)param.getProperty(null,
                                                   "XByte.IsXByte");
        }

        if(l_parameterType != null) {
            l_typeCode = l_parameterType.intValue();
            if(TypeCode.isString(l_typeCode)) {
                l_returnValue = value;
            }
            else if(TypeCode.isScalar(l_typeCode)) {
                // A value that is not a String is assumed to be of the right type already and is
                // passed through.
                if(value instanceof String) {
                    l_returnValue = TypeCode.stringToValue((String)value,
                                                           l_typeCode);
                }
                else {
                    l_returnValue = value;
                }
            }

            // The branches below replace any value converted above. Type codes BOOL, ENUM8 and
            // ENUM16 pass the value through unchanged.
            if(TypeCode.BOOL == l_typeCode) {
                l_returnValue = value;
            }
            else if((l_isXByte != null) && l_isXByte.booleanValue()) {
                // For XByte and struct parameters the whole top-level map is returned with one
                // leaf replaced, not the single new value.
                l_returnValue = getStructIncludingNewValue(value,
                                                           param,
                                                           location,
                                                           arrayIndex);
            }
            else if((l_isStruct != null) && l_isStruct.booleanValue()) {
                l_returnValue = getStructIncludingNewValue(value,
                                                           param,
                                                           location,
                                                           arrayIndex);
            }
            else if((l_isArray != null) && l_isArray.booleanValue()) {
                // Arrays are rebuilt with the new element at arrayIndex; a non-String value or an
                // unreadable current array gives null.
                l_returnValue = getArrayValue(value,
                                              param,
                                              location,
                                              arrayIndex);
            }
            else if((l_typeCode == TypeCode.ENUM8) ||
                    (l_typeCode == TypeCode.ENUM16) ) {
                l_returnValue = value;
            }
        }

        return l_returnValue;
    }

    /**
     * Walks the nested maps of param's value along location, then replaces the leaf. The leaf's
     * current type picks the conversion. A Boolean leaf takes "true" or "false" ignoring case, and
     * any other text stores null. Integer and Long leaves parse the text, and a
     * NumberFormatException is not caught here. Other leaves take value as is. Returns the
     * top-level map from param.getValue() (for an array parameter, its element at arrayIndex), or
     * null when param is null. A TypeCheckException is printed and the map read so far is returned.
     */
    protected Object getStructIncludingNewValue(Object value,
                                                IDeviceParameter param,
                                                String location,
                                                Integer arrayIndex)
    {
        HashMap l_subValue = null;
        HashMap l_rootValue = null;
        Object l_tmp = null;
        Object l_newValue = null;

        if(param != null) {
            try {
                Object l_value = param.getValue();
                // In an array parameter the element at arrayIndex is edited, as the read side does.
                if((l_value instanceof Object[]) && (arrayIndex != null)) {
                    l_value = ((Object[])l_value)[arrayIndex.intValue()];
                }
                // The value must be a HashMap at this point, otherwise the cast throws
                // ClassCastException.
                l_subValue = (HashMap)l_value;
                l_rootValue = l_subValue;

                while(true) {
                    // Each pass drops the text up to and including the first dot, and a location
                    // without a dot stays the same; for example "S.a" looks up key "a", and a
                    // later pass looks up "a" again in the nested map.
                    location = getSubLocation(location);

                    if(l_subValue != null) {
                        l_tmp = l_subValue.get(location);
                    }

                    // A nested map becomes the current map and the loop goes round again for the
                    // next level.
                    if((l_tmp != null) && (l_tmp instanceof HashMap)) {
                        l_subValue = (HashMap)l_tmp;
                    }
                    else {
                        if((l_tmp != null) &&
                           (l_tmp instanceof Boolean) &&
                           (value instanceof String) ) {
                            String l_oldValue = (String)value;
                            if(l_oldValue.equalsIgnoreCase("true")) {
                                l_newValue = Boolean.TRUE;
                            }
                            else if(l_oldValue.equalsIgnoreCase("false")) {
                                l_newValue = Boolean.FALSE;
                            }
                            l_subValue.put(location,
                                           l_newValue);
                            break;
                        }
                        else if((l_tmp != null) &&                                  
                           (l_tmp instanceof Integer) &&                            
                           (value instanceof String) ) {                            
                            l_newValue = Integer.valueOf((String)value);            
                            l_subValue.put(location,                                
                                           l_newValue);                             
                            break;
                        }
                        else if((l_tmp != null) &&                                  
                           (l_tmp instanceof Long) &&                               
                           (value instanceof String) ) {                            
                            l_newValue = Long.valueOf((String)value);                
                            l_subValue.put(location,                                
                                           l_newValue);
                            break;
                        }
                        else if((value != null) && (value instanceof HashMap)) {
                            // do nothing
                        }
                        else if(value != null) {
                            l_subValue.put(location,
                                           value);
                            break;
                        }
                    }

                    // After descending into a nested map the loop continues; when the key was
                    // missing and nothing was stored the walk stops.
                    if(l_tmp != null) {
                        continue;
                    }
                    break;
                }
            }
            catch(TypeCheckException e) {
                e.printStackTrace();
            }
        }
        return l_rootValue;
    }

    /**
     * Follows the same path rules as getStructIncludingNewValue without changing anything and
     * returns the first non-map leaf as text. For the struct {a=5} and location "S.a" the lookup
     * uses "a" and gives "5"; a null struct, a missing key or a leaf that is not String, Number or
     * Boolean gives null.
     */
    protected String getStructValueAsString(Object theStruct, String location)
    {
        HashMap l_subValue = null;
        Object l_tmp = null;
        String l_retVal = null;

        if(theStruct != null) {
            l_subValue = (HashMap)theStruct;
            while(true) {
                location = getSubLocation(location);

                if(l_subValue != null) {
                    l_tmp = l_subValue.get(location);
                }

                if((l_tmp != null) && (l_tmp instanceof HashMap)) {
                    l_subValue = (HashMap)l_tmp;
                }
                else if((l_tmp != null) && !(l_tmp instanceof HashMap)) {
                    l_retVal = getStringRepresentation(l_tmp);
                    break;
                }

                if(l_tmp != null) {
                    continue;
                }
                break;
            }
        }

        return l_retVal;
    }

    /**
     * Returns the part after the first dot, or the whole string when there is no dot: "a.b.c"
     * gives "b.c", "abc" gives "abc", ".x" gives "x", and null or "" gives null.
     */
    protected String getSubLocation(String location)
    {
        String l_subLocation = null;
        int l_index = -1;

        if((location != null) && (location.length() > 0)) {
            l_index = location.indexOf(".");
            if(l_index >= 0) {
                l_subLocation = location.substring(l_index + 1);
            }
            else {
                l_subLocation = location;
            }
        }

        return l_subLocation;
    }

    /**
     * Only String, Number and Boolean are converted, for example the Float 3.5 becomes "3.5"; any
     * other object, and null, gives null.
     */
    protected String getStringRepresentation(Object value)
    {
        String l_retVal = null;

        if(value instanceof String) {
            l_retVal = (String)value;
        }
        else if(value instanceof Number) {
            l_retVal = ((Number)value).toString();
        }
        if(value instanceof Boolean) {
            l_retVal = ((Boolean)value).toString();
        }

        return l_retVal;
    }

    /**
     * The element type comes from the "[]" sub-type of param. A TypeCheckException while reading
     * the current array leaves it null, and setValueInArray then returns null.
     */
    private Object getArrayValue(Object value,
                                 IDeviceParameter param,
                                 String location,
                                 Integer arrayIndex)
            throws NumberFormatException, ArithmeticException
    {
        Object l_arrayOld = null;
        Object l_arrayNew = null;

        Integer l_subType = (Integer)param.getProperty("[]",
                                                       "TypeCode");
        int l_typeCode = l_subType.intValue();

        try {
            l_arrayOld = param.getValue();
        }
        catch(TypeCheckException e) {
        }

        if(value instanceof String) {
            l_arrayNew = setValueInArray((String)value,
                                         l_typeCode,
                                         l_arrayOld,
                                         location,
                                         arrayIndex);
        }

        return l_arrayNew;
    }

    /**
     * Copies the first ArrayType.MaxLength elements of the current array into a new wrapper array
     * of the element type and replaces the entry at arrayIndex. For example, MaxLength 4, type
     * DINT, index 2 and "7" give a new Integer[4] with 7 at position 2.
     */
    private Object setValueInArray(String value,
                                   int typeCode,
                                   Object array,
                                   String location,
                                   Integer arrayIndex)
    {
        Object l_retVal = null;
        // The maximum length is taken from the parameter field, not from the parameter passed to
        // getArrayValue. The source array needs at least that many elements, and arrayIndex must
        // be non-null and below it, otherwise arraycopy or the store throws.
        Integer l_arrayLen = (Integer)parameter.getProperty(null,
                                                            "ArrayType.MaxLength");
        int l_len = l_arrayLen.intValue();
        int l_arrayIndex = arrayIndex.intValue();
        if(array != null) {
            // Type code VOID yields null, and an unlisted type code throws
            // IllegalArgumentException.
            switch(typeCode) {
            case TypeCode.VOID:
                return null;
            case TypeCode.BOOL:
                l_retVal = new Boolean[l_len];
                System.arraycopy(array,
                                 0,
                                 l_retVal,
                                 0,
                                 l_len);
                ((Boolean[])l_retVal)[l_arrayIndex] = (Boolean)TypeCode.stringToValue(value,
                                                                                      typeCode);
                break;
            case TypeCode.SINT:
                l_retVal = new Byte[l_len];
                System.arraycopy(array,
                                 0,
                                 l_retVal,
                                 0,
                                 l_len);
                ((Byte[])l_retVal)[l_arrayIndex] = (Byte)TypeCode.stringToValue(value,
                                                                                typeCode);
                break;
            case TypeCode.INT:
            case TypeCode.USINT:
            case TypeCode.ENUM8:
                l_retVal = new Short[l_len];
                System.arraycopy(array,
                                 0,
                                 l_retVal,
                                 0,
                                 l_len);
                ((Short[])l_retVal)[l_arrayIndex] = (Short)TypeCode.stringToValue(value,
                                                                                  typeCode);
                break;
            case TypeCode.DINT:
            case TypeCode.UINT:
                l_retVal = new Integer[l_len];
                System.arraycopy(array,
                                 0,
                                 l_retVal,
                                 0,
                                 l_len);
                ((Integer[])l_retVal)[l_arrayIndex] = (Integer)TypeCode.stringToValue(value,
                                                                                      typeCode);
                break;
            case TypeCode.LINT:
            case TypeCode.UDINT:
                l_retVal = new Long[l_len];
                System.arraycopy(array,
                                 0,
                                 l_retVal,
                                 0,
                                 l_len);
                ((Long[])l_retVal)[l_arrayIndex] = (Long)TypeCode.stringToValue(value,
                                                                                typeCode);
                break;
            case TypeCode.REAL:
                l_retVal = new Float[l_len];
                System.arraycopy(array,
                                 0,
                                 l_retVal,
                                 0,
                                 l_len);
                ((Float[])l_retVal)[l_arrayIndex] = (Float)TypeCode.stringToValue(value,
                                                                                  typeCode);
                break;
            case TypeCode.LREAL:
                l_retVal = new Double[l_len];
                System.arraycopy(array,
                                 0,
                                 l_retVal,
                                 0,
                                 l_len);
                ((Double[])l_retVal)[l_arrayIndex] = (Double)TypeCode.stringToValue(value,
                                                                                    typeCode);
                break;
            case TypeCode.STRING:
                l_retVal = new String[l_len];
                System.arraycopy(array,
                                 0,
                                 l_retVal,
                                 0,
                                 l_len);
                ((String[])l_retVal)[l_arrayIndex] = (String)TypeCode.stringToValue(value,
                                                                                    typeCode);
                break;
            case TypeCode.BYTE:
            case TypeCode.WORD:
            case TypeCode.DWORD:
            case TypeCode.LWORD:
                // For these bitset element types the element is rebuilt by
                // getStructIncludingNewValue, which reads the element at arrayIndex from the
                // parameter's current value.
                l_retVal = new Object[l_len];
                System.arraycopy(array,
                                 0,
                                 l_retVal,
                                 0,
                                 l_len);
                ((Object[])l_retVal)[l_arrayIndex] = getStructIncludingNewValue(value,
                                                                                parameter,
                                                                                location,
                                                                                arrayIndex);
                break;
            default:
                throw new IllegalArgumentException("Illegal typecode "
                        + typeCode);
            }
        }
        else {
            return null;
        }
        return l_retVal;
    }

    /**
     * Returns true when either array is null. Otherwise the lengths must match and each element
     * must be equal by equals, so array1 must not contain null elements.
     */
    protected boolean byteArraysEqual(Object[] array1, Object[] array2)
    {
        boolean l_retval = true;
        if(array1 != null && array2 != null) {
            int l_array1Len = array1.length;
            int l_array2Len = array2.length;
            if(l_array1Len != l_array2Len) {
                // lengths are not equal
                l_retval = false;
            }
            else {
                for(int i = 0; i < l_array1Len; i++) {
                    if(!(array1[i].equals(array2[i]))) {
                        // elements are not equal
                        l_retval = false;
                        break;
                    }
                }
            }
        }

        return l_retval;
    }

    /**
     * Copies element by element into a new array of the same length, keeping the source unchanged;
     * null gives null.
     */
    protected byte[] copyByteArray(byte[] source)
    {
        byte[] l_currValue = null;

        if(source != null) {
            int l_arrayLen = source.length;
            l_currValue = new byte[l_arrayLen];
            for(int i = 0; i < l_arrayLen; i++) {
                l_currValue[i] = source[i];
            }
        }

        return l_currValue;
    }

    public abstract Dimension getGridSize();

    public void actualizePreferredLabelSize()
    {
    }


    /**
     * Gives an empty string when no parameter is bound; otherwise TypeCode formats the parameter's
     * type code.
     */
    protected String getTypeCodeString()
    {
        if(parameter != null) {
            Integer l_parameterType = (Integer)parameter.getProperty(null,
                                                                     "TypeCode");
            return TypeCode.getTypeCodeString(l_parameterType);
        }
        else {
            return "";
        }
    }

    /**
     * Formats the default value of the parameter's type with the same type code, or gives "" when
     * no parameter is bound.
     */
    protected String getDefaultValueString()
    {
        if(parameter != null) {
            int l_parameterType = ((Integer)parameter.getProperty(null,
                                                                  "TypeCode")).intValue();
            Object l_defaultValue = TypeCode.getDefaultValue(l_parameterType);
            return TypeCode.valueToString(l_defaultValue,
                                          l_parameterType);
        }
        else {
            return "";
        }
    }


    /**
     * Copies the argument values into the fields that initialize and the other methods read;
     * arguments must not be null.
     */
    public void extractValuesFromArguments()
    {
        
        // Only an empty entry is filled, so a layout manager given by the caller is kept.
        if (arguments.getValue(KEY_LAYOUTMANAGER) == null)
            arguments.setValue(KEY_LAYOUTMANAGER, layout);

        device =
            (IDeviceObject) arguments
                .getValue("KEY_DEVICE");
        name =
            (String) arguments
                .getValue(KEY_PARAMETER);
        label =
            (String) arguments
                .getValue(KEY_CAPTION);
        // Runs after device is assigned so that setHelpID can add the device's HelpContext prefix.
        setHelpID(
            (String) arguments
                .getValue(KEY_HELPID));
        toolTip =
            (String) arguments
                .getValue(KEY_TOOLTIP);
        onScrHelpTxt =
            (String) arguments
                .getValue(KEY_ONSCRHELP);

        if (arguments.getValue(KEY_LAYOUT_ON_VALUE_CHANGE) != null)
        {
            m_bLayoutOnValueChange = (Boolean) arguments
            .getValue(KEY_LAYOUT_ON_VALUE_CHANGE);
        }
        
        // Any value below 1 makes insertZeroWidthSpaces return text unchanged, so -1 means no
        // wrapping.
        final int l_defaultWrapping = -1; 
        
        String l_charWrap = 
            (String)arguments.getValue(KEY_CHARACTER_WRAPPING);
        if (l_charWrap != null)
        {
            try
            {
                characterWrapping = Integer.parseInt(l_charWrap);
            }
            catch (NumberFormatException e)
            {
                characterWrapping = l_defaultWrapping;
            }
        }
        else
        {
            characterWrapping = l_defaultWrapping; 
        }	

        // An empty tooltip becomes null so that initialize removes the tooltip instead of setting
        // an empty one.
        if (toolTip != null && toolTip.length() == 0)
        {
            toolTip = null;
        }

        conditionName =
            (String) arguments
                .getValue("KEY_CONDITION");
        enableCondiName =
            (String) arguments
                .getValue(KEY_ENABLE_CONDITION);

        // Chooses the refresh mode from name and rate. "cyclic" with rate 500 gives cyclic(500),
        // "timer" with 500 gives timer(500), and "event" ignores the rate. A known name with rate
        // 0, or an unknown name, is logged as SEVERE and gives none. Without a name, rate 200
        // gives cyclic(200) and no rate gives none.
        String l_updateModeName = (String)arguments.getValue(KEY_UPDATE_MODE);
        refreshingRate = 
            (Long) arguments.getValue(KEY_REFRESHINGRATE);
        long l_rate = (refreshingRate != null) ? refreshingRate.longValue() : 0;

        if(l_updateModeName != null) {
            if(l_updateModeName.equals("cyclic") && l_rate > 0) {
                updateMode = RefreshMode.cyclic(l_rate);
            }
            else if(l_updateModeName.equals("timer") && l_rate > 0) {
                updateMode = RefreshMode.timer(l_rate);
            }
            else if(l_updateModeName.equals("event")) {
                updateMode = RefreshMode.event();
            }
            else {
                LOG.log(Level.SEVERE,
                        "Unknown update mode or rate: "
                                + l_updateModeName
                                + "@"
                                + l_rate);
                updateMode = RefreshMode.none();
            }
        }
        else {
            if(l_rate > 0) {
                updateMode = RefreshMode.cyclic(l_rate);
            }
            else {
                LOG.log(Level.FINEST,
                        "Update rate=0 -> Set RefreshMode.none");
                updateMode = RefreshMode.none();
            }
        }

        minUserLevel = (UserLevel)arguments.getValue(KEY_MIN_USERLEVEL);
        maxUserLevel = (UserLevel)arguments.getValue(KEY_MAX_USERLEVEL);

        // When the key is missing the element is editable; otherwise the value must be a Boolean.
        if(arguments.getValue(KEY_READONLY) != null) {
            readonly = ((Boolean)arguments.getValue(KEY_READONLY))
                    .booleanValue();
        }
        else {
            readonly = false;
        }
    }

    /**
     * Shows the error dialog with this element as parent and always returns 0.
     */
    public int showErrorMessage(String title, String errorMessage)
    {
        MessageBox.showError(this, title, errorMessage, null);
        return 0;
    }
    
    public String getHelpID()
    {
        return this.helpID;
    }

    /**
     * With a device whose HelpContext is "ctx", the ID "p1" becomes "ctx::p1"; without a device,
     * without a context, or for a null or empty ID the value is stored unchanged.
     */
    public void setHelpID(String helpID)
    {
        if (device == null || helpID == null || helpID.length() <= 0)
        {
            this.helpID = helpID;
        }
        else
        {
            String l_strHelpCtx = device.getProperty("HelpContext");
            if (l_strHelpCtx != null && l_strHelpCtx.length() > 0)
            {                
                this.helpID = l_strHelpCtx + "::" + helpID;
            }
            else
            {
                this.helpID = helpID;
            }
        }
    }

    /**
     * Estimates a width as the character count times the width of 'M', for example 10 characters
     * at 9 pixels give 90. It needs a displayable component, since getGraphics returns null
     * otherwise; null text gives 0.
     */
    protected int calculateTextFieldSize(String text)
    {
        int l_sizeOfOneChar = this.getGraphics().getFontMetrics().charWidth(
                'M');

        int l_widthOfText;
        if (text != null)
        {
            l_widthOfText = text.length() * l_sizeOfOneChar;
        }
        else
        {
            l_widthOfText = 0;
        }

        return l_widthOfText;
    }


    protected abstract void enableEditElement(boolean enabled);

    /**
     * The field is set before the Swing state and the subclass hook, so the hook already sees the
     * new value through isEnabled.
     */
    public void setEnabled(boolean state)
    {
        isEnabled = state;
        super.setEnabled(state);
        enableEditElement(state);
    }

    public boolean isEnabled()
    {
        return this.isEnabled;
    }

    /**
     * Reads all three flags unconditionally. Scalar and string types are tried first, and type
     * code BOOL is the last fallback. Returns null when nothing matches.
     */
    protected String getValueAsString(Object value, IDeviceParameter param,
                                      String location, Integer arrayIndex)
    {
        int l_typeCode = -1;
        String l_returnValue = null;

        Boolean l_isArray = null; // ArrayType.IsArray
        Boolean l_isStruct = null; // Struct.IsStruct
        Boolean l_isXByte = null;

        // param must not be null. A missing TypeCode leaves the code at -1, and the struct and
        // array flags then decide.
        Integer l_parameterType = (Integer)param.getProperty(null,
                                                             "TypeCode");
        if(l_parameterType != null) {
            l_typeCode = l_parameterType.intValue();
        }

        l_isArray = (Boolean)param.getProperty(null,
                                               "ArrayType.IsArray");
        l_isXByte = (Boolean)param.getProperty(null,
                                               "XByte.IsXByte");
        l_isStruct = (Boolean)param.getProperty(null,
                                                "Struct.IsStruct");

        // A struct or array parameter with a scalar or string type code takes this first branch
        // and is converted as a whole.
        if(TypeCode.isScalar(l_typeCode) ||
                TypeCode.isString(l_typeCode) ) {
            l_returnValue = getStringRepresentation(value);
        }
        else if((l_isXByte != null) && l_isXByte.booleanValue()) {
            l_returnValue = getStructValueAsString(value,
                                                   location);
        }
        else if((l_isStruct != null) && l_isStruct.booleanValue()) {
            l_returnValue = getStructValueAsString(value,
                                                   location);
        }
        else if((l_isArray != null) && l_isArray.booleanValue()) {
            l_returnValue = getValueAsStringFromArray(value,
                                                      param,
                                                      location,
                                                      arrayIndex);
        }
        else if(l_typeCode == TypeCode.BOOL) {
            l_returnValue = getStringRepresentation(value);
        }

        return l_returnValue;
    }

    /**
     * The element type comes from the "[]" sub-type. Scalar elements are read at arrayIndex and
     * bitset elements are decoded, and any other element type gives null.
     */
    protected String getValueAsStringFromArray(Object value,
                                               IDeviceParameter param,
                                               String location,
                                               Integer arrayIndex)
    {
        String l_retVal = null;

        Integer l_subType = (Integer)param.getProperty("[]",
                                                       "TypeCode");
        int l_typeCode = l_subType.intValue();

        if(TypeCode.isScalar(l_typeCode)) {
            l_retVal = getArrayElementScalarAsString(value,
                                                     l_typeCode,
                                                     arrayIndex);
        }
        else if(TypeCode.isBitset(l_typeCode)) {
            l_retVal = getArrayElementBitsetAsString(value,
                                                     param,
                                                     location,
                                                     arrayIndex);
        }

        return l_retVal;
    }

    /**
     * Gives false when value or the TypeCode is null or when no branch matches. For BOOL the value
     * must be a Boolean, otherwise the cast throws.
     */
    protected boolean getValueFromObjectAsBoolean(Object value,
                                                  IDeviceParameter param,
                                                  String location,
                                                  Integer arrayIndex)
    {
        int l_typeCode = -1;
        Boolean l_isArray = null; // ArrayType.IsArray
        Boolean l_isStruct = null; // Struct.IsStruct
        Boolean l_isXByte = null;
        Integer l_parameterType = (Integer)param.getProperty(null,
                                                             "TypeCode");

        l_isArray = (Boolean)param.getProperty(null,
                                               "ArrayType.IsArray");
        l_isStruct = (Boolean)param.getProperty(null,
                                                "Struct.IsStruct");
        l_isXByte = (Boolean)param.getProperty(null,
                                               "XByte.IsXByte");

        boolean l_booleanValue = false;

        if((value != null) && (l_parameterType != null)) {
            l_typeCode = l_parameterType.intValue();
            if(l_typeCode == TypeCode.BOOL) {
                // Note: in contrast to other 'get...FromStruct()'
                // methods, if the
                // value is a boolean we don't need to go down to the
                // dna and
                // convert it, because the value already is a 'java
                // boolean'
                l_booleanValue = ((Boolean)value).booleanValue();
            }
            else if((l_isXByte != null) && l_isXByte.booleanValue()) {
                l_booleanValue = getValueAsBooleanFromStruct(value,
                                                             location);
            }
            else if((l_isStruct != null) && l_isStruct.booleanValue()) {
                l_booleanValue = getValueAsBooleanFromStruct(value,
                                                             location);
            }
            else if((l_isArray != null) && l_isArray.booleanValue()) {
                l_booleanValue = getValueAsBooleanFromArray(value,
                                                            param,
                                                            location,
                                                            arrayIndex);
            }
        }

        return l_booleanValue;
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so a leaf such as "1" or a
     * missing leaf gives false.
     */
    private boolean getValueAsBooleanFromStruct(Object value, String location)
    {
        String l_booleanAsString = null;
        Boolean l_theBooleanObject = null;
        boolean l_booleanValue = false;

        String l_theLocation = location;

        l_booleanAsString = getStructValueAsString(value,
                                                    l_theLocation);

        if(l_booleanAsString != null) {
            l_theBooleanObject = Boolean.valueOf(l_booleanAsString);
        }

        if(l_theBooleanObject != null) {
            l_booleanValue = l_theBooleanObject.booleanValue();
        }

        return l_booleanValue;
    }

    /**
     * A BOOL element type is read directly from the array and an XByte element type goes through
     * its struct; any other element type gives false.
     */
    private boolean getValueAsBooleanFromArray(Object value,
                                               IDeviceParameter param,
                                               String location,
                                               Integer arrayIndex)
    {
        boolean l_retVal = false;
        Boolean l_isXByte = null;

        Integer l_subType = (Integer)param.getProperty("[]",
                                                       "TypeCode");
        l_isXByte = (Boolean)param.getProperty("[]",
                                               "XByte.IsXByte");
        int l_typeCode = l_subType.intValue();

        if(l_typeCode == TypeCode.BOOL) {
            l_retVal = getBooleanArrayElementFromArray(value,
                                                       arrayIndex);
        }
        else if((l_isXByte != null) && l_isXByte.booleanValue()) {
            l_retVal = getBooleanArrayElementFromStruct(value,
                                                        param,
                                                        location,
                                                        arrayIndex);
        }
        else if((l_isXByte != null) && l_isXByte.booleanValue()) {
            l_retVal = getBooleanArrayElementFromStruct(value,
                                                        param,
                                                        location,
                                                        arrayIndex);
        }

        return l_retVal;
    }

    /**
     * The TypeCode at location must exist and be BOOL, otherwise false is returned. value must be
     * an Object[] and arrayIndex in range.
     */
    private boolean getBooleanArrayElementFromStruct(Object value,
                                                     IDeviceParameter param,
                                                     String location,
                                                     Integer arrayIndex)
    {
        Boolean l_theBooleanValue = null;
        String l_booleanAsString = null;
        Object l_currValue = null;
        boolean l_booleanValue = false;
        int l_arrayIndex = arrayIndex.intValue();

        Integer l_subType = (Integer)param.getProperty(location,
                                                       "TypeCode");
        int l_typeCode = l_subType.intValue();

        if(l_typeCode == TypeCode.BOOL) {
            l_currValue = ((Object[])value)[l_arrayIndex];

            l_booleanAsString = getStructValueAsString(l_currValue,
                                                        location);

            if(l_booleanAsString != null) {
                l_theBooleanValue = Boolean.valueOf(l_booleanAsString);
            }

            if(l_theBooleanValue != null) {
                l_booleanValue = l_theBooleanValue.booleanValue();
            }
        }

        return l_booleanValue;
    }

    private boolean getBooleanArrayElementFromArray(Object value,
                                                    Integer arrayIndex)
    {
        int l_arrayIndex = arrayIndex.intValue();
        // value must be a Boolean[] with a non-null element at arrayIndex, otherwise the cast or
        // the unboxing throws.
        return ((Boolean[])value)[l_arrayIndex].booleanValue();
    }


    /**
     * value must be an array of the wrapper type matching typeCode, and arrayIndex must be in
     * range. Type code VOID gives null, and an unlisted code throws IllegalArgumentException.
     * String elements are returned as stored, so they can be null.
     */
    protected String getArrayElementScalarAsString(Object value, int typeCode,
                                                   Integer arrayIndex)
    {
        int l_arrayIndex = arrayIndex.intValue();
        switch(typeCode) {
        case TypeCode.VOID:
            return null;
        case TypeCode.BOOL:
            return ((Boolean[])value)[l_arrayIndex].toString();
        case TypeCode.SINT:
            return ((Byte[])value)[l_arrayIndex].toString();
        case TypeCode.INT:
        case TypeCode.USINT:
        case TypeCode.ENUM8:
            return ((Short[])value)[l_arrayIndex].toString();
        case TypeCode.DINT:
        case TypeCode.UINT:
            return ((Integer[])value)[l_arrayIndex].toString();
        case TypeCode.LINT:
        case TypeCode.UDINT:
            return ((Long[])value)[l_arrayIndex].toString();
        case TypeCode.REAL:
            return ((Float[])value)[l_arrayIndex].toString();
        case TypeCode.LREAL:
            return ((Double[])value)[l_arrayIndex].toString();
        case TypeCode.STRING:
            return ((String[])value)[l_arrayIndex];
        default:
            throw new IllegalArgumentException("Illegal typecode "
                    + typeCode);
        }
    }

    /**
     * Bit position, width and type come from the parameter at location, and value must be a
     * byte[][] with one byte array per element. The element is copied before BitsetHelper reads
     * the signed or unsigned field from it; a non-scalar type gives "-1".
     */
    protected String getArrayElementBitsetAsString(Object value,
                                                 IDeviceParameter param,
                                                 String location,
                                                 Integer arrayIndex)
    {
        boolean l_isSigned = false;
        byte[] l_currValue = null;
        long l_longValue = -1;   // Initialized to avoid compilation errors
        int l_iArrayIndex = arrayIndex.intValue();

        Integer l_pos = (Integer)param.getProperty(location,
                                                   "XByte.Pos");
        Integer l_width = (Integer)param.getProperty(location,
                                                     "XByte.Width");
        Integer l_subType = (Integer)param.getProperty(location,
                                                       "TypeCode");
        int l_typeCode = l_subType.intValue();

        // Scalar value from (struct of) bitset
        if(TypeCode.isScalar(l_typeCode)) {
            l_currValue = copyByteArray(((byte[][])value)[l_iArrayIndex]);
            l_isSigned = TypeCode.isSignedType(l_typeCode);
            l_longValue = BitsetHelper.getLong(                
                    l_currValue,
                    l_pos,
                    l_width,
                    l_isSigned);
        }

        return (new StringBuilder()).append(l_longValue).toString();
    }


    /**
     * Sets readonly to true at the first parameter whose level the current user level does not
     * include. It never sets it back to false, so the result also reflects earlier calls and
     * KEY_READONLY. device must be set.
     */
    public boolean checkWritePermission(IDeviceParameter[] params)
    {
        for (int i = 0; i < params.length; i++)
        {
            if (!this.device.getAuthenticator().getCurrentUserLevel().includes(
                    params[i].getUserLevel()))
            {
                readonly = true;
                break;
            }
        }
        return readonly;
    }

    public boolean checkWritePermission(IDeviceParameter param)
    {
        return checkWritePermission(new IDeviceParameter[]
        {   param});
    }

    /**
     * Replaces Component's focus-listener registration with the element's own list; duplicates are
     * kept and each copy is called.
     */
    public void addFocusListener(FocusListener listener)
    {
        if (this.focusListeners == null)
        {
            this.focusListeners = new ArrayList<FocusListener>();
        }

        focusListeners.add(listener);
    }

    public void removeFocusListener(FocusListener listener)
    {
        if (focusListeners != null)
        {
            focusListeners.remove(listener);
        }
    }

    /**
     * The list is created on demand so an element without listeners can still be notified. The
     * count is taken before the loop, so a listener added during dispatch is not called this time.
     */
    public void notifyAllFocusListenersFocusGained(FocusEvent e)
    {
        int l_countListeners = 0;
        FocusListener l_listener = null;

        if (this.focusListeners == null)
        {
            this.focusListeners = new ArrayList<FocusListener>();
        }

        l_countListeners = focusListeners.size();

        for (int i = 0; i < l_countListeners; i++)
        {
            l_listener = focusListeners.get(i);
            l_listener.focusGained(e);
        }
    }

    public void notifyAllFocusListenersFocusLost(FocusEvent e)
    {
        int l_countListeners = 0;
        FocusListener l_listener = null;

        if (this.focusListeners == null)
        {
            this.focusListeners = new ArrayList<FocusListener>();
        }

        l_countListeners = focusListeners.size();
        for (int i = 0; i < l_countListeners; i++)
        {
            l_listener = focusListeners.get(i);
            l_listener.focusLost(e);
        }
    }

    public JLabel getCaptionLabel()
    {
        return captionLabel;
    }


    /**
     * Refreshes both status providers when the device goes online or offline; the refresh is
     * handed to SwingUtil.invokeThreadSafeDontWait as a Runnable rather than run on the calling
     * thread.
     */
    class InnerCommunicationListener extends CommunicatorListenerAdapter
    {

        public void onlineStateChanged(Object src, final boolean isOnline)
        {
            SwingUtil.invokeThreadSafeDontWait(new Runnable()
            {
                public void run()
                {
                    if (parameterStatusProvider != null)
                    {
                        parameterStatusProvider.update();                                 
                    }
                    if (statusProvider != null)
                    {
                        statusProvider.update();
                    }
                }          
            });            
        }
    };

    /**
     * Unlike the communication listener, this refreshes the status providers directly on whichever
     * thread delivers the replay change.
     */
    class InnerDeviceListener extends DeviceListenerAdapter
    {
        public void replayActiveStateChanged(Object src, boolean replayActive)
        {
            if (parameterStatusProvider != null)
            {
                parameterStatusProvider.update();
            }
            if (statusProvider != null)
            {
                statusProvider.update();
            }            
        }
    }
    
    void registerAsListener()
    {
        
        registerAsListener(parameter);
        return;   
    }

    /**
     * Registers with the refresh mode from extractValuesFromArguments; param must not be null, and
     * the no-argument form uses the bound parameter.
     */
    void registerAsListener(IDeviceParameter param)
    {
        param.addParameterListener(this, updateMode);
    }

    public void helpFocusGained()
    {
        return ; 
    }

    /**
     * Built from the arguments on first use and cached in m_defaultInfo.
     */
    public IParameterInfo[] getParameterInfo()
    {
        if (m_defaultInfo == null)
            m_defaultInfo = createEditElementInfos(this);
        return m_defaultInfo;
    }

    public Component getCurrentOSH()
    {
        return m_onScrHelp;
    }

	
	/**
	 * A single KEY_PARAMETER name, paired with KEY_LOCATION, takes precedence over the
	 * KEY_PARAMETERS list, whose entries get no location. Without arguments or a device the result
	 * is an empty array.
	 */
	public static ParameterInfo[] createEditElementInfos(IViewElement editElement)
    {
        List<ParameterInfo> l_parameterInfos = new ArrayList<ParameterInfo>();
        
        INamedValues l_arguments = editElement.getArguments();
        if (l_arguments != null)
        {
            IDeviceObject l_device = (IDeviceObject) l_arguments.getValue("KEY_DEVICE"); 
            if (l_device != null)
            {
                String l_parameter = (String) l_arguments.getValue(KEY_PARAMETER);
                String l_location = (String) l_arguments.getValue(KEY_LOCATION);
                if (l_parameter != null)
                {
                    ParameterInfo l_info = new ParameterInfo(l_device,
        													 l_parameter,
        													 l_location);
                    l_parameterInfos.add(l_info);
                }
                else
                {
                    String [] l_parameters = (String[]) l_arguments.getValue(KEY_PARAMETERS);
                    if (l_parameters != null)
                    {
                        for (int i = 0; i < l_parameters.length; i++)
                        {    
                            ParameterInfo l_info = new ParameterInfo(l_device, l_parameters[i], null);
                            l_parameterInfos.add(l_info);
                        } 
                    }
                }     
            }       
        }
        
        return l_parameterInfos.toArray(new ParameterInfo[0]);
    }
    
    
    /**
     * Goes through the application's ViewControllerHost bean, so it returns the root window of the
     * current view controller rather than a window found from this component.
     */
    public Frame getRootWindow()
    {
        return AppContext.getBean(
                "ViewControllerHost", ViewControllerHost.class)
                .getViewController().getRootWindow();
    }
        
	/**
	 * Always returns a one-element array, whose element is null when the argument is missing.
	 */
	public String[] getParameterNames()
    {
        String l_parameterName = (String) arguments.getValue(KEY_PARAMETER);
        return new String[] {l_parameterName};
    }
    
    public IDeviceObject getDevice()
    {
        return device;
    }
    
    
    protected String insertZeroWidthSpaces(final String string)
    {
        return insertZeroWidthSpaces(string, characterWrapping);
    }

    /**
     * An HTML character reference, so it acts as a break point only where the text is rendered as
     * HTML.
     */
    public final static String ZERO_WIDTH_SPACE = "&#x200B;";
    
    /**
     * Inserts a zero width space after every <code>distance</code> characters.
     */
    protected static String insertZeroWidthSpaces(final String string,
                                                  int distance)
    {
        if (distance < 1 || string == null || string.length() == 0)
        {
            return string;
        }

        StringBuffer l_result = new StringBuffer();

        int l_index = 0;
        while (l_index < string.length())
        {
            l_result.append(string.charAt(l_index++));
            // The index check avoids a trailing break point: "abcdefg" with distance 3 gives
            // "abc&#x200B;def&#x200B;g", while "abcdef" gives "abc&#x200B;def".
            if ((l_index % distance == 0) && (l_index < string.length()))
            {
                l_result.append(ZERO_WIDTH_SPACE);
            }
        }

        return l_result.toString();
    }

    /**
     * Delegates to the parent context, which must be set; after terminate it is null.
     */
    public IUDDInfo getUDDInfo() {
        return m_parentContext.getUDDInfo();
    }

    /**
     * Maps the three status codes onto control states; any other value, including null, throws
     * IllegalArgumentException.
     */
    public void setChangedState(Integer newState)
    {
        if (IEditElementStatus.STATUS_NORMAL.equals(newState))
        {
            setControlState(ControlState.STATUS_NORMAL);
        }
        else if (IEditElementStatus.STATUS_OUT_OF_SYNC.equals(newState))
        {
            setControlState(ControlState.STATUS_OUT_OF_SYNC);
        }
        else if (IEditElementStatus.STATUS_VIOLATED_CONDITION.equals(newState))
        {
            setControlState(ControlState.STATUS_VIOLATED_CONDITION);
        }
        else
            throw new IllegalArgumentException("newState");
    }

    /**
     * Maps the control state back to its status code and throws IllegalStateException for a state
     * outside the three known ones.
     */
    public Object getElementStatus()
    {
        if (ControlState.STATUS_NORMAL.equals(getControlState()))
        {
            return IEditElementStatus.STATUS_NORMAL;
        }
        else if (ControlState.STATUS_OUT_OF_SYNC.equals(getControlState()))
        {
            return IEditElementStatus.STATUS_OUT_OF_SYNC;
        }
        else if (ControlState.STATUS_VIOLATED_CONDITION.equals(getControlState()))
        {
            return IEditElementStatus.STATUS_VIOLATED_CONDITION;
        }
        
        throw new IllegalStateException("getControlState()");
    }

    /**
     * Old and new value are the same object, and firePropertyChange would drop such an event, so
     * the listeners registered for "DevicePageStatus" are called directly.
     */
    private void fireElementStatusChangeEvent()
    {
        Object l_elementStatus = getElementStatus();
        PropertyChangeEvent l_event = new PropertyChangeEvent(this,
                "DevicePageStatus",
                l_elementStatus,
                l_elementStatus);
        PropertyChangeListener[] l_listeners = this.getPropertyChangeListeners("DevicePageStatus");
        for (int i = 0; i < l_listeners.length; i++) {
            l_listeners[i].propertyChange(l_event);
        }
    }

    /**
     * An equal state sends nothing. Otherwise the "ControlState" listeners receive old and new
     * state first, then the "DevicePageStatus" listeners get the matching status code.
     */
    public void setControlState(ControlState controlState)
    {
        if (!m_controlState.equals(controlState))
        {
            ControlState l_oldState = m_controlState;
            
            m_controlState = controlState;
            
            PropertyChangeEvent l_event = new PropertyChangeEvent(this,
                    "ControlState",
                    l_oldState,
                    m_controlState);
            
            PropertyChangeListener[] l_listeners = this.getPropertyChangeListeners("ControlState");
            for (int i = 0; i < l_listeners.length; i++)
            {
                l_listeners[i].propertyChange(l_event);
            }

            fireElementStatusChangeEvent();
        }
    }

    public ControlState getControlState() {
        return m_controlState;
    }
}
