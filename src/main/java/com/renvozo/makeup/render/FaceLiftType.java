package com.renvozo.makeup.render;

/**
 * 瘦脸类型
 *
 */
public enum FaceLiftType {
	/**
	 * Each id is the value passed on to native code; FL_NONE uses -1.
	 */
	FL_NONE(-1),
	FL_EYE_TRANS(0),                //眼部变换,变形
	FL_FACE_TRANS(1),               //脸型变换,变形
	FL_JAW_TRANS(2),                //下巴变换,变形
	FL_SCALE_ALANASI(3),            //鼻子变换,缩放
	FL_MOUTH_TRANS(4),              //嘴巴变换,变形
	FL_BRIGHT_EYE(5),               //亮眼,美白
    FL_BLACK_EYE(6),
	FL_BLACK_SPOT(7);               //黑眼圈
	public final int id;
	FaceLiftType(int id) {
		this.id = id;
	}
}
