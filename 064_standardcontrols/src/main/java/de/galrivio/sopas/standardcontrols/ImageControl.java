package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.standardcontrols.common.ControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.common.PrintUtil;
import de.galrivio.sopas.uiutils.SwingUtil;
import de.galrivio.sopas.utils.Assert;

import java.awt.Image;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * {@code ImageControl} loads an image from resources with the given key and paints it. It uses
 * its ImageWidth and ImageHeight properties to scale the image. If only ImageWidth is
 * given or only ImageHeight is given then the image will be scaled uniformly. If a specific image size
 * is desired then width and height should be given. Otherwise the original image size will be used.<br/>
 * {@code ImageControl} will be enabled over policy.
 */
public final class ImageControl extends DAControl {

    /**
     * Class logger.
     */
    private static final Logger LOG = Logger.getLogger(ImageControl.class.getName());

    /**
     * Key to the property that stores the resource key.
     */
    private static final String PROP_RESOURCE_KEY = "ResourceKey";

    /**
     * Key to the property that stores the explicit layouting width
     */
    private static final String PROP_IMAGE_WIDTH = "ImageWidth";
    
    /**
     * Key to the property that stores the explicit layouting height
     */
    private static final String PROP_IMAGE_HEIGHT = "ImageHeight";
    
    /**
     * {@code JLabel} that stores the rendered image.
     */
    private JLabel m_label;
    
    /**
     * Rendered image that will be presented by m_label. If the original picture must be scaled the
     * m_image differs from the original picture requested from the context resources.
     */
    private Image m_image = null;
    
    /**
     * Configured image width, or {@code null} if not given.
     */
    private String m_width = null;
    
    /**
     * Configured image height, or {@code null} if not given.
     */
    private String m_height = null;
    
    /**
     * Model listener to changes in the control conditions.
     */
    private final DAControlPolicyListener m_viewConditionListener;
    
    /**
     * {@code IControlExceptionHandler} for logging and reporting errors.
     */
    private final IControlExceptionHandler m_errorHandler;
    
    /**
     * Creates an instance with the default exception handler.
     */
    public ImageControl() {
        m_viewConditionListener = new ViewConditionListener();
        m_errorHandler = ControlExceptionHandler.instance();
    }
    
    /**
     * Creates an instance with a {@code IControlExceptionHandler}.
     * @param errorHandler the {@link IControlExceptionHandler}, it must not be {@code null}.
     */
    public ImageControl(IControlExceptionHandler errorHandler) {
        m_viewConditionListener = new ViewConditionListener();
        // errorHandler is stored without a check. It must not be null, because every error path
        // calls it.
        m_errorHandler = errorHandler;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void initializeControl() {
        // ResourceKey is mandatory. If it or its image is missing, initialization stops after
        // logging to both the class logger and m_errorHandler, before m_label exists.
        Map<String, String> l_map = getContext().getConfiguration().getProperties();
        String l_resourceKey = l_map.get(PROP_RESOURCE_KEY);

        if (l_resourceKey == null) {
            LOG.log(Level.SEVERE, "Missing attribute ResourceKey.");
            m_errorHandler.logException(this, getContext(), "Missing attribute ResourceKey.");
            throw new IllegalArgumentException("Missing attribute ResourceKey.");
        }

        // The loaded image is kept in m_image. scaleImage may replace it with a scaled copy, and
        // that copy is what the label and the print output use.
        m_image = getContext().getResources().getImage(l_resourceKey);

        if (m_image == null) {
            LOG.log(Level.SEVERE, "Missing image resource. The image could not be loaded.");
            m_errorHandler.logException(this, getContext(), 
                "Missing image resource. The image could not be loaded.");
            throw new IllegalArgumentException("Missing image resource. The image could not be"
                + " loaded.");
        }
        
        // Both sizes stay raw strings here. They are parsed only in scaleImage, so a non-numeric
        // value fails there with NumberFormatException.
        m_width = l_map.get(PROP_IMAGE_WIDTH);
        m_height = l_map.get(PROP_IMAGE_HEIGHT);
        
        super.initializeControl();
        // m_label must exist before scaleImage, which passes getComponent(), this label, as the
        // ImageObserver when reading the image size.
        m_label = new JLabel();
        
        // With neither size configured, the image is shown at its original size.
        if (m_width != null || m_height != null) {
            scaleImage();
        }
        
        m_label.setIcon(new ImageIcon(m_image));
        // The listener is attached after the icon is set. fireStates then asks the policy to send
        // its current states, so the label starts with the right visibility and enabled state.
        getPolicy().addControlPolicyListener(getControlPolicyListener());
        getPolicy().fireStates();
    }

    @Override
    protected void terminateControl() {
        // Both are checked so termination does not fail when no policy or listener is present.
        if (getPolicy() != null && getControlPolicyListener() != null) {
            getPolicy().removeControlPolicyListener(getControlPolicyListener());
        }
        super.terminateControl();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getComponent() {
        return m_label;
    }
    
    /**
     * Scales the m_image instance according to the configured width and height. It uses the
     * Image.SCALE_SMOOTH scaling algorithm.
     */
    private void scaleImage() {
        // Zero marks a dimension that was not configured; it is derived from the other one below.
        int l_newWidth = 0;
        int l_newHeight = 0;
        
        if (m_width != null) {
            l_newWidth = Integer.parseInt(m_width);
            Assert.evalAssertion(l_newWidth > 0);
        }

        if (m_height != null) {
            l_newHeight = Integer.parseInt(m_height);
            Assert.evalAssertion(l_newHeight > 0);
        }

        // Image.getWidth and getHeight return -1 while the size is not yet known. The assertions
        // below test for positive sizes.
        int l_currentWidth = m_image.getWidth(getComponent());
        int l_currentHeight = m_image.getHeight(getComponent());

        Assert.evalAssertion(l_currentWidth > 0);
        Assert.evalAssertion(l_currentHeight > 0);
        
        // A missing width keeps the aspect ratio: a 200x100 image with ImageHeight 50 gives 200 *
        // 50 / 100 = 100. Multiplying first keeps precision, then int division truncates, e.g. 3x2
        // at height 3 gives 3 * 3 / 2 = 4.
        if (l_newWidth == 0) {
            l_newWidth = l_currentWidth * l_newHeight / l_currentHeight;
        }

        // A missing height works the same way: 200x100 with ImageWidth 50 gives 100 * 50 / 200 =
        // 25. With both sizes set neither branch runs, and the aspect ratio may change.
        if (l_newHeight == 0) {
            l_newHeight = l_currentHeight * l_newWidth / l_currentWidth;
        }
        
        m_image = m_image.getScaledInstance(l_newWidth, l_newHeight, Image.SCALE_SMOOTH);
    }
    
    /**
     * Return the listener for the model conditions.
     * @return the policy listener.
     */
    protected DAControlPolicyListener getControlPolicyListener() {
        return m_viewConditionListener;
    }
    
    /**
     * Listener for the changes in the control policy conditions.
     */
    private class ViewConditionListener extends DAControlPolicyListener {

        /**
         * {@inheritDoc}
         */
        public void visibleChanged(final boolean isVisible) {
            SwingUtil.invokeThreadSafeDontWait(new Runnable() {
                @Override
                public void run() {
                    getComponent().setVisible(isVisible);                                    
                }
            });
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void enabledChanged(final boolean isEnabled) {
            // A read-only configuration keeps the label disabled whatever the policy reports.
            final boolean l_newState = !getContext().getConfiguration().isReadOnly() && isEnabled;
            
            SwingUtil.invokeThreadSafeDontWait(new Runnable() {
                @Override
                public void run() {
                    m_label.setEnabled(l_newState);                                    
                }
            });
        }
    }

    public void buildPrintOutput(StringBuffer outBuffer, List<Image> images) {
        // This prints m_image, so a scaled image is printed at its configured size.
        PrintUtil.buildImageContrib(outBuffer, images, m_image);
    }

}
