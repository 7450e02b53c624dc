/*
 * Builds workflows, workflow steps, panels, details panels and views for the UI layer and hands
 * them to internal implementation classes, turning array arguments into JavaFX observable lists on
 * the way. Workflow creation checks the step list before wrapping it: it must be non-null and
 * non-empty, may hold at most one restricted step, and logs a warning when fewer than two device
 * steps are present. The panel overloads chain into fuller ones, filling in null for the toolbar
 * or details panel and an empty menu list. The controller-based panels load FXML through FXUtil
 * and use the loader's root as content. The class holds no state besides its logger.
 */
package de.galrivio.sopas.idefix.ui.api;

import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXCallback;
import de.galrivio.sopas.idefix.ui.internal.DetailsPanel;
import de.galrivio.sopas.idefix.ui.internal.DeviceWorkflow;
import de.galrivio.sopas.idefix.ui.internal.DeviceWorkflowStep;
import de.galrivio.sopas.idefix.ui.internal.MultiViewPanel;
import de.galrivio.sopas.idefix.ui.internal.RestrictedWorkflowStep;
import de.galrivio.sopas.idefix.ui.internal.SingleViewPanel;
import de.galrivio.sopas.idefix.ui.internal.ViewImpl;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;

/**
 * A factory class for simplified creating of different JavaFX GUI
 * components.<br>
 * An IDFXWorkflow is a collection of IDFXWorkflowSteps.<br>
 * <br>
 * An IDFXPanel can have a panel local ToolBar and MenuItems. IDFXPanels can be
 * created of FXML.<br>
 * <br>
 * An IDFXMultiViewPanel is a panel made of several IDFXViews.<br>
 * <br>
 * An IDFXDetailsPanel is a panel made of IDFXDetailsViews.
 */
public final class DFXViewFactory {

	private static final Logger LOG = Logger.getLogger(DFXViewFactory.class
			.getName());

	private DFXViewFactory() {
		// Hide constructor of helper class
	}

	public static IDFXWorkflow createWorkflow(final IDFXWorkflowStep... steps) {
		// A null array and a call with one null argument are both rejected here; null elements
		// inside a longer array are not checked.
		if (steps == null || steps.length == 1 && steps[0] == null) {
			throw new NullPointerException("The steps must not be null!");
		}
		// The wrapped array goes through the list overload, so the same emptiness and step-type
		// checks apply.
		return createWorkflow(Arrays.asList(steps));
	}

	public static IDFXWorkflow createWorkflow(final List<IDFXWorkflowStep> steps) {
		if (steps == null) {
			throw new NullPointerException("The steps must not be null!");
		}
		if (steps.size() == 0) {
			throw new IllegalArgumentException("The steps must not be empty!");
		}
		// Two developer steps in one list, for example, end here with an IllegalArgumentException.
		if (steps.stream()
				.filter(step -> step instanceof RestrictedWorkflowStep)
				.count() > 1) {
			throw new IllegalArgumentException(
					"It's only one developer workflow step permitted!");
		}
		// Only DeviceWorkflowStep instances are counted, so one device step plus one restricted
		// step is still accepted but logs this warning.
		if (steps.stream()
				.filter(step -> step instanceof DeviceWorkflowStep).count() < 2) {
			LOG.warning(
					"The workflow consists of less than two steps. A workflow makes only sense if it has two or more steps.");
		}

		// The steps are copied in their given order into an observable list, which is what
		// DeviceWorkflow receives.
		final ObservableList<IDFXWorkflowStep> l_steps = FXCollections
				.observableArrayList();
		l_steps.addAll(steps);

		return new DeviceWorkflow(l_steps);
	}

	public static IDFXWorkflowStep createWorkflowStep(final String stepLabel,
			final String panelTitle, final Object controller)
					throws IOException {
		return createWorkflowStep(stepLabel,
				createPanel(panelTitle, controller));
	}

	public static IDFXWorkflowStep createWorkflowStep(final String stepLabel,
			final String panelTitle, final Node content) {
		return createWorkflowStep(stepLabel, createPanel(panelTitle, content));
	}

	public static IDFXWorkflowStep createWorkflowStep(final String stepLabel,
			final IDFXPanel center, final IDFXPanel... east) {
		// When no east panels are passed, the varargs array is empty and the step gets an empty
		// list.
		return new DeviceWorkflowStep(stepLabel, center,
				FXCollections.observableArrayList(east));
	}

	public static IDFXWorkflowStep createDeveloperWorkflowStep(
			final String stepLabel,
			final IDFXCallback<Void, IDFXPanel> center) {
		// Without an east callback, a callback that ignores its input and returns an empty list is
		// used instead.
		return new RestrictedWorkflowStep(DFXUserLevel.DEVELOPER, stepLabel,
				center, ignored -> Collections.emptyList());
	}

	public static IDFXWorkflowStep createDeveloperWorkflowStep(
			final String stepLabel,
			final IDFXCallback<Void, IDFXPanel> center,
			final IDFXCallback<Void, Collection<IDFXPanel>> east) {
		return new RestrictedWorkflowStep(DFXUserLevel.DEVELOPER, stepLabel,
				center, east);
	}

	public static IDFXPanel createPanel(final String title,
			final Object controller) throws IOException {
		return createPanel(title, controller, null);
	}

	public static IDFXPanel createPanel(final String title,
			final Object controller, final IDFXDetailsPanel details)
					throws IOException {
		// The loaded root node becomes the panel content and the controller is kept with the
		// panel; the toolbar is null and the menu list starts empty.
		final FXMLLoader l_fxmlLoader = FXUtil.loadFXML(controller);
		final Node l_root = l_fxmlLoader.getRoot();
		return new SingleViewPanel(title, l_root, controller, null, details,
				FXCollections.observableArrayList());
	}

	public static IDFXPanel createPanel(final String title, final URL fxmlUrl,
			final Object controller) throws IOException {
		return createPanel(title, fxmlUrl, controller, null);
	}

	public static IDFXPanel createPanel(final String title, final URL fxmlUrl,
			final Object controller, final IDFXDetailsPanel details)
					throws IOException {
		// Same as the overload above, except that the FXML is loaded from the given URL.
		final FXMLLoader l_fxmlLoader = FXUtil.loadFXML(fxmlUrl, controller);
		final Node l_root = l_fxmlLoader.getRoot();
		return new SingleViewPanel(title, l_root, controller, null, details,
				FXCollections.observableArrayList());
	}

	public static IDFXPanel createPanel(final String title,
			final Node content) {
		// The explicit empty array gives the panel an empty menu list and no toolbar or details
		// panel.
		return createPanel(title, content, null, new MenuItem[0]);
	}

	public static IDFXPanel createPanel(final String title, final Node content,
			final ToolBar panelToolBar, final MenuItem... panelMenuItems) {
		return createPanel(title, content, panelToolBar, null, panelMenuItems);
	}

	public static IDFXPanel createPanel(final String title, final Node content,
			final ToolBar panelToolBar, final IDFXDetailsPanel details,
			final MenuItem... panelMenuItems) {
		return new SingleViewPanel(title, content, null, panelToolBar, details,
				FXCollections.observableArrayList(panelMenuItems));
	}

	public static IDFXPanel createMultiViewPanel(final String title,
			final IDFXView... views) {
		return new MultiViewPanel(title, views);
	}

	public static IDFXDetailsPanel createDetailsPanel(
			final IDFXDetailsView... views) {
		// Same null rule as for workflow steps: a null array or a single null view is rejected.
		if (views == null || views.length == 1 && views[0] == null) {
			throw new NullPointerException(
					"The views for details must not be null!");
		}
		// A new details panel always starts in the collapsed state, named by the constant as it
		// stands.
		return new DetailsPanel(IDFXDetailsPanel.DFXDetailsState.COLLPASED,
				Arrays.asList(views));
	}

	public static IDFXView createView(final String title,
			final DFXIconSet viewIcons, final Node content,
			final ToolBar viewToolBar, final MenuItem... viewMenuItems) {
		return new ViewImpl(title, viewIcons, content, viewToolBar,
				FXCollections.observableArrayList(viewMenuItems));
	}

	public static IDFXDetailsView createDetailsView(final String title,
			final Node content) {
		// A details view carries only a title and content, with no icons, toolbar or menu items.
		return new ViewImpl(title, content);
	}

}
