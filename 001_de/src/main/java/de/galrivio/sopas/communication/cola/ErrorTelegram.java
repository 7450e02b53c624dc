/*
 * Immutable telegram for command FA carrying one error number. Equality and hashing combine the
 * base telegram fields with that number.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.HubAddress;

/**
 * 
 * Class for presenting the error command FA
 * 
 * 
 * 
 */
public final class ErrorTelegram extends CoLaTelegram {

	
	/**
	 * The error number
	 */
	public final int m_errorNumber;

	
	/**
	 * Constructor
	 * 
	 * @param errorNumber
	 *            the error number
	 */
	public ErrorTelegram( final int errorNumber ) {
		// The public constructors always pass a null hub address.
		this(null, errorNumber);		
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param subIndex
	 *            not used
	 * @param errorNumber
	 *            the error number
	 */
	public ErrorTelegram( final int subIndex, final int errorNumber ) {
		// subIndex is ignored, so this behaves like the one-argument constructor.
		this(null, errorNumber);
	}
	

	ErrorTelegram( final HubAddress hubAddress, final int errorNumber ) {
		super(hubAddress, Command.FA);
		m_errorNumber = errorNumber;
	}


	/**
	 * Copies the error number into a new telegram with a different hub address.
	 */
	ErrorTelegram( final ErrorTelegram errorTelegram, final HubAddress hubAddress){
		this(hubAddress, errorTelegram.m_errorNumber);
	}
	
	
	@Override
	public String toString() {
		final StringBuffer l_ret = new StringBuffer();

		l_ret.append( super.toString() );
		
		// Appended directly after the base text, without a separator.
		l_ret.append( "errorNumber=" ).append( m_errorNumber );

		return l_ret.toString();
	}


	@Override
	public boolean equals(final Object obj){

		// Also false for null and for other telegram types.
		if(!(obj instanceof ErrorTelegram)){
			return false;
		}
		
		final ErrorTelegram l_anotherTelegram = (ErrorTelegram)obj;
		
		if( super.equals(obj) &&
			m_errorNumber == l_anotherTelegram.m_errorNumber ){
			return true;
		}else{

			return false;
		}
	}


	@Override
	public int hashCode() {
		int l_ret = super.hashCode();
		// Adds 29 times the error number to the base hash. For example, error 3 adds 87, so equal
		// telegrams keep equal hashes.
		l_ret += m_errorNumber * 29;
		
		return l_ret;
	}
}
