package de.galrivio.sopas.etlogic.cloud.assethub;

import de.galrivio.sopas.one.cloudservices.api.assethub.IAsset;
import de.galrivio.sopas.one.cloudservices.api.assethub.ITree;

import java.util.Objects;
import java.util.UUID;

import javafx.scene.control.TreeItem;

/**
 * Contains the needed information from the select asset dialog.
 * 
 */
public class SelectAssetDialogModel
{
	
	/** The selected item from the tree dialog. Could be null. */
	private TreeItem<Object> m_selected;
	
	/** The UUID of a selected system or device in format of an UUID. */
	private UUID m_selectedUuid;
	
	/**
	 * Select a tree item and get value from it.
	 * @param item
	 * 		the new tree item.
	 */
	public void setSelectedItem(final TreeItem<Object> item)
	{
		// A null item is rejected, so the selected item is null only before the first call.
		Objects.requireNonNull(item);
		m_selected = item;
		
		Object l_value = item.getValue();
		// For a value that is neither IAsset nor ITree, the UUID from the previous selection is
		// kept and may not belong to the current item.
		if (l_value instanceof IAsset)
		{
			IAsset l_asset = (IAsset)l_value;
			m_selectedUuid = l_asset.getUuid();
		}
		else if (l_value instanceof ITree)
		{
			ITree l_tree = (ITree)l_value;
			m_selectedUuid = l_tree.getUuid();
		}
	}

	
	/**
	 * @return the selected item from the tree dialog. Could be null.
	 */
	public TreeItem<Object> getSelectedItem()
	{
		return m_selected;
	}
	
	
	/**
	 * @return the UUID of a selected system or device in format of an UUID.
	 */
	public UUID getSelectedUuid()
	{
		return m_selectedUuid;
	}
	
}
