/*
 * Holds a run of bytes and the address where it starts; the start defaults to 0, and getLength
 * needs setBytes called first.
 */
package de.galrivio.deployment.packformat.tools;

public class Block {

	private int  _address = 0;
	private byte[] _array;
	
	
	public int getLength() {
		return _array.length;
	}
	
	public int getStartAddress() {
		return _address;
	}
	
	public byte[] getBytes() {
		return _array;
	}
	
	/*
	 * setter methods
	 */
	public void setStartAddress(int address) {
		_address = address;
	}
	
	public void setBytes(byte[] byteArray) {
		_array = byteArray;
	}
}
