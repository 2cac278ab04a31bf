/*
 * Lists downloadable games as checkable rows and collects the ones the user ticks, up to a cap.
 * Every change comes from tapping the row. A tap on an id passed to setSelectedGameId is refused
 * with a toast, and a new tick beyond maxSize is also refused with a toast. Any other tap flips
 * the checkbox and adds the entity to mCheckedData or removes it. onBind rebuilds each row's tick
 * from those same two sources, so recycled rows show the right state. Callers set the locked ids
 * and the cap before the list is used, and read getCheckedData afterwards.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.view.FocusedTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectGameAdapter extends BaseAdapter<DownloadEntity> {

    /**
     * Ids that show as ticked but can't be toggled; null means none are locked. The caller's list
     * is kept by reference, so later changes to it take effect on the next tap or bind.
     */
    private List<Integer> mSelectedGameId;

    /**
     * Games ticked in this adapter, in tap order. Locked ids never reach it because their taps
     * return early.
     */
    private ArrayList<DownloadEntity> mCheckedData = new ArrayList<>();

    /**
     * Limit on mCheckedData's size; the default allows a single pick.
     */
    private int maxSize = 1;

    public SelectGameAdapter(Context context) {
        super(context);
    }

    /**
     * @param mSelectedGameId IDs of games that are already selected and can't be picked again
     */
    public void setSelectedGameId(List<Integer> mSelectedGameId) {
        this.mSelectedGameId = mSelectedGameId;
    }

    /**
     * Returns a read-only view of the picks, so it reflects later ticks, but callers can't change
     * it.
     */
    public List<DownloadEntity> getCheckedData() {
        return Collections.unmodifiableList(mCheckedData);
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        final View itemView = inflater.inflate(
                R.layout.item_select_game,
                parent,
                false
        );
        return new GameViewHolder(itemView);
    }

    class GameViewHolder extends ViewHolder {

        CheckBox cb_game;

        SimpleDraweeView iv_game_logo;

        FocusedTextView tv_game_name;


        public GameViewHolder(View itemView) {
            super(itemView);
            cb_game = (CheckBox) itemView.findViewById(R.id.cb_game);
            iv_game_logo = (SimpleDraweeView) itemView.findViewById(R.id.iv_game_logo);
            tv_game_name = (FocusedTextView) itemView.findViewById(R.id.tv_game_name);
            // The box ignores touches, so only the row listener changes it, and the box and
            // mCheckedData stay in step.
            cb_game.setClickable(false);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadEntity entity = getData(getLayoutPosition());
                    // A locked game stops here with a toast, before the cap check and before any
                    // toggle.
                    if (mSelectedGameId != null) {
                        int size = mSelectedGameId.size();
                        for (int i = 0; i < size; i++) {
                            if (entity.getId() == mSelectedGameId.get(i)) {
                                Toast.makeText(context, "你已经选择了该游戏", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    // The cap only blocks adding. With maxSize 1 and one game ticked, tapping
                    // another unticked row shows the limit toast, while tapping the ticked row
                    // falls through and unticks it.
                    if (!cb_game.isChecked() && mCheckedData.size() >= maxSize) {
                        Toast.makeText(context, "最多只能关联" + maxSize + "个游戏", Toast.LENGTH_SHORT).show();
                    } else {
                        cb_game.toggle();
                        boolean isChecked = cb_game.isChecked();
                        if (isChecked) {
                            mCheckedData.add(entity);
                        } else {
                            // Removal here and the contains check in onBind both match entities by
                            // equals.
                            mCheckedData.remove(entity);
                        }
                    }
                }
            });
        }

        @Override
        public void onBind(DownloadEntity entity, int position) {
            tv_game_name.setText(entity.getGamename());
            if (!TextUtils.isEmpty(entity.getLogo())) {
                iv_game_logo.setImageURI(Uri.parse(entity.getLogo()));
            } else {
                iv_game_logo.setImageURI(null);
            }
            // Locked ids take priority over mCheckedData and return early, so those rows always
            // show ticked.
            if (mSelectedGameId != null) {
                int size = mSelectedGameId.size();
                for (int i = 0; i < size; i++) {
                    if (entity.getId() == mSelectedGameId.get(i)) {
                        cb_game.setChecked(true);
                        return;
                    }
                }
            }
            // Both branches set the box, which clears a tick left on a recycled row.
            if (mCheckedData.contains(entity)) {
                cb_game.setChecked(true);
            } else {
                cb_game.setChecked(false);
            }
        }
    }
}
