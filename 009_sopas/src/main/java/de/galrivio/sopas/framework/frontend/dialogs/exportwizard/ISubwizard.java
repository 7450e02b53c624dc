package de.galrivio.sopas.framework.frontend.dialogs.exportwizard;

import de.galrivio.sopas.dialogs.IPropertyPage;

import java.util.List;

/**
 * Interface of a wizard, that can be added as substep to a main export wizard: First a {@link SubwizardButton} is requested to represent the action for
 * the subwizard in the main wizard, then a list of {@link IPropertyPage}s that realize the subwizard.
 * 
 */

public interface ISubwizard {

    /**
     * Get the {@link SubwizardButton} for the button that will model this subwizard.
     * 
     * @return The button for this subwizard, never <code>null</code>.
     */
    SubwizardButton getWizardButton();

    /**
     * Get the pages of this subwizard. This is called only after an action trigered by the button returned from {@link #getWizardButton()} happens.
     * 
     * @return A list of {@link IPropertyPage}s, never <code>null</code>.
     */
    List<IPropertyPage> getPages();

}
