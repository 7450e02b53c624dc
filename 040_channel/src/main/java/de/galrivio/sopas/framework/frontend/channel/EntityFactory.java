/*
 * Turns textual entity keys into channel entities for a device, and lists every entity key a
 * device member offers. A key is parsed by the channel factory's spec parser into a token list.
 * The first token selects the kind: parameter, method, condition or message. Later tokens pick a
 * sub-entity such as a value location, a state, a property or an array length. createKeySet walks
 * struct elements and array indices to produce all keys, and createChannelEntity maps one such key
 * back to an entity, checking it first with validateEntityKey in unit-test mode. Method execution
 * entities are cached per device, so argument and result entities wrap the parameters of that
 * method's single execution entity; remove drops the cache for a device.
 */
package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.TypeCode;
import de.galrivio.sopas.framework.common.util.NumberCache;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.DeviceParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IMethod;
import de.galrivio.sopas.sopaset.RuntimeInfo;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.cache.RStringBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no entity state besides the method-entity cache; devices, the spec parser and each
 * device's utility map are fetched from the channel factory on every call.
 */
class EntityFactory {
    /**
     * Source of devices by key, of the spec parser that turns entity keys into token lists, and of
     * the per-device utility map that every created entity receives.
     */
    private final ChannelFactoryImpl m_channelFactory;

    /**
     * Caches method execution entities per device, so repeated requests for the same
     * "method/<name>/execute" key return one shared instance.
     */
    private final MethodEntityRepository m_methodEntityRepository;

    EntityFactory(ChannelFactoryImpl channelFactory) {
        m_channelFactory = channelFactory;
        m_methodEntityRepository = new MethodEntityRepository();
    }

    /**
     * Forgets every cached method entity of the device; afterwards createMethodEntity builds new
     * execution entities for it instead of returning the old ones.
     */
    void remove(IDeviceObject device) {
        m_methodEntityRepository.remove(device);
    }

    /**
     * Throws InitializationException for the first rule a key breaks. It checks that the named
     * parameter, method or condition exists and, for value and property keys, that the addressed
     * location or property is present on the device's definition.
     */
    void validateEntityKey(String deviceKey, String entityKey)
            throws ChannelException {
        if (deviceKey == null || entityKey == null) {
            throw new InitializationException("device and channelSpec may not be null.");
        }

        IDeviceObject l_deviceObject = m_channelFactory.getDevice(deviceKey);

        if (l_deviceObject == null) {
            throw new InitializationException("device not available: : "
                    + deviceKey);
        }

        // The key is parsed into a local token list here; createChannelEntity parses the same key
        // again after this check.
        List<Object> l_entitySpec = new ArrayList<Object>();
        m_channelFactory.getChannelSpecParser().parseSpecificationString(l_entitySpec, entityKey);

        if (l_entitySpec.size() < 1) {
            throw new InitializationException("entitySpec is empty.");
        }

        // Parameter keys need at least "parameter", the parameter name and a sub-entity token;
        // token 2 then decides which further tokens are allowed.
        if (l_entitySpec.get(0).equals("parameter")) {
            if (l_entitySpec.size() < 3) {
                throw new InitializationException("entitySpec too short: "
                        + l_entitySpec);
            }

            IDeviceParameter l_parameter = l_deviceObject.getParameter((String) l_entitySpec.get(1));

            if (l_parameter == null) {
                throw new InitializationException("parameter not available: : "
                        + l_entitySpec);
            }

            // The tokens from "value" on go to validateParamValueSpec, e.g. "value", "a.[1]" for
            // element 1 of struct member a.
            if (l_entitySpec.get(2)
                .equals("value")) {
                validateParamValueSpec(l_entitySpec.subList(2,
                        l_entitySpec.size()), l_parameter);
            } else if (l_entitySpec.get(2)
                .equals("state")) {
                // A state key must name exactly one state after "state", as the keys built by
                // createStaticParamEntityKeys from the five DeviceParamStateEntity.State constants
                // do.
                if (l_entitySpec.size() != 4) {
                    throw new InitializationException("entitySpec invalid: "
                            + l_entitySpec);
                }
            } else if (l_entitySpec.get(2)
                .equals("refresh")) {
                // "refresh" may stand alone or take one more token; createDeviceParameterEntity
                // treats a trailing "*" specially.
                if (l_entitySpec.size() < 3 || l_entitySpec.size() > 4) {
                    throw new InitializationException("entitySpec invalid: "
                            + l_entitySpec);
                }
            } else if (l_entitySpec.get(2)
                .equals("property")) {
                // Property keys take the form "property/value/[location/]<spec>" or
                // "property/userlevel".
                if (l_entitySpec.get(3).equals(
                        "value")) {
                    if (l_entitySpec.size() < 5 || l_entitySpec.size() > 6) {
                        throw new InitializationException("entitySpec invalid: "
                                + l_entitySpec);
                    }

                    // With five tokens there is no location token and the top level "" is used;
                    // with six, token 4 is the location and token 5 the property spec.
                    String l_location = l_entitySpec.size() == 5 ? "" : (String) l_entitySpec.get(4);
                    // Only element 0 of the parsed property spec, the property name, is checked
                    // below.
                    String[] l_propertySpec = ParameterPropertyEntity.parsePropertySpec((String) (l_entitySpec.size() == 5 ? l_entitySpec.get(4)
                            : l_entitySpec.get(5)));

                    // Each property name is accepted only if the parameter reports its backing
                    // property at that location, e.g. "maxvalue" needs a non-null
                    // "ScalarType.MaxValue"; "enum_length" is accepted without a check.
                    if (l_propertySpec[0].equals("minvalue")) {
                        if (l_parameter.getProperty(l_location,
                                "ScalarType.MinValue") == null) {
                            throw new InitializationException("Parameter does't provide min value: "
                                    + l_entitySpec);
                        }
                    } else if (l_propertySpec[0].equals("maxvalue")) {
                        if (l_parameter.getProperty(l_location,
                                "ScalarType.MaxValue") == null) {
                            throw new InitializationException("Parameter does't provide max value: "
                                    + l_entitySpec);
                        }
                    } else if (l_propertySpec[0].equals("defvalue")) {
                        if (l_parameter.getProperty(l_location,
                                "DefaultValue") == null) {
                            throw new InitializationException("Parameter does't provide default value: "
                                    + l_entitySpec);
                        }
                    } else if (l_propertySpec[0].equals("enum_allocation")) {
                        if (l_parameter.getProperty(l_location,
                                "EnumType.Values") == null) {
                            throw new InitializationException("Parameter does't provide enum allocation: "
                                    + l_entitySpec);
                        }
                    } else if (l_propertySpec[0].equals("enum_identifier")) {
                        if (l_parameter.getProperty(l_location,
                                "EnumType.Items") == null) {
                            throw new InitializationException("Parameter does't provide enum identifiers: "
                                    + l_entitySpec);
                        }
                    } else if (l_propertySpec[0].equals("enum_length")) {
                        // valid propertySpec
                    } else {
                        throw new InitializationException("unknown propertySpec: "
                                + Arrays.asList(l_propertySpec));
                    }
                } else if (l_entitySpec.get(3).equals(
                        "userlevel")) {
                    // valid propertySpec
                } else {
                    throw new InitializationException("unknown propertySpec: "
                            + l_entitySpec.get(3));
                }
            } else {
                throw new InitializationException("unknown entity type: "
                        + l_entitySpec.get(2));
            }
        } else if (l_entitySpec.get(0).equals("method")) {
            // The method named by token 1 must exist on the device; the cast relies on the device
            // returning an IMethod.
            IMethod l_method = (IMethod) l_deviceObject.getMethod((String) l_entitySpec.get(1));

            if (l_method == null) {
                throw new InitializationException("method not available: : "
                        + l_entitySpec);
            }

            // "execute" must be the last token. "arg" and "result" may be followed by a location
            // token; without one they address the top level.
            if (l_entitySpec.size() == 3
                    && l_entitySpec.get(2)
                        .equals("execute")) {
                //valid entitySpec;
            } else if (l_entitySpec.size() >= 3
                    && l_entitySpec.get(2)
                        .equals("arg")) {
                // The argument type is wrapped in a throwaway DeviceParameter (index -1, name
                // "<method>.args") so the same location checks as for parameter values can run
                // against it.
                IDeviceParameter l_methodArg = DeviceParameter.createParameter(-1,
                        l_method.getName() + ".args", l_method.getUserLevel(),
                        false, l_method.getArgumentType());

                validateParamValueSpec(l_entitySpec.subList(2,
                        l_entitySpec.size()), l_methodArg);
            } else if (l_entitySpec.size() >= 3
                    && l_entitySpec.get(2)
                        .equals("result")) {
                // Same as for arguments, but built from the result type and named
                // "<method>.result".
                IDeviceParameter l_methodResult = DeviceParameter.createParameter(-1,
                        l_method.getName() + ".result", l_method.getUserLevel(),
                        false, l_method.getResultType());

                validateParamValueSpec(l_entitySpec.subList(2,
                        l_entitySpec.size()), l_methodResult);
            } else {
                throw new InitializationException("invalid entity spec: : "
                        + l_entitySpec);
            }
        } else if (l_entitySpec.get(0).equals("condition")) {
            // A condition key only needs the condition named by token 1 to exist on the device.
            ICondition l_condition = l_deviceObject.getCondition((String) l_entitySpec.get(1));

            if (l_condition == null) {
                throw new InitializationException("Condition does not exist: "
                        + l_entitySpec.get(0));
            }
        } else if (l_entitySpec.get(0).equals(
                "userlevel")
                || l_entitySpec.get(0).equals("message")) {
            // valid entitySpec
        } else {
            // Any other first token, including "parent", which createKeySet accepts, is rejected
            // here.
            throw new InitializationException("entitySpec doesn't specify a valid channel class: "
                    + l_entitySpec);
        }

    }

    /**
     * Checks the tail of a value, argument or result key, starting at its "value", "arg" or
     * "result" token. An array-length tail is accepted when its location is an array. Anything
     * else must be one or two tokens naming a location whose TypeCode is non-zero.
     */
    private void validateParamValueSpec(List<Object> parameterSpec,
                                        IDeviceParameter parameter)
            throws InitializationException {
        boolean l_isArrayLengthEntity = false;

        // Example: ["value", "list", "arraylength"] has three tokens, so the location is "list",
        // while ["arg", "arraylength"] uses the top level "". If that location is not an array,
        // checking falls through to the general rules below.
        if (parameterSpec.size() > 0
                && parameterSpec.get(parameterSpec.size() - 1)
                    .equals("arraylength")) {
            String l_location = parameterSpec.size() == 3 ? (String) parameterSpec.get(1)
                    : "";

            if (Boolean.TRUE.equals(parameter.getProperty(l_location, "ArrayType.IsArray"))) {
                l_isArrayLengthEntity = true;
            }
        }

        // Tails that are not array-length tails may hold only the kind token plus at most one
        // location token.
        if (!l_isArrayLengthEntity) {
            if (parameterSpec.size() > 2) {
                throw new InitializationException("entitySpec too long: "
                        + parameterSpec);
            }

            if (!parameterSpec.get(0)
                .equals("value")
                    && !parameterSpec.get(0)
                        .equals("arg")
                    && !parameterSpec.get(0)
                        .equals("result")) {
                throw new InitializationException("no valid parameter value spec: "
                        + parameterSpec);
            }

            String l_location = parameterSpec.size() == 2 ? (String) parameterSpec.get(1)
                    : "";

            // A null or zero TypeCode is reported as "location not available";
            // createParamValueEntityKeys likewise emits no value key for a zero TypeCode.
            Integer l_typeCode = (Integer) parameter.getProperty(l_location,
                    "TypeCode");
            if (l_typeCode == null || l_typeCode.intValue() == 0) {
                throw new InitializationException("location not available: "
                        + parameterSpec);
            }
        }
    }

    /**
     * Builds the entity for one key. The first token selects one of four creators. Parameter,
     * condition and message entities are created anew on each call, while method execution
     * entities come from the per-device cache. Other first tokens throw InitializationException.
     */
    IChannelEntity createChannelEntity(String deviceKey, String entityKey)
            throws ChannelException {
        // Full validation runs only when RuntimeInfo reports unit-test mode; otherwise the key
        // goes straight to the creators below.
        if (RuntimeInfo.getMode() == RuntimeInfo.MODE_UNITTEST) {
            validateEntityKey(deviceKey, entityKey);
        }

        List<Object> l_entitySpec = new ArrayList<Object>();
        m_channelFactory.getChannelSpecParser().parseSpecificationString(l_entitySpec, entityKey);

        IChannelEntity l_ret = null;
        IDeviceObject l_device = m_channelFactory.getDevice(deviceKey);

        if (l_entitySpec.get(0)
            .equals("parameter")) {
            l_ret = createDeviceParameterEntity(l_device, entityKey, l_entitySpec);
        } else if (l_entitySpec.get(0)
            .equals("method")) {
            l_ret = createMethodEntity(l_device, entityKey);
        } else if (l_entitySpec.get(0).equals("message")) {
            l_ret = createMessageEntity(l_device, l_entitySpec);
        } else if (l_entitySpec.get(0)
            .equals("condition")) {
            l_ret = createConditionEntity(l_device, l_entitySpec);
        } else {
            throw new InitializationException("Invalid entity key: " + entityKey);
        }

        return l_ret;
    }

    /**
     * Lists every entity key reachable from a channel spec whose token 0 is the entity class and
     * token 1 the member name. Parameters yield value keys for each leaf location, property keys,
     * and the state, refresh and userlevel keys. Methods yield the execute key plus argument and
     * result value keys. Conditions and messages yield one key each, and "parent" yields none.
     */
    Set<CharSequence> createKeySet(String deviceKey, List<?> channelSpec)
            throws InitializationException {
        IDeviceObject l_deviceObject = m_channelFactory.getDevice(deviceKey);

        String l_entityClass = (String) channelSpec.get(0);

        // "parent" specs contribute no keys of their own; the empty set returned is immutable.
        if (l_entityClass.equals("parent")) {
            return Collections.emptySet();
        }

        else if (l_entityClass.equals("parameter")) {
            Set<CharSequence> l_ret = new HashSet<CharSequence>();
            IDeviceParameter l_param = l_deviceObject.getParameter((String) channelSpec.get(1));
            // One buffer serves as the base key for both passes; it is reset before being rebuilt
            // as "parameter/<name>/property/value".
            RStringBuffer l_baseKey = new RStringBuffer();

            // the value entities...
            l_baseKey.append("parameter")
                .append("/")
                .append(l_param.getName())
                .append("/")
                .append("value");

            // Recursion starts at the top-level location "", so a plain scalar parameter p gives
            // just "parameter/p/value".
            createParamValueEntityKeys(l_ret, l_param, l_baseKey, "");
            l_baseKey.reset();

            // the property entities...
            l_baseKey.append("parameter")
                .append("/")
                .append(l_param.getName())
                .append("/")
                .append("property")
                .append("/")
                .append("value");

            // e.g. a top-level parameter p that defines a minimum gives
            // "parameter/p/property/value/minvalue".
            createParamPropertyKeys(l_ret, l_param, l_baseKey, "");

            // static entities ...
            createStaticParamEntityKeys(l_ret, l_param);

            return l_ret;

        }

        else if (l_entityClass.equals("method")) {
            Set<CharSequence> l_ret = new HashSet<CharSequence>();

            // A missing method is reported as InitializationException naming token 1.
            IMethod l_method = (IMethod) l_deviceObject.getMethod((String) channelSpec.get(1));

            if (l_method == null) {
                throw new InitializationException("method doesn't exist: "
                        + channelSpec.get(1));
            }

            RStringBuffer l_baseKey = new RStringBuffer();
            l_baseKey.append("method")
                .append("/")
                .append(l_method.getName());

            // the execution entity...
            RStringBuffer l_executionEntityKey = new RStringBuffer();
            // Adds the execution key, e.g. "method/m/execute", which is also the key
            // createMethodEntity caches.
            l_ret.add(l_executionEntityKey.append(l_baseKey)
                .append("/")
                .append("execute")
                .toString());

            l_baseKey.reset();
            l_baseKey.append("method")
                .append("/")
                .append(l_method.getName())
                .append("/")
                .append("arg");

            // the argument value entities...
            IDeviceParameter l_methodArg = DeviceParameter.createParameter(-1,
                    l_method.getName() + ".args", l_method.getUserLevel(),
                    false, l_method.getArgumentType());
            // Argument and result types are wrapped in temporary DeviceParameter objects so the
            // same recursive builder used for parameters can walk them; e.g. a struct argument
            // with member x gives "method/m/arg/x".
            createParamValueEntityKeys(l_ret, l_methodArg, l_baseKey, "");

            l_baseKey.reset();
            l_baseKey.append("method")
                .append("/")
                .append(l_method.getName())
                .append("/")
                .append("result");

            // the result value entities...
            IDeviceParameter l_methodResult = DeviceParameter.createParameter(-1,
                    l_method.getName() + ".result", l_method.getUserLevel(),
                    false, l_method.getResultType());
            // Result keys follow the same pattern under "method/<name>/result".
            createParamValueEntityKeys(l_ret, l_methodResult, l_baseKey, "");

            return l_ret;
        }

        else if (l_entityClass.equals("condition")) {
            Set<CharSequence> l_ret = new HashSet<CharSequence>();
            l_ret.addAll(createConditionEntityKeys(channelSpec));
            return l_ret;
        }

        else if (l_entityClass.equals("message")) {
            Set<CharSequence> l_ret = new HashSet<CharSequence>();
            l_ret.addAll(createMessageEntityKeys(channelSpec));
            return l_ret;
        } else {
            throw new InitializationException("Invalid entity class: "
                    + l_entityClass);
        }

    }

    /**
     * Recursively emits property keys below baseKey for every leaf location. Struct members are
     * descended by name, and array elements by index, only as many as the current value holds.
     * Each leaf gets one key per property it defines. Unlike the value-key builder, no arraylength
     * key is emitted here.
     */
    private void createParamPropertyKeys(Collection<CharSequence> dst,
                                         IDeviceParameter parameter,
                                         RStringBuffer baseKey, String location) {
        // the child entities for context dependant properties...
        if (isStructLocation(parameter, location)) {
            // Child locations are dot-joined onto the current one with no leading dot at the top
            // level: elements "a" and "b" under "" give "a" and "b", and under "s" give "s.a" and
            // "s.b".
            String[] l_elements = (String[]) parameter.getProperty(location,
                    "Struct.Elements");

            for (int i = 0; i < l_elements.length; i++) {
                RStringBuffer l_subLocation = new RStringBuffer();
                l_subLocation.append(location)
                    .append(location.equals("") ? "" : ".")
                    .append(l_elements[i]);
                createParamPropertyKeys(dst, parameter, baseKey,
                        l_subLocation.toString());
            }
        }

        else if (isArrayLocation(parameter, location)) {
            // The element count comes from the live value when the parameter is available; an
            // unavailable parameter counts as empty, so no element keys are produced.
            int l_arrayLength = -1;
            try {
                if (parameter.isAvailable()) {
                    Object[] l_paramValue = (Object[]) parameter.getValue(location);
                    l_arrayLength = l_paramValue.length;
                } else {
                    l_arrayLength = 0;
                }
            } catch (TypeCheckException ex) {
                // The checked TypeCheckException from getValue is rethrown unchecked, because this
                // method declares no checked exceptions.
                throw new RuntimeException(ex);
            }

            RStringBuffer l_subLocation = new RStringBuffer();

            // Indices are written as "[i]" segments, so element 2 of array "list" becomes location
            // "list.[2]".
            for (int i = 0; i < l_arrayLength; i++) {
                l_subLocation.reset();
                l_subLocation.append(location)
                    .append(location.equals("") ? "" : ".")
                    .append("[")
                    .append(Integer.toString(i))
                    .append("]");
                createParamPropertyKeys(dst, parameter, baseKey,
                        l_subLocation.toString());
            }

        }

        else {
            // the primitive entities...
            RStringBuffer l_tmp = new RStringBuffer();

            // Each leaf key is baseKey, then "/<location>" unless at the top level, then the
            // property name, e.g. "parameter/p/property/value/s.a/minvalue".
            if (parameter.getProperty(location,
                    "ScalarType.MinValue") != null) {
                l_tmp.reset();
                l_tmp.append(baseKey);

                if (!location.equals("")) {
                    l_tmp.append("/").append(location);
                }

                l_tmp.append("/").append("minvalue");
                dst.add(l_tmp.toString());
            }

            if (parameter.getProperty(location,
                    "ScalarType.MaxValue") != null) {
                l_tmp.reset();
                l_tmp.append(baseKey);

                if (!location.equals("")) {
                    l_tmp.append("/").append(location);
                }

                l_tmp.append("/").append("maxvalue");
                dst.add(l_tmp.toString());
            }

            if (parameter.getProperty(location,
                    "DefaultValue") != null) {
                l_tmp.reset();
                l_tmp.append(baseKey);

                if (!location.equals("")) {
                    l_tmp.append("/").append(location);
                }

                l_tmp.append("/").append("defvalue");
                dst.add(l_tmp.toString());
            }

            // Enum entries are keyed both by position and by value: for values {5, 7} this adds
            // enum_allocation.0, enum_identifier.5, enum_allocation.1 and enum_identifier.7, then
            // one enum_length key.
            if (parameter.getProperty(location,
                    "EnumType.Items") != null) {
                Object[] l_enumValues = (Object[]) parameter.getProperty(location,
                        "EnumType.Values");

                for (int i = 0; i < l_enumValues.length; i++) {
                    l_tmp.reset();
                    l_tmp.append(baseKey);

                    if (!location.equals("")) {
                        l_tmp.append("/").append(location);
                    }

                    l_tmp.append("/")
                        .append("enum_allocation")
                        .append(".")
                        .append(NumberCache.getInstance()
                            .getInteger(i)
                            .toString());
                    dst.add(l_tmp.toString());

                    l_tmp.reset();
                    l_tmp.append(baseKey);

                    if (!location.equals("")) {
                        l_tmp.append("/").append(location);
                    }

                    l_tmp.append("/")
                        .append("enum_identifier")
                        .append(".")
                        .append(l_enumValues[i].toString());
                    dst.add(l_tmp.toString());
                }

                l_tmp.reset();
                l_tmp.append(baseKey);

                if (!location.equals("")) {
                    l_tmp.append("/").append(location);
                }

                l_tmp.append("/").append("enum_length");
                dst.add(l_tmp.toString());
            }

        }

    }

    /**
     * Adds the keys every parameter has regardless of type, all under "parameter/<name>": one
     * state key per State constant listed here, the refresh key, and the userlevel property key.
     */
    private void createStaticParamEntityKeys(Collection<CharSequence> ret,
                                             IDeviceParameter param) {
        RStringBuffer l_baseKey = new RStringBuffer();
        RStringBuffer l_tmp = new RStringBuffer();

        l_baseKey.append("parameter")
            .append("/")
            .append(param.getName());

        l_tmp.reset();
        // The state token is the constant's toString(); validateEntityKey requires state keys to
        // have exactly four tokens.
        ret.add(l_tmp.append(l_baseKey)
            .append("/")
            .append("state")
            .append("/")
            .append(DeviceParamStateEntity.State.AVAILABLE.toString())
            .toString());

        l_tmp.reset();
        ret.add(l_tmp.append(l_baseKey)
            .append("/")
            .append("state")
            .append("/")
            .append(DeviceParamStateEntity.State.CONSISTENT.toString())
            .toString());

        l_tmp.reset();
        ret.add(l_tmp.append(l_baseKey)
            .append("/")
            .append("state")
            .append("/")
            .append(DeviceParamStateEntity.State.IN_SYNC.toString())
            .toString());

        l_tmp.reset();
        ret.add(l_tmp.append(l_baseKey)
            .append("/")
            .append("state")
            .append("/")
            .append(DeviceParamStateEntity.State.MODIFIED.toString())
            .toString());

        l_tmp.reset();
        ret.add(l_tmp.append(l_baseKey)
            .append("/")
            .append("state")
            .append("/")
            .append(DeviceParamStateEntity.State.REPLAY_ACTIVE.toString())
            .toString());

        l_tmp.reset();
        ret.add(l_tmp.append(l_baseKey)
            .append("/")
            .append("refresh")
            .toString());

        l_tmp.reset();
        ret.add(l_tmp.append(l_baseKey)
            .append("/")
            .append("refresh")
            .toString());

        // The userlevel key carries no location, because createDeviceParameterEntity reads the
        // level from the parameter as a whole.
        l_tmp.reset();
        ret.add(l_tmp.append(l_baseKey)
            .append("/")
            .append("property")
            .append("/")
            .append("userlevel")
            .toString());
    }

    /**
     * A message spec maps to exactly one key, "message/<token 1>".
     */
    private Set<String> createMessageEntityKeys(List<?> channelSpec) {
        return Collections.singleton(new StringBuffer().append("message")
            .append("/")
            .append((String) channelSpec.get(1))
            .toString());
    }

    /**
     * The entity gets the key rebuilt from the tokens plus the device's utility map; the device is
     * used only for that map lookup.
     */
    private IChannelEntity createMessageEntity(IDeviceObject device,
                                               List<Object> entitySpec) {
        return new CoreMessageEntity(new StringBuffer().append("message")
            .append("/")
            .append((String) entitySpec.get(1))
            .toString(),
                (Map) m_channelFactory.getFactoryUtilities().get(device));
    }

    /**
     * Conditions use the same single-key shape; token 1 is appended by its string form, so it need
     * not be a String.
     */
    private Set<StringBuffer> createConditionEntityKeys(List<?> channelSpec) {
        return Collections.singleton(new StringBuffer()
            .append("condition")
            .append("/")
            .append(channelSpec.get(1)));
    }

    /**
     * Token 1 is resolved to the condition on each call, and the entity receives the rebuilt
     * "condition/<name>" key rather than the caller's key.
     */
    private IChannelEntity createConditionEntity(IDeviceObject deviceObject,
                                                 List<Object> entitySpec) {
        ICondition l_condition = deviceObject.getCondition((String) entitySpec.get(1));
        return new ConditionEntity(new StringBuffer()
            .append("condition")
            .append("/")
            .append(entitySpec.get(1))
            .toString(), l_condition,
                (Map) m_channelFactory.getFactoryUtilities().get(deviceObject));
    }

    /**
     * True only when the parameter reports Struct.IsStruct as Boolean.TRUE at the location; a
     * missing property counts as false. Both key builders test this before isArrayLocation, so a
     * location flagged as both is treated as a struct.
     */
    private static boolean isStructLocation(IDeviceParameter parameter,
                                            String location) {
        Object l_isStructProperty = parameter.getProperty(location,
                "Struct.IsStruct");
        if (l_isStructProperty != null
                && l_isStructProperty.equals(Boolean.TRUE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirrors isStructLocation for ArrayType.IsArray: only Boolean.TRUE counts, so a missing
     * property means the location is not an array.
     */
    private static boolean isArrayLocation(IDeviceParameter parameter,
                                           String location) {
        Object l_isArrayProperty = parameter.getProperty(location,
                "ArrayType.IsArray");

        if (l_isArrayProperty != null
                && l_isArrayProperty.equals(Boolean.TRUE)) {
            return true;
        } else {
            return false;
        }
    }

    // a complex parameter is a parameter whose content can be addressed by a location
    private static boolean isComplexParameter(IDeviceParameter parameter) {
        return parameter.isComplexType();
    }

    /**
     * Recursively emits value keys below baseKey: struct members by name, array elements by index
     * plus one "arraylength" key per array location, and one key per leaf with a non-zero
     * TypeCode. Example: an array "list" of two scalars under "parameter/p/value" yields
     * ".../list.[0]", ".../list.[1]" and ".../list/arraylength".
     */
    private void createParamValueEntityKeys(Collection<CharSequence> dst,
                                            IDeviceParameter param,
                                            RStringBuffer baseKey, String location) {
        if (isStructLocation(param, location)) {
            String[] l_elements = (String[]) param.getProperty(location,
                    "Struct.Elements");

            for (int i = 0; i < l_elements.length; i++) {
                RStringBuffer l_subLocation = new RStringBuffer();
                l_subLocation.append(location)
                    .append(location.equals("") ? "" : ".")
                    .append(l_elements[i]);
                createParamValueEntityKeys(dst, param, baseKey,
                        l_subLocation.toString());
            }
        } // else if: array
        else if (isArrayLocation(param, location)) {
            // An unavailable parameter is treated as an empty array, so only the arraylength key
            // is produced for that location.
            int l_arrayLength = -1;
            try {
                if (param.isAvailable()) {
                    Object[] l_paramValue = (Object[]) param.getValue(location);
                    l_arrayLength = l_paramValue.length;
                } else {
                    l_arrayLength = 0;
                }
            } catch (TypeCheckException ex) {
                throw new RuntimeException(ex);
            }

            RStringBuffer l_subLocation = new RStringBuffer();

            // The buffer is reused across iterations; each location is copied out with toString()
            // before the next reset.
            for (int i = 0; i < l_arrayLength; i++) {
                l_subLocation.reset();
                l_subLocation.append(location)
                    .append(location.equals("") ? "" : ".")
                    .append("[")
                    .append(Integer.toString(i))
                    .append("]");
                createParamValueEntityKeys(dst, param, baseKey,
                        l_subLocation.toString());
            }

            // add arraylength key...
            RStringBuffer l_lengthKey = new RStringBuffer();
            // The arraylength key is added after the element keys, and also when the length is 0.
            l_lengthKey.append(baseKey);

            if (!location.equals("")) {
                l_lengthKey.append("/").append(location);
            }

            l_lengthKey.append("/").append("arraylength");
            dst.add(l_lengthKey.toString());
        } // else if: single
        else if (((Integer) param.getProperty(location,
                "TypeCode")).intValue() != 0) {
            // A leaf's key is baseKey plus "/<location>" unless it is the top level, where the key
            // is baseKey itself.
            RStringBuffer l_key = new RStringBuffer();
            l_key.append(baseKey);

            if (!location.equals("")) {
                l_key.append("/").append(location);
            }

            dst.add(l_key.toString());
        }
    }

    /**
     * Expects the tokens after "value", "arg" or "result": ["arraylength"] means the top level and
     * [location, "arraylength"] a named location. Returns true only if the last token is
     * "arraylength" and that location is an array, so a non-array struct member literally named
     * "arraylength" still resolves as a value location.
     */
    private static boolean isArrayLengthEntity(List<Object> entitySpec,
                                               IDeviceParameter param) {
        if (entitySpec.size() > 0
                && entitySpec.get(entitySpec.size() - 1).equals("arraylength")) {
            String l_location = entitySpec.size() == 2 ? (String) entitySpec.get(0)
                    : "";
            Object l_arrayLengthProperty = param.getProperty(l_location,
                    "ArrayType.IsArray");
            if (l_arrayLengthProperty != null
                    && l_arrayLengthProperty.equals(Boolean.TRUE)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a parameter entity from tokens 2 onward. "value" gives an ArrayLengthEntity or a
     * typed value entity, "state" a DeviceParamStateEntity, "refresh" a DeviceParamRefreshEntity,
     * and "property" either a ParameterPropertyEntity or a StaticContentEntity with fixed text.
     * Any other token 2 throws IllegalArgumentException.
     */
    private IChannelEntity createDeviceParameterEntity(IDeviceObject device,
                                                       String entityKey,
                                                       List<Object> entitySpec)
            throws InitializationException {
        IDeviceParameter l_param = device.getParameter((String) entitySpec.get(1));
        // Parameter existence is asserted here rather than reported as InitializationException.
        Assert.evalAssertion(l_param != null, "Parameter not found.");
        Map<?, ?> l_factoryUtilities = m_channelFactory.getFactoryUtilities();

        if (entitySpec.get(2)
            .equals("value")) {
            // Passes the tokens after "value"; e.g. "parameter/p/value/list/arraylength" has five
            // tokens, so the location is token 3, "list".
            if (isArrayLengthEntity(entitySpec.subList(3, entitySpec.size()),
                    l_param)) {
                String l_location = entitySpec.size() == 5 ? (String) entitySpec.get(3)
                        : "";
                return new ArrayLengthEntity(l_param, l_location, entityKey,
                        (Map) l_factoryUtilities.get(device));
            } else {
                // Only complex parameters read token 3 as a location; for other parameters any
                // extra token is ignored and the top level is used.
                String l_location = isComplexParameter(l_param) ? (String) entitySpec.get(3)
                        : "";
                return createParamValueEntity(device, entityKey, l_param,
                        l_location);
            }
        }

        else if (entitySpec.get(2)
            .equals("state")) {
            // Token 3 is mapped to a state constant by name; the keys from
            // createStaticParamEntityKeys use each constant's toString().
            return new DeviceParamStateEntity(entityKey, l_param,
                    DeviceParamStateEntity.State.byName((String) entitySpec.get(3)),
                    (Map) l_factoryUtilities.get(device));
        }

        else if (entitySpec.get(2)
            .equals("refresh")) {
            String l_entityKey;

            // A trailing "*" is replaced by a value from IdentifierFactory.createIdentifier(), so
            // the created entity's key differs from the requested key; any other form keeps the
            // caller's key.
            if (entitySpec.size() == 4 && entitySpec.get(3).equals("*")) {
                RStringBuffer l_stringBuffer = new RStringBuffer();
                l_stringBuffer.append((String) entitySpec.get(0))
                    .append("/")
                    .append((String) entitySpec.get(1))
                    .append("/")
                    .append((String) entitySpec.get(2))
                    .append("/")
                    .append(IdentifierFactory.createIdentifier());
                l_entityKey = l_stringBuffer.toString();
            } else {
                l_entityKey = entityKey;
            }

            return new DeviceParamRefreshEntity(l_entityKey, l_param,
                    (Map) l_factoryUtilities.get(device));
        }

        else if (entitySpec.get(2)
            .equals("property")) {
            if (entitySpec.get(3).equals("value")) {
                // For complex parameters the layout is property/value/<location>/<name>, for
                // simple ones property/value/<name>, so the property name sits at token 5 or 4.
                String l_location = isComplexParameter(l_param) ? (String) entitySpec.get(4)
                        : "";
                String l_propertyName = (String) entitySpec.get(isComplexParameter(l_param) ? 5
                        : 4);

                // enum_length is computed once here as the number of EnumType.Values entries, e.g.
                // "3" for three values, and is served as fixed text.
                if (l_propertyName.equals("enum_length")) {
                    Number[] l_enumValues = (Number[]) l_param.getProperty(l_location,
                            "EnumType.Values");

                    return new StaticContentEntity(entityKey,
                            Integer.toString(l_enumValues.length),
                            (Map) l_factoryUtilities.get(device));
                } else {
                    // Other property names, such as minvalue or enum_identifier.5, are handed to
                    // ParameterPropertyEntity together with the full token list.
                    return new ParameterPropertyEntity(entityKey, entitySpec,
                            l_param, l_location, l_propertyName,
                            (Map) l_factoryUtilities.get(device));
                }
            } else if (entitySpec.get(3)
                .equals("userlevel")) {
                // The user level is captured as decimal text when the entity is created.
                String l_value = Integer.toString(l_param.getUserLevel()
                    .intValue());
                return new StaticContentEntity(entityKey, l_value,
                        (Map) l_factoryUtilities.get(device));
            } else {
                throw new IllegalArgumentException();
            }

        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Chooses the entity class from the TypeCode at the location. Enum codes give
     * ChoiceParamEntity, while code 1 and string or scalar codes give StringParamEntity; any other
     * code throws. The enum test comes first, so an enum code that also counts as scalar still
     * gets a ChoiceParamEntity.
     */
    private IChannelEntity createParamValueEntity(IDeviceObject device,
                                                  String entityKey,
                                                  IDeviceParameter param,
                                                  String location)
            throws InitializationException {
        int l_typeCode = ((Integer) param.getProperty(location,
                "TypeCode")).intValue();

        if (TypeCode.isEnumType(l_typeCode)) {
            return new ChoiceParamEntity(entityKey, device, param, location,
                    (Map) m_channelFactory.getFactoryUtilities().get(device));

        } else if (l_typeCode == 1) {

            return new StringParamEntity(entityKey, device, param, location,
                    (Map) m_channelFactory.getFactoryUtilities().get(device));

        } else if (TypeCode.isString(l_typeCode)
                || TypeCode.isScalar(l_typeCode)) {

            return new StringParamEntity(entityKey, device, param, location,
                    (Map) m_channelFactory.getFactoryUtilities().get(device));

        } else {
            throw new InitializationException("Invalid typeCode: " + l_typeCode);
        }
    }

    /**
     * Returns the cached execution entity for the key if one exists; otherwise builds it. Argument
     * and result entities are built on every call from the execution entity of the same method,
     * obtained by a recursive call with "method/<name>/execute". They therefore wrap that entity's
     * argument and result parameters instead of fresh ones. Only execution entities are stored in
     * the repository.
     */
    private IChannelEntity createMethodEntity(IDeviceObject device,
                                              String entityKey)
            throws InitializationException {
        IChannelEntity l_ret;

        // The cache is keyed by the full entity key, so only keys equal to a cached execution
        // entity's key hit here.
        if (m_methodEntityRepository.lookup(device, entityKey) != null) {
            l_ret = m_methodEntityRepository.lookup(device, entityKey);
        } else {
            List<Object> l_entitySpec = new ArrayList<Object>();
            m_channelFactory.getChannelSpecParser().parseSpecificationString(l_entitySpec, entityKey);

            IMethod l_method = (IMethod) device.getMethod((String) l_entitySpec.get(1));

            if (l_entitySpec.get(2)
                .equals("execute")) { //method execution entity
                l_ret = new MethodEntity(entityKey, device, l_method,
                        (Map) m_channelFactory.getFactoryUtilities().get(device));
                // Caching keeps one execution entity per method and device, which the argument and
                // result branches below rely on.
                m_methodEntityRepository.put(device, l_ret);
            } else { //method parameter entity
                // The execute key is rebuilt from the method's own name rather than copied from
                // token 1.
                RStringBuffer l_methodEntityKey = new RStringBuffer();
                l_methodEntityKey.append("method")
                    .append("/")
                    .append(l_method.getName())
                    .append("/")
                    .append("execute");
                MethodEntity l_methodEntity = (MethodEntity) createMethodEntity(device,
                        l_methodEntityKey.toString());

                if (l_entitySpec.get(2)
                    .equals("arg")) { //method argument entity
                    // The cast relies on the execution entity exposing its arguments as a
                    // DeviceParameter.
                    DeviceParameter l_methodArg = (DeviceParameter) l_methodEntity.getMethodArgs();
                    // Token 3, if present, is taken as the location. A key of 3 tokens addresses
                    // the top level.
                    String l_location = l_entitySpec.size() > 3 ? (String) l_entitySpec.get(3)
                            : "";

                    if (isArrayLengthEntity(l_entitySpec.subList(3,
                            l_entitySpec.size()), l_methodArg)) {
                        // With five tokens (method/m/arg/<location>/arraylength) the location
                        // token applies; with four (method/m/arg/arraylength) the top level is
                        // used.
                        l_ret = new ArrayLengthEntity(l_methodArg,
                                l_entitySpec.size() == 5 ? l_location : "",
                                entityKey,
                                (Map) m_channelFactory.getFactoryUtilities()
                                    .get(device));
                    } else {
                        // Otherwise token 3, if present, is the value location; e.g.
                        // "method/m/arg/x" addresses struct member x.
                        l_ret = createParamValueEntity(device, entityKey,
                                l_methodArg, l_location);
                    }

                }

                else if (l_entitySpec.get(2)
                    .equals("result")) { //method result entity
                    // Result entities mirror the argument branch, using the execution entity's
                    // result parameter.
                    DeviceParameter l_methodResult = (DeviceParameter) l_methodEntity.getMethodResult();
                    String l_location = l_entitySpec.size() > 3 ? (String) l_entitySpec.get(3)
                            : "";

                    if (isArrayLengthEntity(l_entitySpec.subList(3,
                            l_entitySpec.size()), l_methodResult)) {
                        l_ret = new ArrayLengthEntity(l_methodResult,
                                l_entitySpec.size() == 5 ? l_location : "", entityKey,
                                (Map) m_channelFactory.getFactoryUtilities()
                                    .get(device));
                    } else {
                        l_ret = createParamValueEntity(device, entityKey,
                                l_methodResult, l_location);
                    }
                } else {
                    throw new InitializationException("Invalid entitySpec: "
                            + l_entitySpec);
                }

            }
        }

        return l_ret;
    }

    /**
     * Two-level map from device to entity key to method execution entity, built on plain HashMaps
     * without synchronization.
     */
    private static final class MethodEntityRepository {
        /**
         * Starts with capacity for one device and grows as further devices get entities.
         */
        private final Map<IDeviceObject, Map<String, IChannelEntity>> m_mapsByDevice = new HashMap<IDeviceObject, Map<String, IChannelEntity>>(1);

        MethodEntityRepository() {

        }

        /**
         * Creates the device's inner map on first use; a later entity with an equal key replaces
         * the earlier one.
         */
        void put(IDeviceObject device, IChannelEntity methodEntity) {
            if (!m_mapsByDevice.containsKey(device)) {
                m_mapsByDevice.put(device,
                        new HashMap<String, IChannelEntity>());
            }

            (m_mapsByDevice.get(device)).put(methodEntity.getKey(),
                methodEntity);
        }

        void remove(IDeviceObject device) {
            m_mapsByDevice.remove(device);
        }

        /**
         * Returns null both for an unknown device and for an unknown key.
         */
        IChannelEntity lookup(IDeviceObject device, String key) {
            if (m_mapsByDevice.containsKey(device)) {
                return (IChannelEntity) ((HashMap) m_mapsByDevice.get(device)).get(key);
            } else
                return null;
        }
    }

}
