package de.galrivio.sopas.framework.frontend.interfaces;

/**
 * KEY_DEVICE has the same string value as INamedValues.KEY_DEVICE, so both constants read and
 * write the same entry in a store.
 */
public interface IArguments {
  /** KEY for the only element which is always available in the argument store - this is the device for which the action should be done.
      The device store is not part of the argument store, because the device can be moved by the user to a view.
  */
  public static final String KEY_DEVICE = "KEY_DEVICE";

  /*
   * Gets the arguments for this object.
   * todo: make private
   * 		  used private via package visibility for et core
   *  invariant: makes a simple copy - in order to support dynamic arguments
   *
   * @return all nodes of the argument tree
   */
  INamedValues getArguments();

  /*
   * Sets the arguments for this object.
   * todo: make private
   *        package visibility for et core
   * @param args the named values tree which defines the object
   */
  void setArguments(INamedValues args);

  /** get the store of results
   *  ownership: if elementtypes change the results store, they must be owned by an IElementType
   *  todo: make private
   * 		  used private via package visibility for et core
   *
   * @return the store for result values (can be empty)
   */
  INamedValues getResults();

}
