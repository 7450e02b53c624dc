package de.galrivio.sopas.framework.common;

/**
 * This interface is responsible for tasks of the project frontend.
 */
public interface IFrontend
{
    /**  
     * the role for this interface in the blackboard
     */
    public static final String ROLE = "ViewController";
    
	/**
	 * Executes the named action.
	 * @param Source    the calling object
	 * @param Action    the action name
	 * @param Parameters    additional values for the action [may be null!]
	 * @return Result 
	 */
	public String executeAction(Object Source, String Action, String Parameters);

    /**
     * Ask the UI to present a dialogue, since password is required.
     *
     * @return the password
     */
    public String requestProjectPassword();
}
