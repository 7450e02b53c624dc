/*
 * Swing dialog that hosts the package loader's MainPanel and feeds it communication settings built
 * from the device's channel info. The owner frame must be a JFrame, because the panel is built
 * with that cast. initialize lays out the panel and calls receiveConfig. Download and retry
 * rebuild the settings, and abort and finish terminate the dialog. receiveConfig picks the
 * settings by connection variant: RS232, USB, IO-Link, TCP for any other variant, or IO-Link when
 * no variant is set but a box id is.
 */
package de.galrivio.sopas.firmwaredownload.div05.packageloader.frontend.dialogs;

import de.galrivio.deployment.broker.Version;
import de.galrivio.deployment.broker.settings.CommunicationSettingsBuilder;
import de.galrivio.deployment.broker.settings.ConnectionSettingsAccessor;
import de.galrivio.deployment.broker.settings.ProtocolSettingsAccessor;
import de.galrivio.deployment.broker.settings.SettingsScope;
import de.galrivio.deployment.packageloader.gui.MainPanel;
import de.galrivio.iolink.tmg.common.BaudRate;
import de.galrivio.iolink.tmg.v2.TmgException;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.FirmwareDownloadDialog;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.scl.iolink.IOLinkUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class PackageLoaderDialog extends FirmwareDownloadDialog {

    static final long serialVersionUID = -1397838355;

    static final Logger LOG = Logger.getLogger(PackageLoaderDialog.class.getName());

    private MainPanel _mainpane;

    public PackageLoaderDialog(Frame owner) {
        super(owner);
        // A Frame owner that is not a JFrame throws ClassCastException here.
        _mainpane = new MainPanel((JFrame) owner);
        setTitle("FirmwareDownload " + Version.getPrintableVersionString(false));
        setAlwaysOnTop(false);
        setModal(false);
    }

    protected void addDialogContents() {
    }

    /**
     * When dl is null the superclass initialization is skipped, but receiveConfig still runs and
     * relies on getDevice().
     */
    public void initialize(IFirmwareDownload dl, IDeviceObject device) {
        if (dl!=null)
            super.initialize(dl, device);

        setLayout(new BorderLayout());
        setSize(new Dimension(500, 320));

        add(_mainpane, BorderLayout.CENTER);

        receiveConfig();
    }


    protected void proceedPressed() {
    }

    /**
     * Only rebuilds the settings and passes them to the panel again; retry goes through the same
     * path.
     */
    protected void downloadPressed() {
        receiveConfig();
    }

    protected void abortPressed() {
        terminate();
    }

    protected void finishPressed() {
        terminate();
    }

    protected void retryPressed() {
        downloadPressed();
    }

    protected void updateValue(Object value) {
    }

    /**
     * Reads the channel info of the device and passes the matching connection settings to the main panel.
     */
    public void receiveConfig() {

        IDeviceObject device = getDevice();

        ChannelInfo channel = device.getChannelInfo();

        // The device is taken offline on every call, so each download or retry press does it
        // again.
        device.goOffline();
        BaudRate currentIOLBaudRate = null;

        // A new settings scope on each call, so values from an earlier call, such as a hub
        // address, do not carry over.
        SettingsScope settings = CommunicationSettingsBuilder.createFromString(""); // empty settings

        ConnectionSettingsAccessor connectionAccessor = ConnectionSettingsAccessor.with(settings);
        ProtocolSettingsAccessor protocolAccessor = ProtocolSettingsAccessor.with(settings);

        //set IP and/or port
        String type = (String) channel.get("COMMSERVER_VARIANT"); // e.g. RS232, USB or IOLINK
        String protocol = (String) channel.get("COLA_PROTOCOL");
        // Any protocol string containing "2" selects COLA2, e.g. "V2"; null or anything else
        // selects COLA1.
        String colaProtocol = (protocol != null && protocol.contains("2")) ? "COLA2" : "COLA1";
        protocolAccessor.setColaProtocol(colaProtocol);

        // Read before the branch because both the IOLINK variant and the case with no variant use
        // it.
        String ioLinkComPort = (String) channel.get("CHNLINFO_IOLINK_BOX_ID");

        if (type != null) {

            // Set for every non-null variant, but the IOLINK branch replaces it with "Cola B".
            protocolAccessor.setProtocol((String) channel.get("SERIALIZATION_DIALECT"));

            if (type.equals("RS232")) { // RS232
                connectionAccessor.setType(type);
                connectionAccessor.setBaudRate((String) channel.get("BAUDRATE"));
                connectionAccessor.setCOMPort((String) channel.get("PORTNAME"));
                connectionAccessor.setDatabits((String) channel.get("DATABITS"));
                connectionAccessor.setParity((String) channel.get("PARITY"));
                connectionAccessor.setStopbits((String) channel.get("STOPBITS"));
            } else if (type.equals("USB")) { // USB
                // USB sets only the type; no serial or network values are copied.
                connectionAccessor.setType(type);
            } else if (type.equals("IOLINK")) { // IOLINK

                try {
                    // A TmgException becomes an IllegalStateException, so the panel receives no
                    // settings on this call.
                    currentIOLBaudRate = IOLinkUtils.getCurrentBaudrate(ioLinkComPort);
                } catch (TmgException e) {
                    System.out.println("TMG EXCEPTION!!!");
                    e.printStackTrace();
                    throw new IllegalStateException("Could not read the IO-Link baud rate", e);
                }
                connectionAccessor.setType(type);
                // The baud rate text is the enum's toString with its first character dropped.
                connectionAccessor.setBaudRate(currentIOLBaudRate.toString().substring(1));
                System.out.println(currentIOLBaudRate.toString().substring(1));
                connectionAccessor.setCOMPort(ioLinkComPort); //set port to same as "configured" port

                // IO-Link always uses fixed 8 data bits, even parity and 1 stop bit, whatever the
                // channel info says.
                connectionAccessor.setDatabits("8");
                connectionAccessor.setParity("EVEN");
                connectionAccessor.setStopbits("1");

                protocolAccessor.setAddressingMode("BY_NAME");
                protocolAccessor.setProtocol("Cola B");

            } else { // other connection types
                // Any variant not listed above is treated as a network connection that uses
                // IP_ADDRESS and TCP_PORT.
                connectionAccessor.setIPAddr((String) channel.get("IP_ADDRESS"));
                connectionAccessor.setPort((String) channel.get("TCP_PORT"));
                connectionAccessor.setType(type);
            }
        } else if (ioLinkComPort != null) {
            try {
                // Same IO-Link setup as the IOLINK variant, but every Throwable is caught here,
                // not only TmgException.
                currentIOLBaudRate = IOLinkUtils.getCurrentBaudrate(ioLinkComPort);
            } catch (Throwable e) {
                e.printStackTrace();
                System.out.println("TMG EXCEPTION!!!");
                throw new IllegalStateException("Could not read the IO-Link baud rate", e);
            }

            connectionAccessor.setType("IOLINK");
            connectionAccessor.setBaudRate(currentIOLBaudRate.toString().substring(1));
            System.out.println(currentIOLBaudRate.toString().substring(1));
            connectionAccessor.setCOMPort(ioLinkComPort); // set port to same as "configured" port

            connectionAccessor.setDatabits("8");
            connectionAccessor.setParity("EVEN");
            connectionAccessor.setStopbits("1");

            protocolAccessor.setAddressingMode("BY_NAME");
            protocolAccessor.setProtocol("Cola B");
        } else {
            // Nothing aborts here; the panel still receives settings that hold only the CoLa
            // protocol and any hub address.
            System.out.println("Faltal error, all overgiven communication ports are 'null'!");
        }

        // Applied after every branch, so any connection type can carry a hub address.
        if (channel.containsKey("HubAddress"))
        {
            protocolAccessor.setHubAddress((String) channel.get("HubAddress"));
        }

        _mainpane.setConnectionSettings(settings);
    }

    /**
     * Returns the dialog itself.
     */
    public JDialog getFrame() {
        return this;
    }
}
