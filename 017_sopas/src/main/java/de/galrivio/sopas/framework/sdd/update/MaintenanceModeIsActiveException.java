/*
 * Checked exception that RepositoryTask throws when the repository reports maintenance mode.
 */
package de.galrivio.sopas.framework.sdd.update;

public class MaintenanceModeIsActiveException extends Exception
{

}
