/*
 * Modal dialog that loads every AssetHub tree with all of its assets into a TreeView and writes
 * the user's single selection into the shared SelectAssetDialogModel. createContent loads the FXML
 * and ties the selection to both the model and the dialog's validProperty. loadData fetches the
 * root trees and builds the whole hierarchy eagerly; when no trees exist, the view is hidden and a
 * hint is shown instead. getResult returns the same model instance the caller passed in.
 */
package de.galrivio.sopas.et.cloud.assethub;

import de.galrivio.sopas.etlogic.cloud.assethub.SelectAssetDialogModel;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAsset;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAssetHub;
import de.galrivio.sopas.one.cloudservices.api.assethub.ITree;
import de.galrivio.sopas.one.cloudservices.api.error.CloudException;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.resources.ResourceDriver;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.stage.Window;

public class SelectAssetDialog extends Dialog {

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SelectAssetDialog.class);

	private final SelectAssetDialogModel m_model;

	/**
	 * Root node which is "invisible". The root nodes of the retrieved asset tree structure are added as children to this root node.
	 */
	private TreeItem<Object> m_treeRootNode;

	@FXML
	Label labelSubtitle;

	@FXML
	TreeView<Object> assetTreeView;

	private IAssetHub m_assethubClient;

	public SelectAssetDialog(Window owner, SelectAssetDialogModel model, IAssetHub client) {
		super(owner, true, true, RES.getString("selectasset.dialog.title"), RES.getString("selectasset.dialog.titlebar"), 650, 550, 650, 550);
		this.m_treeRootNode = new TreeItem<>();
		this.m_assethubClient = client;
		this.m_model = model;
	}

	@Override
	protected Node createContent() {
		Node l_content = null;
		try {
			l_content = (Node) FXUtil.loadFXML(this).getRoot();
		} catch (IOException e) {
			throw new RuntimeException("Cannot create SelectAsset dialog", e);
		}

		assetTreeView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		// The model is updated on every selection change, including a change to null, rather than
		// only when OK is pressed.
		assetTreeView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> m_model.setSelectedItem(newValue));
		// The dialog counts as valid only while an item is selected; if no trees load, nothing can
		// be selected, so it never becomes valid.
		validProperty().bind(assetTreeView.getSelectionModel().selectedItemProperty().isNotNull());
		return l_content;

	}

	@Override
	protected void loadData() {
		initAssetTree();
	}

	private void initAssetTree() {
		try {
			List<ITree> l_roots = m_assethubClient.getAvailableTrees();

			// With no trees the method returns before setting the cell factory and root, leaving
			// the hidden view empty.
			if (l_roots.isEmpty()) {
				showNoTreesHint();
				return;
			}

			// Each root tree becomes a child of the hidden root node, and its full subtree is
			// fetched right away, one getChildren call per node, before the view gets its root.
			for (ITree t : l_roots) {
				TreeItem<Object> l_treeItem = new TreeItem<Object>(t);
				m_treeRootNode.getChildren().add(l_treeItem);
				createChildren(l_treeItem);
			}
			m_treeRootNode.setExpanded(true);
			assetTreeView.setCellFactory(new AssetTreeCellFactory());
			assetTreeView.setRoot(m_treeRootNode);
			// The hidden root has a null value, so only the trees appear at the top level.
			assetTreeView.setShowRoot(false);
		} catch (CloudException e) {
			// A CloudException from getAvailableTrees is rethrown unchecked, so a failed fetch
			// aborts loading the dialog's data.
			throw new RuntimeException("Could not get available trees from AssetHub", e);
		}
	}

	private void showNoTreesHint() {
		assetTreeView.setVisible(false);
		labelSubtitle.setText(RES.getString("selectasset.dialog.message"));
	}

	/**
	 * Recurses depth-first, so the recursion is as deep as the asset hierarchy. An item of neither
	 * type gets no children, and a null or empty child list ends that branch.
	 */
	private void createChildren(TreeItem<Object> parentItem) {
		Object l_item = parentItem.getValue();

		List<IAsset> l_children = null;
		try {
			if (l_item instanceof ITree) {
				ITree l_tree = (ITree) l_item;
				l_children = m_assethubClient.getChildren(l_tree);
			}
			if (l_item instanceof IAsset) {
				IAsset l_asset = (IAsset) l_item;
				l_children = m_assethubClient.getChildren(l_asset);
			}
		} catch (CloudException e) {
			throw new RuntimeException("Couldn't fetch children from AssetHub", e);
		}
		if (l_children == null || l_children.isEmpty()) {
			return;
		}

		List<TreeItem<Object>> l_itemChildren = l_children.stream().map(a -> new TreeItem<Object>(a)).collect(Collectors.toList());
		parentItem.getChildren().addAll(l_itemChildren);

		// Children are attached to the parent before recursing, so each new TreeItem is already in
		// the tree when its own children are fetched.
		l_itemChildren.forEach(item -> createChildren(item));

	}

	public SelectAssetDialogModel getResult() {
		return m_model;
	}

}
