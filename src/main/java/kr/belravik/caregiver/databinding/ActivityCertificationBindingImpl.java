/*
 * Concrete binding for activity_certification: it pulls the layout's views into a fixed slot
 * array, passes them to the abstract parent, and attaches one shared click listener to the back,
 * shoot and submit views that forwards to CertificationActivity.onClick. setActivity and
 * invalidateAll set bits in mDirtyFlags and request a rebind; executeBindings later reads and
 * clears those bits under the object's lock and reapplies the listener.
 */
package kr.belravik.caregiver.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import kr.belravik.caregiver.BR;
import kr.belravik.caregiver.R;

public class ActivityCertificationBindingImpl extends ActivityCertificationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 4 to 14 are found by view id; slots 0 to 3 (root, back, shoot, submit) are not
        // listed here and are the views whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.certification_title, 4);
        sViewsWithIds.put(R.id.certification_scroll, 5);
        sViewsWithIds.put(R.id.certification_camera, 6);
        sViewsWithIds.put(R.id.certification_camera_border, 7);
        sViewsWithIds.put(R.id.certification_camera_hint_layout, 8);
        sViewsWithIds.put(R.id.certification_camera_hint_txt, 9);
        sViewsWithIds.put(R.id.certification_shoot_img, 10);
        sViewsWithIds.put(R.id.certification_shoot_txt, 11);
        sViewsWithIds.put(R.id.certification_shoot_hint_txt, 12);
        sViewsWithIds.put(R.id.certification_loading, 13);
        sViewsWithIds.put(R.id.certification_loading_img, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Cached listener reused across rebinds; created on the first bind with a non-null activity.
     */
    private kr.belravik.caregiver.databinding.ActivityCertificationBindingImpl.OnClickListenerImpl mActivityOnClickAndroidViewViewOnClickListener;

    public ActivityCertificationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the slot count: the root, three tagged views and the eleven id entries above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivityCertificationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields; each cast picks the slot for its parameter, e.g. bindings[1] is
        // certificationBack and bindings[4] is certificationTitle.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[1]
            , (androidx.camera.view.PreviewView) bindings[6]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ScrollView) bindings[5]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.certificationBack.setTag(null);
        this.certificationShoot.setTag(null);
        this.certificationSubmit.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links the binding to its root view; invalidateAll then schedules the first
        // executeBindings.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 has no variable behind it, but it still passes the 0x3 test in
                // executeBindings, which forces a full first bind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any dirty bit awaits executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.activity (1) is accepted; any other id returns false, and a value of the wrong
        // type throws ClassCastException at the cast.
        if (BR.activity == variableId) {
            setActivity((kr.belravik.caregiver.ui.CertificationActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable kr.belravik.caregiver.ui.CertificationActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x1 marks the activity as changed; the rebind request lets executeBindings pick
            // it up.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change from them needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock so that bits set by a setActivity during
        // this pass survive for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        kr.belravik.caregiver.ui.CertificationActivity activity = mActivity;
        kr.belravik.caregiver.databinding.ActivityCertificationBindingImpl.OnClickListenerImpl ActivityOnClickAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null activity the local listener stays null, so the setOnClickListener
                // calls below detach any earlier listener.
                if (activity != null) {
                    // read activity::onClick
                    ActivityOnClickAndroidViewViewOnClickListener = (((mActivityOnClickAndroidViewViewOnClickListener == null) ? (mActivityOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mActivityOnClickAndroidViewViewOnClickListener).setValue(activity));
                }
        }
        // Example: after setActivity(a) the flags are 0x1, 0x1 & 0x3 is non-zero, and all three
        // views get the listener that wraps a.
        if ((dirtyFlags & 0x3L) != 0) {

            this.certificationBack.setOnClickListener(ActivityOnClickAndroidViewViewOnClickListener);
            this.certificationShoot.setOnClickListener(ActivityOnClickAndroidViewViewOnClickListener);
            this.certificationSubmit.setOnClickListener(ActivityOnClickAndroidViewViewOnClickListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private kr.belravik.caregiver.ui.CertificationActivity value;
        public OnClickListenerImpl setValue(kr.belravik.caregiver.ui.CertificationActivity value) {
            this.value = value;
            // Returning null for a null value means no listener is attached, so no click can reach
            // a missing activity.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // All three views share this handler, so the activity's onClick must tell them apart
            // by the view passed in.
            this.value.onClick(arg0); 
        }
    }
}
