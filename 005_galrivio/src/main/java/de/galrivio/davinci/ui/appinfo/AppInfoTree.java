/*
 * Shows application info entries from an accessor as a JavaFX tree whose root is hidden, so each
 * AppInfo appears as a top-level row. Each row's children are either its detailed-info pairs as
 * "key: value" strings or, when there is no detailed info, its name, status and additional info.
 * Data arrives two ways: a listener on the accessor's property calls setItems on every change, and
 * refresh fetches the map in the background through AsyncUtils. Both paths rebuild the shared
 * infos list and then replace the root's children with it. The cell factory turns each item value
 * into text through getText and into an icon through IconProvider.
 */
package de.galrivio.davinci.ui.appinfo;

import de.galrivio.davinci.com.appinfo.AppInfo;
import de.galrivio.davinci.com.appinfo.IAppInfoAccessor;
import de.galrivio.davinci.ui.AsyncUtils;
import de.galrivio.davinci.ui.appinfo.utils.IconProvider;
import de.galrivio.davinci.ui.treeview.TreeCellBuilder;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

public class AppInfoTree {
	private TreeView<Object> appInfoTree = new TreeView<Object>();
	private IAppInfoAccessor _accessor;
	private ChangeListener<Map<String, AppInfo>> _infoChangedListener;
	/**
	 * Scratch list that setItems and refresh both clear and refill before copying it into the
	 * root's children with setAll.
	 */
	private ObservableList<TreeItem<Object>> infos = FXCollections.observableArrayList();
	

	public AppInfoTree(IAppInfoAccessor accessor){
		_accessor = accessor;
		
		appInfoTree.setShowRoot(false);
		
		// The hidden root still has to be expanded, or its children, the visible app rows, would
		// not be shown.
		root.setExpanded(true);
		
		TreeCellBuilder<Object> builder = new TreeCellBuilder<Object>();
		Callback<TreeView<Object>, TreeCell<Object>> cellFactory = builder
				.setTextGetter(AppInfoTree::getText)
				.setGraphicGetter(IconProvider::getIcon)
				.build();
		appInfoTree.setCellFactory(cellFactory);
		
		appInfoTree.setRoot(root);
		// Kept in a field so that setAccessor can remove this same listener instance from the old
		// accessor.
		_infoChangedListener = (obs, oldValue, newValue) -> {
			setItems(newValue);
		};
		
		_accessor.getAppInfoProperty().addListener(_infoChangedListener);
		
		
		// A ChangeListener reports only later changes, so the current map is loaded once here.
		refresh();
		
	}
	
	/**
	 * A null map is ignored and the tree stays as it was. For example, an AppInfo whose detailed
	 * info is {"pid"="42"} gets a single child reading "pid: 42".
	 */
	private void setItems(Map<String, AppInfo> appInfos){
		if ( appInfos != null){
			Iterator<Entry<String, AppInfo>> iter = appInfos.entrySet().iterator();
			infos.clear();
			while (iter.hasNext()) {
				AppInfo appInfo = iter.next().getValue();
				
				TreeItem<Object> item = new TreeItem<>(appInfo);
				if ( appInfo.getDetailedInfo() != null){
					for (Entry<String, String> detail : appInfo.getDetailedInfo().entrySet()){
						item.getChildren().add(new TreeItem<Object>(detail.getKey() + ": " + detail.getValue()));
					}
				} else {
					item.getChildren().add(new TreeItem<Object>(appInfo.getName()));
					item.getChildren().add(new TreeItem<Object>(appInfo.getStatus()));
					item.getChildren().add(new TreeItem<Object>(appInfo.getAdditionalInfo()));
				}
				
				infos.add(item);
			}
			// The listener runs on whatever thread set the property, so the change to the visible
			// tree is posted to the FX thread.
			Platform.runLater(() -> root.getChildren().setAll(infos));
		}
	}
	
	public Node getContent(){
		return appInfoTree;
	}

	/**
	 * Moves the listener from the old accessor to the new one, then reloads so the tree shows the
	 * new accessor's data at once.
	 */
	public void setAccessor(IAppInfoAccessor acc) {
		_accessor.getAppInfoProperty().removeListener(_infoChangedListener);
		
		_accessor = acc;
		
		_accessor.getAppInfoProperty().addListener(_infoChangedListener);
		
		refresh();
	}
	
	/**
	 * An AppInfo is shown by its name and a String as itself; any other value, null included, gets
	 * empty text.
	 */
	private static String getText(Object info) {
		String result = "";
		if (info instanceof AppInfo){
			result = ((AppInfo)info).getName();
		} else if (info instanceof String){
			result  = (String) info;
		}
		return result;
	}
	
	public void refresh(){
		// When the fetched map is null, infos is not cleared, so the setAll below puts back the
		// entries from the last load.
		AsyncUtils.doAsync(() -> _accessor.getAppInfo()).thenAccept(appInfos -> {
			if (appInfos != null) {
				Iterator<Entry<String, AppInfo>> iter = appInfos.entrySet().iterator();
				infos.clear();
				while (iter.hasNext()) {
					AppInfo appInfo = iter.next().getValue();
					
					TreeItem<Object> item = new TreeItem<>(appInfo);
					if ( appInfo.getDetailedInfo() != null){
						for (Entry<String, String> detail : appInfo.getDetailedInfo().entrySet()){
							item.getChildren().add(new TreeItem<Object>(detail.getKey() + ": " + detail.getValue()));
						}
					} else {
						item.getChildren().add(new TreeItem<Object>(appInfo.getName()));
						item.getChildren().add(new TreeItem<Object>(appInfo.getStatus()));
						item.getChildren().add(new TreeItem<Object>(appInfo.getAdditionalInfo()));
					}
					
					infos.add(item);
				}
			}
			root.getChildren().setAll(infos);
		});
	}


	/**
	 * Declared last but initialized before the constructor body runs, so the constructor can
	 * already use it.
	 */
	TreeItem<Object> root = new TreeItem<Object>("ROOT");
}
