/*
 * Shows a RecyclerView of MediaClass rows using the list object given to updateList, not a copy of
 * it. Every update rebinds all rows. Each row is the inflated item_audio view cast straight to a
 * TextView, so that layout's root must be a TextView. The click listener is looked up only when a
 * row is tapped, so it can be set before or after rows are bound.
 */
package com.zalvidex.nadaderingwakeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.nadaderingwakeren.MediaClass;
import com.zalvidex.nadaderingwakeren.R;

import java.util.ArrayList;

/**
 * Lists audio items by name; a tap on a row hands its position and item to the listener.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.Holder> {

   public interface OnClickListener {
      void onClick(int position, MediaClass mediaClass);
   }

   private final Context context;
   private ArrayList<MediaClass> list = new ArrayList<>();
   private OnClickListener onClickListener;

   public AudioAdapter(Context context) {
      this.context = context;
   }

   public void updateList(ArrayList<MediaClass> list) {
      // Later changes the caller makes to this same list show only after another notify call.
      this.list = list;
      notifyDataSetChanged();
   }

   public void setOnClickListener(OnClickListener onClickListener) {
      this.onClickListener = onClickListener;
   }

   @Override
   public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new Holder(LayoutInflater.from(context).inflate(R.layout.item_audio, parent, false));
   }

   @Override
   public void onBindViewHolder(Holder holder, int position) {
      MediaClass item = list.get(position);
      ((TextView) holder.itemView).setText(item.mSongsName);
      // With no listener set, a tap does nothing.
      holder.itemView.setOnClickListener(view -> {
         if (onClickListener != null) {
            // The position is read at tap time and may differ from the one bound here if rows
            // moved; the item is the one captured at bind time.
            onClickListener.onClick(holder.getAdapterPosition(), item);
         }
      });
   }

   @Override
   public int getItemCount() {
      return list.size();
   }

   static class Holder extends RecyclerView.ViewHolder {
      Holder(View itemView) {
         super(itemView);
      }
   }
}
