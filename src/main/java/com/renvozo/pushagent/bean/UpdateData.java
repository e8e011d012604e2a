/*
 * Plain serializable holder; the fixed serialVersionUID lets earlier files still load while the
 * fields stay compatible.
 */
package com.renvozo.pushagent.bean;

import java.io.Serializable;

/**
 * An app update offered by the update service ("update_data"); kept on disk with SerializeUtil.
 */
public class UpdateData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String version;
    public String title;
    public String content;
    public String url;
    /** 0 text dialog, 1 web dialog at popUrl */
    public int popType;
    public String popUrl;
    public boolean isForceUpdate;
    public boolean isUrgent;
    public int updateType;
    /** the window in which the update is offered, in ms */
    public long startTime;
    /**
     * Same unit as startTime; nothing here checks that it comes after startTime.
     */
    public long endTime;
}
