package de.galrivio.sopas.etlogic.cloud.assethub;

/**
 * Wrap the feedback data of the asset tree dialog.
 * 
 */
public interface ICollectSelectAssetDialogCallback
{
	
	/**
	 * Returns the selection collected from the asset tree dialog.
	 */
	SelectAssetDialogModel handleSelectAssetData();

}
