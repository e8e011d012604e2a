/*
 * Holds the charge home data parsed from the server response: the banner url and name, the user's
 * member info, and the product packages. products starts as an empty list, so it is not null until
 * setProducts replaces it with whatever list the caller passes.
 */
package com.renvozo.account.member;

import com.renvozo.account.UserMemberInfo;
import com.renvozo.meitupic.framework.account.workflow.bean.MemberPackageData;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页数据
 */
public class ChargeHomeData {
    private String bannerUrl;
    private String bannerName;
    private UserMemberInfo user;
    private List<MemberPackageData> products = new ArrayList<>();

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setUser(UserMemberInfo user) {
        this.user = user;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setProducts(List<MemberPackageData> products) {
        this.products = products;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public UserMemberInfo getUser() {
        return user;
    }

    public List<MemberPackageData> getProducts() {
        return products;
    }
}
