package de.galrivio.sopas.dialogs;

import de.galrivio.sopas.help.HelpException;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

/**
 * Instances of this class represent property sheets.
 * <p>
 * They can be used in three modes:
 * <ul>
 * <li><strong>MODE_SINGLE:</strong> Single page mode. Only the first added
 * page is shown.</li>
 * <li><strong>MODE_TABBED:</strong> Normal mode. Shows all added pages. Apart
 * from the close button, no further buttons are displayed (e.g. no next or
 * back buttons, ...).</li>
 * <li><strong>MODE_WIZARD:</strong> Wizard mode. Shows all added pages.
 * Apart form the close button, next, back and finish buttons are
 * displayed.</li>
 * </ul>
 * </p>
 */
public class DefaultPropertySheet extends JPanel implements IPropertySheet {

    private static final Logger LOG = Logger.getLogger(DefaultPropertySheet.class.getName());

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DefaultPropertySheet.class);

    private final List<IPropertyPage> m_pages = new ArrayList<IPropertyPage>();

    private final Set<IPropertyPage> m_pagesWithInvalidData = new HashSet<IPropertyPage>();

    private final int m_iMode;

    private final String m_strHelpItemId;

    private IPropertyPage m_activePage;

    private JComponent m_pagePane;

    private TitlePane m_titlePane;

    private AbstractButtonPane m_buttonPane;

    private Component m_taskHelp = null;

    /**
     * Creates a new property sheet which is displayed in the given mode and
     * always opens at the given help item.
     * 
     * @param iMode
     *            The mode for the new property sheet.
     * @param strHelpItemId
     *            The default help id that is to be shown when this sheet is
     *            displayed.
     * @throws IllegalArgumentException
     *             If the given mode is unknown.
     */
    public DefaultPropertySheet(final int iMode, final String strHelpItemId) {

        // The overridable create* factories run from this constructor, so an override sees m_iMode
        // set but none of its own subclass's fields initialized yet.
        super();

        // m_iMode must be assigned before createLayout(), because every factory switches on it.
        m_iMode = iMode;
        m_strHelpItemId = strHelpItemId;

        createLayout();

    }

    private void createLayout() {

        setLayout(new BorderLayout());

        // Order matters for unknown modes: createTitlePane returns null, and then createPagePane
        // throws the IllegalArgumentException.
        m_titlePane = createTitlePane();
        m_pagePane = createPagePane();
        m_buttonPane = createButtonPane();

        m_pagePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        if (m_titlePane != null) {
            add(m_titlePane, BorderLayout.NORTH);
        }

        add(m_pagePane, BorderLayout.CENTER);

        if (m_buttonPane != null) {
            add(m_buttonPane, BorderLayout.SOUTH);
        }

        registerKeyboardAction(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                       doCancel();
            }

        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        registerKeyboardAction(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                doHelp();
            }

        }, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    }

    /**
     * <p>
     * Creates a button pane.
     * </p>
     * 
     * @return A button pane according to the sheet's mode.
     */
    protected AbstractButtonPane createButtonPane() {

        switch (m_iMode) {
        case MODE_SINGLE:
            return new CommonButtonPane(this);
        case MODE_TABBED:
            return new CommonButtonPane(this);
        case MODE_WIZARD:
            return new WizardButtonPane(this);
        default:
            throw new IllegalArgumentException("Unknown sheet mode " + m_iMode + ".");
        }
    }

    /**
     * <p>
     * Creates a component to display pages in.
     * </p>
     * 
     * @return Depending on the sheet's mode either a <code>JPanel</code> or a
     *         <code>JTabbedPane</code>.
     */
    protected JComponent createPagePane() {

        switch (m_iMode) {
        case MODE_SINGLE:
            return new JPanel(new BorderLayout());
        case MODE_TABBED:
            return new JTabbedPane();
        case MODE_WIZARD:
            return new JPanel(new BorderLayout());
        default:
            throw new IllegalArgumentException("Unknown sheet mode " + m_iMode + ".");
        }
    }

    /**
     * <p>
     * Creates a title panel.
     * </p>
     * 
     * @return A <code>TitlePane</code> in wizard mode; <code>null</code> in the
     *         other modes.
     */
    protected TitlePane createTitlePane() {
        if (m_iMode == MODE_WIZARD) {
            return new TitlePane();
        }
        return null;
    }

    /**
     * <p>
     * Tells whether the first page of this property sheet is active.
     * </p>
     * <p>
     * In multiple page mode this method also returns <code>true</code> if there
     * is only one page – the first – active.
     * </p>
     * 
     * @return <code>true</code> if the first page is active.
     */
    @Override
    public boolean isFirstPageActive() {
        // indexOf(null) is -1 because insertPage rejects null pages, so this is false when no page
        // is active.
        if (m_pages.indexOf(m_activePage) == 0) {
            return true;
        }
        return false;
    }

    /**
     * <p>
     * Tells whether the last page of this property sheet is active.
     * </p>
     * 
     * @return <code>true</code> if the last page is active.
     */
    @Override
    public boolean isLastPageActive() {
        // With no pages and no active page, indexOf gives -1 and size() - 1 is -1, so this returns
        // true.
        if (m_pages.indexOf(m_activePage) == m_pages.size() - 1) {
            return true;
        }
        return false;
    }

    /**
     * <p>
     * Tells whether finish mode is enabled.
     * </p>
     * 
     * @return <code>true</code> if the last page is active and proceeding is
     *         enabled.
     */
    @Override
    public boolean isFinishEnabled() {
        // For example, 3 pages, index 2 active, valid and not working gives true; index 1 active
        // gives false.
        if (isLastPageActive() && isProceedEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * <p>
     * Tells whether the back button can be shown enabled.
     * </p>
     * 
     * @return <code>true</code> if the back button should be enabled.
     */
    @Override
    public boolean isBackEnabled() {
        // With no active page, isFirstPageActive() is false, so back counts as enabled.
        if (!(isFirstPageActive()) && (m_activePage == null || !m_activePage.isWorking())) {
            return true;
        }
        return false;
    }

    /**
     * <p>
     * Tells whether the current page offers valid data and the wizard can be
     * proceeded. The active page must not be working, too.
     * </p>
     * 
     * @return <code>true</code> if the most recent data validation was
     *         positive.
     */
    @Override
    public boolean isProceedEnabled() {
        if (m_iMode == MODE_WIZARD) {
            // In wizard mode only the active page's validity counts; in the other modes any page
            // marked invalid disables proceeding.
            if (!(m_pagesWithInvalidData.contains(m_activePage)) && (m_activePage == null || !m_activePage.isWorking())) {
                return true;
            }
            return false;
        }
        if (m_pagesWithInvalidData.isEmpty() && (m_activePage == null || !m_activePage.isWorking())) {
            return true;
        }
        return false;
    }

    /**
     * <p>
     * Tells whether the cancel button can be shown enabled. While the active
     * page is working, or if the active page is a worker page and the last
     * page, cancelling isn't allowed.
     * </p>
     * 
     * @return <code>true</code> if the cancel button should be enabled.
     */
    @Override
    public boolean isCancelEnabled() {
        // A worker page on the last position can only be left through finish, never through
        // cancel.
        if (m_activePage != null) {
            if (m_activePage.isWorking()) {
                return false;
            }
            if (m_activePage.isWorkerPage()) {
                if (isLastPageActive()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns owner itself if it already is a Dialog or Frame, and null if no ancestor is one.
     */
    private Window getDialogOrFrameParent(final Container owner) {
        Container l_current = owner;
        while (l_current != null && !(l_current instanceof Dialog) && !(l_current instanceof Frame)) {
            l_current = l_current.getParent();
        }
        return (Window) l_current;
    }

    /**
     * <p>
     * Sub-classes might override this method in order to return a
     * sub-type of <code>JDialog</code>.
     * </p>
     * 
     * @param owner
     *            The dialog's parent dialog.
     * @return A modal dialog with the specified parent dialog.
     */
    protected JDialog createDialog(final Dialog owner) {

        return new JDialog(owner, true);

    }

    /**
     * <p>
     * Sub-classes might override this method in order to return a
     * sub-type of <code>JDialog</code>.
     * </p>
     * 
     * @param owner
     *            The dialog's parent frame.
     * @return A modal dialog with the specified parent frame.
     */
    protected JDialog createDialog(final Frame owner) {

        return new JDialog(owner, true);

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public JDialog createDialog(final Container owner, final String strTitle) {

        JDialog l_dlg;

        if (owner != null) {

            Window l_owner = getDialogOrFrameParent(owner);

            // The casts pick the matching overload. When no Dialog or Frame ancestor exists, null
            // goes through the Frame overload.
            if (l_owner instanceof Dialog) {
                l_dlg = createDialog((Dialog) l_owner);
            } else {
                l_dlg = createDialog((Frame) l_owner);
            }

        } else {
            l_dlg = new JDialog();
        }

        // populateWindow replaces this with DO_NOTHING_ON_CLOSE, so the close box goes through the
        // cancel/finish check there.
        l_dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Dispose the dialog as soon as it gets hidden
        l_dlg.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentHidden(final ComponentEvent e) {
                super.componentHidden(e);
                ((Window) e.getComponent()).dispose();
            }
        });

        return (JDialog) populateWindow(strTitle, l_dlg);

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public JFrame createFrame(final String strTitle) {

        JFrame l_frame = new JFrame();

        l_frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Dispose the frame as soon as it gets hidden
        l_frame.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentHidden(final ComponentEvent e) {
                super.componentHidden(e);
                ((Window) e.getComponent()).dispose();
            }
        });

        return (JFrame) populateWindow(strTitle, l_frame);

    }

    private Window populateWindow(String strTitle, final Window wnd) {

        // The title falls back to the first page's title only in single mode, and only when a page
        // exists.
        if (strTitle == null && m_iMode == MODE_SINGLE && m_pages.size() > 0) {
            strTitle = m_pages.get(0).getTitle();
        }

        if (strTitle != null) {
            if (wnd instanceof JFrame) {
                ((JFrame) wnd).setTitle(strTitle);
            } else {
                ((JDialog) wnd).setTitle(strTitle);
            }
        }

        // The sheet becomes the window's content pane, so one sheet serves one window.
        if (wnd instanceof JFrame) {
            ((JFrame) wnd).setContentPane(this);
        } else {
            ((JDialog) wnd).setContentPane(this);
        }

        m_buttonPane.updateButtonStates();

        // Dispose the window when this sheet gets hidden
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentHidden(final ComponentEvent e) {
                wnd.dispose();
            }
        });

        // The close box must not close the window directly; the listener below closes it only when
        // cancel or finish is allowed.
        if (wnd instanceof JFrame) {
            ((JFrame) wnd).setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        } else {
            ((JDialog) wnd).setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        }

        wnd.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(final WindowEvent e) {
                if (isCancelEnabled() || isFinishEnabled()) {
                    // Hiding the sheet fires the listener above, which disposes the window.
                    setVisible(false);
                }
            }
        });

        // Synthetica styles for the sheet and the window's root pane
        putClientProperty("Synthetica.style", "DialogPanel");

        ((RootPaneContainer) wnd).getRootPane().putClientProperty("Synthetica.style", "TranslucentContentPane");
        // pack() uses getPreferredSize(), which in wizard mode reserves room for the largest page.
        wnd.pack();

        // A null owner centers the window on the screen.
        wnd.setLocationRelativeTo(wnd.getOwner());

        return wnd;

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void addPage(final IPropertyPage page) {
        insertPage(-1, page);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void insertPage(final int iIdx, final IPropertyPage page) {

        if (page == null) {
            throw new IllegalArgumentException("Property page can not be null.");
        }

        if (containsPage(page)) {
            throw new IllegalArgumentException("Property page already added.");
        }

        // The sheet is attached before load(), so the page can call setValidated() or other sheet
        // operations while loading.
        page.setSheet(this);

        // -1 appends. The list and the tabbed pane get the same index, so tab positions stay in
        // step with m_pages.
        if (iIdx == -1) {

            m_pages.add(page);

            if (m_iMode == MODE_TABBED) {
                ((JTabbedPane) m_pagePane).addTab(page.getTitle(), page.getComponent());
            }

        } else {

            m_pages.add(iIdx, page);

            if (m_iMode == MODE_TABBED) {
                ((JTabbedPane) m_pagePane).insertTab(page.getTitle(), null, page.getComponent(), null, iIdx);
            }

        }

        page.load(IPropertyPage.REASON_PAGE_ADD);

        // Only the very first page is activated automatically. Inserting at index 0 before an
        // active page shifts that page to index 1.
        if (m_pages.size() == 1) {
            setActivePage(page);
        } else {
            m_buttonPane.updateButtonStates();
        }

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public int getPageCount() {
        return m_pages.size();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public IPropertyPage getPage(final int iIdx) {
        return m_pages.get(iIdx);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void removePage(final int iIdx) {
        removePage(m_pages.get(iIdx));
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void removePage(final IPropertyPage page) {

        // The index is taken before removal; it picks both the tab to remove and the successor
        // page.
        int l_iIdx = m_pages.indexOf(page);

        // Marking the page valid drops it from the invalid set, so it cannot keep blocking proceed
        // after removal.
        setValidated(page, true);
        m_pages.remove(page);

        if (m_iMode == MODE_TABBED) {
            ((JTabbedPane) m_pagePane).removeTabAt(l_iIdx);
        }

        if (page == m_activePage) {

            // The successor is the page that slid into the freed slot, or else the new last page.
            // For example, removing active index 2 of 3 pages selects index 1, and removing the
            // only page selects null.
            if (l_iIdx >= m_pages.size()) {
                l_iIdx = m_pages.size() - 1;
            }

            if (l_iIdx >= 0) {
                setActivePage(m_pages.get(l_iIdx));
            } else {
                setActivePage(null);
            }

        } else {
            m_buttonPane.updateButtonStates();
        }

        // Detached last, because setActivePage above still calls store(REASON_PAGE_DEACTIVATE) on
        // the removed page.
        page.setSheet(null);

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void removeAllPages() {

        // The previously active page gets store(REASON_PAGE_DEACTIVATE) from setActivePage(null)
        // after its sheet was already set to null.
        for (IPropertyPage page : m_pages) {
            page.setSheet(null);
        }

        m_pages.clear();
        m_pagesWithInvalidData.clear();

        if (m_iMode == MODE_TABBED) {
            ((JTabbedPane) m_pagePane).removeAll();
        }

        setActivePage((IPropertyPage) null);

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void removeAllAfterActivePage() {

        if (getActivePageIndex() == -1) {
            LOG.log(Level.FINE, "No active page found");
        } else {
            // Removing from the end means no lower index shifts, so the active page and its index
            // stay the same throughout.
            for (int i = (getPageCount() - 1); i > getActivePageIndex(); i--) {
                removePage(i);
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void setActivePage(final int iIdx) {
        setActivePage(m_pages.get(iIdx));
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void setActivePage(final IPropertyPage page) {

        if (page != null) {
            if (!m_pages.contains(page)) {
                throw new IllegalArgumentException("Active page must have been added to the sheet before.");
            }
        }

        // Re-selecting the active page is a no-op: there is no store, no load and no button
        // update.
        if (m_activePage != page) {

            if (m_activePage != null) {
                // In tabbed mode all page components stay in the tabbed pane and only the
                // selection changes; in the other modes the center holds just the active page.
                if (m_iMode != MODE_TABBED) {
                    m_pagePane.remove(m_activePage.getComponent());
                }
                // The old page stores its data before m_activePage changes, so its store() still
                // sees itself as active.
                m_activePage.store(IPropertyPage.REASON_PAGE_DEACTIVATE);
            }

            m_activePage = page;

            if (m_activePage != null) {

                Container l_pageComponent = m_activePage.getComponent();

                if (m_iMode == MODE_TABBED) {
                    ((JTabbedPane) m_pagePane).setSelectedComponent(l_pageComponent);
                } else {
                    m_pagePane.add(l_pageComponent, BorderLayout.CENTER);

                    if (m_iMode == MODE_WIZARD) {
                        updateTitle();
                    }
                }

                // The previous page's task help is always removed. EAST stays empty when the new
                // page has none.
                if (m_taskHelp != null) {
                    remove(m_taskHelp);
                }

                if (m_activePage.getTaskHelpComponent() != null) {
                    m_taskHelp = m_activePage.getTaskHelpComponent();
                    add(m_taskHelp, BorderLayout.EAST);
                    m_taskHelp.repaint();
                }

                // load(REASON_PAGE_ACTIVATE) runs after the component is shown and the wizard
                // title is set.
                m_activePage.load(IPropertyPage.REASON_PAGE_ACTIVATE);

            }

            // Repaint and button update run even when the sheet becomes empty.
            m_pagePane.repaint();
            m_buttonPane.updateButtonStates();

        }

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public IPropertyPage getActivePage() {
        return m_activePage;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public int getActivePageIndex() {
        return m_pages.indexOf(m_activePage);
    }

    /**
     * Selects the (non-worker) previous page.
     */
    protected void doBack() {

        // Skip worker pages; the first page is never skipped
        int l_iIdx = m_pages.indexOf(m_activePage) - 1;

        // The loop stops at index 0, so the first page is chosen even if it is a worker page. For
        // example, with [A, W1, W2, B] and B active, back goes to A. With no active page the index
        // is -2 and nothing happens.
        while ((l_iIdx > 0) && (m_pages.get(l_iIdx).isWorkerPage())) {
            l_iIdx--;
        }

        if (l_iIdx >= 0) {
            setActivePage(l_iIdx);
        }

    }

    /**
     * Selects the next page.
     */
    protected void doNext() {

        // Worker pages are not skipped going forward. With no active page the index becomes 0 and
        // the first page is activated.
        int l_iIdx = m_pages.indexOf(m_activePage) + 1;

        if (l_iIdx < m_pages.size()) {
            setActivePage(l_iIdx);
        }

    }

    /**
     * Notififes the pages that the dialog has been finished and closes it.
     */
    protected void doFinish() {

        // Every page stores with REASON_SHEET_CLOSE, including pages never activated. Hiding the
        // sheet then disposes the window.
        for (IPropertyPage page : m_pages) {
            page.store(IPropertyPage.REASON_SHEET_CLOSE);
        }

        setVisible(false);

    }

    /**
     * Closes the dialog, if cancel is enabled. Otherwise nothing happens.
     */
    protected void doCancel() {
        if (isCancelEnabled()) {
            setVisible(false);
        }
    }

    /**
     * Shows the help for the current page. If no page is active the default help id is used.
     */
    protected void doHelp() {

        String l_strHelpItemId = null;

        if (m_activePage != null) {
            l_strHelpItemId = m_activePage.getHelpItemId();
        }

        // If both the page's id and the sheet's id are null, DialogSupport falls back to its
        // global default id.
        if (l_strHelpItemId == null) {
            l_strHelpItemId = m_strHelpItemId;
        }

        try {
            DialogSupport.callHelp(this, l_strHelpItemId);
        } catch (HelpException he) {
            LOG.log(Level.WARNING, "Failed to display help item <" + l_strHelpItemId + ">.", he);
        }

    }

    /**
     * Might be used e.g., by property pages in order to automatically continue to the next page or notify that the
     * done page has been reached.
     */
    @Override
    public void doAutoContinue() {

        Runnable l_runnable = new Runnable() {

            @Override
            public void run() {
                // Finish takes priority over next, so the last page closes the sheet instead of
                // stopping.
                if (isFinishEnabled()) {
                    doFinish();
                } else if (isProceedEnabled()) {
                    doNext();
                }
            }
        };

        // invokeAndWait blocks the caller until the step is done. On the event thread it runs
        // directly, since invokeAndWait throws an Error there.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(l_runnable);
            } catch (Exception e) {
                // Interruption and exceptions thrown inside the runnable end up here and are
                // logged by message only.
                LOG.log(Level.SEVERE, "Error closing the wizard automatically: " + e.getMessage());
            }
        } else {
            l_runnable.run();
        }

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean containsPage(final IPropertyPage page) {
        return m_pages.contains(page);
    }

    /**
     * <p>
     * Returns the upper title component.
     * </p>
     * <p>
     * Used when creating the sheet. For internal purposes only.
     * </p>
     * 
     * @return <code>null</code> or a <code>JPanel</code>.
     */
    protected JPanel getTitlePane() {
        return m_titlePane;
    }

    /**
     * <p>
     * Returns the pages container. If <code>MODE_TABBED</code> was given, the
     * return type will be a <code>JTabbedPane</code> with each page as tabs
     * with the page title as corresponding tab title.
     * </p>
     * <p>
     * Some sheets might pull this method up in order to offer a setter for this
     * component in order to allow for customizing.
     * </p>
     * 
     * @return A <code>JComponent</code> that represents the page container.
     */
    protected JComponent getPagePane() {
        return m_pagePane;
    }

    /**
     * <p>
     * Returns the button panel.
     * </p>
     * 
     * @return The button pane created for the sheet's mode.
     */
    protected JPanel getButtonPane() {
        return m_buttonPane;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void setValidated(final IPropertyPage page, final boolean bValid) {

        if (bValid) {
            // This is a set, so repeated false calls do not stack; one true call clears the page.
            m_pagesWithInvalidData.remove(page);
        } else {
            m_pagesWithInvalidData.add(page);
        }

        m_buttonPane.updateButtonStates();

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public Dimension getPreferredSize() {

        if (m_iMode != MODE_WIZARD) {
            return super.getPreferredSize();
        } else {

            // Copied so the title pane's own Dimension is not changed. Wizard mode always has a
            // title pane from createTitlePane.
            Dimension l_preferred = new Dimension(m_titlePane.getPreferredSize());
            Dimension l_buttons = m_buttonPane.getPreferredSize();

            // Width is the maximum of title, buttons, border and widest page; height is their sum.
            // For example, title 400x60, buttons 300x40, border 5 on each side and pages 350x200
            // and 500x150 give 500 x (60+40+10+200) = 500x310.
            l_preferred.width = Math.max(l_preferred.width, l_buttons.width);
            l_preferred.height += l_buttons.height;

            // NOTE The page pane and its components may not have been visible yet, hence
            // preferred sizes may be wrong or 0x0. That's why the preferred sizes of
            // _all_ pages are used, in order to prevent clipping / collapsing.

            Border l_border = m_pagePane.getBorder();

            if (l_border != null) {
                Insets l_insets = l_border.getBorderInsets(m_pagePane);
                if (l_insets != null) {
                    l_preferred.width = Math.max(l_preferred.width, l_insets.left + l_insets.right);
                    l_preferred.height += l_insets.top + l_insets.bottom;
                }
            }

            Dimension l_maxPage = new Dimension();

            for (IPropertyPage page : m_pages) {

                Dimension l_size = page.getComponent().getPreferredSize();

                l_maxPage.width = Math.max(l_maxPage.width, l_size.width);
                l_maxPage.height = Math.max(l_maxPage.height, l_size.height);

            }

            l_preferred.width = Math.max(l_preferred.width, l_maxPage.width);
            l_preferred.height += l_maxPage.height;

            return l_preferred;

        }

    }

    /**
     * <p>
     * Returns the back button. Override this method in order to register a
     * visibility observer to the dialog or guarantee special behavior.
     * </p>
     * 
     * @return A <code>JButton</code>.
     */
    protected JButton getBackButton() {
        // Each call creates a new button. The name gives it a stable component name for lookup.
        JButton l_btn = new JButton(RES.getString("back.button.title"));
        l_btn.setName("backButton");
        l_btn.setMnemonic(RES.getChar("back.button.mnem"));
        return l_btn;
    }

    /**
     * <p>
     * Returns the next button. Override this method in order to register a
     * visibility observer to the dialog or guarantee special behavior.
     * </p>
     * 
     * @return A <code>JButton</code>.
     */
    protected JButton getNextButton() {
        JButton l_btn = new JButton(RES.getString("next.button.title"));
        l_btn.setName("nextButton");
        l_btn.setMnemonic(RES.getChar("next.button.mnem"));
        return l_btn;
    }

    /**
     * <p>
     * Returns the finish button. Override this method in order to register a
     * visibility observer to the dialog or guarantee special behavior.
     * </p>
     * 
     * @return A <code>JButton</code>.
     */
    protected JButton getFinishButton() {
        JButton l_btn = new JButton(RES.getString("finish.button.title"));
        l_btn.setName("finishButton");
        l_btn.setMnemonic(RES.getChar("finish.button.mnem"));
        return l_btn;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void updateTitle() {
        // This is a no-op outside wizard mode, where there is no title pane.
        if (m_titlePane != null && m_activePage != null) {
            m_titlePane.setTitle(m_activePage.getTitle());
            m_titlePane.setSubTitle(m_activePage.getSubTitle());
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void updateButtons() {
        m_buttonPane.updateButtonStates();
    }
}
