/*
 * Runs the country code picker. initPresenter loads the list for the device's language, and
 * CountryBean.CountryListFormat flattens the reply into a local copy. The adapter draws that copy
 * with a letter header at each new initial. Tapping a row hands its name and calling code to the
 * listener set through the static setter, then closes the screen. The listener is static, so every
 * instance shares it until it is replaced or collected.
 */
package com.gn.nazapad.account.view;

import com.gn.nazapad.account.base.ViewLoadingObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gn.nazapad.R;
import com.gn.nazapad.account.base.BaseActivity;
import com.gn.nazapad.account.bean.CountryBean;
import com.gn.nazapad.account.bean.NationalityBean;
import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.network.ApiClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The country code picker: lists the server's countries by initial letter and hands the chosen
 * one to the listener registered before it was started. Form field of loginBefore/getDmCountry:
 * language (the device's language code, e.g. "en").
 */
public class CountryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** Told the chosen country's name and its calling code without "+". */
    public interface OnCountrySelectedListener {
        void onCountrySelected(String countryName, String code);
    }

    /** Held weakly, so a screen that registered and went away is not kept alive. */
    private static WeakReference<OnCountrySelectedListener> listenerRef;

    /**
     * This screen owns the list, and the adapter reads it by position. It is refilled only on the
     * main thread when the reply arrives.
     */
    private final List<NationalityBean> countries = new ArrayList<>();
    private CountryAdapter adapter;

    /** Registers the listener told about the next choice; callers set it before starting this screen. */
    public static void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        // Null clears the registration. Otherwise only a weak reference is kept, so a listener
        // with no other strong reference may be gone before a row is tapped.
        listenerRef = listener == null ? null : new WeakReference<>(listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        TextView backText = (TextView) findViewById(R.id.tv_back);
        ListView countryList = (ListView) findViewById(R.id.lv_country);
        adapter = new CountryAdapter();
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener(this);
        backText.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        // loadCountries ends by notifying adapter, so initView must have created the adapter
        // before the reply arrives.
        loadCountries();
    }

    private void loadCountries() {
        Map<String, Object> params = new HashMap<>();
        // Only the language code is sent, for example "en" for any English locale, so the region
        // does not change the list.
        params.put("language", Locale.getDefault().getLanguage());
        showLoading();
        ApiClient.create().getApiService().getCountry(params)
                .subscribeOn(Schedulers.io())
                .compose(this.<ResultBean<CountryBean>>bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ViewLoadingObserver<ResultBean<CountryBean>>(this::hideLoading) {
                    @Override
                    public void onData(ResultBean<CountryBean> result) {
                        // The list is cleared before refilling so a repeated load does not
                        // duplicate rows. A reply without data leaves the list empty.
                        countries.clear();
                        if (result.getResultData() != null) {
                            // CountryListFormat refills one shared list on every call, so it is copied.
                            countries.addAll(CountryBean.CountryListFormat(result.getResultData()));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NationalityBean country = countries.get(position);
        // The weak reference may be cleared or never set. The choice is then dropped, but the
        // screen still closes.
        OnCountrySelectedListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onCountrySelected(country.getLanguage(), country.getMobilePrefix());
        }
        finish();
    }

    /** One row per country, with its letter above the first country of each letter. */
    private class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public NationalityBean getItem(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because countries have no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view is set again below, including the header's
            // visibility.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false);
            }
            TextView letterText = (TextView) convertView.findViewById(R.id.tv_letter);
            TextView nameText = (TextView) convertView.findViewById(R.id.tv_country_name);
            TextView codeText = (TextView) convertView.findViewById(R.id.tv_country_code);
            NationalityBean country = getItem(position);
            String letter = country.getSortLetter();
            // String.valueOf turns a null letter into "null", so the comparison cannot throw. For
            // example, the letters A, A, B show headers on rows 0 and 2 only.
            boolean firstOfLetter = position == 0
                    || !String.valueOf(letter).equals(String.valueOf(getItem(position - 1).getSortLetter()));
            letterText.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
            letterText.setText(letter);
            nameText.setText(country.getLanguage());
            // The prefix is stored without "+", so it is added for display: "86" shows as "+86".
            codeText.setText("+" + country.getMobilePrefix());
            return convertView;
        }
    }
}
