/*
 * Tunes the material selector for the filter screen using the host activity's image
 * classification. It chooses the default group, a preset sub category inside a group, the starting
 * position of a group's list and a fallback sub category, and it shows a tip when a step past
 * either end of the list fails. Positions are found by scanning a sub category's materials in the
 * panel's data holder for download status 2, starting at an offset taken from the fragment's
 * candidate map for the classification. Selecting a category by user action also schedules a
 * filter refresh on the fragment.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.util.Pair;

import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryFilter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.fragment.MaterialSelector;
import com.renvozo.meitupic.modularembellish.EmbellishResources;

import java.util.List;

class FilterMaterialSelector extends MaterialSelector {
    final FilterSelectorFragment fragment;

    FilterMaterialSelector(FilterSelectorFragment fragment, MaterialBaseFragment materialFragment) {
        super(materialFragment);
        this.fragment = fragment;
    }

    /**
     * Returns the first index at or after initialOffset whose download status is 2. It returns -37
     * when there is no such index or no sub category, and returns initialOffset unchanged when
     * there is no data holder.
     */
    private int findDownloadedIndex(long matchSubCategoryId, int initialOffset) {
        if (fragment.panel.dataHolder != null) {
            SubCategoryEntity entity = fragment.panel.dataHolder.findSubCategory(Category.FILTER.getCategoryId(), matchSubCategoryId);
            int i;
            if (entity != null) {
                List entities = entity.getMaterials();
                // A null material list becomes -1, so the count test fails and -37 is returned; an
                // empty list gives 0, skips the loop and also returns -37.
                int entityCount = entities != null ? entities.size() : -1;
                if (entityCount >= 0) {
                    // Statuses [0, 2, 2] with offset 0 return 1, with offset 2 return 2, and with
                    // offset 3 return -37; an offset at or past the end never enters the loop.
                    for (i = initialOffset; i < entityCount; i++) {
                        MaterialEntity e = (MaterialEntity) entities.get(i);
                        if (e != null && e.getDownloadStatus() == 2) {
                            return i;
                        }
                    }
                    return -37;
                }
            }
            return -37;
        }
        return initialOffset;
    }

    @Override
    public long getDefaultSubCategoryId() {
        if (fragment.getActivity() instanceof MTImageProcessActivity) {
            ImageProcessProcedure procedure = ((MTImageProcessActivity) fragment.getActivity()).getProcedure();
            // Maps the image classification to a default group. When the classification is not in
            // the list, the group depends on the face count: one or more faces gives 1010201.
            switch (procedure.mProcessPipeline.getImageClassification()) {
                // Classification 2 returns 1010202 and 3 returns 1010201; an unlisted
                // classification such as 0 with a presupposed face count of 0 returns 1010202.
                case 1:
                    return 1010201L;
                case 2:
                    return 1010202;
                case 3:
                    return 1010201L;
                case 4:
                    return 1010201L;
                case 5:
                    return 1010201L;
                case 6:
                    return 1010202L;
                case 7:
                    return 1010201L;
                default:
                    return procedure.getPresupposedInitialFaceCount() > 0 ? 1010201L : 1010202;
            }
        }
        // Outside an image process activity the default group is 1010202.
        return 1010202;
    }

    @Override
    public long findSubCategoryIdOf(long groupId) {
        // This casts without an instanceof check, so it assumes the host is an image process
        // activity.
        int imageClassType = ((MTImageProcessActivity) fragment.getActivity()).getProcedure().mProcessPipeline.getImageClassification();
        // Only one group per classification has a preset: classification 2 with group 1010202
        // gives 10102021127, classification 2 with group 1010201 gives -38, and classification 6
        // always gives -38.
        if (imageClassType == 5) {
            if (groupId == 1010201) {
                return 1010201117;
            }
        } else if (imageClassType == 1) {
            if (groupId == 1010201) {
                return 10102011068L;
            }
        } else if (imageClassType == 2) {
            if (groupId == 1010202) {
                return 10102021127L;
            }
        } else if (imageClassType == 3) {
            if (groupId == 1010201) {
                return 10102011067L;
            }
        } else if (imageClassType == 4) {
            if (groupId == 1010201) {
                return 1010201635;
            }
        } else if (imageClassType == 7) {
            if (groupId == 1010201) {
                return 1010201117;
            }
        }
        // -38 means no preset sub category for this classification and group.
        return -38;
    }

    @Override
    public boolean selectAdjacentMaterial(int stepCount, boolean blockScroll, boolean loop, boolean preferClosest) {
        // The base selector does the stepping; this override only adds the end-of-list tip and
        // passes the result through unchanged.
        boolean result = super.selectAdjacentMaterial(stepCount, blockScroll, loop, preferClosest);
        // When the step fails, blockScroll decides which message shows: the first item or the last
        // item.
        if (!result && fragment.panel.tipText != null) {
            fragment.panel.tipText.showText(blockScroll ? EmbellishResources.Strings.reach_first_item : EmbellishResources.Strings.reach_last_item);
        }
        return result;
    }

    @Override
    protected boolean selectCategoryPosition(int position, boolean a11y, boolean fromUser, boolean force) {
        // The base selection always runs first, and its result is returned unchanged whether or
        // not a refresh is scheduled.
        boolean result = super.selectCategoryPosition(position, a11y, fromUser, force);
        // Only a user selection that is not forced schedules a filter refresh.
        if (fromUser && !force) {
            FilterSelectorFragment.scheduleFilterRefresh(fragment);
        }
        return result;
    }

    @Override
    public int getInitialPosition(long materialId) {
        // Group 1010201 always starts at position 1, and built-in filters start at 0.
        if (materialId == 1010201) {
            return 1;
        }
        if (SubCategoryFilter.isBuiltInSubCategoryFilter(materialId)) {
            return 0;
        }
        // A host that is not an image process activity returns -37 straight away, without scanning
        // for a downloaded item.
        if (fragment.getActivity() instanceof MTImageProcessActivity) {
            int imageClassification = ((MTImageProcessActivity) fragment.getActivity()).getProcedure().mProcessPipeline.getImageClassification();
            // The candidate map is keyed by classification and holds pairs of material id and
            // start offset; the first pair whose id equals materialId is used.
            List<Pair<Long, Integer>> candidates = (List) FilterSelectorFragment.getCandidateMap(fragment).get(imageClassification);
            if (candidates != null && candidates.size() > 0) {
                // With candidates [(1010202, 2)] and materialId 1010202, the scan starts at index
                // 2; null pairs are skipped.
                for (Pair<Long, Integer> candidate : candidates) {
                    if (candidate != null) {
                        if (candidate.first.longValue() == materialId) {
                            // A candidate that matches supplies its own start offset for the
                            // downloaded search.
                            return findDownloadedIndex(materialId, candidate.second.intValue());
                        }
                    }
                }
            }
        } else {
            return -37;
        }
        // With no candidate match, the search for a downloaded item starts at the beginning.
        return findDownloadedIndex(materialId, 0);
    }

    @Override
    public int getScrollOffset() {
        return 1;
    }

    @Override
    public long getFallbackSubCategoryId() {
        // The first candidate for the current classification overrides the base fallback.
        long currentId = super.getFallbackSubCategoryId();
        if (fragment.getActivity() instanceof MTImageProcessActivity) {
            int imageClassification = ((MTImageProcessActivity) fragment.getActivity()).getProcedure().mProcessPipeline.getImageClassification();
            // Both log lines only report the classification and the chosen pair and do not affect
            // the result.
            Debug.log("FragmentFilterSelector", "## Image classify: " + imageClassification);
            List<Pair<Long, Integer>> candidates = (List) FilterSelectorFragment.getCandidateMap(fragment).get(imageClassification);
            if (candidates != null && candidates.size() > 0) {
                Debug.log("FragmentFilterSelector", "## Resolved candidate subcategory: " + candidates.get(0));
                // The raw casts read the first pair's id as a Long; candidates [(1010201, 0), ...]
                // give 1010201.
                return ((Long) ((Pair) candidates.get(0)).first).longValue();
            }
        }
        return currentId;
    }
}
