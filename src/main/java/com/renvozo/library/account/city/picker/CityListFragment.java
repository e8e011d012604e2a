/*
 * Lists the cities of one province and reports a tapped city to the host activity, which must
 * implement OnCitySelectedListener. newInstance stores the province in the arguments, onCreate
 * reads its city list back, and the inner adapter shows city names from that list. Both choice
 * indexes are saved in onSaveInstanceState and read back in onCreateView.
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
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.account.city.util.AccountSdkPlace;

import java.util.ArrayList;

public class CityListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Tag for adding or finding this fragment in a FragmentManager.
     */
    public static String FRAGMENT_TAG = CityListFragment.class.getName();
    private static String ARG_PROVINCE = "PROVINCE";

    /**
     * Taken straight from the province's cityArrayList; the adapter treats null as an empty list.
     */
    ArrayList<AccountSdkPlace.City> cities;

    int currentChoice = 0;

    int shownChoice = ListView.INVALID_POSITION;

    private OnCitySelectedListener listener;

    public static CityListFragment newInstance(AccountSdkPlace.Province province) {
        CityListFragment fragment = new CityListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROVINCE, province);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a
            // ClassCastException naming the activity.
            this.listener = (OnCitySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemClick");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; otherwise getArguments returns null and this line
        // throws.
        AccountSdkPlace.Province province = (AccountSdkPlace.Province) getArguments().getSerializable(ARG_PROVINCE);
        cities = province.cityArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(AccountResources.Layout.accountsdk_city_select, container, false);
        ListView listView = (ListView) view.findViewById(AccountResources.Id.city_select_lv);
        CityAdapter adapter = new CityAdapter();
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
        // Positions past the list, such as header or footer rows, update currentChoice but notify
        // no one.
        if (position < cities.size()) {
            AccountSdkPlace.City city = cities.get(position);
            if (listener != null) {
                listener.onCitySelected(city);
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

    class CityAdapter extends BaseAdapter {
        CityAdapter() {
            super();
        }

        @Override
        public int getCount() {
            if (cities != null) {
                return cities.size();
            } else {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            if (cities != null) {
                return cities.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            long id = 0;
            // Returns 0 when the position is out of range or the entry is null.
            if (cities != null && cities.size() > position) {
                AccountSdkPlace.City city = cities.get(position);
                if (city != null) {
                    id = city.id;
                }
            }
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder;
            // View-holder pattern: a new row is inflated only when no recycled view is given, and
            // its TextView is cached in the tag.
            if (convertView == null) {
                holder = new CityViewHolder();
                convertView = LayoutInflater.from(getActivity())
                        .inflate(AccountResources.Layout.accountsdk_city_select_city_item, null);
                holder.titleView = (TextView) convertView
                        .findViewById(AccountResources.Id.tvw_item_title);

                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }

            AccountSdkPlace.City city = (AccountSdkPlace.City) getItem(position);
            if (city != null) {
                holder.titleView.setText(city.name);
            } else {
                // Clears text left over from a recycled row.
                holder.titleView.setText("");
            }

            return convertView;
        }

        class CityViewHolder {
            TextView titleView;
        }
    }

    public interface OnCitySelectedListener {
        void onCitySelected(AccountSdkPlace.City city);
    }
}
