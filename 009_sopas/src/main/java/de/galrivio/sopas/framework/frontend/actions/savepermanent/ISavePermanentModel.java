package de.galrivio.sopas.framework.frontend.actions.savepermanent;

import java.util.List;

/**
 *
 * Model for the save permanent functionality
 *
 */
public interface ISavePermanentModel
{

    /**
     * Returns all {@link de.galrivio.sopas.framework.frontend.actions.savepermanent.SavePermanentModel.Target} at
     * construction time of this object.
     *
     * @return all targets
     */
    public List<SavePermanentModel.Target> getAllTargets();

    /**
     * Returns only available {@link de.galrivio.sopas.framework.frontend.actions.savepermanent.SavePermanentModel.Target}
     * at construction
     * time of this object.
     *
     * @return available targets with state available
     */
    public List<SavePermanentModel.Target> getAvailableTargets();

    /**
     * Returns targets in state {@link SavePermanentModel.State#AVAILABLE} and targets with state
     * {@link SavePermanentModel.State#USERLEVEL_TOO_LOW}.
     *
     * @return applicable (i.e. not with state {@link SavePermanentModel.State#NOT_AVAILABLE}) devices
     */
    public List<SavePermanentModel.Target> getApplicableTargets();

    /**
     * This method returns only the selected targets.
     *
     * @return selected targets
     */
    public List<SavePermanentModel.Target> getSelectedTargets();

}
