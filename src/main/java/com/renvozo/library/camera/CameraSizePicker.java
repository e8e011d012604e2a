/*
 * Chooses one camera resolution from a list by passing it through a chain of filters and then
 * taking the entry at a percentage position. Filters are added with addFilter and applied in that
 * order, each one getting the previous one's output. pickSize indexes into whatever survives and
 * falls back to a caller default when nothing does.
 */
package com.renvozo.library.camera;

import android.support.annotation.Nullable;

import com.renvozo.library.camera.util.CameraLog;

import java.util.ArrayList;
import java.util.List;

/**
 * MTCamera尺寸选择器。
 */
public class CameraSizePicker {
    public interface SizeFilter {
        <Size extends MTCamera.Resolution> List<Size> filter(List<Size> options);
    }

    private List<SizeFilter> filters = new ArrayList<>();

    public CameraSizePicker() {
    }

    private <Size extends MTCamera.Resolution> Size pickByPercent(List<Size> options, int percent) {
        if (options == null || options.isEmpty()) {
            return null;
        }
        if (options.size() == 1) {
            return options.get(0);
        }
        int usePercent = percent;
        if (usePercent > 100) {
            usePercent = 100;
        } else if (usePercent < 0) {
            usePercent = 0;
        }
        // Zero is handled separately because the formula below would give ceil(0)-1 = -1.
        if (usePercent == 0) {
            return options.get(0);
        }
        // The percent maps onto the list in its given order, with no sorting. For 4 options, 30
        // gives ceil(1.2)-1 = 1, 50 gives ceil(2)-1 = 1, and 100 gives 3.
        int index = (int) Math.ceil((float) options.size() * usePercent / 100.0f) - 1;
        return options.get(index);
    }

    @Nullable
    public <Size extends MTCamera.Resolution> Size pickSize(List<Size> options,
                                                            int percent,
                                                            @Nullable Size defaultSize) {
        options = applyFilters(options);
        // A null or empty result means a filter removed every option, so the caller's default is
        // returned, and that default may itself be null.
        if (options == null || options.isEmpty()) {
            return defaultSize;
        }

        Size size = pickByPercent(options, percent);
        if (size == null) {
            return defaultSize;
        }
        return size;
    }

    @Nullable
    public <Size extends MTCamera.Resolution> List<Size> applyFilters(List<Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // With no filters, the input list itself is returned. A filter that leaves nothing stops
        // the chain at once, and the result is null rather than an empty list.
        for (int i = 0; i < filters.size(); i++) {
            SizeFilter filter = filters.get(i);
            List<Size> filtered = filter.filter(sizes);
            if (filtered == null || filtered.isEmpty()) {
                return null;
            }
            sizes = filtered;
        }
        return sizes;
    }

    public void addFilter(SizeFilter filter) {
        filters.add(filter);
    }

    /**
     * 尺寸范围过滤。
     */
    public static class SizeRangeFilter implements SizeFilter {
        private int width;
        private int height;
        private int atLeast; // 0:最小尺寸; 其他:最大尺寸

        public SizeRangeFilter(int width, int height, int atLeast) {
            this.width = width;
            this.height = height;
            this.atLeast = atLeast;
        }

        @Override
        public <Size extends MTCamera.Resolution> List<Size> filter(List<Size> options) {
            List<Size> outSizes = new ArrayList<>();
            for (MTCamera.Resolution size : options) {
                // The requested width is compared with the option's height and the requested
                // height with its width, with inclusive bounds. With width 720 and height 1280,
                // atLeast 0 keeps 1920x1080 because 1280 <= 1920 and 720 <= 1080. Any other
                // atLeast value keeps only options that are no larger in the same pairing.
                if (atLeast == 0) {
                    if (height <= size.width
                            && width <= size.height) {
                        outSizes.add((Size) size);
                    }
                } else {
                    if (height >= size.width
                            && width >= size.height) {
                        outSizes.add((Size) size);
                    }
                }
            }
            return outSizes;
        }
    }

    /**
     * 宽高比过滤器。
     */
    public static class AspectRatioFilter implements SizeFilter {
        private float[] ratios;

        private boolean isWithinTolerance(float ratio1, float ratio2, float tolerance) {
            float delta = Math.abs(ratio1 - ratio2);
            return delta <= tolerance;
        }

        public AspectRatioFilter(float... ratios) {
            this.ratios = ratios;
        }

        @Override
        public <Size extends MTCamera.Resolution> List<Size> filter(List<Size> sizes) {
            List<Size> filteredSizes = new ArrayList<>();
            if (ratios != null) {
                // Ratios are tried in the order given, and the first ratio that matches anything
                // wins. For each ratio, an exact width/height match is preferred. Only if none
                // exists are options within 0.05 accepted, so 1280x720 (about 1.778) passes as
                // near for a target of 1.75.
                for (float ratio : ratios) {
                    for (Size option : sizes) {
                        if (isWithinTolerance((float) option.width / option.height, ratio, 0)) {
                            filteredSizes.add(option);
                        }
                    }

                    CameraLog.debug("MTCameraSizePicker", "Filter exact sizes by aspect ratio: " + filteredSizes);
                    if (filteredSizes.isEmpty()) {
                        for (Size option : sizes) {
                            if (isWithinTolerance((float) option.width / option.height, ratio, 0.05f)) {
                                filteredSizes.add(option);
                            }
                        }
                        CameraLog.debug("MTCameraSizePicker", "Filter near sizes by aspect ratio: " + filteredSizes);
                    }

                    if (!filteredSizes.isEmpty()) {
                        break;
                    }
                }
            }
            // A null ratios array yields an empty list, which makes applyFilters return null.
            return filteredSizes;
        }
    }
}
