/*
 * Shows a pickable list of phone area codes and returns the chosen one to the caller as "+" plus
 * its dial code under the "area_code" extra with RESULT_OK. The codes come from the JSON held in
 * LoginManager's areaCodeJson, or from a bundled asset when that yields nothing. Parsing puts the
 * common entries (type 1) first, then the full list (type 2) sorted by pinyin, and feeds the
 * pinyin initials to the letter side bar. The list and the side bar drive each other: tapping a
 * letter scrolls the list, and user scrolling highlights the current section letter. Lifecycle
 * overrides report to monitoring hooks around the super calls.
 */
package com.bytedance.account.sdk.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.config.AccountInfo;
import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.config.LoginPageConfig;
import com.bytedance.account.sdk.login.config.PageConfig;
import com.bytedance.account.sdk.login.thirdparty.AccountLogger;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.ui.adapter.AreaCodeAdapter;
import com.bytedance.account.sdk.login.ui.mvp.BaseActivity;
import com.bytedance.account.sdk.login.ui.widget.LetterSideBar;
import com.bytedance.account.sdk.login.ui.widget.PinnedHeaderListView;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bytedance.heycan.R;
import com.bytedance.helios.sdk.utils.HeliosActivityUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectAreaCodeActivity extends BaseActivity {
    private View rootView;
    private TextView titleView;
    public LetterSideBar letterSideBar;
    public PinnedHeaderListView listView;
    /**
     * True only while the user is flinging or touch-scrolling, so onScroll updates the side bar
     * only for user-driven scrolling and ignores scroll callbacks while idle.
     */
    public boolean scrolling;

    public AreaCodeAdapter adapter;
    /**
     * The same list handed to the adapter, so adapter positions index straight into it when a row
     * is picked or a letter is tapped.
     */
    public List<AccountInfo> areaCodes;
    private LoginPageConfig config;

    @Override
    protected void initPage() {
        rootView = LayoutInflater.from(this).inflate(R.layout.account_x_activity_select_area_code, null);
        setContentView(rootView);

        // Without a page config the screen cannot be themed or built, so it closes at once and no
        // result is set.
        config = getUiConfig();
        if (config == null) {
            finish();
            return;
        }

        ImageView backButton = findViewById(R.id.iv_back);
        backButton.setImageDrawable(CommonUtils.getBackIcon(this, null));
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_top_right).setVisibility(View.GONE);

        titleView = findViewById(R.id.tv_nav_title);
        titleView.setText(getString(R.string.account_x_select_area_code));
        titleView.setVisibility(View.VISIBLE);

        // Must be assigned before initListView, because parseAreaCodes fills the side bar's
        // letters only when this field is non-null.
        letterSideBar = findViewById(R.id.letter_slide_bar);

        applyTheme();
        initListView();
    }

    private void initListView() {
        listView = findViewById(R.id.list_view);
        adapter = new AreaCodeAdapter(this, config);
        listView.setAdapter(adapter);
        adapter.listener = new AreaCodeAdapter.OnAreaCodeClickListener() {
            @Override
            public void onAreaCodeSelected(int position) {
                Intent intent = new Intent();
                // Builds the result from the tapped row, e.g. a dialCode of "86" is returned as
                // "+86".
                intent.putExtra("area_code", "+" + areaCodes.get(position).dialCode);
                setResult(RESULT_OK, intent);
                finish();
            }
        };

        areaCodes = loadAreaCodes();
        adapter.setAreaCodes(areaCodes);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any other state, such as idle, clears the flag.
                scrolling = scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!scrolling) {
                    return;
                }
                // Subtracts header rows so the position lines up with the adapter's own data
                // positions.
                int realFirstVisibleItem = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();

                String sectionValue = adapter.getSectionValue(realFirstVisibleItem);
                letterSideBar.setCurrentSelectIndex(sectionValue);
            }
        });

        letterSideBar.setOnStrSelectCallBack(new LetterSideBar.OnStrSelectCallBack() {
            @Override
            public void onStrSelect(int index, float y, String value, boolean showTip) {
                // "#" is the first letter on the bar and stands for the top of the list, where the
                // common entries sit.
                if ("#".equals(value)) {
                    listView.setSelection(0);
                    return;
                }
                // Jump to the first area code in the full list whose initial matches the selected letter
                for (AccountInfo areaCode : areaCodes) {
                    // Only type 2 entries from the sorted full list are searched, so a letter
                    // never lands on a common entry that shares its initial.
                    if (areaCode.type != 2) {
                        continue;
                    }
                    if (TextUtils.isEmpty(value) || TextUtils.isEmpty(areaCode.pinyin)) {
                        continue;
                    }
                    // Compares the first character exactly, so the match is case-sensitive and
                    // entries with an empty pinyin were already skipped.
                    if (value.equals(areaCode.pinyin.substring(0, 1))) {
                        int pos = areaCodes.indexOf(areaCode);
                        // Offsets the data position by the bar index; for example, a first match
                        // at position 12 for the letter at bar index 3 selects row 15.
                        listView.setSelection(pos + index);
                        return;
                    }
                }
            }
        });
    }

    private void applyTheme() {
        // Each config level may be absent; any missing level leaves the layout's default colors.
        if (config == null) {
            return;
        }
        PageConfig pageConfig = config.pageConfig;
        if (pageConfig == null) {
            return;
        }
        ColorConfig colorConfig = pageConfig.colorConfig;
        if (colorConfig == null) {
            return;
        }
        rootView.setBackgroundColor(colorConfig.pageBackgroundColor);
        titleView.setTextColor(colorConfig.mainTextColor);
        letterSideBar.setTextColor(colorConfig.clickableTextColor);
        letterSideBar.setSelectedTextColor(colorConfig.primaryColor);
    }

    // Prefer the area codes configured at runtime, falling back to the bundled asset.
    private List<AccountInfo> loadAreaCodes() {
        List<AccountInfo> codes = loadSavedAreaCodes();
        // A saved list that is empty, including one whose JSON failed to parse before any entry
        // was read, falls back to the asset. Each parse resets the side bar letters, so the
        // letters shown come from whichever list is returned.
        if (codes == null || codes.isEmpty()) {
            codes = loadAreaCodesFromAssets();
        }
        return codes;
    }

    private List<AccountInfo> loadSavedAreaCodes() {
        String json = LoginManager.getInstance().areaCodeJson;
        if (!TextUtils.isEmpty(json)) {
            return parseAreaCodes(json);
        }
        return null;
    }

    private List<AccountInfo> loadAreaCodesFromAssets() {
        List<AccountInfo> data = new ArrayList<>();
        InputStreamReader inputStream = null;
        try {
            // Reads with the platform default charset.
            inputStream = new InputStreamReader(getAssets().open("account_x_area_code.json"));
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[1024];
            int len;
            // Copies the asset in 1024-char chunks until read reports end of stream.
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                builder.append(buffer, 0, len);
            }
            data = parseAreaCodes(builder.toString());
        } catch (Exception e) {
            AccountLogger.info("SelectAreaCodeActivity", e.getMessage());
        } finally {
            // Closing happens even after a failure; a failed close is only printed and does not
            // change the returned list.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private List<AccountInfo> parseAreaCodes(String json) {
        // Output order is all common entries in file order, then every full-list entry sorted by
        // pinyin.
        List<AccountInfo> codes = new ArrayList<>();
        // A set so each initial appears once on the side bar however many entries share it.
        Set<String> initials = new HashSet<>();
        try {
            JSONObject object = new JSONObject(json);

            // optJSONArray yields null when the key is missing or not an array, so either section
            // may be absent without an exception.
            JSONArray commonArray = object.optJSONArray("Common");
            if (commonArray != null && commonArray.length() > 0) {
                for (int i = 0; i < commonArray.length(); i++) {
                    JSONObject common = commonArray.optJSONObject(i);
                    AccountInfo item = new AccountInfo();
                    item.name = common.optString("CNName");
                    item.dialCode = common.optString("Num");
                    item.countryId = common.optString("ID");
                    item.pinyin = common.optString("Pinyin");
                    item.type = 1;
                    codes.add(item);
                }
            }

            JSONArray all = object.optJSONArray("All");
            if (all != null && all.length() > 0) {
                List<AccountInfo> allAreaCodes = new ArrayList<>();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject code = all.optJSONObject(i);
                    AccountInfo item = new AccountInfo();
                    item.name = code.optString("CNName");
                    item.dialCode = code.optString("Num");
                    item.countryId = code.optString("ID");
                    item.pinyin = code.optString("Pinyin");
                    item.type = 2;
                    allAreaCodes.add(item);

                    // Entries with empty pinyin still go in the list but add no letter to the side
                    // bar.
                    if (!TextUtils.isEmpty(item.pinyin)) {
                        String initial = item.pinyin.substring(0, 1);
                        initials.add(initial);
                    }
                }

                Collections.sort(allAreaCodes, new Comparator<AccountInfo>() {
                    @Override
                    public int compare(AccountInfo o1, AccountInfo o2) {
                        // Plain String order, so uppercase initials sort before lowercase ones and
                        // the order matches the sorted initials list below.
                        return o1.pinyin.compareTo(o2.pinyin);
                    }
                });

                codes.addAll(allAreaCodes);
            }
        } catch (Exception e) {
            // On any exception parsing stops, but the entries and initials gathered so far are
            // still used.
            AccountLogger.debug("SelectAreaCodeActivity", e.getMessage());
        }
        if (letterSideBar != null) {
            List<String> initialList = new ArrayList<>(initials);
            Collections.sort(initialList);
            // Initials sort alphabetically and "#" is put first, e.g. {"Z","A","M"} becomes
            // ["#","A","M","Z"].
            initialList.add(0, "#");
            letterSideBar.setLetters(initialList);
        }
        return codes;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Each lifecycle override reports to the Helios hook first, then brackets the super call
        // with ActivityAgent trace start (true) and end (false) marks.
        HeliosActivityUtils.onActivityCreated(this, bundle);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.SelectAreaCodeActivity", "onCreate", true);
        super.onCreate(bundle);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.SelectAreaCodeActivity", "onCreate", false);
    }

    @Override
    protected void onDestroy() {
        // Pause, stop and destroy report to the Helios hook before calling super and add no trace
        // marks.
        HeliosActivityUtils.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        HeliosActivityUtils.onActivityPaused(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        HeliosActivityUtils.onActivityResumed(this);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.SelectAreaCodeActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.SelectAreaCodeActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        HeliosActivityUtils.onActivityStarted(this);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.SelectAreaCodeActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.SelectAreaCodeActivity", "onStart", false);
    }

    @Override
    protected void onStop() {
        HeliosActivityUtils.onActivityStopped(this);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the start mark is recorded for focus changes.
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.SelectAreaCodeActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
