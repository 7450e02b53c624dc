#version 150

in float a_posX;
in float a_posY;
in float a_posZ;
in vec4 a_color;
in vec3 a_normal;
in vec2 a_texCoord;

uniform mat4 u_vpMatrix;
uniform mat4 u_mMatrix;
uniform mat3 u_nMatrix;
uniform int u_useLighting;
uniform float u_ambLightIntensity;
uniform vec3 u_dirLightColor;
uniform vec3 u_dirLightDirection;
uniform float u_pointSize;

out vec4 v_color;
out vec2 v_texCoord;

void main() {
	gl_Position = u_vpMatrix * u_mMatrix * vec4(a_posX, a_posY, a_posZ, 1.0);
	gl_PointSize = u_pointSize;
	vec3 light = vec3(1.0);
	if (u_useLighting != 0) {
		float diffuse = max(dot(normalize(u_nMatrix * a_normal), -normalize(u_dirLightDirection)), 0.0);
		light = vec3(u_ambLightIntensity) + u_dirLightColor * diffuse;
	}
	v_color = vec4(min(a_color.rgb * light, vec3(1.0)), a_color.a);
	v_texCoord = a_texCoord;
}
