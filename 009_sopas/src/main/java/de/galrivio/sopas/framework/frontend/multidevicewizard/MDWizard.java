package de.galrivio.sopas.framework.frontend.multidevicewizard;

import de.galrivio.sopas.dialogs.IPropertyPage;
import de.galrivio.sopas.framework.frontend.multidevicewizard.components.MDWPropertySheet;
import de.galrivio.sopas.framework.frontend.multidevicewizard.interfaces.IMDWizardContext;
import de.galrivio.sopas.framework.frontend.multidevicewizard.interfaces.IMDWizardHelper;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.MDWizardInfo;

import java.awt.Window;

/**
 * Implementation of a Multi Device Wizard.
 */
public class MDWizard extends MDWPropertySheet {

    // -------------------------------------------------------------------------------------------
    //
    // Member variables. Private and final if possible!
    //
    // -------------------------------------------------------------------------------------------
    /** MDW help ID */
    private static final String MDW_HELP_ID = null;

    /** The MDW manager. */
    private MDWizardManager m_manager;

    // -------------------------------------------------------------------------------------------
    //
    // Constructors / destructor
    //
    // -------------------------------------------------------------------------------------------
    /**
     * Constructor
     */
    public MDWizard(MDWizardInfo wizardInfo, IMDWizardContext context, IMDWizardHelper helper,
            boolean allowDeviceSelection) {
        // m_manager is assigned only after super returns. An overridden callback such as
        // pageChanged reached from the super constructor would find it null.
        super(2, MDW_HELP_ID, false);
        // create the wizard manager
        m_manager = new MDWizardManager(this, context, helper);
        // initialize the manager
        m_manager.initialize(wizardInfo, context.getDevices(), allowDeviceSelection);
    }

    // -------------------------------------------------------------------------------------------
    //
    // Overrides for MDWPropertySheet and inherited methods
    //
    // -------------------------------------------------------------------------------------------
    @Override
    protected void pageChanged(IPropertyPage oldPage, IPropertyPage newPage) {
        // forward it to the manager
        m_manager.pageChanged(oldPage, newPage);
    }

    @Override
    protected void doFinish() {
        // forward it first to super and then to the manager
        super.doFinish();
        // The manager is told only after super has finished, so it sees the sheet's final state.
        m_manager.wizardFinished();

    }

    @Override
    protected void doCancel() {
        // forward it first to super and then to the manager
        super.doCancel();
        m_manager.wizardCancelled();
    }
    
    @Override
    protected void doClose(Window window) {
        // Unlike finish and cancel, the manager is told before super closes the window, while the
        // wizard is still open.
        m_manager.wizardClosing();
        super.doClose(window);
    }

}
