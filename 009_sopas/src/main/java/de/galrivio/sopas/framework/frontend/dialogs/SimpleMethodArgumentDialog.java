package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditField;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A simple method argument dialog
 */
public class SimpleMethodArgumentDialog extends JPanel implements IViewElement 
{

    /**
     * The parent view element.
     */
    public IViewElement parentView = null;
    
    /**
     * The resource key for the dialog title.
     */
    public static final String METHOD_ARG_DIALOG_TITLE = "KEY_ARG_TITLE_RES"; 

    /**
     * The resource key for the argument label.
     */
    public static final String METHOD_ARG_DIALOG_LABEL = "KEY_ARG_VALUE_RES"; 

    /**
     * The resource key for the location path.
     */
    public static final String METHOD_ARG_DIALOG_LOCATION = "KEY_ARG_LOCATION"; 

    /**
     * Indexed keys are built as prefix + index + suffix. For index 2 they are "KEY_ARG2_VALUE_RES"
     * and "KEY_ARG2_LOCATION".
     */
    public static final String METHOD_ARG_DIALOG_begin = "KEY_ARG";
    public static final String METHOD_ARG_DIALOG_LABEL_end = "_VALUE_RES";
    public static final String METHOD_ARG_DIALOG_LOCATION_end = "_LOCATION";
    
    /**
     * Width of each value field, in columns.
     */
    private static final int TEXT_FIELD_SIZE = 5;
    
    private INamedValues arguments;
    
    /**
     * The name of this view element.
     */
    private String name = null;

    /**
     * The label of this view element.
     */
    private String label = null;

    /**
     * The helpID of this view element.
     */
    private String helpID = "";

    /**
     * Constructor.
     */
    public SimpleMethodArgumentDialog() 
    {
        super();
    }     
    
    /**
     * Sets the parent view element.
     * @param parentView the parent 
     */
    public void setParentView(IViewElement parentView)
    {
        this.parentView = parentView;   
    }
    
    /** 
     * Retrieves the parent view element.
     * @return the reference to the parent view
     */
    public IViewElement getParentView()
    {
        return this.parentView;
    } 
    
    /**
     * One editable argument: where its value lies inside the method argument, plus the label and
     * field shown for it.
     */
    private static class LocationSet 
    {
        public String location; //any/hierarchy1.hierarchy2.hierarchy3
        public JLabel label;
        public JTextField textField;
        
        public LocationSet(String location, String label, JTextField textField) 
        {
            this.location = location;
            this.label = new JLabel(label);
            this.textField = textField;
            if (textField != null) 
            {
                // Fields start at "0", so every field holds a value even if the user leaves it
                // untouched.
                textField.setText("0");
            }
        };
    }
    
    private Vector<LocationSet> locSetVector = null;
    
    private String try2GetLabel(int index)
    {
        return (String) getArguments().getValue(METHOD_ARG_DIALOG_begin + index + METHOD_ARG_DIALOG_LABEL_end);
    }
    
    private String try2GetLocation(int index)
    {
        return (String) getArguments().getValue(METHOD_ARG_DIALOG_begin + index + METHOD_ARG_DIALOG_LOCATION_end);
    }
    
    /**
     * Initializes the complete panel with subcomponents.
     */
    public void initialize()
    {
        locSetVector = new Vector<LocationSet>();
        
        // read out first location without index (there can also be none)
        String l_label = (String) getArguments().getValue(METHOD_ARG_DIALOG_LABEL);
        // The unindexed keys take priority. Only when they give no location are the index 0 keys
        // read instead.
        String location = (String) getArguments().getValue(METHOD_ARG_DIALOG_LOCATION);
        if (location == null) 
        {
        	location = try2GetLocation(0);
            l_label  = try2GetLabel(0);
        }

        // add first location
        if (location != null) 
        {
            locSetVector.add( new LocationSet(location, l_label, new JTextField(TEXT_FIELD_SIZE)) );
        }
        
        // add additional locations with index
        do 
        {
            // The index asked for is the current count. With an unindexed first entry, reading
            // continues at index 1 and index 0 is never read. Reading stops at the first index
            // without a location, so a gap ends the list.
            location = try2GetLocation(locSetVector.size());
            l_label  = try2GetLabel(locSetVector.size());
            if (location != null) 
            {
                locSetVector.add( new LocationSet(location, l_label, new JTextField(TEXT_FIELD_SIZE)) );
            }
        } 
        while (location != null);

        // Rebuilds from scratch, so a repeated initialize() does not duplicate rows.
        removeAll();
        setLayout(new BorderLayout());
        
        JPanel titlePanel = new JPanel();
        add(titlePanel, BorderLayout.NORTH);
        
        // A form to put stuff in
        JPanel mainPanel = new JPanel(new FlowLayout());
        add(mainPanel, BorderLayout.SOUTH);
        mainPanel.setLayout( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets( 4, 4, 4, 4 );
        c.anchor = GridBagConstraints.LINE_START;

        // With no locations, only a ready message is shown and getResults() writes nothing into
        // the argument.
        if (locSetVector.size() > 0) 
        {
            titlePanel.add( new JLabel( FrontendResources.getText( "TOOL_DEV_METHOD_ENTER_PARAMS" ) ) );
        } 
        else 
        {
            titlePanel.add( new JLabel( FrontendResources.getText( "TOOL_DEV_METHOD_READY" ) ) );
        }
        
        // write all editors (demand)
        LocationSet set;
        for (int i= 0; i < locSetVector.size(); i++)
        {
            set = locSetVector.elementAt(i);
            // Each location gets row i. The label sits in column 0 at its natural width, and the
            // field takes the rest of the row and all extra width.
            c.gridx = 0;
            c.gridy = i;
            c.gridwidth = GridBagConstraints.RELATIVE;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            mainPanel.add(set.label, c);
            
            c.gridx = GridBagConstraints.RELATIVE;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            mainPanel.add(set.textField, c );
        }

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        m_bInitialized = true;
    }
    
    /**
     * If true then this view element has been initialized through initialize().
     */    
    private boolean m_bInitialized;
    
    /**
     * Retrieves the current help id for the UI component shown on top of 
     * the component stack of this view element.
     * 
     * @return The appropriate help id.
     * 
     * @see IViewElement#getCurrentHelpID
     */
    public String getCurrentHelpID()
    {
        if (helpID != null)
        {
            return helpID;
        }
        return parentView.getCurrentHelpID();
    }
    

    /**
     * @return True if this view has been initialized.
     */
    public boolean isInitialized()
    {
        return m_bInitialized;
    }
    
    /**
     * Sets the device object.
     * @param d
     */
    public void setDevice(IDeviceObject d)
    {
        // no code
    }
        
    /**
     * The last action after this view element has been removed.
     */
    public void terminate()
    {
        m_bInitialized = false;
    }
    
    /**
     * Updates the UI parts of this page.
     */
    public void setEnvironment()
    {
        // no code
    }
    
    /**
     * Returns the layout dimension of this page.
     */
    public Dimension getDimension()
    {
        return getSize();
    }
    
    /**
     * Returns the arguments.
     */
    public INamedValues getArguments()
    {
        return arguments;
    }

    /**
     * Sets the arguments.
     */
    public void setArguments(INamedValues param)
    {
        this.arguments = param;
    }   

    /**
     * Returns the results, if any, to start the particular device method.
     */
    public INamedValues getResults()
    {
        Object parameter = null;
        NamedValues results = new NamedValues();
        // The device comes from the active device of the view controller. The object passed to
        // setDevice() is ignored.
        IDeviceObject device = 
                AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getActiveDevice();

        String methodKey = "KEY_DEVICEMETHOD_DeviceMethod";
        // The method name must be present in the arguments under this key, or the parameter lookup
        // below uses "null.MethodArg".
        String methodName = (String) arguments.getValue(methodKey);

        // For a method named "Foo", the argument register is the device parameter "Foo.MethodArg".
        IDeviceParameter argRegister = device.getParameter(methodName + ".MethodArg");
        
        try 
        {   // same location might occur more than once...
            // The current argument value is read once and every entry is written into that same
            // value. When a location repeats, the later entry's text is the one kept.
            Object currentSubValue, auxRegValue = argRegister.getValue(); 
            
            LocationSet locSet;
            String currentLocation, text;
            for (int i= 0; i < locSetVector.size(); i++)
            {
                locSet = locSetVector.elementAt(i);
                if (locSet.textField != null) // any input?
                {
                    currentLocation = locSet.location;
                    
                    currentSubValue = argRegister.getValue(currentLocation);
                    text = locSet.textField.getText();
                    // The text is parsed to the type of the value now at that location, so the
                    // field accepts whatever that type accepts.
                    parameter = ETEditField.parseTextToValueOfSameType(text, currentSubValue);
                    argRegister.setValue(auxRegValue, currentLocation, parameter);
                }
            }
            // Reached only when every entry parsed. On a number, type or parse error, the error
            // is shown to the user and the results come back without KEY_PARAMETERS.
            results.setValue( "KEY_PARAMETERS", auxRegValue);          
        } 
        catch (NumberFormatException e) 
        {
            e.printStackTrace();
            AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().showErrorMessage(
                    FrontendResources.getText("TOOL_TITLE_INVALID_NUMBER"), e.getLocalizedMessage());
        } 
        catch (TypeCheckException e1) 
        {
            e1.printStackTrace();
            AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().showErrorMessage(
                    FrontendResources.getText("TOOL_TITLE_TYPE_CHECK_EXCEPTION"), e1.getLocalizedMessage());
        } 
        catch (ParseException e1) 
        {
            e1.printStackTrace();
            AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().showErrorMessage(
                    FrontendResources.getText("TOOL_TITLE_INVALID_NUMBER"), e1.getLocalizedMessage());
        }
        
        return results;  
    }
   
    /**
     * Sets the name of this view element resource.
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Returns the name of this view element resource.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the label of this view element resource.
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * Returns the label of this view element resource.
     */
    public String getLabel()
    {
        return label;
    }
    
}
