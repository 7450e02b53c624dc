package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.et.view.plate.BasePlate;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;

/**
 * <p>
 * A special plate that is showed instead of a device icon if a
 * hub device is connected.
 * </p>
 */
public class HubPlaceHolderPlate extends BasePlate {

	/**
	 * Translation and terminate are no-ops; this plate keeps no position state or resources of its
	 * own.
	 */
	@Override
	public void translateToFreePosition() {
		// not used here
	}
	
	@Override
	public void translateToGridPosition() {
		// not used here
	}
	
	@Override
	public void terminate() {
		// nothing to terminate here	
	}
	
	public HubPlaceHolderPlate() {
		
		// A failed FXML load is rethrown unchecked, so construction fails instead of yielding an
		// empty plate.
		try {
			/* Load GUI */
			FXUtil.loadFXML(this, this);
			
			getStylesheets().add(
					HubPlaceHolderPlate.class.getResource("HubPlaceHolderPlate.css").toExternalForm());
		} catch (IOException p_exception) {
			
			throw new RuntimeException(p_exception); 
		}
	}
}
