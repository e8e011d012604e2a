/*
 * Mirrors the page's nested category list: data holds the category id and its subcategories, each
 * subcategory holds its materials, and each material holds its id and zip.
 */
package com.renvozo.meitupic.modularcloudfilter.model;

import com.renvozo.webview.utils.UnProguard;

import java.util.List;

/**
 * The page's list of a category: its subcategories and the materials each one offers.
 */
public class CateModel implements UnProguard {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Lists are returned as stored, not copied, so a caller that changes one changes this object;
     * a list that was never set comes back null.
     */
    public static class DataBean {
        private int categoryId;
        private List<SubcatBean> subcat;

        public int getCategoryId() {
            return categoryId;
        }

        public List<SubcatBean> getSubcat() {
            return subcat;
        }

        public static class SubcatBean {
            private int subcatId;
            private List<MaterialBean> material;

            public int getSubcatId() {
                return subcatId;
            }

            public List<MaterialBean> getMaterial() {
                return material;
            }

            public static class MaterialBean {
                private int materialId;
                private String zip;

                public int getMaterialId() {
                    return materialId;
                }

                public String getZip() {
                    return zip;
                }
            }
        }
    }
}
