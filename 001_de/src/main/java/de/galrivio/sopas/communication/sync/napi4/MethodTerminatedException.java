package de.galrivio.sopas.communication.sync.napi4;

/**
 * The MethodTerminatedException is a checked exception class which will be thrown
 * if a processing method was terminated.
 * 
 * @see Napi4Message#TERMINATE_METHOD_REQUEST
 */public
class MethodTerminatedException extends Napi4Exception {

}
