package de.galrivio.sopas.framework.frontend.resources;

import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.actions.BasicAction;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * 
 * Facade for tool resources.
 */


public final class ToolRes
{
    
    /**
     * A resource driver instance to get resources from.
     */
    private static final ResourceDriver RES = ResourceDriver
            .getResourceDriver("de.galrivio.sopas.framework.frontend.resources.compatible", ToolRes.class.getClassLoader());
    
    /**
     * c'tor. (Static 'helper' class).<br>
     *
     */
    private ToolRes()
    {
        //nothing to do here...
    }

    /**
     * 
     * Get an image resource.
     *
     * @param a_owner main class that contains the resources
     * @param a_aKey name of the table in the resource bundle
     * @return the image
     */
    public static Image getImage(final Object a_owner, final String a_aKey)
    {
        // Delegates directly; the owner selects where FrontendResources looks up the key.
        return FrontendResources.getImage(a_owner, a_aKey);
    }
    
    
    /**
     * 
     * Get an icon resource.
     *
     * @param a_owner main class that contains the resources
     * @param a_aKey name of the table in the resource bundle
     * @return the icon
     */
    public static ImageIcon getIcon(final Object a_owner, final String a_aKey)
    {
        // Same lookup as getImage(), returned as a Swing icon.
        return FrontendResources.getIcon(a_owner, a_aKey);
    }

    
    
    /**
     * Get a text resource.
     *
     * @param a_owner main class that contains the resources
     * @param a_aKey name of the table in the resource bundle
     * @return the text
     */
    public static String getText(final Object a_owner, final String a_aKey)
    {
        // Owner-scoped text lookup via the common Resources facade.
        return Resources.getText(a_owner, a_aKey);
    }


    /**
     * Get a text resource and format it with the parameter.
     *
     * @param a_aKey name of the text in the resource bundle
     * @param a_param object parameter (optional)
     * @return formatted text (MessageFormat)
     */
    public static String getMessage(final String a_aKey, final Object a_param)
    {
        // The single parameter is passed through for MessageFormat substitution.
        return Resources.getMessage(a_aKey, a_param);
    }


    /**
     * Get a text resource file by key. Passes exceptions to the caller.
     * @param a_aKey key of te text in the  resource bundle
     * @return th text at key
     */
    public static String getText(final String a_aKey)
    {
        // Lookup without an owner; exceptions propagate to the caller unchanged.
        return Resources.getText(a_aKey);
    }


    /**
     * Get a text resource and format it with the parameter.
     *
     * @param a_aKey name of the text in the resource bundle
     * @param a_param object array<br>
     * See {@link java.text.MessageFormat#format(java.lang.Object, java.text.FieldPosition) java.text.MessageFormat.format(Object, FieldPosition)}
     * @return formatted text (MessageFormat)
     */
    public static String getMessage(final String a_aKey, final Object[] a_param)
    {
        // Array form; each element fills the matching MessageFormat index.
        return Resources.getMessage(a_aKey, a_param);
    }
    
    /**
     * Get a bean by ID.
     * @param a_key bean id
     * @return Spring bean
     */
    public static Object getBean(final String a_key)
    {
        // built-in action that only shows an info message
        if("DeleteDeviceAction".equals(a_key))
        {
            // This key never reaches FrontendResources. Each call returns a new action instance,
            // and a null key falls through because equals is called on the literal.
            return new BasicAction()
            {
                @Override
                public boolean execute()
                {
                    // The message text is read from RES on every execution, not when the action is
                    // created.
                    MessageBox.showInfo(ViewController.getInstance().getParentWindow(), RES.getString("device.delete.action.message"));
                    // Always reports success, since only an information box is shown.
                    return true;
                }
            };
        }
        // All other keys are resolved by FrontendResources.
        return FrontendResources.getBean(a_key);
    }
    
    /**
     * Get Spring Bean.
     * @param a_owner calling object
     * @param a_aKey key of bean
     * @return Spring bean
     */
    public static Object getBean(final Object a_owner, final String a_aKey)
    {
        // Owner-scoped lookup; "DeleteDeviceAction" gets no special handling in this overload.
        return FrontendResources.getBean(a_owner, a_aKey);
    }
    
}
