/*
 * Plain mutable settings holder; any field left unset reads as zero or false.
 */
package com.renvozo.core.facedetect;

class Config {
  public boolean run_opticalFlow;
  public int max_track_faces;
  public int fd_gap_frames_no_face;
  public int optical_flow_wsize;
  public boolean gender_enable;
}
