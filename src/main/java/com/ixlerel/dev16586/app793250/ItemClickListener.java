package com.ixlerel.dev16586.app793250;

import android.view.View;

public interface ItemClickListener
{
    void onItemClick(View view, ItemViewHolder itemViewHolder);
}
