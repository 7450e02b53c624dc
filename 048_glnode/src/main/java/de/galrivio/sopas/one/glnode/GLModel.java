/*
 * Loads a triangle mesh from a Wavefront OBJ-style text file, with diffuse colours from an
 * optional MTL-style file, and draws it as lit triangles. Material names are first mapped to
 * colours. The model file is then read line by line, collecting positions (shifted by the offset),
 * normals and faces. Each face uses the most recent usemtl colour, or the constructor colour when
 * there is none. Every face becomes three vertices in a static buffer. getAxisAlignedBoundingBox
 * and setColor use that buffer, so createElement must have run first.
 */
package de.galrivio.sopas.one.glnode;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.paint.Color;

import org.joml.Vector3f;

public class GLModel extends GLElement {
    private final URL m_modelURL;
    private final URL m_materialURL;
    private GLVertexBuffer m_buffer;
    private final Color m_color;
    private final Vector3f m_offset;

    public GLModel(GLNode node, URL model, URL material, Color color, Vector3f offset) {
        super(node);
        m_modelURL = model;
        m_materialURL = material;
        m_color = color;
        // A null offset becomes the zero vector, so positions are loaded unshifted.
        m_offset = offset == null ? new Vector3f() : offset;
    }

    @Override
    protected void createElement() {
        setLighting(true);
        setAntialiasing2D(false);

        Map<String, Color> l_materials = new HashMap<>();
        if (m_materialURL != null) {
            try (InputStream is = m_materialURL.openStream()) {
                BufferedReader l_br = new BufferedReader(new InputStreamReader(is));
                String l_line;
                String l_name = null;
                while ((l_line = l_br.readLine()) != null) {
                    String[] l_parts = l_line.split("\\s+");
                    // Only lines of 2 or 4 whitespace-separated tokens are read. A line with
                    // leading whitespace splits into an empty first token plus the rest, for
                    // example 5 tokens for "  Kd 1 0 0", and is skipped.
                    if (l_parts.length != 2 && l_parts.length != 4) {
                        continue;
                    }
                    switch (l_parts[0]) {
                        case "newmtl":
                            l_name = l_parts[1];
                            break;
                        case "Kd":
                            // A Kd line with no preceding newmtl is ignored. The name is reset
                            // after use, so only the first Kd of each material counts; continue
                            // here moves on to the next line.
                            if (l_name == null) {
                                continue;
                            }
                            // JavaFX Color rejects components outside 0..1, and that error is
                            // wrapped below like a parse error.
                            l_materials.put(l_name, new Color(Float.parseFloat(l_parts[1]), Float.parseFloat(l_parts[2]),
                                    Float.parseFloat(l_parts[3]), 1.0));
                            l_name = null;
                            break;
                    }
                }
            }
            catch (Exception ex) {
                throw new RuntimeException("Failed to load material from file " + m_materialURL, ex);
            }
        }

        try (InputStream is = m_modelURL.openStream()) {
            BufferedReader l_br = new BufferedReader(new InputStreamReader(is));
            List<Vector3f> l_vectors = new ArrayList<>();
            List<Vector3f> l_normals = new ArrayList<>();
            List<Face> l_faces = new ArrayList<>();
            String l_line;
            Color l_material = null;
            while ((l_line = l_br.readLine()) != null) {
                String[] l_parts = l_line.split("\\s+");
                if (l_parts.length != 2 && l_parts.length != 4) {
                    continue;
                }
                switch (l_parts[0]) {
                    case "usemtl":
                        // An unknown material name yields null, which makes later faces fall back
                        // to the constructor colour.
                        l_material = l_materials.get(l_parts[1]);
                        break;
                    case "v":
                        // The offset is baked into the positions, so the bounding box includes it.
                        // Normals are not shifted.
                        l_vectors.add(new Vector3f(
                                Float.parseFloat(l_parts[1]) + m_offset.x,
                                Float.parseFloat(l_parts[2]) + m_offset.y,
                                Float.parseFloat(l_parts[3]) + m_offset.z));
                        break;
                    case "vn":
                        l_normals.add(new Vector3f(
                                Float.parseFloat(l_parts[1]),
                                Float.parseFloat(l_parts[2]),
                                Float.parseFloat(l_parts[3])));
                        break;
                    // Only faces of exactly three vertices pass the token-count check. Quads with
                    // five tokens are skipped.
                    case "f":
                        l_faces.add(new Face(l_parts, l_vectors, l_normals,
                                l_material == null ? m_color : l_material));
                        break;
                }
            }
            // Three vertices per face, for example 36 for 12 faces. A face without normals passes
            // null normals.
            m_buffer = createVertexBuffer(l_faces.size() * 3, GLVertexBuffer.BufferUsage.STATIC);
            for (int i = 0; i < l_faces.size(); i++) {
                Face l_face = l_faces.get(i);
                m_buffer.putVertex(i * 3 + 0, l_face.m_points[0], l_face.m_material, l_face.m_normals[0], null);
                m_buffer.putVertex(i * 3 + 1, l_face.m_points[1], l_face.m_material, l_face.m_normals[1], null);
                m_buffer.putVertex(i * 3 + 2, l_face.m_points[2], l_face.m_material, l_face.m_normals[2], null);
            }
        }
        catch (Exception ex) {
            throw new RuntimeException("Failed to load model from file " + m_modelURL, ex);
        }
    }

    @Override
    protected void render() {
        renderTriangles(m_buffer);
    }

    public GLUtils.AxisAlignedBoundingBox getAxisAlignedBoundingBox() {
        return m_buffer.createAxisAlignedBoundingBox();
    }

    public void setColor(Color c) {
        // Overwrites the colour of every vertex, replacing any per-material colours.
        m_buffer.fillColor(0, c, m_buffer.getVertexCount());
    }

    private static class Face {
        final Vector3f[] m_points = new Vector3f[3];
        final Vector3f[] m_normals = new Vector3f[3];
        final Color m_material;

        /**
         * Each token is v, v/t, v/t/n or v//n with 1-based indices. "3/1/2" takes position 3 and
         * normal 2; "3//2" splits to three parts and still yields a normal. Indices must refer to
         * earlier lines, and negative relative indices fail parseUnsignedInt.
         */
        Face(String[] parts, List<Vector3f> vectors, List<Vector3f> normals, Color material) {
            m_material = material;
            for (int i = 0; i < 3; i++) {
                String[] l_vtn = parts[i + 1].split("/");
                m_points[i] = vectors.get(Integer.parseUnsignedInt(l_vtn[0]) - 1);
                if (l_vtn.length == 3) {
                    m_normals[i] = normals.get(Integer.parseUnsignedInt(l_vtn[2]) - 1);
                }
            }
        }
    }
}
