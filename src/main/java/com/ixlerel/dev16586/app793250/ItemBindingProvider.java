package com.ixlerel.dev16586.app793250;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * What a DashboardAdapter shows: one item per class name, bound by the provider's binding utils.
 */
public interface ItemBindingProvider
{
    String[] getClassNamesArray(@NonNull Context context);

    @NonNull
    ItemBindingUtils getItemBindingUtils();
}
