/*
 * Wizard page whose content is a ControlGroup built from a page description and a wizard context.
 * initialize must run once before the page is laid out. It builds a group context from the wizard
 * context's device, device object and container, and creates the control group with a factory that
 * wraps each control context it makes. It also reads the help id, title and subtitle. Wrapped
 * control contexts report the group's device, wrap the default control policy in
 * MDWDefaultControlPolicy and forward device listing and subdevice loading to the wizard context.
 * terminate releases the group and context; load and store do nothing.
 */
package de.galrivio.sopas.framework.frontend.multidevicewizard.components;

import de.galrivio.sopas.control.api.DAControlPolicy;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.controlcontainer.ControlGroup;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.ContextFactory;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.ControlGroupConfiguration;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.IContextFactory;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.IControlGroupConfiguration;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.IControlGroupContext;
import de.galrivio.sopas.framework.frontend.multidevicewizard.common.DAControlContextProxy;
import de.galrivio.sopas.framework.frontend.multidevicewizard.interfaces.IMDWizardContext;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ResourceSet;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.MDWizardPageInfo;
import de.galrivio.sopas.multidevicewizard.api.MDWLoadSubdeviceResult;
import de.galrivio.sopas.multidevicewizard.apiimpl.MDWDefaultControlPolicy;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Collection;

public class MDWizardPage extends AbstractPropertyPage {
  private final MDWizardPageInfo m_wizardPageInfo;

  private transient IControlGroupContext m_context;
  private String m_helpId;
  private ControlGroup m_controlGroup;

  public MDWizardPage(MDWizardPageInfo wizardPageInfo) {
    m_wizardPageInfo = wizardPageInfo;
  }

  public void initialize(IMDWizardContext context) {
    // Guards against a second call only when assertions are enabled; terminate sets the group back
    // to null, so initialize may run again afterwards.
    assert m_controlGroup == null : "Initialized twice!";

    m_context = new MDWControlGroupContext(m_wizardPageInfo, context);
    m_controlGroup = new ControlGroup(m_wizardPageInfo, new MDWContextFactory(context));
    m_controlGroup.initialize(m_context, null);

    // load help id, title and subtitle
    final IDeviceObject l_deviceObject = context.getDeviceObject();
    // The help id comes from the resource set named by the page info, resolved against the
    // wizard's device object.
    final ResourceSet l_resourceSet = new ResourceSet(m_wizardPageInfo.getResourceSetKey(), l_deviceObject);
    m_helpId = l_resourceSet.getHelpID();

    setTitle(Resources.getText(l_deviceObject, m_wizardPageInfo.getTitleRes()));
    setSubTitle(Resources.getText(l_deviceObject, m_wizardPageInfo.getSubTitleRes()));
  }

  public String getTitle() {
    return super.getTitle();
  }

  public void terminate() {
    m_helpId = null;
    // Relies on initialize having run; on an uninitialized page m_controlGroup is null and this
    // throws NullPointerException.
    m_controlGroup.terminate();
    m_controlGroup = null;
    m_context = null;
  }

  public String getHelpItemId() {
    return m_helpId;
  }

  protected void createControls() {
    // nothing to do
  }

  protected void createLayout() {
    setLayout(new BorderLayout());
    // Requires initialize to have run first, since m_controlGroup is created there.
    add(m_controlGroup.getComponent(), BorderLayout.CENTER);
  }

  protected void load() {
    // nothing to do
  }

  protected void store() {
    // nothing to do
  }

  public String toString() {
    // Produces, for example, [MDWizardPage Name='Setup'] for a page info named Setup.
    return new StringBuilder("[MDWizardPage").
      append(" Name='").append(m_wizardPageInfo.getName()).append("'").
      append("]").
    toString();
  }

  /**
   * Returns the device, device object and container the wizard context gave when this was
   * constructed, plus a configuration built once from the group info and that device.
   */
  private static final class MDWControlGroupContext implements IControlGroupContext {
    private final IDADevice m_daDevice;
    private final IDeviceObject m_deviceObject;
    private final Container m_container;
    private final ControlGroupConfiguration m_controlGroupConfiguration;

    private MDWControlGroupContext(ControlGroupInfo controlGroupInfo,
                                   IDADevice device,
                                   IDeviceObject deviceObject,
                                   Container container) {
      m_daDevice = device;
      m_deviceObject = deviceObject;
      m_container = container;
      m_controlGroupConfiguration = new ControlGroupConfiguration(controlGroupInfo, device);
    }

    public MDWControlGroupContext(ControlGroupInfo controlGroupInfo, IMDWizardContext context) {
      this(controlGroupInfo, context.getDevice(), context.getDeviceObject(), context.getContainer());
    }

    public IDADevice getDevice() {
      return m_daDevice;
    }

    public IDeviceObject getDeviceObject() {
      return m_deviceObject;
    }

    public IControlGroupConfiguration getConfiguration() {
      return m_controlGroupConfiguration;
    }

    public Container getContainer() {
      return m_container;
    }
  }

  /** Context factory for MDWizard wizard pages */
  static class MDWContextFactory implements IContextFactory {
    final IMDWizardContext m_context;
    private final ContextFactory m_defaultContextFactory;

    public MDWContextFactory(IMDWizardContext context) {
      m_context = context;
      m_defaultContextFactory = new ContextFactory();
    }

    /**
     * Builds the standard control context and wraps it in a DAControlContextProxy subclass that
     * overrides four methods.
     */
    public IDAControlContext createControlContext(final IControlGroupContext groupContext, final Container container, final ControlInfo userControlInfo) {
      IDAControlContext l_originalControlContext =
        m_defaultContextFactory.createControlContext(groupContext, container, userControlInfo);

      // Taken once from the group context, so the wrapped context keeps reporting this device.
      final IDADevice l_deviceProxy = groupContext.getDevice();

      DAControlContextProxy l_controlContext = new DAControlContextProxy(l_originalControlContext) {
        public IDADevice getDevice() {
          return l_deviceProxy;
        }

        @Override
        public DAControlPolicy createDefaultControlPolicy(Collection<IDAVariable> relatedVariables) {
          DAControlPolicy l_defaultControlPolicy = getDelegate().createDefaultControlPolicy(relatedVariables);
          // The delegate's default policy is kept and wrapped together with the related variables.
          return new MDWDefaultControlPolicy(l_defaultControlPolicy, relatedVariables);
        }

        public Collection<IDADevice> getDevices() {
          return MDWContextFactory.this.m_context.getDevices();
        }

        public void loadSubDevice(final int[] addresses, final MDWLoadSubdeviceResult resultCallback) {
          // Adds the proxy's container as a third argument to the wizard context call.
          MDWContextFactory.this.m_context.loadSubDevice(addresses, resultCallback, getContainer());
        }
      };

      return l_controlContext;
    }

    public IControlGroupContext createControlGroupContext(final ControlGroupInfo info, final Container container, final IDeviceObject deviceObject) {
      // The info is used, but container and deviceObject are not; the device, device object and
      // container come from the wizard context instead.
      return new MDWControlGroupContext(info, m_context);
    }
  }
}
