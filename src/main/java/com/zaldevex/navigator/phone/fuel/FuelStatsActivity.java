/*
 * Hosts four statistics tabs, each a fragment shown in one container, plus a settings bar where
 * the user picks a fuel type on a spinner and edits its price. Tapping a tab detaches the current
 * fragment and attaches the chosen one, creating it on first use, with tags used to find fragments
 * already added. The price is saved to the "fuel_price" preference as position, '#', then the
 * typed text. The single registered OnPriceChangeListener, which is the FuelCostFragment once
 * created, is then told to redraw. On start, the saved entry restores the spinner position and the
 * price field.
 */
package com.zaldevex.navigator.phone.fuel;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldevex.navigator.phone.BaseActivity;
import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;

/**
 * 月耗油统计信息.
 */
public class FuelStatsActivity extends BaseActivity {
    /**
     * Index of the visible tab; starts at 0 because onCreate shows fragment 0.
     */
    private int selectedIdx = 0;
    private ImageView returnImg;
    private TextView titleTxt;
    private Button settingBtn;
    private View settingView;
    private Spinner spinner;
    private EditText priceEdit;
    private Button finishedBtn;
    
    /**
     * Unselected background for each tab, indexed like tabTxtViews and fragmentTags.
     */
    private int tvBgResIds[] = new int[] {
            R.drawable.tab_1,
            R.drawable.tab_2,
            R.drawable.tab_3,
            R.drawable.tab_4
    };
    /**
     * Index 0 is the text colour of unselected tabs, index 1 that of the selected tab.
     */
    private int tvColors[] = new int[] {
            Color.WHITE,
            0xFF27B19E
    };
    /**
     * Has four slots; initView fills it from the tab container's children, so the layout must not
     * hold more than four.
     */
    private TextView tabTxtViews[] = new TextView[4];
    
    /**
     * Tags by tab index; findFragmentByTag uses them to find fragments already added, so each must
     * stay unique.
     */
    private String fragmentTags[] = new String[] {
            "Data",
            "Mileage",
            "Fuel",
            "Cost"
    };
    

    /**
     * Default price per spinner position; setPriceEditTxt indexes it directly, so the spinner must
     * have no more than three items.
     */
    private float defFulePrices[] = {
            7.1f, 7.64f, 8.28f
    };
    /**
     * Last saved spinner position and price; -1 means nothing was saved or the saved entry failed
     * to parse.
     */
    private int posDef = -1;
    private float priceDef = -1;
    
    /**
     * Holds a single listener: each call to addPriceChangeListener replaces the one before.
     */
    private OnPriceChangeListener onPriceChangeListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_stats);
        initView();
        // Passing 0 for both indices takes showFragment's first-add path, which adds the first
        // tab's fragment instead of swapping.
        showFragment(0, 0);
    }

    @Override
    public void initView() {
        returnImg = (ImageView) findViewById(R.id.btn_left);
        returnImg.setOnClickListener(this);
        
        titleTxt = (TextView) findViewById(R.id.txt_title);
        titleTxt.setText(R.string.fuel_statistics);
        
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        LinearLayout tabContainer = (LinearLayout) findViewById(R.id.title_tabs);
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            tabTxtViews[i] = (TextView) tabContainer.getChildAt(i);
            tabTxtViews[i].setOnClickListener(tabOnClickListener);
        }
        settingView = findViewById(R.id.setting_bar);
        settingBtn = (Button) findViewById(R.id.txt_right);
        settingBtn.setVisibility(View.VISIBLE);
        settingBtn.setText("设置");
        settingBtn.setOnClickListener(this);
        
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(onItemSelectedListener);
        
        priceEdit = (EditText) findViewById(R.id.edit_price);
        
        finishedBtn = (Button) findViewById(R.id.edit_done);
        finishedBtn.setOnClickListener(this);
        
        // stored as "<spinner position>#<price>"
        String priceFmtStr = SharedPreferencesMgr.getStringValue(FuelStatsActivity.this, "fuel_price", "");
        if (!TextUtils.isEmpty(priceFmtStr)) {
            System.out.println("@@@ FuelPrice @@@@@@ >>>>>> " + priceFmtStr);
            try {
                // Expects one character of position, a separator, then the price; e.g. "2#8.28"
                // gives position 2 and price 8.28.
                int pos = Integer.parseInt(priceFmtStr.substring(0, 1));
                float price = Float.parseFloat(priceFmtStr.substring(2));
                // posDef and priceDef are set before setSelection, so setPriceEditTxt, reached
                // through onItemSelectedListener, shows the saved price for that position rather
                // than its default.
                posDef = pos;
                priceDef = price;
                spinner.setSelection(pos);
                priceEdit.setText(price + "");
            } catch (NumberFormatException e) {
                // Both fields are assigned only after both parses succeed, so on failure posDef
                // stays -1 and the spinner is not moved.
                e.printStackTrace();
            }
        } else {
            // With nothing saved, position 1 is selected, whose default 7.64 matches the fallback
            // price in FuelCostFragment.
            spinner.setSelection(1);
        }
    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            // Every spinner change rewrites the price field; nothing is stored until the done
            // button is pressed.
            setPriceEditTxt(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };
    private View.OnClickListener tabOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Finds the tapped tab by identity among tabTxtViews and switches to its index.
            for (int i = 0; i < tabTxtViews.length; i++) {
                if (v == tabTxtViews[i]) {
                    showTabAt(i);
                    break;
                }
            }
        }
        
    };
    @Override
    public void handleOnClick(View v) {
        switch(v.getId()) {
        case R.id.btn_left: 
            finish();
            break;
        case R.id.txt_right:
            if (settingView.getVisibility() == View.GONE) {
                showSettingView(true);
            } else {
                showSettingView(false);
            }
            break;
        case R.id.edit_done:
            showSettingView(false);
            saveUserSettings();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open settings bar first and leaves the activity open.
        if (settingView.getVisibility() == View.VISIBLE) {
            showSettingView(false);
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * An empty price field saves nothing and notifies no one. The raw text is stored, so an
     * unparsable price is still saved; priceDef then keeps its old value and
     * FuelCostFragment.getFuelPrice falls back to 7.64. E.g. position 0 with "7.3" stores "0#7.3".
     */
    public void saveUserSettings() {
        String price = priceEdit.getText().toString();
        if (!TextUtils.isEmpty(price)) {
            int pos = spinner.getSelectedItemPosition();
            String value = pos + "#" + price;
            System.out.println("FuelPrice @@@@@@ >>>>>> " + value);
            SharedPreferencesMgr.saveStringValue(FuelStatsActivity.this, "fuel_price", value);
            posDef = pos;
            try {
                priceDef = Float.parseFloat(price);
            } catch(NumberFormatException e) {
                e.printStackTrace();
            }
            // Lets FuelCostFragment redraw its cached month with the new price; does nothing if
            // the cost tab has never been opened.
            notifyPriceChangeListener();
        }
    }
    
    public void showSettingView(boolean isShow) {
        if (isShow) {
            settingView.setVisibility(View.VISIBLE);
        } else {
            settingView.setVisibility(View.GONE);
        }
    }
    
    /**
     * The tab at curIdx goes back to its drawable and white text; the tab at selIdx gets a
     * transparent background and the accent colour.
     */
    public void changeTabBackground(int curIdx, int selIdx) {
        tabTxtViews[curIdx].setBackgroundResource(tvBgResIds[curIdx]);
        tabTxtViews[curIdx].setTextColor(tvColors[0]);
        tabTxtViews[selIdx].setBackgroundColor(Color.TRANSPARENT);
        tabTxtViews[selIdx].setTextColor(tvColors[1]);
    }
    
    private FragmentManager getFragmentMgr() {
        return getFragmentManager();
    }
    
    private FragmentTransaction getFragmentTransaction() {
        return getFragmentMgr().beginTransaction();
    }
    
    private void showFragment(int curIdx, int selIdx) {
        FragmentTransaction ft = getFragmentTransaction();
        Fragment curFragment;
        // Both indices are 0 only on the call from onCreate. A detached fragment stays in the
        // manager without its view, so returning to a tab attaches the same instance instead of
        // building a new one.
        if (curIdx == selIdx && selIdx == 0) {
            curFragment = getFragmentInstance(selIdx);
            ft.add(R.id.fragment_container, curFragment, fragmentTags[0]);
        } else {
            curFragment = findFragmentByTag(curIdx);
            if (curFragment != null) {
                ft.detach(curFragment);
            }
            Fragment selFragment = findFragmentByTag(selIdx);
            if (selFragment != null) {
                ft.attach(selFragment);
            } else {
                selFragment = getFragmentInstance(selIdx);
                ft.add(R.id.fragment_container,  selFragment, fragmentTags[selIdx]);
            }
        }
        ft.commit();
    }

    private Fragment getFragmentInstance(int idx) {
        Fragment fragment = null;
        switch(idx) {
        case 0:
            fragment = new DriveDataFragment();
            break;
        case 1:
            fragment = new MileageFragment();
            break;
        case 2: 
            fragment = new FuelFragment();
            break;
        case 3:
            fragment = new FuelCostFragment();
            // The cost fragment is the only one registered for price changes, and only at the
            // moment it is first created here.
            addPriceChangeListener((FuelCostFragment) fragment);
            break;
        // An index outside 0 to 3 returns null.
        default:
            break;
        }
        return fragment;
    }
    private Fragment findFragmentByTag(int idx) {
        return getFragmentMgr().findFragmentByTag(fragmentTags[idx]);
    }
    
    public void showTabAt(int idx) {
        // Taps on the tab already shown are ignored; selectedIdx is updated only after
        // showFragment has used the old value to detach the previous fragment.
        if (selectedIdx != idx) {
            changeTabBackground(selectedIdx, idx);
            showFragment(selectedIdx, idx);
            selectedIdx = idx;
        }
    }
    
    /**
     * Shows the saved price only for the saved position; e.g. with "2#9.0" saved, choosing
     * position 0 shows 7.1 and returning to 2 shows 9.0.
     */
    public void setPriceEditTxt(int position) {
        String priceTxt = null;
        if (posDef != -1) {
            if (posDef == position) {
                priceTxt = priceDef + "";
            } else {
                priceTxt = defFulePrices[position] + "";
            }
        } else {
            priceTxt = defFulePrices[position] + "";
        }
        priceEdit.setText(priceTxt);
    }
    
    /**
     * Callback run after the user saves a new fuel price, so a listener can recompute values that
     * depend on it.
     */
    public static interface OnPriceChangeListener {
        public void onPriceChange();
    }
    
    public void addPriceChangeListener(OnPriceChangeListener onPriceChangeListener) {
        this.onPriceChangeListener = onPriceChangeListener;
    }
    
    public void notifyPriceChangeListener() {
        if (onPriceChangeListener != null) {
            onPriceChangeListener.onPriceChange();
        }
    }
}
