/*
 * Compiles a vertex and a fragment shader read from classpath resources, then links and validates
 * them into one GL program. Construction throws a RuntimeException at the first compile, link or
 * validation failure. After that it caches the locations of the attributes and uniforms the
 * renderer needs. Compiled shader ids are kept so destroy can detach and delete them before
 * deleting the program. All methods need a current GL context.
 */
package de.galrivio.sopas.one.glnode;

import static org.lwjgl.opengl.GL11.GL_FALSE;
import static org.lwjgl.opengl.GL20.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

final class GLProgram {
	private final int m_program;
	
	/**
	 * Locations are looked up once after linking; GL returns -1 for any name the linked program
	 * does not expose.
	 */
	private final int m_posXAttrib,m_posYAttrib,m_posZAttrib,m_colorAttrib,m_normalAttrib,m_texCoordAttrib;
	private final int m_vpMatrixUniform,m_mMatrixUniform,m_nMatrixUniform,
		m_useLighting,m_ambLightIntensity,m_dirLightColorUniform,m_dirLightDirectionUniform,
		m_useTextureUniform,m_pointSizeUniform;

	/**
	 * Shader objects attached to m_program, tracked so destroy can detach and delete each one.
	 */
	private final List<Integer> m_shader = new ArrayList<>();
	
	GLProgram(String vertexShader,String fragmentShader) {
		m_program = glCreateProgram();
		
		attachShader(GL_VERTEX_SHADER,vertexShader);
		attachShader(GL_FRAGMENT_SHADER,fragmentShader);
		
		glLinkProgram(m_program);
		// The log read on failure is capped at 1000 characters.
		if( glGetProgrami(m_program,GL_LINK_STATUS) == GL_FALSE ) {
			throw new RuntimeException("Linking error: " + glGetProgramInfoLog(m_program,1000));
		}
		
		// Validation checks the program against the GL state that is current while the constructor
		// runs.
		glValidateProgram(m_program);
		if( glGetProgrami(m_program, GL_VALIDATE_STATUS) == GL_FALSE ) {
			throw new RuntimeException("Validation error: " + glGetProgramInfoLog(m_program,1000));
		}
		
		m_posXAttrib = glGetAttribLocation(m_program,"a_posX");
		m_posYAttrib = glGetAttribLocation(m_program,"a_posY");
		m_posZAttrib = glGetAttribLocation(m_program,"a_posZ");
		m_colorAttrib = glGetAttribLocation(m_program,"a_color");
		m_normalAttrib = glGetAttribLocation(m_program,"a_normal");
		m_texCoordAttrib = glGetAttribLocation(m_program,"a_texCoord");
		
		m_vpMatrixUniform = glGetUniformLocation(m_program,"u_vpMatrix");
		m_mMatrixUniform = glGetUniformLocation(m_program,"u_mMatrix");
		m_nMatrixUniform = glGetUniformLocation(m_program,"u_nMatrix");	
		m_useLighting = glGetUniformLocation(m_program,"u_useLighting");	
		m_ambLightIntensity = glGetUniformLocation(m_program,"u_ambLightIntensity");
		m_dirLightColorUniform = glGetUniformLocation(m_program,"u_dirLightColor");
		m_dirLightDirectionUniform = glGetUniformLocation(m_program,"u_dirLightDirection");
		m_useTextureUniform = glGetUniformLocation(m_program,"u_useTexture");
		m_pointSizeUniform = glGetUniformLocation(m_program,"u_pointSize");
	}
	
	/**
	 * Shaders are compiled in call order, vertex first. On a compile failure the shader object is
	 * deleted before the exception, and the message names the resource plus the full info log,
	 * sized by GL_INFO_LOG_LENGTH.
	 */
	private void attachShader(int type,String shader) {
		String l_source = getSource(shader);
		int l_shader = glCreateShader(type);
		
		glShaderSource(l_shader,l_source);
		glCompileShader(l_shader);
		
		if( glGetShaderi(l_shader,GL_COMPILE_STATUS) == GL_FALSE ) {
			String l_log = glGetShaderInfoLog(l_shader, glGetShaderi(l_shader,GL_INFO_LOG_LENGTH));
			glDeleteShader(l_shader);
			throw new RuntimeException("Compilation error for shader [" + shader + "]\n" + l_log);
		} else {
			glAttachShader(m_program,l_shader);
			m_shader.add(l_shader);
		}
	}
	
	/**
	 * Reads the resource relative to GLProgram's package unless the name starts with '/'. The text
	 * is decoded as UTF-8 and every line is rejoined with '\n', so CRLF sources become LF.
	 */
	private String getSource(String name) {
		StringBuilder l_source = new StringBuilder();
		
		try {
			try(BufferedReader l_reader = new BufferedReader(new InputStreamReader(GLProgram.class.getResourceAsStream(name),"UTF-8"))) {
				String l_line;
				while( ( l_line = l_reader.readLine() ) != null ) {
					l_source.append(l_line).append('\n');
				}
			}
		} catch(IOException ex) {
			throw new RuntimeException("Failed to read shader source",ex);
		}
		
		return l_source.toString();
	}
	
	int getPosXAttrib() {
		return m_posXAttrib;
	}
	
	int getPosYAttrib() {
		return m_posYAttrib;
	}
	
	int getPosZAttrib() {
		return m_posZAttrib;
	}
	
	int getColorAttrib() {
		return m_colorAttrib;
	}
	
	int getNormalAttrib() {
		return m_normalAttrib;
	}

	int getTexCoordAttrib() {
		return m_texCoordAttrib;
	}
	
	int getViewPerspectiveMatrixUniform() {
		return m_vpMatrixUniform;
	}
	
	int getModelMatrixUniform() {
		return m_mMatrixUniform;
	}
	
	int getNormalMatrixUniform() {
		return m_nMatrixUniform;
	}
	
	int getUseLightingUniform() {
		return m_useLighting;
	}
	
	int getAmbLightIntensityUniform() {
		return m_ambLightIntensity;
	}
	
	int getDirLightColorUniform() {
		return m_dirLightColorUniform;
	}
	
	int getDirLightDirectionUniform() {
		return m_dirLightDirectionUniform;
	}
	
	int getUseTextureUniform() {
		return m_useTextureUniform;
	}
	
	int getPointSizeUniform() {
		return m_pointSizeUniform;
	}
	
	/**
	 * Uniform locations from this class apply only while this program is bound.
	 */
	void activate() {
		glUseProgram(m_program);
	}
	
	void deactivate() {
		glUseProgram(0);
	}
	
	/**
	 * The program is unbound first. Each shader is then detached and deleted, and the list is
	 * cleared so a second call touches no shader ids before the program itself is deleted.
	 */
	void destroy() {
		deactivate();
		
		for(int s : m_shader) {
			glDetachShader(m_program,s);
			glDeleteShader(s);
		}
		
		m_shader.clear();
		glDeleteProgram(m_program);
	}
}
