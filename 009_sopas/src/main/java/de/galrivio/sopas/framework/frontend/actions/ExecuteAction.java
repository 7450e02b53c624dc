package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;

import java.util.logging.Logger;

/**
 * Führt eine übergebene IToolAction aus.
 */
public class ExecuteAction	extends BasicAction implements IToolAction
{
    
    private static final Logger LOG = Logger.getLogger(ExecuteAction.class.getName());

	/**
	 * Erforderliche Argumente, die übergeben werden müssen:<br>
	 * <br>
	 * <code>KEY_ACTION</code> This argument must contain a reference to a IToolAction object that
	 * will be executed.
	 */
	public static final String KEY_ACTION = "KEY_ACTION";




	/**
	 * Führt die Aktion durch die übergebene IToolAction aus.
	 * @return True bei Erfolg, False bei Fehler.
	 */

	public	boolean	execute()
	{
		boolean l_success = true;

		// KEY_ACTION must hold an IToolAction, or the cast throws. If it is absent, false is
		// returned; otherwise the delegate's result is returned unchanged.
		IToolAction action = (IToolAction) arguments.getValue(KEY_ACTION);
		if(action == null) {
            LOG.warning("Action not found.");
			return false;
		}

		// execute the referenced action
		l_success = action.execute();
		return	l_success;
	} 
}
