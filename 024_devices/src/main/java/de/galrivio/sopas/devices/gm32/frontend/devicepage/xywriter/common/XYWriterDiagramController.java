/*
 * Links an observable XY writer model to a diagram painter and a repaintable diagram view. Mouse
 * positions passed to setMousePosition drive a two-click zoom. The first click inside the plot
 * stores array indices and draws a cross, which a TimerCross thread removes after about three
 * seconds unless a second click arrives; the second click sets the other corner and enters zoom
 * mode. Model notifications reach update and switch the status bar (kept repainting by a TimerBar
 * thread), dot mode, recording flag and zoom state. Both paths dereference view, so setView has to
 * come first.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import java.util.Observable;
import java.util.Observer;

public class XYWriterDiagramController implements Observer, IXYWriterDiagramController
{
	//MVC
	private IXYWriterModel model;
	
	private IXYWriterDiagramPaint view;
	
	private IXYWriterDiagramView guiInterfaceDiagram;
	
	private TimerCross timerCross;
	
	private TimerBar timerBar;
	
	/**
	 * 3000 divided by the 10 ms wait step gives 300 iterations in TimerCross, so the cross lasts
	 * roughly three seconds.
	 */
	private static final long timeStampDifference = 3000;
	
	/**
	 * Decides whether the next click inside the plot is the first or the second zoom corner; a
	 * second click, the cross timeout or deleteFirstMouseClickIsIn resets it.
	 */
	private boolean firstMouseClickIsIn = false;
	
	public XYWriterDiagramController(IXYWriterModel _model, IXYWriterDiagramView _guiInterfaceDiagram)
	{
		this.model = _model;
		
		this.guiInterfaceDiagram = _guiInterfaceDiagram;
		
		// From here on, every model notification arrives in update with an Integer code.
		this.model.addObserver(this);
	}

	public void setView(IXYWriterDiagramPaint _view)
	{
		this.view = _view;
		// Dots-only mode follows the model's measured-value-binding flag; OBS_OPT_IS_CHANGED
		// refreshes it later.
		this.view.setDotsOnly(this.model.getMeasuredValueIsBind());
	}
	
	public void setMousePosition( int xPos, int yPos, long timeStamp)
	{
		boolean test = false;
		
		// A live TimerBar means the status bar is shown.
		if(this.timerBar != null)
			test = this.timerBar.isAlive();
		
		// mouse input is ignored while the status bar is being shown
		if(test == false)
		{
			// The one-to-one button only counts in zoom mode. Its hit test is half-open, and a hit
			// resets both corners to -1 and leaves zoom.
			if(this.model.getZoomMode() == true && xPos>=this.view.getPosXOneToOneButton() && xPos<(this.view.getPosXOneToOneButton()+this.view.getWeightOneToOneButton())&&
			   yPos>=this.view.getPosYOneToOneButton() && yPos<(this.view.getPosYOneToOneButton()+this.view.getHeightOneToOneButton()))
			{
				this.model.setXYFirstMouseClick(-1, -1);
				this.model.setXYSecondMouseClick(-1, -1);
				this.model.setZoomMode(false);
				
				this.view.setIsInZoomMode(false);
				
				this.deleteFirstMouseClickIsIn();
			}	
			else if( (xPos>=this.view.getZeroPointX()) && (yPos>=this.view.getZeroPointY()) && (xPos<=this.view.getSecondPointX()) && (yPos<=this.view.getSecondPointY()) )
			{
				// The plot-area test above includes both edges.
				if(this.firstMouseClickIsIn == false)
				{
					this.firstMouseClickIsIn = true;
					
					// Example: 1000 samples over a 500 pixel range, 100 pixels right of zero gives
					// round(2.0*100)=200, minus 1000/500=2, minus 1, which is 197; negatives clamp
					// to 0.
					int arrayXIndex = (int) (Math.round((float)this.model.getXArrayLength()/this.view.getXRange()*(xPos-this.view.getZeroPointX()))-this.model.getXArrayLength()/this.view.getXRange()-1);
					if(arrayXIndex < 0)
						arrayXIndex = 0;
					
					int arrayYIndex = Math.round((float)this.model.getYArrayLength()/this.view.getYRange()*(yPos-this.view.getZeroPointY()));
					if(arrayYIndex < 0)
						arrayYIndex = 0;

					// Screen y grows downward, so the index is flipped: with 400 samples, a row
					// index of 100 is stored as 300.
					this.model.setXYFirstMouseClick(arrayXIndex, (int) (this.model.getYArrayLength()-arrayYIndex));

					this.view.drawCross(xPos, yPos);
					
                    // A Thread cannot be restarted, so a finished timer is replaced, while a
                    // running one just has its count reset.
                    if(this.timerCross != null)
                    {
						if(this.timerCross.isAlive() == false)
						{
							this.timerCross = new TimerCross();
							this.timerCross.start();
						}
						else
						{
							this.timerCross.setNewTimeRange();
						}
					}
					else
					{
						this.timerCross = new TimerCross();
						this.timerCross.start();
					}
				}
				else
				{
					// The second corner uses the plain scaling, without the offset and clamping
					// applied to the first corner.
					this.model.setXYSecondMouseClick(Math.round((float)this.model.getXArrayLength()/this.view.getXRange()*(xPos-this.view.getZeroPointX())),
							(int) (this.model.getYArrayLength()-Math.round((float)this.model.getYArrayLength()/this.view.getYRange()*(yPos-this.view.getZeroPointY()))));
					
					this.view.deletCross();
					this.firstMouseClickIsIn = false;

					this.model.setZoomMode(true);
					
					this.view.setIsInZoomMode(true);
										
					// timerCross exists here because the first click created or reused it.
					this.timerCross.stopTimerCross();
					
					this.guiInterfaceDiagram.repaint();
				}
			}
		}
	}
	
	private void showStatusBar()
	{
		this.view.setStatusBar(true);
		
		this.timerBar = new TimerBar();
		this.timerBar.start();
	}
	
	private void deleteStatusBar()
	{
		this.view.setStatusBar(false);
		
		this.timerBar.setStopThread();
	}

	public float getFMaxX()
	{
		return this.model.getFMaxX();
	}
	
	public float getFMinX()
	{
		return this.model.getFMinX();
	}
	
	public float getFMaxY()
	{
		return this.model.getFMaxY();
	}
	
	public float getFMinY()
	{
		return this.model.getFMinY();
	}
	
	/**
	 * The model value is narrowed to int and then widened back to long.
	 */
	public long getXArrayLength()
	{
		return (int)this.model.getXArrayLength();
	}
	
	public float getSpectrumValueOfIndex(int _index)
	{
		return this.model.getSpectrumValueOfIndex(_index);
	}
	
	public float getWaveValueOfIndex(int _index)
	{
		return this.model.getWaveValueOfIndex(_index);
	}
	
	public String getCompleteFileName()
	{
		return this.model.getCompleteFileName();
	}
		
	public void deleteFirstMouseClickIsIn()
	{
		if(this.timerCross != null)
		{
			if(this.timerCross.isAlive())
				this.timerCross.stopTimerCross();
		}
		
		this.view.deletCross();
		
		this.firstMouseClickIsIn = false;
	}
	
	public int getPercentLoadStatus()
	{
		return this.model.getPercentLoadStatus();
	}

	/**
	 * Counts 10 ms waits until the limit, then clears the pending click and removes the cross
	 * unless it was stopped.
	 */
	private class TimerCross extends Thread
	{
		private int index = 0;
		
		private boolean timerIsStop = false;
		
		public TimerCross()
		{
		}
		
		public void run()
		{
			this.index = 0;
			
			this.startTimeEvent();
		}
		
		public void setNewTimeRange()
		{
			this.index = 0;
		}
		
		public void stopTimerCross()
		{
			this.timerIsStop = true;
			
			// 3001 is above the 300 iteration bound, so the loop exits after the current wait;
			// timerIsStop then skips the cross removal.
			this.index = 3001;
		}
		
		private void startTimeEvent()
		{
			while(this.index < (timeStampDifference/10))
			{
				try 
				{
					synchronized (this) 
					{
						// Waiting on itself lets the notify in OBS_STOP_ALL_THREADS cut the pause
						// short.
						wait(10);
					}
				}
				catch (InterruptedException e) 
				{
					System.out.println(e.getMessage());
			
					System.out.println("Ein Fehler ist aufgetreten");
				}
				
				this.index++;
			}
			
			if(this.timerIsStop == false)
			{
				XYWriterDiagramController.this.firstMouseClickIsIn = false;
			
				// The cross removal is handed to the model's redirectThread instead of being run
				// directly on this timer thread.
				XYWriterDiagramController.this.model.redirectThread(new Runnable()
				{
					public void run()
					{
						XYWriterDiagramController.this.view.deletCross();
					}
				});
			
				this.timerIsStop = false;
			}
		}
	}
	
	private class TimerBar extends Thread
	{
		private boolean stopThread = false;
		
		public TimerBar()
		{
		}
		
		public void run()
		{
			this.startTimeEvent();
		}
		
		public void setStopThread()
		{
			this.stopThread = true;
		}
		
		private void startTimeEvent()
		{
			while(this.stopThread == false)
			{
				try 
				{
					synchronized (this) 
					{
						// Each pass waits about 30 ms and then requests a repaint through the
						// model, until setStopThread is called.
						wait(30);
					}
					XYWriterDiagramController.this.model.redirectThread(new Runnable()
					{
						public void run()
						{
							XYWriterDiagramController.this.guiInterfaceDiagram.repaint();
						}
					});
				}
				catch (InterruptedException e) 
				{
					System.out.println(e.getMessage());
				}
			}	
		}
	}
	
	public void update(Observable o, Object arg)
	{
		// arg must be an Integer; any other type throws ClassCastException.
		switch (((Integer) arg).intValue()) 
		{
		    case IXYWriterModel.OBS_SPEC_LOAD_START:
		    case IXYWriterModel.OBS_SPEC_LOAD_START_CYCL:
			{			
				// A pending first click and its cross are cleared before the status bar appears.
				this.deleteFirstMouseClickIsIn();
				
				this.showStatusBar();
				
			}break;
			
	        case IXYWriterModel.OBS_SPEC_LOAD_FINISH:
	        case IXYWriterModel.OBS_SPEC_LOAD_FINISH_CYCL:
	        {
	        	// Pairs with the load-start case, which created timerBar.
	        	this.deleteStatusBar();
	        	
	        	// After loading, the view is repainted only in the SCU environment.
	        	if(this.model.getEnvironment() == IModelToETXYWriter.ENV_SCU)
				{
		        	this.guiInterfaceDiagram.repaint();
				}
	        	
	        }break;
			
	        case IXYWriterModel.OBS_OPT_IS_CHANGED:
			{
				this.view.setDotsOnly(this.model.getMeasuredValueIsBind());
				
				this.guiInterfaceDiagram.repaint();
			
			}break;
			
	        case IXYWriterModel.OBS_X_TO_WAVE:
			{
				this.guiInterfaceDiagram.repaint();
			
			}break;
			
	        case IXYWriterModel.OBS_REPAINT_VIEW:
			{
				this.guiInterfaceDiagram.repaint();
			
			}break;
			
            case IXYWriterModel.OBS_STOP_ALL_THREADS:
			{
                // Each timer gets its stop flag first and then a notify, so a thread blocked in
                // wait wakes and sees the flag at once.
                if(this.timerCross != null)
    			{
    				this.timerCross.stopTimerCross();
    				
    				synchronized (this.timerCross) 
    				{
    					this.timerCross.notify();
					}
    			}
    				
    			if(this.timerBar != null)
    			{
    				this.timerBar.setStopThread();
    				
    				synchronized (this.timerBar) 
    				{
    					this.timerBar.notifyAll();				
    				}
    			}
    			
			}break;
			
            case IXYWriterModel.OBS_REC_IS_ACTIV:
			{
				this.view.setWriteFileName(true);
				
			}break;
			
            case IXYWriterModel.OBS_REC_IS_INACTIV:
			{
				this.view.setWriteFileName(false);
				
			}break;
			
            case IXYWriterModel.OBS_MODEL_LEAVE_ZOOMMODE: 
			{
				this.view.setIsInZoomMode(false);
				
			}break;
			           
            case IXYWriterModel.OBS_INIT_VIEW: 
            {
            	// The model's spec-loaded message is passed to the view, which also creates the
            	// diagram status bar.
            	this.guiInterfaceDiagram.setSpecIsLoadMessageAndCreateDiagramStatusBar(this.model.getMessageSpecIsLoad());
            	
            }break;
            	
            case IXYWriterModel.OBS_CREATE_TEMP_IMAGE:
            {
            	this.view.createTempSpecImage(this.model.getTempFileSpecImage());
            }break;
            
		    default:
		    {
		    	
		    }break;
		}
	}
}
