package android.databinding;

import com.ixlerel.dev16586.app793250.R;
import com.ixlerel.dev16586.app793250.databinding.DashboardItemBinding;

/**
 * The app's layout-to-binding map that DataBindingUtil and ViewDataBinding look up, written as the
 * data binding compiler generates it for the one bound layout, dashboard_item.
 */
class DataBinderMapper {
    // the app's minSdkVersion
    static final int TARGET_MIN_SDK = 16;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch(layoutId) {
            case R.layout.dashboard_item:
                return DashboardItemBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        // no bound layout has several root views
        return null;
    }

    int getLayoutId(String tag) {
        return "layout/dashboard_item_0".equals(tag) ? R.layout.dashboard_item : 0;
    }

    String convertBrIdToString(int id) {
        // BR holds only _all, id 0
        return id == 0 ? "_all" : null;
    }
}
