/*
 * Lets the user drill down from a country list to a province list to a city list, each shown as a
 * fragment in one content frame, and returns the chosen place as the activity result. The three
 * list fragments call back into this activity, which stores the chosen country and province in
 * fields, replaces the frame with the next list and pushes it on the back stack. A level with no
 * children ends the pick early with a partial place. The back key and both top bars share one back
 * routine that either pops a level or finishes. Selection state and the level flag survive
 * recreation through the saved instance state.
 */
package com.renvozo.library.account.city.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.city.picker.CityListFragment;
import com.renvozo.library.account.city.picker.CountryListFragment;
import com.renvozo.library.account.city.picker.ProvinceListFragment;
import com.renvozo.library.account.city.util.AccountSdkPlace;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkSettings;
import com.renvozo.library.account.widget.AccountSdkMDTopBarView;
import com.renvozo.library.account.widget.AccountSdkTopBar;

/**
 * Account SDK 城市选择界面。
 */
public class AccountSdkChooseCityActivity extends BaseAccountSdkActivity implements CityListFragment.OnCitySelectedListener, CountryListFragment.OnCountrySelectedListener, ProvinceListFragment.OnProvinceSelectedListener {
    /**
     * Extras key under which the serialized place is put in the result intent, so callers read the
     * result back with this key.
     */
    public static String placeKey = "place";

    private AccountSdkTopBar topBar;

    /**
     * Tag of the list most recently put in the frame; it is saved and restored with the instance
     * state.
     */
    String currentTag = null;

    private String title;

    private AccountSdkPlace.Country country;

    private AccountSdkPlace.Province province;

    private boolean titleShown = false;

    /**
     * True when the flow starts at the country list, false when the caller passed a country so the
     * province list is the first screen; it decides which list counts as the root when going back.
     */
    private boolean topLevel = true;

    /**
     * Finishes when the root list is the resumed one, otherwise pops one back-stack level. For
     * example, started with a country and showing cities, the province list is not resumed, so
     * back pops to it; a second back then finishes. The finish here sets no result, so the caller
     * gets the default cancelled code.
     */
    private void navigateBack() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CountryListFragment.FRAGMENT_TAG);

        Fragment fragment2 = getSupportFragmentManager().findFragmentByTag(ProvinceListFragment.FRAGMENT_TAG);

        if (topLevel && fragment != null && fragment.isResumed()) {
            finish();
        } else if (!topLevel && fragment2 != null && fragment2.isResumed()) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    private void showProvinceList(AccountSdkPlace.Country country) {
        if (country != null) {
            this.country = country;
            // A country without provinces is already a complete answer, so the result carries only
            // the country and no list is pushed.
            if (country.provinceArrayList.size() <= 0) {
                finishWithPlace(new AccountSdkPlace(this.country, null, null));
                return;
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(AccountResources.Id.content_frame, ProvinceListFragment.newInstance(country), ProvinceListFragment.FRAGMENT_TAG);
            // The back-stack entry lets back return to the list shown before.
            ft.addToBackStack(ProvinceListFragment.FRAGMENT_TAG);
            ft.commit();
            currentTag = ProvinceListFragment.FRAGMENT_TAG;
        }
    }

    @Override
    public void onCitySelected(AccountSdkPlace.City city) {
        if (city != null) {
            // Builds the place from the country and province stored by the earlier steps, so those
            // fields must already hold the current path.
            finishWithPlace(new AccountSdkPlace(country, province, city));
        }
    }

    @Override
    public void onCountrySelected(AccountSdkPlace.Country country) {
        showProvinceList(country);
    }

    @Override
    public void onProvinceSelected(AccountSdkPlace.Province province) {
        if (province != null) {
            this.province = province;
            // A province without cities ends the pick with country and province only.
            if (province.cityArrayList.size() <= 0) {
                finishWithPlace(new AccountSdkPlace(this.country, this.province, null));
                return;
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(AccountResources.Id.content_frame, CityListFragment.newInstance(province), CityListFragment.FRAGMENT_TAG);
            ft.addToBackStack(CityListFragment.FRAGMENT_TAG);
            ft.commit();
            currentTag = CityListFragment.FRAGMENT_TAG;
        }
    }

    /**
     * Finish activity and give back the selected place.
     *
     * @param place place to give back, <code>null</code> if canceled
     */
    public void finishWithPlace(AccountSdkPlace place) {
        // A null place means the user cancelled, so no data is attached.
        if (place != null) {
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putSerializable(placeKey, place);
            intent.putExtras(extras);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResources.Layout.accountsdk_choose_city);
        topBar = (AccountSdkTopBar) findViewById(AccountResources.Id.topbar);
        title = getResources().getString(AccountResources.StringRes2.accountsdk_area);
        topBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                navigateBack();
            }
        });

        AccountSdkMDTopBarView accountSdkMDTopBarView = (AccountSdkMDTopBarView) findViewById(AccountResources.Id.accountsdk_topbar_md);
        accountSdkMDTopBarView.setOnLeftClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                navigateBack();
            }
        });

        FrameLayout relativeLayout = (FrameLayout) findViewById(AccountResources.Id.content_frame);
        // With the material top bar, the classic bar is hidden and the content frame is anchored
        // below the new bar; the cast requires the frame's parent to be a RelativeLayout. The bind
        // listener, if registered, may then customise the bar.
        if (AccountSdkSettings.isMDTopBarEnabled()) {
            topBar.setVisibility(View.GONE);
            accountSdkMDTopBarView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, accountSdkMDTopBarView.getId());
            relativeLayout.setLayoutParams(layoutParams);

            MTAccount.MTAccountBindListener accountBindListener = AccountSdk.getBindListener();
            if (accountBindListener != null) {
                accountBindListener.onCreateTopBar(this, accountSdkMDTopBarView);
            }
        } else {
            accountSdkMDTopBarView.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
        }

        // On recreation the fragment manager restores the shown list; only the selection state is
        // read back here.
        if (savedInstanceState != null) {
            country = (AccountSdkPlace.Country) savedInstanceState.getSerializable("ACCOUNT_COUNTRY");
            province = (AccountSdkPlace.Province) savedInstanceState.getSerializable("ACCOUNT_PROVINCE");
            topLevel = savedInstanceState.getBoolean("ACCOUNT_TOP_LEVEL", true);
            currentTag = savedInstanceState.getString("ACCOUNT_CURRENT_TAG");
            return;
        }

        // A country passed by the caller skips the country list; if it has no provinces,
        // showProvinceList finishes the activity right away.
        country = (AccountSdkPlace.Country) getIntent().getSerializableExtra("ACCOUNT_COUNTRY");
        if (country != null) {
            topLevel = false;
            showProvinceList(country);
        } else {
            topLevel = true;
            // The root country list is not added to the back stack, so popping from the province
            // list returns to it and the next back finishes.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(AccountResources.Id.content_frame, CountryListFragment.newInstance(), CountryListFragment.FRAGMENT_TAG);
            ft.commit();
            currentTag = CountryListFragment.FRAGMENT_TAG;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read back in onCreate.
        outState.putSerializable("ACCOUNT_COUNTRY", country);
        outState.putSerializable("ACCOUNT_PROVINCE", province);
        outState.putBoolean("ACCOUNT_TOP_LEVEL", topLevel);
        outState.putString("ACCOUNT_CURRENT_TAG", currentTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set only on the first resume, not on every return to the foreground.
        if (!titleShown) {
            titleShown = true;
            if (topBar != null) {
                topBar.setTitle(title);
            }
        }
    }
}
