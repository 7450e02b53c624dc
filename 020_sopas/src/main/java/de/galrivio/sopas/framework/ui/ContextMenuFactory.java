/*
 * Builds context menu items for parameter controls. The default menu has text-editing items when
 * the anchor is a text input, then a separator, a parameter info item, an add-to-datalogger item
 * and a share-parameter item. The datalogger and share items pass item names to the window context
 * given at construction. The info item depends on the value class: numeric values show their
 * range, others show only the default value.
 */
package de.galrivio.sopas.framework.ui;

import de.galrivio.sopas.et.view.device.items.ItemInfo;
import de.galrivio.sopas.et.view.device.items.ItemInfoDialog;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNumberDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXValueDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyValue;
import de.galrivio.sopas.idefix.ui.api.IDFXContextMenu;
import de.galrivio.sopas.idefix.ui.api.IDFXContextMenuFactory;
import de.galrivio.sopas.idefix.ui.api.IDFXWindowContext;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Control;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextInputControl;

import javax.annotation.Nonnull;

/**
 * Implementation of the context menu factory.
 */
public class ContextMenuFactory implements IDFXContextMenuFactory {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ContextMenuFactory.class);

    /**
     * Receives the add-to-datalogger and share-parameter callbacks from the items this factory
     * builds.
     */
    private final IDFXWindowContext<?> m_windowContext;

    /**
     * Create a factory that uses the given window context.
     *
     * @param windowContext
     */
    public ContextMenuFactory(IDFXWindowContext<?> windowContext) {
        m_windowContext = windowContext;
    }

    public IDFXContextMenu createDefaultContextMenu(Control anchor, IDFXReadOnlyValue<?> value) {

        /* Check and add TextInputControl items */
        List<MenuItem> l_items = new ArrayList<>();
        // Only text input anchors get undo, redo, cut, copy, paste, delete and select all items.
        if (anchor instanceof TextInputControl) {
            l_items.addAll(createTextInputControlItems((TextInputControl) anchor));
        }

        // A separator is added only after the editing items, so for other anchors the menu starts
        // directly with the info item.
        if (!l_items.isEmpty()) {
            l_items.add(new SeparatorMenuItem());
        }

        /* Add the default menu */
        l_items.add(createParameterInfoItem(anchor, value.getDescriptor()));
        l_items.add(createAddToDataloggerItem(Collections.singleton(value)));
        l_items.add(createShareParameterItem(value));

        /* Create the menu */
        return new ContextMenuImpl(l_items);
    }

    public MenuItem createAddToDataloggerItem(@Nonnull final Collection<IDFXReadOnlyValue<?>> values) {

        /* Check if we actually got values */
        if (values == null) {
            throw new NullPointerException("The parameter list must not be null");
        }

        if (values.size() == 0) {
            throw new IllegalArgumentException("The parameter list must not be empty");
        }

        /* Add to datalogger */
        MenuItem l_addToDataloggerItem = new MenuItem(RES.getString("ContextMenuFactory.menuitem.addtodatalogger"));
        // The item names are gathered when the item is clicked, not when it is created, from the
        // captured collection. The HashSet drops duplicates: two values that both name item "x"
        // send one "x".
        l_addToDataloggerItem.setOnAction(event -> {

            /* Get all item names for the callback */
            Collection<String> l_itemNames = new HashSet<>();
            for (IDFXReadOnlyValue<?> l_value : values) {
                String l_itemName = l_value.getDescriptor().getItemName();
                l_itemNames.add(l_itemName);
            }

            /* Execute the callback */
            m_windowContext.addItemsToDataLogger(l_itemNames);
        });

        return l_addToDataloggerItem;

    }

    /**
     * The item name is read once when the menu item is created, and each click shares that same
     * name.
     */
    public MenuItem createShareParameterItem(IDFXReadOnlyValue<?> value) {

        /* Get the item */
        final String l_itemName = value.getDescriptor().getItemName();

        /* Create and return MenuItem */
        MenuItem l_menuItem = new MenuItem(RES.getString("ContextMenuFactory.menuitem.shareparametervalue"));
        // This is the only item built here that gets a fixed id.
        l_menuItem.setId("shareParameter");
        l_menuItem.setOnAction(event -> {
            m_windowContext.shareParameterValue(l_itemName);
        });

        return l_menuItem;
    }

    @SuppressWarnings("unchecked")
    private static MenuItem createParameterInfoItem(Control anchor, IDFXValueDescriptor<?> descriptor) {

        Class<?> l_clazz = descriptor.getValueClass();

        // Integer, Double and any other Number subclass take the number branch. The cast on the
        // next line relies on numeric descriptors being IDFXNumberDescriptor instances.
        if (Number.class.isAssignableFrom(l_clazz)) {
            return new NumberInfoMenuItem(anchor, (IDFXNumberDescriptor<?>) descriptor);
        } else {
            return new DefaultInfoMenuItem(anchor, descriptor);
        }
    }

    private static List<MenuItem> createTextInputControlItems(TextInputControl control) {

        ObservableList<MenuItem> l_items = FXCollections.observableArrayList();

        MenuItem l_undoItem = new MenuItem(RES.getString("ContextMenuFactory.textinputcontrol.undo"));
        // Undo is enabled only while the control reports something to undo. The binding on the
        // next line hides it on read-only controls.
        FXUtil.bindEnabled(control.undoableProperty(), l_undoItem);
        l_undoItem.visibleProperty().bind(control.editableProperty());
        l_undoItem.setOnAction(event -> control.undo());

        MenuItem l_redoItem = new MenuItem(RES.getString("ContextMenuFactory.textinputcontrol.redo"));
        FXUtil.bindEnabled(control.redoableProperty(), l_redoItem);
        l_redoItem.visibleProperty().bind(control.editableProperty());
        l_redoItem.setOnAction(event -> control.redo());

        MenuItem l_cutItem = new MenuItem(RES.getString("ContextMenuFactory.textinputcontrol.cut"));
        FXUtil.bindEnabled(control.selectedTextProperty().isNotEmpty(), l_cutItem);
        l_cutItem.visibleProperty().bind(control.editableProperty());
        l_cutItem.setOnAction(event -> control.cut());

        MenuItem l_copyItem = new MenuItem(RES.getString("ContextMenuFactory.textinputcontrol.copy"));
        // Copy has no visibility binding, so it stays visible on non-editable controls, like
        // select all.
        FXUtil.bindEnabled(control.selectedTextProperty().isNotEmpty(), l_copyItem);
        l_copyItem.setOnAction(event -> control.copy());

        MenuItem l_pasteItem = new MenuItem(RES.getString("ContextMenuFactory.textinputcontrol.paste"));
        // Paste gets no enabled binding, only the editable-based visibility.
        l_pasteItem.visibleProperty().bind(control.editableProperty());
        l_pasteItem.setOnAction(event -> control.paste());

        MenuItem l_deleteItem = new MenuItem(RES.getString("ContextMenuFactory.textinputcontrol.delete"));
        FXUtil.bindEnabled(control.selectedTextProperty().isNotEmpty(), l_deleteItem);
        l_deleteItem.visibleProperty().bind(control.editableProperty());
        // Removes exactly the current selection range.
        l_deleteItem.setOnAction(event -> control.deleteText(control.getSelection()));

        MenuItem l_separator = new SeparatorMenuItem();

        MenuItem l_selectAllItem = new MenuItem(RES.getString("ContextMenuFactory.textinputcontrol.selectAll"));
        l_selectAllItem.setOnAction(event -> control.selectAll());

        // This sets the menu order; the separator sits between delete and select all.
        l_items.setAll(l_undoItem, l_redoItem, l_cutItem, l_copyItem, l_pasteItem, l_deleteItem, l_separator, l_selectAllItem);

        return l_items;
    }

    /**
     * Info item for non-numeric values. Its text is the ItemInfo title, and clicking it opens a
     * modal detail dialog.
     */
    private static class DefaultInfoMenuItem extends MenuItem implements EventHandler<ActionEvent> {

        private final Control m_anchor;
        private final ItemInfo m_itemInfo;

        /**
         * Creates a default info menu item
         *
         * @param descriptor The descriptor for context menu items
         */
        DefaultInfoMenuItem(Control anchor, IDFXValueDescriptor<?> descriptor) {
            m_anchor = anchor;
            // String.valueOf turns a null default into the text "null" instead of throwing.
            m_itemInfo = new ItemInfo(descriptor.getItemName(), String.valueOf(descriptor.getDefaultValue()));
            setText(m_itemInfo.getTitle());
            // The item acts as its own action handler.
            setOnAction(this);
        }

        @Override
        public void handle(ActionEvent event) {
            // A new dialog is created on each click and anchored to the control that owns the
            // menu.
            ItemInfoDialog l_dialog = new ItemInfoDialog(m_anchor, m_itemInfo);
            l_dialog.showModal();
        }

    }

    /**
     * Numeric variant that also passes the descriptor's range minimum and maximum to ItemInfo as
     * strings.
     */
    private static class NumberInfoMenuItem extends MenuItem implements EventHandler<ActionEvent> {

        private final Control m_anchor;
        private final ItemInfo m_itemInfo;

        /**
         * Creates a number info menu item.
         *
         * @param descriptor The desciptor for the context menu
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        NumberInfoMenuItem(Control anchor, IDFXNumberDescriptor<?> descriptor) {
            m_anchor = anchor;
            m_itemInfo = new ItemInfo(descriptor.getItemName(),
                                      String.valueOf(descriptor.getDefaultValue()),
                                      String.valueOf(descriptor.getRange().getMin()),
                                      String.valueOf(descriptor.getRange().getMax()));
            setText(m_itemInfo.getTitle());
            setOnAction(this);
        }

        @Override
        public void handle(ActionEvent event) {
            ItemInfoDialog l_dialog = new ItemInfoDialog(m_anchor, m_itemInfo);
            l_dialog.showModal();
        }
    }

}
