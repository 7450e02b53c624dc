/*
 * Draws a small orientation widget in a 100×100 pixel viewport and turns clicks on it into camera
 * rotations. A fixed orthographic view-projection matrix, shared by every instance, is uploaded
 * for the widget, so the widget's view does not depend on the scene camera. Each frame the gizmo
 * model and the axis lines take the camera's X rotation and its negated Z rotation, so they follow
 * the camera's orientation. Mouse picking casts a ray along +Y through 26 invisible boxes around
 * the gizmo: faces, edges and corners. The nearest hit box is highlighted, and a primary-button
 * press copies that box's preset rotation into the camera. createElement must run before rendering
 * or mouse handling, because it builds the gizmo, the labels, the axes and the buffers.
 */
package de.galrivio.sopas.one.glnode;

import java.net.URL;

import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public final class GLCameraCube
  extends GLElement
{
  private static final Font LABEL_FONT = Font.font("Tahoma", FontWeight.BOLD, 14.0D);
  private static final float GRIPPER_OFFSET = 0.05F;
  private static final Color GRIPPER_COLOR = Color.rgb(255, 255, 255, 0.5D);
  private static final float CORNER_GRIPPER_SIZE = 0.5F;
  private static final float CORNER_GRIPPER_MIN = -1.05F;
  private static final float CORNER_GRIPPER_MAX = 0.55F;
  private static final float EDGE_GRIPPER_LEN = 1.0F;
  private static final float EDGE_GRIPPER_SIZE = 0.5F;
  private static final float EDGE_GRIPPER_MIN = -1.05F;
  private static final float EDGE_GRIPPER_MAX = 0.55F;
  private static final float PLANE_GRIPPER_LEN = 1.0F;
  private static final float PLANE_GRIPPER_SIZE = 0.1F;
  private static final float PLANE_GRIPPER_MIN = -1.05F;
  private static final float PLANE_GRIPPER_MAX = 0.95F;
  /**
   * Pixel size of the overlay viewport; the mouse hit region in onMouseEvent uses the same width
   * and height.
   */
  private static final int OVERLAY_WIDTH = 100;
  private static final int OVERLAY_HEIGHT = 100;
  /**
   * Half-extent of the orthographic projection, so the overlay shows world coordinates from -2.5
   * to 2.5 across its 100 pixels.
   */
  private static final float OVERLAY_SIZE = 2.5F;
  /**
   * Distance of the eye from the origin along -Y; it is used both for the lookAt eye and for the
   * picking ray's start point.
   */
  private static final float EYE_DISTANCE = 10.0F;
  private static final float COORD_SIZE = 0.7F;
  private static final float COORD_X = -1.7F;
  private static final float COORD_Z = -1.8F;
  private static final float GIZMO_Z = 0.3F;
  private static final float TEXT_X = -1.0F;
  private static final float TEXT_Z = -2.5F;
  private static final float TEXT_GAP = 0.4F;
  /**
   * Filled once in the static block at the end of the class and shared by all instances and the
   * nested elements.
   */
  private static final Matrix4f VP_MATRIX = new Matrix4f();
  /**
   * Reused picking ray: createElement fixes its direction and its Y, and onMouseEvent rewrites
   * only X and Z for each event.
   */
  private final GLUtils.Ray m_ray = new GLUtils.Ray();
  /**
   * Scratch object reused by renderObject and onMouseEvent to read, and in the latter to rewrite,
   * the camera state.
   */
  private final GLCamera.CameraTransformation m_cameraTransformation = new GLCamera.CameraTransformation();
  /**
   * One gripper per GripperPosition, indexed by ordinal.
   */
  private final Gripper[] m_gripper;
  /**
   * Gripper nearest under the mouse; it is reset on every mouse event and is drawn only while it
   * is non-null.
   */
  private Gripper m_activeGripper;
  private GLVertexBuffer m_gripperBuffer;
  private final Mode m_mode;
  private Gizmo m_gizmo;
  private boolean m_gizmoVisible = true;
  private Text m_textX;
  private Text m_textY;
  private Text m_textZ;
  private Coord m_coord;
  
  /**
   * Gizmo model that uploads the overlay matrix in place of the node's normal view-projection.
   */
  private final class Gizmo
    extends GLModel
  {
    protected Gizmo(URL modelUrl, URL materialUrl, Color materialColor, Vector3f origin)
    {
      super(GLCameraCube.this.getNode(), modelUrl, materialUrl, materialColor, origin);
    }
    
    protected void updateViewPerspectiveMatrixUniform()
    {
      GL20.glUniformMatrix4fv(getNode().getProgram().getViewPerspectiveMatrixUniform(), false, GLUtils.toFloatBuffer16(GLCameraCube.VP_MATRIX));
    }
  }
  
  /**
   * Three coloured axis lines (X red, Y green, Z blue) of length COORD_SIZE, drawn with the
   * overlay matrix.
   */
  private final class Coord
    extends GLElement
  {
    private GLVertexBuffer m_buffer;
    
    protected Coord()
    {
      super(GLCameraCube.this.getNode());
    }
    
    protected void createElement()
    {
      // Six vertices make three separate line segments, each running from the origin to one axis
      // tip.
      this.m_buffer = createVertexBuffer(6, GLVertexBuffer.BufferUsage.STATIC);
      this.m_buffer.putVertex(0, new Vector3f(0.0F, 0.0F, 0.0F), Color.RED, null, null);
      this.m_buffer.putVertex(1, new Vector3f(COORD_SIZE, 0.0F, 0.0F), Color.RED, null, null);
      
      this.m_buffer.putVertex(2, new Vector3f(0.0F, 0.0F, 0.0F), Color.GREEN, null, null);
      this.m_buffer.putVertex(3, new Vector3f(0.0F, COORD_SIZE, 0.0F), Color.GREEN, null, null);
      
      this.m_buffer.putVertex(4, new Vector3f(0.0F, 0.0F, 0.0F), Color.BLUE, null, null);
      this.m_buffer.putVertex(5, new Vector3f(0.0F, 0.0F, COORD_SIZE), Color.BLUE, null, null);
    }
    
    protected void updateViewPerspectiveMatrixUniform()
    {
      GL20.glUniformMatrix4fv(getNode().getProgram().getViewPerspectiveMatrixUniform(), false, GLUtils.toFloatBuffer16(GLCameraCube.VP_MATRIX));
    }
    
    protected void render()
    {
      renderLines(this.m_buffer, 3.0F, GLElement.LineStyle.SOLID);
    }
  }
  
  /**
   * Text label that, like Gizmo and Coord, uses the overlay matrix for its view-projection
   * uniform.
   */
  private final class Text
    extends GLText
  {
    protected Text(String text, Font font, Color color, Color background, int cutDescender)
    {
      super(GLCameraCube.this.getNode(), text, font, color, background, cutDescender);
    }
    
    protected void updateViewPerspectiveMatrixUniform()
    {
      GL20.glUniformMatrix4fv(getNode().getProgram().getViewPerspectiveMatrixUniform(), false, GLUtils.toFloatBuffer16(GLCameraCube.VP_MATRIX));
    }
  }
  
  /**
   * m_mode is assigned before the grippers are built, because the Gripper constructor reads it for
   * the TOP and BOTTOM rotations.
   */
  public GLCameraCube(GLNode node, Mode mode)
  {
    super(node);
    this.m_mode = mode;
    
    GripperPosition[] gripperPositions = GripperPosition.values();
    this.m_gripper = new Gripper[gripperPositions.length];
    for (int i = 0; i < gripperPositions.length; i++) {
      this.m_gripper[i] = new Gripper(gripperPositions[i]);
    }
  }
  
  /**
   * When false, the gizmo and the highlight are not drawn and mouse events are not consumed; the
   * axes and labels still render.
   */
  public void setGizmoVisible(boolean visible)
  {
    this.m_gizmoVisible = visible;
  }
  
  protected void createElement()
  {
    // 36 vertices hold one filled cuboid: six faces, each two triangles of three vertices.
    this.m_gripperBuffer = createVertexBuffer(36, GLVertexBuffer.BufferUsage.STATIC);
    
    String gizmoFileName;
    switch (this.m_mode) {
    case ROTATE_Z_270: 
      gizmoFileName = "gizmo_z_270";
      break;
    default: 
      gizmoFileName = "gizmo";
      break;
    }
    // Loads the .obj/.mtl pair from resources next to this class; ROTATE_Z_270 selects a separate
    // model file.
    this.m_gizmo = new Gizmo(getClass().getResource(gizmoFileName + ".obj"), getClass().getResource(gizmoFileName + ".mtl"), Color.GRAY, null);
    this.m_gizmo.createElement();
    this.m_gizmo.setLighting(false);
    this.m_gizmo.setTranslationf(0.0F, 0.0F, GIZMO_Z);
    this.m_gizmo.setRotationMode(GLElement.RotationMode.XYZ);
    
    // Labels sit in a row at X = -1.0, -0.6 and -0.2 (steps of TEXT_GAP) and are rotated π/2 about
    // X; with depth testing off they are never hidden behind the gizmo.
    this.m_textX = new Text("X", LABEL_FONT, Color.RED, null, 0);
    this.m_textX.createElement();
    this.m_textX.setTranslationf(TEXT_X, 0.0F, TEXT_Z);
    this.m_textX.setRotationf(GLUtils.toRadians(90.0F), 0.0F, 0.0F);
    this.m_textX.setDepthTest(false);
    
    this.m_textY = new Text("Y", LABEL_FONT, Color.GREEN, null, 0);
    this.m_textY.createElement();
    this.m_textY.setTranslationf(TEXT_X + TEXT_GAP, 0.0F, TEXT_Z);
    this.m_textY.setRotationf(GLUtils.toRadians(90.0F), 0.0F, 0.0F);
    this.m_textY.setDepthTest(false);
    
    this.m_textZ = new Text("Z", LABEL_FONT, Color.BLUE, null, 0);
    this.m_textZ.createElement();
    this.m_textZ.setTranslationf(TEXT_X + 2.0F * TEXT_GAP, 0.0F, TEXT_Z);
    this.m_textZ.setRotationf(GLUtils.toRadians(90.0F), 0.0F, 0.0F);
    this.m_textZ.setDepthTest(false);
    
    // Axes are offset from the gizmo and share its XYZ rotation order, so they turn the same way
    // when renderObject rotates both.
    this.m_coord = new Coord();
    this.m_coord.createElement();
    this.m_coord.setTranslationf(COORD_X, 0.0F, COORD_Z);
    this.m_coord.setRotationMode(GLElement.RotationMode.XYZ);
    this.m_coord.setDepthTest(false);
    
    // The picking ray always points along +Y from y = -10, matching the lookAt eye, so an
    // orthographic pick only needs X and Z per event.
    this.m_ray.m_dir.set(0.0F, 1.0F, 0.0F);
    this.m_ray.m_origin.y = -EYE_DISTANCE;
  }
  
  protected void renderObject()
  {
    GLCamera camera = getNode().getCamera();
    // Refreshes the scratch transformation so the gizmo and axes follow the current camera
    // rotation.
    camera.getTransformation(this.m_cameraTransformation);
    // Limits drawing to a 100×100 viewport whose bottom edge sits at GL height minus
    // OVERLAY_HEIGHT.
    GL11.glViewport(0, getNode().getGLHeight() - OVERLAY_HEIGHT, OVERLAY_WIDTH, OVERLAY_HEIGHT);
    GL20.glUniformMatrix4fv(getNode().getProgram().getViewPerspectiveMatrixUniform(), false, GLUtils.toFloatBuffer16(VP_MATRIX));
    if (this.m_gizmoVisible)
    {
      // Picking in testIntersection reads this rotation, so the boxes match the gizmo as it was
      // last drawn.
      this.m_gizmo.setRotationf(this.m_cameraTransformation.m_rotation.x, 0.0F, -this.m_cameraTransformation.m_rotation.z);
      this.m_gizmo.renderObject();
      if (this.m_activeGripper != null)
      {
        // Rewrites the shared buffer with the hovered gripper's box each frame, because the active
        // gripper can change between frames.
        this.m_activeGripper.populateBuffer(this.m_gripperBuffer);
        renderTriangles(this.m_gripperBuffer);
      }
    }
    this.m_coord.setRotationf(this.m_cameraTransformation.m_rotation.x, 0.0F, -this.m_cameraTransformation.m_rotation.z);
    this.m_coord.renderObject();
    this.m_textX.renderObject();
    this.m_textY.renderObject();
    this.m_textZ.renderObject();
    // The camera is rendered last, after the overlay elements.
    camera.renderObject();
  }
  
  protected boolean onMouseEvent(MouseEvent event, GLUtils.Ray ray, boolean mouseHit)
  {
    // Clearing first means a highlight disappears as soon as the pointer leaves the overlay or a
    // non-primary button is held.
    this.m_activeGripper = null;
    if ((event.isSecondaryButtonDown()) || (event.isMiddleButtonDown()) || (!this.m_gizmoVisible)) {
      return false;
    }
    // Once the pointer is inside this region, the event is consumed even if no gripper is hit.
    if ((event.getX() < OVERLAY_WIDTH) && (event.getY() > getNode().getGLHeight() - OVERLAY_HEIGHT))
    {
      // map the mouse position inside the overlay to the orthographic overlay coordinates
      this.m_ray.m_origin.x = ((float)(OVERLAY_SIZE * event.getX() * 2.0D / OVERLAY_WIDTH - OVERLAY_SIZE));
      // X maps 0..100 px to -2.5..2.5 (50 px gives 0); Z maps the offset below the region's top
      // edge, 0..100 px, to 2.5..-2.5, so an offset of 25 px gives 2.5 - 1.25 = 1.25.
      this.m_ray.m_origin.z = (-(float)(OVERLAY_SIZE * ((event.getY() - getNode().getGLHeight() + OVERLAY_HEIGHT) * 2.0D) / OVERLAY_HEIGHT - OVERLAY_SIZE));
      
      float minimumDistance = Float.MAX_VALUE;
      Gripper[] grippers;
      int count = (grippers = this.m_gripper).length;
      for (int i = 0; i < count; i++)
      {
        Gripper gripper = grippers[i];
        float distance = gripper.testIntersection(this.m_ray);
        // Negative distances mean a miss; among hits the smallest distance wins, and on a tie the
        // earlier gripper in enum order stays active.
        if ((distance >= 0.0F) && (minimumDistance > distance))
        {
          this.m_activeGripper = gripper;
          minimumDistance = distance;
        }
      }
      if ((this.m_activeGripper != null) && (event.isPrimaryButtonDown()))
      {
        GLCamera camera = getNode().getCamera();
        camera.getTransformation(this.m_cameraTransformation);
        // Translation and location are zeroed, the rotation is replaced, and zoom is set to -1
        // before the transformation is handed back to the camera.
        this.m_cameraTransformation.m_translation.set(0.0F, 0.0F, 0.0F);
        this.m_cameraTransformation.m_location.set(0.0F, 0.0F, 0.0F);
        Vector3f gripperRotation = this.m_activeGripper.getRotation();
        // With the camera locked to 2D only the Z rotation is taken, so the camera's X rotation is
        // left as it was.
        if (camera.isLockTo2D()) {
          this.m_cameraTransformation.m_rotation.z = gripperRotation.z;
        } else {
          this.m_cameraTransformation.m_rotation.set(gripperRotation);
        }
        this.m_cameraTransformation.m_zoom = -1.0F;
        camera.setTransformation(this.m_cameraTransformation, true);
      }
      return true;
    }
    return false;
  }
  
  /**
   * Releases every child element created in createElement and the gripper vertex buffer.
   */
  protected void destroyElement()
  {
    this.m_gizmo.destroyObject();
    this.m_textX.destroyObject();
    this.m_textY.destroyObject();
    this.m_textZ.destroyObject();
    this.m_coord.destroyObject();
    destroyVertexBuffer(this.m_gripperBuffer);
  }
  
  /**
   * Six faces, twelve edges and eight corners; their declaration order decides which gripper wins
   * a distance tie.
   */
  private enum GripperPosition
  {
    FRONT,  FRONT_RIGHT,  RIGHT,  RIGHT_BACK,  BACK,  BACK_LEFT,  LEFT,  LEFT_FRONT,  TOP_FRONT,  TOP_FRONT_RIGHT,  TOP_RIGHT,  TOP_RIGHT_BACK,  TOP_BACK,  TOP_BACK_LEFT,  TOP_LEFT,  TOP_LEFT_FRONT,  TOP,  BOTTOM_FRONT,  BOTTOM_FRONT_RIGHT,  BOTTOM_RIGHT,  BOTTOM_RIGHT_BACK,  BOTTOM_BACK,  BOTTOM_BACK_LEFT,  BOTTOM_LEFT,  BOTTOM_LEFT_FRONT,  BOTTOM;
    
    private GripperPosition() {}
  }
  
  /**
   * Hit box in gizmo-local space plus the camera rotation to apply when it is clicked.
   */
  private class Gripper
  {
    private final Vector3f m_rotation = new Vector3f();
    private final GLUtils.AxisAlignedBoundingBox m_box = new GLUtils.AxisAlignedBoundingBox();
    private final Matrix4f m_transform = new Matrix4f();
    private final GLUtils.AxisAlignedBoundingBox m_transformed = new GLUtils.AxisAlignedBoundingBox();
    
    Gripper(GLCameraCube.GripperPosition pos)
    {
      switch (pos)
      {
      
      // Face boxes are 1×1 slabs 0.1 thick at ±0.95..1.05; edge and corner boxes are 0.5 thick
      // bands from ±0.55 to ±1.05; rotations are multiples of π/4 (0.7853982).
      case FRONT: 
        setBox(-0.5F, PLANE_GRIPPER_MIN, -0.5F, PLANE_GRIPPER_LEN, PLANE_GRIPPER_SIZE, PLANE_GRIPPER_LEN);
        break;
      case BACK: 
        setBox(-0.5F, PLANE_GRIPPER_MAX, -0.5F, PLANE_GRIPPER_LEN, PLANE_GRIPPER_SIZE, PLANE_GRIPPER_LEN);
        // Front keeps a zero rotation; going around the sides, the Z rotation steps by π/4 per
        // position, so Right is π/2, Back π and Left 3π/2.
        this.m_rotation.set(0.0F, 0.0F, 3.1415927F);
        break;
      case RIGHT: 
        setBox(PLANE_GRIPPER_MAX, -0.5F, -0.5F, PLANE_GRIPPER_SIZE, PLANE_GRIPPER_LEN, PLANE_GRIPPER_LEN);
        this.m_rotation.set(0.0F, 0.0F, 1.5707964F);
        break;
      case LEFT: 
        setBox(PLANE_GRIPPER_MIN, -0.5F, -0.5F, PLANE_GRIPPER_SIZE, PLANE_GRIPPER_LEN, PLANE_GRIPPER_LEN);
        this.m_rotation.set(0.0F, 0.0F, 4.712389F);
        break;
      case FRONT_RIGHT: 
        setBox(EDGE_GRIPPER_MAX, EDGE_GRIPPER_MIN, -0.5F, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_LEN);
        this.m_rotation.set(0.0F, 0.0F, 0.7853982F);
        break;
      case BACK_LEFT: 
        setBox(EDGE_GRIPPER_MIN, EDGE_GRIPPER_MAX, -0.5F, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_LEN);
        this.m_rotation.set(0.0F, 0.0F, 3.926991F);
        break;
      case RIGHT_BACK: 
        setBox(EDGE_GRIPPER_MAX, EDGE_GRIPPER_MAX, -0.5F, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_LEN);
        this.m_rotation.set(0.0F, 0.0F, 2.3561945F);
        break;
      case LEFT_FRONT: 
        setBox(EDGE_GRIPPER_MIN, EDGE_GRIPPER_MIN, -0.5F, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_LEN);
        this.m_rotation.set(0.0F, 0.0F, 5.4977875F);
        break;
      case TOP_FRONT: 
        setBox(-0.5F, EDGE_GRIPPER_MIN, EDGE_GRIPPER_MAX, EDGE_GRIPPER_LEN, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_SIZE);
        // Top edges and corners tilt X by π/4, while bottom ones use 5.4977875 (7π/4, that is
        // -π/4).
        this.m_rotation.set(0.7853982F, 0.0F, 0.0F);
        break;
      case TOP_BACK: 
        setBox(-0.5F, EDGE_GRIPPER_MAX, EDGE_GRIPPER_MAX, EDGE_GRIPPER_LEN, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_SIZE);
        this.m_rotation.set(0.7853982F, 0.0F, 3.1415927F);
        break;
      case TOP_RIGHT: 
        setBox(EDGE_GRIPPER_MAX, -0.5F, EDGE_GRIPPER_MAX, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_LEN, EDGE_GRIPPER_SIZE);
        this.m_rotation.set(0.7853982F, 0.0F, 1.5707964F);
        break;
      case TOP_LEFT: 
        setBox(EDGE_GRIPPER_MIN, -0.5F, EDGE_GRIPPER_MAX, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_LEN, EDGE_GRIPPER_SIZE);
        this.m_rotation.set(0.7853982F, 0.0F, 4.712389F);
        break;
      case TOP_FRONT_RIGHT: 
        setBox(CORNER_GRIPPER_MAX, CORNER_GRIPPER_MIN, CORNER_GRIPPER_MAX, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE);
        this.m_rotation.set(0.7853982F, 0.0F, 0.7853982F);
        break;
      case TOP_BACK_LEFT: 
        setBox(CORNER_GRIPPER_MIN, CORNER_GRIPPER_MAX, CORNER_GRIPPER_MAX, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE);
        this.m_rotation.set(0.7853982F, 0.0F, 3.926991F);
        break;
      case TOP_RIGHT_BACK: 
        setBox(CORNER_GRIPPER_MAX, CORNER_GRIPPER_MAX, CORNER_GRIPPER_MAX, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE);
        this.m_rotation.set(0.7853982F, 0.0F, 2.3561945F);
        break;
      case TOP_LEFT_FRONT: 
        setBox(CORNER_GRIPPER_MIN, CORNER_GRIPPER_MIN, CORNER_GRIPPER_MAX, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE);
        this.m_rotation.set(0.7853982F, 0.0F, 5.4977875F);
        break;
      case TOP: 
        setBox(-0.5F, -0.5F, PLANE_GRIPPER_MAX, PLANE_GRIPPER_LEN, PLANE_GRIPPER_LEN, PLANE_GRIPPER_SIZE);
        // In ROTATE_Z_270 mode the top and bottom views also turn Z by -π/2.
        this.m_rotation.set(1.5707964F, 0.0F, GLCameraCube.this.m_mode == GLCameraCube.Mode.ROTATE_Z_270 ? -1.5707964F : 0.0F);
        break;
      case BOTTOM_FRONT: 
        setBox(-0.5F, EDGE_GRIPPER_MIN, EDGE_GRIPPER_MIN, EDGE_GRIPPER_LEN, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_SIZE);
        this.m_rotation.set(5.4977875F, 0.0F, 0.0F);
        break;
      case BOTTOM_BACK: 
        setBox(-0.5F, EDGE_GRIPPER_MAX, EDGE_GRIPPER_MIN, EDGE_GRIPPER_LEN, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_SIZE);
        this.m_rotation.set(5.4977875F, 0.0F, 3.1415927F);
        break;
      case BOTTOM_RIGHT: 
        setBox(EDGE_GRIPPER_MAX, -0.5F, EDGE_GRIPPER_MIN, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_LEN, EDGE_GRIPPER_SIZE);
        this.m_rotation.set(5.4977875F, 0.0F, 1.5707964F);
        break;
      case BOTTOM_LEFT: 
        setBox(EDGE_GRIPPER_MIN, -0.5F, EDGE_GRIPPER_MIN, EDGE_GRIPPER_SIZE, EDGE_GRIPPER_LEN, EDGE_GRIPPER_SIZE);
        this.m_rotation.set(5.4977875F, 0.0F, 4.712389F);
        break;
      case BOTTOM_FRONT_RIGHT: 
        setBox(CORNER_GRIPPER_MAX, CORNER_GRIPPER_MIN, CORNER_GRIPPER_MIN, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE);
        this.m_rotation.set(5.4977875F, 0.0F, 0.7853982F);
        break;
      case BOTTOM_BACK_LEFT: 
        setBox(CORNER_GRIPPER_MIN, CORNER_GRIPPER_MAX, CORNER_GRIPPER_MIN, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE);
        this.m_rotation.set(5.4977875F, 0.0F, 3.926991F);
        break;
      case BOTTOM_RIGHT_BACK: 
        setBox(CORNER_GRIPPER_MAX, CORNER_GRIPPER_MAX, CORNER_GRIPPER_MIN, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE);
        this.m_rotation.set(5.4977875F, 0.0F, 2.3561945F);
        break;
      case BOTTOM_LEFT_FRONT: 
        setBox(CORNER_GRIPPER_MIN, CORNER_GRIPPER_MIN, CORNER_GRIPPER_MIN, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE, CORNER_GRIPPER_SIZE);
        this.m_rotation.set(5.4977875F, 0.0F, 5.4977875F);
        break;
      case BOTTOM: 
        setBox(-0.5F, -0.5F, PLANE_GRIPPER_MIN, PLANE_GRIPPER_LEN, PLANE_GRIPPER_LEN, PLANE_GRIPPER_SIZE);
        this.m_rotation.set(4.712389F, 0.0F, GLCameraCube.this.m_mode == GLCameraCube.Mode.ROTATE_Z_270 ? -1.5707964F : 0.0F);
      }
    }
    
    /**
     * Converts a minimum corner plus sizes into an axis-aligned box; for example, the FRONT face
     * spans X -0.5..0.5, Y -1.05..-0.95 and Z -0.5..0.5.
     */
    private void setBox(float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ)
    {
      this.m_box.m_min.set(minX, minY, minZ);
      this.m_box.m_max.set(minX + sizeX, minY + sizeY, minZ + sizeZ);
    }
    
    Vector3f getRotation()
    {
      return this.m_rotation;
    }
    
    float testIntersection(GLUtils.Ray ray)
    {
      Vector3f gizmoRotation = GLCameraCube.this.m_gizmo.getRotation();
      // Rebuilds the gizmo's translate-then-XYZ-rotate transform on each call, so the box tracks
      // the gizmo's latest rotation.
      this.m_transform.identity().translate(GLCameraCube.this.m_gizmo.getTranslation()).rotateXYZ(gizmoRotation.x, gizmoRotation.y, gizmoRotation.z);
      
      this.m_box.transform(this.m_transform, this.m_transformed);
      
      // The intersection test uses the shared m_ray, while the distance is measured from the
      // parameter's origin to the transformed box's minimum corner; a miss returns -1.
      return this.m_transformed.testIntersection(GLCameraCube.this.m_ray) ? Math.abs(ray.m_origin.distance(this.m_transformed.m_min)) : -1.0F;
    }
    
    void populateBuffer(GLVertexBuffer buffer)
    {
      // Writes the untransformed local box, with the half-transparent white colour on all six
      // faces, starting at index 0 of the buffer.
      buffer.putCuboidFill(0, this.m_box.m_min, this.m_box.m_max, GLCameraCube.GRIPPER_COLOR, GLCameraCube.GRIPPER_COLOR, GLCameraCube.GRIPPER_COLOR, GLCameraCube.GRIPPER_COLOR, GLCameraCube.GRIPPER_COLOR, GLCameraCube.GRIPPER_COLOR);
    }
  }
  
  /**
   * Selects the gizmo model file and the extra Z turn for the TOP and BOTTOM grippers.
   */
  public static enum Mode
  {
    NORMAL,  ROTATE_Z_270;
    
    private Mode() {}
  }
  
  /**
   * Runs after VP_MATRIX is created, because static initializers execute in source order.
   */
  static
  {
    // Orthographic ±2.5 box with depth 0..1000; the last argument maps depth to the 0..1 range.
    VP_MATRIX.ortho(-OVERLAY_SIZE, OVERLAY_SIZE, -OVERLAY_SIZE, OVERLAY_SIZE, 0.0F, 1000.0F, true);
    // Eye at (0, -10, 0) looking at the origin with +Z up, so the view looks along +Y, the same as
    // the picking ray.
    VP_MATRIX.lookAt(new Vector3f(0.0F, -EYE_DISTANCE, 0.0F), new Vector3f(), new Vector3f(0.0F, 0.0F, 1.0F));
    // Applied after lookAt, this scale flips Z in model space before the view transform.
    VP_MATRIX.scale(1.0F, 1.0F, -1.0F);
  }
}
