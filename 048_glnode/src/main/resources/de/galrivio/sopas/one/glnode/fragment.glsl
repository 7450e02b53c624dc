#version 150

in vec4 v_color;
in vec2 v_texCoord;

uniform int u_useTexture;
uniform sampler2D u_texture;

out vec4 fragColor;

void main() {
	fragColor = u_useTexture != 0 ? texture(u_texture, v_texCoord) : v_color;
}
