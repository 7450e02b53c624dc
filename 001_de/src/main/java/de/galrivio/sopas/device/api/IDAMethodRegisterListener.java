package de.galrivio.sopas.device.api;

/**
 <p>
 Listens to method register changes.
 </p>
 
 * */
public interface IDAMethodRegisterListener {

    /**
     <p>
     Result register has changed.
     </p>
     * 
     * @param method the method whose register changed
     * @param result new register result
     */
    void resultRegisterChanged(IDAMethod method, IDANode result);

    /**
     <p>
     Argument register has changed.
     </p>
     * 
     * @param method the method whose register changed
     * @param argument new register argument
     */
    void argumentRegisterChanged(IDAMethod method, IDANode argument);
}
