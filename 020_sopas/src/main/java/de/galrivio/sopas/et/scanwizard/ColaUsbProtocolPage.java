package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaUsbComponent;

/**
 * This specific page of the wizard lets the user select the CoLa protocol version.
 * 
 * 
 */
public final class ColaUsbProtocolPage extends ColaProtocolPage
{
   
   /**
    * @param p_scanWizardModel
    *        is the model of the scanwizard
    */
   protected ColaUsbProtocolPage( final ScanWizardModel p_scanWizardModel )
   {
      super( p_scanWizardModel );
   }

   @Override
   void bind()
   {
      // Looks up the USB component; only its ColaComponent properties are used here.
      final ColaComponent l_component =
            getModel().getCommunicationComponent( ColaUsbComponent.class );
      useCola.selectedProperty().bindBidirectional( l_component.useColaProperty() );
      useCola2.selectedProperty().bindBidirectional( l_component.useCola2Property() );
      skipProperty().bind( l_component.selectedProperty().not() );

      // Valid only while at least one of CoLa and CoLa2 is checked, so both cannot be left off at
      // once.
      validProperty().bind( useCola.selectedProperty().or( useCola2.selectedProperty() ) );
   }

}
