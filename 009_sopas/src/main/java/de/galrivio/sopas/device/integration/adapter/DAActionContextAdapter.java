/*
 * Exposes an internal action context through the public action context API, giving an action its
 * configuration, device, resources, tool and UI access, units, number formats, preferences, popup
 * control and device model executor. The constructor derives every delegate once from the internal
 * context and its common context and keeps it for the object's lifetime. The getters either return
 * those stored objects or forward each call to the common context. Only the action policy is built
 * anew on each request.
 */
package de.galrivio.sopas.device.integration.adapter;

import de.galrivio.sopas.control.api.DAActionPolicy;
import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.control.api.IDAActionConfiguration;
import de.galrivio.sopas.control.api.IDAResources;
import de.galrivio.sopas.control.api.IDAToolAccess;
import de.galrivio.sopas.control.api.IDAUIAccess;
import de.galrivio.sopas.control.api.IDAUnitSelector;
import de.galrivio.sopas.control.apiimpl.DAActionContext;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.integration.DAUIExecutor;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;

import java.awt.Container;
import java.text.NumberFormat;
import java.util.prefs.Preferences;

/**
 * Adapter to publish DA interface defined in <code>IDAActionContext</code>. This adapter delegates to the
 * existing internal context.
 *
 */
public class DAActionContextAdapter extends DAActionContext {

	private final InternalCommonContext m_commonContext;

	private final IDAActionConfiguration m_configuration;

	private final InternalContext m_context;

	private final DAToolAccessAdapter m_toolAccess;

	private final DAResourcesAdapter m_resources;

	private final DAControl m_popupContext;

	private final DAUIExecutor m_deviceModelExecutor;

	/**
	 * Standard constructor.
	 *
	 * @param context the internal context to adapt.
	 * @param popupContext the popup context the action is called from.
	 */
	public DAActionContextAdapter(InternalContext context, DAControl popupContext) {
		// The common context must be read here before the lines below, because the tool access,
		// resources and executor are all built from it.
		m_context = context;
		m_commonContext = context.getCommonContext();
		m_configuration = new DAActionConfigurationAdapter(context.getConfiguration());
		m_toolAccess = new DAToolAccessAdapter(m_commonContext);
		m_resources = new DAResourcesAdapter(m_commonContext.getResources(), m_commonContext.getDeviceObject());
		// May be null when the single-argument constructor is used; getDAControl then returns
		// null.
		m_popupContext = popupContext;
		m_deviceModelExecutor = new DAUIExecutor(m_commonContext.getDeviceObject().getDeviceModelExecutor());
	}

	/**
	 * Standard constructor, context is not provided.
	 *
	 * @param context the internal context to adapt.
	 */
	public DAActionContextAdapter(InternalContext context) {
		this(context, null);
	}

	/**
	 * Returns a new policy adapter on every call, pairing the common context's default policy
	 * factory with this context's visibility constraints; if that factory is null, the adapter
	 * reports enabled and visible once it is initialized.
	 */
	public DAActionPolicy createDefaultActionPolicy() {
		IPolicyFactory l_defaultPolicyFactory = m_commonContext.getDefaultPolicyFactory();
		IVisibilityConstraints l_visibilityConstraints = m_context.getVisibilityConstraints();

		return new DAActionPolicyAdapter(l_defaultPolicyFactory, l_visibilityConstraints);
	}

	@Override
	public IDAActionConfiguration getConfiguration() {
		return m_configuration;
	}

	public Container getContainer() {
		return m_commonContext.getContainer();
	}

	@Override
	public IDADevice getDevice() {
		return m_commonContext.getDevice();
	}

	@Override
	public IDAResources getResources() {
		return m_resources;
	}

	/**
	 * Rejects a null or empty id with IllegalArgumentException; otherwise returns the user-root
	 * preferences node formed by appending the id to a fixed path for actions, so each id gets its
	 * own node, apart from the path the control context uses.
	 */
	public Preferences getPreferences(String strId) {
		if ((strId == null) || (strId.length() == 0)) {
			throw new IllegalArgumentException("Illegal preferences id. The id must not be null or empty");
		}

		return Preferences.userRoot().node("/Sick/SopasET/Actions/" + strId);
	}

	public IDAToolAccess getToolAccess() {
		return m_toolAccess;
	}

	/**
	 * Tool access and UI access are served by the same adapter instance.
	 */
	public IDAUIAccess getUIAccess() {
		return m_toolAccess;
	}

	public NumberFormat getNumberFormat(String strIdent) {
		return m_commonContext.getNumberFormat(strIdent);
	}

	public DAUnit getUnit(String strIdent) {
		return m_commonContext.getDAUnit(strIdent);
	}

	public IDAUnitSelector getUnitSelector(String strIdent) {
		return m_commonContext.getDAUnitSelector(strIdent);
	}

    @Override
    public DAControl getDAControl() {
        return m_popupContext;
    }

    @Override
    public DAUIExecutor getDeviceModelExecutor() {
        return m_deviceModelExecutor;
    }

}
