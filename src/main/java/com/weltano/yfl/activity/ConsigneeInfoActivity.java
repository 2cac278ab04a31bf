/*
 * Lets the logged-in user view and edit one consignee (delivery) address: name, phone,
 * province/city/district region, street address and zip code. onCreate builds the form and a
 * CityPicker, then loadData fetches the saved address and fills both the widgets and a snapshot of
 * the loaded values. onBackPressed compares the widgets against that snapshot to decide whether to
 * ask before leaving. The commit menu item validates the form and calls postData, which sends the
 * edit and closes the screen with RESULT_OK when the server reports code 1.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.ConsigneeInfoEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.EmojiFilter;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.FormatUtils;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.view.CityPicker;

import java.util.HashMap;

public class ConsigneeInfoActivity extends BaseActivity {
    private EditText etName;
    private EditText etMobile;

    private TextView tvArea;
    private EditText etAddress;
    private EditText etZipCode;

    private CityPicker mCityPicker;
    /**
     * Region parts that postData actually sends; set by the picker's positive button or by
     * loadData, while tvArea only displays their joined text.
     */
    private String mProvince;
    private String mCity;
    private String mDistrict;
    /**
     * Snapshot of the values as loaded from the server, all empty until a load succeeds;
     * onBackPressed compares the widgets against these, so each must equal exactly what loadData
     * put into its widget.
     */
    private String name = "";
    private String mobile = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String area = "";
    private String address = "";
    private String zipcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolBar().inflateMenu(R.menu.consignee_info);
        setContentView(R.layout.activity_consignee_info);

        etName = (EditText) findViewById(R.id.et_consignee_info_name);
        etMobile = (EditText) findViewById(R.id.et_consignee_info_phone);
        tvArea = (TextView) findViewById(R.id.tv_consignee_info_area);
        etAddress = (EditText) findViewById(R.id.et_consignee_info_address);
        etZipCode = (EditText) findViewById(R.id.et_consignee_info_zipcode);

        EmojiFilter.set(etName);
        EmojiFilter.set(etMobile);
        EmojiFilter.set(etAddress);
        EmojiFilter.set(etZipCode);

        // The listener reads mCityPicker when the click happens, so creating the picker a few
        // lines later in onCreate is enough.
        tvArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCityPicker.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
            }
        });

        mCityPicker = new CityPicker(this);
        mCityPicker.setPositiveListener(new CityPicker.OnClickListener() {
            @Override
            public void onClick(CityPicker picker, View v) {
                mProvince = picker.getProvince();
                mCity = picker.getCity();
                mDistrict = picker.getDistrict();

                // Builds the display text, e.g. parts A, B, C become "A-B-C"; this local shadows
                // the area field, so the snapshot is untouched and the back check then sees the
                // change.
                String area = TextUtils.join("-", new String[]{mProvince, mCity, mDistrict});
                tvArea.setText(area);
            }
        });

        loadData();
    }

    /**
     * Posts the user id and expects an array of addresses, of which only the first is used; the
     * progress dialog is shown while networking and dismissed in onFinish.
     */
    private void loadData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", getAppContext().getLoginUserId());

        StringRequest request = new StringRequest("http://api.server.example/mall/useraddress",
                params, new Netroid.ResponseListener<ConsigneeInfoEntity>() {
            @Override
            public void onNetworking() {
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(ConsigneeInfoEntity[] response) {
                // With no address on the server the form stays blank and every snapshot field
                // stays empty, so leaving an untouched form needs no confirmation.
                if (ArrayUtils.isEmpty(response)) return;

                ConsigneeInfoEntity entity = response[0];
                // Each field is trimmed before it is stored, so the snapshot and the widget text
                // hold the same value and the back check starts out equal.
                if (entity.getReceivename() != null) {
                    name = entity.getReceivename().trim();
                    etName.setText(name);
                }

                if (entity.getTel() != null) {
                    mobile = entity.getTel().trim();
                    etMobile.setText(mobile);
                }

                if (entity.getDetailaddress() != null) {
                    address = entity.getDetailaddress().trim();
                    etAddress.setText(address);
                }

                if(entity.getZipcode() != null){
                    zipcode = entity.getZipcode().trim();
                    etZipCode.setText(zipcode);
                }
                // The region parts update both the snapshot and the values that will be submitted,
                // but nothing is displayed until the check below passes.
                if (entity.getProvince() != null) {
                    province = entity.getProvince().trim();
                    mProvince = province;
                }

                if (entity.getCity() != null) {
                    city = entity.getCity().trim();
                    mCity = city;
                }

                if (entity.getArea() != null) {
                    district = entity.getArea().trim();
                    mDistrict = district;
                }

                // The region text is shown, and area recorded, only when all three parts are
                // non-empty; otherwise tvArea and area both stay empty and still match.
                if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)) {
                    area = TextUtils.join("-", new String[]{province, city, district});
                    tvArea.setText(area);
                }
            }

            @Override
            public void onError(NetroidError error) {
                // Only a missing connection gets a response (the network settings dialog); any
                // other error leaves the form as it is.
                if (!Network.isAvailable(ConsigneeInfoActivity.this)) {
                    NetworkSettingDialog.show(ConsigneeInfoActivity.this);
                }
            }
        });

        Netroid.add(request);
    }


    /**
     * Sends the whole address in one request; onMenuItemClick passes trimmed, validated values,
     * while the region comes from mProvince, mCity and mDistrict rather than from tvArea.
     */
    private void postData(final String name, String mobile, String province,
                          String city, String district, String address,String zipcode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("receivename", name);
        params.put("tel", mobile);
        params.put("province", province);
        params.put("city", city);
        params.put("area", district);
        params.put("detailaddress", address);
        params.put("zipcode",zipcode);
        StringRequest request = new StringRequest("http://api.server.example/mall/editaddress", params,
                new Netroid.ResponseListener<Void>() {
                    @Override
                    public void onNetworking() {
                        showDialog();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(Void[] response) {
                        // A response code of 1 means the edit was saved; RESULT_OK tells the
                        // calling screen to refresh before this one finishes.
                        if (getCode() == 1) {
                            showToast("编辑成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast("编辑失败");
                        }
                    }
                });

        Netroid.add(request);
    }

    @Override
    public void onBackPressed() {
        // Leaves at once only when all five shown values equal the loaded snapshot; any edit,
        // including a new region choice, opens the discard dialog instead.
        if (etName.getText().toString().equals(name)
                && etMobile.getText().toString().equals(mobile)
                && tvArea.getText().toString().equals(area)
                && etAddress.getText().toString().equals(address)
                &&etZipCode.getText().toString().equals(zipcode)) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        new MaterialDialog(this)
                .setMessage(R.string.whether_to_give_up_this_editor)
                .setPositiveButton(R.string.ensure, new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(MaterialDialog dialog, View v) {
                        dialog.dismiss();
                        // Calls the superclass finish directly, so the discard choice closes the
                        // screen without running onBackPressed's comparison again.
                        ConsigneeInfoActivity.super.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(MaterialDialog dialog, View v) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Checks run in order (name, phone presence, phone format, region, street address); the
        // first failure shows a toast and returns true so the click is consumed and nothing is
        // posted.
        if (item.getItemId() == R.id.item_consignee_info_commit) {
            String name = etName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showToast("收货人名字不能为空");
                return true;
            }

            String mobile = etMobile.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                showToast("联系方式不能为空");
                return true;
            } else if (!FormatUtils.checkPhoneNumber(mobile)) {
                showToast(R.string.phone_number_format_error);
                return true;
            }

            String area = tvArea.getText().toString().trim();
            if (TextUtils.isEmpty(area)) {
                showToast("请选择地区");
                return true;
            }

            String address = etAddress.getText().toString().trim();
            if (TextUtils.isEmpty(address)) {
                showToast("请输入详细地址");
                return true;
            }
            // The zip code is not validated and may be sent empty.
            String zipcode = etZipCode.getText().toString().trim();

            postData(name, mobile, mProvince, mCity, mDistrict, address,zipcode);
            return true;
        }

        return super.onMenuItemClick(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker is released after the superclass has finished its own teardown.
        mCityPicker.release();
    }
}
