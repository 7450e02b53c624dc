package de.galrivio.sopas.framework.frontend.devicepage.paramhelper;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;
import de.galrivio.sopas.framework.common.util.DeviceUtils;
import de.galrivio.sopas.framework.core.paramhelper.IUndoInfoFactory;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.undo.undoinfo.DevicePageUndoInfo;
import de.galrivio.sopas.framework.frontend.undo.undoinfo.ParameterUndoInfo;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Understands how to build undo info objects as needed for various operations.
 * This is one of the implementations of the {@link IUndoInfoFactory} used in the framework
 * to create undo information for frontend controller actions. 
 */
public final class UndoInfoFactory implements IUndoInfoFactory {    
    /**
     * Creates undo info for a parameter change action.
     * 
     * @see de.galrivio.sopas.framework.core.paramhelper.IUndoInfoFactory#createUndoInfo(de.galrivio.sopas.framework.common.IDeviceObject,
     *      de.galrivio.sopas.framework.common.IDeviceParameter, java.lang.Object, java.lang.Object)
     */    
    @Override
    public IUndoInfo createUndoInfo(IDeviceObject device, IDeviceParameter parameter, Object oldValue, Object newValue) {
        // The parameter's full name is used for the localized name lookup.
        final String l_parameterDisplayName = DeviceUtils.getLocalizedParameterName(device, parameter.getFullName());
        // Null values are shown as "[null]", so building the undo text never calls toString on
        // null.
        final String l_oldDisplayValue = oldValue != null ? oldValue.toString() : "[null]";
        final String l_newDisplayValue = newValue != null ? newValue.toString() : "[null]";
        return new ParameterUndoInfo(l_parameterDisplayName, l_oldDisplayValue, l_newDisplayValue);
    }
    
    /**
     * Creates undo info for a parameter change action caused by the user.
     * 
     * @return A valid undo info instance for the framework.
     */
    @Override
    public IUndoInfo createUndoInfo(IDeviceObject device, IDeviceParameter parameter, Object oldValue, Object newValue, Object editElement) {
        final String l_parameterDisplayName = DeviceUtils.getLocalizedParameterName(device, parameter.getFullName());
        final String l_oldDisplayValue = oldValue != null ? oldValue.toString() : "[null]";
        final String l_newDisplayValue = newValue != null ? newValue.toString() : "[null]";
        // editElement must be a non-null Component; it is cast, and the name lookup dereferences
        // it.
        final DevicePageIdent l_devicePageIdent = lookupDevicePageIdent(editElement);
        final String l_editElementName = lookupEditElementName(editElement);
        // getWindowAncestor returns null for a component outside any window, and
        // identityHashCode(null) is 0. Identity hash codes are not guaranteed unique, so two
        // windows may share an ID.
        final Window l_windowAncestor = SwingUtilities.getWindowAncestor((Component)editElement);
        // remember the window belonging to this edit element
        final int l_ancestorID = System.identityHashCode(l_windowAncestor);
        
        return new DevicePageUndoInfo(l_parameterDisplayName, l_oldDisplayValue, l_newDisplayValue,
                                      l_devicePageIdent, l_editElementName, l_ancestorID);
    }

    /**
     * Creates undo info for a parameter change action caused by the user.
     * 
     * @return A valid undo info instance for the framework.
     */
    public IUndoInfo createUndoInfo(String parameterDisplayName, Object oldValue, Object newValue, Object editElement) {
        // Same preconditions on editElement as the overload above; the display name is taken as
        // given instead of being looked up.
        final DevicePageIdent l_devicePageIdent = lookupDevicePageIdent(editElement);
        final String l_editElementName = lookupEditElementName(editElement);
        final String l_oldDisplayValue = oldValue != null ? oldValue.toString() : "[null]";
        final String l_newDisplayValue = newValue != null ? newValue.toString() : "[null]";
        final Window l_windowAncestor = SwingUtilities.getWindowAncestor((Component)editElement);
        // remember the window belonging to this edit element
        final int l_ancestorID = System.identityHashCode(l_windowAncestor);

        return new DevicePageUndoInfo(parameterDisplayName, l_oldDisplayValue, l_newDisplayValue,
                                          l_devicePageIdent, l_editElementName, l_ancestorID);
    }

    /**
     * Creates undo info for a parameter change action caused by the user with the information
     * known to the helper.
     * 
     * @return A valid undo info instance for the framework.
     */
    @Override
    public IUndoInfo createUndoInfo(String parameterDisplayName,
                                    String oldDisplayValue,
                                    String newDisplayValue, Object editElement) {
        final DevicePageIdent l_devicePageIdent = lookupDevicePageIdent(editElement);
        final String l_editElementName = lookupEditElementName(editElement);
        final Window l_windowAncestor = SwingUtilities.getWindowAncestor((Component) editElement);
        final int l_ancestorID = System.identityHashCode(l_windowAncestor);
        // The display strings are used as given, with no "[null]" substitution.
        return new DevicePageUndoInfo(parameterDisplayName, oldDisplayValue, newDisplayValue,
                                          l_devicePageIdent, l_editElementName, l_ancestorID);
    }
    
    /**
     * Creates undo info for a parameter change action with the information
     * known to the helper.
     * 
     * @return A valid undo info instance for the framework.
     */
    public IUndoInfo createUndoInfo(String parameterDisplayName,
                                    String oldDisplayValue,
                                    String newDisplayValue) {
        // No component is involved, so the undo info carries no page, element name or window.
        return new ParameterUndoInfo(parameterDisplayName, oldDisplayValue, newDisplayValue);
    }
    
    /**
     * Retrieves the device page related to a component in the GUI.
     * @param component A component of the GUI.
     * @return The {@link DevicePageIdent} referring to the page having the component.
     */
    private DevicePageIdent lookupDevicePageIdent(Object component) {
        // Walks up the parent chain. It yields null when no ancestor is an IDevicePage, and also
        // when component is null.
        Component l_result = (Component)component;
        while (l_result != null && !(l_result instanceof IDevicePage)) {
            l_result = l_result.getParent();
        }
        final IDevicePage l_devicePage = (IDevicePage)l_result;
        if (l_devicePage != null) {
            return l_devicePage.getIdent();
        }
        return null;
    }
    
    /**
     * Retrieves the (programmer-defined) name of a component in the GUI.
     * @param component A component of a GUI.
     * @return The name of this component or its parent component in a container hierarchy
     * up to the device page.
     */
    private String lookupEditElementName(Object component) {
        // Starts at the component itself. The walk stops at the first non-null name or at a device
        // page, whose name may be null. If neither occurs, the walk ends at the top of the
        // hierarchy and null is returned.
        return DevicePageUndoInfo.lookupEditElementName((Component)component);
    }
}
