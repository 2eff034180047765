package com.ixlerel.dev16586.app793250;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixlerel.dev16586.app793250.databinding.DashboardItemBinding;

/**
 * Binds a dashboard item (layout dashboard_item): its title, and its image at the dashboard's
 * aspect ratio.
 */
public class DashboardItemBindingUtils extends ItemBindingUtils
{
    @Override
    public ViewDataBinding inflate(LayoutInflater inflater, ViewGroup parent, String aspectRatio)
    {
        DashboardItemBinding binding = DashboardItemBinding.inflate(inflater, parent, false);
        keepAspectRatio(binding.itemImage, aspectRatio);
        return binding;
    }

    @Override
    public void bind(ViewDataBinding binding, String title)
    {
        ((DashboardItemBinding) binding).itemTitle.setText(title);
    }
}
