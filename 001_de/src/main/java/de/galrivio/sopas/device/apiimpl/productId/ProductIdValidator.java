/*
 * Validates a product ID string through the native Validate call at a chosen precision. It builds
 * a DAProductId from the parsed string, the returned state and any derivation messages.
 */
package de.galrivio.sopas.device.apiimpl.productId;

import de.galrivio.sopas.device.api.DAProductId;
import de.galrivio.sopas.device.api.DAProductIdSource;
import de.galrivio.sopas.device.api.DAProductIdState;

public class ProductIdValidator
{
  private static IProductIdUtilities ms_productIdUtilities = ProductIdUtilitiesSingleton.getInstance();

  public DAProductId validateProductId(final String productIdStr, final IProductIdUtilities.Precision precision, final DAProductIdSource productIdSource)
  {
    IProductIdUtilities.ValidationResultNative.ByValue l_validationResult = ms_productIdUtilities.Validate(productIdStr, precision.getValue());

    DAProductId l_productID = this.mapValidationResultToProductID(l_validationResult, productIdStr, productIdSource);
    
    return l_productID;
  }

  private DAProductId mapValidationResultToProductID(IProductIdUtilities.ValidationResultNative.ByValue validationResult, final String productIDStr,
      final DAProductIdSource idSource)
  {
    final DAProductId l_productID = new DAProductId();
    // The ID is parsed from the caller's input string, not from native output; only the state and
    // message come from the native result.
    l_productID.parseProductId(productIDStr, idSource);
    l_productID.setState(DAProductIdState.fromString(validationResult.m_state));

    // Map validation derivation values to message
    final String[] l_derivationValues = validationResult.m_derivations.getStringArray(0l, validationResult.m_numDerivations);

    if (l_derivationValues.length != 0)
    {
        // Puts "," between derivations, so a and b become a","b; no outer quotes are added.
        final String l_joinedString = String.join("\",\"", l_derivationValues);

        l_productID.setMessage(l_joinedString);
    }
    
    return l_productID;
  }
}
