/*
 * Builds and caches the popup used to pick a weather city for a UserWidget. It offers lists of
 * past, popular and all cities, plus a search box that filters the last list. Saved values live in
 * the default SharedPreferences under keys prefixed with the signed-in user's uin, so each account
 * keeps its own current city and history. createPopup builds the window once and returns that same
 * instance until selectCity dismisses it and drops the reference; the next call then rebuilds it
 * and re-reads the history.
 */
package com.tencent.android.pad.im.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.android.pad.paranoid.skin.QQEditText;
import com.tencent.android.pad.paranoid.utils.PinyinMatcher;
import com.xiaozhu.tencent.android.pad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityPopupManager {

  /**
   * The stored value is a space-separated list of city names, as createPopup reads it.
   */
  public static final String HIS_CITIES_KEY     = "weather_hisCities";

  public static final String CUR_CITY_KEY       = "weather_curCity";

  /**
   * Shown as a single list row when a search matches nothing, so the list is never empty for a
   * non-empty query.
   */
  public static final String NO_RESULT_TEXT     = "没有符合的搜索结果";

  /**
   * Loaded once from the cities resource array and shared by all instances.
   */
  public static String[]     CITIES             = null;

  private Context            context;

  private LayoutInflater     inflater;

  private PopupWindow        popup;

  String                     historyCities      = null;

  ViewFlipper                flipper            = null;

  QQEditText                 searchEditText;

  CityAdapter                cityAdapter;

  /**
   * The signed-in user's uin; "" while nobody is signed in.
   */
  static String uin() {
    return ImManager.getSelfInfo() == null ? "" : ImManager.getSelfInfo().getUin();
  }

  public String getCurrentCity() {
    SharedPreferences sharedPrefs = PreferenceManager
        .getDefaultSharedPreferences(BaseDesktopApplication.instance);
    // Returns null when no city has been saved for this uin.
    return sharedPrefs.getString(uin()
        + CUR_CITY_KEY, null);
  }

  public PopupWindow createPopup(final UserWidget userWidget) {

    // Everything below runs only while no popup is cached; later calls return the existing window
    // even if it was merely dismissed.
    if (popup == null) {
      SharedPreferences sharedPrefs = PreferenceManager
          .getDefaultSharedPreferences(BaseDesktopApplication.instance);
      // The widget serves as the Context for inflation, resources and the PinyinMatcher.
      this.context = userWidget;
      this.inflater = LayoutInflater.from(userWidget);

      FrameLayout content = (FrameLayout) inflater.inflate(
          R.layout.city_selector, null);

      popup = new PopupWindow(content);
      // A background drawable is set so that outside touches can dismiss the popup.
      popup.setBackgroundDrawable(new BitmapDrawable());
      popup.setAnimationStyle(0);
      popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      popup.setFocusable(true);
      popup.setOutsideTouchable(true);

      // get all cities
      if (CITIES == null) {
        CITIES = userWidget.getResources().getStringArray(R.array.cities);
      }
      // get history cities
      historyCities = sharedPrefs.getString(
          uin() + HIS_CITIES_KEY, "");

      // initialize views
      flipper = (ViewFlipper) content.findViewById(R.id.city_selector_vf);

      ListView historyCityListView = (ListView) content
          .findViewById(R.id.history_city_list);
      ListView hotCityListView = (ListView) content
          .findViewById(R.id.hot_city_list);
      ListView allCityListView = (ListView) content
          .findViewById(R.id.search_city_list);

      // add history cities
      List<String> historyCities = new ArrayList<String>();
      // Trimming and skipping blank pieces copes with repeated spaces and an empty stored string;
      // for example, " a  b " gives [a, b].
      for (String historyCity : this.historyCities.trim().split(" ")) {
        if (historyCity.trim().length() != 0) {
          historyCities.add(historyCity);
        }
      }
      // add default city if empty
      if (historyCities.isEmpty()) {
        // An empty history still shows one default entry.
        historyCities.add("北京");
      }
      historyCityListView.setAdapter(new ArrayAdapter<String>(userWidget,
          R.layout.city_selector_list_item, historyCities));

      // add hot cities
      final String[] hotCities = new String[] { "北京", "上海", "深圳", "广州", "杭州",
          "济南" };
      hotCityListView.setAdapter(new ArrayAdapter<String>(userWidget,
          R.layout.city_selector_list_item, hotCities));

      // add all cities
      cityAdapter = new CityAdapter();
      allCityListView.setAdapter(cityAdapter);

      // add listener
      this.bindListeners(content);

      // All three item listeners are given the same history list instance.
      historyCityListView
          .setOnItemClickListener(new HistoryCityItemListener(this, userWidget,
              historyCities));

      hotCityListView.setOnItemClickListener(new HotCityItemListener(this,
          hotCities, userWidget, historyCities));

      if (searchEditText == null) {
        searchEditText = (QQEditText) content
            .findViewById(R.id.et_search_city);
      }

      allCityListView.setOnItemClickListener(new SearchCityItemListener(this,
          userWidget, historyCities));

    }

    return popup;
  }

  // 设置城市, 将当前城市保存, 重新加载天气信息
  final void selectCity(UserWidget userWidget, String cityName) {
    // The widget's display state is set first, then the popup is closed and both references are
    // dropped so the next createPopup rebuilds it. After that the weather is loaded and the choice
    // is saved under the user's current-city key.
    userWidget.setDisplayState((short) 64);
    popup.dismiss();
    searchEditText = null;
    popup = null;
    userWidget.loadWeather(cityName);
    // 将当前城市保存到预设中
    saveString(
        uin() + CUR_CITY_KEY, cityName);
  }

  private void bindListeners(final FrameLayout content) {
    // back
    Button back = (Button) content.findViewById(R.id.button_back);
    back.setOnClickListener(new CityBackClickListener(this));
    // home search button
    ImageView homeSearch = (ImageView) content
        .findViewById(R.id.button_home_search);
    homeSearch.setOnClickListener(new HomeSearchClickListener(this));
    // hot search button
    ImageView hotSearch = (ImageView) content
        .findViewById(R.id.button_hot_search);
    hotSearch.setOnClickListener(new HotSearchClickListener(this));
    // cancel button
    Button cancel = (Button) content.findViewById(R.id.button_cancel);
    cancel.setOnClickListener(new CityCancelClickListener(this));
    // hot area more hot cities
    TextView hotCity = (TextView) content.findViewById(R.id.t_hot_city);
    hotCity.setOnClickListener(new HotCityClickListener(this));

    // add text watcher
    if (searchEditText == null) {
      searchEditText = (QQEditText) content.findViewById(R.id.et_search_city);
    }

    searchEditText.addTextChangedListener(new CitySearchTextWatcher(this));

    searchEditText.setOnKeyListener(new SearchKeyListener(this));
  }

  final void saveString(String key, String value) {
    SharedPreferences.Editor sharedPrefsEditor = PreferenceManager
        .getDefaultSharedPreferences(BaseDesktopApplication.instance).edit();
    sharedPrefsEditor.putString(key, value);
    // commit writes synchronously, so the value is stored by the time this returns.
    sharedPrefsEditor.commit();
  }

  public boolean isShowing() {
    return popup != null && popup.isShowing();
  }

  public void dismiss() {
    // Unlike selectCity, this keeps the cached popup for reuse.
    if (popup != null)
      popup.dismiss();
  }

  /**
   * Adapter for the search list; getFilter hands out a single CityFilter that is reused for every
   * query.
   */
  class CityAdapter extends BaseAdapter implements Filterable {

    private ArrayList<String> mCachedCities;

    private final Object      mLock = new Object();

    private CityFilter        mFilter;

    private List<String>      mCurrentCities;

    public CityAdapter() {
      // Starts on the full array through a fixed-size list view; publishResults later replaces it
      // with filtered ArrayLists.
      this.mCurrentCities = Arrays.asList(CITIES);
    }

    public int getCount() {
      return mCurrentCities.size();
    }

    public Object getItem(int position) {
      return mCurrentCities.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      // A recycled row is reused when one is given; the row layout's root must be a TextView.
      if (convertView == null) {
        view = inflater.inflate(R.layout.city_selector_list_item, parent,
            false);
      } else {
        view = convertView;
      }
      String item = (String) getItem(position);
      ((TextView) view).setText(item);
      return view;
    }

    public Filter getFilter() {
      if (mFilter == null) {
        mFilter = new CityFilter();
      }
      return mFilter;
    }

    class CityFilter extends Filter {

      @Override
      protected FilterResults performFiltering(CharSequence prefix) {
        // Filter calls this on a worker thread and passes the result to publishResults on the UI
        // thread.
        FilterResults results = new FilterResults();
        // The first pass takes a snapshot of the full list, because mCurrentCities still holds
        // every city until the first publishResults. Every later pass filters this snapshot, not
        // the previous result.
        if (mCachedCities == null) {
          synchronized (mLock) {
            mCachedCities = new ArrayList<String>(mCurrentCities);
          }
        }
        String prefixStr = null;
        // A non-empty query is lowercased. A city is kept when its lowercased name contains the
        // query, or otherwise when PinyinMatcher.match returns neither -1 nor Integer.MAX_VALUE.
        if (prefix != null && (prefixStr = prefix.toString()).length() != 0) {
          prefixStr = prefixStr.toLowerCase();
          ArrayList<String> allCities = mCachedCities;
          final int count = allCities.size();
          final ArrayList<String> filteredCities = new ArrayList<String>(count);
          // A new matcher is opened for each pass and closed after the loop.
          final PinyinMatcher pinyinMatcher = new PinyinMatcher(context);
          for (int i = 0; i < count; i++) {
            String item = allCities.get(i);
            String itemStr = item.toLowerCase();
            if (itemStr.contains(prefixStr)) {
              filteredCities.add(item);
            } else {
              int indexOf = pinyinMatcher.match(prefixStr, itemStr);
              if (indexOf != -1 && indexOf != Integer.MAX_VALUE) {
                filteredCities.add(item);
              }
            }
          }
          pinyinMatcher.close();
          // With no match the placeholder row is added, so count is 1, not 0.
          if (filteredCities.isEmpty()) {
            filteredCities.add(NO_RESULT_TEXT);
          }
          results.values = filteredCities;
          results.count = filteredCities.size();
        } else {
          // A null or empty query restores a copy of the full snapshot.
          synchronized (mLock) {
            ArrayList<String> cityList = new ArrayList<String>(mCachedCities);
            results.values = cityList;
            results.count = cityList.size();
          }
        }
        return results;
      }

      @SuppressWarnings("unchecked")
      @Override
      protected void publishResults(CharSequence constraint,
          FilterResults results) {
        mCurrentCities = (List<String>) results.values;
        if (results.count > 0) {
          notifyDataSetChanged();
        } else {
          notifyDataSetInvalidated();
        }
      }
    }
  }
}
