/*
 * Draws a square line grid centred on the origin of the x-y plane, with optional text labels along
 * both axes, using one of several zoom steps chosen by the camera's zoom distance. On each render,
 * renderElement reads the camera transformation and calls updateGrid, which moves to another step
 * and rebuilds the line buffer and labels when the distance leaves the current step's range. A
 * rebuild also happens on first use or after setZoomSteps. The labels are then turned towards the
 * camera and scaled, and render draws the lines with the current step's width.
 */
package de.galrivio.sopas.one.glnode;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * An orthogonal grid is drawn in the x-y plane.
 * Its size depends on the distance the scene is viewed from.
 */
public final class GLGrid extends GLElement {
    /**
     * LABEL_SCALE is applied per unit of camera-to-label distance in perspective view, and
     * LABEL_SCALE_ORTHO per unit of grid gap in orthographic view.
     */
    private static final Font LABEL_FONT = Font.font("Tahoma", FontWeight.NORMAL, 20);
    private static final float LABEL_SCALE = 0.03f;
    private static final float LABEL_SCALE_ORTHO = 0.3f;

    private GLVertexBuffer m_linesBuffer;
    private final List<ZoomStep> m_zoomSteps = new ArrayList<>();
    /**
     * Index into m_zoomSteps of the step in use; setZoomSteps resets it to 0.
     */
    private int m_currentZoomIdx;
    private boolean m_isOriginVisible = true;
    /**
     * Set by setZoomSteps and cleared by createGrid, so the next render rebuilds the grid for the
     * new steps.
     */
    private volatile boolean m_gridOutdated;
    /**
     * Reused holder that the camera fills on every render; updateGrid reads its zoom, and the
     * label loop reads its rotation and location.
     */
    private final GLCamera.CameraTransformation m_cameraTransformation = new GLCamera.CameraTransformation();

    public GLGrid(GLNode node, ZoomStep... zoomSteps) {
        super(node);
        setZoomSteps(zoomSteps);
    }

    @Override
    protected void createElement() {
        setAntialiasing2D(false);
        setDepthTest(false);
    }

    /**
     * Builds one label on an axis at world coordinate value. The text is the value times the
     * step's label factor, formatted: value 2 with factor 1000 shows "2000", plus the unit if
     * showUnit is set.
     */
    private GLText createLabelElement(boolean xAxis, float value, boolean showUnit) {
        ZoomStep l_step = m_zoomSteps.get(m_currentZoomIdx);
        String l_label = l_step.getLabelFormat().format(value * l_step.getLabelFactor());

        GLText l_text = new GLText(getNode(),
                showUnit ? l_label + l_step.getUnit() : l_label,
                LABEL_FONT, Color.BLACK, null, 5);
        l_text.createObject();
        l_text.setDepthTest(false);
        l_text.setTranslationf(xAxis ? value : 0, xAxis ? 0 : value, 0);

        return l_text;
    }

    private void createGrid() {
        // The flag is cleared before rebuilding, so a setZoomSteps call made during the rebuild
        // still marks the grid outdated again.
        m_gridOutdated = false;
        // Labels are children of the grid, so the old buffer and every child are discarded
        // together before new ones are built.
        if (m_linesBuffer != null) {
            destroyVertexBuffer(m_linesBuffer);
            clearChildren();
        }

        ZoomStep l_step = m_zoomSteps.get(m_currentZoomIdx);
        // Lines per half-side, rounded up so the grid covers at least side/2. With side 10 and gap
        // 3 this gives ceil(1.67)=2, so the grid reaches ±6.
        float l_linesPerSector = (float)Math.ceil(l_step.getSide() / 2.f / l_step.getGap());
        // Line count for one half: side 10 and gap 1 give 5 lines per half and (5+1)*4-2 = 22
        // lines. Index 0 adds 2 lines (the axes, here or at the end) and each of indices 1..5 adds
        // 4, so the count is the same with or without coloured axes.
        int l_numLines = ((int)(l_linesPerSector + 1.f)) * 4 - 2;
        m_linesBuffer = createVertexBuffer(2 * l_numLines, GLVertexBuffer.BufferUsage.STATIC);
        float l_maxXY = l_linesPerSector * l_step.getGap();
        int l_idx = 0;
        for (int i = 0; i <= l_linesPerSector; i++) {
            float l_xy = i * l_step.getGap();
            // At index 0 the lines lie on the axes; they get the step colour only when the axes
            // are not drawn red and green after the loop.
            if (i != 0 || !l_step.isColorizeAxes()) {
                m_linesBuffer.putVertex(l_idx++, new Vector3f(l_xy, -l_maxXY, 0), l_step.getLineColor(), null, null);
                m_linesBuffer.putVertex(l_idx++, new Vector3f(l_xy, l_maxXY, 0), l_step.getLineColor(), null, null);
                m_linesBuffer.putVertex(l_idx++, new Vector3f(-l_maxXY, l_xy, 0), l_step.getLineColor(), null, null);
                m_linesBuffer.putVertex(l_idx++, new Vector3f(l_maxXY, l_xy, 0), l_step.getLineColor(), null, null);
            }
            // The unit is added only to the outermost positive label on each axis. The origin
            // labels are skipped when the origin is hidden.
            if (l_step.isShowLabels() && (m_isOriginVisible || i != 0)) {
                addChild(createLabelElement(true, l_xy, i == l_linesPerSector));
                addChild(createLabelElement(false, l_xy, i == l_linesPerSector));
            }
            // Mirrored lines and labels on the negative side. Index 0 is skipped here because it
            // would duplicate the axis lines.
            if (i != 0) {
                m_linesBuffer.putVertex(l_idx++, new Vector3f(-l_xy, -l_maxXY, 0), l_step.getLineColor(), null, null);
                m_linesBuffer.putVertex(l_idx++, new Vector3f(-l_xy, l_maxXY, 0), l_step.getLineColor(), null, null);
                m_linesBuffer.putVertex(l_idx++, new Vector3f(-l_maxXY, -l_xy, 0), l_step.getLineColor(), null, null);
                m_linesBuffer.putVertex(l_idx++, new Vector3f(l_maxXY, -l_xy, 0), l_step.getLineColor(), null, null);
                if (l_step.isShowLabels()) {
                    addChild(createLabelElement(true, -l_xy, false));
                    addChild(createLabelElement(false, -l_xy,false));
                }
            }
        }
        if (l_step.isColorizeAxes()) {
            m_linesBuffer.putVertex(l_idx++, new Vector3f(-l_maxXY, 0, 0), Color.RED, null, null);
            m_linesBuffer.putVertex(l_idx++, new Vector3f(l_maxXY, 0, 0), Color.RED, null, null);
            m_linesBuffer.putVertex(l_idx++, new Vector3f(0, -l_maxXY, 0), Color.GREEN, null, null);
            m_linesBuffer.putVertex(l_idx++, new Vector3f(0, l_maxXY, 0), Color.GREEN, null, null);
        }
    }

    /**
     * Affects only the origin labels, and only at the next rebuild, because it does not mark the
     * grid outdated.
     */
    public void setOriginVisible(boolean visible) {
        m_isOriginVisible = visible;
    }

    public void setZoomSteps(ZoomStep... zoomSteps) {
        if (zoomSteps == null || zoomSteps.length == 0) {
            // Index 0 must always exist, because every other method reads the current step without
            // checking.
            throw new RuntimeException("The grid needs at least one zoom step");
        }
        m_currentZoomIdx = 0;
        m_zoomSteps.clear();
        m_zoomSteps.addAll(Arrays.asList(zoomSteps));
        m_gridOutdated = true;
    }

    private void updateGrid() {
        float l_distance = Math.abs(m_cameraTransformation.m_zoom);
        ZoomStep l_currentStep = m_zoomSteps.get(m_currentZoomIdx);
        // Searching upward takes the first later step whose zoomMax covers the distance, which
        // assumes steps are ordered by ascending zoomMax. If none fits, the current step stays.
        if (l_currentStep.getZoomMax() < l_distance) { // camera is getting further away and current step is too small
            for (int i = m_currentZoomIdx + 1; i < m_zoomSteps.size(); i++) {
                if (m_zoomSteps.get(i).getZoomMax() >= l_distance) {
                    m_currentZoomIdx = i;
                    createGrid();
                    return;
                }
            }
        } else if (l_currentStep.getZoomMin() > l_distance) { // camera is closing in and current step is too large
            // Searching downward also tests zoomMax. With steps [0..10] and [10..100] and a
            // distance of 5 at index 1, zoomMin 10 > 5 and index 0 has zoomMax 10 >= 5, so index 0
            // is chosen.
            for (int i = m_currentZoomIdx - 1; i > -1; i--) {
                if (m_zoomSteps.get(i).getZoomMax() >= l_distance) {
                    m_currentZoomIdx = i;
                    createGrid();
                    return;
                }
            }
        }
        // The first render, and the first render after new zoom steps, builds the grid lazily.
        if (m_linesBuffer == null || m_gridOutdated) {
            createGrid();
        }
    }

    @Override
    protected void renderElement(boolean parentMatrixDirty, Matrix4f parentModelMatrix) {
        GLCamera l_camera = getNode().getCamera();
        l_camera.getTransformation(m_cameraTransformation);
        // Must run before the label loop, because a rebuild replaces the children that the loop
        // adjusts.
        updateGrid();
        for (GLElement t : getChildren()) {
            if (t != null) {
                // turn the labels towards the camera
                t.setRotationf((float)(Math.PI / 2) - m_cameraTransformation.m_rotation.x, 0,
                        m_cameraTransformation.m_rotation.z);
                if (l_camera.isOrthoView()) {
                    // In orthographic view the label size follows the grid spacing: a gap of 2
                    // gives a scale of 0.6.
                    t.setScale(m_zoomSteps.get(m_currentZoomIdx).m_gap * LABEL_SCALE_ORTHO);
                }
                else {
                    // In perspective view the scale grows with the label's distance from the
                    // camera. At 100 units it is 3, so labels keep a similar on-screen size.
                    t.setScale(m_cameraTransformation.m_location.distance(t.getTranslation()) * LABEL_SCALE);
                }
            }
        }
        super.renderElement(parentMatrixDirty, parentModelMatrix);
    }

    @Override
    protected void render() {
        renderLines(m_linesBuffer, m_zoomSteps.get(m_currentZoomIdx).getLineWidth(), LineStyle.SOLID);
    }

    /**
     * Immutable settings for one zoom level. The step is used while the absolute camera zoom lies
     * between zoomMin and zoomMax. Side is the minimum grid width and gap is the line spacing in
     * world units.
     */
    public static final class ZoomStep {
        private final float m_zoomMin;
        private final float m_zoomMax;
        private final float m_side;
        private final float m_gap;
        private final float m_lineWidth;
        private final Color m_lineColor;
        private final boolean m_colorizeAxes;
        private final boolean m_showLabels;
        private final float m_labelFactor;
        private final NumberFormat m_labelFormat;
        private final String m_unit;

        public ZoomStep(float zoomMin, float zoomMax,
                        float side, float gap, float lineWidth, Color lineColor,
                        boolean colorizeAxes, boolean showLabels,
                        float labelFactor, NumberFormat labelFormat, String unit) {
            m_zoomMin = zoomMin;
            m_zoomMax = zoomMax;
            m_side = side;
            m_gap = gap;
            m_lineWidth = lineWidth;
            m_lineColor = lineColor;
            m_colorizeAxes = colorizeAxes;
            m_showLabels = showLabels;
            m_labelFactor = labelFactor;
            m_labelFormat = labelFormat;
            m_unit = unit;
        }

        float getZoomMin() { return m_zoomMin; }
        float getZoomMax() { return m_zoomMax; }
        float getSide() { return m_side; }
        float getGap() { return m_gap; }
        float getLineWidth() { return m_lineWidth; }
        Color getLineColor() { return m_lineColor; }
        boolean isColorizeAxes() { return m_colorizeAxes; }
        boolean isShowLabels() { return m_showLabels; }
        float getLabelFactor() { return m_labelFactor; }
        NumberFormat getLabelFormat() { return m_labelFormat; }
        String getUnit() { return m_unit; }
    }
}
