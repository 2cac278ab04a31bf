/*
 * Shows one form for either creating or editing a guild activity, chosen by the "title" intent
 * extra, which also becomes the toolbar title. In edit mode EditActivityinfo loads the activity by
 * id and fills the title, content, start and end dates and related game. Taps open date pickers or
 * a game selector whose result arrives in onActivityResult, and the delete icon clears the
 * selected game. onCommitClick validates through checkArgument, checks the date order, extends the
 * dates to full-day timestamps, then calls createActivity or editActivity, each of which is sent
 * only when PostRequestTimer.isValid accepts the request.
 */
package com.weltano.yfl.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.ActivityEntity;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.EmojiFilter;
import com.weltano.yfl.tools.PostRequestTimer;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.view.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CreateActivityActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_activity_name;
    private EditText et_activity_content;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private SimpleDraweeView related_game;
    private ImageView related_game_delete;
    private String title;
    private String content;
    private String starttime;
    private String endtime;
    /**
     * An empty string means no related game; it is sent as-is in the gameid parameter.
     */
    private String gameid = "";
    private String guildID;
    private String id;
    private String toptitle;

    private DatePicker startdatePicker;
    private DatePicker enddatePicker;

    /**
     * Never reassigned, so both date fields start out blank and the dates stay optional unless the
     * user picks one.
     */
    private String initStartDateTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The exact title string also selects the mode: the edit title triggers a load in
        // initview, and onCommitClick creates only for the create title and edits otherwise.
        toptitle = getIntent().getStringExtra("title");
        getToolBar().setTitle(toptitle);
        setContentView(R.layout.activity_create_activity);
        initview();

    }

    private void initview() {
        // Without extras, id and guildID stay null and are put into the requests as null values.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("id");
            guildID = extras.getString("guildid");
        }
        et_activity_name = (EditText) findViewById(R.id.et_activity_name);
        et_activity_content = (EditText) findViewById(R.id.et_activity_content);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        related_game = (SimpleDraweeView) findViewById(R.id.related_game);
        related_game_delete = (ImageView) findViewById(R.id.related_game_delete);

        EmojiFilter.set(et_activity_name);
        EmojiFilter.set(et_activity_content);

        tv_start_time.setText(initStartDateTime);
        tv_end_time.setText(initStartDateTime);

        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);

        related_game.setOnClickListener(this);
        related_game_delete.setOnClickListener(this);

        // Lets the multi-line content field scroll inside a scrolling parent; see the listener
        // below.
        et_activity_content.setOnTouchListener(listener);

        // The delete icon is shown only while a game is selected, both here and in
        // onActivityResult.
        related_game_delete.setVisibility(View.GONE);

        startdatePicker = new DatePicker(this);
        startdatePicker.setPositiveListener(new DatePicker.OnClickListener() {
            @Override
            public void onClick(DatePicker picker, View v) {
                String dateStr = picker.getDateString();
                tv_start_time.setText(dateStr);
            }
        });
        enddatePicker = new DatePicker(this);
        enddatePicker.setPositiveListener(new DatePicker.OnClickListener() {
            @Override
            public void onClick(DatePicker picker, View v) {
                String dateStr = picker.getDateString();
                tv_end_time.setText(dateStr);
            }
        });

        if (toptitle.equals("编辑活动")) {
            EditActivityinfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used for the game selector in onClick; other results are
        // ignored.
        if (resultCode == RESULT_OK
                && requestCode == 1) {
            ArrayList<DownloadEntity> list = (ArrayList<DownloadEntity>) data
                    .getSerializableExtra("data");
            // The selector is opened with maxsize 1, so only the first entry of the returned list
            // is used.
            DownloadEntity entity = list.get(0);
            gameid = String.valueOf(entity.getId());
            related_game.setImageURI(Uri.parse(entity.getLogo()));
            related_game_delete.setVisibility(View.VISIBLE);
            // The game image stops opening the selector while a game is set; the delete icon makes
            // it clickable again.
            related_game.setClickable(false);
        }

    }

    /**
     * Fields are read fresh by checkArgument on every click, so the time suffixes below are added
     * once per submission even when an earlier request failed.
     */
    public void onCommitClick(View v) {
        if (checkArgument()) {
            // checkArgument already rejects a single date, so here either both dates are set or
            // both are empty.
            if (!TextUtils.isEmpty(starttime) && !TextUtils.isEmpty(endtime)) {
                if (parseDate(endtime).before(
                        parseDate(starttime))) {
                    showToast("截止时间不能小于起始时间");
                } else {
                    // The range covers whole days: a start and end on the same day become that day
                    // from 00:00:00 to 23:59:59, which is why an equal start and end passes the
                    // check above.
                    starttime = starttime + " 00:00:00";
                    endtime = endtime + " 23:59:59";
                    if ("创建活动".equals(toptitle)) {
                        createActivity();
                    } else {
                        editActivity();
                    }

                }


            } else {
                // Without dates, empty begindate and enddate values are sent.
                if ("创建活动".equals(toptitle)) {
                    createActivity();
                } else {
                    editActivity();
                }
            }

        }
    }

    /**
     * While the content can still scroll, the parent is stopped from stealing the gesture; on
     * ACTION_UP the parent gets its interception back.
     */
    View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            if (v.getId() == R.id.et_activity_content && canVerticalScroll(et_activity_content)) {
                //内容可滚动时不让父控件拦截触摸事件
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    //释放后就让父控件处理触摸事件
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            // Returning false leaves the touch unconsumed, so the EditText still scrolls, moves
            // the cursor and opens the keyboard.
            return false;
        }
    };

    /**
     * Compares the text layout height with the visible height minus compound padding; for example
     * a layout of 500, a view of 300 and padding of 10 on each side give 500 - 280 = 220, so
     * scrollY 0 returns true because 0 < 219.
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight()
                - editText.getCompoundPaddingTop()
                - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;
        // When the content fits exactly there is nothing to scroll.
        if (scrollDifference == 0) {
            return false;
        }
        // Shorter content gives a negative difference: with a layout of 100 the difference is
        // -180, and scrollY 0 makes both tests false, so the parent keeps the gesture.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }


    @Override
    public void onClick(View v) {
        if (v == tv_start_time) {
            startdatePicker.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
        }
        if (v == tv_end_time) {
            enddatePicker.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
        }
        if (v == related_game) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            bundle.putInt("maxsize", 1);
            startActivityForResult(SelectGameActivity.class, 1, bundle);
        }
        // Resets the game to the empty, unselected state: no image, the add placeholder
        // background, and the image clickable again.
        if (v == related_game_delete) {
            gameid = "";
            related_game.setImageURI(null);
            related_game.setBackgroundResource(R.mipmap.add_pic);
            related_game.setClickable(true);
            related_game_delete.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the trimmed values into the fields the requests read. Title and content are required,
     * and the dates may be both empty or both set; a single date shows which one is missing and
     * returns false.
     */
    private boolean checkArgument() {
        title = et_activity_name.getText().toString().trim();
        content = et_activity_content.getText().toString().trim();
        starttime = tv_start_time.getText().toString().trim();
        endtime = tv_end_time.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            showToast("请输入活动标题");
        } else if (TextUtils.isEmpty(content)) {
            showToast("请输入活动内容");
        } else if (TextUtils.isEmpty(starttime) && !TextUtils.isEmpty(endtime)) {
            showToast("请选择起始时间");
        } else if (!TextUtils.isEmpty(starttime) && TextUtils.isEmpty(endtime)) {
            showToast("请选择截止时间");
        } else return true;
        return false;
    }

    /**
     * Parses "yyyy-MM-dd" only, which is why it runs before the time suffixes are added; on a
     * parse failure it prints the stack trace and returns null.
     */
    private Date parseDate(String data) {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date stringToDate = null;
        try {
            stringToDate = mSimpleDateFormat
                    .parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return stringToDate;
    }

    /**
     * Sends all form fields with the user and guild ids; success needs both getCode() and
     * isSuccess() to be 1, and then RESULT_OK is set before finishing.
     */
    private void createActivity() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("title", title);
        params.put("gameid", gameid);
        params.put("begindate", starttime);
        params.put("enddate", endtime);
        params.put("content", content);
        params.put("guildid", guildID);

        StringRequest request = new StringRequest("http://api.server.example/activity/addactivity",
                params, new Netroid.ResponseListener<DownloadEntity>() {
            @Override
            public void onPreExecute() {
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(DownloadEntity[] response) {
                if (getCode() == 1) {
                    if (isSuccess() == 1) {
                        showToast("活动创建成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast("活动创建失败");
                    }
                } else {
                    showToast("活动创建失败");
                }
            }
        });

        // When isValid rejects the request, only a toast is shown and nothing is queued.
        if (PostRequestTimer.isValid(request)) {
            // 防重复提交处理
            RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
            request.setRetryPolicy(retryPolicy);

            Netroid.add(request);
        } else {
            showToast(R.string.post_request_invalid);
        }
    }

    /**
     * Loads the existing activity by id and copies the first result into the form; with a non-1
     * code or an empty array the form stays as it is.
     */
    private void EditActivityinfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);

        StringRequest request = new StringRequest("http://api.server.example/activity/editactivityinfo",
                params, new Netroid.ResponseListener<ActivityEntity>() {
            @Override
            public void onPreExecute() {
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(ActivityEntity[] response) {
                if (getCode() == 1) {
                    if (!ArrayUtils.isEmpty(response)) {
                        ActivityEntity entity = response[0];
                        et_activity_name.setText(entity.getTitle());
                        et_activity_content.setText(entity.getContent());
                        // The server sends this sentinel for an unset date, shown as a blank
                        // field; other dates keep only the first 10 characters, the yyyy-MM-dd
                        // part of "yyyy-MM-dd HH:mm:ss".
                        if (!entity.getBegindate().equals("0001-01-01 00:00:00")) {
                            tv_start_time.setText(entity.getBegindate().substring(0, 10));
                        } else {
                            tv_start_time.setText("");
                        }
                        if (!entity.getEnddate().equals("0001-01-01 00:00:00")) {
                            tv_end_time.setText(entity.getEnddate().substring(0, 10));
                        } else {
                            tv_end_time.setText("");
                        }
                        // A logo shows the game as selected and locks the image, just as choosing
                        // a game in onActivityResult does.
                        if (!TextUtils.isEmpty(entity.getLogo())) {
                            related_game.setImageURI(Uri.parse(entity.getLogo()));
                            related_game_delete.setVisibility(View.VISIBLE);
                            related_game.setClickable(false);
                        }
                        // Taken from the entity even when it has no logo, so the stored game id is
                        // kept on the next edit.
                        gameid = String.valueOf(entity.getGameid());
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                // Only a missing connection is reported, through the network settings dialog;
                // other load errors leave the form blank.
                if (!Network.isAvailable(CreateActivityActivity.this)) {
                    NetworkSettingDialog.show(CreateActivityActivity.this);
                }
            }
        });
        Netroid.add(request);
    }

    /**
     * Same parameters as createActivity plus the activity id, which tells the server which
     * activity to update.
     */
    private void editActivity() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("title", title);
        params.put("gameid", gameid);
        params.put("begindate", starttime);
        params.put("enddate", endtime);
        params.put("content", content);
        params.put("guildid", guildID);
        params.put("id", id);

        StringRequest request = new StringRequest("http://api.server.example/activity/editactivity",
                params, new Netroid.ResponseListener<DownloadEntity>() {
            @Override
            public void onPreExecute() {
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(DownloadEntity[] response) {
                if (getCode() == 1) {
                    if (isSuccess() == 1) {
                        showToast("活动编辑成功");
                        setResult(RESULT_OK);
                        // Forces an update of the activity-info URL before finishing, so a later
                        // load of that URL is not served from Netroid's cache.
                        Netroid.forceUpdate("http://api.server.example/activity/activityinfo");
                        finish();
                    } else if (isSuccess() == 3) {
                        showToast("该活动不存在");
                    } else {
                        showToast("活动编辑失败");
                    }
                } else {
                    showToast("活动编辑失败");
                }

            }
        });

        if (PostRequestTimer.isValid(request)) {
            // 防重复提交处理
            RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
            request.setRetryPolicy(retryPolicy);

            Netroid.add(request);
        } else {
            showToast(R.string.post_request_invalid);
        }
    }

}
