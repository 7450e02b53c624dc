package de.galrivio.sopas.framework.frontend.dialogs.exportwizard;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.dialogs.IPropertyPage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

/**
 * The dynamic wizard.  Its contents are implemented by a number of subwizards.  This top level wizard has a single
 * page with a link button for every sub wizard.  When the user clicks such a button, the matching subwizard is
 * activated.  The {@link ISubwizard} class takes care of creating and managing the Wizard Button.
 */
public abstract class DynamicWizard extends DefaultPropertySheet
{
    /**
     * The list of subwizards assigned to the dynamic wizard.
     */
    private final List <? extends ISubwizard> m_subwizards;

    /**
     * The current active subwizard.  Initially {@code null}.
     */
    private ISubwizard m_selectedSubwizard;

    /**
     * Constructor.
     *
     * @param subwizards - the list of sub wizards which implement the top level wizard.  Must not be empty.
     * @param title - the title of the wizard.
     * @param subtitle - the subtitle of the wizard.
     * @param helpItemId - the help item associated with the navigation page.
     * @throws IllegalArgumentException if the list of subwizards is empty.
     */
    public DynamicWizard(List<? extends ISubwizard> subwizards, String title, String subtitle, String helpItemId)
    {
        super(2, null);

        // load() always opens subwizard 0, so an empty list would fail there instead of here. A
        // null list throws NullPointerException.
        if (subwizards.isEmpty())
        {
            throw new IllegalArgumentException("The list of sub wizards must not be emtpy");
        }

        m_subwizards = subwizards;
        addPage(new SubwizardPage(title, subtitle, helpItemId));
        // The navigation page is at index 0. Subwizard pages are only ever added after it.
        setActivePage(0);
    }

    /**
     * The navigation page holding the link buttons of all sub wizards.
     */
    private class SubwizardPage extends AbstractPropertyPage
    {
        private final String m_helpItemId;

        public SubwizardPage(String title, String subtitle, String helpItemId)
        {
            super(title, subtitle);
            setName("SubwizardPage");

            m_helpItemId = helpItemId;
        }

        @Override
        public String getHelpItemId()
        {
            return m_helpItemId;
        }

        @Override
        protected void createControls()
        {
            // Move the hyperlink buttons into place.
            setLayout(new GridBagLayout());
            GridBagConstraints l_gbc = new GridBagConstraints();
            // gridy is incremented per subwizard, so each link button gets its own row in list
            // order.
            l_gbc.gridy = 0;
            l_gbc.anchor = GridBagConstraints.LINE_START;
            l_gbc.fill = GridBagConstraints.BOTH;
            l_gbc.weightx = 1;

            // Add all the sub wizards links.
            for (ISubwizard s : m_subwizards)
            {
                SubwizardButton l_linkLabel = s.getWizardButton();
                // The name is built from the class name, so two subwizards of the same class get
                // the same component name.
                l_linkLabel.setName("Subwizard_" + s.getClass().getName());
                add(l_linkLabel, l_gbc);
                l_gbc.gridy++;

                // Add listener to propagate wizard button clicks to the sub wizard.
                l_linkLabel.addButtonListener(new LinkListener(s));
            }
        }

        @Override
        protected void createLayout()
        {
            // Done already in create controls.
        }

        @Override
        protected void load()
        {
            // The first subwizard's pages are added on load, so the sheet has pages after the
            // navigation page before any link is clicked.
            setSubwizard(m_subwizards.get(0));
        }

        @Override
        protected void store()
        {
            // Nothing to do.
        }

        /**
         * Keeping this page invalid forces the user to pick a subwizard through a link, which then
         * advances with doNext().
         */
        @Override
        protected boolean validateControls()
        {
            // Never valid; navigation happens through the link buttons.
            return false;
        }
    }

    /**
     * Adds all the pages of the given sub wizard to the sheet.
     *
     * @param subwizard the subwizard which has all its pages added to this sheet.
     */
    private void setSubwizard(ISubwizard subwizard)
    {
        if (m_selectedSubwizard != null)
        {
            // Reselecting the active subwizard returns early, so its pages are not removed and
            // added again.
            if (m_selectedSubwizard.equals(subwizard))
            {
                // Nothing to do
                return;
            }

            // Remove all the pages of the previously selected subwizard, but keep the top level page.
            for (IPropertyPage l_page : m_selectedSubwizard.getPages())
            {
                // Only the previous subwizard's pages are removed. The navigation page stays at
                // index 0.
                removePage(l_page);
            }
        }

        // Add all the pages of the newly selected subwizard
        for (IPropertyPage l_page : subwizard.getPages())
        {
            addPage(l_page);
        }

        m_selectedSubwizard = subwizard;
    }

    /**
     * The subwizard listener.  This implementation activates the subwizard upon link button click.
     */
    private class LinkListener implements SubwizardButton.IButtonListener
    {
        private final ISubwizard m_subwizard;

        LinkListener(ISubwizard subwizard)
        {
            m_subwizard = subwizard;
        }

        @Override
        public void buttonActivated()
        {
            // Switch to sub wizard.
            setSubwizard(m_subwizard);
            // The new subwizard's pages are added before moving on, so the next page is the first
            // page of the chosen subwizard.
            doNext();
        }
    }
}
