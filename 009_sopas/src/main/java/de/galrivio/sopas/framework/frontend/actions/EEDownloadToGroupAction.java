/*
 * Copies parameter values from the device behind the current page to other devices in the project.
 * prepare sets visibility and enablement from the parameter names collected from the visible page,
 * group or edit element. actionPerformed collects the same names and keeps those the source can
 * write at its current level. It then lets the user pick target devices in a dialog and writes
 * each parameter to each target except the source. Progress and problems for each parameter are
 * added to one MessageView, which is created first and fed by the name collection, the filter and
 * the download loop.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.device.integration.internal.menu.IPreparable;
import de.galrivio.sopas.dialogs.MessageView;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.GroupItem;
import de.galrivio.sopas.framework.device.model.CoreVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.devicepage.DeviceGroup;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePage;
import de.galrivio.sopas.framework.frontend.devicepage.ETActionButton;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;
import de.galrivio.sopas.framework.frontend.devicepage.ETImage;
import de.galrivio.sopas.framework.frontend.devicepage.ETTextBlock;
import de.galrivio.sopas.framework.frontend.dialogs.devicegroup.DeviceGroupDialog;
import de.galrivio.sopas.framework.frontend.interfaces.IEditElement;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.TypeUtil;
import de.galrivio.sopas.utils.Assert;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * DownloadToGroupAction Downloads the actual device parameters to another
 * device of the same type.
 */

public class EEDownloadToGroupAction extends InternalAction implements IPreparable {
    private static final long serialVersionUID = 6599783540244901905L;

    private static final Logger LOG = Logger.getLogger(EEDownloadToGroupAction.class.getName());

    private static final ResourceDriver RES = ResourceDriver
            .getResourceDriver(EEDownloadToGroupAction.class);

    /**
     * Fills the dialog from the project's device group or, if that group is empty, from all
     * available devices. It returns the dialog's items as they stand once setVisible returns.
     */
    private List<IETDevice> getGroupDevices(ICoreDevice coreDevice) {
        final Project l_project = AppContext.getBean("Project", Project.class);

        List<GroupItem> l_items = new ArrayList<GroupItem>();
        for (IETDevice l_device : l_project.getDeviceGroup()) {
            l_items.add(new GroupItem(l_device));
        }

        if (l_items.isEmpty()) {
            for (IETDevice l_device : l_project.getAvailableDevices()) {
                l_items.add(new GroupItem(l_device));
            }
        }

        Container l_container = getContext().getCommonContext().getContainer();

        DeviceGroupDialog l_d = new DeviceGroupDialog(l_items, coreDevice);
        JDialog l_dlg = l_d.createDialog(l_container, null);
        l_dlg.setVisible(true);

        return l_d.getItems();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Project l_project = AppContext.getBean("Project", Project.class);
        // If the project has no available devices, nothing happens and no message view is opened.
        if (l_project.getAvailableDevices().size() == 0) {
            return;
        }

        LOG.log(Level.INFO, "Started");
        Container l_container = getContext().getCommonContext().getContainer();
        // The message view needs a Frame as its parent; the assertion states that one is expected
        // to exist.
        Frame l_parent = getFrameAncestor(l_container);
        Assert.evalAssertion(l_parent != null, "Parent darf nicht null sein.");

        String l_title = RES.getString("EEDownloadToGroupAction.messageview.title");
        String l_message = RES.getString("EEDownloadToGroupAction.messageview.message");
        // Created before the names are collected because the recursive collection and the
        // WritableFilter both append notes to it.
        MessageView l_mv = MessageView.createInfo(l_parent, l_title, l_message);

        List<String> l_parameterNames = getParameterNamesFromContainer(l_container, l_mv);

        // source device
        CoreDeviceWrapper l_device = (CoreDeviceWrapper) getContext().getCommonContext()
                .getDeviceObject();
        // The cast above limits this action to CoreDeviceWrapper devices. The core device found
        // here is the source that values are read from, and it is also used later to skip the
        // source among the targets.
        ICoreDevice l_coreDevice = l_device.getDelegate().getCoreDevice();
        UserLevel l_currentUserLevel = l_device.getAuthenticator().getCurrentUserLevel();

        // filter the parameters
        WritableFilter l_writableFilter = new WritableFilter(l_currentUserLevel, l_mv);
        // This filter is given the view, so every collected name without a variable on the source
        // is reported.
        List<IDAVariable> l_writableParameters = resolveParameters(l_coreDevice, l_parameterNames,
                l_writableFilter);

        LOG.log(Level.INFO, l_writableParameters.size() + " Parameters identified for download.");

        // If nothing is writable, only a note is added and the device dialog is never shown.
        if (l_writableParameters.isEmpty()) {
            l_mv.addMessage(RES.getString("EEDownloadToGroupAction.messagebox"));
        } else {
            List<IETDevice> l_groupDevices = getGroupDevices(l_coreDevice);

            LOG.log(Level.INFO, l_groupDevices.size() + " Group Devices selected.");

            // An empty selection ends the action with no further message.
            if (l_groupDevices.size() == 0) {
                return;
            }

            // The prolog gets the parameter count and then the device count, for example 5
            // parameters for 3 devices. The device count includes the source if it was selected,
            // because the source is skipped only later.
            Object[] l_prologArgs = new Object[] { l_writableParameters.size(),
                    l_groupDevices.size() };
            String l_prolog = RES.getMessage("EEDownloadToGroupAction.messageview.prolog",
                    l_prologArgs);
            l_mv.addMessage(l_prolog);

            downloadToDevices(l_writableParameters, l_groupDevices, l_mv);
        }
    }

    private void downloadToDevices(List<IDAVariable> variables, List<IETDevice> devices,
            MessageView mv) {
        CoreDeviceWrapper l_coreDevice = (CoreDeviceWrapper) getContext().getCommonContext()
                .getDeviceObject();

        // The source is recognised by the identity of its core device, so it is skipped even if it
        // was selected.
        for (IETDevice l_device : devices) {
            if (l_device.getCoreDevice() == l_coreDevice.getDelegate().getCoreDevice()) {
                // skip source device
                continue;
            }
            // Each target gets a header and a "done." line, however many of its parameters failed.
            mv.addMessage(l_device.getLabel() + ":\n");
            LOG.log(Level.INFO, "Downloading to Device " + l_device.getLabel());
            downloadToDevice(variables, l_device.getCoreDevice(), l_device.getLabel(), mv);
            mv.addMessage("done.\n\n");
        }
    }

    private void downloadToDevice(List<IDAVariable> variables, ICoreDevice device,
            String deviceLabel, MessageView mv) {
        // The target's own current user level, read once for each device, decides write access on
        // that device.
        DAUserLevel l_targetUserLevel = device.getAuthenticator().getCurrentUserLevel();

        // Checks run in this order: existence, access, type, then the write. Any failure adds a
        // message and moves on to the next parameter, so one bad parameter never stops the others.
        for (IDAVariable l_variable : variables) {
            String l_parameterName = l_variable.getName();
            IDAVariable l_targetVariable = device.getVariable(l_parameterName);

            LOG.log(Level.INFO, "Processing Parameter " + l_parameterName);

            if (l_targetVariable == null) {
                LOG.log(Level.INFO, "No Target Parameter not found.");
                String l_message = RES.getMessage(
                        "EEDownloadToGroupAction.messageview.varNotFound", l_parameterName);
                mv.addMessage(l_message);
                continue;
            }

            // Levels are compared as numbers: the target's level must be at least the variable's,
            // so a level of 2 cannot write a variable that needs 3. A variable that is not
            // writable is refused at any level.
            if (l_targetUserLevel.intValue() < l_targetVariable.getUserLevel().intValue()
                    || !l_targetVariable.isWritable()) {
                LOG.log(Level.INFO, "Target Parameter is not writable.");
                String l_message = RES.getMessage(
                        "EEDownloadToGroupAction.messageview.notWritable", l_parameterName);
                mv.addMessage(l_message);
                continue;
            }

            // Both casts require CoreVariable. The types are compared ignoring values, so only
            // their definitions must match.
            ITypeElement l_srcVariableType = ((CoreVariable) l_variable).getType();
            ITypeElement l_targetVariableType = ((CoreVariable) l_targetVariable).getType();

            if (!TypeUtil.equalsIgnoreValue(l_srcVariableType, l_targetVariableType)) {
                LOG.log(Level.INFO, "Target has different type.");
                String l_message = RES.getMessage(
                        "EEDownloadToGroupAction.messageview.differentType", l_parameterName);
                mv.addMessage(l_message);
                continue;
            }

            try {
                LOG.log(Level.INFO, "Writing Parameter.");
                // The value is read from the source and written unchanged to the target; a
                // DAException from either step lands in the same catch block.
                IDANode l_sourceValue = l_variable.read();
                l_targetVariable.write(l_sourceValue);
            } catch (DAException e) {
                LOG.log(Level.WARNING, "Error writing Parameter" + l_parameterName + " to "
                        + deviceLabel, e);
                LOG.log(Level.INFO, "Writing Parameter.");
                Object[] l_args = new Object[] { l_parameterName, e.getLocalizedMessage() };
                String l_message = RES.getMessage("EEDownloadToGroupAction.messageview.writeError",
                        l_args);
                mv.addMessage(l_message);
                continue;
            }

        }
    }

    /**
     * Uses the container itself if it is a Frame, otherwise its nearest Frame ancestor. For an
     * edit element that has no such ancestor, it tries the ancestor of the element's parent view.
     * The result can still be null.
     */
    private Frame getFrameAncestor(Container container) {
        Frame l_parent;
        if (container instanceof Frame) {
            l_parent = (Frame) container;
        } else {
            l_parent = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, container);
            if (l_parent == null && container instanceof ETEditElement) {
                l_parent = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
                        (Container) ((ETEditElement) container).getParentView());
            }
        }
        return l_parent;
    }

    /**
     * Names are looked up in order. A variable may be null, and it is still added when no filter
     * is given, so callers pass a filter that rejects null.
     */
    private List<IDAVariable> resolveParameters(ICoreDevice device,
            Collection<String> parameterNames, IParameterFilter filter) {
        List<IDAVariable> l_result = new ArrayList<IDAVariable>();
        Iterator<String> i = parameterNames.iterator();
        while (i.hasNext()) {
            String l_parameterName = i.next();
            IDAVariable l_variable = device.getVariable(l_parameterName);
            if (filter == null || filter.accept(l_parameterName, l_variable)) {
                l_result.add(l_variable);
            }
        }
        return l_result;
    }

    /**
     * Recursive walk: a page descends into its visible edit groups, a group into its visible edit
     * elements that are Containers, and an edit element adds its parameter names. Hidden parts are
     * left out. Lists from different elements are simply appended, so a name shared by two
     * elements appears twice.
     */
    List<String> getParameterNamesFromContainer(Container container, MessageView mv) {
        List<String> l_result = new ArrayList<String>();
        if (container instanceof DevicePage) {
            DevicePage l_page = (DevicePage) container;
            DeviceGroup[] l_editGroups = l_page.getEditGroups();
            for (int i = 0; i < l_editGroups.length; i++) {
                DeviceGroup l_deviceGroup = l_editGroups[i];
                if (l_deviceGroup.isVisible()) {
                    List<String> l_parameterNamesFromContainer = getParameterNamesFromContainer(
                            l_deviceGroup, mv);
                    l_result.addAll(l_parameterNamesFromContainer);
                }
            }
            return l_result;
        }

        if (container instanceof DeviceGroup) {
            DeviceGroup l_group = (DeviceGroup) container;
            IEditElement[] l_editElements = l_group.getEditElements();
            for (int i = 0; i < l_editElements.length; i++) {
                IEditElement l_editElement = l_editElements[i];
                if (l_editElement instanceof Container) {
                    if (((Container) l_editElement).isVisible()) {
                        Container l_ee = (Container) l_editElement;
                        List<String> l_parameterNamesFromContainer = getParameterNamesFromContainer(
                                l_ee, mv);
                        l_result.addAll(l_parameterNamesFromContainer);
                    }
                }
            }
            return l_result;
        }

        if (container instanceof IEditElement) {
            IEditElement l_ee = (IEditElement) container;
            if (l_ee instanceof ETEditElement) {
                ETEditElement l_editElement = (ETEditElement) l_ee;
                Class<? extends IEditElement> l_eeClass = l_ee.getClass();
                // Controls whose class is in the framework's frontend package add their names
                // unless they are text blocks, images or action buttons. Other ETEditElement
                // subclasses add names only if they declare getParameterNames themselves;
                // otherwise they are reported as unknown.
                if (isETControl(l_eeClass)) {
                    if (!isIgnoredETControl(l_eeClass)) {
                        getParametersFromEditElement(l_editElement, l_result);
                    }
                } else {
                    if (overridesGetParameterNames(l_eeClass)) {
                        getParametersFromEditElement(l_editElement, l_result);
                    } else {
                        logUnknownControl(container, mv);
                    }
                }
            } else {
                logUnknownControl(container, mv);
            }

        } else if (container != null) {
            logUnknownControl(container, mv);
        }

        // A null container reaches this point with an empty list and no message.
        return l_result;
    }

    private void getParametersFromEditElement(ETEditElement editElement, List<String> result) {
        String[] l_parameterNames = editElement.getParameterNames();
        // The set removes duplicates within one element and drops the placeholder name. It does
        // not keep the element's name order.
        Set<String> l_set = new HashSet<String>(Arrays.asList(l_parameterNames));
        // remove the invalid parameter name
        l_set.remove("!!!No parameter name set!!!");
        result.addAll(l_set);
    }

    private void logUnknownControl(Container container, MessageView mv) {
        // prepare passes no view, so unknown controls are skipped without a message there.
        if (mv != null) {
            String l_message = RES.getMessage(
                    "EEDownloadToGroupAction.messageview.unknownControl", container.getClass()
                            .getSimpleName());
            mv.addMessage(l_message);
        }
    }

    private boolean isETControl(Class<? extends IEditElement> controlClass) {
        return controlClass.getName().startsWith("de.galrivio.sopas.framework.frontend");
    }

    private boolean isIgnoredETControl(Class<? extends IEditElement> controlClass) {
        return controlClass == ETTextBlock.class || controlClass == ETImage.class
                || controlClass == ETActionButton.class;
    }

    /**
     * getMethod also finds inherited public methods, so the declaring-class check tests whether
     * this exact class declares getParameterNames. A subclass that only inherits its parent's
     * version returns false.
     */
    private boolean overridesGetParameterNames(Class<? extends IEditElement> controlClass)
            throws SecurityException {
        try {
            Method l_method = controlClass.getMethod("getParameterNames", (Class<?>[]) null);
            if (l_method.getDeclaringClass() == controlClass) {
                return true;
            }
        } catch (NoSuchMethodException e) {
            // "Verschluckt"
            return false;
        }
        return false;
    }

    private interface IParameterFilter {
        boolean accept(String parameterName, IDAVariable variable);
    }

    /**
     * Accepts variables that exist and are not READONLY, without looking at user level or
     * isWritable; prepare uses it to decide visibility.
     */
    private static class NotReadOnlyFilter implements IParameterFilter {
        @Override
        public boolean accept(String parameterName, IDAVariable variable) {
            if (variable != null && !UserLevel.READONLY.equals(variable.getUserLevel())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts an existing variable that is writable and whose numeric user level is at most the
     * current one. A missing variable is rejected and, if a view was given, reported by name.
     */
    private static class WritableFilter implements IParameterFilter {
        private final UserLevel m_currentUserLevel;
        private final MessageView m_mv;

        public WritableFilter(UserLevel currentUserLevel) {
            m_currentUserLevel = currentUserLevel;
            m_mv = null;
        }

        public WritableFilter(UserLevel currentUserLevel, MessageView mv) {
            m_currentUserLevel = currentUserLevel;
            m_mv = mv;
        }

        @Override
        public boolean accept(String parameterName, IDAVariable variable) {
            if (variable != null) {
                return variable.isWritable()
                        && m_currentUserLevel.intValue() >= variable.getUserLevel().intValue();
            } else {
                // Variable existiert nicht.
                if (m_mv != null) {
                    String l_message = RES.getMessage(
                            "EEDownloadToGroupAction.messageview.unknownParameter", parameterName);
                    m_mv.addMessage(l_message);
                }
                return false; // weil Variable nicht existiert.
            }
        }
    }

    /**
     * Runs the same name collection without a message view. Visibility needs at least one existing
     * parameter that is not READONLY. Enablement needs at least one that is writable at the
     * current level. So the action can be visible but disabled, for example when every parameter
     * needs a higher level.
     */
    @Override
    public void prepare() {
        Container l_container = getContext().getCommonContext().getContainer();
        List<String> l_parameterNames = getParameterNamesFromContainer(l_container, null);

        // source device
        CoreDeviceWrapper l_device = (CoreDeviceWrapper) getContext().getCommonContext()
                .getDeviceObject();
        ICoreDevice l_coreDevice = l_device.getDelegate().getCoreDevice();
        UserLevel l_currentUserLevel = l_device.getAuthenticator().getCurrentUserLevel();

        // Vorgang filtert Parameter heraus, die not readonly sind
        List<?> l_potentiallyWritableParameters = resolveParameters(l_coreDevice, l_parameterNames,
                new NotReadOnlyFilter());
        setVisible(!l_potentiallyWritableParameters.isEmpty());

        List<?> l_actuallyWritableParameters = resolveParameters(l_coreDevice, l_parameterNames,
                new WritableFilter(l_currentUserLevel));
        // Vorgang filtert Parameter heraus, die wirklich beschreibbar sind
        setEnabled(!l_actuallyWritableParameters.isEmpty());
    }
}
