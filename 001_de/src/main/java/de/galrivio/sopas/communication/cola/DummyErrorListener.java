/*
 * Test listener that records every onError call in order, so tests can inspect what was reported
 * and clear the record between cases.
 */
package de.galrivio.sopas.communication.cola;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DummyErrorListener implements IErrorListener {
	
	private  final List<List<?>> m_errors; 
		
	public DummyErrorListener(){
		m_errors = new ArrayList<List<?>>();		
	}
	
	
	@Override
	public void onError(String message, Throwable t) {
		// Each call stores a two-element list of message and throwable, and the throwable may be
		// null.
		m_errors.add(Arrays.asList(new Object[] {message, t}));		
	}

	/**
	 * Returns the live list, not a copy, so reset also empties a list obtained earlier.
	 */
	public List<List<?>> getErrors(){
		return m_errors;
	}
	
	public void reset(){
		m_errors.clear();
	}
}
