/*
 * Builds the component for a group-info message by passing the text and owner to the shared online
 * help snippet manager, so group info boxes show the same help-aware text blocks as other screens.
 */
package de.galrivio.sopas.framework.frontend.groupfoldingbar.groupinfo;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.controlcontainer.groupinfo.IGroupInfoComponentFactory;
import de.galrivio.sopas.framework.frontend.help.OnlineHelpSnippetManager;

import java.awt.Component;

/**
 * Creates group info components using the online help snippet manager.
 */
public class DefaultGroupInfoComponentFactory implements IGroupInfoComponentFactory {


    @Override
    public Component createOnScrHelpWText(String messageText, IDeviceObject owner) {
        // Any owner object passes through; the manager only reads a help context from it when it
        // is an IDeviceObject.
        return OnlineHelpSnippetManager.getInstance().createOnScrHelpWText(messageText, owner);
    }

}
