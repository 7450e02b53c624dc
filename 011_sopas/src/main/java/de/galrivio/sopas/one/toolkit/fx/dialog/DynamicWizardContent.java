package de.galrivio.sopas.one.toolkit.fx.dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

/**
 * Pages form a directed graph held in two adjacency maps. Active edges set each page's predecessor
 * and successor, which back and next follow.
 */
public abstract class DynamicWizardContent extends WizardContent {
    private final ObservableMap<DynamicWizardPage, ObservableList<DynamicWizardPage>> m_incomingAdjacent = FXCollections.observableHashMap();
    private final ObservableMap<DynamicWizardPage, ObservableList<DynamicWizardPage>> m_outgoingAdjacent = FXCollections.observableHashMap();
    
    private final ObjectProperty<DynamicWizardPage> m_currentPage = new SimpleObjectProperty<DynamicWizardPage>(null);
    private final BooleanProperty m_firstPage = new SimpleBooleanProperty();
    private final BooleanProperty m_lastPage = new SimpleBooleanProperty();
    
    private IntegerProperty m_outGoingSizeProperty;

    protected DynamicWizardContent() {
    	    	
        // Bind the current page to the first page property
        final IntegerProperty l_incomingSizeProperty = new SimpleIntegerProperty(500);
        m_currentPage.addListener(new ChangeListener<DynamicWizardPage>() {
        	
            @Override
            public void changed(final ObservableValue<? extends DynamicWizardPage> observable, final DynamicWizardPage oldValue, final DynamicWizardPage newValue) {
                if (newValue != null) {
                	// Set the property to the size of current predecessor list.
                    l_incomingSizeProperty.set(getPredecessors(newValue).size());
                }
            }
        });
        
        // The current page is the first page if it has no predecessors.
        m_firstPage.bind(l_incomingSizeProperty.isEqualTo(0));
        
        // setting a bind for 'm_lastPage' with outgoing size property.
        m_outGoingSizeProperty = new SimpleIntegerProperty(50);
        m_currentPage.addListener((observable, oldValue, newValue) -> {
        	// A null current page counts 0, which makes it last.
        	m_outGoingSizeProperty.set(calculateOutgoingSize(newValue));
        });
        m_lastPage.bind(m_outGoingSizeProperty.isEqualTo(0));
    }

    @Override
    protected final BooleanProperty firstPageProperty() {
        return m_firstPage;
    }
    
    @Override
    protected final BooleanProperty lastPageProperty() {
        return m_lastPage;
    }
    
    @Override
    protected final ObjectProperty<DynamicWizardPage> currentPageProperty() {
        return m_currentPage;
    }
    
    protected final void addPages( final DynamicWizardPage...pages ) {
    	for (int counter = 0; counter < pages.length; counter++) {
    		addPage(pages[counter]);
		} 	
    }
    
    /**
     * Function to calculate the number of outgoing edges.
     */
    private int calculateOutgoingSize(final DynamicWizardPage page) {
        // Counts unskipped direct successors, then recurses through every successor, skipped ones
        // included. A page reachable by two paths counts twice. The recursion ends only because
        // addEdge keeps the graph free of circles.
        int l_size = 0;
        if (page != null) {
            final ObservableList<DynamicWizardPage> l_successors = getSuccessors(page);
            
            if (l_successors.isEmpty()) {
                return l_size;
            }
            else {
                l_size = l_successors.filtered(p -> !p.skipProperty().get()).size();
                for (DynamicWizardPage l_page : l_successors) {
                    l_size += calculateOutgoingSize(l_page);
                }
            }
        }
        return l_size;
    }    
    
    protected final void addPage(final DynamicWizardPage page) {
        // Adding the same page again replaces its lists with empty ones.
        m_incomingAdjacent.put(page, FXCollections.<DynamicWizardPage>observableArrayList());
        m_outgoingAdjacent.put(page, FXCollections.<DynamicWizardPage>observableArrayList());
        // Skipping or unskipping any page can change whether the current page is last.
        page.skipProperty().addListener((observable, oldValue, newValue) -> {
            m_outGoingSizeProperty.set(calculateOutgoingSize(m_currentPage.get()));
        });
    }
    
    /**
     * Chains the pages, all using one active property. Example: from A with to B, C adds A→B and
     * B→C; an empty to adds nothing.
     */
    protected final void addEdges( final ObservableValue<Boolean> activeProperty, final DynamicWizardPage from, final DynamicWizardPage...to ) {
    	final List<DynamicWizardPage> l_pages = new ArrayList<>();
    	l_pages.add(from);
    	l_pages.addAll(Arrays.asList(to));
    	for (int counter = 0; counter < l_pages.size() - 1; counter++) {
    		addEdge(activeProperty, l_pages.get(counter), l_pages.get(counter + 1));
		}
    }

	/**
	 * Adds an edge from the {@link DynamicWizardPage} {@code from} to the {@link DynamicWizardPage} to.
	 * If this edge creates a circle, then this edge will removed again and an {@link IllegalStateException}
	 * will be thrown.
	 * 
	 * @param activeProperty whenever this property is {@code true}, the two pages are linked
	 * as successor and predecessor.
	 * 
	 * @param from DynamicWizardPage.
	 * @param to DynamicWizardPage.
	 * @throws IllegalStateException If the edge created a circle.
	 */
    protected final void addEdge( final ObservableValue<Boolean> activeProperty, final DynamicWizardPage from, final DynamicWizardPage to) {
    	// add {@code from} in {@code to}'s predecessor list and add {@code to} to {@code from}'s successor list.
        getPredecessors(to).add(from);
        // Added before the check so the search sees the new edge. Both pages must already be
        // added.
        getSuccessors(from).add(to);
        
        // check whether a circle is constructed or not.
        if ( hasCircle() ) {
        	// remove {@code from} from {@code to}'s predecessor list and remove {@code to} from {@code from}'s successor list.
            getPredecessors(to).remove(from);
            // Undoing the edge removes the first matching entry from each list.
            getSuccessors(from).remove(to);
            // throw an exception to give an information.
            throw new IllegalStateException("This edge cannot be added because it constructs a circle.");
        }
        
        // Only a change to true relinks the pages. A later false leaves the links in place until
        // another active edge overwrites them.
        activeProperty.addListener( new ChangeListener<Boolean>() {

			@Override
			public void changed(	final ObservableValue<? extends Boolean> property, 
									final Boolean oldActiveState, 
									final Boolean newActiveState) {
				if (newActiveState) {
		        	// link {@code to} as successor of {@code from} and {@code from} as predecessor of {@code to}.
		            from.getSuccessorProperty().set(to);
		            to.getPredecessorProperty().set(from);
				}
			}
		});
        

        // Links at once if already active, since the listener fires only on later changes.
        if ( activeProperty.getValue() ) {
			from.getSuccessorProperty().set(to);
			to.getPredecessorProperty().set(from);

        }
    }
    
    protected final ObservableList<DynamicWizardPage> getPredecessors(final DynamicWizardPage page) {
        // Null for a page never added.
        return m_incomingAdjacent.get(page);
    }

    protected final ObservableList<DynamicWizardPage> getSuccessors(final DynamicWizardPage page) {
        return m_outgoingAdjacent.get(page);
    }
    
    @Override
    protected void back() {
        DynamicWizardPage l_oldPage = m_currentPage.get();
        // The current page must have a predecessor. Skipped pages are passed over, but the walk
        // stops at the first page even if it is skipped.
        DynamicWizardPage l_backPage = l_oldPage.getPredecessorProperty().get();

        // check until you find a predecessor which is not to be skipped, or you reached start page (first page =
        // predecessor ==null)
        while (l_backPage.skipProperty().get() && l_backPage.getPredecessorProperty().get() != null) {
            l_backPage = l_backPage.getPredecessorProperty().get();
        }

        // If not skipped navigate to the page
        m_currentPage.set(l_backPage);
    }
    
    @Override
    protected void next() {        
        DynamicWizardPage l_oldPage = m_currentPage.get();
        // The current page must have a successor. Skipped pages are passed over, but the walk
        // stops at the final page even if it is skipped.
        DynamicWizardPage l_nextPage = l_oldPage.getSuccessorProperty().get();

        // check until you find a successor which is not to be skipped, or you reached end page (last page = successor
        // ==null)
        while (l_nextPage.skipProperty().get() && l_nextPage.getSuccessorProperty().get() != null) {
            l_nextPage = l_nextPage.getSuccessorProperty().get();
        }

        // If not skipped navigate to the page
        m_currentPage.set(l_nextPage);

    }
    
    @Override
    protected boolean finish() {
        return true;
    }
    
    @Override
    protected void show() {
    }
    
    @Override
    protected void hide() {
    }
    
    @Override
    protected void terminate() {
    }
    
	/**
	 * Checks the page graph for a circle by a depth-first search.
	 * @return {@code true} if a 'Circle' exists in the graph.
	 */
    private boolean hasCircle() {
        // Both lists are shared across start pages, so each page is searched at most once.
        final List<DynamicWizardPage> l_completed = new ArrayList<>();
        final List<DynamicWizardPage> l_visited = new ArrayList<>();

        boolean l_ret = false;
        for (final DynamicWizardPage l_page : m_outgoingAdjacent.keySet()) {
            l_ret |= dfs(l_page, l_completed, l_visited);
            if (l_ret) {
                return true;
            }
        }
        return false;
    }

    private boolean dfs(final DynamicWizardPage page, final List<DynamicWizardPage> completed, final List<DynamicWizardPage> visited) {
    	// If a node is already marked completed, then no need to visit again.
        if (completed.contains(page)) {
            return false;
        }
        // If the current page has already been visited then there has been a circle.
        if (visited.contains(page)) {
            return true;
        }

        visited.add(page);
        boolean l_ret = false;
        // Check each successor recursively.
        for (final DynamicWizardPage l_successor : getSuccessors(page)) {
            // The |= keeps visiting the remaining successors even after a circle is found.
            l_ret |= dfs(l_successor, completed, visited);
        }
        
        // Mark as completed after all the successors are visited recursively.
        completed.add(page);
        return l_ret;
    }
}
