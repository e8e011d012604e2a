/*
 * A module of the catalog tree, with an id, a name and its sub-modules. The sub-module list is
 * final and created empty, and getSubModules returns it directly so callers add to it in place.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;

import java.util.ArrayList;
import java.util.List;

public class ModuleEntity {
    private long moduleId;
    private String name;
    private final List<SubModuleEntity> subModules = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SubModuleEntity> getSubModules() {
        return subModules;
    }

    public long getModuleId() {
        return moduleId;
    }
}
