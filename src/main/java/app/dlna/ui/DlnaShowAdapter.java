/*
 * Shows a list of Channel rows, each with a title, an id and a checkbox, and keeps each row's
 * checked state in the Channel's own flag, so selection lives in the data list rather than in the
 * views. A tap on the row and a tap on the checkbox run the same logic. In single mode every flag
 * is rewritten so only the item matching the tapped one stays set; otherwise the tapped flag is
 * flipped and toggleItem redraws that row and tells the SelectionListener whether every item is
 * now selected. mData is the caller's own list, held by reference, so outside changes to it need a
 * notify call.
 */
package app.dlna.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.model.Channel;

import com.torvabex.kdziyuan.R;

import java.util.ArrayList;
import java.util.List;

public class DlnaShowAdapter extends RecyclerView.Adapter<DlnaShowAdapter.ViewHolder> {

    public Context mContext;
    public List<Channel> mData;
    public SelectionListener selectionListener;
    /**
     * Defaults to multi-select; setSingleMode only switches the mode and leaves any flags already
     * set untouched.
     */
    public boolean singleMode = false;

    public DlnaShowAdapter(@NonNull Context context, List<Channel> data) {
        this.mContext = context;
        this.mData = data;
    }


    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    /**
     * Rebuilds the selection from the flags on every call, in list order, as a new list.
     */
    public List<Channel> getSelectedItems() {
        List<Channel> selectedItems = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isFlag()) {
                selectedItems.add(mData.get(i));
            }
        }
        return selectedItems;
    }

    /**
     * Redraws every row, then reports allSelected as true only when the selected count equals the
     * list size, so an empty list reports true.
     */
    public void updateSelectionState() {
        notifyDataSetChanged();
        if (selectionListener != null) {
            List<Channel> selectedItems = getSelectedItems();
            if (selectedItems.size() == mData.size()) {
                selectionListener.onSelectionChanged(true);
            } else {
                selectionListener.onSelectionChanged(false);
            }
        }
    }

    /**
     * Sets every flag and redraws all rows but reports nothing to the listener, unlike
     * updateSelectionState.
     */
    public void selectAll(boolean select) {
        for (Channel item : mData) {
            item.setFlag(select);
        }
        notifyDataSetChanged();
    }


    /**
     * Does not change any flag; the caller flips it first, and this only redraws the row and
     * recomputes the all-selected state.
     */
    public void toggleItem(int position) {
        notifyItemChanged(position);
        if (selectionListener != null) {
            List<Channel> selectedItems = getSelectedItems();
            if (selectedItems.size() == mData.size()) {
                selectionListener.onSelectionChanged(true);
            } else {
                selectionListener.onSelectionChanged(false);
            }
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean allSelected);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The data index comes from the holder, so the row and the flag stay tied to the item the
        // holder is bound to.
        Channel item = mData.get(holder.getAdapterPosition());
        if (item != null) {
            holder.titleView.setText(item.getTitle());
            holder.subtitleView.setText(item.getId());
            holder.checkBox.setChecked(item.isFlag());
            // A fresh listener is set on every bind; it reads the holder's position at tap time,
            // so it follows the item if rows move.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In single mode only the tapped item stays selected.
                    if (singleMode) {
                        for (Channel item : mData) {
                            // Each item is compared with the tapped one via equals, so the tapped
                            // item ends up as the only flagged one, assuming no two entries are
                            // equal.
                            item.setFlag(item.equals(mData.get(holder.getAdapterPosition())));
                        }
                        notifyDataSetChanged();
                    } else {
                        // Flips the tapped item's flag, then toggleItem redraws the row and
                        // notifies the listener.
                        mData.get(holder.getAdapterPosition()).setFlag(!mData.get(holder.getAdapterPosition()).isFlag());
                        toggleItem(holder.getAdapterPosition());
                    }
                }
            });
            // The setChecked on the line above runs while the previous binding's listener is still
            // attached, which is why the isPressed guard below matters.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only react to user taps, not to programmatic setChecked calls.
                    if (buttonView.isPressed()) {
                        if (singleMode) {
                            for (Channel item : mData) {
                                item.setFlag(item.equals(mData.get(holder.getAdapterPosition())));
                            }
                            notifyDataSetChanged();
                        } else {
                            // The checkbox has already changed its own checked state, so the flag
                            // is flipped to match it and the row is redrawn from the data.
                            mData.get(holder.getAdapterPosition()).setFlag(!mData.get(holder.getAdapterPosition()).isFlag());
                            toggleItem(holder.getAdapterPosition());
                        }
                    }

                }
            });
        }
    }

    @NonNull
    @Override
    public DlnaShowAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_dlna_show, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView, subtitleView;
        public CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.ids_checkbox);
            titleView = view.findViewById(R.id.ids_title);
            subtitleView = view.findViewById(R.id.ids_subTitle);
        }
    }
}
