package de.galrivio.sopas.framework.ui.jxbrowser;

import com.teamdev.jxbrowser.browser.Browser;

/**
 * Interface of the browser factory.
 */
public interface IBrowserFactory {

    /**
     * Creates a new JxBrowser instance.
     *
     * @return A new browser instance.
     */
    Browser newBrowser();
}
