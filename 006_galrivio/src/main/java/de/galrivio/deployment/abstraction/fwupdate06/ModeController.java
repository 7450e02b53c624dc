/*
 * Drives a sensor on one serial port through mode changes and a firmware-update session. It
 * switches the sensor's communication mode between CoLa and IO-Link, toggles transparent mode on
 * the IO-Link master box, reads the device identity and logs in for an update. Each public
 * operation builds a description provider from an SDD file, opens its own connection, works on the
 * root device and closes the connection in a finally block, so the calls are independent of each
 * other. Messages go to a Swing Document through the event thread, so setLogDocument has to be
 * called before the first queued message runs.
 */
package de.galrivio.deployment.abstraction.fwupdate06;

import de.galrivio.iolink.communication.ConnectionType;
import de.galrivio.iolink.tmg.v2.TmgException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.SDDDescriptionProvider;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.scl.iolink.IOLinkUtils;
import de.galrivio.sopas.scl.iolink.TransparentModeBaudrates;
import de.galrivio.sopas.scl.iolink.TransparentModeParameters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ModeController {
    /**
     * Its bytes and their byte count both come from getBytes with the default charset, so the
     * pattern and its declared length stay consistent with each other.
     */
    private static final String MAGIC_PATTERN_MESSAGE = "Elternzeit rockt!";
    /**
     * Sent with the maintenance user level in startFWUpdate; a rejected login surfaces there as a
     * DAException.
     */
    private static final String PASSWORD_MAINTENANCE = "<MAINTENANCE_PASSWORD>";
    /**
     * Null until setLogDocument is called, and read only inside the queued log tasks.
     */
    private Document m_document;
    private String m_comPort;

    public ModeController(String comPort) {
        m_comPort = comPort;
    }

    /**
     * Connects over IO-Link through the TMG box using the IODD description, writes COLA_EN into
     * ComMode and cold-restarts the device. It returns true once the write succeeds, because
     * restart logs its own failures instead of throwing.
     */
    public boolean setSensorToColaMode() {
        appendLogToDocument("Set sensor to CoLa mode");
        SDDDescriptionProvider provider = null;
        try {
            // The path is resolved against the working directory; a malformed URL ends the whole
            // JVM, not just this call.
            provider = new SDDDescriptionProvider(new File("data/DX50-DT_IODD.sdd").toURI().toURL());
        } catch (MalformedURLException e1) {
            appendLogToDocument("Problem loading the IODD SDD. Will exit. " + e1.getMessage());
            System.exit(-1);
        }
        IOLinkSettings l_settings = new IOLinkSettings.Builder(ConnectionType.TMG_BOX, m_comPort).build();
        IConnection l_connection = null;
        try {
            l_connection = new ConnectionFactory(provider).createConnection(l_settings);
            l_connection.connect();
            IDADevice l_device = l_connection.getRootDevice();
            appendLogToDocument("Connected successfully via IO-Link connection on port " + m_comPort);
            IDAVariable l_variable = l_device.getVariable("ComMode");
            IDANode l_rootNode = l_variable.read();
            // Read-modify-write: the node read from the device keeps its structure, and only its
            // choice is replaced by the enum entry labelled COLA_EN.
            l_rootNode.setChoice(l_rootNode.getChoiceAttributes().getEnum().getChoice("COLA_EN"));
            l_variable.write(l_rootNode);
            appendLogToDocument("ComMode = " + l_rootNode.getChoice().getLabel());
            restart(l_device);
            return true;
        } catch (IOException e) {
            // Every handler logs and returns false; the finally block still disconnects.
            appendLogToDocument("An exception occured: " + e);
            return false;
        } catch (DAInvalidTypeException e) {
            appendLogToDocument("An exception occured: " + e);
            return false;
        } catch (DAInvalidValueException e) {
            appendLogToDocument("An exception occured: " + e);
            return false;
        } catch (DAException e) {
            appendLogToDocument("An exception occured: " + e);
            return false;
        } finally {
            // l_connection is still null if createConnection threw, and disconnectQuietly ignores
            // null.
            disconnectQuietly(l_connection);
        }
    }


    /**
     * Reverse of setSensorToColaMode: connects over CoLa-B serial at 38400 baud, 8 data bits, even
     * parity and 1 stop bit using the CoLa SDD, then writes IOL_EN into ComMode and cold-restarts.
     */
    public boolean setSensorToIOLinkMode() {
        appendLogToDocument("Set sensor to IOLink Mode");
        SDDDescriptionProvider provider = null;
        try {

            provider = new SDDDescriptionProvider(new File("data/DX50-DT_COLA.sdd").toURI().toURL());
        } catch (MalformedURLException e1) {
            // Unlike most messages, this one and the outer IOException message go to standard
            // error, not to the log document.
            System.err.println("Problem loading the CoLa-B SDD. Will exit. " + e1.getMessage());
            System.exit(-1);
        }
        ColaSerialSettings l_settings = new ColaSerialSettings.Builder(m_comPort, Baudrate._38400, Databits._8, Parity.EVEN, Stopbits._1, ColaDialect.COLA_B).build();
        IConnection l_connection = null;
        try {
            l_connection = new ConnectionFactory(provider).createConnection(l_settings);
            l_connection.connect();
            IDADevice l_device = l_connection.getRootDevice();
            appendLogToDocument(
                    "Connected successfully via serial connection on port " + m_comPort);
            // The inner catch turns DAExceptions from the variable access into false; IOExceptions
            // from connect reach the outer catch.
            try {
                IDAVariable l_variable = l_device.getVariable("ComMode");
                IDANode l_rootNode = l_variable.read();
                appendLogToDocument("ComMode = " + l_rootNode.getChoice().getLabel());
                l_rootNode.setChoice(l_rootNode.getChoiceAttributes().getEnum().getChoice("IOL_EN"));
                l_variable.write(l_rootNode);
                appendLogToDocument("Changed to = " + l_rootNode.getChoice().getLabel());
                // The restart runs while the connection is still open.
                restart(l_device);
                return true;
            } catch (DAException e) {
                appendLogToDocument("An exception occured: " + e);
                return false;
            }
        } catch (IOException e) {
            System.err.println("An exception occured: " + e);
            return false;
        } finally {
            disconnectQuietly(l_connection);
        }
    }


    /**
     * Asks the IO-Link master through IOLinkUtils to enable transparent mode. Return code 0 counts
     * as success; any other code is logged and yields false, as does a TmgException.
     */
    public boolean enableTransparentMode() {
        appendLogToDocument("Enable Transparent Mode");
        TransparentModeParameters transparentModeParameters = getTransModeParams();
        try {
            long l_enableTransparentMode = IOLinkUtils.enableTransparentMode(m_comPort, transparentModeParameters);
            appendLogToDocument("TransparentMode return code is: " + l_enableTransparentMode);
            if (l_enableTransparentMode != 0) {
                return false;
            }
            return true;
        } catch (TmgException e) {
            appendLogToDocument("TransparentMode return failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Builds a new parameter object on each call, so enable and disable use identical values
     * without sharing one instance.
     */
    private TransparentModeParameters getTransModeParams() {
        TransparentModeParameters transparentModeParameters = new TransparentModeParameters();
        transparentModeParameters.setReturnPattern(MAGIC_PATTERN_MESSAGE.getBytes());
        transparentModeParameters.setReturnPatternLength(MAGIC_PATTERN_MESSAGE.getBytes().length);
        transparentModeParameters.setBaudrate(TransparentModeBaudrates._38400BAUD);
        transparentModeParameters.setTransmissionFlags(15);

        transparentModeParameters.setPowerDownAfterReturnTime(1000);
        transparentModeParameters.setPowerUpRecoveryTime(2000);
        transparentModeParameters.setPowerDownTime(5000);
        transparentModeParameters.setInitiateWakeup(true);
        transparentModeParameters.setWakeupReactionTime(4000);
        transparentModeParameters.setReturnPatternRecognitionActivationTime(500);
        return transparentModeParameters;
    }

    /**
     * Uses the same parameters as enableTransparentMode and returns the library's boolean result;
     * an IOException yields false.
     */
    public boolean disableTransparentMode() {
        try {
            appendLogToDocument("Disabling transparent mode.....");
            boolean l_disableTransparentMode = IOLinkUtils.disableTransparentMode(m_comPort, getTransModeParams());
            appendLogToDocument("Disabled transparent mode. Success: " + l_disableTransparentMode);
            if (!l_disableTransparentMode) {
                return false;
            }
            return true;
        } catch (IOException e) {
            appendLogToDocument(e.getMessage());
            return false;
        }
    }

    /**
     * Opens an IO-Link connection, reads the DeviceIdent record and logs its Name and Version
     * children. It returns true only if both the connect and the read succeed.
     */
    public boolean readIOLink() {
        SDDDescriptionProvider provider = null;
        try {
            provider =
                    new SDDDescriptionProvider(new File("data/DX50-DT_IODD.sdd").toURI().toURL());
        } catch (MalformedURLException e1) {
            appendLogToDocument("Problem loading the IODD SDD. Will exit. " + e1.getMessage());
            System.exit(-1);
        }
        IOLinkSettings l_settings = new IOLinkSettings.Builder(ConnectionType.TMG_BOX, m_comPort).build();
        IConnection l_connection = null;
        // Outside the try, so an unchecked exception from createConnection propagates to the
        // caller instead of producing false.
        l_connection = new ConnectionFactory(provider).createConnection(l_settings);
        try {
            l_connection.connect();
            IDADevice l_device = l_connection.getRootDevice();
            appendLogToDocument(
                    "Connected successfully via IO-Link connection on port " + m_comPort);
            IDAVariable l_readVar = l_device.getVariable("DeviceIdent");
            IDANode l_read = l_readVar.read();
            appendLogToDocument("Name: " + l_read.getChild("Name").getString());
            appendLogToDocument("Version: " + l_read.getChild("Version").getString());
            return true;
        } catch (IOException e) {
            appendLogToDocument(e.getMessage());
        } catch (DAException e) {
            appendLogToDocument(e.getMessage());
        } finally {
            disconnectQuietly(l_connection);
        }
        return false;
    }


    /**
     *
     * @param ssp binary file of new FW version
     * @return true if the update ran without a communication or device error
     */
    public boolean startFWUpdate(String ssp) {
        // Connects over CoLa-B serial, logs the device identity, logs in at maintenance level,
        // installs a custom timeout provider and hands the connection to fwUpdateInternal. Any
        // IOException or DAException along the way is logged and gives false.
        SDDDescriptionProvider provider = null;
        try {
            provider = new SDDDescriptionProvider(new File("data/DX50-DT_COLA.sdd").toURI().toURL());
        } catch (MalformedURLException e1) {
            appendLogToDocument("Problem loading the CoLa-B SDD. Will exit. " + e1.getMessage());
            System.exit(-1);
        }
        // Same CoLa-B serial settings as in setSensorToIOLinkMode.
        ColaSerialSettings l_settings = new ColaSerialSettings.Builder(m_comPort, Baudrate._38400, Databits._8, Parity.EVEN, Stopbits._1, ColaDialect.COLA_B).build();
        IConnection l_connection = null;
        l_connection = new ConnectionFactory(provider).createConnection(l_settings);
        try {
            l_connection.connect();
            IDADevice l_device = l_connection.getRootDevice();
            appendLogToDocument(
                    "Connected successfully via serial connection on port " + m_comPort);
            IDAVariable l_readVar = l_device.getVariable("DeviceIdent");
            IDANode l_read = l_readVar.read();
            appendLogToDocument("Name: " + l_read.getChild("Name").getString());
            appendLogToDocument("Version: " + l_read.getChild("Version").getString());
            // The login comes before the timeout change and the update call; if it fails, neither
            // of them runs.
            l_device.login(DAUserLevel.MAINTENANCE, PASSWORD_MAINTENANCE);
            // 20 * 60 * 1000 = 1,200,000, computed in long arithmetic and passed unchanged to
            // fwUpdateInternal.
            final long l_copyInternalDownload = 20L * 60L * 1000L;

            // Replaces the connection's timeout provider: execution of reqDevStatus gets 20_000,
            // and every other method or operation falls back to the TimeoutProvider defaults.
            l_connection.setTimeoutProvider(new TimeoutProvider() {
                @Override
                public int getMethodExecutionTimeout(IDADevice device, String methodName, IDANode methodArgs,
                        int defaultTimeout) {
                    if ("reqDevStatus".equals(methodName)) {
                        return 20_000;
                    }
                    return super.getMethodExecutionTimeout(device, methodName, methodArgs, defaultTimeout);
                }
            });
            // Printed to standard output, not to the log document.
            System.out.println("Start downloading ssp: " + ssp);
            fwUpdateInternal(ssp, l_connection, l_device, l_copyInternalDownload);

            return true;
        } catch (IOException | DAException e) {
            appendLogToDocument(e.getMessage());
        } finally {
            disconnectQuietly(l_connection);
        }
        return false;
    }

    private void fwUpdateInternal(String ssp, IConnection l_connection, IDADevice l_device, long l_copyInternalDownload) throws IOException, FileNotFoundException, DAException {
    }

    /**
     * Callable from any thread: the insertion is queued on the Swing event thread with
     * invokeLater, which runs tasks in order. Messages therefore appear in call order, each at the
     * end of the document followed by a newline. m_document is read when the task runs, not when
     * it is queued.
     */
    public void appendLogToDocument(String log) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    m_document.insertString(m_document.getLength(), log + "\n", null);
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setLogDocument(Document document) {
        m_document = document;
    }


    /**
     * Invokes RestartDevice with its first argument set to the RESTART_COLDSTART choice, so the
     * argument node needs at least one child. A DAException is logged and swallowed, so callers
     * cannot tell whether the restart happened.
     */
    private void restart(IDADevice l_device) {
        appendLogToDocument("Restarting device....");
        IDAMethod l_mthRestart = l_device.getMethod("RestartDevice");
        IDANode l_args = l_mthRestart.createArgs();
        try {
            l_args.getChildren().get(0).setChoice(l_args.getChildren().get(0).getChoiceAttributes().getEnum().getChoice("RESTART_COLDSTART"));
            l_mthRestart.invoke(l_args);
            appendLogToDocument("Restart successfull");
        } catch (DAException e) {
            appendLogToDocument("Error while restarting: " + e.getMessage());
        }
    }

    /**
     * Accepts null for connections that were never created. An IOException on disconnect is
     * printed to standard error and not rethrown, so it cannot replace the result or exception of
     * the try block it closes.
     */
    private void disconnectQuietly(IConnection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.disconnect();
        } catch (IOException e) {
            System.err.println("Exception while disconnecting the connection: " + e.getMessage());
        }
    }

    public String getPortName() {
        return m_comPort;
    }
}
