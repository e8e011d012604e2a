/*
 * Shows a picker of country or region dialing codes and returns the chosen entry to the caller as
 * an activity result. At creation it parses a JSON list of name-to-code pairs. Each entry is
 * grouped under the upper-case first letter of its name's pinyin, or under "#" when that letter is
 * not A to Z. The groups are shown fully expanded, with a side index for fast scrolling. Typing in
 * the search box swaps the full list for a second list that is rebuilt on every keystroke from the
 * same entries. A tapped child is put into the result intent before the activity finishes.
 */
package com.renvozo.library.account.city.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.JsonReader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean;
import com.renvozo.library.account.city.util.CountryCodeProvider;
import com.renvozo.library.account.city.util.IndexKeyComparator;
import com.renvozo.library.account.city.util.PinyinConverter;
import com.renvozo.library.account.city.widget.AccountSdkIndexableExpandListView;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkSettings;
import com.renvozo.library.account.widget.AccountSdkMDTopBarView;
import com.renvozo.library.account.widget.AccountSdkTopBar;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.app.ResourceUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * 国家区号列表
 */
public class AccountSdkMobilePhoneCodeActivity extends BaseAccountSdkActivity implements AbsListView.OnScrollListener {
    /**
     * Tag passed to the Debug logger by the adapter's bind and count methods.
     */
    private static final String TAG = AccountSdkMobilePhoneCodeActivity.class.getSimpleName();
    private EditText searchEditText;
    /**
     * Full list and search result list. The text watcher keeps only one of the two visible at a
     * time.
     */
    private AccountSdkIndexableExpandListView mobileCodeListView;
    private AccountSdkIndexableExpandListView searchResultListView;
    /**
     * The first adapter is bound to sections and groups. The second is bound to searchSections and
     * searchGroups.
     */
    private MobileCodeAdapter adapter;
    private MobileCodeAdapter searchAdapter;
    /**
     * Made visible by filterMobileCodes when no entry matches the current keyword.
     */
    private RelativeLayout emptySearchResultView;
    private InputMethodManager inputMethodManager;

    private TextView searchHintView;
    private ImageView clearButton;

    /**
     * Assigned in initAdapters. It is used when loading, to derive sort letters, and when
     * searching, to match pinyin prefixes.
     */
    private PinyinConverter characterParser;

    /**
     * Ordered group keys. The adapter maps a group position to keys.get(position) but counts
     * groups by dataMap.size(), so each list must hold exactly the key set of its map.
     */
    private ArrayList<String> searchSections = new ArrayList<>();
    private ArrayList<String> sections = new ArrayList<>();
    /**
     * Cleared and refilled in place on each search. The search adapter holds this same instance,
     * so assigning a new map here would leave the adapter showing stale data.
     */
    private LinkedHashMap<String, ArrayList<AccountSdkMobileCodeBean>> searchGroups
            = new LinkedHashMap<>();
    private LinkedHashMap<String, ArrayList<AccountSdkMobileCodeBean>> groups
            = new LinkedHashMap<>();
    /**
     * Every parsed entry, in JSON order. It is the source scanned by filterMobileCodes.
     */
    ArrayList<AccountSdkMobileCodeBean> allMobileCodes = new ArrayList<>();
    private IndexKeyComparator pinyinComparator;

    private AccountSdkTopBar topBar;
    /**
     * Read in initViews and applied to the classic top bar on the first onResume.
     */
    private String title;
    /**
     * Posts the delayed finish used by hideKeyboardAndFinish.
     */
    private Handler handler = new Handler();

    /**
     * The caller reads the selected entry back under the "MOBILE_CODE_BEAN" extra, with RESULT_OK.
     */
    private void finishWithResult(AccountSdkMobileCodeBean bean) {
        Intent intent = new Intent();
        intent.putExtra("MOBILE_CODE_BEAN", bean);
        setResult(RESULT_OK, intent);

        hideKeyboardAndFinish();
    }

    /**
     * An entry matches when its name contains the keyword, its name's pinyin starts with it, or
     * its code contains it. For example, "86" matches every entry whose code contains "86".
     * Matches keep JSON order inside their letter group, and the letter keys are then sorted. Only
     * non-empty text reaches here, because the text watcher shows the full list for empty input.
     */
    private void filterMobileCodes(String keyword) {
        searchGroups.clear();
        searchSections.clear();
        for (AccountSdkMobileCodeBean bean : allMobileCodes) {
            boolean isNameFound = false;
            String name = bean.getName();
            if (name.indexOf(keyword) != -1
                    || characterParser.toPinyin(name).startsWith(keyword)
                    || bean.getCode().contains(keyword)) {
                isNameFound = true;

            }

            if (isNameFound) {
                // The first match for a letter creates its group list; later matches append to it.
                ArrayList<AccountSdkMobileCodeBean> mobileCodeList = searchGroups.get(bean.getSortLetters());
                if (mobileCodeList == null) {
                    mobileCodeList = new ArrayList<>();
                    mobileCodeList.add(bean);
                    searchGroups.put(bean.getSortLetters(), mobileCodeList);
                } else {
                    mobileCodeList.add(bean);
                }
                // Keeps each letter once, so searchSections and searchGroups hold the same keys.
                if (!searchSections.contains(bean.getSortLetters())) {
                    searchSections.add(bean.getSortLetters());
                }
            }
        }
        // 根据a-z进行排序源数据
        Collections.sort(searchSections, pinyinComparator);
        // Expands every group so all matches are visible. Group clicks are consumed elsewhere, so
        // groups stay open.
        for (int i = 0; i < searchAdapter.getGroupCount(); i++) {
            searchResultListView.expandGroup(i);
        }
        searchAdapter.notifyDataSetChanged();

        if (searchGroups.size() > 0) {
            emptySearchResultView.setVisibility(View.GONE);
        } else {
            emptySearchResultView.setVisibility(View.VISIBLE);
        }

        // smoothScrollBy(0, 0) stops any fling in progress, then setSelection(0) puts the new
        // results at the top.
        searchResultListView.smoothScrollBy(0, 0);  //停止滚动
        searchResultListView.setSelection(0); //重置位置
    }

    /**
     * Finds the views and wires their listeners. It must run before initAdapters, which attaches
     * adapters to the list views found here. The listeners use inputMethodManager, which is set
     * later in initAdapters, but they only fire after onCreate returns.
     */
    private void initViews() {
        emptySearchResultView = (RelativeLayout) findViewById(R.id.rl_empty_search_result_view);
        searchEditText = (EditText) findViewById(R.id.edt_search_mobile_code);
        searchHintView = (TextView) findViewById(R.id.tv_search_hint);
        clearButton = (ImageView) findViewById(R.id.iv_search_clear);
        // For this and the other settings checks, a value above zero is a resource id that
        // overrides the layout default; zero or less keeps the default.
        if (AccountSdkSettings.getSearchHintTextColor() > 0) {
            searchHintView.setTextColor(ResourceUtils.getColor(AccountSdkSettings.getSearchHintTextColor()));
        }
        mobileCodeListView = (AccountSdkIndexableExpandListView) findViewById(R.id.mobile_code_expandlistview);
        // Fast scrolling relies on the adapter's SectionIndexer methods to map letters to rows.
        mobileCodeListView.setFastScrollEnabled(true);
        mobileCodeListView.setGroupIndicator(null);//去掉小箭头
        mobileCodeListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, final View v,
                                                int groupPosition, final long id) {
                        // Consuming the group click stops the user from collapsing a letter group.
                        return true;
                    }
                });
        mobileCodeListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        // When checkThrottle returns true, the tap is consumed without selecting
                        // anything.
                        if (checkThrottle()) {
                            return true;
                        }
                        if (null == adapter) {
                            return false;
                        }
                        // getChild returns null for a child index past the end of its group, and
                        // then the click is left unhandled.
                        AccountSdkMobileCodeBean bean = (AccountSdkMobileCodeBean) adapter.getChild(groupPosition, childPosition);
                        if (bean == null) {
                            return false;
                        }
                        finishWithResult(bean);
                        return true;
                    }
                });

        searchResultListView = (AccountSdkIndexableExpandListView) findViewById(R.id.search_mobile_code_expandlistview);
        searchResultListView.setFastScrollEnabled(true);
        searchResultListView.setGroupIndicator(null);//去掉小箭头
        // The search list shows no side index, unlike the full list.
        searchResultListView.hideIndex();
        searchResultListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, final View v,
                                                int groupPosition, final long id) {
                        return true;
                    }
                });
        searchResultListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        if (checkThrottle()) {
                            return true;
                        }
                        if (null == adapter) {
                            return false;
                        }
                        // Reads from searchAdapter, because this list is bound to it.
                        AccountSdkMobileCodeBean bean = (AccountSdkMobileCodeBean) searchAdapter.
                                getChild(groupPosition, childPosition);
                        if (bean == null) {
                            return false;
                        }
                        finishWithResult(bean);
                        return true;
                    }
                });

        RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        if (AccountSdkSettings.getSearchBarBackground() > 0) {
            rl_search.setBackgroundResource(AccountSdkSettings.getSearchBarBackground());
        }
        topBar = (AccountSdkTopBar) findViewById(R.id.topBar);
        title = getResources().getString(R.string.accountsdk_area);
        // A click anywhere on the classic top bar closes the activity without calling setResult,
        // so the caller gets the default cancelled result.
        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkThrottle()) {
                    return;
                }
                hideKeyboardAndFinish();
            }
        });
        AccountSdkMDTopBarView accountSdkMDTopBar = (AccountSdkMDTopBarView) findViewById(R.id.accountsdk_topbar_md);
        accountSdkMDTopBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkThrottle()) {
                    return;
                }
                hideKeyboardAndFinish();
            }
        });
        // When the MD top bar is used, the search bar is re-anchored below it. A registered bind
        // listener is then given the bar to customise.
        if (AccountSdkSettings.isMDTopBarEnabled()) {
            topBar.setVisibility(View.GONE);
            accountSdkMDTopBar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rl_search.getLayoutParams();
            params.addRule(RelativeLayout.BELOW,accountSdkMDTopBar.getId());
            rl_search.setLayoutParams(params);
            MTAccount.MTAccountBindListener mtAccountBindListener = AccountSdk.getBindListener();
            if (mtAccountBindListener != null) {
                mtAccountBindListener.onCreateTopBar(this, accountSdkMDTopBar);
            }
        } else {
            accountSdkMDTopBar.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
        }

        // onTextChanged drives both display modes. Empty text restores the full list and hides the
        // search list, the clear button and the empty view. Any other text shows the search list
        // and filters again.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    searchHintView.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                    mobileCodeListView.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.GONE);
                    emptySearchResultView.setVisibility(View.GONE);
                } else {
                    searchHintView.setVisibility(View.GONE);
                    mobileCodeListView.setVisibility(View.GONE);
                    searchResultListView.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                    filterMobileCodes(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The search key only hides the keyboard, because filtering has already run on
                // each keystroke. Other actions return false so default handling proceeds.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher with empty input, which switches back to the
                // full list.
                searchEditText.setText(null);
            }
        });
        RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.account_mobile_root_rl);
        if (AccountSdkSettings.getRootBackgroundColor() > 0) {
            rl_root.setBackgroundColor(ResourceUtils.getColor(AccountSdkSettings.getRootBackgroundColor()));
        }
    }

    /**
     * The comparator and converter must exist before loadMobileCodes, which uses both. The full
     * adapter is created after loading so its groups can be expanded at once. The search adapter
     * starts on empty collections that filterMobileCodes fills later.
     */
    private void initAdapters() {
        pinyinComparator = new IndexKeyComparator();

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        characterParser = PinyinConverter.getInstance();
        loadMobileCodes();
        adapter = new MobileCodeAdapter(mobileCodeListView, sections, groups);
        mobileCodeListView.setAdapter(adapter);
        mobileCodeListView.setOnScrollListener(this);
        //全部展开，不折叠
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mobileCodeListView.expandGroup(i);
        }

        searchAdapter = new MobileCodeAdapter(searchResultListView, searchSections, searchGroups);
        searchResultListView.setAdapter(searchAdapter);
        // Both lists share this activity as scroll listener, so scrolling either one hides the
        // keyboard.
        searchResultListView.setOnScrollListener(this);
    }

    /**
     * Hides the keyboard, then finishes 100 ms later instead of at once.
     */
    private void hideKeyboardAndFinish() {
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Dropping pending callbacks first means repeated calls leave a single scheduled finish.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);

    }

    /**
     * 扩展索引、组别、归属的变量
     */
    private class MobileCodeAdapter extends BaseExpandableListAdapter implements SectionIndexer {
        LinkedHashMap<String, ArrayList<AccountSdkMobileCodeBean>> dataMap;
        ArrayList<String> keys;
        AccountSdkIndexableExpandListView listView;

        public MobileCodeAdapter(AccountSdkIndexableExpandListView listView, ArrayList<String> keys,
                                 LinkedHashMap<String, ArrayList<AccountSdkMobileCodeBean>> dataMap) {
            this.listView = listView;
            this.keys = keys;
            this.dataMap = dataMap;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * Returns null when the key is null, absent from the map, or childPosition is past the end
         * of the group. keys.get still throws for a group index outside keys.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            final String key = keys.get(groupPosition);
            if (key == null) {
                return null;
            }
            Object obj = null;
            if (dataMap.containsKey(key)) {
                ArrayList<AccountSdkMobileCodeBean> resultByGroup = dataMap.get(key);

                if (resultByGroup != null) {
                    if (childPosition < resultByGroup.size()) {
                        obj = resultByGroup
                                .get(childPosition);
                    }

                }
            }

            return obj;

        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, matching hasStableIds returning false.
            return childPosition;
        }

        @Override
        public int getChildTypeCount() {
            return 1;
        }

        /**
         * Reuses views through the holder stored as the view's tag. Settings colours and
         * backgrounds are applied on every bind, so recycled rows pick them up.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            final ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.accountsdk_mobile_code_child_item, parent, false);
                holder.nameView = ((TextView) convertView.findViewById(R.id.tv_mobile_name));
                holder.codeView = ((TextView) convertView.findViewById(R.id.tv_mobile_code));
                holder.divider = convertView.findViewById(R.id.view_divide);
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.account_mobile_root);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            Object obj = getChild(groupPosition, childPosition);
            // A null child is logged and the recycled view is returned without rebinding.
            if (null == obj) {
                Debug.error(TAG, "getChildView->error obj is null");
                return convertView;
            }

            if (obj instanceof AccountSdkMobileCodeBean) {
                AccountSdkMobileCodeBean bean = (AccountSdkMobileCodeBean) obj;
                if (bean != null && holder != null) {
                    holder.nameView.setText(bean.getName());
                    // Codes are stored without a sign, so a code of "86" is shown as "+86".
                    holder.codeView.setText("+" + bean.getCode());
                } else {
                    Debug.error(TAG, "ContentIndexAdapter Data groupPosition in :" + groupPosition + "  childPosition : " + childPosition + " is null");
                }
            }
            // The divider is hidden under the last child of each group and shown on the others.
            // Both branches are needed because views are recycled.
            if (isLastChild) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            if (AccountSdkSettings.getMobileCodeTextColor() > 0) {
                holder.codeView.setTextColor(ResourceUtils.getColor(AccountSdkSettings.getMobileCodeTextColor()));
            }
            if (AccountSdkSettings.getDividerColor() > 0) {
                holder.divider.setBackgroundColor(ResourceUtils.getColor(AccountSdkSettings.getDividerColor()));
            }

            if (AccountSdkSettings.getMobileNameTextColor() > 0) {
                holder.nameView.setTextColor(ResourceUtils.getColor(AccountSdkSettings.getMobileNameTextColor()));
            }

            if (AccountSdkSettings.getChildItemBackground() > 0) {
                holder.rootLayout.setBackgroundDrawable(ResourceUtils.getDrawable(AccountSdkSettings.getChildItemBackground()));
            }
            return convertView;
        }

        /**
         * Counts the list stored for the group's key, or 0 when the key or list is missing. Every
         * call is logged at debug level.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (null == dataMap) {
                return 0;
            }
            int childCount = 0;
            String groupKey = keys.get(groupPosition);
            if (null != groupKey && dataMap.containsKey(groupKey)) {
                ArrayList<AccountSdkMobileCodeBean> results = dataMap.get(groupKey);
                if (null != results) {
                    childCount = results.size();
                }
            }
            Debug.debug(TAG, "groupPosition " + groupPosition +
                    " ->childCount = " + childCount);
            return childCount;
        }

        @Override
        public Object getGroup(int groupPosition) {
            final String key = keys.get(groupPosition);
            if (key == null) {
                return null;
            }

            if (!dataMap.containsKey(key)) {
                return null;
            }

            return dataMap.get(key);
        }

        /**
         * Uses the map size rather than keys.size(), so the two must agree.
         */
        @Override
        public int getGroupCount() {
            if (null == dataMap) {
                return 0;
            }
            return dataMap.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupTypeCount() {
            return 1;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.accountsdk_mobile_code_group_item, parent, false);
                holder.groupNameView = (TextView) convertView.findViewById(R.id.tv_mobile_code_group_name);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            String key = keys.get(groupPosition);
            if (null != key) {
                holder.groupNameView.setText(key);
            } else {
                Debug.error(TAG, "getGroupView->can't found the key");
            }
            if (AccountSdkSettings.getGroupBackgroundColor() > 0) {
                convertView.setBackgroundColor(ResourceUtils.getColor(AccountSdkSettings.getGroupBackgroundColor()));
            }
            if (AccountSdkSettings.getGroupNameTextColor() > 0) {
                holder.groupNameView.setTextColor(ResourceUtils.getColor(AccountSdkSettings.getGroupNameTextColor()));
            }
            return convertView;
        }

        private class GroupViewHolder {
            TextView groupNameView;
        }

        private class ChildViewHolder {
            TextView nameView;
            TextView codeView;
            View divider;
            RelativeLayout rootLayout;
        }

        /**
         * Converts a section (group) index to a flat row position through a packed group position.
         * With every group expanded, where group A has 3 children and group B follows, section 1
         * maps to flat position 4: A's header is 0 and its children are 1 to 3.
         */
        @Override
        public int getPositionForSection(int section) {
            if (listView == null) {
                return 0;
            }
            final int flatPos = listView.getFlatListPosition(ExpandableListView
                    .getPackedPositionForGroup(section));
            return flatPos;
        }

        /**
         * The inverse of getPositionForSection: it unpacks the group of the expandable position at
         * the given flat row.
         */
        @Override
        public int getSectionForPosition(int position) {
            final long exPos = listView.getExpandableListPosition(position);
            final int groupPos = ExpandableListView.getPackedPositionGroup(exPos);
            return groupPos;
        }

        /**
         * Copies keys into a String array that serves as the index labels, in sorted section
         * order.
         */
        @Override
        public Object[] getSections() {
            int size = keys.size();
            String[] arr = new String[size];
            for (int i = 0; i < size; i++) {
                arr[i] = keys.get(i);
            }
            return arr;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Expects a JSON array of objects, where each name/value pair is a name and its code. Each
     * pair becomes one entry in allMobileCodes and in its letter group in groups. An IOException
     * stops parsing, keeping the entries already read. Group order in the adapter comes from the
     * sorted sections list, not from the map's insertion order.
     */
    private void loadMobileCodes() {
        CountryCodeProvider codeProvider = new CountryCodeProvider();
        JsonReader reader = new JsonReader(new StringReader(codeProvider.getCountryCodes()));
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    AccountSdkMobileCodeBean bean = new AccountSdkMobileCodeBean();
                    String key = reader.nextName();
                    bean.setName(key);
                    bean.setCode(reader.nextString());
                    String pinyin = characterParser.toPinyin(key);
                    // Takes the first pinyin character, upper-cased. For example, a pinyin
                    // starting with "z" gives "Z".
                    String sortString = pinyin.substring(0, 1).toUpperCase();

                    // The pattern must match the whole one-character string. Digits, symbols and
                    // letters outside A to Z all fall into the "#" group.
                    if (sortString.matches("[A-Z]")) {
                        bean.setSortLetters(sortString.toUpperCase());
                        if (!sections.contains(sortString.toUpperCase())) {
                            sections.add(sortString.toUpperCase());
                        }
                    } else {
                        bean.setSortLetters("#");
                        sortString = "#";
                        if (!sections.contains(sortString)) {
                            sections.add(sortString);
                        }
                    }

                    // The groups map is keyed by sortString, which matches the stored sort letter,
                    // e.g. "A" for both, or "#" for names that do not begin with a letter.
                    ArrayList<AccountSdkMobileCodeBean> mobileCodeList = groups.get(sortString);
                    if (mobileCodeList == null) {
                        mobileCodeList = new ArrayList<>();
                        mobileCodeList.add(bean);
                        groups.put(sortString, mobileCodeList);
                    } else {
                        mobileCodeList.add(bean);
                    }

                    allMobileCodes.add(bean);
                }
                reader.endObject();
            }
            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Sorting after parsing puts group positions in comparator order for the adapter.
        Collections.sort(sections, pinyinComparator);
    }

    /**
     * 判断触摸点是否在输入框内
     */
    public boolean isTouchInsideEditText(View view, MotionEvent ev) {
        if (view != null && view instanceof EditText) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 点击输入框位置,不隐藏键盘
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (!isTouchInsideEditText(v, event)) {
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
            }

            return super.dispatchTouchEvent(event);
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);

    }


    /**
     * Content view, then views, then adapters; each step depends on the one before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.accountsdk_mobile_phone_code_activity);


        initViews();

        initAdapters();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set only on the first resume; later resumes leave it as is.
        if (!titleSet) {
            titleSet = true;
            if (topBar != null) {
                topBar.setTitle(title);
            }
        }
    }

    private boolean titleSet = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Any scroll state change on either list hides the keyboard, including the start of a touch
     * scroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑动时输入法自动消失
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
