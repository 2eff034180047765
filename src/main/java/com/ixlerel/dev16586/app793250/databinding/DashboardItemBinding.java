/*
 * Gives typed access to the views of the dashboard_item layout. The constructor has mapBindings
 * walk the inflated root and put each view in a slot: the root goes in slot 0 and the views listed
 * in sViewsWithIds go in slots 1 and 2. The fields are then cast from those slots. The layout has
 * no variables or observed fields, so the dirty flag only records that a rebind was requested, and
 * executeBindings just clears it.
 */
package com.ixlerel.dev16586.app793250.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerel.dev16586.app793250.R;

/**
 * The binding of layout dashboard_item, written as the data binding compiler generates it: the
 * layout has views with ids and no variables.
 */
public class DashboardItemBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // These slot numbers must match the indexes the constructor reads and stay below the count
        // of 3 passed to mapBindings; slot 0 is the root.
        sViewsWithIds.put(R.id.item_image, 1);
        sViewsWithIds.put(R.id.item_title, 2);
    }
    // views
    @NonNull
    public final ImageView itemImage;
    @NonNull
    public final LinearLayout itemRoot;
    @NonNull
    public final TextView itemTitle;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public DashboardItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.itemImage = (ImageView) bindings[1];
        this.itemRoot = (LinearLayout) bindings[0];
        // Once the root's layout tag is cleared, bind() on this same view throws, because the tag
        // it checks is gone.
        this.itemRoot.setTag(null);
        this.itemTitle = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any call sets bit 0, which is enough for hasPendingBindings to report true until
            // executeBindings sets the flags back to 0.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // the layout declares no variables
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // nothing observed
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // no expressions to evaluate
    }

    @NonNull
    public static DashboardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.<DashboardItemBinding>inflate(inflater, R.layout.dashboard_item, root, attachToRoot);
    }

    @NonNull
    public static DashboardItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view inflated from this layout carries this tag, so any other view is rejected
        // before its children are cast to the field types.
        if (!"layout/dashboard_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DashboardItemBinding(bindingComponent, view);
    }
}
