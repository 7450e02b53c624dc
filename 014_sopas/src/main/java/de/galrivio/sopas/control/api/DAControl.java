package de.galrivio.sopas.control.api;

import de.galrivio.sopas.control.api.util.DAInfoDialogData;
import de.galrivio.sopas.device.api.IDAVariable;

import java.awt.Image;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * DAControl
 * 
 * Base class for all "control-like" objects, such as GUI elements in an 
 * appliaction. 
 * 
 * Using this design allows hiding GUI technology from the application logic, 
 * thus the creation of the GUI can be done via XML configuration, and 
 * replaced/substituted with ease. This approach also allows UI elements to 
 * implement the standard ITool* interfaces that return control objects.
 * 
 * DAControl objects can be aware of and operate on IDADeviceNodes from one
 * or more IDADevices (for example the device that belongs to the parameter 
 * set perspective from which the control is being used).
 * 
 * Thus controls can observe modifications of variables and monitor  
 * connect/disconnect changes and similar events.
 * 
 * DAControl objects always know about their own configuration and appearance,
 * see (IDAControlConfiguration.getName() and getComponent().getTitle()).
 * 
 * The lifecycle is always as follows:
 * 1. The control is instancate 
 * 2. initialize(IDAControlContext) is called once to set the IDAControlContext
 *    that should be used to initialize internal states. The IDAControlContext 
 *    can be used by any call after initialize() until terminate() is called.
 * 3. Termination is invoked by calling terminate()
 * 
 * Derived classes of DAControl must override the method initializeControl()
 * and terminateControl(). The initializeControl will be called after
 * initializeVariables() has been called.
 * 
 * Similarly the terminateControl() will be called before all class variables
 * are terminated.
 * 
 */
public abstract class DAControl
{
    /**
     * The internal policy - if any - of this control
     */
    private DAControlPolicy m_policy;

    /**
     * The context to use for this control instance
     */
    private IDAControlContext m_context;

    /**
     * The internal (language-independent) name of the control instance
     */
    private String m_name;

    /**
     * Constructor with no arguments (for simplifying creation)
     */    
    public DAControl()
    {
    }
    
    /**
     * Initialize method that must be called after creation of the default 
     * "non-args" constructor.
     * 
     * During this method a IDAControlContext context has been assigned
     * to the control.
     * 
     * The IDAControlContext can be used by any further call to the DAControl
     * object.
     * 
     * During initialize, initializeVariables and initializeControl methods 
     * will be called. For initialization of fields declared by derived
     * classes one can override these methods.
     * 
     * @param context The context to assign to the control.
     */
    public void initialize(final IDAControlContext context) 
    {
        // check that there is no old context that should be freed
        if (this.m_context != null)
        {
            // A second initialize without a terminate in between fails here.
            throw new IllegalStateException(
                "Context is already assigned. Did you call intialize() twice?");
        }

        // set the context and execute internal stuff according to
        // initialize
        this.m_context = context;
        
        // The configuration must not be null. The name is taken first so that getName() already
        // works in initializeVariables and initializeControl.
        IDAControlConfiguration _configuration = this.m_context.getConfiguration();
        this.m_name = _configuration.getName();

        // trigger initialization of all variables to be used by the control
        initializeVariables();
        
        // create a specific control policy handler
        this.m_policy = createControlPolicy();
        // Overrides of createControlPolicy may return null; getPolicy() then returns null for the
        // whole lifetime of the control.
        if(m_policy != null) {
        	// The policy is initialized before initializeControl, so control code can already
        	// attach listeners to getPolicy().
        	this.m_policy.initialize(m_context);
        }
        
        // call local initialize without arguments (even if user makes use of 
        // default no-argument constructor)
        initializeControl();

        // getComponent() is only asked after initializeControl, because components are usually
        // created there. A null component is skipped.
        JComponent component = getComponent();
        if (component != null)
        {
            component.setName(getName());
        }
    }

    /**
     * This method can be overridden in order to create and register any 
     * variable that should be used.
     * 
     * Base implementation does nothing. 
     */
    protected void initializeVariables()
    {
        // do nothing
    }

    /**
     * This method can be overridden in order to create and register all the
     * UI Components that are required for this control.
     * 
     * Base implementation does nothing.
     */
    protected void initializeControl()
    {
        // do nothing
    }

    /**
     * This method can be overridden in order to terminate any created and 
     * registered variable.
     * 
     * By default no variables are terminated.
     */
    protected void terminateVariables()
    {
        // do nothing
    }

    /**
     * This method can be overridden in order to terminate all the
     * fields that have been created by the framework or should be freed 
     * later on.
     * 
     * Base implementation does nothing.
     */
    protected void terminateControl()
    {
        // do nothing
    }

    /**
     * Termination method called by the framework at the end of the 
     * lifetime of an instance of the control class.
     */
    public void terminate()
    {
        // check that the control is in initialized state
        if (this.m_context == null)
        {
            // This also rejects a second terminate, because the context is cleared below.
            throw new IllegalStateException(
                "Context is null. Did you terminate an uninitialized instance?");
        }

        // call local terminate without arguments (even if user makes use of 
        // default no-argument constructor)
        terminateControl();

        // Termination runs in reverse of initialization: control, then policy, then variables. The
        // control can still reach its policy while terminating, and the policy ends before the
        // variables it was built from.
        if (this.m_policy != null)
        {
            this.m_policy.terminate();
            this.m_policy = null;
        }

        // trigger termination of all variables to be used by the control
        terminateVariables();
        
        // From here on getName() returns null and getContext() throws.
        this.m_name = null;
        this.m_context = null;
    }

    
    /**
     * Returns the internal name of this control instance
     * 
     * @return The name of the control instance
     */
    public final String getName()
    {
        return this.m_name;
    }

    /**
     * Returns the associated IDAControlContext context.
     * 
     * @return The IDAControlContext context assigned to the control.
     */
    protected final IDAControlContext getContext()
    {
        // Unlike DAAction, access outside the initialized lifetime fails fast here instead of
        // returning null.
        if (this.m_context == null)
        {
            throw new IllegalStateException(
                "Context is null. Did you call super.initialize() in your derived class?");
        }

        return this.m_context;
    }
    
    /**
     * Get the component aggregated by the control.
     * 
     * @return The Component displayed by the control.
     */
    public abstract JComponent getComponent();

    /**
     * Create the policy that defines the behavior (enabled, visible, ...)
     * of this control.
     * 
     * @return The policy for this control. 
     */
    protected DAControlPolicy createControlPolicy()
    {
        // getRelatedVariables() is read once, here; variables it returns later do not reach the
        // policy. initializeVariables has already run at this point.
        return getContext().createDefaultControlPolicy(getRelatedVariables());
    }
    
    /**
     * Returns the control policy for this control.
     * 
     * @return The policy for this control. 
     */
    public DAControlPolicy getPolicy()
    {
        return this.m_policy;
    }
    
    /**
     * All DAControl implementations must implement this method in order to 
     * support automatic control policy creation. The variables returned are 
     * then considered as dependencies for the control policy.
     *  
     * @return Related variables.
     */
    public Collection<IDAVariable> getRelatedVariables() 
    {
        // With the empty default, the default policy has no variables to derive its states from.
        return Collections.emptyList();
    }
    
    
    /**
     * Set the context help for a given component
     * 
     * @param component The component for which context help is set
     * @param helptext The context help as text
     */
    protected final void setContextHelp(final JComponent component, 
            final String helptext)
    {
        // All three context help setters share this key, so the last call wins. The value is
        // either a String or a component.
        component.putClientProperty("ContextHelp", helptext);
    }
    
    /**
     * Set the context help for a given component

     * @param component The component for which context help is set
     * @param image The context help as image
     */
    protected final void setContextHelp(final JComponent component, 
            final Image image)
    {
        // The image is wrapped in a JLabel, so image help is stored as a component like the HTML
        // variant.
        component.putClientProperty("ContextHelp", 
                new JLabel(new ImageIcon(image)));
    }
    
    /**
     * Set the context help for a given component

     * @param component The component for which context help is set
     * @param helpId The id of the imported html help
     */
    protected final void setImportedHtmlAsContextHelp(final JComponent component, 
            final String helpId)
    {
    	// The interface allows null here; putClientProperty with a null value removes any earlier
    	// context help.
    	JComponent helpComponent = getContext().getHtmlHelpImport(helpId);
    	
        component.putClientProperty("ContextHelp", helpComponent);
    }
    
    /**
     * Set the help id for a given component.
     * 
     * @param component The component for which help id is set
     * @param helpID help id as initialized on configuration XML
     */
    protected final void setHelpID(final JComponent component, final String helpID){
    	// The help id uses its own key and does not replace context help.
    	component.putClientProperty("HelpID", helpID);
    }

    /*
     * ************************************************************************
     * Document printing support
     * ************************************************************************
     */

    /**
     * Build the output to be displayed / printed for this control.
     * 
     * Any control can append its content to the buffer passed and add
     * images that are referenced from that content.
     * 
     * Base implementation does nothing.
     * 
     * @param buffer The StringBuffer that will be used for content generation.
     * @param images The list to which referenced images are added.
     */
    public void buildPrintOutput(StringBuffer buffer, List<Image> images)
    {
        /* no implementation for above parameters is required */
    }
    
    /**
     * Provide data for showing custom info dialogs.
     * <p>Implementations should return a List of DAInfoDialogData objects or an empty List.
     * Return null means to show the default info dialog with
     * Device Type and #0. (recommended!)
     * DA toolkit only uses the first item in list.</p>
     * 
     * @see #buildPrintOutput(StringBuffer, List)
     * @return <code>null</code> (recommended), 
     * 		an empty <code>List</code> or a <code>List</code> with the data (only the first item is used)
     */
    public List<DAInfoDialogData> getInfoDialogData()
    {
        // The base returns an empty list, not null. The text above gives the two cases different
        // meanings.
        return Collections.emptyList();
    }

}
