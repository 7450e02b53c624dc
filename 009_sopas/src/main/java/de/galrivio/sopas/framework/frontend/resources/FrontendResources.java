/*
 * Static entry points fetch menu definitions, argument sets, images, icons and beans from the base
 * class's shared resource registry, keyed by resource type, owner and key. Image and bean lookups
 * first check the owner's concrete type: a device wrapper is replaced by its resource handle, and
 * a resource driver is asked directly before the registry is used. Beans found this way get their
 * configured arguments layered over their existing ones, and actions are wrapped so they can carry
 * arguments too.
 */
package de.galrivio.sopas.framework.frontend.resources;

import de.galrivio.sopas.control.api.DAAction;
import de.galrivio.sopas.device.integration.internal.action.actionhost.ParsedActionContainer;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.resources.menuparser.MenuInfo;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.core.device.legacy.LegacyResourceDriver;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IArguments;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.zero.api.IZABean;
import de.galrivio.sopas.zero.api.IZAResourceDriver;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.MissingResourceException;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;

public final class FrontendResources extends Resources {

    private static final String                 RES_MENUINFO_XML                = "MENU";
    private static final String                 RES_ARGUMENTS                   = "ARGS";

    public static MenuInfo getMenuInfo(Object owner, String key) {
        return (MenuInfo) getResources().getResource(RES_MENUINFO_XML, owner, key, false, null);
    }

    public static MenuInfo getMenuInfo(String key) {
        // Uses the base class's default owner when no owner is given.
        return (MenuInfo) getResources().getResource(RES_MENUINFO_XML, getDefaultOwner(), key, false, null);
    }

    public static INamedValues getArguments(String key) {
        return getArguments(getDefaultOwner(), key);
    }

    public static INamedValues getArguments(Object owner, String key) {
        return (INamedValues) getResources().getResource(RES_ARGUMENTS, owner, key, true, null);
    }

    /**
     * Device wrappers are replaced by their resource handle; every other owner, a resource driver
     * included, is returned as is.
     */
    private static Object resolveResourceOwner(Object owner) {
        if (owner instanceof CoreDeviceWrapper) {
            return ((CoreDeviceWrapper) owner).getResourceHandle();
        }
        if (owner instanceof IZAResourceDriver)
            return owner;
        return owner;
    }

    public static Image getImage(Object owner, String key) {
        // Try to load image first from a new ZA resource driver
        Object l_effectiveOwner = resolveResourceOwner(owner);
        // Only owners that are, or wrap, a resource driver take this path; all others go straight
        // to the registry lookup at the end.
        if (l_effectiveOwner instanceof IZAResourceDriver) {
            try {
                URL l_url = ((IZAResourceDriver) l_effectiveOwner).getImage(key);
                // The driver supplies a URL that ImageIO decodes; an IOException while decoding
                // drops through to the registry lookup.
                return ImageIO.read(l_url);
            } catch (MissingResourceException e) {
                // If this fails, try to load image from a legacy resource driver
                if (l_effectiveOwner instanceof LegacyResourceDriver) {
                    try {
                        return ((LegacyResourceDriver) l_effectiveOwner).getAwtImage(key);
                    } catch (MissingResourceException e1) {
                    }
                }
            } catch (IOException e) {
            }
        }
        // As last try use legacy resource access.
        return (Image) getResources().getResource("IMAGE", owner, key, true, null);
    }

    public static Image getImage(String key) {
        return getImage(getDefaultOwner(), key);
    }

    public static ImageIcon getIcon(Object owner, String key) {
        final Image l_image = getImage(owner, key);
        // Throws NullPointerException when no image is found, whereas getIcon(String) returns null
        // in that case.
        if(l_image != null)
            return new ImageIcon(l_image);
        else
            throw new NullPointerException();
    }

    public static ImageIcon getIcon(String key) {
        final Image l_image = getImage(key);
        if(l_image != null)
            return new ImageIcon(l_image);
        else
        return null;
    }

    public static Object getBean(Object owner, String key) {
        // Starts from whatever the base class registry returns for this owner and key.
        Object l_bean = Resources.getBean(owner, key);

        Map<String,Object> l_beanArguments = Collections.emptyMap();
        
        // Get bean and its arguments. If the object is an IZABean, this is easy.
        if (l_bean instanceof IZABean) {
            // An IZABean is unwrapped into its instance, and its own arguments replace the empty
            // default map.
            Object beanInstance = ((IZABean) l_bean).getBeanInstance();
            l_beanArguments = ((IZABean) l_bean).getArguments();
            l_bean = beanInstance;
        } 
        // Otherwise
        else if (owner != null && owner instanceof CoreDeviceWrapper && l_bean instanceof IArguments) {
            // For a device wrapper, the argument map comes from the bean configuration of its
            // resource handle, cast to IZAResourceDriver.
            l_beanArguments = ((IZAResourceDriver)((CoreDeviceWrapper) owner).getResourceHandle()).getBeanConfiguration(key).getArguments();
        } 
        else
        if (owner != null && owner instanceof IZAResourceDriver && l_bean instanceof IArguments) {
            l_beanArguments = ((IZAResourceDriver) owner).getBeanConfiguration(key).getArguments();
        }
        
        // Set beans arguments to included arguments including a fallback hierarchy structure.
        if (owner != null && l_beanArguments != null 
                && (owner instanceof CoreDeviceWrapper || owner instanceof IZAResourceDriver)
                && l_bean instanceof IArguments) {

            // The new set takes the bean's old arguments as its parent, so configured keys
            // override and other keys are still found in the old set, e.g. old {a=1, b=2} with
            // configured {b=3} reads a=1, b=3.
            INamedValues l_oldArgs = ((IArguments) l_bean).getArguments();
            INamedValues l_newArgs = new NamedValues();
            l_newArgs.setParent(l_oldArgs);
            for (Map.Entry<String,Object> l_arg : l_beanArguments.entrySet()) {
                l_newArgs.setValue(l_arg.getKey(), l_arg.getValue());
            }
            ((IArguments) l_bean).setArguments(l_newArgs);
            
            return l_bean;
        }

        // Actions are no IArguments objects,
        // so we wrap the action with a ParsedActionContainer
        if (l_beanArguments != null && l_bean instanceof DAAction) {
            // The container's arguments have no parent; a plain DAAction that did not come as an
            // IZABean only has the empty default map, so its container gets an empty set.
            l_bean = new ParsedActionContainer((Action)l_bean);
            INamedValues l_newArgs = new NamedValues();
            for (Map.Entry<String,Object> l_arg : l_beanArguments.entrySet()) {
                l_newArgs.setValue(l_arg.getKey(), l_arg.getValue());
            }
            ((ParsedActionContainer) l_bean).setArguments(l_newArgs);
            return l_bean;
        }

        // All other beans are returned as they are, with no arguments applied.
        return l_bean;
    }
}
