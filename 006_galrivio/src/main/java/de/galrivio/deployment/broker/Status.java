/*
 * Progress or result holder returned by getStatus: an integer flag, which MockConnection uses as a
 * percentage, and an optional attached object that defaults to null.
 */
package de.galrivio.deployment.broker;

public class Status {

    private int _generalPurpose;
    private Object _object = null;

    public Status(int flag) {
        _generalPurpose = flag;
    }

    public Status(int flag, Object object) {
        _generalPurpose = flag;
        _object = object;
    }

    public void setFlag(int intValue) {
        _generalPurpose = intValue;
    }

    public int getFlag() {
        return _generalPurpose;
    }

    public Object getObject() {
        return _object;
    }

    public void setObject(Object object) {
        _object = object;
    }
}
