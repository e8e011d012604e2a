/*
 * Holds the tuning values for one face inside an MTTuneEffectParam, whose faceID the constructor
 * sets. getParamArray picks the eye, mouth, nose or face float array by effect type, and setValue
 * and setValues write through it. Static helpers convert between slider percentages and floats;
 * the inverted pair flips the sign. A new instance starts enabled, in mode 0, with FACE_PARTS as
 * its indices.
 */
package com.renvozo.meitupic.modularbeautify.remold;

import com.renvozo.core.openglEffect.MTTuneEffectParam;

public class FaceTuneParams
{
  /**
   * The constructor stores this same array object as indices, so writing into it changes every
   * instance still using the default.
   */
  public static final int[] FACE_PARTS = { MTTuneEffectParam.FaceMandible, MTTuneEffectParam.FaceChin };
  /**
   * These three fields belong to each instance. Each constructor call sets
   * them for its own face.
   */
  private boolean enabled;
  private int[] indices;
  private int mode;
  protected MTTuneEffectParam param = new MTTuneEffectParam();
  
  public FaceTuneParams(int faceId)
  {
    this.param.faceID = faceId;
    setEnabled(true);
    setMode(0);
    setIndices(FACE_PARTS);
  }
  
  /**
   * 30 gives -0.3; toInvertedPercent(-0.3f) maps it back to 30.
   */
  public static float fromInvertedPercent(int percent)
  {
    return -percent / 100.0F;
  }
  
  public static float fromPercent(int percent)
  {
    return percent / 100.0F;
  }
  
  public static int toInvertedPercent(float value)
  {
    return (int)(-value * 100.0F);
  }
  
  /**
   * The cast truncates toward zero: 0.257f gives 25.
   */
  public static int toPercent(float value)
  {
    return (int)(100.0F * value);
  }
  
  /**
   * Returns the array held by param, so writes change the effect parameters directly. Other types
   * return null, so setValue and setValues must only receive these four types.
   */
  public float[] getParamArray(MTTuneEffectParam.Type type)
  {
    switch (type)
    {
    case MT_EyeLift: 
      return this.param.eyeParam;
    case MT_MouthLift: 
      return this.param.mouthParam;
    case MT_NoseLift: 
      return this.param.noseParam;
    case MT_FaceLift: 
      return this.param.faceParam;
    default: 
      return null;
    }
  }
  
  public int[] getIndices()
  {
    return indices;
  }
  
  public int getMode()
  {
    return mode;
  }
  
  public MTTuneEffectParam getParam()
  {
    return this.param;
  }
  
  /**
   * True when param exists and hasprocess reports any of the four arrays as active.
   */
  public boolean hasAnyProcess()
  {
    return (this.param != null) && ((MTTuneEffectParam.hasprocess(this.param.eyeParam)) || (MTTuneEffectParam.hasprocess(this.param.faceParam)) || (MTTuneEffectParam.hasprocess(this.param.mouthParam)) || (MTTuneEffectParam.hasprocess(this.param.noseParam)));
  }
  
  public boolean isEnabled()
  {
    return enabled;
  }
  
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  public void setIndices(int[] indices)
  {
    this.indices = indices;
  }
  
  public void setMode(int mode)
  {
    this.mode = mode;
  }
  
  public void setValue(MTTuneEffectParam.Type type, int index, float value)
  {
    getParamArray(type)[index] = value;
  }
  
  /**
   * indices[i] chooses the slot for values[i], and values needs at least indices.length entries.
   * Indices {2, 5} with values {0.1, 0.4} set slot 2 to 0.1 and slot 5 to 0.4.
   */
  public void setValues(MTTuneEffectParam.Type type, int[] indices, float... values)
  {
    float[] paramArray = getParamArray(type);
    int i = 0;
    while (i < indices.length)
    {
      paramArray[indices[i]] = values[i];
      i += 1;
    }
  }
}
