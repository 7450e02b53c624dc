package de.galrivio.sopas.control.api;

import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAVariable;

import java.awt.Image;

/**
 * The system that accesses the DAControl objects can access additional resources
 * by means of the IDAResources access. The resources that shall be accessed
 * from this object shall be locale dependent.
 * 
 * Any resource can be accessed using a string identifier e.g. ChoiceXXXXXX
 * where XXXXXX is the value of the IDAChoice.
 */
public interface IDAResources
{
    /**
     * Get a text resource specific to the control implementation.
     * 
     * @param identifier Name of the resource (every control must be able
     * to access the label of the itself by means of the "LABEL" identifier.
     * 
     * @return The text resource or null if no resource can be found
     */
    String getText(String identifier);

    /**
     * Get an image resource specific to the control implementation. 
     * 
     * @param identifier Name of the resource
     * 
     * @return The image resource or null if no resource can be found
     */
    Image getImage(String identifier);
    
    /**
     * Gets the string value associated with the given error code.
     * 
     * @param valErrorCode The error code to be resolved.
     * 
     * @return The resolved String.
     */
    String getSRTErrorText(int valErrorCode);
    
    /**
     * Get a text resource for the label specific not related to a resource bundle but 
     * to the dynamic content obtained from protocol or device family.
     * 
     * If not label text has been specified in the protocol or device the 
     * variable name is returned.
     * 
     * @param valVar Variable for which the text shall be computed.
     * 
     * @return The text resource or null if no resource can be found
     */
    String getVariableText(IDAVariable valVar);
    
    /**
     * Get a string that displays the choice specified from 
     * the ResourceBundle. If no Text resource can be found for the choice
     * then the choice name is returned.
     * 
     * The identifier used to access the text label is built as the concatenation
     * of the value of the variable id and choice value (both in hexadecimal
     * format w/o "0x" prefix): Choice<varValue><choiceValue>
     * 
     * @param valVar Variable for which the choice text shall be computed.
     * 
     * @param valChoice Choice description of the variable.
     * 
     * @return The text resource or the name of the choice
     */
    String getChoiceText(IDAVariable valVar, IDAChoice valChoice);

    /**
     * Get an image resource for the choice and variable specified. 
     * 
     * If no Choices have to be translated then this function returns
     * null for all items.
     * 
     * @param valVar Variable for which the image shall be computed.
     * 
     * @param valChoice Choice description of the variable.

     * @return The image resource or null if no resource can be found
     */
    Image getChoiceImage(IDAVariable valVar, IDAChoice valChoice);
    
}
