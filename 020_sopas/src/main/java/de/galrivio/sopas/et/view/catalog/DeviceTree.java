/*
 * Shows a searchable, multi-select tree of catalog devices, with a select-all checkbox and a
 * notice for when no devices exist. initializeDeviceTreeMappingParser must run before loadDevices.
 * loadDevices gets a model from the mapping parser, fills it with the provider's idents and
 * rebuilds the tree. updateTree runs that rebuild through FXUtil.runLaterAndWait, and this object
 * is also handed to the DeviceModuleFilter as its IDeviceTreeUpdater. Each rebuild moves the
 * select-all bindings to the new root and applies the preselection predicates again, while
 * getSelectedDevices turns selected rows into idents.
 */
package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.etlogic.view.catalog.model.DeviceTreeMappingParser;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogCategory;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDevice;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDeviceFamily;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogItem;
import de.galrivio.sopas.etlogic.view.catalog.model.IDeviceFamilyFactory;
import de.galrivio.sopas.etlogic.view.catalog.model.IDeviceTreeModel;
import de.galrivio.sopas.etlogic.view.catalog.model.ITreeItemFactory;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.sdd.database.IIdentListProvider;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.fx.controls.notice.Notice;
import de.galrivio.sopas.one.fx.controls.searchbox.SearchBox;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * Implements IDeviceTreeUpdater so it can be passed to the DeviceModuleFilter as the object whose
 * updateTree rebuilds this tree.
 */
public class DeviceTree extends VBox implements IDeviceTreeUpdater {

   /** file name of the device tree mapping in the user app data folder. */
   private static final String DEVICE_TREE_MAPPING_FILE_NAME = "DeviceTreeMapping.xml";

   @FXML
   private SearchBox identFilter;
   @FXML
   private CheckBox selectAll;
   @FXML
   private TreeView<ICatalogItem> deviceTreeView;
   @FXML
   private Notice emptyInformation;

   /**
    * Drives managed and visible of emptyInformation through the binding made in the constructor;
    * it is set true only while m_devicesAvailable is false.
    */
   private final SimpleBooleanProperty m_noticeVisibleProperty;
   /**
    * Created once from the search box text and this tree, then given to each mapping parser built
    * by initializeDeviceTreeMappingParser.
    */
   private final DeviceModuleFilter m_deviceModuleFilter;
   /**
    * Null until loadDevices runs, and doUpdateTree does nothing while it is null.
    */
   private IDeviceTreeModel m_deviceTreeModel;
   /**
    * Passed to the model on each rebuild; selectSpecificTreeItem casts matched items to
    * CheckBoxTreeItem, so preselection needs a factory that builds those.
    */
   private ITreeItemFactory m_treeItemFactory;
   private DeviceTreeMappingParser m_deviceTreeMappingParser;
   /**
    * Checked on each rebuild; the first predicate also picks which match the view scrolls to.
    */
   private List<Predicate<Ident>> m_preselectedDevices;
   /** remembers, if any devices were available for the tree */
   private boolean m_devicesAvailable;

   /**
    * Creates the view by loading the fxml file.
    */
   public DeviceTree() {
      // Passing this as both root and controller lets the FXML fill the @FXML fields; the
      // IOException is rethrown unchecked so the constructor declares no checked exception.
      try {
         FXUtil.loadFXML(this, this);
      } catch (IOException l_ex) {
         throw new RuntimeException(l_ex);
      }
      m_noticeVisibleProperty = new SimpleBooleanProperty(false);
      // Multiple selection lets getSelectedDevices return several idents at once.
      deviceTreeView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
      m_deviceModuleFilter = new DeviceModuleFilter(identFilter.textProperty(), this);
      // The user can only toggle between checked and unchecked, but the indeterminate state still
      // follows the root through the binding in bindSelectAll.
      selectAll.setAllowIndeterminate(false);
      FXUtil.bindManagedAndVisible(m_noticeVisibleProperty, emptyInformation);
      // Enter in the search box moves to the first row of the tree, and consuming the event keeps
      // Enter from reaching later handlers.
      identFilter.addEventFilter(KeyEvent.KEY_RELEASED, new EventHandler<KeyEvent>() {
         @Override
         public void handle(KeyEvent event) {
            if (event.getCode() == KeyCode.ENTER) {
               deviceTreeView.requestFocus();
               deviceTreeView.getSelectionModel().clearSelection();
               deviceTreeView.getSelectionModel().selectFirst();
               final int l_selectedIndex = deviceTreeView.getSelectionModel().getSelectedIndex();
               // getSelectedIndex is -1 when the tree has no rows, so focus moves only when a row
               // was selected.
               if (l_selectedIndex >= 0) {
                  deviceTreeView.getFocusModel().focus(l_selectedIndex);
               } 
               event.consume();
            }
         }
      });
   }

   /**
    * Activates the default control specified by the individual implementation
    */
   void activateDefaultControl() {
      identFilter.requestFocus();
   }

   /**
    * Sets the empty balloon content
    * 
    * @param balloonContent
    *           the new content balloon content
    * @param visibilityProperty
    *           the property controlling whether the notice may be shown
    */
   public void setNoticeContent(Node balloonContent, final BooleanProperty visibilityProperty) {
      emptyInformation.setContent(balloonContent);
      // The notice shows only when the caller allows it and no idents were loaded; for example,
      // visibility true with zero idents gives true, and with any ident gives false.
      m_noticeVisibleProperty.setValue(visibilityProperty.getValue() && !m_devicesAvailable);
      // Each later change applies the same rule on the FX thread, reading m_devicesAvailable as it
      // is at that moment.
      visibilityProperty.addListener(new ChangeListener<Boolean>() {
         @Override
         public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, final Boolean newValue) {
            FXUtil.runLaterAndWait(() -> m_noticeVisibleProperty.setValue(newValue && !m_devicesAvailable));
         }
      });
   }

   /**
    * Hides the notice.
    */
   public void hideNotice() {
      FXUtil.runLaterAndWait(() -> {
         m_noticeVisibleProperty.setValue(false);
      });
   }

   /**
    * Shows the notice, if no devices are available.
    */
   public void updateNoticeVisibility() {
      // Unlike setNoticeContent, this ignores the caller's visibility property and looks only at
      // device availability.
      FXUtil.runLaterAndWait(() -> {
         m_noticeVisibleProperty.setValue(!m_devicesAvailable);
      });
   }

   /**
    * The xml configuration file for displaying the tree
    * 
    * @return DeviceTreeMapping.xml
    */
   private File deviceTreeMappingFile() {
      return new File(ETFolders.getUserAppDataFolder(), DEVICE_TREE_MAPPING_FILE_NAME);
   }

   /**
    * Rebuilds the tree from scratch using the {@link ITreeItemFactory} ITreeItemFactory which has been set via
    * {@link #setTreeItemFactory(ITreeItemFactory)}.
    */
   @Override
   public void updateTree() {
      FXUtil.runLaterAndWait(this::doUpdateTree);
   }

   /**
    * Does the mechanism for updating the tree view.
    */
   private void doUpdateTree() {
      // No rebuild happens before loadDevices has created a model or while the tree is hidden, so
      // another updateTree call is needed to catch up.
      if (m_deviceTreeModel != null && deviceTreeView.isVisible()) {
         // Select-all must be detached from the old root before the root is replaced, or it would
         // stay tied to both roots.
         unbindSelectAll();
         TreeItem<ICatalogItem> l_newRoot = m_deviceTreeModel.toTreeItem(m_treeItemFactory);
         // A root without children is not shown, which leaves the tree empty, but select-all is
         // still bound to that hidden root below.
         deviceTreeView.setRoot(l_newRoot.getChildren().isEmpty() ? null : l_newRoot);
         // Drops row selection left over from the previous root.
         deviceTreeView.getSelectionModel().clearSelection();
         bindSelectAll(l_newRoot);
         // select the starting devices
         if (m_preselectedDevices != null && !m_preselectedDevices.isEmpty()) {
            selectSpecificTreeItem(m_preselectedDevices);
         }
      }
   }

   /**
    * Detaches select-all from the displayed root; a plain TreeItem root has no check state and is
    * skipped.
    */
   private void unbindSelectAll() {
      TreeItem<ICatalogItem> l_root = deviceTreeView.getRoot();
      if (l_root instanceof CheckBoxTreeItem) {
         selectAll.indeterminateProperty().unbindBidirectional(((CheckBoxTreeItem<ICatalogItem>) l_root).indeterminateProperty());
         selectAll.selectedProperty().unbindBidirectional(((CheckBoxTreeItem<ICatalogItem>) l_root).selectedProperty());
      }
   }

   /**
    * Ties select-all to the root's check state in both directions, so checking it checks the root
    * and, through CheckBoxTreeItem, its descendants; a non-checkbox root hides select-all instead.
    */
   private void bindSelectAll(TreeItem<ICatalogItem> newRoot) {
      if (newRoot instanceof CheckBoxTreeItem) {
         CheckBoxTreeItem<ICatalogItem> l_root = (CheckBoxTreeItem<ICatalogItem>) newRoot;
         selectAll.selectedProperty().bindBidirectional(l_root.selectedProperty());
         selectAll.indeterminateProperty().bindBidirectional(l_root.indeterminateProperty());
      }
      FXUtil.setManagedAndVisible(selectAll, newRoot instanceof CheckBoxTreeItem);
   }

   public void setCellFactory(Callback<TreeView<ICatalogItem>, TreeCell<ICatalogItem>> cellFactory) {
      deviceTreeView.setCellFactory(cellFactory);
   }

   public void setTreeItemFactory(ITreeItemFactory treeItemFactory) {
      this.m_treeItemFactory = treeItemFactory;
   }

   /**
    * Same as passing showHidden as false.
    */
   public void initializeDeviceTreeMappingParser(IDeviceFamilyFactory familyFactory) {
      initializeDeviceTreeMappingParser(familyFactory, false);
   }

   /**
    * Must run before loadDevices; calling it again replaces the parser but leaves the current
    * model in place.
    */
   public void initializeDeviceTreeMappingParser(IDeviceFamilyFactory familyFactory, boolean showHidden) {
      m_deviceTreeMappingParser = new DeviceTreeMappingParser(deviceTreeMappingFile(), m_deviceModuleFilter, familyFactory, showHidden);
   }

   /**
    * initializes the device tree with the available devices.
    * 
    * @param deviceDatabase
    *           the provider of the available idents
    */
   public void loadDevices(IIdentListProvider deviceDatabase) {
      // Enforces the required order of initialization.
      if (m_deviceTreeMappingParser == null) {
         throw new NullPointerException("DeviceTreeMappingParser not initialized");
      }
      // A model is requested from the parser on each call and replaces the previous one.
      m_deviceTreeModel = m_deviceTreeMappingParser.createDeviceTreeModel();
      List<Ident> l_availableModules = deviceDatabase.getAvailableIdents();
      // An empty ident list marks the catalog as empty and shows the notice, whatever visibility
      // property was given to setNoticeContent.
      m_devicesAvailable = !l_availableModules.isEmpty();
      m_noticeVisibleProperty.setValue(!m_devicesAvailable);
      m_deviceTreeModel.addAll(l_availableModules);
      updateTree();
   }

   public MultipleSelectionModel<TreeItem<ICatalogItem>> getSelectionModel() {
      return deviceTreeView.getSelectionModel();
   }

   public List<Ident> getSelectedDevices() {
      return getSelectedDevices(false);
   }

   /**
    * A selected device gives its ident, a family gives its newest ident, and a category gives,
    * only with includeAll, every device leaf beneath it. Idents are not de-duplicated: with
    * includeAll, selecting a category and one of its devices lists that device twice.
    */
   public List<Ident> getSelectedDevices(boolean includeAll) {
      List<Ident> l_selectedDevices = new ArrayList<>();
      for (TreeItem<ICatalogItem> l_item : deviceTreeView.getSelectionModel().getSelectedItems()) {
         if (l_item.getValue() instanceof ICatalogDevice) {
            ICatalogDevice l_catalogDevice = (ICatalogDevice) l_item.getValue();
            l_selectedDevices.add(l_catalogDevice.getIdent());
         } else if (l_item.getValue() instanceof ICatalogDeviceFamily) {
            ICatalogDeviceFamily l_deviceFamily = (ICatalogDeviceFamily) l_item.getValue();
            l_selectedDevices.add(l_deviceFamily.getNewestIdent());
         } else if (l_item.getValue() instanceof ICatalogCategory) {
            if (includeAll) {
               // Collects device leaves at any depth, descending through families and
               // sub-categories.
               List<TreeItem<ICatalogItem>> l_specificTreeItems = getAllTreeItems(l_item.getChildren(), new ArrayList<>());
               for (TreeItem<ICatalogItem> l_treeItem : l_specificTreeItems) {
                  if (l_treeItem.getValue() instanceof ICatalogDevice) {
                     ICatalogDevice l_catalogDevice = (ICatalogDevice) l_treeItem.getValue();
                     l_selectedDevices.add(l_catalogDevice.getIdent());
                  } 
               }
            } 
         }
      }
      return l_selectedDevices;
   }

   public TreeItem<ICatalogItem> getRoot() {
      return deviceTreeView.getRoot();
   }

   public DeviceTreeMappingParser getDeviceTreeMappingParser() {
      return m_deviceTreeMappingParser;
   }

   public TreeView<ICatalogItem> getTreeView() {
      return deviceTreeView;
   }

   /**
    * Sets the devices which shall be selected when the tree is built, use a list</br>
    * The list allows a predicate to just test for families as well
    * 
    * @param preselectedDevice
    *           list of (maybe) predicate testing for ident
    */
   public void setPreselectedDevices(List<Predicate<Ident>> preselectedDevice) {
      // Stored and used on the next rebuild; setting it does not rebuild the tree by itself.
      this.m_preselectedDevices = preselectedDevice;
   }

   /**
    * Selects a specific ident.
    */
   private void selectSpecificTreeItem(List<Predicate<Ident>> itemsToSelect) {
      TreeItem<ICatalogItem> l_root = deviceTreeView.getRoot();
      // Matches only within the displayed tree, so nothing happens when the root was set to null
      // for having no children.
      if (l_root != null) {
         List<TreeItem<ICatalogItem>> l_foundItems = getSpecificTreeItems(l_root.getChildren(), itemsToSelect, new ArrayList<>());
         if (l_foundItems != null && !l_foundItems.isEmpty()) {
            TreeItem<ICatalogItem> l_toFocusOn = null;
            // Each match is checked through its CheckBoxTreeItem, which also updates its parent's
            // check state; a plain TreeItem here would throw ClassCastException.
            for (TreeItem<ICatalogItem> ti : l_foundItems) {
               ((CheckBoxTreeItem) ti).setSelected(true); // TODO: Here we introduce a dependency with the fact that if family is selected, ALL devices underneath get automatically selected as well
               // The last match whose ident passes the first predicate becomes the scroll target;
               // with predicates [isDevA, isFamilyB], a tree holding devA and two B devices
               // scrolls to devA.
               if (ti.getValue() instanceof ICatalogDevice && itemsToSelect.get(0).test(((ICatalogDevice) ti.getValue()).getIdent())) {
                  l_toFocusOn = ti;
               }
            }
            if (l_toFocusOn != null) {
               deviceTreeView.scrollTo(deviceTreeView.getRow(l_toFocusOn));
               // at least focus on the good installed device
            } else {
               // Without such a match, the view scrolls to the first match in tree order.
               deviceTreeView.scrollTo(deviceTreeView.getRow(l_foundItems.get(0)));
            }

         }
      }
   }

   /**
    * Depth-first search in child order that appends each device leaf matching a predicate to
    * foundDevices, once per matching predicate. Each non-null return is that same foundDevices
    * list, and null comes only from an empty subTree. Example: children [category [d1, d2], d3]
    * with predicates matching d2 and d3 give [d2, d3].
    */
   private List<TreeItem<ICatalogItem>> getSpecificTreeItems(List<TreeItem<ICatalogItem>> subTree, List<Predicate<Ident>> idents, List<TreeItem<ICatalogItem>> foundDevices) {
      for (int i = 0; i < subTree.size(); i++) {
         TreeItem<ICatalogItem> l_treeItem = subTree.get(i);
         // Only leaves are tested, so a family or category is never added itself, only its
         // matching devices.
         if (l_treeItem.isLeaf()) {
            ICatalogItem l_catItem = l_treeItem.getValue();
            if (l_catItem instanceof ICatalogDevice) {
               for (Predicate<Ident> id : idents) {
                  if (id.test(((ICatalogDevice) l_catItem).getIdent())) {
                     foundDevices.add(l_treeItem);
                  }
               }
            } 
         } else {
            List<TreeItem<ICatalogItem>> l_tempItems = getSpecificTreeItems(l_treeItem.getChildren(), idents, foundDevices);
            if (l_tempItems != null && !l_tempItems.isEmpty() && i == (subTree.size() - 1)) {
               return l_tempItems;
            } 
         }
         if (i == (subTree.size() - 1)) {
            return foundDevices;
         }
      }
      return null;
   }

   /**
    * Same traversal as getSpecificTreeItems without predicates: each ICatalogDevice leaf is
    * appended in depth-first order, and the result is foundDevices itself or null for an empty
    * subTree.
    */
   private List<TreeItem<ICatalogItem>> getAllTreeItems(List<TreeItem<ICatalogItem>> subTree, List<TreeItem<ICatalogItem>> foundDevices) {
      for (int i = 0; i < subTree.size(); i++) {
         TreeItem<ICatalogItem> l_treeItem = subTree.get(i);
         if (l_treeItem.isLeaf()) {
            ICatalogItem l_catItem = l_treeItem.getValue();
            if (l_catItem instanceof ICatalogDevice) {
               foundDevices.add(l_treeItem);
            }
         } else {
            List<TreeItem<ICatalogItem>> l_tempItems = getAllTreeItems(l_treeItem.getChildren(), foundDevices);
            if (l_tempItems != null && !l_tempItems.isEmpty() && i == (subTree.size() - 1)) {
               return l_tempItems;
            } 
         }
         if (i == (subTree.size() - 1)) {
            return foundDevices;
         }
      }
      return null;
   }
}
