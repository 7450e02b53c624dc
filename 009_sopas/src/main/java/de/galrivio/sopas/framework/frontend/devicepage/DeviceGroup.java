/*
 * Builds and runs a Swing panel that holds a device's edit elements in an inner container, laid
 * out either by GroupLayout or by GridBagLayout. The group is constructed with a label and
 * user-level bounds and gets its arguments or device. It is then built by initialize, or by
 * setContext, which calls it. Initialize creates the BorderLayout frame, the global focus and
 * mouse listeners and the inner container, then reads caption and help texts from the resource
 * set. Subclasses create elements through initEditElement and place them with addComponent. getXML
 * turns the visible elements into a print fragment, and terminate undoes the listeners and
 * components, leaving innerContainer null until the next initialize.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.integration.DAControlWrapper;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.devices.extender.IXmlExtender;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.uddinfo.IUDDInfo;
import de.galrivio.sopas.framework.frontend.ParameterArguments;
import de.galrivio.sopas.framework.frontend.ParameterArgumentsHelper;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IContextAware;
import de.galrivio.sopas.framework.frontend.context.IDeviceContext;
import de.galrivio.sopas.framework.frontend.contexthelp.ContextHelp;
import de.galrivio.sopas.framework.frontend.devicepage.controlstate.ControlState;
import de.galrivio.sopas.framework.frontend.devicepage.controlstate.ControlStateManager;
import de.galrivio.sopas.framework.frontend.devicepage.controlstate.IControlStateProvider;
import de.galrivio.sopas.framework.frontend.devicepage.layout.GroupLayout;
import de.galrivio.sopas.framework.frontend.devicepage.layout.LayoutRepository;
import de.galrivio.sopas.framework.frontend.devicepage.layout.NewLine;
import de.galrivio.sopas.framework.frontend.devicepage.print.EEContribValidator;
import de.galrivio.sopas.framework.frontend.devicepage.util.EditElementResizer;
import de.galrivio.sopas.framework.frontend.help.OnlineHelpSnippetManager;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePageGroup;
import de.galrivio.sopas.framework.frontend.interfaces.IEditElement;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IOSHProvider;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.menu.popup.PopupMenuHelper;
import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.serializer.nodes.LazyNodeException;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.w3c.dom.Document;

/**
 * Panel that can hold a number of editElements, placed in an inner container.
 * 
 * <br>
 * 
 * * <pre>
 * * ARGUMENT-* OVERVIEW FOR CLASS: DeviceGroup (ETFiller, GroupLayout) *
 * *--------------------------------------------------------------------*
 * *=========================================*=======
 * * Name                                    * Type *
 * *=========================================*=======
 * * KEY_DEVICE                              * Parameter (from Engine)
 * *******************************************
 * </pre>
 */
public class DeviceGroup
        extends JPanel
        implements IDevicePageGroup, IViewElement, FocusListener, IOSHProvider, IDeviceContext,
                   IControlStateProvider {

    /**
     * Both LOG and log are fetched for the same class name, so java.util.logging hands back the
     * same logger; LOG is used only for the warning in getXML.
     */
    private static final Logger LOG = Logger.getLogger(DeviceGroup.class.getName());

    /** the color of the rectangle which is painted if this DeviceGroup contains the current focus owner. */
    private static final Color FOCUS_COLOR = new Color((UIManager.getColor("controlDkShadow").getRGB() & 0x80ffFFFF),
                    true);

    /**
     * Protected so subclasses log to the same logger; every log call in this class except the one
     * in getXML goes through it.
     */
    protected static final Logger log = Logger.getLogger(DeviceGroup.class.getName());

    private static final boolean DEBUG_ON = false;

    /**
     * Fetched from the ViewControllerHost bean in initialize; the error dialogs in addComponent
     * and getRootWindow dereference it, so both need initialize to have run.
     */
    ViewController viewController = null;

    /**
     * Must be set before initialize when no device was given, because initialize reads KEY_DEVICE
     * from it; initEditElement and getUDDInfo read "Prefix" from it. Terminate clears it.
     */
    protected INamedValues arguments = null;

    protected INamedValues results = null;

    /**
     * Fallback for getCurrentHelpID when this group has no helpID of its own.
     */
    protected IViewElement parentView = null; // DevicePage or AuthenticationDialog <br>

    /** Variable needed for IViewElement-Interface ->IDevicePageGroup */
    protected String name = null;

    /** Variable needed for IViewElement-Interface ->IDevicePageGroup */
    protected String helpID = null;

    /** Variable needed for IViewElement-Interface ->IDevicePageGroup */
    protected String onScrHelpTxt = "";

    /** Variable needed for IViewElement-Interface ->IDevicePageGroup */
    protected Component onScrHelp = null;

    /** Variable needed for IViewElement-Interface ->IDevicePageGroup */
    protected String caption = "";

    /** Variable needed for IViewElement-Interface ->IDevicePageGroup */
    protected String toolTip = "";

    /** Variable needed for DevicePageConstants.XML-definitions */
    protected String resourceSet = null;

    /** Variable needed for IViewElement-Interface ->IDevicePageGroup */
    protected String label = null;

    /**
     * Supplies the current user level, conditions, properties, parameters and resource texts;
     * checkElementsUserLevel and checkGroupsUserLevel dereference it without a null check.
     */
    protected IDeviceObject device = null;

    /**
     * Filled only by setFontMetrics.
     */
    protected FontMetrics fontMetrics = null;

    /**
     * Stored by setElementLabelSize; not read elsewhere in this class.
     */
    protected int labelSize = 0;

    protected static final int VERTICAL_GAP = 10;

    protected static final int HORIZONTAL_GAP = 10;

    /** Constant for refreshingRate */
    protected static final Long defaultRefreshingRate = 0L;

    public static final String KEY_ARRAYINDEX = "KEY_ARRAYINDEX";

    public static final String KEY_LOCATION = "KEY_LOCATION";

    /**
     * Inclusive lower bound checked by checkGroupsUserLevel; the shorter constructors pass
     * UserLevel.DEFAULT.
     */
    final protected UserLevel minUserLevel;

    /**
     * Inclusive upper bound checked by checkGroupsUserLevel, but only when minUserLevel is not
     * null; the shorter constructors pass UserLevel.MAX.
     */
    final protected UserLevel maxUserLevel;

    /** layout of the container holding all EditElements */
    protected LayoutManager layout;

    /**
     * Created only when strLayout equals LAYOUT_GRIDBAG at initialize time; otherwise it stays
     * null.
     */
    protected GridBagConstraints gridBagConstraints = null;

    /**
     * Any strLayout value other than LAYOUT_GRIDBAG, including null, makes initialize choose a
     * GroupLayout.
     */
    protected static final String LAYOUT_DEFAULT = "GROUPLAYOUT";

    protected static final String LAYOUT_GRIDBAG = "GRIDBAGLAYOUT";

    /**
     * Read once by initialize, so a change through setLayout(String) afterwards has no effect
     * until the next initialize.
     */
    protected String strLayout = LAYOUT_DEFAULT;

    /**
     * Null before initialize and again after terminate; getXML, getEditElements, addComponent and
     * paintBorder dereference it, so they may only run while the group is initialized.
     */
    protected JPanel innerContainer = null;

    /**
     * Cleared by terminate together with the other references.
     */
    protected ETEditElement componentToAdd = null;

    protected int row = 0;

    protected int column = 0;

    protected double xWeight = 1.0;

    /** Constraint to fill remaining space */
    public static final String KEY_CONSTRAINT_REMAINDER = "KEY_CONSTRAINT_REMAINDER";

    /** Constraint to fill remaining space */
    protected Boolean isRemainder = null;

    /**
     * Optional condition name; null means hasViolatedCondition never asks the device and keeps the
     * cached conditionState.
     */
    private final String conditionName;

    /**
     * Last known condition state; it starts true, so a group without a condition is never reported
     * as violated.
     */
    protected boolean conditionState = true;

    /**
     * Non-null exactly while the listener is registered with m_keyboardFocusManager; initialize
     * creates it at most once and terminate removes it and sets it back to null.
     */
    protected PropertyChangeListener focusBorderListener = null;

    /**
     * True while the keyboard focus owner is this group or one of its descendants; paint then
     * draws the focus outline and fillHelpWindow only shows help in that state.
     */
    protected boolean drawFocusBorder = false;

    /**
     * Add EditElements to this List directly as ETEditElement, without
     * embedding in the EditElementNode structure.
     */
    protected List<Object> groupInfo = null;

    /**
     * Kept so terminate unregisters from the same manager the listener was added to, even if the
     * current manager has changed since.
     */
    private KeyboardFocusManager m_keyboardFocusManager;

    /**
     * Shared by every ETEditElement added through addComponent; it is created in initialize, so
     * addComponent relies on initialize having run first.
     */
    private ActionListenerAdapter m_actionListenerAdapter;

    /**
     * Registered with the default toolkit in initialize and removed and cleared in terminate.
     */
    FocusHelper m_focusHelper;

    /**
     * True from the start of initialize until terminate; exposed through isInitialized.
     */
    private boolean m_initialized;

    /**
     * Resource key for the localized text shown in place of an element whose print contribution
     * fails validation.
     */
    private static final String TXT_INVALID_PRINTCONTRIB =
                    "TXT_INVALID_PRINTCONTRIB";

    /**
     * Moves keyboard focus to the next component whenever one of the group's edit elements fires
     * an action event, so confirming one field advances to the next.
     */
    private static class ActionListenerAdapter implements ActionListener {


        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            Object l_source = actionEvent.getSource();
            if (l_source instanceof Component && l_source != null ) {
                ((Component) l_source).transferFocus();
            }
        }
    }

    /**
     * Toolkit-wide listener: it receives mouse events for every component in the application, not
     * just this group, and so filters by ancestry before acting.
     */
    private static class FocusHelper implements AWTEventListener {

        private Container m_container;

        public FocusHelper(Container container) {
            m_container = container;
        }
        
        /**
         * @see java.awt.event.AWTEventListener#eventDispatched(java.awt.AWTEvent)
         */
        public void eventDispatched(AWTEvent event) {
            // Only completed clicks are handled; presses, releases and drags pass through
            // untouched.
            if (event.getID() == MouseEvent.MOUSE_CLICKED) {
                MouseEvent me = (MouseEvent) event;
                Component l_clickedComponent = me.getComponent();
                // isAncestorOf is false for the container itself, so clicks on the bare group
                // panel are left to the mousePressed listener added in initialize; a clicked
                // focusable descendant gets focus, which in turn switches on the focus outline.
                if (m_container.isAncestorOf(l_clickedComponent) && l_clickedComponent.isFocusable() )
                    l_clickedComponent.requestFocus();
            }
        }
        
    }

    /**
     * Layout repository shared by all groups.
     */
    private static LayoutRepository ms_layoutRepos =
                    new LayoutRepository();

    /**
     * The opacity of all JPanels from the container up to the area (e.g.
     * ETCompositeGroup) has to be set to "true".
     */
    private boolean m_opacityModified;


    /**
     * Get the layout repository.
     * @return LayoutRepository
     */
    static LayoutRepository getLayoutRepository() {
        // One repository for all groups; initialize and terminate each start a new section in it.
        return ms_layoutRepos;
    }


    /**
     * Set the ResourceSet
     * 
     * @param resourceSet
     */
    public void setResourceSet(String resourceSet) {
        // Must be called before initialize, which reads the caption, tool tip, help ID and
        // on-screen help from this set exactly once.
        this.resourceSet = resourceSet;
    }


    /**
     * Only stores values; no Swing content is built until initialize. A null conditionName
     * disables condition checks.
     */
    public DeviceGroup(String label, UserLevel minUserLevel, UserLevel maxUserLevel,
                    String conditionName) {
        super();

        this.label = label;

        this.minUserLevel = minUserLevel;

        this.maxUserLevel = maxUserLevel;

        this.conditionName = conditionName;

        // The identity hash lets the create, initialize and terminate log lines of one instance be
        // matched up.
        if (log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, new StringBuilder("DeviceGroup created:")
                            .append(System.identityHashCode(this)).append(" ").append(getClass().getName())
                            .toString());
        }
    }


    /**
     * Delegates with a null condition name.
     */
    public DeviceGroup(String label, UserLevel minUserLevel, UserLevel maxUserLevel) {
        this(label, minUserLevel, maxUserLevel, null);
    }


    /**
     * Visible at every level from UserLevel.DEFAULT to UserLevel.MAX.
     */
    public DeviceGroup(String label) {
        this(label, UserLevel.DEFAULT, UserLevel.MAX);
    }


    /**
     * No Label for the group
     */
    public DeviceGroup() {
        // With a null label, getXMLHeader writes no Caption element and createTitle shows an empty
        // label.
        this(null);
    }


    /**
     * Set the parent for all elements inside this group
     * 
     * @param parentView
     *            specifies parent view
     */
    public void setParentView(IViewElement parentView) {
        this.parentView = parentView;
    }


    public IViewElement getParentView() {
        return parentView;
    }


    /**
     * @return xml string
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getXML()
     */
    public String getXML() {
        // Starts with the header and then appends one fragment per visible child of the inner
        // container, in container order.
        StringBuffer l_xmlBuffer = new StringBuffer(getXMLHeader());
        IEditElement l_element = null;
        String l_elementXml = null;
        Component[] l_components = innerContainer.getComponents();
        for (int i = 0; i < l_components.length; i++) {
            // NewLine markers are layout hints with no print output; every other child is cast to
            // IEditElement, so this assumes all other children implement it.
            if (!(l_components[i] instanceof NewLine)) {
                l_element = (IEditElement) l_components[i];
                if (l_element instanceof Component) {
                    // Hidden elements are left out of the print output.
                    if (!((Component) l_element).isVisible()) {
                        continue;
                    }
                }
                try {
                    l_elementXml = l_element.getXML();
                } catch (IllegalArgumentException e) {
                    l_elementXml = null;
                    String l_label = l_element.getLabel();
                    if (l_label == null) {
                        l_label = "Unknown";
                    }
                    LOG.log(Level.WARNING,
                                    new StringBuilder().append(
                                                    "Cannot retrieve XML for element with label='").append(l_label)
                                                    .append("'.").toString());
                }
                // Null and empty results add nothing.
                if (l_elementXml != null) {
                    if (l_elementXml.length() > 0) {
                        l_elementXml = new StringBuilder().append(
                                        "<EditElement>").append(
                                        l_elementXml).append(
                                        "</EditElement>").toString();
                        // The element's XML is validated only after it has been wrapped in
                        // EditElement tags; if validation fails, a placeholder contribution is
                        // written instead.
                        if (EEContribValidator
                                        .isValidEEContribution(
                                                        l_elementXml,
                                                        l_element)) {
                            l_xmlBuffer.append(l_elementXml);
                        } else {
                            // For an element named "Speed" of class ETText, this writes a
                            // PlainText cell holding the localized invalid-contribution text
                            // followed by "Speed (…ETText) ".
                            l_xmlBuffer.append(new StringBuilder().append(
                                            "<EditElementContrib>")
                                            .append("<PrintCell><PlainText>")
                                            .append(Resources.getText(
                                                            device,
                                                            TXT_INVALID_PRINTCONTRIB))
                                            .append(l_element.getName())
                                            .append(" (")
                                            .append(l_element.getClass()
                                                            .getName())
                                            .append(") ")
                                            .append("</PlainText></PrintCell></EditElementContrib>")
                                            .toString());
                        }
                    }
                }
            }
        }
        // The header is never empty, so the result is always wrapped in Group tags, even when no
        // element contributed.
        if (l_xmlBuffer.length() > 0) {
            l_xmlBuffer.insert(0, "<Group>");
            l_xmlBuffer.append("</Group>");
        }
        return l_xmlBuffer.toString();
    }


    /**
     * Return XML Header as String
     * 
     * @return xml header as string
     */
    private String getXMLHeader() {
        // The label is XML-escaped; with a null label the header is just an empty Header element.
        StringBuffer l_xmlBuffer = new StringBuffer();
        l_xmlBuffer.append("<Header>");
        if (getLabel() != null) {
            l_xmlBuffer.append("<Caption>");
            l_xmlBuffer.append(StringHelper
                            .escapeXML(getLabel()));
            l_xmlBuffer.append("</Caption>");
        }
        l_xmlBuffer.append("</Header>");
        return l_xmlBuffer.toString();
    }


    /**
     * @see de.galrivio.sopas.framework.frontend.interfaces.IDevicePageGroup#getCurrentHelpID()
     */
    public String getCurrentHelpID() {
        // Walks up to the parent view when no help ID is set here, so parentView must be set in
        // that case.
        if (helpID != null)
            return helpID;
        return parentView.getCurrentHelpID();
    }


    /**
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setDevice(de.galrivio.sopas.framework.common.IDeviceObject)
     */
    public void setDevice(IDeviceObject deviceObject) {
        device = deviceObject;
    }


    /**
     * Recursively makes every nested JPanel opaque; components whose name ends in ".glassPane" are
     * skipped together with their whole subtree, because continue also skips the recursion.
     */
    private void modifyChildrenOpacity(Container parent) {

        for (Component c : parent.getComponents()) {
            String l_name = c.getName();
            if (l_name != null && l_name.endsWith(".glassPane")) {
                continue;
            }

            if (c instanceof JPanel) {
                ((JPanel) c).setOpaque(true);
            }

            if (c instanceof Container) {
                modifyChildrenOpacity((Container) c);
            }
        }
    }


    /**
     * @see java.awt.Component#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
        // Runs once, on the first paint, so only children present at that moment are made opaque;
        // children added later are not touched.
        if (!m_opacityModified) {
            m_opacityModified = true;
            modifyChildrenOpacity(this);
        }

        // The children are painted first so that the focus outline is drawn on top of them.
        super.paint(g);

        if (drawFocusBorder) {
            // Two rounded rectangles, each offset by one pixel on a different axis, give a thicker
            // outline; for a 200x100 group they are (5,6) 190x88 and (6,5) 188x90.
            g.setColor(FOCUS_COLOR);
            g.drawRoundRect(5, 6, getWidth() - 10, getHeight() - 12, 10, 10);
            g.drawRoundRect(6, 5, getWidth() - 12, getHeight() - 10, 10, 10);
        }
    }


    /**
     * If layout is "GridBagLayout", a GridBagConstraint has to be specified
     * additionally.
     * 
     * @param strLayout
     *            layout name
     */
    protected void setLayout(String strLayout) {
        // Only records the name, unlike the inherited setLayout(LayoutManager); it must be called
        // before initialize to take effect.
        this.strLayout = strLayout;
    }


    String getLayoutName() {
        return strLayout;
    }


/**
 * Set Context and initialize the group.
 */
    public void setContext(IContext context) {
        // The context is not stored; this only runs initialize.
        initialize();
    }

    // this is the context menu for group
    private PopupMenuHelper m_popupMenuHelper = new PopupMenuHelper(this);


    /**
     * @see IViewElement#initialize()
     */
    public void initialize() {
        if (log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, new StringBuilder("DeviceGroup initialize: ")
                            .append(System.identityHashCode(this)).append(" ").append(getClass().getName())
                            .toString());
        }
        // Set first, so isInitialized already reports true while the rest of initialization runs.
        m_initialized = true;

        m_actionListenerAdapter = new ActionListenerAdapter();

        // Starts a new section in the shared layout repository before this group lays anything
        // out.
        ms_layoutRepos.newSection();

        // BorderLayout lets createTitle place the title at NORTH and the inner container at
        // CENTER.
        setLayout(new BorderLayout());

        addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent arg0) {
                // Giving the group itself focus makes it the focus owner, so the focus listener
                // below switches the outline on.
                requestFocus();
            }
        });

        // take the device from the arguments if none has been set
        if (device == null) {
            // Falls back to KEY_DEVICE from the arguments; if neither a device nor arguments were
            // set, this dereferences null.
            setDevice((IDeviceObject) getArguments().getValue("KEY_DEVICE"));
        }

        viewController = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();

        // The popup menu context is built from this group and its device, so the device has to be
        // resolved before this line.
        InternalCommonContext l_context = new InternalCommonContext(this, device, null, null);
        m_popupMenuHelper.initialize(l_context, "DeviceGroupPopupMenu", null);

        // Add drawFocusBorder listener
        if (focusBorderListener == null) {
            focusBorderListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // When focus leaves the application the new value is null; isAncestorOf
                    // returns false for null, so the outline is switched off. The group repaints
                    // only when the flag actually changes.
                    boolean l_newDrawFocusBorder =
                                    (evt.getNewValue() == DeviceGroup.this) ||
                                                    (DeviceGroup.this.isAncestorOf((Component) evt.getNewValue()));
                    if (drawFocusBorder != l_newDrawFocusBorder) {
                        drawFocusBorder = l_newDrawFocusBorder;
                        repaint();
                    }
                }
            };

            m_keyboardFocusManager =
                            KeyboardFocusManager.getCurrentKeyboardFocusManager();
            m_keyboardFocusManager.addPropertyChangeListener("focusOwner",
                            focusBorderListener);
        }

        // A new FocusHelper is registered with the toolkit on each initialize; terminate removes
        // only the one currently held.
        m_focusHelper = new FocusHelper(DeviceGroup.this);
        Toolkit.getDefaultToolkit()
                        .addAWTEventListener(m_focusHelper, AWTEvent.MOUSE_EVENT_MASK);

        if (LAYOUT_GRIDBAG.equals(strLayout)) {
            layout = new GridBagLayout();

            gridBagConstraints = new GridBagConstraints();
        } else {
            // GroupLayout receives the caption as it stands now, which is "" or the value from
            // setCaption; the resource-set caption is loaded only later in this method.
            layout = new GroupLayout(getCaption());
        }

        innerContainer = new JPanel(layout);
        // The control-state manager is bound to the inner container, so control states apply to
        // the edit elements and not to the title.
        m_csm.initialize(innerContainer);

        // Transparent, so the outer panel's background shows through around the elements.
        innerContainer.setOpaque(false);

        // A 10-pixel padding on every side; paintBorder later replaces it with a line border.
        innerContainer.setBorder(new EmptyBorder(10, 10, 10, 10));

        add(innerContainer, BorderLayout.CENTER);

        // Subclass hook, called once the inner container exists but before the resource-set texts
        // are loaded.
        extractValuesFromArguments();

        // fill in values from resource file
        if (resourceSet != null) {
            // The keys are the resource set name plus a suffix; for the set "Grp1" they are
            // "Grp1.OnScrHelp", "Grp1.Caption", "Grp1.HelpID" and "Grp1.ToolTip".
            onScrHelpTxt = Resources.getText(device, resourceSet + ".OnScrHelp",
                            null);
            if ("".equals(onScrHelpTxt)) {
                onScrHelpTxt = null; // an empty text means no on-screen help
            }
            onScrHelp = OnlineHelpSnippetManager.getInstance().
                            createOnScrHelpWText(
                                            onScrHelpTxt, device);
            caption = Resources
                            .getText(device, resourceSet + ".Caption");
            // Goes through setHelpID so the device's HelpContext prefix is applied.
            setHelpID(Resources.getText(device, resourceSet + ".HelpID"));
            toolTip = Resources.getText(device, resourceSet + ".ToolTip");
        }

    }


    protected ETEditElement
                    initEditElement(String captionArg, String tooltipArg,
                                    String helpIDArg, IEditElement editElement) {
        // Same as the five-argument version, with no on-screen help.
        return initEditElement(captionArg, tooltipArg, helpIDArg, null,
                        editElement);
    }


    /**
     * Inits of an "EditElement"; single parameter; arguments are immediatly in place
     * 
     * @param captionArg
     *            specifies caption
     * @param toolTipArg
     *            specifies tool tip
     * @param helpIDArg
     *            specifies help id
     * @param onScrHelpArg
     *            specifies onscreen help
     * @param editElement
     *            specifies the edit elemtn
     * @return the new edit element
     */
    protected ETEditElement
                    initEditElement(String captionArg, String toolTipArg,
                                    String helpIDArg, String onScrHelpArg,
                                    IEditElement editElement) {

        // A fresh argument layer is put on top of the element's existing arguments as its parent,
        // and the values written below go into this new layer.
        INamedValues l_args = new NamedValues();
        l_args.setParent(editElement.getArguments());
        editElement.setArguments(l_args);

        // Requires the group's own arguments to be set; the sub-device prefix is copied into the
        // element's arguments.
        String l_subDevicePrefix = (String) arguments.getValue("Prefix");

        l_args.setValue("Prefix", l_subDevicePrefix);

        String l_parameterName =
                        (String) l_args.getValue("Parameter_DeviceParameter");
        // A visible placeholder name is used when no parameter name is configured.
        if (l_parameterName == null) {
            l_parameterName = "!!!No parameter name set!!!";
        }
        // Prefix and name are joined with a dot, so prefix "Sub1" and parameter "Speed" give
        // "Sub1.Speed".
        if (l_subDevicePrefix != null) {
            l_parameterName = new StringBuilder().append(l_subDevicePrefix).append(".").append(
                            l_parameterName).toString();
        }

        ArrayList<ParameterArguments> l_paramList = ParameterArgumentsHelper.createParameterArrayList(l_args);
        // When the arguments describe parameters, the first entry's name replaces the name
        // computed above, prefix included.
        if (l_paramList != null && l_paramList.size() > 0) {
            l_parameterName = l_paramList.get(0).getName();
        }

        // The update interval comes from the arguments and may be null; the next overload then
        // uses the default rate.
        return initEditElement(l_parameterName, captionArg,
                        (Long) l_args.getValue("Parameter_UpdateInterval"), toolTipArg, helpIDArg, onScrHelpArg, l_args,
                        editElement);
    }


/** Inits of an "EditElement"; only 1 parameterName;
 * @param parameterName String; variable name or array-name (e.g. FriendlyName)
 * @param captionArg String; caption (name) of the EditElement
 * @param refreshingRate Long; refreshRate in ms; null means the default rate
 * @param toolTipArg String; Show the string as tooltip in the EditElement
 * @param helpIDArg String; help id of the EditElement
 * @param onScrHelpArg String; on-screen help of the EditElement
 * @param args INamedValues; the arguments of the EditElement
 * @param editElement IEditElement; e.g. ETInfoList, ETText, ETCombobox, ETLED ... etc.
 * @return ETEditElement
 */
    protected ETEditElement
                    initEditElement(String parameterName, String captionArg,
                                    Long refreshingRate, String toolTipArg,
                                    String helpIDArg, String onScrHelpArg,
                                    INamedValues args, IEditElement editElement) {

        // A null refresh rate becomes defaultRefreshingRate, which is 0.
        if (refreshingRate == null) {
            refreshingRate = defaultRefreshingRate;
        }
        // check the user level
        if (checkElementsUserLevel(args)) {
            if (parameterName != null) {
                args.setValue("KEY_DEVICE", device);
                args.setValue("Parameter_DeviceParameter", parameterName);
                args.setValue("KEY_CAPTION", captionArg);
                args.setValue("Parameter_UpdateInterval",
                                refreshingRate);
                args.setValue("KEY_HELPID", helpIDArg);
                args.setValue("KEY_TOOLTIP", toolTipArg);
                args.setValue("KEY_ONSCRHELP", onScrHelpArg);

                // The element's parent view is set to this group, so its help lookups can fall
                // back to the group.
                editElement.setParentView(this);

                editElement.setLabel(captionArg);

                // The element must be an ETEditElement; any other IEditElement makes this cast
                // throw.
                return (ETEditElement) editElement;
            }
            log.warning("Fill element created, since parameterName was null.");
            // A null parameter name yields a placeholder filler instead of the element.
            return createFillElement();
        }
        return null;
    }


    /**
     * Multi-parameter variant: note that helpIDArg comes before toolTipArg here, the reverse of
     * the other overload, and that no parent view or on-screen help is set.
     */
    protected ETEditElement
                    initEditElement(String[] parameterNames, String captionArg,
                                    Long refreshingRate, String helpIDArg,
                                    String toolTipArg, INamedValues args,
                                    IEditElement editElement) {
        if (refreshingRate == null) {
            refreshingRate = defaultRefreshingRate;
        }
        // check the user level
        if (checkElementsUserLevel(args)) {
            if (parameterNames != null) {
                args.setValue("KEY_DEVICE", device);
                args.setValue("KEY_PARAMETERS", parameterNames);
                // The first name becomes the primary parameter, so a non-null array must contain
                // at least one entry.
                args.setValue("Parameter_DeviceParameter", parameterNames[0]);
                args.setValue("KEY_CAPTION", captionArg);
                args.setValue("Parameter_UpdateInterval",
                                refreshingRate);
                args.setValue("KEY_HELPID", helpIDArg);
                args.setValue("KEY_TOOLTIP", toolTipArg);

                // The element also gets a 30-pixel empty border on the bottom and right, and it
                // must be both a JPanel and an ETEditElement for the casts here to succeed.
                editElement.setLabel(captionArg);
                ((JPanel) editElement).setBorder(new EmptyBorder(0, 0, 30, 30));

                return (ETEditElement) editElement;
            }

            return createFillElement();
        }
        return null;

    }


/** Checks whether an EditElement is visible at the current UserLevel
 * @param args INamedValues; the arguments of the EditElement
 * @return boolean; true if element to be shown
 */
    public boolean checkElementsUserLevel(INamedValues args) {
        // Null args always pass. The bounds are inclusive: with a minimum of 2 and a maximum of 4,
        // a current level of 3 passes and 5 fails. A missing bound is not checked.
        boolean l_retVal = true;

        UserLevel l_currentUserLevel = UserLevel.DEFAULT;
        UserLevel l_theMinUserLevel;
        UserLevel l_theMaxUserLevel;
        int l_minimumUserLevel = -1;
        int l_maximumUserLevel = -1;
        // check if the ElementsUserLevel is enough

        if (args != null) {
            l_theMinUserLevel = (UserLevel) args
                            .getValue("KEY_MIN_USERLEVEL");
            l_theMaxUserLevel = (UserLevel) args
                            .getValue("KEY_MAX_USERLEVEL");
            // get CurrentUserLevel from Device
            l_currentUserLevel = device.getAuthenticator()
                            .getCurrentUserLevel();
            // Compare the two UserLevels
            if (l_theMinUserLevel != null) {
                l_minimumUserLevel = l_theMinUserLevel.intValue();
                if (l_currentUserLevel.intValue() <
                                l_minimumUserLevel) {
                    l_retVal = false;
                }
            }
            if (l_theMaxUserLevel != null) {
                l_maximumUserLevel = l_theMaxUserLevel.intValue();
                if (l_currentUserLevel.intValue() >
                                l_maximumUserLevel) {
                    l_retVal = false;
                }
            }
        }
        return l_retVal;
    }


    /**
     * Tests if current userlevel is sufficient to display the group.
     * 
     * @return boolen
     */
    public boolean checkGroupsUserLevel() {

        // The device must be set. The maximum is checked only when minUserLevel is not null; with
        // bounds DEFAULT..MAX from the short constructors, every level within them passes.
        boolean l_retVal = true;
        UserLevel l_currentUserLevel = UserLevel.DEFAULT;

        // check if the UserLevel is enough
        // get CurrentUserLevel from Device
        l_currentUserLevel = device.getAuthenticator()
                        .getCurrentUserLevel();
        // Compare the two UserLevels
        if (minUserLevel != null) {
            if (l_currentUserLevel.intValue() < minUserLevel.intValue()) {
                l_retVal = false;
            }
            if (l_currentUserLevel.intValue() > maxUserLevel.intValue()) {
                l_retVal = false;
            }
        }
        // A failed check is logged as a warning; the caller decides what to do with the false
        // result.
        if (!l_retVal) {
            log.warning(
                            new StringBuilder().append(
                                            "User rights not enough to display this group: ").append(this)
                                            .toString());
        }
        return l_retVal;
    }


    /** get the length of the longest caption/label of all contained elements
     * @return int; always -1
     */
    public int calculateLargestLabel() {
        return -1;
    }


    /**
     * fill the fontMetrics with the correct Fontmetrics
     */
    protected void setFontMetrics() {

        // Component.getGraphics returns null until the panel is displayable, so this has to run
        // after the group is shown.
        ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();
        if (l_vc != null) {
            fontMetrics = getGraphics().getFontMetrics();
        }
    }


    /**
     * Hook for subclasses to initialize their EditElements.
     */
    public void initializeAllEditElements() {
        // do nothing
    }


    /**
     * Builds a left-aligned title from the current label, adds it at NORTH and keeps the JLabel so
     * setLabel can update it later.
     */
    protected JPanel createTitle(String title, int borderHeight) {

        Border l_theMatteBorder = BorderFactory.createMatteBorder(0, 0, 1, 0,
                        Color.BLACK);

        JPanel l_titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        m_labelComponent = new JLabel(label, JLabel.LEFT);
        // The label's component name mirrors its text; setLabel keeps the two in step.
        m_labelComponent.setName(m_labelComponent.getText());
        Font l_font = m_labelComponent.getFont();
        // Fonts named PMingLiU only get bold; any other font is also enlarged by two points, so a
        // 12-point font becomes 14-point bold.
        if (l_font.getFontName().equals("PMingLiU")) {
            m_labelComponent.setFont(l_font.deriveFont(Font.BOLD));
        } else {
            m_labelComponent.setFont(l_font.deriveFont(l_font.getSize2D() + 2)
                            .deriveFont(Font.BOLD));
        }
        l_titlePanel.add(m_labelComponent);
        // 10 pixels of side padding outside a 1-pixel black bottom line that underlines the title.
        l_titlePanel.setBorder(new CompoundBorder(
                        BorderFactory.createEmptyBorder(0, 10, 0, 10),
                        l_theMatteBorder));
        add(l_titlePanel, BorderLayout.NORTH);

        return l_titlePanel;
    }


    /**
     * @see IViewElement#terminate()
     */
    public void terminate() {
        if (log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, new StringBuilder("DeviceGroup terminate: ")
                            .append(System.identityHashCode(this)).append(" ").append(getClass().getName())
                            .toString());
        }
        // Cleared first, so isInitialized already reports false while teardown runs.
        m_initialized = false;

        // Unregisters from the manager captured in initialize.
        if (focusBorderListener != null) {
            m_keyboardFocusManager.removePropertyChangeListener(
                            "focusOwner", focusBorderListener);
            m_keyboardFocusManager = null;
            focusBorderListener = null;
        }

        // Removes the toolkit-wide mouse listener; without this line the global listener would
        // keep receiving events for the rest of the session.
        Toolkit.getDefaultToolkit().removeAWTEventListener(m_focusHelper);
        m_focusHelper = null;

        Component[] l_components = innerContainer.getComponents();

        // Each edit element is removed from the resizer, unhooked from this group's focus listener
        // and terminated; an exception from one element is logged so the remaining elements are
        // still torn down.
        for (int i = 0; i < l_components.length; i++) {

            Component l_component = l_components[i];
            if (l_component instanceof ETEditElement) {
                try {
                    EditElementResizer.getResizer().remove(
                                    (ETEditElement) l_component);
                    ((ETEditElement) l_component).removeFocusListener(this);
                    ((ETEditElement) l_component).terminate();
                } catch (Exception ex) {
                    log.log(Level.SEVERE,
                                    "Error terminating EditElement {0} on DeviceGroup {1}: {2}",
                                    new Object[] {
                                    l_component.getClass().getName(), this
                                                    .getClass().getName(),
                                                    ex.toString() });
                }
            }
            // Clears the parent context that addComponent set on the component.
            if (l_component instanceof IContextAware) {
                ((IContextAware) l_component).setParentContext(null);
            }

        }

        // After this, innerContainer is null, so any later getXML, getEditElements or addComponent
        // needs a new initialize first.
        innerContainer.removeAll();
        m_csm.terminate();
        removeAll(); // remove components from panel
        innerContainer = null;

        // Group-info elements never sit in the inner container, so they are terminated separately
        // here.
        if (groupInfo != null) {
            Iterator<Object> i = groupInfo.iterator();
            while (i.hasNext()) {
                Object o = i.next();
                if (o instanceof ETEditElement) {
                    ETEditElement l_element =
                                    (ETEditElement) o;
                    l_element.terminate();

                }
            }
            groupInfo = null;
        }

        // On-screen help built in initialize is terminated if it is a view element.
        if (onScrHelp instanceof IViewElement) {
            ((IViewElement) onScrHelp).terminate();
        }
        onScrHelp = null;

        m_popupMenuHelper.terminate();

        m_actionListenerAdapter = null;

        // Starts a fresh section in the shared repository so the next group begins clean.
        ms_layoutRepos.newSection();

        // Drops the references to the device, the pending component, the arguments and the parent
        // view.
        device = null;
        componentToAdd = null;

        arguments = null;
        parentView = null;
    }


    public void setEnvironment() {
    }


    public INamedValues getArguments() {
        return arguments;
    }


    public void setArguments(INamedValues arguments) {
        this.arguments = arguments;
    }


    public INamedValues getResults() {
        return results;
    }


    public Dimension getDimension() {
        return getPreferredSize();
    }


    /**
     * Stores the name in this class's own field; getName returns that field, which therefore
     * overrides the name that Component itself keeps.
     */
    public void setName(String name) {
        this.name = name;

    }


    public String getName() {
        return name;
    }


    /**
     * Also updates the title label, once createTitle has created it.
     */
    public void setLabel(String label) {
        this.label = label;
        if (m_labelComponent != null) {
            m_labelComponent.setText(label);
            m_labelComponent.setName(label);
        }
    }

    public String getLabel() {
        return label;
    }


    /**
     * Set the caption of the grp read in by the xml
     * 
     * @param caption
     *            the grp caption
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }


    public String getCaption() {
        return caption;
    }


    public void setElementLabelSize(int size) {
        this.labelSize = size;
    }


    public String getHelpID() {
        return helpID;
    }


    public void setHelpID(String helpID) {

        // The prefix is applied only when a device is set and the help ID is non-empty.
        if (device != null && helpID != null && helpID.length() > 0) {

            String l_strHelpCtx = device.getProperty("HelpContext");

            if (l_strHelpCtx != null && l_strHelpCtx.length() > 0) {
                // With the device's HelpContext "DevA" and the help ID "Page1", the stored ID
                // becomes "DevA::Page1"; without a HelpContext the ID is stored as given.
                this.helpID = new StringBuilder().append(l_strHelpCtx).append("::").append(
                                helpID).toString();
            } else {
                this.helpID = helpID;
            }
        } else {
            this.helpID = helpID;
        }
    }


    public void helpFocusGained() {

        // Only logs the help ID and the current size; it changes no state.
        log.log(Level.INFO, new StringBuilder("set current helpID To")
                        .append(this.helpID).toString());

        log.log(Level.INFO, new StringBuilder("Size = ")
                        .append(this.getSize().width)
                        .append(" ").append("/").append(" ")
                        .append(this.getSize().height).toString());
    }


    public void focusLost() {
        // Only logs; the stored helpID is not cleared.
        log.log(Level.INFO,
                        "set currenthelpID To null");
    }


    public UserLevel getMinUserLevel() {
        return minUserLevel;
    }


    public UserLevel getMaxUserLevel() {
        return maxUserLevel;
    }


    /**
     * Adds a component to the inner container; EditElements are initialized first.
     */
    protected void addComponent(Component componentToAddArg) {

        // Null is ignored; a context-aware component gets this group as its parent context before
        // anything else happens.
        if (componentToAddArg != null) {
            if (componentToAddArg instanceof IContextAware) {
                ((IContextAware) componentToAddArg).setParentContext(this);
            }

            GroupGridBagConstraints l_gbc = null;

            if (componentToAddArg instanceof ETEditElement) {
                INamedValues l_args = ((IEditElement)
                                componentToAddArg).getArguments();

                // null means: DefaultConstraint
                l_gbc = (GroupGridBagConstraints) l_args
                                .getValue("KEY_GRIDBAGCONSTRAINTS");

                // The element is initialized before it is added; if initialize throws, the add
                // below is never reached and the element stays out of the container.
                try {
                    ((ETEditElement) componentToAddArg).initialize();
                    ((ETEditElement) componentToAddArg).addActionListener(m_actionListenerAdapter);

                    ((ETEditElement) componentToAddArg)
                                    .addFocusListener(this);
                    innerContainer.add(componentToAddArg, l_gbc);
                    // Resizing applies only to elements with explicit constraints that are not
                    // separators and already have child components.
                    if (l_gbc != null &&
                                    !(componentToAddArg instanceof ETSeparator) &&
                                    ((ETEditElement) componentToAddArg).getComponentCount() > 0) {
                        EditElementResizer.getResizer().resize(
                                        (ETEditElement) componentToAddArg);
                    }
                } catch (LazyNodeException e) {
                    // The error title is followed by the variable names the component is bound to,
                    // for example "(speed, torque)".
                    StringBuffer l_message = new StringBuffer()
                                    .append(Resources.getText(device,
                                                    "TOOL_TITLE_TYPE_CHECK_EXCEPTION"))
                                    .append(" (")
                                    .append(getVariableName(componentToAddArg))
                                    .append(")");
                    MessageBox.showError(viewController.getParentWindow(), e,
                                    l_message.toString());
                    // The failed element is terminated so it does not keep any resources it may
                    // have acquired.
                    safelyTerminate((ETEditElement) componentToAddArg);
                } catch (Exception e) {
                    // Any other failure is logged and shown with the element's name, and the
                    // element is terminated in the same way.
                    log.log(Level.SEVERE,
                                    new StringBuilder(
                                                    "Error initializing EditElement ")
                                                    .append(componentToAddArg.getName())
                                                    .toString(), e);
                    MessageBox.showError(viewController.getParentWindow(), e,
                                    new StringBuilder(
                                                    "Error initializing EditElement ")
                                                    .append(componentToAddArg.getName())
                                                    .toString());
                    safelyTerminate((ETEditElement) componentToAddArg);
                }
            } else {
                // Components that are not edit elements, such as NewLine markers, are added
                // without constraints and without initialization.
                innerContainer.add(componentToAddArg);
            }
        }
    }


    protected void addComponent(JComponent componentToAddArg) {
        // Routes to the Component overload; the cast only selects that overload.
        addComponent((Component) componentToAddArg);

    }


    /**
     * New Line
     * 
     * <br>
     * <br>
     */
    protected void addNewLine() {
        // Ends the current row in the layout.
        addComponent(new NewLine(0));
    }


    /**
     * Method createFillElement.
     * 
     * <br>
     * 
     * @return ETEditElement
     */
    protected ETEditElement createFillElement() {
        // A placeholder element with empty arguments, parented to this group, used when an element
        // has no parameter.
        ETFiller l_filler = new ETFiller();
        INamedValues l_args = new NamedValues();
        l_filler.setArguments(l_args);
        l_filler.setParentView(this);
        return l_filler;
    }


    /**
     * Adds an ETSeparator followed by a new line.
     * 
     * <br>
     * <br>
     */
    protected void addSeparator() {
        // A separator element followed by a line break, so the next element starts on a new row.
        addComponent(new ETSeparator());
        addComponent(new NewLine(1));
    }


    /**
     * Adds a Separator to the Layout .The Separator must be a JComponent
     * 
     * <br>
     * 
     * @param separator
     *            JComponent - the object to draw a the Separator
     */
    protected void addSeparator(JComponent separator) {
        // Like addSeparator(), but with a caller-supplied component in place of an ETSeparator.
        addComponent(separator);
        addComponent(new NewLine(1));
    }


    /**
     * Hook for subclasses to extract values from the Groups INamedValues arguments
     */
    public void extractValuesFromArguments() {
    }


    protected boolean hasViolatedCondition() {
        // The state is refreshed from the device only when both a device and a condition name
        // exist; otherwise the cached value is used, which starts as true and so reports no
        // violation.
        if (device != null && conditionName != null) {
            conditionState = device.getCondition(conditionName).getState();
        }

        return !conditionState;
    }


    /**
     * Registered on every edit element by addComponent; the focus outline is tracked through the
     * KeyboardFocusManager listener instead.
     */
    public void focusGained(FocusEvent e) {
        //nothing to do

    }


    public void focusLost(FocusEvent e) {
        //nothing to do

    }


    /**
     * paint a border around the inner container of the group
     * 
     * <br>
     * 
     * @param color
     */
    public void paintBorder(Color color) {
        // Replaces the 10-pixel padding set in initialize with a 3-pixel line, which also changes
        // the inner insets.
        innerContainer.setBorder(BorderFactory.createLineBorder(color, 3));
    }


    /**
     * Method getGroupInfo.
     * 
     * <br>
     * 
     * @return List
     */
    public List<Object> getGroupInfo() {
        return groupInfo;
    }


    /**
     * set the groupInfo
     * 
     * <br>
     * 
     * @param groupInfo
     *            List
     */
    public void setGroupInfo(List<Object> groupInfo) {
        this.groupInfo = groupInfo;
    }


    /**
     * add a EditElement to the groupInfo
     * 
     * <br>
     * 
     * @param component
     *            ETEditElement
     */
    public void addToGroupInfo(ETEditElement component) {
        // Elements are initialized at once but never added to the inner container; terminate
        // terminates them itself.
        if (groupInfo == null) {
            groupInfo = new ArrayList<Object>();
        }
        component.initialize();
        groupInfo.add(component);
    }
    
    protected final void fillHelpWindow() {
        
        // An empty or missing list posts no event at all.
        if (groupInfo == null || groupInfo.isEmpty()) {
            return; // Nothing to fill
        }

        JComponent l_helpComponent = null;
        // Only while the group holds focus is the first group-info entry used as help content,
        // switched to a single-cell grid and initialized; otherwise a null component is posted.
        if (drawFocusBorder && groupInfo.size() > 0) {
            l_helpComponent = (JComponent) groupInfo.get(0);
            l_helpComponent.setLayout(new GridLayout(1, 1));
            if (l_helpComponent instanceof ETEditElement) {
               ((IViewElement)l_helpComponent).initialize();
            }
        }
        
        // Help content is handed on through the event bus together with the current view
        // controller.
        EventBus.post(new ContextHelp.SetComponentEvent(l_helpComponent, AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController()));
    }

    

    /**
     * Method getEditElements.
     * 
     * <br>
     * 
     * @return IEditElement[]
     */
    public IEditElement[] getEditElements() {
        // Collects ETEditElements in container order, leaving out separators, NewLine markers and
        // other plain components.
        Vector<Component> l_vEditElements =
                        new Vector<Component>(2, 2);

        // Iterate over innerContainer and collect only ETEditElements (no
        // ETSeparator)
        Component[] l_components = innerContainer.getComponents();
        for (int i = 0; i < l_components.length; i++) {
            Component l_component = l_components[i];
            if (!(l_component instanceof ETSeparator)) {
                if (l_component instanceof ETEditElement) {
                    l_vEditElements.add(l_component);
                }
            }
        }

        // Convert to Array
        IEditElement[] l_editElementArray =
                        new IEditElement[l_vEditElements.size()];
        l_vEditElements.copyInto(l_editElementArray);

        return l_editElementArray;
    }


    /**
     * Inverface needed for IOSHProvider
     */
    public Component getCurrentOSH() {
        // Returns the on-screen help component built in initialize; it is null when no resource
        // set was used or after terminate.
        return onScrHelp;
    }


    /**
     * get the group name
     * 
     * <br>
     * 
     * @return grupName String
     */
    public String getGroupName() {
        // Returns the field set through setName, not the name Component keeps.
        return this.getName();
    }


    public Frame getRootWindow() {
        // Requires initialize to have set viewController.
        return viewController.getRootWindow();
    }


    public IDeviceObject getDevice() {
        return device;
    }


    public IUDDInfo getUDDInfo() {

        Document l_udd = null;

        // Requires the device; without an XMLProvider extender the returned info holds a null
        // document.
        IXmlExtender l_extender = (IXmlExtender) device.getExtender("XMLProvider");
        if (l_extender != null) {
            String l_prefix = (String) arguments.getValue("Prefix");

            l_udd = l_extender.getXML(l_prefix);
        }
        // The document is fetched once here, so the returned info reflects the state at call time
        // and not later changes.
        final Document l_theUDD = l_udd;
        return new IUDDInfo() {

            @Override
            public Document getUDD() {
                return l_theUDD;
            }

        };
    }


    final String getConditionName() {
        return conditionName;
    }


    public boolean isInitialized() {
        return m_initialized;
    }

    /**
     * Field initializers run before the constructor body, so the manager exists before initialize
     * binds it to the inner container.
     */
    private final ControlStateManager m_csm = new ControlStateManager(this);

    /**
     * Null until createTitle runs; setLabel checks for that.
     */
    private JLabel m_labelComponent;


    public ControlState getControlState() {
        return m_csm.getControlState();
    }


    public Container getInnerContainer() {
        return innerContainer;
    }


    private static void safelyTerminate(ETEditElement editElement) {
        try {
            // Failures while terminating are logged and swallowed, so error handling in
            // addComponent can continue.
            editElement.terminate();
        } catch (Exception e) {
            log.log(Level.SEVERE,
                            new StringBuilder(
                                            "Error terminating uninitialized EditElement ")
                                            .append(editElement).toString(), e);
        }
    }


    /**
     * Names of the variables a component is bound to, for error messages.
     * @param c the component
     * @return comma separated variable names
     */
    private static String getVariableName(Component c) {
        StringBuffer l_ret = new StringBuffer();

        // Wrapped device controls list every related variable, comma-separated, for example
        // "speed, torque"; other edit elements give their single device parameter; anything else
        // gives an empty string.
        if (c instanceof DAControlWrapper) {

            DAControlWrapper l_cw = (DAControlWrapper) c;

            Iterator<IDAVariable> it = l_cw.getDAControl().getRelatedVariables().iterator();

            while (it.hasNext()) {
                l_ret.append(it.next().getName());
                if (it.hasNext()) {
                    l_ret.append(", ");
                }
            }

        } else if (c instanceof ETEditElement) {

            ETEditElement l_ee = (ETEditElement) c;
            l_ret.append(l_ee.getArguments().getValue("Parameter_DeviceParameter"));
        }
        return l_ret.toString();
    }


    /**
     * Compute a captionString of the Devicegroup from a labelVariableName
     * @param device
     * @param localizedCaption
     * @param labelVariableName
     * @return localized caption or content of labelVariable
     */
    protected static String getDeviceGroupCaption(IDeviceObject device, String localizedCaption, String labelVariableName) {
        
        String l_ret = localizedCaption;
        
        // A null or blank variable name keeps the localized caption; otherwise the device must be
        // set.
        if ((labelVariableName != null) && !labelVariableName.trim().isEmpty()) {
            IDeviceParameter l_parameter = device.getParameter(labelVariableName);
            if (l_parameter!=null) {
                try {
                    // A non-string value throws ClassCastException, which is caught, so the
                    // localized caption is kept; the same holds for a null or blank value and a
                    // missing parameter. A value "Conveyor 1" replaces the caption.
                    String l_value = (String) l_parameter.getValue();
                    if  ((l_value != null) && !l_value.trim().isEmpty()) {
                        l_ret = (String) l_parameter.getValue();
                    }
                } catch (Exception ignored) {
                    //NOP
                }
            }
        }
        return l_ret;
    }
}
