/*
 * Names the texture program variants as an enum nested in an otherwise empty class.
 */
package com.renvozo.gles;

public class Texture2dProgram {
    public enum ProgramType {
        TEXTURE_2D,
        TEXTURE_EXT,
        TEXTURE_EXT_BW,
        TEXTURE_EXT_FILT
    }
}
