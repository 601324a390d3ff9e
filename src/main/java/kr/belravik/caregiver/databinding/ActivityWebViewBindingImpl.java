/*
 * Implements the web view layout binding. One cached click listener, forwarding to
 * WebViewActivity.onClick, is installed on the back, forward, refresh, main and my-page controls,
 * so the activity tells them apart by the clicked view. setActivity and invalidateAll set bits in
 * mDirtyFlags under the object lock and request a rebind. executeBindings later snapshots and
 * clears those bits, then refreshes all five listeners together; the container, WebView and
 * progress bar are only located by id.
 */
package kr.belravik.caregiver.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import kr.belravik.caregiver.BR;
import kr.belravik.caregiver.R;

/**
 * Concrete binding that attaches WebViewActivity's onClick to the web_view_back,
 * web_view_forward, web_view_refresh, web_view_main and web_view_my_page views.
 */
public class ActivityWebViewBindingImpl extends ActivityWebViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The id-only views take slots 6, 7 and 8 of the bindings array; slots 1 to 5 are the
        // tagged controls.
        sViewsWithIds.put(R.id.main_layer, 6);
        sViewsWithIds.put(R.id.web_view, 7);
        sViewsWithIds.put(R.id.progress_bar, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    private kr.belravik.caregiver.databinding.ActivityWebViewBindingImpl.OnClickListenerImpl mActivityOnClickAndroidViewViewOnClickListener;

    public ActivityWebViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots in all: the root LinearLayout at 0, the five tagged controls at 1 to 5, and
        // the three id-only views at 6 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityWebViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: back 1, forward 2, refresh 3, main 4, my page
        // 5. So the main control comes from slot 4 and refresh from slot 3.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.ProgressBar) bindings[8]
            , (android.webkit.WebView) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            );
        // Each control's lookup tag is cleared once it has been captured; the root's tag is handed
        // to setRootTag below.
        this.webViewBack.setTag(null);
        this.webViewForward.setTag(null);
        this.webViewRefresh.setTag(null);
        this.webViewMain.setTag(null);
        this.webViewMyPage.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The first bind is queued here. Until setActivity is called it runs with a null activity,
        // so the controls start with no click handler.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The 0x2 bit by itself satisfies the 0x3 test in executeBindings, forcing a full
                // refresh even when the activity has not changed.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, including the 0x1 activity bit set by
            // setActivity.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns true for the activity id even when the value is null, because null is an
        // accepted activity.
        if (BR.activity == variableId) {
            setActivity((kr.belravik.caregiver.ui.WebViewActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable kr.belravik.caregiver.ui.WebViewActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // The lock guards only the flag word; mActivity is written before it, outside the
            // lock.
            mDirtyFlags |= 0x1L;
        }
        // Tells registered property-change callbacks about the activity change before the rebind
        // runs.
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field change events never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The copy is taken and the field zeroed together, so any bit set after this point
            // starts a new pending bind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        kr.belravik.caregiver.ui.WebViewActivity activity = mActivity;
        kr.belravik.caregiver.databinding.ActivityWebViewBindingImpl.OnClickListenerImpl ActivityOnClickAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // For a non-null activity the cached listener is retargeted; a null activity
                // leaves the local listener null.
                if (activity != null) {
                    // read activity::onClick
                    ActivityOnClickAndroidViewViewOnClickListener = (((mActivityOnClickAndroidViewViewOnClickListener == null) ? (mActivityOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mActivityOnClickAndroidViewViewOnClickListener).setValue(activity));
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The same listener, or null, goes to all five controls, so they never point at
            // different activities.
            this.webViewBack.setOnClickListener(ActivityOnClickAndroidViewViewOnClickListener);
            this.webViewForward.setOnClickListener(ActivityOnClickAndroidViewViewOnClickListener);
            this.webViewRefresh.setOnClickListener(ActivityOnClickAndroidViewViewOnClickListener);
            this.webViewMain.setOnClickListener(ActivityOnClickAndroidViewViewOnClickListener);
            this.webViewMyPage.setOnClickListener(ActivityOnClickAndroidViewViewOnClickListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private kr.belravik.caregiver.ui.WebViewActivity value;
        public OnClickListenerImpl setValue(kr.belravik.caregiver.ui.WebViewActivity value) {
            this.value = value;
            // Stores the target even when it is null, but hands back null in that case so no view
            // receives a listener without a target.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // There is no null check, because a listener only reaches a view after setValue
            // returned it for a non-null value.
            this.value.onClick(arg0); 
        }
    }
}
