/*
 * Proxy for a command node; execute hands this class's pointer to the native command call and
 * returns nothing.
 */
package org.talrevia.genapi;

/**
 * Interface of command nodes.
 */
public class ICommand extends IValue {

  private transient long swigCPtr;

  protected ICommand(long cPtr, boolean cMemoryOwn, NodeMap nodemap) {
    // The upcast pointer feeds the base classes, while swigCPtr keeps the ICommand pointer that
    // execute needs.
    super(genapiJNI.ICommand_SWIGUpcast(cPtr), cMemoryOwn, nodemap);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ICommand obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void execute() {

    genapiJNI.ICommand_execute(swigCPtr, this);

  }

}
