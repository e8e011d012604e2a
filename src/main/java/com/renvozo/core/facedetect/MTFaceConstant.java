/*
 * Integer detector-mode constants laid out as bit flags: single modes are distinct powers of two,
 * and combined modes are their bitwise OR, so one int can carry several requested modes.
 */
package com.renvozo.core.facedetect;

public class MTFaceConstant {

  final static public int KMTFaceDetector_FD          = 1;/// 人脸检测 Face Detection
  final static public int KMTFaceDetector_FA          = 2;/// FA人脸检测  Face Alignment
  final static public int KMTFaceDetector_FD_FA       = 3;/// 人脸检测、FA人脸检测 Detection && FA
  final static public int KMTFaceDetector_Age         = 4;/// 年龄检测

  final static public int KMTFaceDetector_FR          = 8;/// FR人脸检测 Face Recognition

  /**
   * 11 is 1 | 2 | 8, setting the FD, FA and FR bits; likewise 7 is 1 | 2 | 4 and 19 is 16 | 3.
   */
  final static public int KMTFaceDetector_FD_FA_FR    = 11;
  final static public int KMTFaceDetector_FD_FA_Age   = 7;
  ///16 性别检测，19 是包括FD、FA和性别检测
  /// 16 + 3
  final static public int KMTFaceDetector_Gender     = 16;
  final static public int KMTFaceDetector_FD_FA_Gender     = 19;

  /// 32 起为人脸追踪
  final static public int KMTFaceDetector_FD_Tracking         = 0x20;                 // 人脸追踪
  /**
   * Each tracking mode takes its own bit from 0x20 upward, clear of every lower detection bit.
   */
  final static public int KMTFaceDetector_NOFD_Tracking       = 0x40;                 // 人脸追踪（无FD）
  final static public int KMTFaceDetector_FD_Quickly_Tracking = 0x80;                 // 快速追踪
  final static public int KMTFaceDetector_NOFD_Quickly_Tracking = 0x100;              // 快速追踪（无FD）

}
