/*
 * A base view holder that keeps the Context given at construction, so subclasses can reach it
 * through getHolderContext, for example to load images.
 */
package com.obsatix.kindertap.interfaces;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ContextRecyclerViewViewHolder extends RecyclerView.ViewHolder {
    private Context mContext;

    public ContextRecyclerViewViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    protected Context getHolderContext() {
        return mContext;
    }
}
