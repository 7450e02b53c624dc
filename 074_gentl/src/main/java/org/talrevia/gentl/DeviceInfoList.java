/*
 * Offers list operations over a collection of DeviceInfo objects held by gentlJNI, and forwards
 * every call together with swigCPtr. Sizes travel as long and indexes as int.
 */
package org.talrevia.gentl;

public class DeviceInfoList {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected DeviceInfoList(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(DeviceInfoList obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * Releases the list through delete_DeviceInfoList only when this wrapper owns it, then zeroes
     * the pointer, so repeated calls do nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                gentlJNI.delete_DeviceInfoList(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public DeviceInfoList() {
        this(gentlJNI.new_DeviceInfoList__SWIG_0(), true);
    }

    public DeviceInfoList(long n) {
        this(gentlJNI.new_DeviceInfoList__SWIG_1(n), true);
    }

    public long size() {
        return gentlJNI.DeviceInfoList_size(swigCPtr, this);
    }

    public long capacity() {
        return gentlJNI.DeviceInfoList_capacity(swigCPtr, this);
    }

    public void reserve(long n) {
        gentlJNI.DeviceInfoList_reserve(swigCPtr, this, n);
    }

    public boolean isEmpty() {
        return gentlJNI.DeviceInfoList_isEmpty(swigCPtr, this);
    }

    public void clear() {
        gentlJNI.DeviceInfoList_clear(swigCPtr, this);
    }

    /**
     * Sends both the element pointer and x; a null x sends pointer 0 by way of getCPtr.
     */
    public void add(DeviceInfo x) {
        gentlJNI.DeviceInfoList_add(swigCPtr, this, DeviceInfo.getCPtr(x), x);
    }

    /**
     * A zero pointer becomes null; any other pointer gets a new DeviceInfo wrapper.
     */
    public DeviceInfo get(int i) {
        long cPtr = gentlJNI.DeviceInfoList_get(swigCPtr, this, i);
        return (cPtr == 0) ? null : new DeviceInfo(cPtr, true);
    }

    public void set(int i, DeviceInfo val) {
        // As in add, a null val reaches gentlJNI as pointer 0.
        gentlJNI.DeviceInfoList_set(swigCPtr, this, i, DeviceInfo.getCPtr(val), val);
    }
}
