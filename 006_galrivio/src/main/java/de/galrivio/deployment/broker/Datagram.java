/*
 * Mutable transfer block holding a byte buffer plus an id, sub-id, sequence number and final flag;
 * it is handed to Connection.transferData.
 */
package de.galrivio.deployment.broker;

public class Datagram {

    private int _id;
    private int _subId = 0;
    private int _sequence = 0;
    private boolean _final = false;
    private int _size;
    private byte[] _bytes = null;

    /**
     * Reallocates only when there is no buffer yet or its length differs, so repeated calls with
     * the same size reuse the array and keep its contents.
     */
    public void allocate(int size) {
        if (_bytes == null || _bytes.length != size) {
            _bytes = new byte[size];
            _size = size;
        }

    }

    public int getLength() {
        return _size;
    }

    public byte[] getData() {
        return _bytes;
    }

    public int getId() {
        return _id;
    }

    public int getSubId() {
        return _subId;
    }

    public int getSequence() {
        return _sequence;
    }

    public boolean isFinal() {
        return _final;
    }

    /**
     * Changes only the reported length, not the buffer, so getLength can be smaller than
     * getData().length for a partly filled block.
     */
    public void setLength(int size) {
        _size = size;
    }

    public void setId(int id) {
        _id = id;
    }

    public void setSubId(int id) {
        _subId = id;
    }

    public void setSequence(int seq) {
        _sequence = seq;
    }

    public void setFinal(boolean fin) {
        _final = fin;
    }

}
