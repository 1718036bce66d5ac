/*
 * Keeps one static instance of each of three shader programs, compiled and linked from GLSL source
 * held inline as string arrays. createAll builds all three in turn, each create method stores its
 * result in its own static field, and the getters return those fields. The getters return null
 * before creation and after dropContext. dropContext makes each existing program forget its ids
 * and then clears the field, so a new context needs createAll again. All of this state is static
 * and shared by every caller.
 */
package beldetia.marvin.space.gl.shader;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.opengl.GL2;

public class Programs {
    
    /**
     * Each field is null until its create method succeeds and again after dropContext; a create
     * call replaces an earlier program without calling dropContext on it.
     */
    private static Program _phong, _brdf, _fb;
    
    /* Returns the phong shader program */
    public static Program getPhong() {
        return _phong;
    }
    
    public static Program getBRDF() {
        return _brdf;
    }
    /* Returns the fullscreen buffer post process shader program */
    public static Program getFB() {
        return _fb;
    }
    /* Drops all shader programs */
    public static void dropContext() {
        // Each field is checked for null first, so dropContext can run before createAll, twice in
        // a row, or after a create method failed.
        if (_phong != null) {
            _phong.dropContext();
            _phong = null;
        }
        if (_brdf != null) {
            _brdf.dropContext();
            _brdf = null;
        }        
        if (_fb != null) {
            _fb.dropContext();
            _fb = null;
        }        
    }
    /* Creates all shader programs */
    public static void createAll(GL2 gl) {
        // Each create method catches and logs its own exceptions, so a compile or link failure in
        // one program does not stop the next one from being built.
        createPhongShader(gl);
        createBRDFShader(gl);
        createFBShader(gl);
    }

    public static void createFBShader(GL2 gl) {

            // Vertex stage for the buffer pass: copies texture unit 0's coordinates through and
            // places the vertex with ftransform.
            String[] vs_src = {"void main() {\n", 
                                    "gl_TexCoord[0] = gl_MultiTexCoord0;\n",
                                    "gl_Position = ftransform();\n", 
                            "}\n",};
            
            // Writes the color texture's sample at the interpolated coordinate as the fragment
            // color.
            String[] fs_src = {
                  "uniform sampler2D colorTxt, depthTxt;\n",
                  "float zNear = 0.1, zFar = 450.;\n",
                  "void main()\n",
                  "{\n",
                  "vec4 color = texture2D(colorTxt, gl_TexCoord[0].xy);\n",
                  "float depth = texture2D(depthTxt, gl_TexCoord[0].xy).x;\n",
                  "gl_FragColor = color;\n",
            "}\n"};

            // Exceptions from the Shader or Program constructors are logged at SEVERE with no
            // message and are not rethrown, so _fb keeps its previous value.
            try {
                Shader vs = new Shader(vs_src, GL2.GL_VERTEX_SHADER);
                Shader fs = new Shader(fs_src, GL2.GL_FRAGMENT_SHADER);
                
                _fb = new Program(vs, fs);
            } catch (Exception ex) {
                Logger.getLogger(Programs.class.getName()).log(Level.SEVERE, null, ex);
            }

    }

    public static void createBRDFShader(GL2 gl) {

            // Per-vertex setup for light 0: the eye-space normal, the light direction taken from
            // the light's position, diffuse as vertex color times light diffuse, and ambient as
            // material times light ambient plus the global ambient term.
            String[] vs_src = {"varying vec4 diffuse, ambient;\n",
            "varying vec3 normal, lightDir, halfVector;\n",

            "void main() {\n",
            "normal = normalize(gl_NormalMatrix * gl_Normal);\n",

            "lightDir = normalize(vec3(gl_LightSource[0].position));\n",

            "halfVector = normalize(gl_LightSource[0].halfVector.xyz);\n",
            "diffuse = gl_Color * gl_LightSource[0].diffuse;\n",
            "ambient = gl_FrontMaterial.ambient * gl_LightSource[0].ambient;\n",
            "ambient += gl_LightModel.ambient * gl_FrontMaterial.ambient;\n",
            "gl_Position = ftransform();\n", "}\n",};
            
            // Per-fragment lighting starts from ambient and adds diffuse scaled by N·L, clamped at
            // zero. Only lit fragments get specular, from the reflected light vector r dotted with
            // a fixed eye (0,0,-1) and raised to the material shininess. Example: n = lightDir =
            // (0,0,1) gives NdotL 1, r = (0,0,-1) and NdotHV 1, so both diffuse and specular are
            // full.
            String[] fs_src = {"varying vec4 diffuse, ambient;\n",
                  "varying vec3 normal, lightDir, halfVector;\n",

                  "void main()\n",
                  "{\n",
                  "vec3 n, halfV, eye=vec3(0.0, 0.0, -1.0), r;\n",
                  "float NdotL, NdotHV;\n",
                  "vec4 color = ambient;\n",

                  "n = normalize(normal);\n",

                  "NdotL = max(dot(n, lightDir), 0.0);\n",
                  "if (NdotL > 0.0){\n",

                  "color += diffuse*NdotL;\n",

                  "r = -2.0 * n * dot(lightDir, n) + lightDir;\n",

                  "halfV = normalize(halfVector);\n",
                  "NdotHV = max(dot(r, eye), 0.0);\n",

                  "color += gl_FrontMaterial.specular * gl_LightSource[0].specular * \n",
                  "pow(NdotHV, gl_FrontMaterial.shininess);\n", "}\n",

                  "gl_FragColor = color;\n",
            "}\n"};

            try {
                Shader vs = new Shader(vs_src, GL2.GL_VERTEX_SHADER);
                Shader fs = new Shader(fs_src, GL2.GL_FRAGMENT_SHADER);
                
                _brdf = new Program(vs, fs);
            } catch (Exception ex) {
                Logger.getLogger(Programs.class.getName()).log(Level.SEVERE, null, ex);
            }
    }

    
    public static void createPhongShader(GL2 gl) {

            // Writes the same lighting varyings as the BRDF vertex shader but computes the
            // position as gl_ModelViewProjectionMatrix times gl_Vertex rather than with
            // ftransform.
            String[] vs_src = {"varying vec3 normals;\n",
                               "varying vec4 position;\n",
                               "varying vec4 diffuse, ambient;\n",
                               "varying vec3 normal, lightDir, halfVector;\n",
                               "void main() {\n",
                               "normal = normalize(gl_NormalMatrix * gl_Normal);\n",
                               "lightDir = normalize(vec3(gl_LightSource[0].position));\n",
                               "halfVector = normalize(gl_LightSource[0].halfVector.xyz);\n",
                               "diffuse = gl_Color * gl_LightSource[0].diffuse;\n",
                               "ambient = gl_FrontMaterial.ambient * gl_LightSource[0].ambient;\n",
                               "ambient += gl_LightModel.ambient * gl_FrontMaterial.ambient;\n",
                               "gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;\n", 
                            "}\n"};
                
                
            

            // The source of this fragment stage matches the BRDF fragment shader.
            String[] fs_src = {"varying vec4 diffuse, ambient;\n",
                               "varying vec3 normal, lightDir, halfVector;\n",
                               "void main()\n",
                               "{\n",
                               "vec3 n, halfV, eye=vec3(0.0, 0.0, -1.0), r;\n",
                               "float NdotL, NdotHV;\n",
                               "vec4 color = ambient;\n",

                               "n = normalize(normal);\n",

                               "NdotL = max(dot(n, lightDir), 0.0);\n",
                               "if (NdotL > 0.0){\n",

                               "color += diffuse*NdotL;\n",

                               "r = -2.0 * n * dot(lightDir, n) + lightDir;\n",

                               "halfV = normalize(halfVector);\n",
                               "NdotHV = max(dot(r, eye), 0.0);\n",

                               "color += gl_FrontMaterial.specular * gl_LightSource[0].specular * \n",
                               "pow(NdotHV, gl_FrontMaterial.shininess);\n",
                               "}\n",

                               "gl_FragColor = color;\n",
                            "}\n"};
        // Failures are handled as in the other create methods: they are logged and _phong keeps
        // its previous value.
        try {
            Shader vs = new Shader(vs_src, GL2.GL_VERTEX_SHADER);
            Shader fs = new Shader(fs_src, GL2.GL_FRAGMENT_SHADER);
            _phong = new Program(vs, fs);
        } catch (Exception ex) {
            Logger.getLogger(Programs.class.getName()).log(Level.SEVERE, null, ex);
        }                
    }
}
