/*
 * Shows one image loaded by resource key, optionally resized to a configured width and/or height,
 * as a JLabel inside an edit element. initialize() reads the arguments, runs the parent setup,
 * loads and scales the image, chooses a status provider and then adds the label. The image has no
 * value to edit, so the value, action and focus callbacks do nothing. setEnabled() passes the
 * state on to the label once the label exists.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.utils.Assert;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ETImage extends ETEditElement {

    /** Arguments **/
    public static final String BEANARGUMENT_IMAGE_RESOURCE_KEY = "ImageResourceKey";

    public static final String BEANARGUMENT_IMAGE_WIDTH = "ImageWidth";

    public static final String BEANARGUMENT_IMAGE_HEIGHT = "ImageHeight";

    /** Arguments read from External file **/
    private String m_argResourceKey;

    private String m_argWidth;

    private String m_argHeight;

    /** for image presentation **/
    private JLabel m_lblImage;

    /** Current image **/
    private Image m_image;

    public void initialize() {
        // Arguments are read first because the resource key and the size strings are needed to
        // load and scale the image below.
        extractValuesFromArguments();
        super.initialize();

        m_image = FrontendResources.getImage(device, m_argResourceKey);
        Assert.evalAssertion(m_image != null);
        // Scaling runs only when at least one size was configured; otherwise the image keeps its
        // natural size.
        if(m_argWidth != null || m_argHeight != null) {
            scaleImage();
        }

        // With an enable condition name, the status provider is a CondiStatusProvider bound to
        // that device condition; otherwise a plain StatusProvider on the parameter is used.
        if (enableCondiName != null)
        {
            ICondition l_enableCondi = device.getCondition(enableCondiName);
            this.statusProvider = new CondiStatusProvider(this, this.parameter,
                    this.device, l_enableCondi);
        }
        else
        {
            this.parameterStatusProvider = new StatusProvider(this, this.parameter,
                    this.device);
        }

        // The label is built after scaling, so it shows the resized image.
        m_lblImage = new JLabel(new ImageIcon(m_image));

        m_lblImage.setEnabled(isEnabled);

        add(m_lblImage);
    }

    public void extractValuesFromArguments() {
        super.extractValuesFromArguments();

        // All three values are read as strings; width and height stay null when absent, which is
        // how scaleImage() tells which sizes were given.
        m_argResourceKey = (String) arguments.getValue(BEANARGUMENT_IMAGE_RESOURCE_KEY);
        m_argWidth = (String) arguments.getValue(BEANARGUMENT_IMAGE_WIDTH);
        m_argHeight = (String) arguments.getValue(BEANARGUMENT_IMAGE_HEIGHT);

        Assert.evalAssertion(m_argResourceKey != null);
    }

    public void terminate() {
        super.terminate();
    }

    @Override
    public String getXML() {
        return "";
    }

    /**
     * returns the number of grid cells as Dimension (width, height) the image takes
     * 
     * @return grid size
     */
    public java.awt.Dimension getGridSize() {
        return new Dimension(1, 1);
    }

    /**
     * None of these has anything to do, because an image has no value to edit, save or listen to.
     */
    @Override
    protected void enableEditElement(boolean state) {
    }

    @Override
    protected void saveValue() {
    }

    @Override
    protected void updateValue(Object newValue) {
    }

    @Override
    public void addActionListener(ActionListener actionListener) {
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    /**
     * Scales image to the configured width and/or height, keeping the aspect ratio if only one is given.
     */
    private void scaleImage() {
        // Zero stands for "not configured"; configured values must be positive, so they never
        // collide with it.
        int l_newWidth = 0, l_newHeight = 0;

        if(m_argWidth != null)
        {
            l_newWidth = Integer.parseInt(m_argWidth);
            Assert.evalAssertion(l_newWidth > 0);            
        }
                
        if(m_argHeight != null)
        {
            l_newHeight = Integer.parseInt(m_argHeight);
            Assert.evalAssertion(l_newHeight > 0);  
        }
        
        // AWT reports -1 while a dimension is still unknown, so the positive checks below guard
        // the ratio arithmetic.
        int l_currentWidth = m_image.getWidth(this);
        int l_currentHeight = m_image.getHeight(this);
        Assert.evalAssertion(l_currentWidth > 0);
        Assert.evalAssertion(l_currentHeight > 0);

        // Only height given: with a 200x100 image and height 50, width = 200*50/100 = 100.
        // Multiplying before dividing limits integer truncation.
        if(l_newWidth == 0)
        {
            l_newWidth = l_currentWidth * l_newHeight / l_currentHeight;
        }

        // Only width given: with a 200x100 image and width 150, height = 100*150/200 = 75. When
        // both are given neither branch runs and the ratio may change.
        if(l_newHeight == 0)
        {
            l_newHeight = l_currentHeight * l_newWidth / l_currentWidth;
        }

        m_image = m_image.getScaledInstance(l_newWidth, l_newHeight, Image.SCALE_SMOOTH);  
    }

    public void setEnabled(boolean state) {
        super.setEnabled(state);
        // setEnabled can be called before initialize() has created the label.
        if (m_lblImage != null)
        {
            m_lblImage.setEnabled(state);
        }
    }
}
