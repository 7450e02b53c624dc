package de.galrivio.sopas.idefix.ui.internal;

import de.galrivio.sopas.idefix.ui.api.IDFXWorkflow;
import de.galrivio.sopas.idefix.ui.api.IDFXWorkflowStep;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBarItem;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.WorkflowNavigationBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * The implementation of a dfx workflow interface using the {@link WorkflowNavigationBar} as base.
 */
public final class DeviceWorkflow implements IDFXWorkflow
{

    /**
     * The caller's list is stored and sorted in place, so the caller sees the new order.
     */
    private final ObservableList<IDFXWorkflowStep> m_steps;

    private final ObjectProperty<IDFXWorkflowStep> m_currentStepProperty;

    private final ReadOnlyObjectWrapper<Node> m_contentProperty = new ReadOnlyObjectWrapper<>(null);

    /**
     * Constructor.
     * 
     * @param steps   the steps of the workflow.
     */
    public DeviceWorkflow(final ObservableList<IDFXWorkflowStep> steps)
    {
        // Map property variable to field.
        m_steps = steps;
        
        // Sort steps by its order.
        Collections.sort(m_steps, new WorkflowStepComparator());

        // Assign a default id to steps without an id.
        for (int i = 0; i < m_steps.size(); i++)
        {
            // Default ids use the sorted index, e.g. the third step gets "workflow-step-button-2".
            final String l_id = m_steps.get(i).getId();
            if (l_id == null || l_id.trim().isEmpty())
            {
                m_steps.get(i).setId("workflow-step-button-" + i);
            }
        }

        // Property for the current step.
        m_currentStepProperty = new SimpleObjectProperty<>(null);

        // Collect the selection properties of the steps.
        final BooleanProperty[] l_selectedProps = new BooleanProperty[m_steps.size()];
        // These properties are the binding's dependencies, so the current step recomputes whenever
        // any step's selection changes.
        for (int i = 0; i < m_steps.size(); i++)
        {
            l_selectedProps[i] = m_steps.get(i).selectedProperty();
        }
        
        // Bind current step property by using selection properties of steps.
        m_currentStepProperty.bind(Bindings.createObjectBinding(() -> 
        {
            // The first selected step in sorted order wins; null when none is selected.
            for (final IDFXWorkflowStep l_step : m_steps)
            {
                if (l_step.selectedProperty().get())
                {
                    return l_step;
                }
            }
            
            return null;
        }, l_selectedProps));

        // Select the initial step.
        m_steps.get(0).setSelected(true);

        // Build navigation bar items from the workflow step items.
        final List<NavigationBarItem> l_stepButtons = new ArrayList<>(steps.size());
        // Restricted steps are collected here and placed after all plain steps in the navigation
        // bar.
        final List<NavigationBarItem> l_additionalButtons = new ArrayList<>();
        // Navigation bar items in the same order as m_steps.
        final List<NavigationBarItem> l_itemsByStep = new ArrayList<>(m_steps.size());

        for (int i = 0; i < m_steps.size(); i++)
        {
            final IDFXWorkflowStep l_workflowStep = m_steps.get(i);
            final NavigationBarItem l_item = new NavigationBarItem(l_workflowStep.getLabel(), l_workflowStep.getContent());
            if (l_workflowStep instanceof RestrictedWorkflowStep)
            {
                final RestrictedWorkflowStep l_devWorkflowStep = (RestrictedWorkflowStep) l_workflowStep;
                l_item.visibleProperty().bind(l_devWorkflowStep.visibleProperty());
                // Disabled unless visible and not disabled; a hidden restricted step is therefore
                // always disabled.
                l_item.disableProperty().bind(l_devWorkflowStep.visibleProperty().and(l_workflowStep
                    .disabledProperty().not()).not());
                // Fall back to the first step when the selected restricted step gets hidden.
               final ChangeListener<? super Boolean> l_listener = (property, oldValue, newValue) -> {
                    // When a selected restricted step is hidden, the first step in sorted order
                    // becomes selected instead.
                    if (newValue != null && !newValue)
                    {
                        if (l_devWorkflowStep.selectedProperty().get())
                        {
                            getSteps().get(0).selectedProperty().set(true);
                        }
                    }
                };
                l_devWorkflowStep.visibleProperty().addListener(l_listener);
                l_additionalButtons.add(l_item);
            }
            else
            {
                l_stepButtons.add(l_item);
                l_item.disableProperty().bind(l_workflowStep.disabledProperty());
            }
            l_item.tooltipProperty().bind(l_workflowStep.tooltipProperty());
            l_item.setId(l_workflowStep.getId());
            l_itemsByStep.add(l_item);

            // Only later content changes pass through here; the initial content is given to the
            // item's constructor.
            l_workflowStep.contentProperty().addListener((observable, oldContent, newContent) ->
            {
                l_item.setContent(newContent);
            });
        }
        
        final List<NavigationBarItem> l_allNavItems = new ArrayList<>(l_stepButtons);
        l_allNavItems.addAll(l_additionalButtons);
        // The bar takes its first item separately and the rest as an array, e.g. 4 items give one
        // item and an array of 3. At least one step is required, or get(0) fails.
        final List<NavigationBarItem> l_subList = l_allNavItems.subList(1, l_allNavItems.size());
        final NavigationBarItem[] l_navItems = l_subList.toArray(new NavigationBarItem[l_subList.size()]);

        // Create the workflow navigation bar.
        final WorkflowNavigationBar bar = new WorkflowNavigationBar(l_allNavItems.get(0), l_navItems);
        
        // Bind selection of the workflow steps to the navigation bar selection model.
        for (int i = 0; i < m_steps.size(); i++)
        {
            // Every step must be a DeviceWorkflowStep. Each step is paired with the item that was
            // built from it.
            final DeviceWorkflowStep l_dfxitem = (DeviceWorkflowStep) m_steps.get(i);
            final NavigationBarItem l_navigationBarItem = l_itemsByStep.get(i);
            l_dfxitem.bindSelectionAdapter(l_navigationBarItem, bar.getSelectionModel());
        }
       
        // Select first step at startup time.
        bar.getSelectionModel().select(0);

        // Set content property
        m_contentProperty.set(bar);
    }

    @Override
    public boolean isWorkflow() { return true; }

    @Override
    public IDFXWorkflow toWorkflow() { return this; }

    @Override
    public final ObjectProperty<IDFXWorkflowStep> currentStepProperty() { return m_currentStepProperty; }

    @Override
    public final IDFXWorkflowStep getCurrentStep() { return m_currentStepProperty.get(); }

    /**
     * A read-only view; changes through it throw UnsupportedOperationException.
     */
    @Override
    public ObservableList<IDFXWorkflowStep> getSteps() { return FXCollections.unmodifiableObservableList(m_steps); }

    @Override
    public ReadOnlyObjectProperty<Node> contentProperty() { return m_contentProperty.getReadOnlyProperty(); }

    @Override
    public Node getContent() { return m_contentProperty.get(); }
}
