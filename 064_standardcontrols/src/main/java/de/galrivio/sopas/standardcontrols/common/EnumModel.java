package de.galrivio.sopas.standardcontrols.common;

import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Model for controls that represent and operate on IDAChoice instances.
 */
public class EnumModel extends DAVariableListener
{
    private static final Logger                LOG                           = Logger.getLogger(EnumModel.class.getName());

    /**
     * Not attached to any variable here. Callers register it via getVariableListener.
     */
    private final DAVariableListener           m_varListener                 = new VariableListener();
    private final DAVariableListener           m_replacementLabelsVarListener 
                                                                             = new ReplacementLabelListener();
    private final EnumModelListenerSupport     m_listenerSupport             = new EnumModelListenerSupport();

    /**
     * These three fields are replaced as a whole on every update with unmodifiable copies, never
     * changed in place.
     */
    private Map<String/*label*/, Icon>         m_iconsByLabel;
    private Map<IDAChoice/*DA choice*/, String/*label*/>
                                               m_labelsByChoice;
    private List<String/*label*/>              m_labels;

    private final IEnumAccess                  m_enumAccess;
    
    /**
     * ALL available enums
     */
    
    private IDAChoice[]                          m_allChoices;
    
    /**
     * Subset of enums, i.e. those with non-empty replacement labels
     */
    
    private IDAChoice[]                          m_choices;    
    
    /**
     * Replacement labels variable
     */
    
    private IDAVariable						   m_replacementLabelVariable;
    
    /**
     * Replacement labels
     */
    
    private String[]                           m_replacementLabels = null;

    /**
     * Create a EnumModel instance using the given IEnumAccess.
     * 
     * @param enumAccess
     *            the IEnumAccess implementation used to access the DA variable
     */
    public EnumModel(IEnumAccess enumAccess)
    {
        this(enumAccess, null, null);
    }
    
    /**
     * Create a EnumModel instance using the given IEnumAccess.
     * Optional: Fill the list of possible choices according
     * to the information provided by the corresponding
     * replacement labels variable.
     * 
     * @param enumAccess
     *            the IEnumAccess implementation used to access the DA variable
     * @param context 
     * 			  The DAControlContext is required to get the Device, 
     * 			  so we can access the replacement labels variable
     * @param replacementLabelParam 
     * 			  Name of the (optional) 
     * 			  replacement labels variable
     */
    
    public EnumModel(IEnumAccess enumAccess, IDAControlContext context, String replacementLabelParam)
    {
        m_enumAccess = enumAccess;
        
        // Replacement labels are used only when a variable name is given. In that case context
        // must be non-null. The labels are read once now, and later changes arrive through the
        // listener.
        if(replacementLabelParam != null){
            m_replacementLabelVariable = context.getDevice().getVariable(replacementLabelParam);

            setReplacementLabels();
            m_replacementLabelVariable.addVariableListener(m_replacementLabelsVarListener);
        }   
        
        try
        {
            // If this throws, m_allChoices, m_choices and the label maps stay null.
            m_allChoices = enumAccess.createTemplateNode().getChoiceAttributes().getEnum().getChoices();

            updateLabels(m_replacementLabels);
        } 
        catch (DAException e)
        {
            LOG.log(Level.SEVERE, "Could not read variable value.");
        }
    }

    /**
     * Set replacement labels
     * 
     * @return m_replacementLabels The String[] array of replacement labels
     */
    private String[] setReplacementLabels()
    {
    	if(m_replacementLabelVariable != null){
	    	IDANode l_node = null;
	    	try
	    	{
	    		// Array elements are read as children named "0", "1", and so on. A non-array or
	    		// empty node leaves m_replacementLabels as it was, which is null on the first
	    		// read. Read and type errors are ignored in the same way.
	    		l_node = m_replacementLabelVariable.read();
	    		
	    		if(l_node.isArray() && l_node.getArrayLength() > 0)
	    		{
	    			m_replacementLabels = new String[l_node.getArrayLength()];
	    			for(int i = 0; i < l_node.getArrayLength(); i++)
	    			{
	    				m_replacementLabels[i] = l_node.getChild(Integer.toString(i)).getString();
	    			}
	    		}
	
	    	} 
	    	catch (DAInvalidTypeException e)
	        {
	    	}
	    	catch (DAException e)
	        {
	    	}
    	}
        
        
        return m_replacementLabels;
    }

    /**
     * Add a listener for changes of the underlying data source.
     * 
     * @param listener
     */
    public void addEnumModelListener(IEnumModelListener listener)
    {
        m_listenerSupport.addEnumModelListener(listener);
    }

    /**
     * Remove a listener for changes of the underlying data source.
     * 
     * @param listener
     */
    public void removeEnumModelListener(IEnumModelListener listener)
    {
        m_listenerSupport.removeEnumModelListener(listener);
    }

    /**
     * Return the DAVariableListener instance for the sensor variable.
     * 
     * @return the DAVariableListener instance for the sensor variable
     */
    public DAVariableListener getVariableListener()
    {
        return m_varListener;
    }

    /**
     * Set the enum for the underlying data source.
     * 
     * @param choice
     *            The new selected value
     */
    public void setSelectedChoice(IDAChoice choice)
    {
        // A fresh template node is used for every write, carrying only the choice.
        IDANode l_node = m_enumAccess.createTemplateNode();
        try
        {
            l_node.setChoice(choice);
            m_enumAccess.writeValue(l_node);
        } 
        catch (DAInvalidTypeException e)
        {
            LOG.log(Level.SEVERE, "Variable is not of type Choice");
        }
        catch (DAInvalidValueException e)
        {
            LOG.log(Level.SEVERE, "Invalid argument value.");
        }
    }

    /**
     * Sets the available choices and their labels according to the replacement labels. Falls back to all choices
     * with their default labels if there are no replacement labels or their number does not match.
     * 
     * @param replacementLabels 
     * 			the replacement labels, or null for the default labels
     */
    private void updateLabels(String[] replacementLabels)
    {
        HashMap<String, IDAChoice> l_choicesByLabel = new HashMap<String, IDAChoice>();
        HashMap<String, Icon> l_iconsByLabel = new HashMap<String, Icon>();
        HashMap<IDAChoice, String> l_labelsByChoice = new HashMap<IDAChoice, String>();
        ArrayList<String> l_labels = new ArrayList<String>();
        
        if(replacementLabels != null){
        	// Labels apply only when their count equals the number of choices. Entries that are
        	// null or empty hide their choice. For example, 4 choices with labels {"A","","C","D"}
        	// give choices 0, 2 and 3 with labels A, C and D.
        	if(m_allChoices.length == replacementLabels.length)
        	{
        		ArrayList<IDAChoice> l_remainingChoices = new ArrayList<IDAChoice>();
        		
        		for (int i = 0; i < replacementLabels.length; i++)
        		{
        			String l_localizedLabel = replacementLabels[i];
        			if ((l_localizedLabel != null) && (l_localizedLabel.length() > 0))
        			{
        				/* only if replacement label not empty put enums into model */
        				l_remainingChoices.add(m_allChoices[i]);
        				
        				l_choicesByLabel.put(l_localizedLabel, m_allChoices[i]);
        				
        				Image l_image = m_enumAccess.getChoiceImage(m_allChoices[i]);
        				if (l_image != null)
        				{
        					// Icons are keyed by label. If two choices share a label, the later
        					// choice's icon is kept.
        					l_iconsByLabel.put(l_localizedLabel, new ImageIcon(l_image));
        				}
        				l_labelsByChoice.put(m_allChoices[i], l_localizedLabel);
        				l_labels.add(l_localizedLabel);
        			}
        		}
        		/* get available choices */
        		m_choices = l_remainingChoices.toArray(new IDAChoice[0]);
        		
        		m_iconsByLabel = Collections.unmodifiableMap(l_iconsByLabel);
        		m_labelsByChoice = Collections.unmodifiableMap(l_labelsByChoice);
        		m_labels = Collections.unmodifiableList(l_labels);
        	}
        	else
        	{
        		LOG.log(Level.SEVERE, "Got replacement labels, but the array length does not match the number of choices. Returning to default behavior.");
        		replacementLabels = null;
        		setDefaultChoices();
        	}
        }
        else
        {
        	setDefaultChoices();
        }
    }
    
    /**
     * Put all enums into model.
     **/
    
    private void setDefaultChoices()
    {
        HashMap<String, Icon> l_iconsByLabel = new HashMap<String, Icon>();
        HashMap<IDAChoice, String> l_labelsByChoice = new HashMap<IDAChoice, String>();
        ArrayList<String> l_labels = new ArrayList<String>();
        
        /* all enums are available */
        m_choices = m_allChoices;
        
        for (int i = 0; i < m_allChoices.length; i++)
        {
            String l_localizedLabel = m_enumAccess.getChoiceText(m_allChoices[i]);
            if ((l_localizedLabel != null) && (l_localizedLabel.length() > 0))
            {
                Image l_image = m_enumAccess.getChoiceImage(m_allChoices[i]);
                if (l_image != null)
                {
                    l_iconsByLabel.put(l_localizedLabel, new ImageIcon(l_image));
                }
                l_labelsByChoice.put(m_allChoices[i], l_localizedLabel);
                l_labels.add(l_localizedLabel);
            }
        }
        m_iconsByLabel = Collections.unmodifiableMap(l_iconsByLabel);
        m_labelsByChoice = Collections.unmodifiableMap(l_labelsByChoice);
        m_labels = Collections.unmodifiableList(l_labels);
    }

    /**
     * Return the list of currently available labels (whose sequence corresponds to the sequence of
     * {@link #getChoices()}).
     *
     * @return the list of currently available labels (whose sequence corresponds to the sequence of
     *         {@link #getChoices()})
     */
    private List<String> getLabels()
    {
        return m_labels;
    }
    
    /**
     * Return the list of currently available choices (whose sequence corresponds to the sequence of
     * {@link #getLabels()}).
     * 
     * @return the list of currently available choices (whose sequence corresponds to the sequence of
     *         {@link #getLabels()})
     */
    public IDAChoice[] getChoices()
    {
        return m_choices;
    }    

    public ImageIcon getIconForLabel(String label)
    {
        // Returns null for an unknown label and for a choice that had no image.
        Object o = m_iconsByLabel.get(label);
        if (o != null)
        {
            return (ImageIcon)o;
        }
        return null;
    }
    
    public String getLabelForChoice(IDAChoice value)
    {
        // Returns null for choices hidden by an empty replacement label, and for choices with no
        // text.
        return m_labelsByChoice.get(value);
    }

    /**
     * The listener to get notified of changes of the underlying data source.
     */
    private class VariableListener extends DAVariableListener
    {
        @Override
        public void valueChanged(IDAVariable source, IDANode value)
        {
            try
            {
                // The node is resolved before its choice is read. On a type error, only a warning
                // is logged and listeners are not notified.
                m_listenerSupport.fireChoiceChanged(m_enumAccess.resolveValue(value).getChoice());
            } 
            catch (DAInvalidTypeException e)
            {
                LOG.log(Level.WARNING, e.toString());
            }
        }
    }

    /**
     * The listener to get notified of changes of the replacement Labels.
     */
    private class ReplacementLabelListener extends DAVariableListener
    {
        @SuppressWarnings("null")
        @Override
        public void valueChanged(IDAVariable source, IDANode value) 
        {
            // Listeners are notified after this block in every case, even when reading failed or
            // the node was empty. In those cases they receive the unchanged choices.
            if(m_replacementLabelVariable != null){
                IDANode l_node = null;
                try
                {
                    l_node = value;  			
                    
                	if(getLabels().size() != l_node.getArrayLength()){
                		LOG.log(Level.SEVERE, "Got replacement labels, but the array length does not match the number of choices. Returning to default behavior.");
                	}
                    
                    if(l_node.isArray() && l_node.getArrayLength() > 0)
                    {
                    	// The existing array is reused when the length is unchanged, so
                    	// updateLabels sees the same array object with new contents.
                    	if (m_replacementLabels == null || m_replacementLabels.length != l_node.getArrayLength())
                    	{
                    		m_replacementLabels = new String[l_node.getArrayLength()];
                    	}
                    	for(int i = 0; i < l_node.getArrayLength(); i++)
                    	{
                    		m_replacementLabels[i] = l_node.getChild(Integer.toString(i)).getString();
                    	}
        				/* update labels with new values */
                    	updateLabels(m_replacementLabels);
                    }
                    
                }
                catch (DAInvalidTypeException e)
                {
                }
                catch (DAException e)
                {
                }
            }

            /* update UiComponent with valid choices */
            m_listenerSupport.fireAvailableChoicesChanged(m_choices);
        }
    }
}
