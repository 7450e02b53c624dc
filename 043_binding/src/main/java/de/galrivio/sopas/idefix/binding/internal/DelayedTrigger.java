/*
 * Debounces value changes: each invalidation of a registered value restarts a countdown, and the
 * inherited call() runs on the FX thread only after the delay passes with no further change. With
 * a delay of 500 and changes at 0, 200 and 400 ms, call() runs once at about 900 ms. The timer
 * runs as a daemon thread, is created on demand and is discarded after each firing.
 */
package de.galrivio.sopas.idefix.binding.internal;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.WeakInvalidationListener;

final class DelayedTrigger extends TriggerBase implements InvalidationListener {

	private static final Logger LOG = Logger.getLogger(DelayedTrigger.class.getName());

    /**
     * Quiet period in milliseconds, as handed to Timer.schedule.
     */
    private final int m_triggerDelay;
    
    private ReschedulableTimer m_timer;
    
    private WeakInvalidationListener m_invalidationListener;
    
    DelayedTrigger(int triggerDelay) {
        m_triggerDelay = triggerDelay;
    }
    
    @Override
    protected void register(ValueBase<?> value) {
        super.register(value);
        // Wrapped weakly so the value property does not keep this trigger alive.
        m_invalidationListener = new WeakInvalidationListener(this);
        
        value.valueProperty().addListener(m_invalidationListener);
    }
    
    @Override
    protected void unregister(ValueBase<?> value) {
        value.valueProperty().removeListener(m_invalidationListener);
        
        if(m_timer != null) {
            m_timer.cancel();
        }
        super.unregister(value);
    }
    
    @Override
    public void invalidated(Observable observable) {  
        if(m_timer == null) {
            m_timer = new ReschedulableTimer();
        } 
        
        // A pending task means a countdown is already running, so it is restarted rather than a
        // second one started.
        if(m_timer.m_timerTask == null) {
            m_timer.schedule(() -> {
			try {
                    call();
                    
                    // A cancelled java.util.Timer cannot schedule again, so it is dropped and the
                    // next invalidation creates a new one.
                    m_timer.cancel();
                    m_timer = null;
			} catch (Exception e) {
				LOG.severe(e.toString());
			}}, m_triggerDelay);
        } else {
            m_timer.reschedule(m_triggerDelay);
        }
    }
    
    static class ReschedulableTimer extends Timer {

    	TimerTask m_timerTask;

    	Runnable m_task;

    	ReschedulableTimer() {
    		super("DelayedTrigger Timer", true);
    	}
    	
    	public void schedule(Runnable task, long delay) {
    		m_task = task;
    		m_timerTask = new TimerTask() {
    			@Override
    			public void run() {
    				Platform.runLater(() -> {
    					m_task.run();
    					m_timerTask = null;
    				});
    			}
    		};
    		
    		schedule(m_timerTask, delay);
    	}
    	
    	public void reschedule(long delay) {
    		m_timerTask.cancel();
    		m_timerTask = new TimerTask() {
    			@Override
    			public void run() {
    				Platform.runLater(() -> {
    					m_task.run();
    					m_timerTask = null;
    				});
    			}
    		};
    		
    		schedule(m_timerTask, delay);
    	}
    }

}
