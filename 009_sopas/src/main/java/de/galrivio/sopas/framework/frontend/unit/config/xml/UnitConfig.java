package de.galrivio.sopas.framework.frontend.unit.config.xml;

/**
 * This class holds all String constants being used by the unit configuration
 * XML file, most of all the node and attribute names.
 */
final class UnitConfig {
  /** The unit config root node. */
  public static final String NODE_UNITCONFIG = "UnitsAndFormats";

  /** The unit config formats node. */
  public static final String NODE_FORMATS = "Formats";
  /** The unit config ident attribute. */
  public static final String ATTR_IDENT = "Ident";
  /** The unit config decimal format node. */
  public static final String NODE_DECIMALFORMAT = "DecimalFormat";
  /** The unit config format attribute. */
  public static final String ATTR_FORMAT = "Format";
  /** The unit config hex format node. */
  public static final String NODE_HEXFORMAT = "HexFormat";
  /** The unit config adjustable base format node. */
  public static final String NODE_ADJUSTABLEBASEFORMAT = "AdjustableBaseFormat";
  /** The unit config decimals attribute. */
  public static final String ATTR_DECIMALS = "Decimals";
  /** The unit config base attribute. */
  public static final String ATTR_BASE = "Base";
  /** The unit config custom format node. */
  public static final String NODE_CUSTOMFORMAT = "CustomFormat";
  /** The unit config bean attribute. */
  public static final String ATTR_BEAN = "Bean";

  /** The unit config units node. */
  public static final String NODE_UNITS = "Units";
  /** The unit config unit system node. */
  public static final String NODE_UNITSYSTEMS = "UnitSystems";
  /** The unit config default flag attribute. */
  public static final String ATTR_DEFAULT = "Default";
  /** The unit config unit system reference node. */
  public static final String NODE_UNITSYSTEM = "UnitSystem";
  /** The unit config unit system name attribute. */
  public static final String ATTR_UNITSYSTEM = "UnitSystem";
  /** The unit config name attribute. */
  public static final String ATTR_NAME = "Name";
  /** The unit config constant unit node. */
  public static final String NODE_CONSTANTUNIT = "ConstantUnit";
  /** The unit config label key attribute. */
  public static final String ATTR_LABEL = "Label";
  /** The unit config linear unit node. */
  public static final String NODE_LINEARUNIT = "LinearUnit";
  /** The unit config factor attribute. */
  public static final String ATTR_FACTOR = "Factor";
  /** The unit config offset attribute. */
  public static final String ATTR_OFFSET = "Offset";
  /** The unit config custom unit node. */
  public static final String NODE_CUSTOMUNIT = "CustomUnit";
  /** The unit config unit selector node. */
  public static final String NODE_UNITSELECTOR = "UnitSelector";
  /** The unit config default unit node. */
  public static final String NODE_DEFAULTUNIT = "DefaultUnit";
  /** The unit config unit reference attribute. */
  public static final String ATTR_UNIT = "Unit";

  /**
   * No Constructor, this class holds only constants.
   */
  private UnitConfig() {
    // Nothing to do.
  }
}
