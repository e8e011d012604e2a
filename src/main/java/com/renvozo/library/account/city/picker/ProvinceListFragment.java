/*
 * Lists the provinces of one country and reports a tapped province to the host activity, which
 * must implement OnProvinceSelectedListener. newInstance stores the country in the arguments,
 * onCreate reads its province list back, and the inner adapter shows province names from that
 * list. When region drill-down is enabled, rows show an arrow if the province has cities.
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
import com.renvozo.library.account.util.AccountSdkSettings;

import java.util.ArrayList;

public class ProvinceListFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static String FRAGMENT_TAG = ProvinceListFragment.class.getName();
    private static String ARG_COUNTRY = "COUNTRY";

    /**
     * Taken straight from the country's provinceArrayList; the adapter treats null as an empty
     * list.
     */
    ArrayList<AccountSdkPlace.Province> provinces;

    int currentChoice = 0;

    int shownChoice = ListView.INVALID_POSITION;

    private OnProvinceSelectedListener listener;

    public static ProvinceListFragment newInstance(AccountSdkPlace.Country country) {
        ProvinceListFragment fragment = new ProvinceListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COUNTRY, country);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnProvinceSelectedListener) activity;
        } catch (ClassCastException e) {
            // A host that does not implement the listener fails at attach time with a
            // ClassCastException naming the activity.
            throw new ClassCastException(activity.toString() + " must implement OnItemClick");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; otherwise getArguments returns null and this call
        // throws.
        AccountSdkPlace.Country country = (AccountSdkPlace.Country) getArguments()
                .getSerializable(ARG_COUNTRY);
        provinces = country.provinceArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(AccountResources.Layout.accountsdk_city_select, container, false);
        ListView listView = (ListView) view.findViewById(AccountResources.Id.city_select_lv);
        ProvinceAdapter adapter = new ProvinceAdapter();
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
        // Unlike the city and country lists, a tap does not set currentChoice, so saved state
        // carries only the value restored earlier; positions past the list are ignored.
        if (position < provinces.size()) {
            AccountSdkPlace.Province province = provinces.get(position);
            if (listener != null) {
                listener.onProvinceSelected(province);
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

    class ProvinceAdapter extends BaseAdapter {
        ProvinceAdapter() {
            super();
        }

        @Override
        public int getCount() {
            if (provinces != null) {
                return provinces.size();
            } else {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            // There is no range check here; an out-of-range position fails in ArrayList.get.
            if (provinces != null) {
                return provinces.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            long id = 0;
            // Returns 0 when the position is out of range or the entry is null.
            if (provinces != null && provinces.size() > position) {
                AccountSdkPlace.Province province = provinces.get(position);
                if (province != null) {
                    id = province.id;
                }
            }
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProvinceViewHolder holder;
            // View-holder pattern: a new row is inflated only when no recycled view is given, and
            // its title and arrow views are cached in the tag.
            if (convertView == null) {
                holder = new ProvinceViewHolder();
                convertView = LayoutInflater.from(getActivity())
                        .inflate(AccountResources.Layout.accountsdk_city_select_city_item, null);
                holder.titleView = (TextView) convertView
                        .findViewById(AccountResources.Id.tvw_item_title);
                holder.arrowView = (ImageView) convertView.findViewById(AccountResources.Id.ivw_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ProvinceViewHolder) convertView.getTag();
            }

            AccountSdkPlace.Province province = (AccountSdkPlace.Province) getItem(position);
            if (province != null) {
                holder.titleView.setText(province.name);
            } else {
                // Clears text left over from a recycled row.
                holder.titleView.setText("");
            }
            // With drill-down off the arrow is GONE. With it on, the arrow is VISIBLE when there
            // are cities and INVISIBLE for an empty list. A null province or city list leaves the
            // recycled row's visibility as it was.
            if (AccountSdkSettings.isRegionDrillDownEnabled()) {
                if (province != null
                        && province.cityArrayList != null) {
                    holder.arrowView.setVisibility((province.cityArrayList.size() > 0)
                            ? View.VISIBLE
                            : View.INVISIBLE);
                }
            }else{
                holder.arrowView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ProvinceViewHolder {
            TextView titleView;
            ImageView arrowView;
        }
    }

    /**
     * Implemented by the host activity, which is cast to this type in onAttach.
     */
    public interface OnProvinceSelectedListener {
        void onProvinceSelected(AccountSdkPlace.Province province);
    }
}
