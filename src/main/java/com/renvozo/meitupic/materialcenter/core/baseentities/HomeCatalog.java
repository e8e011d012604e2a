/*
 * Extends the module tree held by MaterialCatalog with three lists for the home screen: banners,
 * recommendations and special topics. Each list starts empty, and each getter returns the list
 * itself, so callers fill it in place.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.BannerEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.RecommendEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;

import java.util.ArrayList;
import java.util.List;

public class HomeCatalog extends MaterialCatalog {
    private List<BannerEntity> banners = new ArrayList<>();
    private List<RecommendEntity> recommends = new ArrayList<>();
    private List<SpecialTopicEntity> specialTopics = new ArrayList<>();


    public List<BannerEntity> getBanners() {
        return banners;
    }

    public List<RecommendEntity> getRecommends() {
        return recommends;
    }

    public List<SpecialTopicEntity> getSpecialTopics() {
        return specialTopics;
    }
}
