/*
 * Captures windows as encoded images: the main JavaFX window together with the stages it owns, or
 * one device's window together with its owned windows. JavaFX scenes are rendered with the scene
 * snapshot on the FX thread, and Swing frames are painted into an image on the event dispatch
 * thread. The stage of an ISopasAirDevice is instead grabbed from the screen with an AWT Robot,
 * falling back to the scene snapshot if the robot fails. Every image passes through convert, which
 * encodes it with ImageIO in the requested format. A failed render or encoding adds null to the
 * returned list in place of bytes.
 */
package de.galrivio.sopas.et.reporting;

import de.galrivio.sopas.et.common.DeviceWindowManager;
import de.galrivio.sopas.etlogic.reporting.ISnapshotService;
import de.galrivio.sopas.framework.device.uiadapter.IDeviceWindowAdapter;
import de.galrivio.sopas.framework.device.uiadapter.IFXWindowAdapter;
import de.galrivio.sopas.framework.device.uiadapter.IJFrameAdapter;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.ISopasAirDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.image.WritableImage;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SnapshotService implements ISnapshotService
{
    private static final Logger LOG = Logger.getLogger(SnapshotService.class.getName());

    private final Stage m_primaryStage;
    private final DeviceWindowManager m_deviceWindowManager;

    public SnapshotService(Stage primaryStage, DeviceWindowManager deviceWindowManager)
    {
        // Both dependencies are required; a null one fails construction with a
        // NullPointerException that names it.
        m_primaryStage = Objects.requireNonNull(primaryStage, "PrimaryStage for SnapshotService is null!");
        m_deviceWindowManager = Objects.requireNonNull(deviceWindowManager, "DeviceWindowManager for SnapshotService is null!");
    }

    @Override
    public List<byte[]> takeMainWindowSnapshot(ImageFormat format)
    {
        final List<byte[]> images = new ArrayList<>();

        // The primary scene always comes first, followed by stages whose direct owner is the
        // primary stage, in window-list order. Stages owned by those stages are not included.
        images.add(takeSnapshot(m_primaryStage.getScene(), format));

        for (Stage stage : getStages())
        {
            if (m_primaryStage.equals(stage.getOwner()))
            {
                images.add(takeSnapshot(stage.getScene(), format));
            }
        }

        return images;
    }

    @Override
    public List<byte[]> takeDeviceWindowSnapshot(IETDevice device, ImageFormat format)
    {
        final List<byte[]> images = new ArrayList<>();
        // With no registered window, or an adapter that has no window, the method returns an empty
        // list.
        final IDeviceWindowAdapter windowAdapter = m_deviceWindowManager.getWindow(device);

        if (windowAdapter != null && windowAdapter.getWindow() != null)
        {
            if (windowAdapter instanceof IFXWindowAdapter)
            {
                final Stage deviceWindow = (Stage)windowAdapter.getWindow();

                // Air device stages are grabbed from the screen, and their owned stages are not
                // added. Other FX device windows give the scene plus the stages that window
                // directly owns.
                if (device instanceof ISopasAirDevice)
                {
                    images.add(takeSnapshot(deviceWindow, format));
                }
                else
                {
                    images.add(takeSnapshot(deviceWindow.getScene(), format));

                    for (Stage stage : getStages())
                    {
                        if (deviceWindow.equals(stage.getOwner()))
                        {
                            images.add(takeSnapshot(stage.getScene(), format));
                        }
                    }
                }
            }
            else if (windowAdapter instanceof IJFrameAdapter)
            {
                images.add(takeSnapshot((JFrame)windowAdapter.getWindow(), format));

                // Only owned windows that are currently visible are painted and added.
                for (Window window : ((JFrame)windowAdapter.getWindow()).getOwnedWindows())
                {
                    if (window.isVisible())
                    {
                        images.add(takeSnapshot(window, format));
                    }
                }
            }
            else
            {
                LOG.log(Level.WARNING, "Unknown window adapter " + windowAdapter.getClass() + "! Unable to take snapshot!");
            }
        }

        return images;
    }

    /**
     * Uses the javafx snapshot function.
     */
    private byte[] takeSnapshot(Scene scene, ImageFormat format)
    {
        try
        {
            final WritableImage image;

            // A scene snapshot has to be taken on the FX thread. From any other thread the call is
            // posted there, and this thread waits for the image.
            if (Platform.isFxApplicationThread())
            {
                image = scene.snapshot(null);
            }
            else
            {
                image = FXUtil.callLaterAndWait(() -> { return scene.snapshot(null); });
            }

            return convert(SwingFXUtils.fromFXImage(image, null), format);
        }
        catch (InvocationTargetException ex)
        {
            // A failure inside the posted snapshot ends up here and yields null instead of
            // propagating.
            LOG.log(Level.SEVERE, "Error while taking screenshot: " + ex.getMessage());
        }

        return null;
    }

    private byte[] takeSnapshot(Stage window, ImageFormat format)
    {
        try
        {
            final Robot robot = new Robot();
            
            // First the window is clamped into the visual bounds of the screen it overlaps, so the
            // grabbed rectangle lies on that screen. If no screen is found, the window stays as it
            // is.
            Screen screen = FXUtil.findScreenFor(new Rectangle2D(window.getX(), window.getY(), window.getWidth(), window.getHeight()));
            
            if (screen != null)
            {
                final Rectangle2D screenBounds = screen.getVisualBounds();
                final Rectangle2D windowBounds = new Rectangle2D(window.getX(), window.getY(), window.getWidth(), window.getHeight());
                final int width = (int)Math.min(screenBounds.getWidth(), windowBounds.getWidth());
                final int height = (int)Math.min(screenBounds.getHeight(), windowBounds.getHeight());
                // Example: screen x from 0 to 1920, window at x 1500 with width 800. Width is
                // min(1920, 800) = 800, and x is max(0, min(1920 - 800, 1500)) = 1120, so the
                // window shifts left to fit. The y value follows the same rule.
                final int x = (int)Math.max(screenBounds.getMinX(), Math.min(screenBounds.getMaxX() - width, windowBounds.getMinX()));
                final int y = (int)Math.max(screenBounds.getMinY(), Math.min(screenBounds.getMaxY() - height, windowBounds.getMinY()));

                // The stage is moved and resized on the FX thread, and this thread waits so the
                // new bounds are in place before the capture.
                FXUtil.runLaterAndWait(() -> {
                    window.setX(x);
                    window.setY(y);
                    window.setWidth(width);
                    window.setHeight(height);
                });
            }

            if (window.isIconified())
            {
                // A minimized window is maximized so that it is on screen when grabbed.
                FXUtil.runLaterAndWait(() -> { window.setMaximized(true); });
            }

            // Move window to foreground to ensure that screen capture takes the correct window!
            FXUtil.runLaterAndWait(window::requestFocus);
            FXUtil.runLaterAndWait(window::toFront);

            // Pauses 300 ms so the moved and raised window can repaint before the screen is read.
            robot.delay(300); // use robot delay to wait for all stuff to done.

            final BufferedImage image = FXUtil.callLaterAndWait(() -> {
                            // The capture rectangle is read from the stage's bounds after the
                            // clamping above.
                            return robot.createScreenCapture(new Rectangle((int)window.getX(), (int)window.getY(), (int)window.getWidth(), (int)window.getHeight()));
                                       });

            return convert(image, format);
        }
        catch (AWTException | InvocationTargetException ex)
        {
            // If the Robot cannot be created or a posted call fails, the scene snapshot is used
            // instead. It renders the scene content only, without the window frame.
            LOG.log(Level.WARNING, "Failed to take snapshot via AWT-Robot. Fallback to javafx snapshot: " + ex.getMessage());

            return takeSnapshot(window.getScene(), format);
        }
    }

    private byte[] takeSnapshot(Component component, ImageFormat format)
    {
        try
        {
            // The image is sized to the component's current width and height. Painting happens on
            // the event dispatch thread: directly when already on it, otherwise through a blocking
            // invokeAndWait.
            final BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);

            if (SwingUtilities.isEventDispatchThread())
            {
                component.paint(image.getGraphics());
            }
            else
            {
                SwingUtilities.invokeAndWait(() -> { component.paint(image.getGraphics()); });
            }

            return convert(image, format);
        }
        catch (InvocationTargetException | InterruptedException ex)
        {
            LOG.log(Level.SEVERE, "Failed to render component to image: " + ex.getMessage());
            LOG.log(Level.FINE, "Failed to render component to image!", ex);
        }

        return null;
    }

    private byte[] convert(BufferedImage image, ImageFormat format)
    {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
        {
            // ImageIO.write returns false when no writer matches format.getName(). In that case
            // the stream stays empty and an empty array comes back, not null.
            ImageIO.write(image, format.getName(), outputStream);

            return outputStream.toByteArray();
        }
        catch (IOException ex)
        {
            LOG.log(Level.SEVERE, "Failed to make screenshot for javafx scene: " + ex.getMessage());
            LOG.log(Level.FINE, "Failed to make screenshot for javafx scene!", ex);
        }

        return null;
    }

    /** The open JavaFX stages (all shown windows that are stages). */
    private static List<Stage> getStages()
    {
        // Collects into a new list, so callers iterate a copy rather than the live window list.
        return javafx.stage.Window.getWindows().stream().filter(Stage.class::isInstance).map(Stage.class::cast).collect(Collectors.toList());
    }
}
