/*
 * Type-safe enumeration of two addressing modes, by name or by index. findInstance maps a display
 * name back to its constant, and throws IllegalArgumentException for any other string; a null name
 * fails on the equals call.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.EnumerationBase;

/**
 * Defines how infos are asked for.
 */
public final class AddressingMode extends EnumerationBase {
	public static final AddressingMode BY_NAME=new AddressingMode("by name");
	public static final AddressingMode BY_INDEX=new AddressingMode("by index");
	private AddressingMode(String name) {
		super(name);		
	}	
	
	static AddressingMode findInstance(String name) {
		if (name.equals(BY_NAME.m_name))
			return AddressingMode.BY_NAME; 
		else if (name.equals(BY_INDEX.m_name))
			return AddressingMode.BY_INDEX;
		else throw new IllegalArgumentException("Unknown Identifier for Addressing mode: "+name);		
	}
}
