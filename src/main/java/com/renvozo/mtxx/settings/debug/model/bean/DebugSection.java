/*
 * A named group of option strings whose list starts empty and is filled through getOptions.
 */
package com.renvozo.mtxx.settings.debug.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 调试面板的一组选项（例如接口环境的可选值）。
 */
public class DebugSection {

    private final String name;
    private final List<String> options = new ArrayList<>();

    public DebugSection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getOptions() {
        // Returns the live list, so additions made through it stay in the section.
        return options;
    }
}
