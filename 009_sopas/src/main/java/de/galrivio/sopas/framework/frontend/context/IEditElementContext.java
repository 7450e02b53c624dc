package de.galrivio.sopas.framework.frontend.context;

/**
 * Device context for editing an element, adding the parameter names of the dialog.
 */
public interface IEditElementContext extends IDeviceContext
{
   /**
    * Returns the parameter names of a dialog.
    * 
    * @return an array containing the parameternames of the current dialog
    */
   public String[] getParameterNames();
}
