/*
 * Wraps a parsed device description so that variables, methods, events and files are served
 * through an adapter factory built from the description's CID, with every lookup and listing
 * passing the same variant filter. Conditions are built once in the constructor. Each condition
 * model entry gets a normalised name, a type, a reflectively loaded evaluator, and its used
 * variables and evaluation targets, and the results are kept in a name-keyed map. The user-level
 * definition is also fixed at construction, and the secure login procedure can override it per
 * call. All fields are final and set only in the constructors.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.scl.LoginProcedure;
import de.galrivio.sopas.scl.ConditionDescription;
import de.galrivio.sopas.scl.ConditionEvaluator;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IUserLevelDefinition;
import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.scl.internal.UserLevelDefinition;
import de.galrivio.sopas.scl.internal.conditions.ClassicConditionEvaluator;
import de.galrivio.sopas.scl.internal.conditions.DANodeConditionEvaluator;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.udd.jaxb.cid.Device;
import de.galrivio.sopas.udd.jaxb.conditions.Conditions;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Null safe in terms of @NonNull, @Nullable, @NonEmpty.
 */
final class JaxbDeviceDescription implements IDeviceDescription, IJaxbDeviceDescription {
	private static final String CONDITION_TYPE_LOCAL = "Local";
	private static final String CONDITION_TYPE_WRITE = "Write";
	private static final String CONDITION_TYPE_VALIDITY = "Validity";
	private static final String CONDITION_TYPE_FRONTEND = "Frontend";

	private static final String CONDITION_CALLING_CONVENTION_DEVICEAPI = "DeviceAPI";
	private static final String CONDITION_METHODNAME_PREFIX = "eval_";

	public static final String SPEC_GLOBAL_PREFIX = "bGlobalCondition_";
	public static final String SPEC_LOCAL_PREFIX = "bLocalCondition_";
	public static final String SPEC_WRITE_PREFIX = "bWriteCondition_";

	public static final String LOCAL_CONDITION_NAME_PREFIX = "__LOCAL_CONDITION__";
	public static final String WRITE_CONDITION_NAME_PREFIX = "__WRITE_CONDITION__";

	private final Device m_device;
	private final IAdapterFactory m_adapterFactory;
	private final IDeviceIdent m_deviceIdent;
	/**
	 * Condition descriptions keyed by their normalised name, never null; the map is empty when no
	 * condition model or no class loader was given.
	 */
	private final Map<String, ConditionDescription> m_conditions;
	/**
	 * Null when the device has neither a user level nor a secure user level.
	 */
	private final IUserLevelDefinition m_userlevelDefinition;
	private final IVariantFilter m_variantFilter;

	JaxbDeviceDescription(/* @NonNull */ final Device device,
			/* @NonNull */ final IDeviceIdent deviceIdent,
			/* @Nullable */ final Conditions conditionModel,
			/* @Nullable */ final ClassLoader conditionClassLoader) {

		// -1: no variant selected, every element is accepted
		this(device, deviceIdent, conditionModel, conditionClassLoader,
				new VariantFilter(-1));
	}

	/**
	 * Field order matters: the adapter factory and variant filter must be assigned before
	 * createConditions runs, because building a classic evaluator looks up used variables through
	 * getVariable, which reads both fields.
	 */
	JaxbDeviceDescription(/* @NonNull */ final Device device,
			/* @NonNull */ final IDeviceIdent deviceIdent,
			/* @Nullable */ final Conditions conditionModel,
			/* @Nullable */ final ClassLoader conditionClassLoader,
			/* @NonNull */ final IVariantFilter variantfilter) {

		m_device = device;
		m_adapterFactory = new AdapterFactory(device.getIFD().getCID());
		m_deviceIdent = deviceIdent;
		m_variantFilter = variantfilter;
		// Conditions are built only when both the model and the class loader are present; if
		// either is missing, getCondition returns null for every name and listConditions is empty.
		if (conditionModel != null && conditionClassLoader != null) {
			m_conditions = createConditions(conditionModel, conditionClassLoader);
		} else {
			m_conditions = Collections.emptyMap();
		}

		// The plain user level wins when both exist; the secure one is used here only as a
		// fallback, and getUserLevelDefinition(LoginProcedure) can select it explicitly.
		if (m_device.getUserLevel() != null) {
			m_userlevelDefinition = new UserLevelDefinition(m_device.getUserLevel());
		} else if (m_device.getSecureUserLevel() != null) {
			m_userlevelDefinition = new UserLevelDefinition(m_device.getSecureUserLevel());
		} else {
			m_userlevelDefinition = null;
		}
	}

	@Override
	/* @NonNull */
	public IDeviceIdent getDeviceIdent() {
		return m_deviceIdent;
	}

	/**
	 * Each lookup goes to the adapter factory with this description's variant filter, so elements
	 * the filter rejects are not served; the same holds for the method, event and file lookups and
	 * listings below.
	 */
	@Override
	/* @Nullable */
	public IVariableType getVariable(/* @NonNull */ final String name) {
		return m_adapterFactory.createVariableAdapter(name, m_variantFilter);
	}

	@Override
	/* @NonEmpty */
	public Collection<String> listVariables() {
		return m_adapterFactory.listVariables(m_variantFilter);
	}

	@Override
	/* @Nullable */
	public IMethodInType getMethod(/* @NonNull */ final String name) {
		return m_adapterFactory.createMethodAdapter(name, m_variantFilter);
	}

	@Override
	/* @NonEmpty */
	public Collection<String> listMethods() {
		return m_adapterFactory.listMethods(m_variantFilter);
	}

	@Override
	/* @Nullable */
	public IEventOutType getEvent(/* @NonNull */ final String name) {
		return m_adapterFactory.createEventAdapter(name, m_variantFilter);
	}

	@Override
	/* @NonEmpty */
	public Collection<String> listEvents() {
		return m_adapterFactory.listEvents(m_variantFilter);
	}

	@Override
	/* @Nullable */
	public IFileType getFile(/* @NonNull */ final String name) {
		return m_adapterFactory.createFileAdapter(name, m_variantFilter);
	}

	@Override
	/* @NonEmpty */
	public Collection<String> listFiles() {
		return m_adapterFactory.listFiles(m_variantFilter);
	}

	@Override
	/* @Nullable */
	public ConditionDescription getCondition(/* @NonNull */ final String name) {
		return m_conditions.get(name);
	}

	@Override
	/* @NonEmpty */
	public Collection<String> listConditions() {
		// Read-only view of the condition names; mutative operations fail with
		// UnsupportedOperationException
		return Collections.unmodifiableCollection(m_conditions.keySet());
	}

	@Override
	/* @Nullable */
	public IUserLevelDefinition getUserLevelDefinition() {
		return m_userlevelDefinition;
	}

	@Override
	/* @Nullable */
	public IUserLevelDefinition getUserLevelDefinition(final LoginProcedure preferredLoginProcedure) {
		// the secure procedure uses the secure user levels where the description has them
		if (preferredLoginProcedure == LoginProcedure.SECURE_USER_LEVEL && m_device.getSecureUserLevel() != null) {
			// A new definition object is made on every secure call; otherwise the constructor's
			// choice is returned, which may be null.
			return new UserLevelDefinition(m_device.getSecureUserLevel());
		}
		return m_userlevelDefinition;
	}

	@Override
	/* @NonNull */
	public IVariantFilter getVariantFilter() {
		return m_variantFilter;
	}

	@Override
	/* @NonNull */
	public Device getJaxbDevice() {
		return m_device;
	}

	@Override
	/* @NonEmpty */
	public String toString() {
		return m_deviceIdent.toString();
	}

	/* @NonNull */
	private Map<String, de.galrivio.sopas.scl.ConditionDescription> createConditions(
			/* @NonNull */ final Conditions conditionModel,
			/* @NonNull */ final ClassLoader conditionClassLoader) {

		// Each model condition becomes one entry; because put replaces, a later condition whose
		// normalised name equals an earlier one overwrites it.
		final HashMap<String, ConditionDescription> l_ret = new HashMap<>();
		for (final Conditions.Condition l_condition : conditionModel.getCondition()) {
			String l_name = l_condition.getName();
			// Names are normalised by type and prefix. A Validity condition named
			// bGlobalCondition_Ready becomes Ready, a Local bLocalCondition_Ready becomes
			// __LOCAL_CONDITION__Ready, and a Write bWriteCondition_Ready becomes
			// __WRITE_CONDITION__Ready. Frontend conditions, and names whose prefix does not match
			// their type, keep their name unchanged.
			if (CONDITION_TYPE_VALIDITY.equals(l_condition.getType())
					&& l_name.startsWith(SPEC_GLOBAL_PREFIX)) {
				l_name = l_name.replace(SPEC_GLOBAL_PREFIX, "");
			} else if (CONDITION_TYPE_LOCAL.equals(l_condition.getType())
					&& l_name.startsWith(SPEC_LOCAL_PREFIX)) {
				l_name = l_name.replace(SPEC_LOCAL_PREFIX, LOCAL_CONDITION_NAME_PREFIX);
			} else if (CONDITION_TYPE_WRITE.equals(l_condition.getType())
					&& l_name.startsWith(SPEC_WRITE_PREFIX)) {
				l_name = l_name.replace(SPEC_WRITE_PREFIX, WRITE_CONDITION_NAME_PREFIX);
			} else if (CONDITION_TYPE_FRONTEND.equals(l_condition.getType())) {
				// do nothing
			}
			// The evaluator is built from the unmodified model condition, so its method name uses
			// the original name, not the normalised one. resolveType runs first and throws for any
			// type outside the four known ones, which aborts the whole constructor.
			final ConditionDescription.Builder l_builder = new ConditionDescription.Builder(l_name,
					resolveType(l_condition.getType()), createEvaluator(l_condition, conditionClassLoader));
			// Used variables and evaluation targets are copied into the builder; other entries of
			// the mixed list, such as used conditions, are skipped here.
			for (final Object l_o : l_condition.getUsedVariableOrUsedConditionOrEvaluationTarget()) {
				if (l_o instanceof Conditions.Condition.UsedVariable) {
					l_builder.usedVariable(((Conditions.Condition.UsedVariable) l_o).getName());
				} else if (l_o instanceof Conditions.Condition.EvaluationTarget) {
					l_builder.evaluationTarget(
							((Conditions.Condition.EvaluationTarget) l_o).getName());
				}
			}
			l_ret.put(l_name, l_builder.build());
		}
		return l_ret;
	}

	/* @NonNull */
	private static ConditionDescription.Type resolveType(
			/* @Nullable */ final String type) {
		if (CONDITION_TYPE_FRONTEND.equals(type)) {
			return ConditionDescription.Type.FRONTEND;
		} else if (CONDITION_TYPE_LOCAL.equals(type)) {
			return ConditionDescription.Type.LOCAL;
		} else if (CONDITION_TYPE_VALIDITY.equals(type)) {
			return ConditionDescription.Type.VALIDITY;
		} else if (CONDITION_TYPE_WRITE.equals(type)) {
			return ConditionDescription.Type.WRITE;
		}
		// A null or unrecognised condition type ends here.
		throw new IllegalStateException();
	}

	/**
	 * Accepts an element by its variants map, a string with one character per variant index; the
	 * element is accepted when the character at the selected index is '1'. For variant 2, "011" is
	 * accepted, "010" is rejected, and "01" is rejected because it has no index 2. A null map is
	 * always accepted.
	 */
	static class VariantFilter implements IVariantFilter {

		private final int m_variant;

		VariantFilter(final int variant) {
			m_variant = variant;
		}

		private static final char VARIANT_TRUE = '1';

		@Override
		public boolean accept(/* @Nullable */ final String variantsMap) {
			if (m_variant == -1 || variantsMap == null) {
				return true;
			}
			if (variantsMap.length() <= m_variant) {
				return false;
			}
			if (variantsMap.charAt(m_variant) == VARIANT_TRUE) {
				return true;
			}
			return false;
		}
	}

	/* @Nullable */
	private ConditionEvaluator createEvaluator(
			/* @NonNull */ final Conditions.Condition condition,
			/* @NonNull */ final ClassLoader classLoader) {
		final Object l_conditionInstance = getConditionInstance(condition, classLoader);
		// The DeviceAPI convention gets an evaluator whose method takes two maps. Every other
		// convention, including none, gets the classic evaluator, which also receives the types of
		// the condition's used variables.
		if (CONDITION_CALLING_CONVENTION_DEVICEAPI.equals(condition.getCallingConvention())) {
			return new DANodeConditionEvaluator(l_conditionInstance,
					getConditionMethod(condition, l_conditionInstance));
		} else {
			return new ClassicConditionEvaluator(l_conditionInstance,
					getConditionMethod(condition, l_conditionInstance),
					getRelatedVariables(condition));
		}
	}

	/* @Nullable */
	private static Object getConditionInstance(
			/* @NonNull */ final Conditions.Condition conditionModel,
			/* @NonNull */ final ClassLoader classLoader) {
		// Any failure while instantiating the condition class is ignored and yields null
		try {
			return classLoader.loadClass(conditionModel.getImplementingClass()).newInstance();
		} catch (final Exception e) {
			return null;
		}
	}

	/* @Nullable */
	private static Method getConditionMethod(
			/* @NonNull */ final Conditions.Condition conditionModel,
			/* @Nullable */ final Object conditionInstance) {
		// Any failure while looking up the method (including a null instance) yields null
		try {
			// For example, a condition named bLocalCondition_Ready looks for
			// eval_bLocalCondition_Ready, taking (Map, Map) under DeviceAPI and (Map) otherwise;
			// getMethod finds only public methods.
			final String l_methodName = CONDITION_METHODNAME_PREFIX + conditionModel.getName();
			if (CONDITION_CALLING_CONVENTION_DEVICEAPI.equals(conditionModel.getCallingConvention())) {
				return conditionInstance.getClass().getMethod(l_methodName, Map.class, Map.class);
			} else {
				return conditionInstance.getClass().getMethod(l_methodName, Map.class);
			}
		} catch (final Exception e) {
			return null;
		}
	}

	/* @NonNull */
	private Map<String, ITypeElement> getRelatedVariables(
			/* @NonNull */ final Conditions.Condition condition) {
		// Keys keep the name as written in the condition, while the lookup uses the simplified CID
		// item name; variables that getVariable does not return are left out of the map.
		final HashMap<String, ITypeElement> l_ret = new HashMap<>();
		for (final Object l_obj : condition.getUsedVariableOrUsedConditionOrEvaluationTarget()) {
			if (l_obj instanceof Conditions.Condition.UsedVariable) {
				final String l_name = ((Conditions.Condition.UsedVariable) l_obj).getName();
				final IVariableType l_variable =
						getVariable(de.galrivio.sopas.scl.internal.Util.simplifyCIDItemName(l_name));
				if (l_variable != null) {
					final ITypeElement l_type = l_variable.getType();
					l_ret.put(l_name, l_type);
				}
			}
		}
		return l_ret;
	}
}
