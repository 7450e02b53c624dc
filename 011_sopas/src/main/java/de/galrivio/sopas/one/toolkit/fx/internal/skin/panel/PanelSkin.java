package de.galrivio.sopas.one.toolkit.fx.internal.skin.panel;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.TitledPanel;

import javafx.beans.binding.Bindings;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.control.SkinBase;

/**
 * Skin for a Panel: stacks the title, separator, toolbar, view stack and details panel vertically
 * in one container.
 */
public class PanelSkin extends SkinBase<Panel> {

    private final VBox m_container;

    private final Label m_title;

    private final Separator m_separator;

    private final PanelToolBar m_toolBar;

    private final HBox m_viewStack;

    private TitledPanel m_detailsPanel = null;

    /**
     * Creates the skin for the given panel
     */
    public PanelSkin(Panel control, String id) {
	// This skin adds no keyboard handling.
	super(control);

	// setup container
	m_container = new VBox();
	m_container.getStyleClass().setAll("container");
	FXUtil.setAnchor(m_container, 0d);

	// title
	m_title = new Label(control.getTitle());
	m_title.getStyleClass().setAll("panel-title");
	FXUtil.bindManagedAndVisible(control.titleVisibleProperty(), m_title);

	// setup the toolbar
	m_toolBar = new PanelToolBar(control, id);
	m_toolBar.getStyleClass().setAll("panel-tool-bar");

	// separator
	m_separator = new Separator(Orientation.HORIZONTAL);
	m_separator.getStyleClass().setAll("panel-content-separator");
	// The separator shows only while the title is visible and the toolbar is hidden; a visible
	// toolbar takes its place.
	FXUtil.bindManagedAndVisible(Bindings.and(m_toolBar.visibleProperty().not(), control.titleVisibleProperty()),
		m_separator);

	// setup the view stack
	m_viewStack = new HBox(0);
	VBox.setVgrow(m_viewStack, Priority.ALWAYS);
	VBox.setMargin(m_viewStack, control.getViewMargin());

	// assemble the container
	m_container.getChildren().setAll(m_title, m_separator, m_toolBar, m_viewStack);

	// add the details node
	m_detailsPanel = TitledPanel.Builder.create(control.getDetails()).build();
	m_detailsPanel.setId(control.getId() + "-details");
	m_detailsPanel.setState(control.isDetailsExpanded() ? TitledPanel.TitledPanelState.EXPANDED
		: TitledPanel.TitledPanelState.COLLAPSED);
	// This listener and the DETAILSPANEL_STATE branch below keep the details panel state and the
	// control's detailsExpanded flag in step, in both directions.
	m_detailsPanel.stateProperty().addListener((observable, oldValue, newValue) -> {
	    control.setDetailsExpanded(TitledPanel.TitledPanelState.EXPANDED.equals(newValue));
	});
	m_detailsPanel.getSelectionModel().selectedItemProperty().addListener((observable, oldItem, newItem) -> {
	    control.setDetailsView(newItem);
	});
	m_container.getChildren().add(m_detailsPanel);

	// listen for details changes
	control.getDetails().addListener((ListChangeListener<de.galrivio.sopas.one.toolkit.fx.control.panel.IView>) change -> {
	    // A change may hold several blocks; each one is applied in turn, its added views first,
	    // then its removed ones.
	    while (change.next()) {
		change.getAddedSubList().forEach(view -> {
		    m_detailsPanel.addView(view);
		});

		change.getRemoved().forEach(view -> {
		    m_detailsPanel.removeView(view);
		});
	    }
	});

	// add the views
	for (de.galrivio.sopas.one.toolkit.fx.control.panel.IView view : control.getViews()) {
	    // The view list is read only here, so views added to the control later get no wrapper.
	    // Each view sits in its own scroll pane, which shows and takes space only while that view
	    // is selected.
	    final ScrollPane l_viewWrapper = new ScrollPane();
	    l_viewWrapper.setPadding(new Insets(0));
	    l_viewWrapper.setFitToHeight(true);
	    l_viewWrapper.setFitToWidth(true);
	    l_viewWrapper.hbarPolicyProperty().bind(view.hbarPolicyProperty());
	    l_viewWrapper.vbarPolicyProperty().bind(view.vbarPolicyProperty());
	    HBox.setHgrow(l_viewWrapper, Priority.ALWAYS);
	    l_viewWrapper.contentProperty().bind(view.contentProperty());
	    FXUtil.bindManagedAndVisible(view.selectedProperty(), l_viewWrapper);
	    m_viewStack.getChildren().add(l_viewWrapper);
	}

	// Needs the toolbar built and a non-null current view, since layoutPanel uses it without a
	// null check.
	layoutPanel();

	// listen for changes
	this.registerChangeListener(control.titleProperty(), p -> handleControlPropertyChanged("TITLE"));
	this.registerChangeListener(control.currentViewProperty(), p -> handleControlPropertyChanged("VIEW"));
	this.registerChangeListener(control.detailsViewProperty(), p -> handleControlPropertyChanged("DETAILSVIEW"));
	this.registerChangeListener(control.detailsExpandedProperty(), p -> handleControlPropertyChanged("DETAILSPANEL_STATE"));
	this.registerChangeListener(control.viewMarginProperty(), p -> handleControlPropertyChanged("VIEW_MARGIN"));

	getChildren().setAll(m_container);
    }

    public TitledPanel getDetailsPanel() {
	return m_detailsPanel;
    }

    /**
     * Handles property changes of the control's properties provided by
     * registerChangeListener
     * 
     * @param propertyName
     *            The reference string of the control's property which changed
     */
    protected void handleControlPropertyChanged(String propertyName) {
	if ("TITLE".equals(propertyName)) {
	    m_title.setText(getSkinnable().getTitle());
	} else if ("VIEW".equals(propertyName)) {
	    layoutPanel();
	} else if ("DETAILSVIEW".equals(propertyName)) {
	    m_detailsPanel.getSelectionModel().select(getSkinnable().getDetailsView());
	} else if ("DETAILSPANEL_STATE".equals(propertyName)) {
	    m_detailsPanel.setState(getSkinnable().isDetailsExpanded() ? TitledPanel.TitledPanelState.EXPANDED
		    : TitledPanel.TitledPanelState.COLLAPSED);
	} else if ("VIEW_MARGIN".equals(propertyName)) {
	    VBox.setMargin(m_viewStack, getSkinnable().getViewMargin());
	}
    }

    private void layoutPanel() {
	final Panel l_panel = getSkinnable();
	final IView l_currentView = l_panel.getCurrentView();
	// Drops the binding left by the previous view, so that view no longer drives the toolbar and
	// the flags can be set directly again.
	FXUtil.unbindManagedAndVisible(m_toolBar);
	m_toolBar.setContextMenu(l_currentView.getContextMenu());
	m_toolBar.setToolBarFunctions(l_currentView.getToolbar());

	// always show toolbar when multiple views are present
	if (l_panel.getViews().size() > 1) {
	    FXUtil.setManagedAndVisible(true, m_toolBar);
	}
	else {
	    // toolbar should be shown if toolbar or context menu is present
	    FXUtil.setManagedAndVisible(m_toolBar, isToolBarVisible(l_currentView));

	    // bind toolbar to the visibility of the view's toolbar
	    if (l_currentView.getToolbar() != null) {
		// The binding tracks only the toolbar's visible flag. Context menu changes made later are
		// not picked up until the next layoutPanel.
		FXUtil.bindManagedAndVisible(
			Bindings.createBooleanBinding(() -> isToolBarVisible(l_currentView),
				l_currentView.getToolbar().visibleProperty()),
			m_toolBar);
	    }
	}
    }

    /**
     * @param view
     *            the owner view
     * @return
     *         {@code true} if and only if at least one of the following conditions hold:
     *         <ul>
     *         <li>{@link IView#getToolbar()} is {@code non-null} and visible</li>
     *         <li>{@link IView#getContextMenu()} is {@code non-null} and not empty</li>
     *         </ul>
     */
    private boolean isToolBarVisible(final IView view) {
	return (view.getToolbar() != null && view.getToolbar().isVisible())
		|| (view.getContextMenu() != null && !view.getContextMenu().isEmpty());
    }

}
