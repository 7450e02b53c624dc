/*
 * Stand-in for com.teamdev.jxbrowser.view.javafx.callback.DefaultStartDownloadCallback of JxBrowser 7
 * (commercial, only in its vendor's repository): asks the user where to save a download with a
 * JavaFX FileChooser over the view's window.
 */
package com.teamdev.jxbrowser.view.javafx.callback;

import java.io.File;

import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.internal.FxThread;
import com.teamdev.jxbrowser.view.javafx.BrowserView;

import javafx.stage.FileChooser;

/** Saves a download where the user chooses, or cancels it. */
public final class DefaultStartDownloadCallback implements StartDownloadCallback {

    private final BrowserView m_view;

    public DefaultStartDownloadCallback(BrowserView view) {
        m_view = view;
    }

    @Override
    public void on(Params params, Action action) {
        File l_target = FxThread.call(() -> {
            FileChooser l_chooser = new FileChooser();
            l_chooser.setInitialFileName(params.suggestedFileName());
            return l_chooser.showSaveDialog(m_view.getScene() != null ? m_view.getScene().getWindow() : null);
        });
        if (l_target != null) {
            action.download(l_target.toPath());
        } else {
            action.cancel();
        }
    }
}
