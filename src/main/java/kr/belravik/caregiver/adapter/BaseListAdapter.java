/*
 * Base RecyclerView adapter holding its items in the protected mList; item count and positional
 * lookup both treat a null list as empty, and a static helper formats dates for display.
 */
package kr.belravik.caregiver.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mList;

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public T getItem(int position) {
        // Positions at or past the end, or any position on a null list, return null instead of
        // throwing.
        return mList != null && mList.size() > position ? mList.get(position) : null;
    }

    public static String dateChange(Date date) {
        // A new formatter is built on each call and uses the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");

        return formatter.format(date);
    }
}
