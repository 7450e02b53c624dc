/*
 * Adapts a toolkit NavigationBarItem to the breadcrumb item API, forwarding id, label, tooltip and
 * disable state to that delegate while keeping its own selected flag and child list. The
 * delegate's content is built on demand by a supplier that takes the center node and, when east
 * panels are supplied, places them as tabs beside it in a split pane. Changes to the child list
 * are mirrored into the delegate's children. Each child's selection adapter is bound to the same
 * selection model as its parent, so bindSelectionAdapter and unbindSelectionAdapter act on a whole
 * subtree at once.
 */
package de.galrivio.sopas.idefix.ui.internal.navigation.breadcrumb;

import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXCallback;
import de.galrivio.sopas.idefix.ui.api.IDFXBreadCrumbItem;
import de.galrivio.sopas.idefix.ui.api.IDFXPanel;
import de.galrivio.sopas.idefix.ui.api.IDFXTabPanel;
import de.galrivio.sopas.idefix.ui.api.functionalinterfaces.IDFXPanelSupplier;
import de.galrivio.sopas.idefix.ui.api.functionalinterfaces.IDFXTabPanelSupplier;
import de.galrivio.sopas.idefix.ui.internal.navigation.SelectionAdapter;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBarItem;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.TabPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.SelectionModel;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tooltip;

/**
 * Basic item of a {@link BreadCrumbNavigation}
 */
public class BreadCrumbItem implements IDFXBreadCrumbItem {

    /**
     * Toolkit item that the navigation bar actually shows; it is handed out by getDelegate, and
     * the delegate of each child is inserted into its children.
     */
    private final NavigationBarItem m_delegate;
    /**
     * Created by the first getChildren call; its listener updateChildren is the only path by which
     * children reach the delegate tree.
     */
    private ObservableList<IDFXBreadCrumbItem> m_children;
    private BooleanProperty m_selectedProperty;
    /**
     * Set only once the content supplier has run with non-empty east panels; until then
     * setDividerPosition does nothing.
     */
    private SplitPane m_splitPane = null;

    /**
     * Ties selectedProperty to the delegate's selection in m_selectionModel; m_selectionModel is
     * null while this item is unbound.
     */
    private SelectionAdapter<NavigationBarItem> m_selectionAdapter;
    private SelectionModel<NavigationBarItem> m_selectionModel;

    /**
     * Creates a new BreadCrumbItem that shows a simple panel at its center.
     */
    public BreadCrumbItem(final String label, final IDFXPanelSupplier center, final IDFXCallback<Void, Collection<IDFXPanel>> east) {
        this(label, convertToNodeSupplier(center), east);
    }

    /**
     * Creates a new BreadCrumbItem that shows a tab panel at its center.
     */
    public BreadCrumbItem(final String label, final IDFXTabPanelSupplier center, final IDFXCallback<Void, Collection<IDFXPanel>> east) {
        this(label, convertToNodeSupplier(center), east);
    }

    /**
     * Both public constructors lead here; the center supplier is invoked only when the delegate
     * asks for its content, not at construction.
     */
    private BreadCrumbItem(final String label, final Supplier<Node> center, final IDFXCallback<Void, Collection<IDFXPanel>> east) {
        this.m_delegate = new NavigationBarItem(label, () -> {
            final Node l_center;

            // A null center yields null content, and the east callback is then never called.
            if ((l_center = center.get()) != null) {
                if (east == null) {
                    return l_center;
                } else {
                    // The east callback receives null as its argument; a null or empty result
                    // keeps the plain center node.
                    final Collection<IDFXPanel> l_eastPanels = east.call(null);
                    // check if there are any views
                    if (l_eastPanels != null && !l_eastPanels.isEmpty()) {
                        // create a tab pane and add all the views
                        final TabPanel l_eastPanel = new TabPanel("",
                                l_eastPanels.stream()
                                        .map(p -> (Panel) p.getPanel())
                                        .collect(Collectors.toList())
                                        .toArray(new Panel[0])
                        );
                        // The split pane has the center on the left and a single tab panel holding
                        // all east panels on the right; each east panel's node must be a Panel or
                        // the cast throws.
                        m_splitPane = new SplitPane(l_center, l_eastPanel);
                        m_splitPane.setStyle("-fx-background-color: white");
                        // A position of 0.7 gives the center 70 percent of the width, e.g. 700 of
                        // 1000 pixels.
                        m_splitPane.setDividerPosition(0, 0.7);
                        return m_splitPane;
                    } else {
                        return l_center;
                    }
                }
            }
            return null;
        });

        this.m_selectionAdapter = new SelectionAdapter<>(selectedProperty());
    }

    /**
     * Rebinding first unbinds the whole subtree from any earlier model, so a null model only
     * unbinds. Every child must be a BreadCrumbItem, as it is cast.
     */
    void bindSelectionAdapter(final SelectionModel<NavigationBarItem> model) {
        if (m_selectionModel != null) {
            unbindSelectionAdapter();
        }

        if (model != null) {
            m_selectionModel = model;

            m_selectionAdapter.bind(getDelegate(), m_selectionModel);
            // Children are bound to the same model recursively, so binding the top-level items
            // binds the whole tree.
            getChildren().forEach(child -> ((BreadCrumbItem) child).bindSelectionAdapter(m_selectionModel));
        }
    }

    /**
     * Does nothing if not bound; otherwise unbinds this item and then every child recursively.
     */
    void unbindSelectionAdapter() {
        if (m_selectionModel != null) {
            m_selectionAdapter.unbind();
            m_selectionModel = null;

            getChildren().forEach(child -> ((BreadCrumbItem) child).unbindSelectionAdapter());
        }
    }

    /**
     * A null supplier fails here, at construction; a supplier that later yields null leads to null
     * content.
     */
    private static Supplier<Node> convertToNodeSupplier(final IDFXPanelSupplier supplier) {
        Objects.requireNonNull(supplier, "IDFXPanelSupplier is null!");
        return () -> {
            final IDFXPanel l_center = supplier.get();
            return l_center == null ? null : l_center.getPanel();
        };
    }

    private static Supplier<Node> convertToNodeSupplier(final IDFXTabPanelSupplier supplier) {
        Objects.requireNonNull(supplier, "IDFXTabPanelSupplier is null!");

        return () -> {
            final IDFXTabPanel l_center = supplier.get();
            return l_center == null ? null : l_center.getPanel();
        };
    }

    public NavigationBarItem getDelegate() {
        return m_delegate;
    }

    @Override
    public IDFXBreadCrumbItem setId(final String id) {
        m_delegate.setId(id);
        return this;
    }

    @Override
    public String getId() {
        return m_delegate.getId();
    }

    @Override
    public ObservableList<IDFXBreadCrumbItem> getChildren() {
        // Lazy creation; hasChildren reads the field directly, so asking does not create the list.
        if (m_children == null) {
            m_children = FXCollections.observableArrayList();
            m_children.addListener(this::updateChildren);
        }
        return m_children;
    }

    @Override
    public boolean hasChildren() {
        if (m_children != null && !m_children.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public BooleanProperty selectedProperty() {
        if (m_selectedProperty == null) {
            // Created lazily; isSelected reports false without creating it.
            m_selectedProperty = new BooleanPropertyBase(false) {

                @Override
                public String getName() {
                    return "selected";
                }

                @Override
                public Object getBean() {
                    return BreadCrumbItem.this;
                }
            };
        }
        return m_selectedProperty;
    }

    @Override
    public IDFXBreadCrumbItem setSelected(final boolean value) {
        selectedProperty().set(value);
        return this;
    }

    @Override
    public boolean isSelected() {
        return m_selectedProperty == null ? false : m_selectedProperty.get();
    }

    @Override
    public BooleanProperty disabledProperty() {
        return m_delegate.disableProperty();
    }

    @Override
    public IDFXBreadCrumbItem setDisabled(final boolean value) {
        m_delegate.setDisable(value);
        return this;
    }

    @Override
    public boolean isDisabled() {
        return m_delegate.isDisabled();
    }

    @Override
    public StringProperty labelProperty() {
        return m_delegate.labelProperty();
    }

    @Override
    public IDFXBreadCrumbItem setLabel(final String label) {
        m_delegate.setLabel(label);
        return this;
    }

    @Override
    public String getLabel() {
        return m_delegate.getLabel();
    }

    @Override
    public ObjectProperty<Tooltip> tooltipProperty() {
        return m_delegate.tooltipProperty();
    }

    @Override
    public IDFXBreadCrumbItem setTooltip(final Tooltip tooltip) {
        m_delegate.setTooltip(tooltip);
        return this;
    }

    @Override
    public Tooltip getTooltip() {
        return m_delegate.getTooltip();
    }

    @Override
    public IDFXBreadCrumbItem setDividerPosition(final int dividerIndex, final double position) {
        // set divider only if there is a SplitPane.
        if (m_splitPane != null && m_splitPane.getDividers().size() > dividerIndex) {
            m_splitPane.setDividerPosition(dividerIndex, position);
        }
        return this;
    }

    @Override
    public String toString() {
        return m_delegate.toString();
    }

    /**
     * Mirrors one change of m_children into the delegate's children. All blocks of the change are
     * gathered before anything is applied, and l_insertPos ends up as the start index of the last
     * added block.
     */
    private void updateChildren(final ListChangeListener.Change<? extends IDFXBreadCrumbItem> change) {
        final List<IDFXBreadCrumbItem> l_added = new ArrayList<>();
        final List<IDFXBreadCrumbItem> l_removed = new ArrayList<>();
        int l_insertPos = -1;

        while (change.next()) {
            if (change.wasRemoved()) {
                l_removed.addAll(change.getRemoved());
            }
            if (change.wasAdded()) {
                l_added.addAll(change.getAddedSubList());
                l_insertPos = change.getFrom();
            }
        }

        // items could have been removed while the same items are getting
        // added. We don't know if this is a delete or a move, so we
        // assume a move and don't perform any deletes in that case.
        l_removed.removeAll(l_added);

        // remove all selection adapters from removed items
        l_removed.forEach(item -> ((BreadCrumbItem) item).unbindSelectionAdapter());

        //remove items from tree
        l_removed.forEach(item -> m_delegate.getChildren().remove(((BreadCrumbItem) item).getDelegate()));

        // add all new added items
        for (final IDFXBreadCrumbItem l_item : l_added) {
            // A null selection model here leaves the new child unbound until this item itself gets
            // bound.
            // A kept child is still in the tree; it is put in place by the sort below.
            if (!m_delegate.getChildren().contains(((BreadCrumbItem) l_item).getDelegate())) {
                // Example: adding C at index 1 to [A, B] gives a start of 1, so C's delegate is
                // inserted at 1 and the delegate becomes [A, C, B].
                m_delegate.getChildren().add(l_insertPos, ((BreadCrumbItem) l_item).getDelegate());
            }
            ((BreadCrumbItem) l_item).bindSelectionAdapter(m_selectionModel);

            // The position also advances for a kept child, so later new items from the same change
            // land after it.
            l_insertPos++;
        }

        // A sort, or a set-all that keeps children, leaves the delegate in another order. It is
        // sorted in one permutation, so no child leaves the tree and the selection stays.
        final List<NavigationBarItem> l_order = m_children.stream()
                .map(item -> ((BreadCrumbItem) item).getDelegate())
                .collect(Collectors.toList());
        // Example: setAll from [A, B] to [B, A] reports both items as removed and added, so
        // nothing is deleted or inserted, and this sort turns the delegate from [A, B] into [B,
        // A].
        if (!m_delegate.getChildren().equals(l_order)) {
            FXCollections.sort(m_delegate.getChildren(), Comparator.comparingInt(l_order::indexOf));
        }
    }
}
