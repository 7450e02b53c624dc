package de.galrivio.sopas.framework.sdd.database;

import java.util.List;

/**
 * Interface to encapsulate ident list providing.
 */
public interface IIdentListProvider
{
    /**
     * Gets all available Idents.
     * 
     * @return List of available idents.
     */
    List<Ident> getAvailableIdents();
    

}
