/*
 * Supplies a fresh AssetTreeCell for each cell the TreeView asks for; the view argument is not
 * used.
 */
package de.galrivio.sopas.et.cloud.assethub;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

public class AssetTreeCellFactory implements Callback<TreeView<Object>, TreeCell<Object>> {

	@Override
	public TreeCell<Object> call(TreeView<Object> treeView) {
		return new AssetTreeCell();
	}
}
