/*
 * Adapts one device's internal object model to the tool-access and UI-access interfaces: download
 * mode, going online and offline, login, parameterization assistant, device pages, group folding
 * bars, printing, task help, value serialization, write-command strings, forced uploads and a
 * multi-device wizard. The constructor takes the device object, container and layout access from
 * the shared common context and builds a printer, a progress listener and a Cola A serializer that
 * later calls reuse. Several methods cast the device object to CoreDeviceWrapper and drive its
 * delegate IETDevice, creating tasks from its task factory. These tasks are bound to the
 * TaskDisplayRegistry bean before being run. Application beans are fetched by name from AppContext
 * at the time of each call.
 */
package de.galrivio.sopas.device.integration.adapter;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.control.api.DADeviceFilter;
import de.galrivio.sopas.control.api.DADownloadMode;
import de.galrivio.sopas.control.api.DAPrintCallback;
import de.galrivio.sopas.control.api.DAToolException;
import de.galrivio.sopas.control.api.DAWizardCallback;
import de.galrivio.sopas.control.api.IDAToolAccess;
import de.galrivio.sopas.control.api.IDAUIAccess;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.devices.extender.IDADeviceExtender;
import de.galrivio.sopas.devices.extender.IXmlExtender;
import de.galrivio.sopas.devices.extender.sudd.IGroupFoldingBarExtender;
import de.galrivio.sopas.devices.extender.sudd.ISUddExtender;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.etlogic.auth.sul2.IForceChangePasswordDialogCallback;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.gooffline.GoOfflineTask;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineTask;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.etlogic.tasks.upload.UploadVariablesTask;
import de.galrivio.sopas.framework.common.DownloadMode;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.core.device.CoreVariableWrapper;
import de.galrivio.sopas.framework.core.device.DeviceWrapperRepository;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IMethod;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer.TypeFactory;
import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.actions.LogInDeviceAction;
import de.galrivio.sopas.framework.frontend.actions.ParameterizationAssistantAction;
import de.galrivio.sopas.framework.frontend.actions.SwingMessageBoxHandler;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.groupfoldingbar.ETGroupFoldingBar;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.multidevicewizard.MDWGlassPane;
import de.galrivio.sopas.framework.frontend.multidevicewizard.MDWizard;
import de.galrivio.sopas.framework.frontend.multidevicewizard.MDWizardHelper;
import de.galrivio.sopas.framework.frontend.multidevicewizard.common.DefaultMDWizardContext;
import de.galrivio.sopas.framework.frontend.printing.DevicePrinter;
import de.galrivio.sopas.framework.frontend.printing.IParameterAccess;
import de.galrivio.sopas.framework.frontend.printing.ParameterAccess;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.taskhelp.TaskHelpNotFoundException;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ResourceSet;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.MDWizardInfo;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.CollectionUtils;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.IPredicate;
import de.galrivio.sopas.one.toolkit.fx.progress.ILocalTaskBinding;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.uiutils.BusyGlassPane;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;

import java.awt.Container;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.Stage;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class DAToolAccessAdapter implements IDAToolAccess,IDAUIAccess
{

  /**
   * Leading command letter of the string built by getWriteCommand; the optional hub address
   * follows it directly.
   */
  private static final String COLA_S = "s";
/**
 * Write command token including its trailing space, so the variable or communication name follows
 * without an extra separator.
 */
private static final String COLA_WN = "WN ";
private static final String XPATH_VARIABLE = "/Device/IFD/CID/Block/Group/Variable";
  private static final String XPATH_COMMUNICATION_NAME_0 = XPATH_VARIABLE + "[@Name='";
  private static final String XPATH_COMMUNICATION_NAME_1 = "']/@CommunicationName";

  private final static Logger LOG = Logger.getLogger(DAToolAccessAdapter.class.getName());

  /**
   * Source of the device object, container, layout, IDADevice and parameter access used
   * throughout; it is fixed at construction.
   */
  private final InternalCommonContext m_commonContext;
  private final IDeviceObject m_deviceObject;
  private final DevicePrinter m_devicePrinter;
  /**
   * The IProgressListener used for printing: the status bar of the view controller,
   * or a listener that ignores all progress if there is no view controller.
   */
  private final IProgressListener m_progressListener;

  /**
   * Don't declare the serializer as final, it can be replaced via setSerializer
   */
  private ISerializer m_serializer;

  /**
   * Builds type information from parameter and method definitions for serialize when the parameter
   * is not a CoreVariableWrapper or the CID item is a method.
   */
  private final TypeFactory m_factory = new TypeFactory();

  /**
   * All fields except the serializer are fixed here, so a view controller created after
   * construction is never used as the print progress listener.
   */
  public DAToolAccessAdapter(InternalCommonContext commonContext)
  {
    m_commonContext = commonContext;
    m_deviceObject = m_commonContext.getDeviceObject();
    // The container provider asks the common context on every call, so printing uses whatever
    // container the context holds at print time rather than the one present now.
    m_devicePrinter = new DevicePrinter(new DevicePrinter.IContainerProvider()
    {
      public Container getContainer()
      {
        return m_commonContext.getContainer();
      }
    });
    ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();
    if (l_vc != null)
    {
      m_progressListener = l_vc.getStatusBar();
    }
    else
    {
      m_progressListener = new IProgressListener()
      {
        // Do nothing
        public void progress(String text)
        {
        }
        
        public void progress(int percentage)
        {
        }
      };
    }
    // Create a serializer using the Cola A transformer
    m_serializer = new Serializer(new TransformerFactory().createColaATransformer());
  }

  public DADownloadMode getDownloadMode()
  {
    DownloadMode l_downloadMode = m_deviceObject.getDownloadMode();
    // Only the two known core modes are mapped; any other value falls through to the assertion and
    // the RuntimeException below.
    if (DownloadMode.IMMEDIATE.equals(l_downloadMode))
    {
      return DADownloadMode.IMMEDIATE;
    }
    else
    {
      if (DownloadMode.ON_DEMAND.equals(l_downloadMode))
      {
        return DADownloadMode.ON_DEMAND;
      }
    }
    Assert.evalAssertion(false, "The Device is in an unknown DownloadMode: " + l_downloadMode.toString());
    throw new RuntimeException();
  }

  public void setDownloadMode(DADownloadMode i_downloadMode)
  {
    
    // Any value other than the two known modes, null included, makes this throw
    // IllegalArgumentException before the device is touched.
    DownloadMode l_newDownloadMode = transformDADownloadMode(i_downloadMode);

    // Setting the mode the device already has does nothing: no download and no mode change.
    if (!l_newDownloadMode.equals(m_deviceObject.getDownloadMode()))
    {
      boolean l_bSetDownloadMode = true;
      // Switching to immediate mode while online first runs the download-modified action; if it
      // returns false, the mode stays unchanged.
      if (l_newDownloadMode.equals(DownloadMode.IMMEDIATE) && m_deviceObject.isOnline())
      {
        LOG.log(Level.INFO, 
            "Download modified parameters before changing to DownloadImmediate");
        IToolAction l_action = (IToolAction)FrontendResources.getBean("DownloadModifiedAction");
        l_bSetDownloadMode = l_action.execute();
      }
      if (l_bSetDownloadMode)
      {
        LOG.log(Level.FINEST, "Change the download mode to " + l_newDownloadMode);
        m_deviceObject.setDownloadMode(l_newDownloadMode);
      }
    }
  }

  /**
   * Transforms a {@link DADownloadMode} into a {@link DownloadMode}
   * @param i_daDownloadMode
   * @return The corresponding {@link DownloadMode}
   */
  private DownloadMode transformDADownloadMode(DADownloadMode i_daDownloadMode)
  {
    // Returns IMMEDIATE or ON_DEMAND, or throws; null is never returned.
    DownloadMode l_downloadMode = null;
    if (DADownloadMode.IMMEDIATE.equals(i_daDownloadMode))
    {
      l_downloadMode = DownloadMode.IMMEDIATE;
    }
    else
    {
      if (DADownloadMode.ON_DEMAND.equals(i_daDownloadMode))
      {
        l_downloadMode = DownloadMode.ON_DEMAND;
      }
      else
      {
        throw new IllegalArgumentException();
      }
    }
    return l_downloadMode;
  }

  public void goOffline()
  {
    IETDevice l_etDevice = ((CoreDeviceWrapper)m_deviceObject).getDelegate();
    // Only an ONLINE model state triggers the task; in every other state the call returns without
    // effect.
    if (l_etDevice.getModelState() == ModelState.ONLINE)
    {
      GoOfflineTask l_goOfflineTask = l_etDevice.getTaskFactory().createGoOfflineTask(
          l_etDevice.getMessageBoxHandler(), 
          false, 
          true
      );

      // The task is bound to the display registry before call() so its progress can be shown;
      // call() runs it on the calling thread.
      l_goOfflineTask.bindTaskBinding((ILocalTaskBinding)AppContext.getBean("TaskDisplayRegistry",TaskDisplayRegistry.class));
      l_goOfflineTask.call();
    }
}

  public void goOnline() throws DAConnectionException
  {
    IETDevice l_etDevice = ((CoreDeviceWrapper)m_deviceObject).getDelegate();
    // Only the COMMUNICATION_SET state starts the go-online task; any other state, including
    // already online, is a no-op.
    if(l_etDevice.getModelState() == ModelState.COMMUNICATION_SET)
    {
      Stage l_parent = AppContext.getBean("PrimaryStage", Stage.class);
      IForceChangePasswordDialogCallback l_forceChangePwDlgCallback = AppContext.getBean("ForceChangePasswordDialogHandler",IForceChangePasswordDialogCallback.class);
      
      // Uses the NO_ACTION strategy, the device's own message box handler and the JavaFX primary
      // stage as parent for the FX message box handler; the password-change callback comes from
      // AppContext.
      GoOnlineTask l_goOnlineTask = l_etDevice.getTaskFactory().createGoOnlineTask(
          GoOnlineStrategy.NO_ACTION,
          l_etDevice.getMessageBoxHandler(),
          null,
          l_forceChangePwDlgCallback,
          new FXMessageBoxHandler(l_parent));

      l_goOnlineTask.bindTaskBinding((ILocalTaskBinding)AppContext.getBean("TaskDisplayRegistry",TaskDisplayRegistry.class));
      l_goOnlineTask.call();
    }
  }

  public void openLoginDialog() throws DAToolException
  {
    // The login action reads the device from the KEY_DEVICE argument; passing a null event runs it
    // as if triggered from the UI.
    INamedValues l_args = new NamedValues();
    l_args.setValue("KEY_DEVICE", m_deviceObject);
    LogInDeviceAction l_action = new LogInDeviceAction();
    l_action.setArguments(l_args);
    l_action.actionPerformed(null);

  }

  public void invokeParameterizationAssistant(final String title, final String name) throws DAToolException
  {
    ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();

    // Hide the view without delay when called from the NAV350 ModeAction
    int l_delay = -1;
    try
    {
      // Index 0 of the trace is this method, so index 1 is its direct caller; the class-name
      // prefix test decides the delay. Any Throwable from the inspection leaves the default delay
      // in place.
      StackTraceElement[] trace = new Exception().getStackTrace();
      if(trace[1].getClassName().startsWith("de.galrivio.sopas.devices.nav350.frontend.actions.ModeAction"))
        l_delay = 0;
    }
    catch (Throwable e)
    {
      // Do nothing
    }

    // The view is hidden on the calling thread before the assistant thread starts, and the thread
    // re-exposes it later.
    l_vc.hide(l_delay);
    
    // The assistant runs on its own thread, so this method returns before the assistant finishes
    // and its result is only logged, never reported to the caller.
    new Thread("ParameterizationAssistant")
    {
      @Override
      public void run()
      {
        try
        {
          INamedValues l_args = new NamedValues();
          l_args.setValue("KEY_DEVICE", m_deviceObject);
          l_args.setValue("KEY_ASSISTANT_NAME", name);
          // KEY_TITLE is set only for a non-null title, so the action uses its own default title
          // otherwise.
          if(title != null)
            l_args.setValue("KEY_TITLE", title);
          ParameterizationAssistantAction l_action = new ParameterizationAssistantAction();
          l_action.setArguments(l_args);
          if (!l_action.execute())
          {
            LOG.log(Level.SEVERE, "Could not open ParameterizationAssistant " + name);
          }
        }
        finally
        {
          // Exposing in finally makes the view come back even if the action throws, not only when
          // execute returns false.
          l_vc.expose();
        }
      }
    }.start();
  }

  public void openDevicePage(String devicePageName) throws DAToolException
  {

    DevicePageIdent l_ident = new DevicePageIdent(this.m_deviceObject, null, devicePageName);
    // A null page from the page manager is the only failure signal here and is turned into a
    // DAToolException naming the page.
    IDevicePage l_page = m_commonContext.getLayout().getPageManager().gotoPage(l_ident, null, false);
    if (l_page == null)
    {
      throw new DAToolException("The device page "+devicePageName+" could not be opened.");
    }
    
  }

  public void expandFoldableGroup(String groupFoldingBarName, String groupName) throws DAToolException
  {
    // Get the corresponding GroupFoldingBar via the extender

    IGroupFoldingBarExtender l_extender = (IGroupFoldingBarExtender)m_deviceObject.getExtender("GroupFoldingBar");
    
    if (l_extender != null)
    {
      ETGroupFoldingBar l_gfb = l_extender.getInitializedGroupFoldingBar(groupFoldingBarName);
      if (l_gfb != null)
      {
        LOG.log(Level.FINEST, "Found a GFB instance");
        l_gfb.expandGroup(groupName);
      }
      else
      {
        LOG.log(Level.INFO, "Could not load GroupFoldingBar {0}. Not yet initialized.", groupFoldingBarName);
      }
    }
    else
    {
      LOG.log(Level.SEVERE, "IGroupFoldingBar extender not found for device {0}.", m_deviceObject.getIdent().getName());
    }
  }
  
  public void collapseFoldableGroup(String groupFoldingBarName, String groupName) throws DAToolException
  {
    // Mirror of expandFoldableGroup: same lookup and the same log-only handling of a missing
    // extender or uninitialized bar.
    IGroupFoldingBarExtender l_extender = (IGroupFoldingBarExtender)m_deviceObject.getExtender("GroupFoldingBar");
    
    if (l_extender != null)
    {
      ETGroupFoldingBar l_gfb = l_extender.getInitializedGroupFoldingBar(groupFoldingBarName);
      if (l_gfb != null)
      {
        LOG.log(Level.FINEST, "Found a GFB instance");
        l_gfb.collapseGroup(groupName);
      }
      else
      {
        LOG.log(Level.INFO, "Could not load GroupFoldingBar {0}. Not yet initialized.", groupFoldingBarName);
      }
    }
    else
    {
      LOG.log(Level.SEVERE, "IGroupFoldingBar extender not found for device {0}.", m_deviceObject.getIdent().getName());
    }
  }

  public void printPDF(URL printSetupXml, URL printStyleXsl, IDADevice device, DAPrintCallback printCallback)
  {
    // Parameter values for the print come from the given device through the common context;
    // progress goes to the listener chosen in the constructor.
    IParameterAccess l_parameterAccess = new ParameterAccess(device,m_commonContext); 
    m_devicePrinter.printPDF(printSetupXml,printStyleXsl,l_parameterAccess,printCallback,m_progressListener);
  }

  public void print(URL printSetupXml, URL printStyleXsl, IDADevice device, DAPrintCallback printCallback)
  {
    // print and printPreview both delegate to printPDF, so all three produce the same output.
    printPDF(printSetupXml, printStyleXsl, device, printCallback);
  }

  public void printPreview(URL printSetupXml, URL printStyleXsl, IDADevice device, DAPrintCallback printCallback)
  {
    printPDF(printSetupXml, printStyleXsl, device, printCallback);
  }
  
  public void setTaskHelpContent(String helpId) throws DAToolException
  {
    ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();
    try
    {
      // A missing help entry is logged as a warning and swallowed, so callers see no exception for
      // an unknown help ID.
      l_vc.getLayout().setTaskHelpContent(helpId, this.m_deviceObject);
    }
    catch (TaskHelpNotFoundException e)
    {
      LOG.log(Level.WARNING, "Error loading TaskHelp with ID " + helpId + 
          ". Check if HelpSystem is deployed for SopasET at all.");
    }
  }
  
  @Deprecated
  public String getWriteCommand(IDAVariable i_variable) throws DAToolException
  {
    try
    {
      // Builds a command of the form "s", optional hub address, "WN ", the name, then the
      // serialized current value; e.g. root hub and communication name "Speed" give "sWN Speed"
      // followed by the value bytes.
      ByteBuffer l_serializedData = new ByteBuffer();
      
      // Use COLA A explicitly
      this.serialize(i_variable, i_variable.read(), "Cola A",l_serializedData);

      // Get CID from device object
      Document l_cid = getCID();

      // Build XPATH
      String l_xpath = XPATH_COMMUNICATION_NAME_0+i_variable.getName()+XPATH_COMMUNICATION_NAME_1;
      String l_communicationName;
      try
      {
        // A string-typed XPath evaluation yields an empty string when no attribute matches, which
        // selects the variable name below.
        l_communicationName = XPathFactory.newInstance().newXPath().evaluate(l_xpath, l_cid);
      }
      catch (XPathExpressionException e)
      {
        throw new IllegalArgumentException("Can't evaluate XPath expression");
      }
      
      HubAddress l_hubAddress;
      
      // The hub address comes from the channel info entry "HubAddress" if present; otherwise the
      // root address is used, and the root address adds no characters to the command.
      if (m_deviceObject.getChannelInfo() != null && m_deviceObject.getChannelInfo().containsKey("HubAddress"))
      {
        l_hubAddress = HubAddress.deserialize((String)m_deviceObject.getChannelInfo().get("HubAddress"));
      }
      else
      {
        l_hubAddress = HubAddress.ROOT_ADDRESS;
      }

      // Return [s[HUBADDR]<write-cmd> <variable-name> <content>]
      // 
      //     <write-cmd> : WN
      //     
      //     <variable-name> : Eindeutiger Variablen-Name innerhalb der Gruppe
      //     Es wird bereits hier der CommunicationName der Variable verwendet. 
      //     Dieser wird im CID definiert. Kann er nicht aus dem CID gewonnen 
      //     werden, wird der Variablen-Name direkt verwendet.
      
      StringBuffer l_ret = new StringBuffer();
      l_ret.append(COLA_S);
      l_ret.append(l_hubAddress.equals(HubAddress.ROOT_ADDRESS) ? "" : l_hubAddress.serialize());
      l_ret.append(COLA_WN);
      l_ret.append((l_communicationName.isEmpty() ? i_variable.getName() : l_communicationName));
      
      // Now, append the serialized data
      for (int i=0; i < l_serializedData.getSize(); i++)
      {
        // Each serialized byte is appended as one char of the result, in buffer order.
        l_ret.append((char)l_serializedData.getByteAt(i));
      }
      
      return l_ret.toString();
    }
    catch (IllegalArgumentException e)
    {
      throw new DAToolException(e);
    }
    catch (DAException e)
    {
      throw new DAToolException(e);
    }
  }
  
  /**
   * Finds the type element for the CID item and serializes the value into dest with the current
   * serializer; when no type applies, the method returns and dest is left unchanged.
   */
  public void serialize(IDACidItem i_cidItem, IDANode i_value, String i_protocol, ByteBuffer dest) throws DAToolException
  {
    try
    {
      ITypeElement typeElement = null;
      if (i_cidItem instanceof IDAVariable)
      {
        IDAVariable da_var = (IDAVariable)i_cidItem;
  
        // The variable is resolved by name on the device object; a CoreVariableWrapper supplies
        // its delegate's type, a plain IParameter goes through the type factory, and any other
        // result, null included, returns early.
        IDeviceParameter src = m_deviceObject.getParameter(da_var.getName());
        if(src instanceof CoreVariableWrapper)
          typeElement = ((CoreVariableWrapper)src).getDelegate().getType();
        else if(src instanceof IParameter)
          typeElement = m_factory.getType((IParameter)src).getType();
        else
          return; // nothing to do
      }
      else if (i_cidItem instanceof IDAMethod)
      {
        IDAMethod da_mthd = (IDAMethod)i_cidItem;
  
        // A method without parameters has nothing to serialize; otherwise its parameter struct
        // serves as the type.
        IMethodInType methType = m_factory.getType((IMethod)m_deviceObject.getMethod(da_mthd.getName()));
        if(methType.hasParameter() == false)
          return;
        typeElement = methType.getParameter().getStruct();
      }
      else
        throw new IllegalArgumentException("CID item not supported: " + i_cidItem);
      
      m_serializer.serialize(i_value, dest, typeElement);
    }
    catch (Exception e)
    {
      throw new DAToolException(e);
    }
  }
  
  private Document getCID()
  {
    // The CID document comes from the XMLProvider extender; devices without it cause
    // IllegalArgumentException, which getWriteCommand wraps.
    IXmlExtender xml = (IXmlExtender)m_deviceObject.getExtender("XMLProvider");
    if(xml == null)
      throw new IllegalArgumentException("Method works only with XML-based device");
    
    return xml.getXML(null);
  }

  public boolean isPageAvailable(String pageName)
  {
    // Checks availability only and opens nothing; openDevicePage is the method that navigates.
    DevicePageIdent l_ident = new DevicePageIdent(this.m_commonContext.getDeviceObject(), null, pageName);
    return m_commonContext.getLayout().getPageManager().isPageAvailable(l_ident);
  }

  public void forceUploadAllVariables() throws DAToolException
  {
    IETDevice l_etDevice = ((CoreDeviceWrapper)m_deviceObject).getDelegate();

    // Offline devices are rejected before any task is created.
    if (!l_etDevice.getCoreDevice().isOnline())
    {
      throw new DAToolException("The device is offline");
    }
    else
    {
      UploadVariablesTask l_uploadVariablesTask = l_etDevice.getTaskFactory()
      .createUploadVariablesTask(
          UploadUseCase.MANUAL_UPLOAD,
          new SwingMessageBoxHandler(m_commonContext.getContainer()));
  
      try
      {
        // On the Swing event thread the task is bound to the display registry and run
        // synchronously; from other threads it is handed to execute(null) instead.
        if (SwingUtilities.isEventDispatchThread())
        {
          l_uploadVariablesTask.bindTaskBinding((ILocalTaskBinding)AppContext.getBean("TaskDisplayRegistry",TaskDisplayRegistry.class));
          l_uploadVariablesTask.call();
        }
        else
        {
          // Execute safely over instant worker
          l_uploadVariablesTask.execute(null);
        }
      }
      catch (Exception l_exception)
      {
        throw new DAToolException(l_exception);
      }
    }
  }
  
  public void forceUploadVariable(IDAVariable i_variable) throws DAToolException
  {
    IETDevice l_etDevice = ((CoreDeviceWrapper)m_deviceObject).getDelegate();

    if (!l_etDevice.getCoreDevice().isOnline())
    {
      throw new DAToolException("The device is offline");
    }
    else
    {
      // Same flow as forceUploadAllVariables, but the task is limited to a single-element list
      // holding this variable's name.
      UploadVariablesTask l_uploadVariablesTask = l_etDevice.getTaskFactory()
      .createUploadVariablesTask(
          UploadUseCase.MANUAL_UPLOAD,
          new SwingMessageBoxHandler(m_commonContext.getContainer()),Collections.singletonList(i_variable.getName()));
  
      try
      {
        if (SwingUtilities.isEventDispatchThread())
        {
          l_uploadVariablesTask.bindTaskBinding((ILocalTaskBinding)AppContext.getBean("TaskDisplayRegistry",TaskDisplayRegistry.class));
          l_uploadVariablesTask.call();
        }
        else
        {
          // Execute safely over instant worker
          l_uploadVariablesTask.execute(null);
        }
      }
      catch (Exception l_exception)
      {
        throw new DAToolException(l_exception);
      }
    }
  }

  /**
   * Package-private hook; the replacement is used by every later serialize and getWriteCommand
   * call on this adapter.
   */
  void setSerializer(ISerializer serializer)
  {
    m_serializer = serializer;
  }

  public void startMultiDeviceWizard(final String wizardname, final DADeviceFilter filter, boolean external, final DAWizardCallback callback)
  {
    ISUddExtender suddExtender = (ISUddExtender)m_deviceObject.getExtender("sUdd");
    // Wizard definitions come from the device's sUdd extender; an unknown wizard name is logged,
    // shown in an error box and ends the call without opening anything.
    MDWizardInfo wizardInfo = suddExtender.getVidInfo().getMdwInfo().getWizardInfo(wizardname);

    if (wizardInfo == null)
    {
      String msgPattern = "Error: There is no wizard with the name {0}.";
      String msg = MessageFormat.format(msgPattern, wizardname);
      LOG.log(Level.SEVERE, msg);
      MessageBox.showError(m_commonContext.getContainer(), msg);
      return;
    }

    // A null filter is replaced by a default DADeviceFilter, and the filter is applied to every
    // project device returned by getDevices.
    final DADeviceFilter l_filter = (filter != null) ? filter : new DADeviceFilter();
    
    Collection<IDADevice> acceptedDevices = CollectionUtils.filter(getDevices(), new IPredicate<IDADevice>()
    {
      public boolean evaluate(IDADevice item)
      {
        return l_filter.accept(item);
      }
    });

    IDADevice device = m_commonContext.getDevice();
    IDeviceObject deviceObject = m_commonContext.getDeviceObject();
    Container container = m_commonContext.getContainer();

    DefaultMDWizardContext context = new DefaultMDWizardContext(device, deviceObject, container, acceptedDevices);
    // A null callback is replaced by a DAWizardCallback that overrides nothing.
    MDWizardHelper wizardHelper = new MDWizardHelper(container, ((callback != null) ? callback : new DAWizardCallback()
    {
      // Do nothing
    }));

    MDWizard wizard = new MDWizard(wizardInfo, context, wizardHelper, external);
    
    // The dialog caption comes from the resource set named by the wizard info for this device.
    ResourceSet l_resourceSet = new ResourceSet(wizardInfo.getResourceSetKey(), deviceObject);
    String l_wizardCaption = l_resourceSet.getCaption();
    JDialog wizardDialog = wizard.createDialog(container, l_wizardCaption);
    wizardDialog.setGlassPane(new BusyGlassPane());
    // The wizard's glass pane serves as task display while the dialog is shown; the finally block
    // removes it from the registry once setVisible returns or throws.
    ITaskDisplay l_taskDisplay = new MDWGlassPane(((CoreDeviceWrapper)this.m_deviceObject).getDelegate(), wizardDialog);
    TaskDisplayRegistry l_registry = ((TaskDisplayRegistry)AppContext.getBean("TaskDisplayRegistry"));
    try
    {
      l_registry.register(l_taskDisplay);
      wizardDialog.setVisible(true);
    }
    finally
    {
      l_registry.unregister(l_taskDisplay);
    }
  }

  /**
   * Collects the UI-facing IDADevice of each available project device, skipping those whose core
   * device has the SYSTEM driver type; devices with no core device are kept.
   */
  private List<IDADevice> getDevices()
  {
    List<IDADevice> l_devices = new ArrayList<IDADevice>();
    
    // Pick the project bean by name from the AppContext
    Project l_project = (Project) AppContext.getBean("Project");
    DeviceWrapperRepository l_dwr = (DeviceWrapperRepository) AppContext.getBean("DeviceWrapperRepository");
    for(IETDevice l_device : l_project.getAvailableDevices())
    {
      if(l_device.getCoreDevice() != null && l_device.getCoreDevice().getDriverType() == DriverType.SYSTEM)
        continue;
      
      // Each device is mapped to its core wrapper and then to its IDADevice through the
      // DADeviceExtender; the list keeps the project's order.
      IDeviceObject l_deviceObject = l_dwr.getCoreDeviceWrapper(l_device);
      IDADeviceExtender l_extender = (IDADeviceExtender)l_deviceObject.getExtender("DADeviceExtender");
      l_devices.add(l_extender.getIDADeviceForUI(null));
    }
    
    return l_devices;
  }

}
