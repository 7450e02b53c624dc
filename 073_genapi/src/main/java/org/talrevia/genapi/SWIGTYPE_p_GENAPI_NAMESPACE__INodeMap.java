/*
 * Opaque holder of a native node-map pointer; it ignores its second constructor argument and has
 * no method that frees the pointer.
 */
package org.talrevia.genapi;

public class SWIGTYPE_p_GENAPI_NAMESPACE__INodeMap {

    private transient long swigCPtr;

    protected SWIGTYPE_p_GENAPI_NAMESPACE__INodeMap(long cPtr, boolean futureUse) {
        swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_GENAPI_NAMESPACE__INodeMap() {
        swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_GENAPI_NAMESPACE__INodeMap obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
