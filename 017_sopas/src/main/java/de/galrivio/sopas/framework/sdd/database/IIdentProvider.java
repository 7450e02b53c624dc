package de.galrivio.sopas.framework.sdd.database;

/**
 * Interface to give a common way for querying the ident from an object.
 */
public interface IIdentProvider
{
    /**
     * Gets the Ident (name/version) of the objects.
     * 
     * @return the object ident.
     */
    public Ident getIdent();
}
