/*
 * Lists countries from PlaceLoader and reports a tapped country to the host activity, which must
 * implement OnCountrySelectedListener. The list is loaded in onAttach, so it is ready before the
 * view and adapter are built. When region drill-down is enabled, rows show an arrow if the country
 * has provinces. Choice indexes are saved and restored the same way as in the city and province
 * lists.
 */
package com.renvozo.library.account.city.picker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.account.city.util.AccountSdkPlace;
import com.renvozo.library.account.city.util.PlaceLoader;
import com.renvozo.library.account.util.AccountSdkSettings;

import java.util.List;

public class CountryListFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static String FRAGMENT_TAG = CountryListFragment.class.getName();

    List<AccountSdkPlace.Country> countries;

    int currentChoice = 0;

    int shownChoice = ListView.INVALID_POSITION;

    private OnCountrySelectedListener listener;

    public static CountryListFragment newInstance() {
        CountryListFragment fragment = new CountryListFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reloaded on every attach, and before the listener cast, so a failed cast still leaves
        // the list loaded.
        countries = PlaceLoader.getCountries(this.getActivity());
        try {
            this.listener = (OnCountrySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemClick");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(AccountResources.Layout.accountsdk_city_select, container, false);
        ListView listView = (ListView) view.findViewById(AccountResources.Id.city_select_lv);
        CountryAdapter adapter = new CountryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState; the defaults apply when a key is
            // absent.
            currentChoice = savedInstanceState.getInt("curChoice", 0);
            shownChoice = savedInstanceState.getInt("shownChoice", ListView.INVALID_POSITION);

        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentChoice = position;
        // Positions past the list update currentChoice but notify no one.
        if (position < countries.size()) {
            AccountSdkPlace.Country country = countries.get(position);
            if (listener != null) {
                listener.onCountrySelected(country);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", currentChoice);
        outState.putInt("shownChoice", shownChoice);
    }

    class CountryAdapter extends BaseAdapter {
        CountryAdapter() {
            super();
        }

        @Override
        public int getCount() {
            if (countries != null) {
                return countries.size();
            } else {
                return 0;
            }

        }

        /**
         * Unlike getItemId, there is no range check; an out-of-range position fails in List.get.
         */
        @Override
        public Object getItem(int position) {
            if (countries != null) {
                return countries.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            long id = 0;
            // Returns 0 when the position is out of range or the entry is null.
            if (countries != null && countries.size() > position) {
                AccountSdkPlace.Country country = countries.get(position);
                if (country != null) {
                    id = country.id;
                }
            }
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CountryViewHolder holder;
            // View-holder pattern: a new row is inflated only when no recycled view is given, and
            // its title and arrow views are cached in the tag.
            if (convertView == null) {
                holder = new CountryViewHolder();
                convertView = LayoutInflater.from(getActivity())
                        .inflate(AccountResources.Layout.accountsdk_city_select_city_item, null);
                holder.titleView = (TextView) convertView
                        .findViewById(AccountResources.Id.tvw_item_title);
                holder.arrowView = (ImageView) convertView.findViewById(AccountResources.Id.ivw_arrow);
                convertView.setTag(holder);
            } else {
                holder = (CountryViewHolder) convertView.getTag();
            }

            AccountSdkPlace.Country country = (AccountSdkPlace.Country) getItem(position);
            if (country != null) {
                holder.titleView.setText(country.name);
            } else {
                holder.titleView.setText("");
            }

            // With drill-down off the arrow is GONE. With it on, the arrow is VISIBLE when there
            // are provinces and INVISIBLE, keeping its space, for an empty list. A null country or
            // province list leaves the recycled row's visibility unchanged.
            if (AccountSdkSettings.isRegionDrillDownEnabled()) {
                if (country != null
                        && country.provinceArrayList != null) {
                    holder.arrowView.setVisibility((country.provinceArrayList.size() > 0)
                            ? View.VISIBLE
                            : View.INVISIBLE);
                }
            } else {
                holder.arrowView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class CountryViewHolder {
            TextView titleView;
            ImageView arrowView;
        }
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(AccountSdkPlace.Country country);
    }
}
