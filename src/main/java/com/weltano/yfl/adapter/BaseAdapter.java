/*
 * Base RecyclerView adapter that owns an item list and hands each position's item to a typed
 * ViewHolder's onBind. Subclasses only inflate a row and return a ViewHolder subclass. Item
 * counting, binding and the optional whole-row click listener are handled here. The data methods
 * change the list without notifying RecyclerView, so callers follow them with a notify call.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<T> mDatas = new ArrayList<>();
    protected Context context;

    public BaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getDataSize() - 1.
     */
    public T getData(int i) {
        return mDatas.get(i);
    }

    public void addData(T data) {
        addData(getDataSize(), data);
    }

    public void addData(int position, T data) {
        mDatas.add(position, data);
    }


    /**
     * Adds the given items at the end; an empty collection changes nothing.
     */
    public void addData(Collection<T> datas) {
        mDatas.addAll(datas);
    }

    public void removeData(int position) {
        mDatas.remove(position);
    }

    /**
     * Removes only the first element equal to data, if there is one.
     */
    public void removeData(T data) {
        mDatas.remove(data);
    }

    public void clearDatas() {
        mDatas.clear();
    }

    /**
     * 获取数据条数
     *
     * @return int
     */
    public final int getDataSize() {
        return mDatas.size();
    }

    /**
     * 返回内部数据的只读视图
     *
     * @return {@link List}
     */
    public List<T> getData() {
        return Collections.unmodifiableList(mDatas);
    }


    private OnItemClickListener onItemClickListener = null;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Must be set before rows are created. Holders check the listener once, in their constructor,
     * so holders built earlier never get a click handler.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    void notifyItemClickListener(View view, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, view, position);
        }
    }


    public abstract ViewHolder  onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Inflates with the adapter's context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(context);
        return onCreateViewHolder(inflater, parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T data = getData(position);
        // The cast holds because every holder this adapter creates comes from the abstract
        // onCreateViewHolder, which returns this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.onBind(data, position);
    }

    @Override
    public int getItemCount() {
        return getDataSize();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseAdapter adapter, View v, int position);
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            if (onItemClickListener != null){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyItemClickListener(v, getLayoutPosition());
                    }
                });
            }
        }

        public abstract void onBind(T entity, int position);
    }
}
