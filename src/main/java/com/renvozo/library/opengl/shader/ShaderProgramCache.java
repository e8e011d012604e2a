/*
 * Caches program ids keyed on both shader sources, so each distinct pair is built once per cache
 * instance.
 */
package com.renvozo.library.opengl.shader;

import com.renvozo.library.opengl.utils.ShaderUtils;

import java.util.HashMap;
import java.util.Map;

public class ShaderProgramCache {


    private Map<String, Integer> programIds = new HashMap<>();

    public int getProgram(String vertexShaderSrc, String fragShaderSrc) {
        // The key holds both full sources, so two shader pairs share a program only when both
        // texts match exactly.
        String key = "v: " + vertexShaderSrc + "- f: " + fragShaderSrc;
        Integer programId = programIds.get(key);
        if (programId == null) {
            programId = ShaderUtils.createProgram(vertexShaderSrc, fragShaderSrc);
            programIds.put(key, programId);
        }
        return programId;
    }


}
