/*
 * Runs one shader pass whose extra inputs are described by data: material textures plus float,
 * float-array, fraction and int uniforms, each kept in its own list. Values are added or updated
 * through the set... methods, and texture changes are queued as pre-draw tasks instead of running
 * on the caller's thread. All of these are pushed to the program each time bindTextures runs.
 * Fraction uniforms are resolved at bind time, so ones that depend on offsetX or offsetY follow
 * the current values of those fields. onRelease deletes every texture the pass holds.
 */
package com.renvozo.library.opengl.effect.tune;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.tune.TextureTune;
import com.renvozo.library.opengl.utils.TextureUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class EffectTextureTune extends TextureTune {

    /**
     * Describes one sampler input: either a source to load from (an asset path, a NativeBitmap or
     * a Bitmap) or a ready textureId, plus the sampler uniform it binds to. Each constructor
     * leaves the other sources null.
     */
    public static class TextureParam{
        String path = null;
        NativeBitmap nativeBitmap = null;
        Bitmap bitmap = null;
        int textureId;
        String uniformName;

        public TextureParam(int textureId, String uniformName) {
            this.textureId = textureId;
            this.uniformName = uniformName;
        }

        public TextureParam(String path, String uniformName) {
            this.path = path;
            this.uniformName = uniformName;
        }
    }

    public static class FloatUniform{
        float value;
        String uniformName;

        public FloatUniform(float value, String uniformName) {
            this.value = value;
            this.uniformName = uniformName;
        }
    }

    /**
     * A uniform whose value is molecule divided by denominator, with each side resolved by
     * resolveValue when uniforms are bound.
     */
    public static class FractionUniform{
        MteDict molecule;
        MteDict denominator;
        String uniformName;

        public FractionUniform(MteDict molecule, MteDict denominator, String uniformName) {
            this.molecule = molecule;
            this.denominator = denominator;
            this.uniformName = uniformName;
        }
    }

    public static class IntUniform{
        int value;
        String uniformName;

        public IntUniform(int value, String uniformName) {
            this.value = value;
            this.uniformName = uniformName;
        }
    }

    public static class FloatArrayUniform{
        float[] values;
        String uniformName;

        public FloatArrayUniform(float[] values, String uniformName) {
            this.values = values;
            this.uniformName = uniformName;
        }
    }

    private ShaderProgram program = null;
    /**
     * Material textures in insertion order; when no textureIndices are set, list position decides
     * the texture unit.
     */
    private ArrayList<TextureParam> textures = new ArrayList<TextureParam>();
    private ArrayList<FloatArrayUniform> floatArrayUniforms = new ArrayList<FloatArrayUniform>();
    private ArrayList<FloatUniform> floatUniforms = new ArrayList<FloatUniform>();
    private ArrayList<FractionUniform> fractionUniforms = new ArrayList<FractionUniform>();
    private ArrayList<IntUniform> intUniforms = new ArrayList<IntUniform>();
    /**
     * When non-null, this selects which entries of textures are bound; null binds all of them.
     */
    private int[] textureIndices = null;

    /**
     * Pairs the compiled program id with its shader sources; uniform locations are looked up by
     * name on every bind rather than cached.
     */
    public static class ShaderProgram{
        String vertexSource;
        String fragmentSource;
        int programId;

        public ShaderProgram(String vertexSource, String fragmentSource, int programId) {
            this.vertexSource = vertexSource;
            this.fragmentSource = fragmentSource;
            this.programId = programId;
        }

        public int getUniformLocation(String uniformName){
            return GLES20.glGetUniformLocation(programId, uniformName);
        }
    }

    public EffectTextureTune(Context context, String vsh, String fsh) {
        super(context, vsh, fsh);
    }

    /**
     * Returns the number itself when DataType is "number", offsetX or offsetY for the string
     * values "imageWidth" or "imageHeight", and 1 in any other case. So an unknown string on one
     * side leaves the other side unscaled.
     */
    private float resolveValue(MteDict dict){
        float value = 1;
        String type = dict.stringValueForKey("DataType");
        if (type.equals("number")){
            value = dict.floatValueForKey("value");
        }else if (type.equals("string")){
            String v = dict.stringValueForKey("value");
            if (v.equals("imageWidth")){
                value = offsetX;
            }else if (v.equals("imageHeight")){
                value = offsetY;
            }
        }
        return value;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Built after super.onInit() so it reads the shader sources and programId as they stand
        // once the base init has run. Until then program is null and bindUniforms does nothing.
        program = new ShaderProgram(vertexShader, fragmentShader, programId);
    }

    /**
     * Binds textures from texture unit startIndex upward and then sets every stored uniform; a
     * program id of 0 skips all of it.
     */
    protected void bindUniforms(int startIndex){
        if (program != null && program.programId != 0){
            if (this.textureIndices == null){
                for (TextureParam texture : textures) {
                    if (texture.textureId != 0) {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + startIndex);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);
                        GLES20.glUniform1i(program.getUniformLocation(texture.uniformName), startIndex);
                    }
                    // The unit counter advances even for an entry with id 0, so positions stay
                    // fixed: ids [5, 0, 7] starting from unit 1 bind to units 1 and 3.
                    startIndex++;
                }
            }else{
                if (this.textureIndices != null){
                    // Every selected texture is bound to the same unit, startIndex, and indices at
                    // or past the list size are skipped. setSmartFillLevel passes a one-element
                    // array.
                    for (int textureIndex : textureIndices) {
                        if (textureIndex < textures.size()){
                            TextureParam textureParam = textures.get(textureIndex);
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + startIndex);
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureParam.textureId);
                            GLES20.glUniform1i(program.getUniformLocation(textureParam.uniformName), startIndex);
                        }
                    }
                }
            }

            // 浮点数组参数
            for (FloatArrayUniform floatArrayUniform : floatArrayUniforms) {
                // Lengths 1 to 4 go to the matching vecN setter; any other length is sent as a
                // float array with that many elements.
                switch (floatArrayUniform.values.length){
                    case 1:
                        GLES20.glUniform1f(program.getUniformLocation(floatArrayUniform.uniformName), floatArrayUniform.values[0]);
                        break;
                    case 2:
                        GLES20.glUniform2f(program.getUniformLocation(floatArrayUniform.uniformName), floatArrayUniform.values[0], floatArrayUniform.values[1]);
                        break;
                    case 3:
                        GLES20.glUniform3f(program.getUniformLocation(floatArrayUniform.uniformName), floatArrayUniform.values[0], floatArrayUniform.values[1], floatArrayUniform.values[2]);
                        break;
                    case 4:
                        GLES20.glUniform4f(program.getUniformLocation(floatArrayUniform.uniformName), floatArrayUniform.values[0], floatArrayUniform.values[1], floatArrayUniform.values[2], floatArrayUniform.values[3]);
                        break;
                    default:
                        GLES20.glUniform1fv(program.getUniformLocation(floatArrayUniform.uniformName), floatArrayUniform.values.length, floatArrayUniform.values, 0);
                }
            }

            for (FloatUniform floatUniform : floatUniforms) {
                GLES20.glUniform1f(program.getUniformLocation(floatUniform.uniformName), floatUniform.value);
            }
            for (FractionUniform fractionUniform : fractionUniforms){
                // Resolved at each bind: for example, 1 over imageWidth with offsetX 1080 gives
                // about 0.000926. A side that resolves to 0 gives Infinity or NaN under float
                // division.
                GLES20.glUniform1f(program.getUniformLocation(fractionUniform.uniformName), resolveValue(fractionUniform.molecule) / resolveValue(fractionUniform.denominator));
            }
            for (IntUniform intUniform : intUniforms){
                GLES20.glUniform1i(program.getUniformLocation(intUniform.uniformName), intUniform.value);
            }
        }
    }

    @Override
    public void draw(int textureId, FloatBuffer inputVertexBuffer, FloatBuffer inputTexCoordBuffer, boolean FBO) {
        super.draw(textureId, inputVertexBuffer, inputTexCoordBuffer, FBO);
    }

    /**
     * With isSetting true the entry is always appended, as the parser does. Otherwise every entry
     * with the same name has its values replaced in place, and a new entry is appended only when
     * none matches. The other three uniform setters follow the same rule.
     */
    public void setFloatArrayUniform(FloatArrayUniform localUniform, boolean isSetting){
        boolean add = true;
        if (!isSetting){
            for (FloatArrayUniform uniform : floatArrayUniforms) {
                if (uniform.uniformName.equals(localUniform.uniformName)){
                    add = false;
                    uniform.values = localUniform.values;
                }
            }
        }
        if (add){
            floatArrayUniforms.add(localUniform);
        }
    }

    public void setFloatUniform(FloatUniform localUniform, boolean isSetting){
        boolean add = true;
        if (!isSetting){
            for (FloatUniform uniform : floatUniforms) {
                if (uniform.uniformName.equals(localUniform.uniformName)){
                    add = false;
                    uniform.value = localUniform.value;
                }
            }
        }
        if (add){
            floatUniforms.add(localUniform);
        }
    }

    public void setFractionUniform(FractionUniform localUniform, boolean isSetting){
        boolean add = true;
        if (!isSetting){
            for (FractionUniform uniform : fractionUniforms) {
                if (uniform.uniformName.equals(localUniform.uniformName)){
                    add = false;
                    uniform.denominator = localUniform.denominator;
                    uniform.molecule = localUniform.molecule;
                }
            }
        }
        if (add){
            fractionUniforms.add(localUniform);
        }
    }

    public void setIntUniform(IntUniform localUniform, boolean isSetting){
        boolean add = true;
        if (!isSetting){
            for (IntUniform uniform : intUniforms){
                if (uniform.uniformName.equals(localUniform.uniformName)){
                    add = false;
                    uniform.value = localUniform.value;
                }
            }
        }
        if (add){
            intUniforms.add(localUniform);
        }
    }

    /**
     * Queued with addPreDrawTask so the GL calls run with the pre-draw tasks, not on the caller's
     * thread. Once appended, the TextureParam object itself is kept in the list.
     */
    public void setTexture(final TextureParam textureParam, final boolean isInit){
        addPreDrawTask(new Runnable() {
            @Override
            public void run() {
                boolean add = true;
                // When not initialising, each entry with the same uniform name takes its new
                // texture from the first source that is set, in the order path, nativeBitmap,
                // bitmap, then a ready id. The old texture is deleted before the new one is
                // loaded.
                if (!isInit){
                    for (TextureParam texture : textures) {
                        if (texture.uniformName.equals(textureParam.uniformName)){
                            add = false;
                            if (textureParam.path != null){
                                TextureUtils.deleteTexture(texture.textureId);
                                texture.textureId = TextureUtils.loadTextureFromAssets(textureParam.path, EffectTextureTune.this.context.getAssets());
                            }else if (textureParam.nativeBitmap != null){
                                TextureUtils.deleteTexture(texture.textureId);
                                texture.textureId = TextureUtils.loadTexture(textureParam.nativeBitmap.getImage(), true);
                                // The NativeBitmap is recycled right after upload, in this branch
                                // only.
                                textureParam.nativeBitmap.recycle();
                            }else if (textureParam.bitmap != null){
                                TextureUtils.deleteTexture(texture.textureId);
                                texture.textureId = TextureUtils.loadTexture(textureParam.bitmap, true);
                            }else{
                                // A ready id is adopted only if it is nonzero and glIsTexture
                                // accepts it; otherwise the old texture stays. The old one is not
                                // deleted when the ids are equal, since that would delete the
                                // texture just adopted.
                                if (textureParam.textureId != 0){
                                    if (GLES20.glIsTexture(textureParam.textureId)){
                                        if (texture.textureId != textureParam.textureId){
                                            TextureUtils.deleteTexture(texture.textureId);
                                        }
                                        texture.textureId = textureParam.textureId;
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached on init or when no entry matched. With none of the three sources set,
                // the param's own textureId is used as is.
                if (add){
                    if (textureParam.path != null){
                        textureParam.textureId = TextureUtils.loadTextureFromAssets(textureParam.path, EffectTextureTune.this.context.getAssets());
                    }else if (textureParam.nativeBitmap != null){
                        final Bitmap bitmap = textureParam.nativeBitmap.getImage();
                        textureParam.textureId = TextureUtils.loadTexture(bitmap, true);
                    }else if (textureParam.bitmap != null){
                        textureParam.textureId = TextureUtils.loadTexture(textureParam.bitmap, false);
                    }
                    textures.add(textureParam);
                }
            }
        });
    }

    public void setTextureIndices(int[] indices){
        this.textureIndices = indices;
    }

    /**
     * Starts at unit 1, and these textures and uniforms are set after the base class has bound its
     * own textures.
     */
    @Override
    protected void bindTextures() {
        super.bindTextures();
        bindUniforms(1);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Stores whatever deleteTexture returns back into each entry.
        for (TextureParam textureParam : textures) {
            textureParam.textureId = TextureUtils.deleteTexture(textureParam.textureId);
        }
    }
}
