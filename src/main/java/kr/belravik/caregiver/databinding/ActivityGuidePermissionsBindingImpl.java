/*
 * Concrete binding for the permission-guide layout. When the activity variable is set,
 * executeBindings wraps the activity's onClick in one reused listener and attaches it to the OK
 * view. setActivity and invalidateAll only mark dirty bits and request a rebind; the pass reads
 * and clears those bits under the lock and then applies the listener. Bit 0x1 tracks the activity
 * and bit 0x2 a full invalidate.
 */
package kr.belravik.caregiver.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import kr.belravik.caregiver.BR;

/**
 * Concrete binding that attaches GuidePermissionActivity's onClick to the permission_btn_ok
 * view.
 */
public class ActivityGuidePermissionsBindingImpl extends ActivityGuidePermissionsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // There are no id-only views: the OK view is found through its binding tag, so this array
        // is left null.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    private kr.belravik.caregiver.databinding.ActivityGuidePermissionsBindingImpl.OnClickListenerImpl mActivityOnClickAndroidViewViewOnClickListener;

    public ActivityGuidePermissionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 slots: the root at 0 and the tagged OK view at 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivityGuidePermissionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tag that mapBindings used to find this view.
        this.permissionBtnOk.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after the fields are assigned, so the first pass sees the views. It also replaces
        // the all-ones starting flags with 0x2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns instead of ORing, so a pending 0x1 bit is replaced. The listener is
                // still rebuilt because 0x2 also passes the 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, which tells the caller this layout has no such variable.
        if (BR.activity == variableId) {
            setActivity((kr.belravik.caregiver.ui.GuidePermissionActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable kr.belravik.caregiver.ui.GuidePermissionActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.activity);
        // Schedules the pass instead of binding at once, so the listener is applied later on the
        // binding pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing inside the lock means a setActivity that arrives mid-pass sets a new bit
            // and triggers another pass.
            mDirtyFlags = 0;
        }
        kr.belravik.caregiver.ui.GuidePermissionActivity activity = mActivity;
        kr.belravik.caregiver.databinding.ActivityGuidePermissionsBindingImpl.OnClickListenerImpl ActivityOnClickAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null activity leaves the local null, so the OK view's click listener is
                // removed.
                if (activity != null) {
                    // read activity::onClick
                    ActivityOnClickAndroidViewViewOnClickListener = (((mActivityOnClickAndroidViewViewOnClickListener == null) ? (mActivityOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mActivityOnClickAndroidViewViewOnClickListener).setValue(activity));
                }
        }
        // Worked example: calling setActivity(a) on an already-bound screen makes the flags 0x1.
        // Since 0x1 & 0x3 = 1, the listener wrapping a is set on permissionBtnOk.
        if ((dirtyFlags & 0x3L) != 0) {

            this.permissionBtnOk.setOnClickListener(ActivityOnClickAndroidViewViewOnClickListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Reused across rebinds; only the target activity changes.
         */
        private kr.belravik.caregiver.ui.GuidePermissionActivity value;
        public OnClickListenerImpl setValue(kr.belravik.caregiver.ui.GuidePermissionActivity value) {
            this.value = value;
            // Null in gives null out, so the caller can hand the result to setOnClickListener to
            // clear it.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0); 
        }
    }
}
