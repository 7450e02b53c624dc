package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;

/**
 * Factory-Klasse zum Erzeugen von ItemIdetnifiern
 */
final class ItemIdentifierFactory
{
  /**
   * Neuen ItemIdentifier erzeugen oder eine IllegalArgumentException werfen
   * @param itemName Parametername
   * @param hashValueIndex hashValue-Index
   * @param communicationName Kommunikationsname
   * @return ItemIdentifier
   */
  static ItemIdentifier safeCreate(final String itemName, final int hashValueIndex, final String communicationName) {
    // A non-null communication name always wins over the item name. The item name is only the
    // fallback.
    String l_name = communicationName != null ? communicationName : itemName;
    if (l_name == null) {
      throw new IllegalArgumentException("At least an itemName or communicationName must be given");
    }
    ItemIdentifier l_itemIdentifier;
    // A negative index means no hash-value index. 0 is a valid index and takes the indexed
    // variant.
    if (hashValueIndex >= 0) {
      l_itemIdentifier = ItemIdentifier.createInstance(hashValueIndex, l_name);
    } else {
      l_itemIdentifier = ItemIdentifier.createInstance(l_name);
    }
    return l_itemIdentifier;
  }
}
