package de.galrivio.sopas.uiutils;

import java.awt.event.ActionEvent;

/**
 * Interface for a GlassPane that supports a cancel button etc.
 *
 */
@SuppressWarnings("nls")
public interface IGlassPane {

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	void actionPerformed(final ActionEvent p_e);

	/**
	 * Start the glass pane animation with a delay.
	 *
	 * @param delay
	 *            The delay time in milliseconds for showing the pane. The animation is started immediately if the
	 *            delay is equal to zero; with a negative delay it is not painted.
	 */
	void start(final int delay);

	/**
	 * Start the glass pane animation with a delay.
	 *
	 * @param delay
	 *            The delay time in milliseconds for showing the pane. The animation is started immediately if the
	 *            delay is equal to zero; with a negative delay it is not painted.
	 * @param cancelListener
	 *            if you have a cancel listener, the animation will render a cancel button and call the listener if
	 *            cancel is clicked.
	 */
	void start(final int delay, BusyGlassPane.ICancelListener cancelListener);

	/**
	 * Stops the current animation the GlassPane is hidden again.
	 */
	void stop();

	/**
	 * Updates the progress display. If progress is below zero, no progress percentage is shown. If you
	 * don't want to show a progress display at all, you can use {@link #setShowProgress(boolean)} to enable/disable the
	 * display of the display.
	 *
	 * @param progress
	 *            The value to show in the percentage display.
	 */
	void setProgress(final int progress);

	/**
	 * Returns the progress.
	 *
	 * @return the progress.
	 */
	int getProgress();

	/**
	 * updates the message text to be displayed.
	 *
	 * @param message
	 *            Sets the message text to be rendered.
	 */
	void setMessage(final String message);

	/**
	 * Get the message of the animation.
	 *
	 * @return the message
	 */
	String getMessage();

	/**
	 * Returns if the progress percentage display will be shown when the animation is started.
	 *
	 * @return return if the progress percentage display will be shown when the animation is started.
	 */
	boolean isShowProgress();

	/**
	 * Enables/Disables the display of the progress percentage display when the animation is started.
	 *
	 * @param showProgress
	 *            Enables/Disables the display of the progress percentage when the animation is started.
	 */
	void setShowProgress(final boolean showProgress);

	/**
	 * Returns if the glasspane shows the message.
	 *
	 * @return true if the message is shown. Otherwise false.
	 */
	boolean isShowMessage();

	/**
	 * Enables/Disables the display of the message.
	 *
	 * @param showMessage
	 *            Enables/disables the display of the message in the glass pane.
	 */
	void setShowMessage(final boolean showMessage);


	/**
	 * Defines the number of bars that are be rendered in the animation. The theoretical limit for this method -
	 * depending on your environment and the components that are 'hidden' behind animation - is highly depending on the
	 * outer radius to inner radius. The bigger those values, the smaller the (graphical) count should be. There is no
	 * test code available to your target platform, that ensures, that the animation and number of bars fits into the
	 * given sizes. Default value for inner radius, outer radius and count is 20, 28, 18.
	 *
	 * @param bars
	 *            The number of bars that are be rendered in the animation.
	 * @see #setInnerRadius(int)
	 * @see #setOuterRadius(int)
	 */
	void setBars(final int bars);

	/**
	 * Changes the outer radius for the ring in the animation. This value has to be larger than the inner radius. Since
	 * the infinitiely small dots of rendering aren't recognized, a dot-sized graphical ring cannot be created by using
	 * negative radii or radii of size zero.
	 *
	 * @param outerRadius
	 *            The outer radius for the ring of the animation.
	 * @see #setInnerRadius(int)
	 */
	void setOuterRadius(final int outerRadius);

	/**
	 * Changes the inner radius for the ring in the animation. This value has to be smaller than the outer radius. Since
	 * the infinitiely small dots of rendering aren't recognized, a dot-sized graphical ring cannot be created by using
	 * negative radii or radii of size zero.
	 *
	 * @param innerRadius
	 *            The inner radius for the ring of the animation.
	 * @see #setOuterRadius(int)
	 */
	void setInnerRadius(final int innerRadius);

	/**
	 * Returns the outer radius for the ring in the animation.
	 *
	 * @return The radius for the outer radius for the ring of the animation.
	 */
	int getOuterRadius();

}
