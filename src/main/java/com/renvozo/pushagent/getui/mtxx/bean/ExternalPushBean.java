/*
 * Holds one external push as public mutable fields; any field left unset keeps the Java default,
 * null for references and zero for id.
 */
package com.renvozo.pushagent.getui.mtxx.bean;

import java.util.List;

/**
 * One external push message as kept for its dialog: id, texts, buttons and the link it opens.
 */
public class ExternalPushBean {
    public int id;
    public String title;
    public String content;
    public List<String> btnTextList;
    public String url;
}
