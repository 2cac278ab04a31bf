/*
 * Shows the app version and fetches contact details from the server, caching the response for a
 * day. The first returned entity fills the contact texts, and its QR string is turned into a
 * bitmap on a background task that sets it on the image view. A progress dialog covers the
 * request, and a failed request offers network settings only when there is no connection.
 */
package com.weltano.yfl.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.weltano.yfl.R;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.AboutEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.Network;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AboutActivity extends BaseActivity {

    ImageView ivQrcode;
    TextView tvVersion;
    TextView tvQQ;
    TextView tvQQGroup;
    TextView tvWebsite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ivQrcode = (ImageView) findViewById(R.id.iv_about_qrcode);
        tvVersion = (TextView) findViewById(R.id.tv_about_version);
        tvQQ = (TextView) findViewById(R.id.tv_about_contact_way_qq);
        tvQQGroup = (TextView) findViewById(R.id.tv_about_contact_way_qqgroup);
        tvWebsite = (TextView) findViewById(R.id.tv_about_contact_website);

        // The version shown is a fixed literal and is not read from the package.
        tvVersion.setText("1.4.5");
        requestDatas();
    }

    private void requestDatas() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The request always sends user id 0, so it does not depend on who is logged in.
        params.put("userid", String.valueOf(0));

        StringRequest request = new StringRequest("http://new.rewards-server.example/account/about", params,
                new Netroid.ResponseListener<AboutEntity>() {

                    @Override
                    public void onNetworking() {
                        super.onNetworking();
                        showDialog();
                    }

                    @Override
                    public void onSuccess(AboutEntity[] response) {
                        // Only the first entity is used. An empty or null array leaves the texts
                        // and image unchanged.
                        if (!ArrayUtils.isEmpty(response)) {
                            AboutEntity entity = response[0];
                            tvQQ.setText(getString(R.string.default_contact_qq, entity.getQq()));
                            tvQQGroup.setText(getString(R.string.default_contact_qq_group, entity.getQqgroup()));
                            tvWebsite.setText(getString(R.string.default_contact_website, entity.getUrl()));
                            // The QR task is started only for a non-empty QR string, so no bitmap
                            // work runs otherwise.
                            if (!TextUtils.isEmpty(entity.getQrcode())) {
                                new CreateQRCodeTask().execute(entity.getQrcode());
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }

                    // Any other error is silent. The dialog appears only when the network is
                    // unavailable, not for server failures.
                    @Override
                    public void onError(NetroidError error) {
                        if (!Network.isAvailable(AboutActivity.this)) {
                            NetworkSettingDialog.show(AboutActivity.this);
                        }
                    }

                });
        // A cached response up to one day old can serve this request.
        request.setCacheExpireTime(TimeUnit.DAYS, 1);
        Netroid.add(request);
    }

    /**
     * Encodes a string into a 1000x1000 QR bitmap off the main thread. It returns null for missing
     * input or an encoding failure, and the image then keeps its current content.
     */
    class CreateQRCodeTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            if (!ArrayUtils.isEmpty(params)) {
                if (!TextUtils.isEmpty(params[0])) {
                    QRCodeWriter writer = new QRCodeWriter();
                    try {
                        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                        // Level H is the highest QR error-correction level, so more of the code
                        // can be damaged or covered and still scan.
                        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

                        BitMatrix matrix = writer.encode(params[0], BarcodeFormat.QR_CODE, 100, 100, hints);
                        // Each module of the 100x100 matrix becomes a 10x10 pixel block.
                        int width = 1000;
                        int height = 1000;
                        int[] pixels = new int[width * height];
                        for (int y = 0; y < height; y++) {
                            for (int x = 0; x < width; x++) {
                                // Row-major indexing: pixel x=25, y=37 reads module (2, 3) and is
                                // stored at index 37*1000+25 = 37025.
                                if (matrix.get(x / 10, y / 10)) {
                                    pixels[(y * width + x)] = 0xff000000;
                                } else {
                                    // Empty modules are fully transparent rather than white, so
                                    // the view's background shows through.
                                    pixels[(y * width + x)] = 0x00000000;
                                }
                            }
                        }
                        // The pixel array and the bitmap each take about 4 MB, because a million
                        // pixels at four bytes each is about 4 MB.
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                        return bitmap;
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result skips the update, so a failed encode does not clear the image.
            if (result != null) {
                ivQrcode.setImageBitmap(result);
            }
        }
    }
}
