/*
 * Drives a five-level cascading region chooser (province, city, district, street, village) over
 * views found in a supplied root layout. Tapping a level's row reads the code stored as the tag on
 * the parent level's TextView. It queries the repository for that code's children and shows that
 * level's wheel. Choosing a wheel entry writes the entry's text and code into the level's
 * TextView, and clears the lower levels when the code changes. These tags are the shared state:
 * each row's click needs its parent tag set, and callers read results back through the getters or
 * preset codes with setSelectedRegion.
 */
package com.belvalin.hs.g.cn.patient.module.home.puerpera;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.DictAreaRepository;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.radiogroup.SimpleCodeValueItem;
import com.belvalin.hs.g.fdm.common.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class AddressPicker implements View.OnClickListener {
    private View rootView;
    private Context context;

    private LinearLayout provinceLayout, cityLayout, areaLayout, streetLayout, villageLayout;

    private TextView provinceText, cityText, districtText, townText, villageText, detailedAddressText;

    private DictAreaRepository repository;

    /**
     * The context must be an Activity, because initViews casts it when building the wheels; the
     * province list is queried synchronously during construction.
     */
    public AddressPicker(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        initViews();
    }

    /**
     * The selection listeners read these lists by index, so each must hold the same items, in the
     * same order, as the wheel currently shown for that level.
     */
    private List<SimpleCodeValueItem> provinceItems = new ArrayList<>();
    private List<SimpleCodeValueItem> cityItems = new ArrayList<>();
    private List<SimpleCodeValueItem> areaItems = new ArrayList<>();
    private List<SimpleCodeValueItem> streetItems = new ArrayList<>();
    private List<SimpleCodeValueItem> villageItems = new ArrayList<>();


    private WheelView provincePicker, cityPicker, areaPicker, streetPicker, villagePicker;

    /**
     * Binds the views, creates one wheel per level, wires the listeners, then fills only the
     * province wheel; lower wheels get their items later from loadOptions.
     */
    private void initViews() {

        provinceLayout = (LinearLayout) rootView.findViewById(R.id.ll_province);
        cityLayout = (LinearLayout) rootView.findViewById(R.id.ll_city);
        areaLayout = (LinearLayout) rootView.findViewById(R.id.ll_area);
        streetLayout = (LinearLayout) rootView.findViewById(R.id.ll_street);
        villageLayout = (LinearLayout) rootView.findViewById(R.id.ll_village);
        provinceText = (TextView) rootView.findViewById(R.id.tv_province);
        cityText = (TextView) rootView.findViewById(R.id.tv_city);
        districtText = (TextView) rootView.findViewById(R.id.tv_district);
        townText = (TextView) rootView.findViewById(R.id.et_town);
        villageText = (TextView) rootView.findViewById(R.id.et_country);
        detailedAddressText = (TextView) rootView.findViewById(R.id.et_detailed_address);
        provincePicker = new WheelView<>((Activity) context);
        cityPicker = new WheelView<>((Activity) context);
        areaPicker = new WheelView<>((Activity) context);
        streetPicker = new WheelView<>((Activity) context);
        villagePicker = new WheelView<>((Activity) context);
        // The listeners use the repository only inside callbacks, which fire after construction
        // has assigned it below.
        initListeners();
        repository = new DictAreaRepository();
        // The province level is the set of children of the fixed root code passed here.
        provinceItems = repository.queryAreas("000000000000");
        provincePicker.setItems((ArrayList<SimpleCodeValueItem>) provinceItems);
        provincePicker.setCyclic(false);
    }

    /**
     * Refills the given level list from the children of parentCode and shows the wheel. "-1" marks
     * the province case: its items were loaded at construction, so the province wheel is just
     * shown. An empty parent code means the parent level has no selection, so the first message is
     * toasted. No children found toasts the second message and leaves the wheel hidden.
     */
    private void loadOptions(String parentCode, String positionNullMessage,
                             String dataNullMessage, List<SimpleCodeValueItem> list, WheelView wheelView) {
        if ("-1".equals(parentCode)) {
            if (wheelView != null) {
                wheelView.setCyclic(false);
                provincePicker.show();
            }
            return;
        }
        if (TextUtils.isEmpty(parentCode)) {
            // 上级区划为空，提示选择上级区划
            DialogUtils.showToast(context, positionNullMessage);
            return;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        // Clearing and refilling in place keeps the field reference that the listener indexes
        // into, so an index from the wheel maps to the item it displays.
        list.clear();
        List<SimpleCodeValueItem> items = repository.queryAreas(parentCode);
        if (items != null) {
            list.addAll(items);
        }
        if (list.isEmpty()) {
            // 没有查到数据，提示无可选项
            DialogUtils.showToast(context, dataNullMessage);
        } else {
            // 查询到数据，显示选择框
            if (wheelView != null) {
                wheelView.setItems((ArrayList<SimpleCodeValueItem>) list);
                wheelView.setCyclic(false);
                wheelView.show();
            }
        }
    }

    private void initListeners() {
        // Each listener follows the same rule: if the new code is empty or differs from the code
        // already in this level's tag, every lower level is emptied, because it was chosen under
        // the old parent. Example: with province tag "A", picking "A" again keeps city and below;
        // picking "B" clears city, district, street and village.
        provincePicker.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, int option2, int option3) {
                String code = provinceItems.get(index).getCode();
                if (TextUtils.isEmpty(code) || !code.equals(provinceText.getTag())) {
                    clearText(cityText);
                    clearText(districtText);
                    clearText(townText);
                    clearText(villageText);
                }
                provinceText.setText(provinceItems.get(index).getText());
                provinceText.setTag(code);
            }
        });
        cityPicker.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, int option2, int option3) {
                String code = cityItems.get(index).getCode();
                if (TextUtils.isEmpty(code) || !code.equals(cityText.getTag())) {
                    clearText(districtText);
                    clearText(townText);
                    clearText(villageText);
                }
                cityText.setText(cityItems.get(index).getText());
                cityText.setTag(code);
            }
        });

        areaPicker.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, int option2, int option3) {
                String code = areaItems.get(index).getCode();
                if (TextUtils.isEmpty(code) || !code.equals(districtText.getTag())) {
                    clearText(townText);
                    clearText(villageText);
                }
                districtText.setText(areaItems.get(index).getText());
                districtText.setTag(code);
                // The district's children are queried at once, only to decide whether the street
                // and village rows can be tapped; with none, both rows are disabled and a toast
                // asks the user to type the street by hand.
                List<SimpleCodeValueItem> list = repository.queryAreas(code);
                if (list == null || list.isEmpty()) {
                    DialogUtils.showToast(context, "该区县暂无街道，请手动输入");
                }
                streetLayout.setEnabled(list != null && !list.isEmpty());
                villageLayout.setEnabled(!(list == null || list.isEmpty()));
            }
        });

        streetPicker.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, int option2, int option3) {
                String code = streetItems.get(index).getCode();
                if (TextUtils.isEmpty(code) || !code.equals(townText.getTag())) {
                    clearText(villageText);
                }
                townText.setText(streetItems.get(index).getText());
                townText.setTag(code);
            }
        });

        // Village is the lowest level, so nothing below it needs clearing.
        villagePicker.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, int option2, int option3) {
                String code = villageItems.get(index).getCode();
                villageText.setText(villageItems.get(index).getText());
                villageText.setTag(code);
            }
        });

        // One onClick handles all five rows, dispatching on the view id.
        provinceLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        streetLayout.setOnClickListener(this);
        villageLayout.setOnClickListener(this);
    }

    /**
     * Indexes 0 to 5 map to province, city, district, street, village and detailed address,
     * returning the code held in that view's tag. Any other index returns null, and a level
     * emptied by clearText also returns null because its tag was dropped.
     */
    public String getSelectedCode(int select) {
        switch (select) {
            case 0:
                return (String) provinceText.getTag();
            case 1:
                return (String) cityText.getTag();
            case 2:
                return (String) districtText.getTag();
            case 3:
                return (String) townText.getTag();
            case 4:
                return (String) villageText.getTag();
            case 5:
                return (String) detailedAddressText.getTag();
            default:
                return null;
        }
    }

    /**
     * Resolves names back to codes level by level: each name is matched against the children of
     * the code found one level up. A level is therefore resolved only when every level above it
     * matched. Only tags are set; the displayed text is left unchanged. If several children share
     * a name, the last match wins because the loops never stop early.
     */
    public void setSelectedRegion(String province, String city, String district, String street, String village) {
        String provinceCode = "";
        String cityCode = "";
        String districtCode = "";
        String streetCode = "";
        String villageCode = "";
        if (!TextUtils.isEmpty(province)) {
            provinceItems = repository.queryAreas("000000000000");
            for (SimpleCodeValueItem provinceItem : provinceItems) {
                if (province.equals(provinceItem.getText())) {
                    provinceCode = provinceItem.getCode();
                    provinceText.setTag(provinceCode);
                }
            }
        }
        // An empty provinceCode means the province name was missing or unmatched, so this level
        // and every lower one are skipped.
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(provinceCode)) {
            cityItems = repository.queryAreas(provinceCode);
            for (SimpleCodeValueItem cityItem : cityItems) {
                if (city.equals(cityItem.getText())) {
                    cityCode = cityItem.getCode();
                    cityText.setTag(cityCode);
                }
            }
        }
        if (!TextUtils.isEmpty(district) && !TextUtils.isEmpty(cityCode)) {
            areaItems  = repository.queryAreas(cityCode);
            for (SimpleCodeValueItem areaItem : areaItems) {
                if (district.equals(areaItem.getText())) {
                    districtCode = areaItem.getCode();
                    districtText.setTag(districtCode);
                }
            }
        }
        if (!TextUtils.isEmpty(street) && !TextUtils.isEmpty(districtCode)) {
            streetItems  = repository.queryAreas(districtCode);
            for (SimpleCodeValueItem streetItem : streetItems) {
                if (street.equals(streetItem.getText())) {
                    streetCode = streetItem.getCode();
                    townText.setTag(streetCode);
                }
            }
        }
        if (!TextUtils.isEmpty(village) && !TextUtils.isEmpty(streetCode)) {
            villageItems  = repository.queryAreas(streetCode);
            for (SimpleCodeValueItem villageItem : villageItems) {
                if (village.equals(villageItem.getText())) {
                    villageCode = villageItem.getCode();
                    villageText.setTag(villageCode);
                }
            }
        }
    }

    /**
     * Uses the same index mapping as getSelectedCode but returns the trimmed displayed text; a
     * cleared level yields an empty string.
     */
    public String getSelectedName(int select) {
        switch (select) {
            case 0:
                return provinceText.getText().toString().trim();
            case 1:
                return cityText.getText().toString().trim();
            case 2:
                return districtText.getText().toString().trim();
            case 3:
                return townText.getText().toString().trim();
            case 4:
                return villageText.getText().toString().trim();
            case 5:
                return detailedAddressText.getText().toString().trim();
            default:
                return null;
        }
    }

    /**
     * Emptying the tag as well as the text makes the next lower row's click see no parent code, so
     * it shows its "select the parent first" message.
     */
    private void clearText(TextView text) {
        text.setText("");
        text.setTag(null);
    }

    @Override
    public void onClick(View v) {
        // Each row passes its parent's code along with the messages for a missing parent and for
        // no children; province uses "-1" because it has no parent.
        switch (v.getId()) {
            case R.id.ll_province:
                loadOptions("-1", null, null, provinceItems, provincePicker);
                break;
            case R.id.ll_city:
                loadOptions((String) provinceText.getTag(), "请先选择省", "该省暂无市", cityItems, cityPicker);
                break;
            case R.id.ll_area:
                loadOptions((String) cityText.getTag(), "请先选择市", "该市暂无区县", areaItems, areaPicker);
                break;
            case R.id.ll_street:
                loadOptions((String) districtText.getTag(), "请先选择县/区", "该区县暂无街道", streetItems, streetPicker);
                break;
            case R.id.ll_village:
                loadOptions((String) townText.getTag(), "请先选择街道", "该街道暂无居委", villageItems, villagePicker);
                break;
        }
    }
}
