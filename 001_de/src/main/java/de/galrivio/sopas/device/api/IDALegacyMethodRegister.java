package de.galrivio.sopas.device.api;

/**
 <p>
 Access to legacy method registers
 </p>
 
 * */
public interface IDALegacyMethodRegister {
    /** Sets the value of the argument register. */
    void setArgumentRegister(IDAMethod method, IDANode value);

    /** Returns a deep copy of the current value of the argument register. */
    IDANode getArgumentRegister(IDAMethod method);

    /** Sets the value of the result register. */
    void setResultRegister(IDAMethod method, IDANode value);

    /**
     <p>
     Returns a deep copy of the current value of the result register.
     </p>
     
     */
    IDANode getResultRegister(IDAMethod method);

     /** Registers a listener for this result register */
     void addMethodResultRegisterListener(DAMethodResultRegisterListener listener);

     /** Unregisters a listener from this result register */
     void removeMethodResultRegisterListener(DAMethodResultRegisterListener listener);

     /** Registers a listener for this argument register */
     void addMethodArgumentRegisterListener(DAMethodArgumentRegisterListener listener);

     /** Unregisters a listener from this argument register */
     void removeMethodArgumentRegisterListener(DAMethodArgumentRegisterListener listener);
}
