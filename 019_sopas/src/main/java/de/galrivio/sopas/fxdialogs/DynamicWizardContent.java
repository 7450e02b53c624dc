package de.galrivio.sopas.fxdialogs;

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
 * Represents content of a wizard dialog containing several dynamic wizard pages.
 * <p>Wizard pages can be added in <code>N</code> edges. The edges transport the
 * pages.
 * <p>This class is an extension of the {@link WizardContent}. Thus, pages have
 * a predecessor and successor.
 * <p>The predecessor of a transported page is the page close to the
 * source. The successor of a transported page is the page close to the target.
 * It is possible, to create conditional edges. The predecessor of a transported
 * page is the page close to the source of the conditional edge that activates
 * last. The successor of a transported page is page close to the target of the
 * conditional edge that activates last. Thus, the 'current page' on the wizard
 * dialog belongs always to an active edge.
 */
public abstract class DynamicWizardContent extends WizardContent
{
    /**
     * Both maps get an entry only in addPage(); for any other page the getters return null, and
     * addEdge() then throws a NullPointerException.
     */
    private final ObservableMap<DynamicWizardPage, ObservableList<DynamicWizardPage>> m_incomingAdjacent = FXCollections.observableHashMap();
    private final ObservableMap<DynamicWizardPage, ObservableList<DynamicWizardPage>> m_outgoingAdjacent = FXCollections.observableHashMap();

    private final ObjectProperty<DynamicWizardPage> m_currentPage = new SimpleObjectProperty<>(null);
    /** true if the current page is the first page in the graph. */
    private final BooleanProperty m_firstPage = new SimpleBooleanProperty();
    /** true if the current page is the last page in the graph. */
    private final BooleanProperty m_lastPage = new SimpleBooleanProperty();

    private IntegerProperty m_outGoingSizeProperty;

    /**
     * Creates the dynamic wizard content and its underlying structure.
     */
    protected DynamicWizardContent()
    {
        // Any non-zero start keeps firstPage false until a current page is set.
        final IntegerProperty l_incomingSizeProperty = new SimpleIntegerProperty(500);
        m_currentPage.addListener(new ChangeListener<DynamicWizardPage>()
        {
            @Override
            public void changed(ObservableValue<? extends DynamicWizardPage> observable, DynamicWizardPage oldValue, DynamicWizardPage newValue)
            {
                if (newValue != null)
                {
                    // A null page keeps the previous count; the count covers every incoming edge,
                    // active or not.
                    l_incomingSizeProperty.set(getPredecessors(newValue).size());
                }
            }
        });

        m_firstPage.bind(l_incomingSizeProperty.isEqualTo(0));

        // Non-zero start, so lastPage stays false until a current page is set; a null page later
        // yields 0.
        m_outGoingSizeProperty = new SimpleIntegerProperty(50);
        m_currentPage.addListener((observable, oldValue, newValue) ->
        {
            m_outGoingSizeProperty.set(calculateOutgoingSize(newValue));
        });

        m_lastPage.bind(m_outGoingSizeProperty.isEqualTo(0));
    }

    @Override
    protected final BooleanProperty firstPageProperty()
    {
        return m_firstPage;
    }

    @Override
    protected final BooleanProperty lastPageProperty()
    {
        return m_lastPage;
    }

    @Override
    protected final ObjectProperty<DynamicWizardPage> currentPageProperty()
    {
        return m_currentPage;
    }

    /**
     * Adds <code>N</code> (0..<code>N</code>) pages into the node set of the graph.
     * @param pages the pages
     */
    protected final void addPages(final DynamicWizardPage... pages)
    {
        for (int i = 0; i < pages.length; ++i)
        {
            addPage(pages[i]);
        }
    }

    private int calculateOutgoingSize(DynamicWizardPage page)
    {
        int l_size = 0;
        if (page != null)
        {
            ObservableList<DynamicWizardPage> l_successors = getSuccessors(page);
            if (!l_successors.isEmpty())
            {
                // Counts non-skipped direct successors plus the counts of every successor subtree,
                // so only zero versus non-zero matters. For A->B(skipped)->C, A gives 0+1=1 and is
                // not last; for A->B(skipped) alone it gives 0.
                l_size = l_successors.filtered(p -> !p.skipProperty().get()).size();
                for (DynamicWizardPage l_page : l_successors)
                {
                    l_size += calculateOutgoingSize(l_page);
                }
                return l_size;
            }
        }

        return l_size;
    }

    /**
     * Adds a single page into the node set of the graph.
     * @param page the page
     */
    protected final void addPage(final DynamicWizardPage page)
    {
        // Adding a page again replaces its lists with empty ones.
        m_incomingAdjacent.put(page, FXCollections.<DynamicWizardPage>observableArrayList());
        m_outgoingAdjacent.put(page, FXCollections.<DynamicWizardPage>observableArrayList());
        // Any skip change can alter whether the current page is last, so the count is
        // recalculated.
        page.skipProperty().addListener((observable, oldValue, newValue) ->
        {
            m_outGoingSizeProperty.set(calculateOutgoingSize(m_currentPage.get()));
        });
    }

    protected final void addEdges(final ObservableValue<Boolean> activeProperty, final DynamicWizardPage from, final DynamicWizardPage...to)
    {
        List<DynamicWizardPage> l_pages = new ArrayList<>();
        l_pages.add(from);
        l_pages.addAll(Arrays.asList(to));

        // Chains the pages: (p, A, B, C) adds A->B and B->C, all switched by p; an empty target
        // list adds nothing.
        for (int i = 0; i < l_pages.size() - 1; ++i)
        {
            addEdge(activeProperty, l_pages.get(i), l_pages.get(i+1));
        }
    }

    protected final void addEdge(final ObservableValue<Boolean> activeProperty, final DynamicWizardPage from, final DynamicWizardPage to)
    {
        getPredecessors(to).add(from);
        getSuccessors(from).add(to);
        
        // The edge is added first so the check sees it, and removed again before throwing, leaving
        // the graph as it was.
        if (hasCircle())
        {
            getPredecessors(to).remove(from);
            getSuccessors(from).remove(to);

            throw new IllegalStateException("This edge cannot be added because it constructs a circle.");
        }

        // Only activation sets the links; deactivation leaves them, so the edge activated last
        // wins.
        activeProperty.addListener(new ChangeListener<Boolean>()
        {
            @Override
            public void changed(ObservableValue<? extends Boolean> property, Boolean oldActiveState, Boolean newActiveState)
            {
                if (newActiveState)
                {
                    from.getSuccessorProperty().set(to);
                    to.getPredecessorProperty().set(from);
                }
            }
        });
        // An edge already active when added takes effect at once; a null value throws on unboxing.
        if (activeProperty.getValue())
        {
            from.getSuccessorProperty().set(to);
            to.getPredecessorProperty().set(from);
        }
    }

    protected final ObservableList<DynamicWizardPage> getPredecessors(final DynamicWizardPage page)
    {
        return m_incomingAdjacent.get(page);
    }

    protected final ObservableList<DynamicWizardPage> getSuccessors(final DynamicWizardPage page)
    {
        return m_outgoingAdjacent.get(page);
    }

    @Override
    protected void back()
    {
        final DynamicWizardPage l_oldPage = m_currentPage.get();
        DynamicWizardPage l_backPage = l_oldPage.getPredecessorProperty().get();
        // Skipped predecessors are passed over, but the walk stops at a page without predecessor
        // even if it is skipped. The current page must have a predecessor.
        while (l_backPage.skipProperty().get() && l_backPage.getPredecessorProperty().get() != null)
        {
            l_backPage = l_backPage.getPredecessorProperty().get();
        }

        m_currentPage.set(l_backPage);
    }

    @Override
    protected void next()
    {
        final DynamicWizardPage l_oldPage = m_currentPage.get();
        DynamicWizardPage l_nextPage = l_oldPage.getSuccessorProperty().get();
        // Same rule forward: the walk stops at a page without successor, and the current page must
        // have a successor.
        while (l_nextPage.skipProperty().get() && l_nextPage.getSuccessorProperty().get() != null)
        {
            l_nextPage = l_nextPage.getSuccessorProperty().get();
        }

        m_currentPage.set(l_nextPage);
    }

    @Override
    protected boolean finish()
    {
        return true;
    }

    @Override
    protected void show()
    {

    }

    @Override
    protected void hide()
    {

    }

    @Override
    protected void terminate()
    {

    }

    /**
     * Performs a recursive dfs to detect circles in this directed graph.
     * @return true if a cicle exist, false otherwise
     */
    private boolean hasCircle()
    {
        final List<DynamicWizardPage> l_completed = new ArrayList<>();
        final List<DynamicWizardPage> l_visited = new ArrayList<>();

        boolean l_ret = false;
        // Starts a search from every page, so pages unreachable from others are checked too.
        for(DynamicWizardPage l_page : m_outgoingAdjacent.keySet())
        {
            l_ret |= dfs(l_page, l_completed, l_visited);

            // as soon as we find a cicle we can return
            if (l_ret)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * DFS search method to find cicles.
     * @param page the vertex
     * @param completed vertices
     * @param visited vertices
     * @return true if the vertex is in a circle
     */
    private boolean dfs(final DynamicWizardPage page, final List<DynamicWizardPage> completed, final List<DynamicWizardPage> visited)
    {
        // A completed page was fully searched without revisiting its own path.
        if (completed.contains(page))
        {
            return false;
        }

        // Visited but not completed means the page is on the current search path, so an edge leads
        // back to it: a circle.
        if (visited.contains(page))
        {
            return true;
        }

        visited.add(page);

        boolean l_ret = false;
        for(DynamicWizardPage l_successor : getSuccessors(page))
        {
            l_ret |= dfs(l_successor, completed, visited);
        }

        // Marked completed even when a circle was found below it.
        completed.add(page);

        return l_ret;
    }
}
