package de.galrivio.sopas.idefix.binding.api.descriptors;

import de.galrivio.sopas.idefix.binding.api.converter.DFXNodeConverter;

import javax.annotation.Nonnull;

public interface IDFXDescriptorFactory {

    /**
     * Returns a new IDFXIntegerDescriptor configured for a CID element with the type matching this descriptor.
     * <p>
     * If the CID element references a struct a member path has to be given, for all other types
     * the member path has to be omitted.
     *
     * @param itemType type of the referenced CID item
     * @param cidName  name of the referenced CID item
     * @return int descriptor for the given CID element
     * @throws de.galrivio.sopas.idefix.binding.api.errors.DFXNoSuchCIDVariableError If the variable doesn't exist
     * @throws de.galrivio.sopas.idefix.binding.api.errors.DFXInvalidTypeError       If this descriptor cannot be used for the given CID element
     * @throws NullPointerException                                   if itemType is null
     * @throws NullPointerException                                   If cidName is null
     */
    IDFXIntegerDescriptor getInteger(@Nonnull DFXCidItemType itemType, @Nonnull String cidName, String... memberPath);


    /**
     * Returns a new IDFXBigIntegerDescriptor configured for a CID element with the type matching this descriptor.
     * <p>
     * If the CID element references a struct a member path has to be given, for all other types
     * the member path has to be omitted.
     *
     * @param itemType type of the referenced CID item
     * @param cidName  name of the referenced CID item
     * @return big integer descriptor for the given CID element
     * @throws de.galrivio.sopas.idefix.binding.api.errors.DFXNoSuchCIDVariableError If the variable doesn't exist
     * @throws de.galrivio.sopas.idefix.binding.api.errors.DFXInvalidTypeError       If this descriptor cannot be used for the given CID element
     * @throws NullPointerException                                   if itemType is null
     * @throws NullPointerException                                   If cidName is null
     */
    IDFXBigIntegerDescriptor getBigInteger(@Nonnull DFXCidItemType itemType, @Nonnull String cidName, String... memberPath);

    /**
     * Returns a new IDFXDoubleDescriptor configured for a CID element with the type matching this descriptor.
     * <p>
     * If the CID element references a struct a member path has to be given, for all other types
     * the member path has to be omitted.
     *
     * @param itemType type of the referenced CID item
     * @param cidName  name of the referenced CID item
     * @return double descriptor for the given CID element
     * @throws de.galrivio.sopas.idefix.binding.api.errors.DFXNoSuchCIDVariableError If the variable doesn't exist
     * @throws de.galrivio.sopas.idefix.binding.api.errors.DFXInvalidTypeError       If this descriptor cannot be used for the given CID element
     * @throws NullPointerException                                   if itemType is null
     * @throws NullPointerException                                   If cidName is null
     */
    IDFXDoubleDescriptor getDouble(@Nonnull DFXCidItemType itemType, @Nonnull String cidName, String... memberPath);

    /**
     * Returns a new IDFXFloatDescriptor configured for a CID element with the type matching this descriptor.
     * <p>
     * If the CID element references a struct a member path has to be given, for all other types
     * the member path has to be omitted.
     *
     * @param itemType type of the referenced CID item
     * @param cidName  name of the referenced CID item
     * @return float descriptor for the given CID element
     * @throws de.galrivio.sopas.idefix.binding.api.errors.DFXNoSuchCIDVariableError If the variable doesn't exist
     * @throws de.galrivio.sopas.idefix.binding.api.errors.DFXInvalidTypeError       If this descriptor cannot be used for the given         CID element
     * @throws NullPointerException                                   if itemType is null
     * @throws NullPointerException                                   If cidName is null
     */
    IDFXFloatDescriptor getFloat(@Nonnull DFXCidItemType itemType, @Nonnull String cidName, String... memberPath);

    /**
     * Returns a new IDFXLongDescriptor configured for a CID element with the type matching this descriptor.
     * <p>
     * If the CID element references a struct a member path has to be given, for all other types
     * the member path has to be omitted.
     *
     * @param itemType type of the referenced CID item
     * @param cidName  name of the referenced CID item
     * @return long descriptor for the given CID element
     * @throws de.galrivio.sopas.idefix.binding.api.errors.DFXNoSuchCIDVariableError If the variable doesn't exist
     * @throws de.galrivio.sopas.idefix.binding.api.errors.DFXInvalidTypeError       If this descriptor cannot be used for the given CID element
     * @throws NullPointerException                                   if itemType is null
     * @throws NullPointerException                                   If cidName is null
     */
    IDFXLongDescriptor getLong(@Nonnull DFXCidItemType itemType, @Nonnull String cidName, String... memberPath);

    /**
     * Returns a new IDFXStringDescriptor configured for a CID element with the type matching this descriptor.
     * <p>
     * If the CID element references a struct a member path has to be given, for all other types
     * the member path has to be omitted.
     *
     * @param itemType type of the referenced CID item
     * @param cidName  name of the referenced CID item
     * @return string descriptor for the given CID element
     * @throws de.galrivio.sopas.idefix.binding.api.errors.DFXNoSuchCIDVariableError If the variable doesn't exist
     * @throws de.galrivio.sopas.idefix.binding.api.errors.DFXInvalidTypeError       If this descriptor cannot be used for the given CID element
     * @throws NullPointerException                                   if itemType or cidName is null
     */
    IDFXStringDescriptor getString(@Nonnull DFXCidItemType itemType, @Nonnull String cidName, String... memberPath);

    /**
     * Returns a new IDFXBooleanDescriptor configured for a CID element with the type matching this descriptor.
     * <p>
     * If the CID element references a struct a member path has to be given, for all other types
     * the member path has to be omitted.
     *
     * @param itemType type of the referenced CID item
     * @param cidName  name of the referenced CID item
     * @return boolean descriptor for the given CID element
     * @throws de.galrivio.sopas.idefix.binding.api.errors.DFXNoSuchCIDVariableError If the variable doesn't exist
     * @throws de.galrivio.sopas.idefix.binding.api.errors.DFXInvalidTypeError       If this descriptor cannot be used for the given CID element
     * @throws NullPointerException                                   if itemType or cidName is null
     */
    IDFXBooleanDescriptor getBoolean(@Nonnull DFXCidItemType itemType, @Nonnull String cidName, String... memberPath);

    /**
     * Creates an enum descriptor for the given enum class. The SOPAS choices have to be configured with
     * {@code name=<ENUM_NAME>} to automatically match them.
     *
     * @param enumClass Enum class for the CID item
     * @param itemType  Type of the CID item
     * @param cidName   name of the CID item
     * @param <T>       enum type
     * @return Enum descriptor for the given enum
     */
    <T extends Enum<T>> IDFXEnumDescriptor<T> getEnum(@Nonnull Class<T> enumClass, @Nonnull DFXCidItemType itemType,
                                                      @Nonnull String cidName, String... memberPath);


    /**
     * Creates a node descriptor for the given class. The node converter will convert between the SOPAS node and this class.
     *
     * @param clazz     class for the CID item
     * @param converter Converter to convert between the node and this class
     * @param itemType  Type of the CID item
     * @param cidName   name of the CID item
     * @param <T>       type of the given class
     * @return node descriptor for the given class
     */
    <T> IDFXNodeDescriptor<T> getNode(@Nonnull Class<T> clazz, @Nonnull DFXNodeConverter<T> converter,
                                      @Nonnull DFXCidItemType itemType, @Nonnull String cidName, String... memberPath);

    /**
     * Checks if a CID variable with the given name exists
     *
     * @param cidName name of the variable
     * @return True if the variable exists, false if not
     */
    boolean isVariableAvailable(@Nonnull String cidName);

    /**
     * Checks if a CID method with the given name exists
     *
     * @param cidName name of the method
     * @return True if the method exists, false if not
     */
    boolean isMethodAvailable(@Nonnull String cidName);

    /**
     * Checks if a CID event with the given name exists
     *
     * @param cidName name of the event
     * @return True if the event exists, false if not
     */
    boolean isEventAvailable(@Nonnull String cidName);

}
