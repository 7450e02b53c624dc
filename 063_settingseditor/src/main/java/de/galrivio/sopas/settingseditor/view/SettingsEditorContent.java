/*
 * Assembles the communication settings wizard around one shared SettingsEditorModel. init builds
 * every page, calls bind on each and registers them. It then adds edges between pages, each
 * guarded by an observable that is true while the model's interface type or protocol type has a
 * given value. The component selector branches to TCP, serial, IO-Link or USB, and the two
 * protocol selectors branch to the COLA, COLA2 or HTTP pages. Finally it skips selectors that
 * offer no real choice and picks a start page from the configuration; finish saves the model
 * before handing over to the base class.
 */
package de.galrivio.sopas.settingseditor.view;

import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardContent;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;
import de.galrivio.sopas.settingseditor.EthernetProtocol;
import de.galrivio.sopas.settingseditor.InterfaceType;
import de.galrivio.sopas.settingseditor.model.SettingsEditorModel;

import java.util.EnumSet;

import javafx.beans.value.ObservableValue;

public class SettingsEditorContent extends DynamicWizardContent {
    /**
     * All pages read and write their settings through this one model, and finish saves it.
     */
    private final SettingsEditorModel m_model;

    public SettingsEditorContent(SettingsEditorModel model) {
        m_model = model;
    }

    @Override
    protected void init() {
        // create all the pages and bind them to model
        SettingsEditorPage l_componentSelectorPage = new CommComponentSelectorPage(m_model);
        SettingsEditorPage l_protocolSelectorPage = new CommProtocolSelectorPage(m_model);
        SettingsEditorPage l_usbProtocolSelectorPage = new UsbProtocolSelectorPage(m_model);
        SettingsEditorPage l_colaTcpPage = new ColaTcpSettingsEditorPage(m_model);
        SettingsEditorPage l_cola2TcpPage = new Cola2TcpSettingsEditorPage(m_model);
        SettingsEditorPage l_httpPage = new HttpSettingsEditorPage(m_model);
        SettingsEditorPage l_serialPage = new ColaSerialSettingsEditorPage(m_model);
        SettingsEditorPage l_ioLinkPage = new IOLinkSettingsEditorPage(m_model);
        SettingsEditorPage l_colaUsbPage = new ColaUsbSettingsEditorPage(m_model);
        SettingsEditorPage l_cola2UsbPage = new Cola2UsbSettingsEditorPage(m_model);

        // Each page is bound exactly once, after all pages exist and before any of them is added
        // to the wizard.
        l_componentSelectorPage.bind();
        l_protocolSelectorPage.bind();
        l_usbProtocolSelectorPage.bind();
        l_serialPage.bind();
        l_ioLinkPage.bind();
        l_colaUsbPage.bind();
        l_cola2UsbPage.bind();
        l_colaTcpPage.bind();
        l_cola2TcpPage.bind();
        l_httpPage.bind();

        addPages(l_componentSelectorPage,
                l_protocolSelectorPage,
                l_usbProtocolSelectorPage,
                l_colaTcpPage,
                l_cola2TcpPage,
                l_httpPage,
                l_serialPage,
                l_ioLinkPage,
                l_colaUsbPage,
                l_cola2UsbPage);

        // The component selector leads to the Ethernet protocol selector only while the interface
        // type is TCP; the serial, IO-Link and USB edges below follow the same pattern.
        addEdge(
                (ObservableValue) m_model.interfaceTypeProperty().enumIsProperty(InterfaceType.TCP),
                l_componentSelectorPage,
                l_protocolSelectorPage);

        addEdge(
                (ObservableValue) m_model.interfaceTypeProperty().enumIsProperty(InterfaceType.SERIAL),
                l_componentSelectorPage,
                l_serialPage);

        addEdge(
                (ObservableValue) m_model.interfaceTypeProperty().enumIsProperty(InterfaceType.IOLINK),
                l_componentSelectorPage,
                l_ioLinkPage);

        addEdge(
                (ObservableValue) m_model.interfaceTypeProperty().enumIsProperty(InterfaceType.USB),
                l_componentSelectorPage,
                l_usbProtocolSelectorPage);

        addEdge(
                (ObservableValue) m_model.ethernetProtocolTypeProperty().enumIsProperty(EthernetProtocol.COLA),
                l_protocolSelectorPage,
                l_colaTcpPage);

        addEdge(
                (ObservableValue) m_model.ethernetProtocolTypeProperty().enumIsProperty(EthernetProtocol.COLA2),
                l_protocolSelectorPage,
                l_cola2TcpPage);

        addEdge(
                (ObservableValue) m_model.ethernetProtocolTypeProperty().enumIsProperty(EthernetProtocol.HTTP),
                l_protocolSelectorPage,
                l_httpPage);

        // The USB branch reuses the Ethernet protocol property, so choosing COLA or COLA2 on the
        // USB protocol selector leads to the COLA or COLA2 USB page; HTTP has no USB edge.
        addEdge(
                (ObservableValue) m_model.ethernetProtocolTypeProperty().enumIsProperty(EthernetProtocol.COLA),
                l_usbProtocolSelectorPage,
                l_colaUsbPage);

        addEdge(
                (ObservableValue) m_model.ethernetProtocolTypeProperty().enumIsProperty(EthernetProtocol.COLA2),
                l_usbProtocolSelectorPage,
                l_cola2UsbPage);

        // A selector with at most one protocol to offer is skipped. A configuration listing only
        // COLA2 gives size 1, so both protocol selectors are skipped, and an empty set is skipped
        // too.
        l_protocolSelectorPage.skipProperty().set(m_model.getConfiguration().getEthernetProtocols().size() <= 1);

        l_usbProtocolSelectorPage.skipProperty().set(m_model.getConfiguration().getEthernetProtocols().size() <= 1);

        // The wizard starts on the component selector unless the configuration allows exactly one
        // interface. In that case it starts on the first page of that interface's path, and goes
        // one step further when exactly one protocol is offered.
        DynamicWizardPage l_currentPage = l_componentSelectorPage;

        EnumSet<InterfaceType> l_interfaces = m_model.getConfiguration().getInterfaces();

        if ((l_interfaces.size() == 1)) {
            if (l_interfaces.contains(InterfaceType.SERIAL)) {
                l_currentPage = l_serialPage;
            } else if (l_interfaces.contains(InterfaceType.IOLINK)) {
                l_currentPage = l_ioLinkPage;
            } else if (l_interfaces.contains(InterfaceType.TCP)) {
                l_currentPage = l_protocolSelectorPage;

                EnumSet<EthernetProtocol> l_protocols = m_model.getConfiguration().getEthernetProtocols();

                // For example, interfaces {TCP} with protocols {COLA2} start on the COLA2 TCP
                // page, while interfaces {TCP} with protocols {COLA, HTTP} stay on the protocol
                // selector.
                if ((l_protocols.size() == 1)) {
                    if (l_protocols.contains(EthernetProtocol.COLA)) {
                        l_currentPage = l_colaTcpPage;
                    } else if (l_protocols.contains(EthernetProtocol.COLA2)) {
                        l_currentPage = l_cola2TcpPage;
                    } else if (l_protocols.contains(EthernetProtocol.HTTP)) {
                        l_currentPage = l_httpPage;
                    }
                }
            } else if (l_interfaces.contains(InterfaceType.USB)) {
                l_currentPage = l_usbProtocolSelectorPage;

                EnumSet<EthernetProtocol> l_protocols = m_model.getConfiguration().getEthernetProtocols();

                // With interfaces {USB} and protocols {HTTP}, no branch matches, so the wizard
                // starts on the USB protocol selector.
                if ((l_protocols.size() == 1)) {
                    if (l_protocols.contains(EthernetProtocol.COLA)) {
                        l_currentPage = l_colaUsbPage;
                    } else if (l_protocols.contains(EthernetProtocol.COLA2)) {
                        l_currentPage = l_cola2UsbPage;
                    }
                }
            }
        }

        currentPageProperty().set(l_currentPage);
    }

    @Override
    protected boolean finish() {
        // Saving runs before the base finish, so the settings are stored whatever the base class
        // returns.
        m_model.save();
        return super.finish();
    }
}
