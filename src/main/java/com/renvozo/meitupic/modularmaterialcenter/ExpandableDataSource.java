/*
 * Contract for two-level data: count the groups and each group's children, and fetch either one by
 * position.
 */
package com.renvozo.meitupic.modularmaterialcenter;

public interface ExpandableDataSource<GroupEntity, ChildEntity> {

    int getGroupCount();

    int getChildCount(int groupPosition);

    GroupEntity getGroup(int groupPosition);

    ChildEntity getChild(int groupPosition, int childPosition);
}
