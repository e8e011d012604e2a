/*
 * Maps integer group keys to fixed ModuleEnum arrays, filled once in a static block;
 * ModuleManager.isGroupUsable calls hasGroup before getGroupModules, which returns null for an
 * unknown key.
 */
package com.renvozo.meitupic.materialcenter.module;

import android.util.SparseArray;

public class ModuleGroups {
    private static SparseArray<ModuleEnum[]> groups = new SparseArray<>();

    static {
        groups.put(2, new ModuleEnum[]{ModuleEnum.MODULE_WHOLE_BODY, ModuleEnum.MODULE_HAIR, ModuleEnum.MODULE_SKIN});
        groups.put(8, new ModuleEnum[]{ModuleEnum.MODULE_3D, ModuleEnum.MODULE_FACE_MASK});
        groups.put(1, new ModuleEnum[]{ModuleEnum.MODULE_SEGMENT_DETECT});
    }

    public static ModuleEnum[] getGroupModules(int group){
        return groups.get(group);
    }

    /**
     * Scans the keys in order, so any key not put in the static block gives false.
     */
    public static boolean hasGroup(int group){
        for(int i = 0;i < groups.size();++i){
            if(groups.keyAt(i) == group){
                return true;
            }
        }
        return false;
    }
}
