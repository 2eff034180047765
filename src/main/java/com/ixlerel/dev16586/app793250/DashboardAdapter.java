package com.ixlerel.dev16586.app793250;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * One item per class name of the provider, titled from activity_000_titles at the same position;
 * a tap goes to the provider as its ItemClickListener.
 */
public class DashboardAdapter extends RecyclerView.Adapter<ItemViewHolder>
{
    private final LayoutInflater inflater;
    private final ItemBindingUtils itemBindingUtils;
    private final ItemClickListener listener;
    private final String aspectRatio;
    private final String[] classNames;
    private final String[] titles;

    public <T extends ItemBindingProvider & ItemClickListener> DashboardAdapter(Context context, T provider, String aspectRatio)
    {
        this.inflater = LayoutInflater.from(context);
        this.itemBindingUtils = provider.getItemBindingUtils();
        this.listener = provider;
        this.aspectRatio = aspectRatio;
        this.classNames = provider.getClassNamesArray(context);
        this.titles = context.getResources().getStringArray(R.array.activity_000_titles);
        // the item id is the position, so transition names stay unique across the items
        setHasStableIds(true);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ItemViewHolder(itemBindingUtils.inflate(inflater, parent, aspectRatio), listener);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position)
    {
        itemBindingUtils.bind(holder.binding, titles[position]);
    }

    @Override
    public int getItemCount()
    {
        return classNames.length;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
}
