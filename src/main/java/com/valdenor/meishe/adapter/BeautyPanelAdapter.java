/*
 * Renders BeautyInfo items as icon-and-label cells and hands the tapped item, stored as the cell's
 * tag, to a PanelItemClickListener. Each cell's look is chosen at bind time: blue and bold when
 * selected, white when normal, gray with a disabled icon when disabled. That choice depends on the
 * item, the reference-compared current item and per-category "no effect" flags. The owning view
 * changes these through setCurrentBeautyInfo, the mark methods and clearBeautyInfo. None of those
 * redraw the list, so notifyDataSetChanged must follow them.
 */
package com.valdenor.meishe.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valdenor.meishe.R;
import com.valdenor.meishe.model.BeautyInfo;
import com.valdenor.meishe.model.BeautyType;
import com.valdenor.meishe.model.SharpenBeautyEffect;

import java.util.List;

public class BeautyPanelAdapter extends RecyclerView.Adapter<BeautyPanelAdapter.ItemHolder> implements View.OnClickListener {

    private PanelItemClickListener mListener;
    private List<BeautyInfo> mBeautyInfoList;
    /**
     * When true, the skin item without an effect draws as selected and skin items that have an
     * effect draw disabled; set by markSkinEffectNull, cleared by setCurrentBeautyInfo with a skin
     * item or by clearBeautyInfo.
     */
    private boolean skinEffectNull = false;
    /**
     * Same role as skinEffectNull, for shape items.
     */
    private boolean shapeEffectNull = false;
    /**
     * Starts true and nothing in this class sets it false, so in the LUT branch of
     * onBindViewHolder a LUT item without an effect takes the selected look.
     */
    private boolean lutEffectNull = true;
    /**
     * Matched by reference in onBindViewHolder, so an equal but distinct BeautyInfo is not drawn
     * as selected.
     */
    private BeautyInfo mCurrentBeautyInfo;

    public BeautyPanelAdapter(PanelItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.beauty_item_view, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return mBeautyInfoList == null ? 0 : mBeautyInfoList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        BeautyInfo beautyInfo = mBeautyInfoList.get(position);
        // Hidden on every bind since this adapter never shows them.
        holder.aSwitch.setVisibility(View.GONE);
        holder.rightLine.setVisibility(View.GONE);
        // One listener, this adapter, serves every cell; the tag tells onClick which item was
        // tapped.
        holder.itemView.setTag(beautyInfo);
        holder.tvItemName.setText(beautyInfo.getName());
        holder.ivItemIcon.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(this);
        //LUT
        if (beautyInfo.getBeautyType() == BeautyType.LUT) {
            // Unselected look unless the item is current or is an effect-less LUT item while
            // lutEffectNull is set. The general block below also runs for LUT items and sets icon,
            // text color and typeface again, so only the icon background from this branch lasts.
            if (mCurrentBeautyInfo != beautyInfo && (lutEffectNull != true || beautyInfo.getEffect() != null)) {
                if (beautyInfo.getSelectedImageRes() != 0) {
                    Glide.with(holder.ivItemIcon).load(beautyInfo.getUnSelectImageRes()).into(holder.ivItemIcon);
                }
                holder.tvItemName.setTypeface(null, Typeface.NORMAL);
                holder.tvItemName.setTextColor(Color.parseColor("#ffffff"));
                // Cleared because a recycled holder may still carry the framed background.
                holder.ivItemIcon.setBackground(null);
            } else {
                if (beautyInfo.getSelectedImageRes() != 0) {
                    Glide.with(holder.ivItemIcon).load(beautyInfo.getSelectedImageRes()).into(holder.ivItemIcon);
                }
                holder.tvItemName.setTextColor(Color.parseColor("#2C58C6"));
                holder.tvItemName.setTypeface(null, Typeface.BOLD);
                if (beautyInfo.getEffect() != null) {
                    holder.ivItemIcon.setBackground(holder.itemView.getResources().getDrawable(R.drawable.ratio_bg_00ffffff));
                }
            }
        }
        // Unselected unless the item is current or is its category's effect-less item while that
        // category's flag is set. Example: with skinEffectNull true, a skin item with a null
        // effect fails the first clause because all three tests are false, so it takes the
        // selected look. A skin item with an effect passes and reaches the disabled check below.
        if (mCurrentBeautyInfo != beautyInfo &&
                (skinEffectNull != true || beautyInfo.getEffect() != null || beautyInfo.getBeautyType() != BeautyType.BEAUTY_SKIN) &&
                (shapeEffectNull != true || beautyInfo.getEffect() != null || beautyInfo.getBeautyType() != BeautyType.BEAUTY_SHAPE)) {
            if (beautyInfo.getSelectedImageRes() != 0) {
                Glide.with(holder.ivItemIcon).load(beautyInfo.getUnSelectImageRes()).into(holder.ivItemIcon);
            }
            holder.tvItemName.setTypeface(null, Typeface.NORMAL);
            // When a category's no-effect item is chosen, its items that do have effects draw gray
            // with their disabled icon.
            if ((skinEffectNull && beautyInfo.getEffect() != null && beautyInfo.getBeautyType() == BeautyType.BEAUTY_SKIN) ||
                    (shapeEffectNull && beautyInfo.getEffect() != null && beautyInfo.getBeautyType() == BeautyType.BEAUTY_SHAPE)) {
                if (beautyInfo.getDisableImageRes() != 0) {
                    Glide.with(holder.ivItemIcon).load(beautyInfo.getDisableImageRes()).into(holder.ivItemIcon);
                }
                holder.tvItemName.setTextColor(Color.parseColor("#AAAAAA"));
            } else {
                if (beautyInfo.getUnSelectImageRes() != 0) {
                    Glide.with(holder.ivItemIcon).load(beautyInfo.getUnSelectImageRes()).into(holder.ivItemIcon);
                }
                holder.tvItemName.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            if (beautyInfo.getSelectedImageRes() != 0) {
                Glide.with(holder.ivItemIcon).load(beautyInfo.getSelectedImageRes()).into(holder.ivItemIcon);
            }
            holder.tvItemName.setTextColor(Color.parseColor("#2C58C6"));
            holder.tvItemName.setTypeface(null, Typeface.BOLD);
        }
        // Sharpen items are styled last and override the look set above. They show selected when
        // sharpening is on and skin is not in its no-effect state, gray while skinEffectNull is
        // set, and white otherwise. The cast expects an effect named "SHARPEN_EFFECT" to be a
        // SharpenBeautyEffect.
        if (beautyInfo.getEffect() != null && "SHARPEN_EFFECT".equals(beautyInfo.getEffect().getEffectName())) {
            SharpenBeautyEffect effect = (SharpenBeautyEffect) beautyInfo.getEffect();
            if (skinEffectNull == false && effect.getSharpenEnable()) {
                if (beautyInfo.getSelectedImageRes() != 0) {
                    Glide.with(holder.ivItemIcon).load(beautyInfo.getSelectedImageRes()).into(holder.ivItemIcon);
                }
                holder.tvItemName.setTextColor(Color.parseColor("#2C58C6"));
                holder.tvItemName.setTypeface(null, Typeface.BOLD);
            } else {
                if (skinEffectNull) {
                    //disable
                    if (beautyInfo.getDisableImageRes() != 0) {
                        Glide.with(holder.ivItemIcon).load(beautyInfo.getDisableImageRes()).into(holder.ivItemIcon);
                    }
                    holder.tvItemName.setTextColor(Color.parseColor("#AAAAAA"));
                } else {
                    if (beautyInfo.getUnSelectImageRes() != 0) {
                        Glide.with(holder.ivItemIcon).load(beautyInfo.getUnSelectImageRes()).into(holder.ivItemIcon);
                    }
                    holder.tvItemName.setTextColor(Color.parseColor("#ffffff"));
                }
                holder.tvItemName.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (null != mListener) {
            // The item is the tag set in onBindViewHolder; with no listener a tap does nothing.
            BeautyInfo beautyInfo = (BeautyInfo) v.getTag();
            mListener.onItemClick(beautyInfo);
        }
    }

    /**
     * Keeps the caller's list object and redraws every cell.
     */
    public void setBeautyList(List<BeautyInfo> list) {
        mBeautyInfoList = list;
        notifyDataSetChanged();
    }

    /**
     * Looks up the cell's subviews once per holder; its own itemView field holds the same view as
     * the base class's.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView tvItemName;
        ImageView ivItemIcon;
        ImageView foregroundImg;
        Switch aSwitch;
        View rightLine;
        View itemView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvItemName = itemView.findViewById(R.id.tv_item_name);
            ivItemIcon = itemView.findViewById(R.id.iv_item_icon);
            foregroundImg = itemView.findViewById(R.id.img_item_foreground_gray);
            aSwitch = itemView.findViewById(R.id.item_beauty_switch);
            rightLine = itemView.findViewById(R.id.item_right_line);
        }
    }

    /**
     * Takes effect at the next bind.
     */
    public void markSkinEffectNull() {
        skinEffectNull = true;
    }

    public void markShapeEffectNull() {
        shapeEffectNull = true;
    }

    public void markLutEffectNull() {
        lutEffectNull = true;
    }

    /**
     * Choosing a skin or shape item clears that category's flag. A null or LUT item leaves every
     * flag alone. BeautyPanelView calls the mark method right after this for effect-less items,
     * setting the flag again.
     */
    public void setCurrentBeautyInfo(BeautyInfo info) {
        mCurrentBeautyInfo = info;
        if (mCurrentBeautyInfo != null) {
            if (mCurrentBeautyInfo.getBeautyType() == BeautyType.BEAUTY_SKIN) {
                skinEffectNull = false;
            } else if (mCurrentBeautyInfo.getBeautyType() == BeautyType.BEAUTY_SHAPE) {
                shapeEffectNull = false;
            }
        }
    }

    /**
     * Returns -1 when the item is not in the list; the lookup uses equals, unlike the reference
     * check when binding.
     */
    public int getPosition(BeautyInfo beautyInfo) {
        return mBeautyInfoList.indexOf(beautyInfo);
    }

    /**
     * Leaves lutEffectNull and the list as they are and does not redraw.
     */
    public void clearBeautyInfo() {
        mCurrentBeautyInfo = null;
        shapeEffectNull = false;
        skinEffectNull = false;
    }

    public interface PanelItemClickListener {
        void onItemClick(BeautyInfo beautyInfo);
    }
}
