package com.ixlerel.dev16586.app793250;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public final ViewDataBinding binding;
    private final ItemClickListener listener;

    public ItemViewHolder(ViewDataBinding binding, ItemClickListener listener)
    {
        super(binding.getRoot());
        this.binding = binding;
        this.listener = listener;
        binding.getRoot().setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        ItemClickState.pending = true;
        ItemClickState.counter++;
        listener.onItemClick(view, this);
    }
}
