package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXBContext.newInstance on this package reads this registry to learn its types and the scoped
 * element declarations below. A new schema type needs a create method here.
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * Every QName has an empty namespace, so these elements are unqualified. Each constant is
     * shared by several scopes: EnumX, IntX and UIntX serve TXCont, TXByte and TCont. Renaming a
     * constant affects all of them.
     */
    private final static QName _TXContEnumX_QNAME = new QName("", "EnumX");
    private final static QName _TXContBoolX_QNAME = new QName("", "BoolX");
    private final static QName _TXContIntX_QNAME = new QName("", "IntX");
    private final static QName _TXContUIntX_QNAME = new QName("", "UIntX");
    /**
     * The four compatibility QNames below name criteria that share the same
     * TCompatibilityExpression content type.
     */
    private final static QName _TCompatibilitySerialNumber_QNAME = new QName("", "SerialNumber");
    private final static QName _TCompatibilityDeviceIdentName_QNAME = new QName("", "DeviceIdentName");
    private final static QName _TCompatibilityDeviceIdentVersion_QNAME = new QName("", "DeviceIdentVersion");
    private final static QName _TCompatibilityFirmwareVersion_QNAME = new QName("", "FirmwareVersion");
    /**
     * "Bool" is declared only for TXByte. TXCont and TCont use the name "BoolX" for the same
     * TBoolX type.
     */
    private final static QName _TXByteBool_QNAME = new QName("", "Bool");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.galrivio.sopas.udd.jaxb.cid
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Device }
     * 
     */
    public Device createDevice() {
        // Returns an empty instance. All fields are null until set or unmarshalled, including the
        // mandatory IFD.
        return new Device();
    }

    /**
     * Create an instance of {@link TCompatibilityExpression }
     * 
     */
    public TCompatibilityExpression createTCompatibilityExpression() {
        // The plain expression object. On its own it is not an element; it gets its element name
        // from one of the JAXBElement factories further down.
        return new TCompatibilityExpression();
    }

    /**
     * Create an instance of {@link Device.StandardsInfo }
     * 
     */
    public Device.StandardsInfo createDeviceStandardsInfo() {
        return new Device.StandardsInfo();
    }

    /**
     * Create an instance of {@link Device.StandardsInfo.Variants }
     * 
     */
    public Device.StandardsInfo.Variants createDeviceStandardsInfoVariants() {
        return new Device.StandardsInfo.Variants();
    }

    /**
     * Create an instance of {@link Device.StandardsInfo.Variants.Variant }
     * 
     */
    public Device.StandardsInfo.Variants.Variant createDeviceStandardsInfoVariantsVariant() {
        return new Device.StandardsInfo.Variants.Variant();
    }

    /**
     * Create an instance of {@link Type }
     * 
     */
    public Type createType() {
        return new Type();
    }

    /**
     * Create an instance of {@link TBasicType }
     * 
     */
    public TBasicType createTBasicType() {
        return new TBasicType();
    }

    /**
     * Create an instance of {@link TStruct }
     * 
     */
    public TStruct createTStruct() {
        return new TStruct();
    }

    /**
     * Create an instance of {@link TArray }
     * 
     */
    public TArray createTArray() {
        return new TArray();
    }

    /**
     * Create an instance of {@link TCompatibility }
     * 
     */
    public TCompatibility createTCompatibility() {
        return new TCompatibility();
    }

    /**
     * Create an instance of {@link TUserLevels }
     * 
     */
    public TUserLevels createTUserLevels() {
        return new TUserLevels();
    }

    /**
     * Create an instance of {@link TSecureUserLevels }
     * 
     */
    public TSecureUserLevels createTSecureUserLevels() {
        return new TSecureUserLevels();
    }

    /**
     * Create an instance of {@link TErrorsType }
     * 
     */
    public TErrorsType createTErrorsType() {
        return new TErrorsType();
    }

    /**
     * Create an instance of {@link Device.IFD }
     * 
     */
    public Device.IFD createDeviceIFD() {
        return new Device.IFD();
    }

    /**
     * Create an instance of {@link TError }
     * 
     */
    public TError createTError() {
        return new TError();
    }

    /**
     * Create an instance of {@link TCountable }
     * 
     */
    public TCountable createTCountable() {
        return new TCountable();
    }

    /**
     * Create an instance of {@link TUserLevel }
     * 
     */
    public TUserLevel createTUserLevel() {
        return new TUserLevel();
    }

    /**
     * Create an instance of {@link TUserTypes }
     * 
     */
    public TUserTypes createTUserTypes() {
        return new TUserTypes();
    }

    /**
     * Create an instance of {@link TBasicTypeNamed }
     * 
     */
    public TBasicTypeNamed createTBasicTypeNamed() {
        return new TBasicTypeNamed();
    }

    /**
     * Create an instance of {@link TMethodIn }
     * 
     */
    public TMethodIn createTMethodIn() {
        return new TMethodIn();
    }

    /**
     * Create an instance of {@link TNapiErrors }
     * 
     */
    public TNapiErrors createTNapiErrors() {
        return new TNapiErrors();
    }

    /**
     * Create an instance of {@link TEnumX }
     * 
     */
    public TEnumX createTEnumX() {
        return new TEnumX();
    }

    /**
     * Create an instance of {@link TErrorLevelList }
     * 
     */
    public TErrorLevelList createTErrorLevelList() {
        return new TErrorLevelList();
    }

    /**
     * Create an instance of {@link TApplicationConstants }
     * 
     */
    public TApplicationConstants createTApplicationConstants() {
        return new TApplicationConstants();
    }

    /**
     * Create an instance of {@link TFile }
     * 
     */
    public TFile createTFile() {
        return new TFile();
    }

    /**
     * Create an instance of {@link TContentContainer }
     * 
     */
    public TContentContainer createTContentContainer() {
        return new TContentContainer();
    }

    /**
     * Create an instance of {@link TEnum }
     * 
     */
    public TEnum createTEnum() {
        return new TEnum();
    }

    /**
     * Create an instance of {@link TErrorLevel }
     * 
     */
    public TErrorLevel createTErrorLevel() {
        return new TErrorLevel();
    }

    /**
     * Create an instance of {@link TEventOut }
     * 
     */
    public TEventOut createTEventOut() {
        return new TEventOut();
    }

    /**
     * Create an instance of {@link TCID }
     * 
     */
    public TCID createTCID() {
        return new TCID();
    }

    /**
     * Create an instance of {@link TEnumItem }
     * 
     */
    public TEnumItem createTEnumItem() {
        return new TEnumItem();
    }

    /**
     * Create an instance of {@link TRefreshLinkList }
     * 
     */
    public TRefreshLinkList createTRefreshLinkList() {
        return new TRefreshLinkList();
    }

    /**
     * Create an instance of {@link TAttributePatterns }
     * 
     */
    public TAttributePatterns createTAttributePatterns() {
        return new TAttributePatterns();
    }

    /**
     * Create an instance of {@link TArrayTypeNamed }
     * 
     */
    public TArrayTypeNamed createTArrayTypeNamed() {
        return new TArrayTypeNamed();
    }

    /**
     * Create an instance of {@link TWriteCondition }
     * 
     */
    public TWriteCondition createTWriteCondition() {
        return new TWriteCondition();
    }

    /**
     * Create an instance of {@link TString }
     * 
     */
    public TString createTString() {
        return new TString();
    }

    /**
     * Create an instance of {@link TSecureUserLevel }
     * 
     */
    public TSecureUserLevel createTSecureUserLevel() {
        return new TSecureUserLevel();
    }

    /**
     * Create an instance of {@link TUserTypeReferenceNamed }
     * 
     */
    public TUserTypeReferenceNamed createTUserTypeReferenceNamed() {
        return new TUserTypeReferenceNamed();
    }

    /**
     * Create an instance of {@link TTypeDefinition }
     * 
     */
    public TTypeDefinition createTTypeDefinition() {
        return new TTypeDefinition();
    }

    /**
     * Create an instance of {@link TGlobalCondition }
     * 
     */
    public TGlobalCondition createTGlobalCondition() {
        return new TGlobalCondition();
    }

    /**
     * Create an instance of {@link TFunctionInterface }
     * 
     */
    public TFunctionInterface createTFunctionInterface() {
        return new TFunctionInterface();
    }

    /**
     * Create an instance of {@link TNapiError }
     * 
     */
    public TNapiError createTNapiError() {
        return new TNapiError();
    }

    /**
     * Create an instance of {@link TGlobalPrePostReadWriteAction }
     * 
     */
    public TGlobalPrePostReadWriteAction createTGlobalPrePostReadWriteAction() {
        return new TGlobalPrePostReadWriteAction();
    }

    /**
     * Create an instance of {@link TUserTypeReference }
     * 
     */
    public TUserTypeReference createTUserTypeReference() {
        return new TUserTypeReference();
    }

    /**
     * Create an instance of {@link TErrorSubSystem }
     * 
     */
    public TErrorSubSystem createTErrorSubSystem() {
        return new TErrorSubSystem();
    }

    /**
     * Create an instance of {@link TConstant }
     * 
     */
    public TConstant createTConstant() {
        return new TConstant();
    }

    /**
     * Create an instance of {@link TBlock }
     * 
     */
    public TBlock createTBlock() {
        return new TBlock();
    }

    /**
     * Create an instance of {@link TCont }
     * 
     */
    public TCont createTCont() {
        return new TCont();
    }

    /**
     * Create an instance of {@link TDeviceInfo }
     * 
     */
    public TDeviceInfo createTDeviceInfo() {
        return new TDeviceInfo();
    }

    /**
     * Create an instance of {@link TVariableLink }
     * 
     */
    public TVariableLink createTVariableLink() {
        return new TVariableLink();
    }

    /**
     * Create an instance of {@link TBoolX }
     * 
     */
    public TBoolX createTBoolX() {
        return new TBoolX();
    }

    /**
     * Create an instance of {@link TStructTypeNamed }
     * 
     */
    public TStructTypeNamed createTStructTypeNamed() {
        return new TStructTypeNamed();
    }

    /**
     * Create an instance of {@link TXCont }
     * 
     */
    public TXCont createTXCont() {
        return new TXCont();
    }

    /**
     * Create an instance of {@link TNumericX }
     * 
     */
    public TNumericX createTNumericX() {
        return new TNumericX();
    }

    /**
     * Create an instance of {@link TPattern }
     * 
     */
    public TPattern createTPattern() {
        return new TPattern();
    }

    /**
     * Create an instance of {@link TUsedVariables }
     * 
     */
    public TUsedVariables createTUsedVariables() {
        return new TUsedVariables();
    }

    /**
     * Create an instance of {@link TXByte }
     * 
     */
    public TXByte createTXByte() {
        return new TXByte();
    }

    /**
     * Create an instance of {@link TPatternGroup }
     * 
     */
    public TPatternGroup createTPatternGroup() {
        return new TPatternGroup();
    }

    /**
     * Create an instance of {@link TComplexData }
     * 
     */
    public TComplexData createTComplexData() {
        return new TComplexData();
    }

    /**
     * Create an instance of {@link TOverwriteableStruct }
     * 
     */
    public TOverwriteableStruct createTOverwriteableStruct() {
        return new TOverwriteableStruct();
    }

    /**
     * Create an instance of {@link TGlobalWriteCondition }
     * 
     */
    public TGlobalWriteCondition createTGlobalWriteCondition() {
        return new TGlobalWriteCondition();
    }

    /**
     * Create an instance of {@link TVariable }
     * 
     */
    public TVariable createTVariable() {
        return new TVariable();
    }

    /**
     * Create an instance of {@link TErrorOrigin }
     * 
     */
    public TErrorOrigin createTErrorOrigin() {
        return new TErrorOrigin();
    }

    /**
     * Create an instance of {@link TGroup }
     * 
     */
    public TGroup createTGroup() {
        return new TGroup();
    }

    /**
     * Create an instance of {@link TBool }
     * 
     */
    public TBool createTBool() {
        return new TBool();
    }

    /**
     * Create an instance of {@link TNumeric }
     * 
     */
    public TNumeric createTNumeric() {
        return new TNumeric();
    }

    /**
     * Create an instance of {@link TCompatibilityExpression.Match }
     * 
     */
    public TCompatibilityExpression.Match createTCompatibilityExpressionMatch() {
        // Creates the nested Match variant of a compatibility expression with no fields set.
        return new TCompatibilityExpression.Match();
    }

    /**
     * Create an instance of {@link TCompatibilityExpression.WildcardMatch }
     * 
     */
    public TCompatibilityExpression.WildcardMatch createTCompatibilityExpressionWildcardMatch() {
        return new TCompatibilityExpression.WildcardMatch();
    }

    /**
     * Create an instance of {@link TCompatibilityExpression.RegularExpression }
     * 
     */
    public TCompatibilityExpression.RegularExpression createTCompatibilityExpressionRegularExpression() {
        return new TCompatibilityExpression.RegularExpression();
    }

    /**
     * Create an instance of {@link TCompatibilityExpression.Range }
     * 
     */
    public TCompatibilityExpression.Range createTCompatibilityExpressionRange() {
        return new TCompatibilityExpression.Range();
    }

    /**
     * Create an instance of {@link Device.StandardsInfo.Variants.Variant.DeviceIdent }
     * 
     */
    public Device.StandardsInfo.Variants.Variant.DeviceIdent createDeviceStandardsInfoVariantsVariantDeviceIdent() 
    {
        // Returns an empty identity. Name and Version stay null even though the schema requires
        // both.
        return new Device.StandardsInfo.Variants.Variant.DeviceIdent();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TEnumX }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "EnumX", scope = TXCont.class)
    public JAXBElement<TEnumX> createTXContEnumX(TEnumX value) {
        // The scope argument ties this declaration to TXCont, so an EnumX inside TXCont resolves
        // here. An EnumX inside TXByte or TCont resolves to its own declaration.
        return new JAXBElement<TEnumX>(_TXContEnumX_QNAME, TEnumX.class, TXCont.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TBoolX }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "BoolX", scope = TXCont.class)
    public JAXBElement<TBoolX> createTXContBoolX(TBoolX value) {
        return new JAXBElement<TBoolX>(_TXContBoolX_QNAME, TBoolX.class, TXCont.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TNumericX }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "IntX", scope = TXCont.class)
    public JAXBElement<TNumericX> createTXContIntX(TNumericX value) {
        // IntX and UIntX both carry TNumericX. Only the element name tells signed from unsigned,
        // so code reading these wrappers must check getName(), not the value's type.
        return new JAXBElement<TNumericX>(_TXContIntX_QNAME, TNumericX.class, TXCont.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TNumericX }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "UIntX", scope = TXCont.class)
    public JAXBElement<TNumericX> createTXContUIntX(TNumericX value) {
        // Same content type as IntX. The UIntX QName is the only thing that marks this value as
        // unsigned.
        return new JAXBElement<TNumericX>(_TXContUIntX_QNAME, TNumericX.class, TXCont.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TCompatibilityExpression }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "SerialNumber", scope = TCompatibility.class)
    public JAXBElement<TCompatibilityExpression> createTCompatibilitySerialNumber(TCompatibilityExpression value) {
        // SerialNumber, DeviceIdentName, DeviceIdentVersion and FirmwareVersion all wrap
        // TCompatibilityExpression. The QName decides which device property the expression is
        // tested against.
        return new JAXBElement<TCompatibilityExpression>(_TCompatibilitySerialNumber_QNAME, TCompatibilityExpression.class, TCompatibility.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TCompatibilityExpression }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "DeviceIdentName", scope = TCompatibility.class)
    public JAXBElement<TCompatibilityExpression> createTCompatibilityDeviceIdentName(TCompatibilityExpression value) {
        return new JAXBElement<TCompatibilityExpression>(_TCompatibilityDeviceIdentName_QNAME, TCompatibilityExpression.class, TCompatibility.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TCompatibilityExpression }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "DeviceIdentVersion", scope = TCompatibility.class)
    public JAXBElement<TCompatibilityExpression> createTCompatibilityDeviceIdentVersion(TCompatibilityExpression value) {
        return new JAXBElement<TCompatibilityExpression>(_TCompatibilityDeviceIdentVersion_QNAME, TCompatibilityExpression.class, TCompatibility.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TCompatibilityExpression }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "FirmwareVersion", scope = TCompatibility.class)
    public JAXBElement<TCompatibilityExpression> createTCompatibilityFirmwareVersion(TCompatibilityExpression value) {
        return new JAXBElement<TCompatibilityExpression>(_TCompatibilityFirmwareVersion_QNAME, TCompatibilityExpression.class, TCompatibility.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TBoolX }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "Bool", scope = TXByte.class)
    public JAXBElement<TBoolX> createTXByteBool(TBoolX value) {
        // Inside TXByte the boolean element is named "Bool", not "BoolX", while its content is
        // still TBoolX.
        return new JAXBElement<TBoolX>(_TXByteBool_QNAME, TBoolX.class, TXByte.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TEnumX }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "EnumX", scope = TXByte.class)
    public JAXBElement<TEnumX> createTXByteEnumX(TEnumX value) {
        // Reuses the TXCont QName constant. Only the scope class differs, which is enough for JAXB
        // to keep the three EnumX declarations apart.
        return new JAXBElement<TEnumX>(_TXContEnumX_QNAME, TEnumX.class, TXByte.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TNumericX }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "IntX", scope = TXByte.class)
    public JAXBElement<TNumericX> createTXByteIntX(TNumericX value) {
        return new JAXBElement<TNumericX>(_TXContIntX_QNAME, TNumericX.class, TXByte.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TNumericX }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "UIntX", scope = TXByte.class)
    public JAXBElement<TNumericX> createTXByteUIntX(TNumericX value) {
        return new JAXBElement<TNumericX>(_TXContUIntX_QNAME, TNumericX.class, TXByte.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TEnumX }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "EnumX", scope = TCont.class)
    public JAXBElement<TEnumX> createTContEnumX(TEnumX value) {
        // Third scope for the same EnumX name. A TCont child is matched here rather than by the
        // TXCont or TXByte declarations.
        return new JAXBElement<TEnumX>(_TXContEnumX_QNAME, TEnumX.class, TCont.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TBoolX }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "BoolX", scope = TCont.class)
    public JAXBElement<TBoolX> createTContBoolX(TBoolX value) {
        return new JAXBElement<TBoolX>(_TXContBoolX_QNAME, TBoolX.class, TCont.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TNumericX }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "IntX", scope = TCont.class)
    public JAXBElement<TNumericX> createTContIntX(TNumericX value) {
        return new JAXBElement<TNumericX>(_TXContIntX_QNAME, TNumericX.class, TCont.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TNumericX }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "UIntX", scope = TCont.class)
    public JAXBElement<TNumericX> createTContUIntX(TNumericX value) {
        return new JAXBElement<TNumericX>(_TXContUIntX_QNAME, TNumericX.class, TCont.class, value);
    }

}
