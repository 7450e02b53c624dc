package de.galrivio.sopas.et.sul2.pwrecovery;

import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.IPWRecoveryStateHandler;
import de.galrivio.sopas.one.toolkit.fx.EnumBindings;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.ReadOnlyEnumProperty;
import de.galrivio.sopas.one.toolkit.fx.ReadOnlyEnumWrapper;

/**
 * Holds the password recovery state shown by the dialog and the count of remaining reset attempts.
 */
public class PWRecoveryDialogModel implements IPWRecoveryStateHandler
{
	/**
	 * The current state of the password recovery process
	 */
	private final ReadOnlyEnumWrapper<PwRecoveryState> m_pwRecoveryStateProperty;

	/**
	 * How many attempts to reset the password are remaining
	 */
	private int m_remainingAttempts;

	public PWRecoveryDialogModel()
	{
		// set up enum properties
		m_pwRecoveryStateProperty = EnumBindings.createReadOnlyEnumWrapper(PwRecoveryState.class);
		// Starting in EMPTY matches the pane the dialog shows before any task result arrives.
		m_pwRecoveryStateProperty.set(PwRecoveryState.EMPTY);
		// -1 means "not yet known". decreaseRemainingAttempts throws until a positive count is
		// set.
		m_remainingAttempts = -1;
	}

	/**
	 * @see IPWRecoveryStateHandler#setPwRecoveryState(PwRecoveryState)
	 */
	@Override
	public void setPwRecoveryState(final PwRecoveryState pwRecoveryState)
	{
		// Set the value of the password recovery state
		FXUtil.runLaterAndWait(() -> m_pwRecoveryStateProperty.setValue(pwRecoveryState));
	}

	/**
	 * @see IPWRecoveryStateHandler#pwRecoveryStateProperty()
	 */
	@Override
	public ReadOnlyEnumProperty<PwRecoveryState> pwRecoveryStateProperty()
	{
		// The property is exposed read-only, so state changes go only through setPwRecoveryState,
		// which applies them on the FX thread.
		return m_pwRecoveryStateProperty.getReadOnlyProperty();
	}

	/**
	 * @see IPWRecoveryStateHandler#setRemainingAttempts(int)
	 */
	@Override
	public void setRemainingAttempts(int remainingAttempts)
	{
		// Any value is stored as given, including zero or negatives.
		m_remainingAttempts = remainingAttempts;
	}

	/**
	 * @see IPWRecoveryStateHandler#decreaseRemainingAttempts()
	 */
	@Override
	public int decreaseRemainingAttempts()
	{
		// A count of zero or the unset -1 throws. For example, 2 returns 1, then 0, and the next
		// call throws.
		if (m_remainingAttempts <= 0)
		{
			throw new IllegalArgumentException("No remaining attempts left.");
		}
		m_remainingAttempts--;
		return m_remainingAttempts;
	}
}
