/*
 * Presents a device of the newer device model, reached through an IETDevice delegate and its core
 * device, through the older device-object interface. User levels, download modes, communicator
 * states and exceptions are converted between the two. Parameters, methods, events and conditions
 * are wrapped on first lookup and cached by name, and method calls pass arguments and results
 * through per-method register parameters. Listeners added to the core device in the constructor
 * forward online, user-level and consistency changes to legacy listeners, and three synthetic
 * conditions track project conflicts and cloud login. terminate detaches the project listener,
 * clears every cache and drops the delegate.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.integration.internal.IInternalResources;
import de.galrivio.sopas.device.integration.internal.InternalResources;
import de.galrivio.sopas.device.integration.internal.uidispatching.DeviceUIProxy;
import de.galrivio.sopas.devices.extender.IDADeviceExtender;
import de.galrivio.sopas.devices.extender.IDAResourceExtender;
import de.galrivio.sopas.devices.extender.IUddXmlExtender;
import de.galrivio.sopas.devices.extender.XmlExtender;
import de.galrivio.sopas.devices.extender.errors.ErrorsExtender;
import de.galrivio.sopas.devices.extender.sudd.GroupFoldingBarExtender;
import de.galrivio.sopas.devices.extender.sudd.ISUddExtender;
import de.galrivio.sopas.devices.extender.sudd.SimpleUiExtender;
import de.galrivio.sopas.devices.extender.sudd.StatusBarExtender;
import de.galrivio.sopas.devices.extender.sudd.StatusViewExtender;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.firmwaredownload.FirmwareDownloadManager;
import de.galrivio.sopas.etlogic.tasks.download.DownloadUseCase;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.framework.common.AuthenticationException;
import de.galrivio.sopas.framework.common.DownloadMode;
import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.ICIDBlock;
import de.galrivio.sopas.framework.common.ICommunicatorListener;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.IConditionManager;
import de.galrivio.sopas.framework.common.IDeviceAuthenticator;
import de.galrivio.sopas.framework.common.IDeviceEvent;
import de.galrivio.sopas.framework.common.IDeviceListener;
import de.galrivio.sopas.framework.common.IDeviceMethod;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IFrontend;
import de.galrivio.sopas.framework.common.IMethodContext;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.IViewControllerHost;
import de.galrivio.sopas.framework.common.ListenerSupport;
import de.galrivio.sopas.framework.common.MappingException;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.SyncState;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.framework.common.extender.variants.IVariantFilterExtender;
import de.galrivio.sopas.framework.common.messagelog.IMessageLog;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.IRepositoryAware;
import de.galrivio.sopas.framework.common.repository.packageinfo.EntityType;
import de.galrivio.sopas.framework.common.repository.packageinfo.PackageEntityInfo;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.common.variant.VariantXmlPullFilter;
import de.galrivio.sopas.framework.common.xml.filter.IXmlPullEventFilter;
import de.galrivio.sopas.framework.core.communicator.ICommunicator2;
import de.galrivio.sopas.framework.core.device.communication.CommunicatorListenerSupport;
import de.galrivio.sopas.framework.core.device.devicedefinition.DeviceListenerSupport;
import de.galrivio.sopas.framework.core.device.devicedefinition.IDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IEvent;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.framework.core.device.legacy.LegacyResourceCollection;
import de.galrivio.sopas.framework.core.device.legacy.LegacyResourceDriver;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.model.CoreMethod;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.framework.device.model.api.ICoreCondition;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreEvent;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.model.api.IDeviceStateListener;
import de.galrivio.sopas.framework.device.view.ETDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.actions.SwingMessageBoxHandler;
import de.galrivio.sopas.framework.frontend.devicepage.dynamic.DynamicDevicePage;
import de.galrivio.sopas.framework.frontend.devicepage.dynamic.GroupFoldingPage;
import de.galrivio.sopas.framework.frontend.devicepage.dynamic.IDevicePageExtender;
import de.galrivio.sopas.framework.frontend.extender.ResourceCollectionExtender;
import de.galrivio.sopas.framework.frontend.interfaces.IBeanArguments;
import de.galrivio.sopas.framework.frontend.interfaces.IBeanResource;
import de.galrivio.sopas.framework.frontend.unit.config.UnitResourcePack;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.provider.DefaultLegacyDescriptionProvider;
import de.galrivio.sopas.framework.sdd.provider.ILegacyResourceCollection;
import de.galrivio.sopas.framework.sdd.provider.ILegacyResourceCollectionFactory;
import de.galrivio.sopas.framework.sudd.cid.RestoreConfiguration;
import de.galrivio.sopas.framework.sudd.vid.VidInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.DevicePageInfo;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IFirmwareDownloadIdent;
import de.galrivio.sopas.scl.SettingsFactory;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.zero.api.ZAException;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;

import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ReadOnlyBooleanProperty;

/**
 * Nearly every member reads through m_delegate at call time instead of keeping device data, so
 * results follow the current state of the core device; the UID is the only device value captured
 * once, in the constructor.
 */
public class CoreDeviceWrapper extends DeviceObject implements IInternalDeviceObject {

	private final static Logger LOG = Logger.getLogger(CoreDeviceWrapper.class.getName());

	/**
	 * The device view being adapted; set in the constructor and set to null by terminate, after
	 * which every call that goes through getCoreDevice fails with a NullPointerException.
	 */
	private IETDevice m_delegate;

	/**
	 * Legacy device listeners; fired on consistency changes reported by the core device and when
	 * the project conflict list changes.
	 */
	private final DeviceListenerSupport m_deviceListener = new DeviceListenerSupport();

	/**
	 * Backs the property-change listener methods; the only event this class fires through it is
	 * device.online, from DeviceListener.
	 */
	private final PropertyChangeSupport m_propertyChange = new PropertyChangeSupport(this);

	/**
	 * Captured once from the core device's numeric UID, whereas getGUID reads the core device on
	 * every call.
	 */
	private final UID m_uid;

	/**
	 * Receives online-state changes from DeviceListener and passes them to the listeners added
	 * through addCommunicatorListener.
	 */
	private final CommunicatorListenerSupport m_commListenerSupport = new CommunicatorListenerSupport();

	private final AuthenticatorWrapper m_authenticator = new AuthenticatorWrapper();

	/**
	 * Keyed by condition name; the constructor seeds the three synthetic conditions, so lookups
	 * for those names never reach the core device.
	 */
	private final Map<String, CoreConditionWrapper> m_conditionWrappers = new HashMap<String, CoreConditionWrapper>();

	private final ConditionManagerWrapper m_cmw;

	/**
	 * Wrapper caches for variables, methods and events, filled on the first successful lookup; a
	 * name the core device does not know is not stored and is looked up again on every request.
	 */
	private final Map<String, CoreVariableWrapper> m_variableWrappers  = new HashMap<String, CoreVariableWrapper>();

	private final Map<String, CoreMethodWrapper> m_methodWrappers  = new HashMap<String, CoreMethodWrapper>();

	/**
	 * Register parameters keyed by their full name, for example Run.MethodArg, kept apart from the
	 * variable cache because they are built from the method register and a core method rather than
	 * from a core variable.
	 */
	private final Map<String, MethodArgumentRegisterVariable> m_methodArgs = new HashMap<>();

	private final Map<String, MethodResultRegisterVariable> m_methodResults = new HashMap<>();

	private final Map<String, CoreEventWrapper> m_eventWrappers  = new HashMap<String, CoreEventWrapper>();

	/**
	 * Extenders built by getExtender, keyed by the requested extender name.
	 */
	private final Map<String, Object> m_extenders  = new HashMap<String, Object>();

	private final CommunicatorWrapper m_communicatorWrapper = new CommunicatorWrapper();

	/**
	 * Only stored and returned here; nothing in this class writes to the log.
	 */
	private IMessageLog m_messageLog;

	/**
	 * Both listeners are added to the core device in the constructor and translate its callbacks
	 * into legacy events.
	 */
	private final IDeviceStateListener m_listener = new DeviceStateListener();
	
	private final DADeviceListener m_daDeviceListener = new DeviceListener();
	
    /**
     * Built only for legacy devices in the constructor; stays null for other devices and when
     * reflective construction of the bean classes fails.
     */
    private LegacyResourceDriver m_legacyResourceDriver;

    /**
     * Created and initialized only for legacy devices; terminate calls its terminate only when it
     * exists.
     */
    private ResourceCollectionExtender m_resourceCollectionExtender;

	
	
	/**
	 * Forwards authentication calls to the core device, converting each legacy UserLevel to a
	 * DAUserLevel and back through their integer values and turning DA exceptions into
	 * NapiException.
	 */
	private class AuthenticatorWrapper implements IDeviceAuthenticator {
		/**
		 * Fired by DeviceStateListener when the core device reports a user-level change, so legacy
		 * authenticator listeners hear of changes made through any path, not only through this
		 * wrapper.
		 */
		private final AuthenticatorListenerSupport m_authListenerSupport = new AuthenticatorListenerSupport();

		/**
		 * Each supported DAUserLevel is mapped by its integer value, so the result keeps the core
		 * device's order and length.
		 */
		@Override
		public List<UserLevel> getSupportedUserLevels() {
			List<de.galrivio.sopas.device.api.DAUserLevel> l_levels = getCoreDevice().getUserLevels();
			List<UserLevel> l_legacyLevels = new ArrayList<UserLevel>();
			for (de.galrivio.sopas.device.api.DAUserLevel l_level : l_levels) {
				l_legacyLevels.add(UserLevel.fromInt(l_level.intValue()));
			}
			return l_legacyLevels;
		}

		public List<UserLevel> getOfflineUserLevels() {
			throw new UnsupportedOperationException();
		}

		@Override
		public List<UserLevel> getChangeablePasswordLevels(UserLevel level) {
			List<de.galrivio.sopas.device.api.DAUserLevel> l_changeablePasswordLevels = getCoreDevice().getAuthenticator().getChangeablePasswordLevels(de.galrivio.sopas.device.api.DAUserLevel.fromInteger(level.intValue()));
			List<UserLevel> l_legacyLevels = new ArrayList<UserLevel>();
			for (de.galrivio.sopas.device.api.DAUserLevel l_level : l_changeablePasswordLevels) {
				l_legacyLevels.add(UserLevel.fromInt(l_level.intValue()));
			}
			return l_legacyLevels;
		}

		@Override
		public boolean isPasswordChangeSupported() {
			return getCoreDevice().getAuthenticator().isPasswordChangeSupported();
		}

		/**
		 * Builds the supported list afresh on every call and relies on UserLevel equality for
		 * contains.
		 */
		public boolean isUserLevelSupported(UserLevel level) {
			return getSupportedUserLevels().contains(level);
		}

		public boolean isOfflineLevel(UserLevel level) {
			throw new UnsupportedOperationException();
		}

		public UserLevel getPasswordChangeLevel(UserLevel level) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Only a DAAccessException from the core check is converted into a NapiException here.
		 */
		public void validatePassword(UserLevel userLevel, String password) throws NapiException {
			try {
				getCoreDevice().getAuthenticator().validatePassword(de.galrivio.sopas.device.api.DAUserLevel.fromInteger(userLevel.intValue()), password);
			} catch (DAAccessException e) {
				throw new NapiException(e);
			}
		}

		/**
		 * Logs in on the core device directly, with the same level conversion as the outer login
		 * overload.
		 */
		public void login(UserLevel userLevel, String password) throws NapiException {
			try {
				getCoreDevice().login(de.galrivio.sopas.device.api.DAUserLevel.fromInteger(userLevel.intValue()), password);
			} catch (DAException e) {
				throw new NapiException(e);
			}

		}


		public void logout() {
			getCoreDevice().logout();
		}

		/**
		 * Reads the level from the core device each time instead of tracking login results here.
		 */
		@Override
		public UserLevel getCurrentUserLevel() {
			return UserLevel.fromInt(getCoreDevice().getUserLevel().intValue());
		}

		public void changeLevelPassword(UserLevel userLevel, String newPassword) throws NapiException {
			try {
				getCoreDevice().getAuthenticator().changeLevelPassword(de.galrivio.sopas.device.api.DAUserLevel.fromInteger(userLevel.intValue()), newPassword);
			} catch (DAException e) {
				throw new NapiException(e);
			}
		}

		@Override
		public void addAuthenticatorListener(IAuthenticatorListener listener) {
			m_authListenerSupport.addListener(listener);
		}
		
		@Override
		public void removeAuthenticatorListener(IAuthenticatorListener listener) {
			m_authListenerSupport.removeListener(listener);
		}

		public boolean isExclusiveAccessRequired() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Exclusive access goes to the core device itself, unlike yield and reclaim, which use the
		 * SCL device behind the communicator.
		 */
		@Override
		public boolean hasExclusiveAccess() {
			return getCoreDevice().hasExclusiveAccess();
		}

		@Override
		public void obtainExclusiveAccess() throws NapiException {
			try {
				getCoreDevice().obtainExclusiveAccess();
			} catch (DAException e) {
				throw new NapiException(e);
			}
		}

		@Override
		public void releaseExclusiveAccess() throws NapiException {
			try {
				getCoreDevice().releaseExclusiveAccess();
			} catch (DAException e) {
				throw new NapiException(e);
			}
		}

		public void reAuthenticate() throws NapiException {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Typed add, remove and fire helpers for condition listeners; each synthetic condition owns
	 * one.
	 */
	private static class ConditionListenerSupport extends ListenerSupport<IConditionListener> {
		public void addConditionListener(IConditionListener listener) {
			addListener(listener);
		}

		public void removeConditionListener(IConditionListener listener) {
			removeListener(listener);
		}

		/**
		 * Notifies listeners through the safe iterator from ListenerSupport and reads the
		 * condition state once per listener, so a condition whose getState recomputes, such as
		 * ProjectExtraPageCondition, recomputes for each listener.
		 */
		public void fireConditionChanged(ICondition condition) {
			for (Iterator<?> i = getSafeListenerIterator(); i.hasNext();) {
				IConditionListener l_listener = (IConditionListener)i.next();
				l_listener.conditionChanged(condition.getName(), condition.getState());
			}
		}
	}

	/**
	 * A condition with no core condition behind it, since the superclass receives null; it is true
	 * while the delegate reports at least one conflicting parameter whose cause is NOT_AVAILABLE,
	 * and it hears about changes through the delegate's conflicting-parameters property.
	 */
	private class ProjectExtraPageCondition extends CoreConditionWrapper implements InvalidationListener {

		private final ConditionListenerSupport m_listeners = new ConditionListenerSupport();
		
		private ProjectExtraPageCondition() {
			super(null);
		}

		@Override
		public String getName() {
			return "ProjectExtraPageAvailable";
		}

		/**
		 * Recomputes the extra parameter list on each call; for example two NOT_AVAILABLE
		 * conflicts give a list of size two and a true state, while conflicts with other causes
		 * alone give false.
		 */
		@Override
		public boolean getState() {
			if (getProjectExtraParameters(null).size() > 0) { 
				return true;
			}
			return false;
		}

		@Override
		public void addConditionListener(IConditionListener listener) {
			m_listeners.addConditionListener(listener);
		}

		@Override
		public void removeConditionListener(IConditionListener listener) {
			m_listeners.removeConditionListener(listener);
		}

		/**
		 * Runs when the conflicting-parameters property is invalidated; condition listeners are
		 * told first, then device listeners are told that the project extra page changed.
		 */
		public void invalidated(Observable observable) {
			m_listeners.fireConditionChanged(this);
			m_deviceListener.fireProjectExtraPageChanged(CoreDeviceWrapper.this);
			
		}

		/**
		 * All four classification flags report false for this condition.
		 */
		@Override
		public boolean isLocalCondition() {
			return false;
		}

		@Override
		public List<?> getConditionListeners() {
			return m_listeners.getListeners();
		}

		@Override
		public boolean isFrontendCondition() {
			return false;
		}

		@Override
		public boolean isValidityCondition() {
			return false;
		}

		@Override
		public boolean isWriteCondition() {
			return false;
		}
	}

	/**
	 * True while the cloud user service reports a logged-in user; the property comes from the
	 * CloudUserService bean when the condition is built and is read on every getState.
	 */
	private class CloudLoggedInCondition extends CoreConditionWrapper implements InvalidationListener {

		private final ConditionListenerSupport m_listeners;
		private ReadOnlyBooleanProperty m_loggedInProperty;

		/**
		 * Needs a CloudUserService bean in the application context at construction; the cast fails
		 * if the bean has another type.
		 */
		private CloudLoggedInCondition() {
			super(null);
			ICloudUserService l_cloudUserService = (ICloudUserService) AppContext.getBean("CloudUserService");
			m_loggedInProperty = l_cloudUserService.loggedInProperty();
			m_loggedInProperty.addListener(this);
			m_listeners = new ConditionListenerSupport();
		}

		@Override
		public String getName() {
			return "CurrentlyCloudLoggedIn";
		}

		@Override
		public boolean getState() {
			return m_loggedInProperty.get();
		}

		@Override
		public void addConditionListener(IConditionListener listener) {
			m_listeners.addConditionListener(listener);
		}

		@Override
		public void removeConditionListener(IConditionListener listener) {
			m_listeners.removeConditionListener(listener);
		}

		/**
		 * Forwards invalidation of the logged-in property to condition listeners; the state itself
		 * is read on demand in getState.
		 */
		public void invalidated(Observable observable) {
			m_listeners.fireConditionChanged(this);
		}
		
		@Override
        public boolean isLocalCondition() {
            return false;
        }

        @Override
        public List<?> getConditionListeners() {
            return m_listeners.getListeners();
        }

        @Override
        public boolean isFrontendCondition() {
            return false;
        }

        @Override
        public boolean isValidityCondition() {
            return false;
        }

        @Override
        public boolean isWriteCondition() {
            return false;
        }
	}


	/**
	 * Mirror of CloudLoggedInCondition on the same property with the state negated, so at any
	 * single read exactly one of the two conditions is true.
	 */
	private class CloudLoggedOutCondition extends CoreConditionWrapper implements InvalidationListener {

		private final ConditionListenerSupport m_listeners;
		private ReadOnlyBooleanProperty m_loggedInProperty;

		private CloudLoggedOutCondition() {
			super(null);
			ICloudUserService l_cloudUserService = (ICloudUserService) AppContext.getBean("CloudUserService");
			m_loggedInProperty = l_cloudUserService.loggedInProperty();
			m_loggedInProperty.addListener(this);
			m_listeners = new ConditionListenerSupport();
		}

		@Override
		public String getName() {
			return "CurrentlyCloudLoggedOut";
		}

		@Override
		public boolean getState() {
			return !m_loggedInProperty.get();
		}

		@Override
		public void addConditionListener(IConditionListener listener) {
			m_listeners.addConditionListener(listener);
		}

		@Override
		public void removeConditionListener(IConditionListener listener) {
			m_listeners.removeConditionListener(listener);
		}

		public void invalidated(Observable observable) {
			m_listeners.fireConditionChanged(this);
		}
		
		@Override
        public boolean isLocalCondition() {
            return false;
        }

        @Override
        public List<?> getConditionListeners() {
            return m_listeners.getListeners();
        }

        @Override
        public boolean isFrontendCondition() {
            return false;
        }

        @Override
        public boolean isValidityCondition() {
            return false;
        }

        @Override
        public boolean isWriteCondition() {
            return false;
        }
	}
	
	/**
	 * Ties a method name to its register parameters: for a method named Reset, the argument
	 * register is the parameter Reset.MethodArg and the result register Reset.MethodResult, both
	 * resolved through getParameter and its cache.
	 */
	private class MethodContext implements IMethodContext {
		private final String m_methodName;
		MethodContext(final String methodName) {
			m_methodName = methodName;
		}

		@Override
		public IDeviceParameter getArgsRegister() {
			return getParameter(m_methodName + ".MethodArg");
		}

		@Override
		public IDeviceParameter getResultRegister() {
			return getParameter(m_methodName + ".MethodResult");
		}
	}

	/**
	 * Legacy communicator view that drives the delegate's model state machine around the core
	 * device's goOnline and maps communicator states to legacy codes.
	 */
	private class CommunicatorWrapper implements ICommunicator2 {

		/**
		 * From COMMUNICATION_SET it moves the model to GOING_ONLINE, connects, then moves to
		 * ONLINE; a failure returns the model to COMMUNICATION_SET, rethrowing an IOException as
		 * it is and wrapping any other exception. A call while already ONLINE returns without
		 * action, and every other model state raises an IOException.
		 */
		@Override
		public void goOnline(boolean checkCompatibility) throws IOException {
			if(ModelState.COMMUNICATION_SET.equals(m_delegate.getModelState())) {
				try {
					m_delegate.getModelContext().getStateMachine().triggerTransition(ModelState.GOING_ONLINE);
					getCoreDevice().goOnline(checkCompatibility);
					m_delegate.getModelContext().getStateMachine().triggerTransition(ModelState.ONLINE);
				} catch (IOException e) {
					m_delegate.getModelContext().getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
					throw e;
				} catch (Exception e) {
					m_delegate.getModelContext().getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
					throw new IOException(e);
				}
			} else if(!ModelState.ONLINE.equals(m_delegate.getModelState())) {
				throw new IOException("Device not offline!");
			}
		}

		/**
		 * Defaults to checking compatibility while going online.
		 */
		public void goOnline() throws IOException {
			goOnline(true);
		}

		/**
		 * Acts only in the ONLINE model state and runs the go-offline task on the calling thread
		 * through call(); in other states it does nothing.
		 */
		@Override
		public void goOffline() {
			if(ModelState.ONLINE.equals(m_delegate.getModelState())) {
				m_delegate.getTaskFactory().createGoOfflineTask(null, false, true).call();
			}			
		}

		/**
		 * A core device without a communicator counts as offline.
		 */
		@Override
		public int getState() {
			if(m_delegate.getCoreDevice().getCommunicator() == null) {
				return ICommunicator2.STATE_OFFLINE;
			}
			CommState l_state = m_delegate.getCoreDevice().getCommunicator().getState();
			// map the communicator state to the legacy state codes
			switch(l_state) {
			case OFFLINE:
				return ICommunicator2.STATE_OFFLINE;
			case GOING_ONLINE:
				return ICommunicator2.STATE_GOING_ONLINE;
			case ONLINE:
				return ICommunicator2.STATE_ONLINE;
			case GOING_OFFLINE:
				return ICommunicator2.STATE_GOING_OFFLINE;
			case CHECK_CONNECTION:
				return ICommunicator2.STATE_RECONNECTING;
			default:
				// Any other communicator state also maps to STATE_OFFLINE.
				return ICommunicator2.STATE_OFFLINE;
			}
		}

		public ChannelInfo getChannelInfo() {
			throw new UnsupportedOperationException();
		}

		public int getLoad() {
			throw new UnsupportedOperationException();
		}
		
	}

	/**
	 * Converts both user levels by integer value before firing, and forwards consistency changes
	 * with this wrapper as the event source.
	 */
	private class DeviceStateListener extends IDeviceStateListener {
		public void userLevelChanged(ICoreDevice device, DAUserLevel oldUserLevel, DAUserLevel newUserLevel) {
	    	UserLevel l_old = UserLevel.fromInt(oldUserLevel.intValue());
	    	UserLevel l_new = UserLevel.fromInt(newUserLevel.intValue());
	        m_authenticator.m_authListenerSupport.fireUserLevelChanged(l_old, l_new);
	    }      

		public void consistentChanged(ICoreDevice device, boolean isConsistent) {
	        m_deviceListener.fireConsistentStateChanged(CoreDeviceWrapper.this, isConsistent);
	    }
	}
	
	/**
	 * Notifies communicator listeners, then property listeners; the old value is always the
	 * negation of the new one, so PropertyChangeSupport never suppresses the device.online event
	 * as unchanged.
	 */
	private class DeviceListener extends DADeviceListener  {
	    @Override
		public void onlineChanged(IDADevice source, boolean isOnline) {
	        m_commListenerSupport.fireOnlineStateChanged(CoreDeviceWrapper.this, isOnline);
	        m_propertyChange.firePropertyChange("device.online", !isOnline, isOnline);
	    }
	}


	/**
	 * The delegate must be set first because the UID, the resource lookup and the listener
	 * registration all read through it; construction also needs the CloudUserService bean for the
	 * two cloud conditions.
	 */
	public CoreDeviceWrapper(final IETDevice delegate) {
		m_delegate = delegate;
		m_uid = UID.valueOf(m_delegate.getCoreDevice().getUID());
		m_cmw = new ConditionManagerWrapper(this);
		delegate.getCoreDevice().addDeviceListener(m_daDeviceListener);
		delegate.getCoreDevice().addDeviceStateListener(m_listener);
		
		try {
			// A device description with a UnitSpec property gets a unit resource pack registered
			// under this wrapper, which terminate removes through unregisterAllResources; a
			// ZAException is logged and construction continues without the pack.
			String l_unitSpec = m_delegate.getCoreDevice().getSddAccess().getProperties().get("UnitSpec");
			if(l_unitSpec != null) {
				UnitResourcePack l_unitResourcePack = new UnitResourcePack(l_unitSpec, this);
				Resources.registerResourcePack(this, l_unitResourcePack);
				LOG.log(Level.INFO, "Registered UnitResources for " + getName());
			}


		} catch (ZAException e1) {
			LOG.log(Level.SEVERE, "Error loading resources.");
		}

		// The synthetic conditions go into the condition cache under the same names their getName
		// returns, so getCondition finds them without asking the core device.
		ProjectExtraPageCondition l_projectExtraPageCondition = new ProjectExtraPageCondition();
		m_delegate.conflictingParametersProperty().addListener(l_projectExtraPageCondition);
		m_conditionWrappers.put("ProjectExtraPageAvailable", l_projectExtraPageCondition);

		CloudLoggedInCondition l_cloudLoggedInCondition = new CloudLoggedInCondition();
		m_conditionWrappers.put("CurrentlyCloudLoggedIn", l_cloudLoggedInCondition);

		CloudLoggedOutCondition l_cloudLoggedOutCondition = new CloudLoggedOutCondition();
		m_conditionWrappers.put("CurrentlyCloudLoggedOut", l_cloudLoggedOutCondition);

		// Only an ETDevice whose legacy description provider reports a legacy device gets the
		// resource collection, the reflective bean objects and the resource collection extender.
		if(m_delegate instanceof ETDevice) {
			DefaultLegacyDescriptionProvider l_legacyDescriptionProvider = ((ETDevice)m_delegate).getLegacyDescriptionProvider();
			if(l_legacyDescriptionProvider.isLegacyDevice()) {
				ILegacyResourceCollection l_resourceCollection = l_legacyDescriptionProvider.getResourceCollections(new ILegacyResourceCollectionFactory() {
					@Override
					public LegacyResourceCollection createResourceCollection(Collection<Class<?>> resourceCollectionClasses) {
						return new LegacyResourceCollection(resourceCollectionClasses);
					}
				});
				// The collection is instantiated against this wrapper before the bean classes,
				// which are built reflectively through a constructor taking an IDeviceObject and
				// also receive this wrapper.
				l_resourceCollection.instantiate(this);

				try {
					Class<?> l_beanArgumentsClass = l_legacyDescriptionProvider.getBeanArgumentsClass();
					IBeanArguments l_beanArguments = (IBeanArguments) l_beanArgumentsClass.getConstructor(IDeviceObject.class).newInstance(this);

					Class<?> l_beanResourcesClass = l_legacyDescriptionProvider.getBeanResourcesClass();
					IBeanResource l_beanResources = (IBeanResource) l_beanResourcesClass.getConstructor(IDeviceObject.class).newInstance(this);
					m_legacyResourceDriver = new LegacyResourceDriver(l_resourceCollection, l_beanArguments, l_beanResources, m_delegate.getResources());
				} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException | ZAException e1) {
					LOG.log(Level.SEVERE, "Error loading resources.", e1);
				}
				
				m_resourceCollectionExtender = new ResourceCollectionExtender();
				m_resourceCollectionExtender.initialize(this);
			}
		}
		
	}

	public IETDevice getDelegate() {
		return m_delegate;
	}
	
	/**
	 * Resolved on every call, so it always reflects the delegate's current core device.
	 */
	private ICoreDevice getCoreDevice() {
		return m_delegate.getCoreDevice();
	}

	/**
	 * Suspends cyclic refresh jobs first and, only when online, takes exclusive access on the SCL
	 * device behind the communicator; reclaim undoes these steps in reverse order.
	 */
	public void yield(UserLevel userLevel) throws AuthenticationException, NapiException, DAException {
		getCoreDevice().getRefreshManager().suspendCyclicJobs();
		if(isOnline()) {
			getCoreDevice().getCommunicator().getSclDevice().obtainExclusiveAccess();
		}
	}

	/**
	 * Releases exclusive access before resuming cyclic jobs, mirroring yield; when offline only
	 * the jobs are resumed.
	 */
	public void reclaim() throws NapiException, DAException {
		if(isOnline()) {
			getCoreDevice().getCommunicator().getSclDevice().releaseExclusiveAccess();
		}
		getCoreDevice().getRefreshManager().resumeCyclicJobs();
	}

	/**
	 * Takes the ident from the firmware downloader currently held by the FirmwareDownloadManager
	 * bean, so that property must hold a downloader when this is called.
	 */
	public Ident getCommServerIdent() {
		FirmwareDownloadManager l_fdm = AppContext.getBean("FirmwareDownloadManager", FirmwareDownloadManager.class);
		return l_fdm.getCurrentFirmwareDownloaderProperty().get().getCommIdent();
	}

	@Override
	public boolean isOnline() {
		return getCoreDevice().isOnline();
	}

	public void setChannelInfo(ChannelInfo channelInfo) throws MappingException {
	}

	/**
	 * Builds the channel map from the delegate's settings and adds a serialized HubAddress only
	 * when the map exists, the delegate has a non-empty hub address and the settings are a Cola
	 * variant.
	 */
	@Override
	public ChannelInfo getChannelInfo() {

		Map<String, Object> l_channelInfo = (Map<String, Object>) SettingsFactory.createChannelInfo(m_delegate.getSettings());
		if(l_channelInfo != null && m_delegate.getHubAddress() != null && !m_delegate.getHubAddress().isEmpty() && m_delegate.getSettings().isColaVariant()) {
			l_channelInfo.put("HubAddress",HubAddress.create(m_delegate.getHubAddress()).serialize());
		}

		return new ChannelInfo(l_channelInfo);
	}

	/**
	 * Goes online through the delegate's operation factory with the NO_ACTION strategy and the
	 * delegate's message box handler, unlike CommunicatorWrapper.goOnline, which drives the state
	 * machine itself; every exception becomes a NapiException.
	 */
	public void goOnline() throws NapiException {
		try {
			m_delegate.getOperationFactory().createGoOnlineOperation(m_delegate.getMessageBoxHandler(), null, GoOnlineStrategy.NO_ACTION, null).call();
		} catch(final Exception e) { 
			throw new NapiException(e);
		}
	
	}

	/**
	 * Failures are logged at SEVERE and not rethrown.
	 */
	public void goOffline() {
		try {
			m_delegate.getOperationFactory().createGoOfflineOperation(m_delegate.getMessageBoxHandler()).call();
		} catch(final Exception e) {
			LOG.log(Level.SEVERE, "Fail to go offline with operation", e);
		}
	}

	@Override
	public int getCSLoad() {
		return 0;
	}

	@Override
	public void addCommunicatorListener(ICommunicatorListener listener) {
		m_commListenerSupport.addCommunicatorListener(listener);
	}

	@Override
	public void removeCommunicatorListener(ICommunicatorListener listener) {
		m_commListenerSupport.removeCommunicatorListener(listener);
	}

	/**
	 * The instance name and the device name are both the ident name of the core device.
	 */
	@Override
	public String getInstanceName() {
		return getDeviceName();
	}

	@Override
	public String getDeviceName() {
		return getCoreDevice().getIdent().getName();
	}

	@Override
	public IDeviceAuthenticator getAuthenticator() {
		return m_authenticator;
	}

	public boolean isModified() {
		return false;
	}

	@Override
	public boolean isInSync() {
		return getCoreDevice().isSynchron();
	}

	@Override
	public boolean isConsistent() {
		return getCoreDevice().isConsistent();
	}

	public boolean allLocalConditionsValid() {
		return false;
	}

	public boolean hasConditionsEnabled() {
		return false;
	}

	/**
	 * Names ending in .MethodArg or .MethodResult resolve to register variables for the method
	 * named by the part before the last dot, so Run.MethodResult gives the result register of Run;
	 * each register is built once and cached by its full name. Any other name is looked up as a
	 * core variable and wrapped.
	 */
	@Override
	public IDeviceParameter getParameter(String name) {
		if (name.endsWith(".MethodArg")) {
			MethodArgumentRegisterVariable l_methodArgumentRegisterVariable = m_methodArgs.get(name);
			if(l_methodArgumentRegisterVariable == null) {
				// Cutting at the last dot keeps dotted method names whole: a.b.MethodArg gives the
				// method a.b.
				String l_methName = name.substring(0, name.lastIndexOf('.'));
				ICoreMethod l_method = (ICoreMethod) m_delegate.getCoreDevice().getMethod(l_methName);
				IDALegacyMethodRegister l_methodRegister = m_delegate.getCoreDevice().getMethodRegister();
				l_methodArgumentRegisterVariable = new MethodArgumentRegisterVariable(l_methodRegister, l_method);
				m_methodArgs.put(name, l_methodArgumentRegisterVariable);
			}
			return l_methodArgumentRegisterVariable;
		}

		if(name.endsWith(".MethodResult")) {
			MethodResultRegisterVariable l_methodResultRegisterVariable = m_methodResults.get(name);
			if(l_methodResultRegisterVariable == null) {
				String l_methName = name.substring(0, name.lastIndexOf('.'));
				ICoreMethod l_method = (ICoreMethod) m_delegate.getCoreDevice().getMethod(l_methName);
				IDALegacyMethodRegister l_methodRegister = m_delegate.getCoreDevice().getMethodRegister();
				l_methodResultRegisterVariable = new MethodResultRegisterVariable(l_methodRegister, l_method);
				m_methodResults.put(name, l_methodResultRegisterVariable);
			}
			return l_methodResultRegisterVariable;

		}

		// A missing variable returns null and leaves the cache unchanged.
		CoreVariableWrapper l_ret = m_variableWrappers.get(name);
		if(l_ret == null) {
			IDAVariable l_variable = m_delegate.getCoreDevice().getVariable(name);
			if(l_variable != null) {
				l_ret = new CoreVariableWrapper((ICoreVariable) l_variable);
				m_variableWrappers.put(name, l_ret);
			}
		}
		return l_ret;
	}

	/**
	 * The method wrapper gets a MethodContext for the same name, so its registers are the
	 * .MethodArg and .MethodResult parameters served by getParameter.
	 */
	@Override
	public IDeviceMethod getMethod(String name) {
		CoreMethodWrapper l_ret = m_methodWrappers.get(name);
		if(l_ret == null) {
			IDAMethod l_method = m_delegate.getCoreDevice().getMethod(name);
			if(l_method != null) {
				l_ret = new CoreMethodWrapper((ICoreMethod) l_method, m_delegate.getCoreDevice().getMethodRegister(), new MethodContext(name));
				m_methodWrappers.put(name, l_ret);
			}
		}
		return l_ret;
	}

	public IDeviceEvent getEvent(String name) {
		CoreEventWrapper l_ret = m_eventWrappers.get(name);
		if(l_ret == null) {
			IDAEvent l_event = m_delegate.getCoreDevice().getEvent(name);
			if(l_event != null) {
				l_ret = new CoreEventWrapper((ICoreEvent) l_event);
				m_eventWrappers.put(name, l_ret);
			}
		}
		return l_ret;
	}

	/**
	 * Synthetic conditions seeded in the constructor are found here first; other names are wrapped
	 * from core conditions and cached.
	 */
	@Override
	public ICondition getCondition(String name) {
		CoreConditionWrapper l_ret = m_conditionWrappers.get(name);
		if(l_ret == null) {
			IDACondition l_condition = m_delegate.getCoreDevice().getCondition(name);
			if(l_condition != null) {
				l_ret = new CoreConditionWrapper((ICoreCondition) l_condition);
				m_conditionWrappers.put(name, l_ret);
			}
		}
		return l_ret;
	}

	public ICIDBlock getBlock(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addDeviceListener(IDeviceListener listener) {
		m_deviceListener.addDeviceListener(listener);
	}

	@Override
	public void removeDeviceListener(IDeviceListener listener) {
		m_deviceListener.removeDeviceListener(listener);
	}

	@Override
	public PackageEntityInfo getPackageEntityInfo() {
		return new PackageEntityInfo(this.getType(), this.getIdent(), null, null, null, null);
	}

	@Override
	public EntityType getType() {
		return EntityType.DEVICEOBJECT;
	}

	@Override
	public Ident getIdent() {
		return getCoreDevice().getIdent();
	}

	@Override
	public String getName() {
		return getCoreDevice().getIdent().getName();
	}

	@Override
	public String getVersion() {
		return getCoreDevice().getIdent().getVersion();
	}

	@Override
	public ClassLoader getClassLoader() {
		return getCoreDevice().getDeviceClassLoader();
	}


	/**
	 * Legacy devices get the legacy resource driver built in the constructor, which is null if
	 * that construction failed; all other devices get the delegate's resources, and a ZAException
	 * is rethrown unchecked.
	 */
	@Override
	public Object getResourceHandle() {
		try {
			if(m_delegate instanceof ETDevice) {
				DefaultLegacyDescriptionProvider l_legacyDescriptionProvider = ((ETDevice)m_delegate).getLegacyDescriptionProvider();
				if(l_legacyDescriptionProvider.isLegacyDevice()) {
					return m_legacyResourceDriver;
				}
			}
			return m_delegate.getResources();
		} catch (ZAException | IllegalArgumentException | SecurityException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getClassNameFromLibrary(String beanID) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Class<?> getLibraryClass(String beanID) {
		if(m_delegate instanceof ETDevice) {
			return ((ETDevice)m_delegate).getLegacyDescriptionProvider().getLibraryClass(beanID);
		}
		return null;
	}

	/**
	 * Nothing is cached here; each returned object that is IRepositoryAware is initialized with
	 * this wrapper first, and instantiation failures, like non-ETDevice delegates, give null.
	 */
	@Override
	public Object getLibraryObject(String beanID) {
		if(m_delegate instanceof ETDevice) {
			try {
				Object l_libraryObject = ((ETDevice)m_delegate).getLegacyDescriptionProvider().getLibraryObject(beanID);
				if(l_libraryObject instanceof IRepositoryAware) {
					((IRepositoryAware)l_libraryObject).initialize(this);
				}
				return l_libraryObject;
			} catch (InstantiationException | IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public String getProperty(String key) {
		try {
			// A ZAException yields null.
			return getCoreDevice().getSddAccess().getProperties().get(key);
		} catch (ZAException e) {
			return null;
		}
	}

	/**
	 * A ZAException while opening the file yields null.
	 */
	@Override
	public InputStream getResourceAsStream(String key) {
		try {
			return getCoreDevice().getSddAccess().openFile(key);
		} catch (ZAException e) {
			return null;
		}
	}

	/**
	 * Looks up the DeviceDatabase bean on each call; FirmwareDownload and CompatibilityFilter are
	 * the only handled keys, and any other key gives null.
	 */
	@Override
	public Object getExtendedInfo(String key) {
		IDeviceDatabase l_ddb = (IDeviceDatabase) AppContext.getBean("DeviceDatabase");
		switch(key) {
		case "FirmwareDownload":
			return l_ddb.getFirmwareDownloadIdent(getIdent());

		case "CompatibilityFilter":
			return l_ddb.getCompatibilityFilter(getIdent());

		default:
			return null;
		}
	}

	/**
	 * Extenders are built on the first request and cached by name. A SimpleUi request that finds
	 * no simple UI info stores null, which the next lookup treats as a miss, so it is checked
	 * again each time; an unknown name throws before anything is cached.
	 */
	@Override
	public Object getExtender(String name) {
		Object l_extender = m_extenders.get(name);
		if(l_extender == null) {
			if("DADeviceExtender".equals(name)) {
				l_extender = new IDADeviceExtender() {
					private DeviceUIProxy m_deviceUIProxy;

					@Override
					public IDADevice getIDADevice() {
						return getCoreDevice();
					}

					// The UI proxy is created once per extender instance and reused on later
					// calls.
					@Override
					public IDADevice getIDADeviceForUI(IUIDeviceFactory factory) {
						if (m_deviceUIProxy == null) {
							m_deviceUIProxy = new DeviceUIProxy(getIDADevice());
						}
						return m_deviceUIProxy;
					}

				};
			} else if("VariantFilter".equals(name)) {
				l_extender = new IVariantFilterExtender() {
					@Override
					public boolean accept(String variantsMap) {
						return getCoreDevice().getVariantFilter().accept(variantsMap);
					}

					@Override
					public IXmlPullEventFilter getXmlPullFilter() {
						// Each call wraps this extender in a new filter.
						return new VariantXmlPullFilter(this);
					}

				};

			} else if("DevicePages".equals(name)) {
				l_extender = new IDevicePageExtender() {

					@Override
					public boolean devicePageExists(String devicePageName) {
						if (m_delegate.getUI().getDevicePageInfos().get(devicePageName) != null) {
							return true;
						}
						return false;
					}

					// A known device page becomes a GroupFoldingPage when its info names a group
					// folding bar, otherwise a DynamicDevicePage; an unknown name falls back to
					// the library object with that ID, which may be null.
					@Override
					public Object createDevicePage(String devicePageName) {
						DevicePageInfo l_info = m_delegate.getUI().getDevicePageInfos().get(devicePageName);
						if(l_info != null) {
							if(l_info.getGroupFoldingBarName() != null) {
								return new GroupFoldingPage(l_info);
							} else {
								return new DynamicDevicePage(l_info);
							}
						} else {
							return getLibraryObject(devicePageName);
						}
					}

				};
			} else if("DAResourceExtender".equals(name)) {
				// The resource handle is read once, when the extender is created, and the same
				// InternalResources is returned on every later call.
				final InternalResources l_internalResources = new InternalResources(getResourceHandle());
				l_extender  = new IDAResourceExtender() {

					@Override
					public IInternalResources getIDAResources() {
						return l_internalResources;
					}
				};

			} else if("StatusBar".equals(name)) {
				// These extenders are initialized with this wrapper right after construction and
				// before being cached.
				l_extender = new StatusBarExtender();
				((StatusBarExtender)l_extender).initialize(this); 
			} else if("StatusView".equals(name)) {
				l_extender = new StatusViewExtender();
				((StatusViewExtender)l_extender).initialize(this); 
			} else if("ErrorResolver".equals(name)) {
				l_extender = new ErrorsExtender();
				((ErrorsExtender)l_extender).initialize(this);
			} else if("sUdd".equals(name)) {
				l_extender = new ISUddExtender() {
					@Override
					public VidInfo getVidInfo() {
						return m_delegate.getUI().getVidInfo();
					}

					@Override
					public List<RestoreConfiguration> getBackupRestoreConfigurations() {
						return m_delegate.getUI().getBackupRestoreConfig();
					}
				};
			} else if("SimpleUi".equals(name)) {
				// Requests the sUdd extender through this same method, so it is built and cached
				// as a side effect.
				VidInfo l_vidInfo = ((ISUddExtender)getExtender("sUdd")).getVidInfo();
				if(l_vidInfo != null && l_vidInfo.getSimpleUIInfo() != null) {
					l_extender = new SimpleUiExtender();
					((SimpleUiExtender)l_extender).initialize(this);
				} else {
					l_extender = null;
				}
			} else if("GroupFoldingBar".equals(name)) {
				l_extender = new GroupFoldingBarExtender();
				((GroupFoldingBarExtender)l_extender).initialize(this);
			} else if("XMLProvider".equals(name)) {
				l_extender = new XmlExtender();
				((XmlExtender)l_extender).initialize(this);
				

			}else  if("UddXmlExtender".equals(name)) {
				// Only the UDD stream has content, taken from the core device's CID; the CID
				// stream getter returns null and the lifecycle methods do nothing.
				l_extender = new IUddXmlExtender() {
					public void terminate() {
					}

					public void initialize(IPackageEntity packageEntity) {
						
					}

					@Override
					public InputStream getUDDAsStream() {
						return m_delegate.getCoreDevice().getCID();
					}

					public InputStream getCIDAsStream() {
						return null;
					}
				};

			} else {
				throw new UnsupportedOperationException("The extender '" + name + "' is not supported in CoreDeviceWrapper.");
			}
			m_extenders.put(name, l_extender);
		}
		return l_extender;
	}

	/**
	 * Two-way mapping from the core device's synchronous flag.
	 */
	public SyncState getSyncState() {
		boolean l_synchron = getCoreDevice().isSynchron();
		if(l_synchron) {
			return SyncState.IN_SYNC;
		}
		return SyncState.OUT_OF_SYNC;
	}

	/**
	 * Raw numeric UID read live from the core device; getUID returns the value wrapped at
	 * construction.
	 */
	public long getGUID() {
		return getCoreDevice().getUID();
	}

	/**
	 * The instance name argument is not used; the label is the delegate's location name.
	 */
	@Override
	public String getLabel(String instanceName) {
		return m_delegate.getLocationName();
	}

	@Override
	public void setLabel(String instanceName, String label) {
		m_delegate.setLocationName(label);
	}

	@Override
	public boolean isLabelChangeable(String instanceName) {
		return m_delegate.isLocationNameWritable();
	}

	/**
	 * Returns the maximum string length of a value created from the LocationName variable, or -1
	 * when the core device or the variable is missing or reading the attribute throws, in which
	 * case the stack trace is printed.
	 */
	@Override
	public int getLocationNameLength(String instanceName) {
		if (m_delegate.getCoreDevice() != null && m_delegate.getCoreDevice().getVariable("LocationName") != null) {
			try {
				return m_delegate.getCoreDevice().getVariable("LocationName").createValue().getStringAttributes().getMaxLength();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public String getDeviceName(String instanceName) {
		return getDeviceName();
	}


	@Override
	public List<String> getDeviceNames() {
		return Collections.singletonList(getDeviceName());
	}

	public IMessageLog getMessageLog() {
		return m_messageLog;
	}

	@Override
	public void setMessageLog(IMessageLog sysLog) {
		m_messageLog = sysLog;
	}


	/**
	 * Same level conversion and exception wrapping as AuthenticatorWrapper.login; the progress
	 * listener is not used.
	 */
	@Override
	public void login(UserLevel userLevel, String password, IProgressListener progress) throws NapiException {
		try {
			getCoreDevice().login(de.galrivio.sopas.device.api.DAUserLevel.fromInteger(userLevel.intValue()), password);
		} catch (DAException e) {
			throw new NapiException(e);
		}

	}

	public void logout(IProgressListener progress) throws NapiException, TypeCheckException {
		getCoreDevice().logout();
	}

	/**
	 * Both progress overloads go online through goOnline() and do not use the listener or the
	 * callback.
	 */
	public void goOnline(IProgressListener progress) throws NapiException {
		goOnline();
	}

	public void goOnline(IProgressListener progress, ISyncCheckCallback syncCallback) throws NapiException {
		goOnline();
	}

	/**
	 * Converts between the two DownloadMode enums by position: ordinal into fromInt on read and
	 * intValue as array index on write, so both enums must list their modes in matching order; an
	 * intValue outside the core enum's range throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public DownloadMode getDownloadMode() {
		return DownloadMode.fromInt(m_delegate.getCoreDevice().getDownloadMode().ordinal());
	}

	@Override
	public void setDownloadMode(DownloadMode downloadMode) {
		m_delegate.getCoreDevice().setDownloadMode(de.galrivio.sopas.framework.device.model.api.DownloadMode.values()[downloadMode.intValue()]);
	}

	/**
	 * Enqueues a manual upload task on the global task manager and returns without waiting; the
	 * factory's task must be a LocalTask for the cast, and message boxes are parented to the
	 * window found by findOwner.
	 */
	@Override
	public void uploadAllParameters(IProgressListener progress) throws NapiException, TypeCheckException {
		AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue((LocalTask) m_delegate.getTaskFactory().createUploadVariablesTask(UploadUseCase.MANUAL_UPLOAD,  new SwingMessageBoxHandler(findOwner())));
	}



	/**
	 * Only elements that are IDeviceParameter contribute names and others are skipped; an empty
	 * result still enqueues a task, with an empty name list.
	 */
	public void uploadParameterList(List<?> parameters, IProgressListener progress) throws NapiException {
		List<String> l_itemNames = new ArrayList<String>();
		for(Object l_parameter : parameters) {
			if(l_parameter instanceof IDeviceParameter) {
				l_itemNames.add(((IDeviceParameter)l_parameter).getName());
			} 
		}
		AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue((LocalTask) m_delegate.getTaskFactory().createUploadVariablesTask(UploadUseCase.MANUAL_UPLOAD, new SwingMessageBoxHandler(findOwner()),l_itemNames));
	}

	/**
	 * The owner window is found only when the frontend is a ViewController; otherwise null is
	 * returned and the message box handler gets no parent.
	 */
	private Container findOwner() {
		IFrontend l_frontend = AppContext.getBean("ViewControllerHost", IViewControllerHost.class).getViewController();
		Container l_owner = null;
		if (l_frontend != null && l_frontend instanceof ViewController) {
			l_owner = ((ViewController)l_frontend).getParentWindow();
		}
		return l_owner;
	}

	@Override
	public void downloadParameterList(List<?> parameters, IProgressListener progress) throws NapiException {
		throw new UnsupportedOperationException();
	}

	public int downloadWritableParameters(IProgressListener progress, UserLevel userLevel, String password, boolean storePW) throws NapiException, TypeCheckException {

		throw new UnsupportedOperationException();
	}

	/**
	 * Enqueues a manual download task and returns at once with the number of core variables, for
	 * example 120 for a device with 120 variables, whatever the task later writes.
	 */
	@Override
	public int downloadWritableParameters(IProgressListener progressListener) throws NapiException, TypeCheckException {
		AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue((LocalTask) m_delegate.getTaskFactory().createDownloadVariablesTask(DownloadUseCase.MANUAL_DOWNLOAD, new SwingMessageBoxHandler(findOwner())));
		return getCoreDevice().getVariables().size();

	}

	public int downloadModifiedParameters(IProgressListener progress, UserLevel userLevel, String password, boolean storePW) throws NapiException, TypeCheckException {
		throw new UnsupportedOperationException();
	}

	public int downloadModifiedParameters(IProgressListener progress) throws NapiException, TypeCheckException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Converts the legacy argument object into an argument node, invokes the core method, converts
	 * the result node back and writes it into the method's result register before returning it.
	 * The core method is looked up again by the wrapper's name and must be a CoreMethod for the
	 * type cast.
	 */
	public Object callMethod(IDeviceMethod method, Object args, UserLevel userLevel, String password, boolean storePW) throws NapiException, TypeCheckException {
		try {

			NodeConverter l_nodeConverter = new NodeConverter();

			IDAMethod l_method = getCoreDevice().getMethod(method.getName());

			IMethodInType l_type = ((CoreMethod)l_method).getType();
			// Without arguments the method's own freshly created argument node is sent; with
			// arguments the node is converted against the parameter struct, seeded with the
			// parameter's default value when it has one.
			IDANode l_object2node = l_method.createArgs();
			if(args != null) {
				if(l_type.getParameter().hasDefaultValue()) {
					l_object2node = l_nodeConverter.object2node(args, l_type.getParameter().getStruct(), l_type.getParameter().getDefaultValue());
				} else {
					l_object2node = l_nodeConverter.object2node(args, l_type.getParameter().getStruct(), null);
				}
			}

			IDANode l_invoke = l_method.invoke(l_object2node);
			// A method without a return value converts its result against an empty struct type.
			ITypeElement element = new StructType.Builder().build();
			if(l_type.hasReturnValue())
				element = l_type.getReturnValue().getStruct();
			// For CalibManualGetScanData a null result returns null before conversion, so the
			// result register keeps its previous value.
			if (l_method.getName().equals("CalibManualGetScanData")) {
				if (l_invoke == null) {
					return null;
				}
			}
			Object l_retVal;
			l_retVal = new NodeConverter().node2object(l_invoke, element);
			IMethodContext l_context = method.getContext();
			// On every other path the result register is written, so callers using the register
			// pattern can read the result after the call.
			l_context.getResultRegister().setValue(l_retVal);
			return l_retVal;

		} catch(DAException e) {
			throw new NapiException(e);
		}
	}

	/**
	 * Reads the arguments from the method's .MethodArg register, so callers set that register
	 * before calling; the level, password and store flag are not passed on.
	 */
	public Object callMethod(IDeviceMethod method, UserLevel userLevel, String password, boolean storePW) throws NapiException, TypeCheckException {
		IMethodContext l_context = method.getContext();
		Object l_args = l_context.getArgsRegister().getValue();
		return callMethod(method, l_args, null, null, false);
	}

	@Override
	public Object callMethod(IDeviceMethod method, Object args) throws NapiException, TypeCheckException {
		return callMethod(method, args, null, null, false);
	}

	/**
	 * Same register-based path as the overload with a user level: set the .MethodArg register,
	 * call, then read .MethodResult.
	 */
	public Object callMethod(IDeviceMethod method) throws NapiException, TypeCheckException {
		IMethodContext l_context = method.getContext();
		Object l_args = l_context.getArgsRegister().getValue();
		return callMethod(method, l_args, null, null, false);
	}

	public IMethodContext getMethodContext(IDeviceMethod method) {
		return method.getContext();
	}

	@Override
	public void doSyncCheck(IProgressListener progress) throws NapiException, TypeCheckException {
		try {
			m_delegate.getCoreDevice().doSyncCheck();
		} catch (DAException e) {
			throw new NapiException(e);
		}

	}

	@Override
	public List<?> getExtraParameters(String subDevicePrefix) {
		return Collections.emptyList();
	}

	/**
	 * Builds new ProjectExtraVariable wrappers on every call, one per conflict whose cause is
	 * NOT_AVAILABLE; the prefix argument is not used. ProjectExtraPageCondition derives its state
	 * from the size of this list.
	 */
	@Override
	public List<?> getProjectExtraParameters(String subDevicePrefix) {
		List<IDeviceParameter> l_extraParameters = new ArrayList<IDeviceParameter>();
		for(ISpcReadingConflict l_conflict : m_delegate.getConflictingParameters()) {
			if(l_conflict.getConflictCause() == ISpcReadingConflict.ConflictCause.NOT_AVAILABLE) {
				l_extraParameters.add(new ProjectExtraVariable(l_conflict));
			}
		}
		return l_extraParameters;
	}

	public boolean wasOnlineWhileSaving() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isReplayActive() {
		return false;
	}

	public void setReplayActive(boolean replayActive) {
		throw new UnsupportedOperationException();
	}

	public boolean wasLoadedFromOldVersion() {
		throw new UnsupportedOperationException();
	}

	public boolean getQuickstart() {
		return false;
	}

	public void setQuickstart(boolean quickStart) {
	}

	@Override
	public UID getUID() {
		return m_uid;
	}

	/**
	 * Every prefix gets the same condition manager wrapper.
	 */
	public IConditionManager getConditionManager(String prefix) {
		return m_cmw;
	}

	public Collection<?> getAllConditions() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Goes through getParameter, so the returned wrappers are the cached ones; variables without a
	 * wrapper are skipped, and files are then appended by name.
	 */
	@Override
	public List<?> getAllParameters() {
		List<IDeviceParameter> l_params = new ArrayList<IDeviceParameter>();
		for(ICoreVariable l_var : getCoreDevice().getVariables()) {
			IDeviceParameter l_parameter = getParameter(l_var.getName());
			if(l_parameter != null) {
				l_params.add(l_parameter);
			}
		}
		for(ICoreFile l_file : getCoreDevice().getFiles()) {
			l_params.add(getParameter(l_file.getName()));
		}
		return l_params;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_propertyChange.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_propertyChange.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_propertyChange.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_propertyChange.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Prefers the firmware download ident reported by an online Cola scan result; when the device
	 * is offline, the scan result is absent or not Cola, or it carries no ident, the ident comes
	 * from the device database.
	 */
	public Ident getFirmwareDownloadIdent() {
		if(isOnline() && m_delegate.getScanResult() != null && m_delegate.getScanResult().getScanResult() != null && m_delegate.getScanResult().getScanResult().isColaScanResult()) {

			IDeviceInfo l_deviceInfo = m_delegate.getScanResult().getScanResult().toColaScanResult().getDeviceInfo();
			IFirmwareDownloadIdent l_firmwareDownloadIdent = l_deviceInfo.getFirmwareDownloadIdent();
			if(l_firmwareDownloadIdent != null) {
				return new Ident(l_firmwareDownloadIdent.getName(), l_firmwareDownloadIdent.getVersion());
			}
		}
		return (Ident) getExtendedInfo("FirmwareDownload");
	}

	@Override
	public DeviceModelExecutor getDeviceModelExecutor() {
		return getCoreDevice().getDeviceModelExecutor();
	}

	public List<IEvent> getAllEvents() {
		throw new UnsupportedOperationException();
	}

	public void uploadParameter(IParameter transferable) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the single CommunicatorWrapper, whose state follows the core device's communicator.
	 */
	@Override
	public ICommunicator2 getCommunicator2() {
		return m_communicatorWrapper;
	}

	public List<de.galrivio.sopas.framework.core.device.model.ICoreEvent> getAllCoreEvents() {
		throw new UnsupportedOperationException();
	}

	public List<de.galrivio.sopas.framework.core.device.model.ICoreVariable> getAllCoreVariables() {
		throw new UnsupportedOperationException();
	}

	public void doSyncCheck(IProgressListener progress, ISyncCheckCallback syncCallback) throws NapiException {
		throw new UnsupportedOperationException();

	}

	/**
	 * Reads the DeviceIdent structure through the SCL device, builds an Ident from its Name and
	 * Version children and reports compatible when DeviceObjectMatcher finds a match for this
	 * device object.
	 */
	@Override
	public boolean checkCompatibility() throws NapiException {
		
		try {
			IDADevice l_sclDevice = getCoreDevice().getCommunicator().getSclDevice();
			IDANode l_deviceIdent = l_sclDevice.getVariable("DeviceIdent").read();
			Ident l_uploadedIdent = new Ident(l_deviceIdent.getChild("Name").getString(), l_deviceIdent.getChild("Version").getString());
			// check that the device description matches the ident read from the device
			if(DeviceObjectMatcher.matchDevice(this, l_uploadedIdent) != null) {
				return true;
			}
			return false;
		} catch (DAException e) {
			LOG.log(Level.SEVERE, e.getLocalizedMessage());
			return true;
		} 


	}

	public void uploadVariableList(List<de.galrivio.sopas.framework.core.device.model.ICoreVariable> variables, IProgressListener progress) throws NapiException {
		
	}

	public List<IDeviceDefinition> getDeviceDefinitions() {
		throw new UnsupportedOperationException();
	}

	public void setUID(UID uid) {
		throw new UnsupportedOperationException();
	}

	public void setWasOnlineWhileSaving(boolean wasOnline) {
		throw new UnsupportedOperationException();
		
	}

	/**
	 * Removes the project condition's listener first, while both the condition cache and the
	 * delegate are still set, then terminates the resource collection extender, unregisters this
	 * wrapper's resource packs and empties every cache; m_delegate is cleared last and the wrapper
	 * must not be used afterwards.
	 */
	public void terminate() {
		ProjectExtraPageCondition l_projectExtraPageCondition = (ProjectExtraPageCondition) m_conditionWrappers.get("ProjectExtraPageAvailable");
		m_delegate.conflictingParametersProperty().removeListener(l_projectExtraPageCondition);
		if(m_resourceCollectionExtender != null) {
			m_resourceCollectionExtender.terminate();
		}
		Resources.unregisterAllResources(this);
		m_variableWrappers.clear();
		m_conditionWrappers.clear();
		m_eventWrappers.clear();
		m_methodWrappers.clear();
		m_methodArgs.clear();
		m_methodResults.clear();
		m_extenders.clear();
		m_delegate = null;
		
	}

	

}
