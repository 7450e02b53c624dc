/*
 * Builds a device description in code rather than reading one from a CID file. getDescription
 * ignores both of its arguments and fills a static field on the first call through
 * createDeviceDescription, so every instance hands out the same description object. The
 * description holds two variables and one method: a system identity struct, a variable-length
 * array of slot entries, and a segment request whose reply carries a state, a segment number and a
 * byte array. The public name constants let other code address these variables, and the children
 * nested inside them, by name or by slash-separated path.
 */
package de.galrivio.sopas.zero.descriptionprovider;

import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.Enum8Type;
import de.galrivio.sopas.typesystem.staticimpl.MethodInType;
import de.galrivio.sopas.typesystem.staticimpl.ParameterType;
import de.galrivio.sopas.typesystem.staticimpl.ReturnValueType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.VariableType;

import java.io.IOException;

/**
 * This description provider creates the standard system description with the "SOPASSystemsBlock" device ident.
 * 
 */
public class SystemBlockDescriptionProvider extends DescriptionProvider {

    /**
     * Upper bound on the number of entries in the slot configuration array. The array is built
     * with fixedLength(false), so fewer entries are allowed.
     */
    private static final int MAXLENGTH_SLOTCONFIG = 64;
    /**
     * Size passed to the string type of the settings string in each slot entry.
     */
    private static final int MAXLENGTH_SETTINGSXML = 1024;
    
    public static final String SLOT_CONFIG_VARIABLE = "slotConfig";
    public static final String SETTINGS_XML_VARIABLE = "settingsXml";
    
    public static final String IDENT_VARIABLE = "ident";
    public static final String IDENT_NAME_VARIABLE = "name";
    /**
     * Path to the name inside the nested ident struct of a slot entry, which is "ident/name".
     */
    public static final String IDENT_NAME_CHILD = IDENT_VARIABLE + "/" + IDENT_NAME_VARIABLE ;
    
    public static final String IDENT_VERSION_VARIABLE = "version";
    /**
     * Path to the version inside the same nested ident struct, which is "ident/version".
     */
    public static final String IDENT_VERSION_CHILD = IDENT_VARIABLE + "/" + IDENT_VERSION_VARIABLE;
    
    public static final String ASSIGNED_VARIABLE = "assigned";
    public static final String SERIALNUMBER_VARIABLE = "serialnumber";
    public static final String SLOT_ID_VARIALBE = "slotId";
    
    /**
     * Name of the top-level identity variable. Its two children use the capitalised names defined
     * on the next two lines.
     */
    public static final String SYSTEMIDENT_VARIABLE = "SystemIdent";
    public static final String SYSTEMIDENT_NAME_VARIABLE = "Name";
    public static final String SYSTEMIDENT_VERSION_VARIABLE = "Version";
    
    /**
     * Shared by all instances and filled on the first call to getDescription. After that, every
     * call returns this same object.
     */
    private static IDeviceDescription ms_sysoDescription;

    @Override
    public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
        // The description is built only while the field is still null. Later calls skip the
        // builders and return the stored object.
        if (ms_sysoDescription == null) {
            ms_sysoDescription = createDeviceDescription();
        }
        return ms_sysoDescription;
    }
    
    private static IDeviceDescription createDeviceDescription() {
        // The struct has two string children, Name with size 14 and Version with size 20. Both
        // have an empty default and are not fixed length.
        IVariableType l_systemIdent = new VariableType.Builder(SYSTEMIDENT_VARIABLE, -1, new StructType.Builder()
                .element(new BasicTypeType.Builder(new StringType.Builder(14).defaultValue("").fixedLength(false).build()).name(SYSTEMIDENT_NAME_VARIABLE).build())
                .element(new BasicTypeType.Builder(new StringType.Builder(20).defaultValue("").fixedLength(false).build()).name(SYSTEMIDENT_VERSION_VARIABLE).build())
                .build()).build();

        // Each array element is a struct with these children in order: slotId, assigned (default
        // false), serialnumber, a nested ident struct holding name and version, and settingsXml.
        // The array holds up to MAXLENGTH_SLOTCONFIG elements.
        IVariableType l_slotConfig = new VariableType.Builder(SLOT_CONFIG_VARIABLE, -1, new ArrayType.Builder(MAXLENGTH_SLOTCONFIG,
                new StructType.Builder()
                        .element(new BasicTypeType.Builder(new StringType.Builder(32).defaultValue("").fixedLength(false).build()).name(SLOT_ID_VARIALBE).build())
                        .element(new BasicTypeType.Builder(new BooleanType.Builder().defaultValue(false).build()).name(ASSIGNED_VARIABLE).build())
                        .element(new BasicTypeType.Builder(new StringType.Builder(32).defaultValue("").fixedLength(false).build()).name(SERIALNUMBER_VARIABLE).build())
                        .element(new StructType.Builder()
                                        .element(new BasicTypeType.Builder(new StringType.Builder(32).defaultValue("").fixedLength(false).build()).name(IDENT_NAME_VARIABLE).build())
                                        .element(new BasicTypeType.Builder(new StringType.Builder(32).defaultValue("").fixedLength(false).build()).name(IDENT_VERSION_VARIABLE).build())
                                        .name(IDENT_VARIABLE).build())
                        .element(new BasicTypeType.Builder(new StringType.Builder(MAXLENGTH_SETTINGSXML).defaultValue("").fixedLength(false).build()).name(SETTINGS_XML_VARIABLE).build()
                        ).build()).fixedLength(false).build()).defaultValue("").build();

        // The parameter struct has an eType enum with the single choice SSD (value 1, which is
        // also the default) and a uiSegmentNumber. The return struct has an eState enum with
        // choices 0 to 4, a uiSegmentNumber, and aByteStream, an array of up to 1024 signed
        // integers that is not fixed length.
        IMethodInType l_tGetSystemDescription = new MethodInType.Builder("GetSystemDescription", -1)
                .parameter(new ParameterType.Builder(new StructType.Builder()
                                .element(new BasicTypeType.Builder(new Enum8Type.Builder().choice(new ChoiceType.Builder("SSD", 1)
                                        .build()).defaultValue(1).build()).name("eType").build())
                                .element(new BasicTypeType.Builder(new UIntType.Builder().build()).name("uiSegmentNumber").build()).build())
                        .build()).returnValue(new ReturnValueType.Builder(new StructType.Builder()
                        .element(new BasicTypeType.Builder(new Enum8Type.Builder()
                                         .choice(new ChoiceType.Builder("TypeNotSupported", 0).build())
                                         .choice(new ChoiceType.Builder("SegmentOutOfRange", 1).build())
                                         .choice(new ChoiceType.Builder("FirstSegment", 2).build())
                                         .choice(new ChoiceType.Builder("NormalSegment", 3).build())
                                         .choice(new ChoiceType.Builder("LastSegment", 4).build())
                                         .build()).name("eState").build())
                        .element(new BasicTypeType.Builder(new UIntType.Builder().build()).name("uiSegmentNumber").build())
                        .element(new ArrayType.Builder(1024, new BasicTypeType.Builder(new SIntType.Builder().build()).build())
                                        .fixedLength(false).name("aByteStream").build())
                        .build()).build()).build();

        // Puts everything under a DeviceIdent of name and version "1.0" and marks it as a standard
        // block. It registers both variables first and then the method before building.
        return new DeviceDescription.Builder(new DeviceIdent("SOPASSystemsBlock", "1.0")).standardBlock()
                .variable(l_systemIdent)
                .variable(l_slotConfig)
                .method(l_tGetSystemDescription)
                .build();
    }
}
