/*
 * Renders tree items that are either IAsset or ITree, showing the item's name as the cell text and
 * its UUID as the cell's node id. getName and getUuid each build one supplier per type, and
 * getMethod calls only the supplier matching the item's runtime type, so each cast inside a
 * supplier runs only on a matching item.
 */
package de.galrivio.sopas.et.cloud.assethub;

import de.galrivio.sopas.one.cloudservices.api.assethub.IAsset;
import de.galrivio.sopas.one.cloudservices.api.assethub.ITree;

import java.util.function.Supplier;

import javafx.scene.control.TreeCell;

public class AssetTreeCell extends TreeCell<Object> {

	@Override
	protected void updateItem(Object item, boolean empty) {
		super.updateItem(item, empty);
		// Cells are reused for different items, so the empty branch has to reset text, graphic and
		// id; without it a recycled cell would keep the previous item's values.
		if (item != null && !empty) {
			String l_text = getName(item);
			String l_uuid = getUuid(item);
			setText(l_text);
			setGraphic(null);
			setId(l_uuid);

		} else {
			setText(null);
			setGraphic(null);
			setId("");
		}
	}

	private String getUuid(Object item) {
		Supplier<String> l_assetNameSupplier = () -> {
			IAsset l_asset = (IAsset) item;
			return l_asset.getUuid().toString();
		};
		Supplier<String> l_treeNameSupplier = () -> {
			ITree l_tree = (ITree) item;
			return l_tree.getUuid().toString();
		};
		return getMethod(item, l_assetNameSupplier, l_treeNameSupplier);
	}

	private String getName(Object item) {
		Supplier<String> l_assetNameSupplier = () -> {
			IAsset l_asset = (IAsset) item;
			return l_asset.getAssetName();
		};
		Supplier<String> l_treeNameSupplier = () -> {
			ITree l_tree = (ITree) item;
			return l_tree.getName();
		};
		return getMethod(item, l_assetNameSupplier, l_treeNameSupplier);
	}

	private <T> T getMethod(Object item, Supplier<T> methodIfIAsset, Supplier<T> methodIfITree) {
		if (item instanceof IAsset) {
			return methodIfIAsset.get();
		} else if (item instanceof ITree) {
			return methodIfITree.get();
		} else {
			// A non-null item that is neither type makes updateItem throw.
			throw new IllegalArgumentException("item needs to be of type IAsset or ITree");
		}
	}

}
