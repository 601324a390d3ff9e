/*
 * Resolves data binding requests for this app's layouts. A layout resource id is mapped to a small
 * local number, the root view's tag is checked against the expected layout tag, and the matching
 * binding class is built. getLayoutId does the reverse lookup from a tag string to a resource id,
 * and convertBrIdToString turns BR variable ids into names. All lookup tables are filled in static
 * initializers before use, and collectDependencies lists the library's base-adapters mapper
 * alongside this one.
 */
package kr.belravik.caregiver;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.belravik.caregiver.databinding.ActivityCertificationBindingImpl;
import kr.belravik.caregiver.databinding.ActivityCertificationSuccessBindingImpl;
import kr.belravik.caregiver.databinding.ActivityChatbotBindingImpl;
import kr.belravik.caregiver.databinding.ActivityGuidePermissionsBindingImpl;
import kr.belravik.caregiver.databinding.ActivityMainBindingImpl;
import kr.belravik.caregiver.databinding.ActivityMapViewBindingImpl;
import kr.belravik.caregiver.databinding.ActivityPhoneBookBindingImpl;
import kr.belravik.caregiver.databinding.ActivityWebViewBindingImpl;
import kr.belravik.caregiver.databinding.DialogBottomLocationBindingImpl;
import kr.belravik.caregiver.databinding.DialogCommonBindingImpl;
import kr.belravik.caregiver.databinding.DialogProgressBindingImpl;
import kr.belravik.caregiver.databinding.DialogWebviewBindingImpl;
import kr.belravik.caregiver.databinding.ItemPhoneBookBindingImpl;

/**
 * Maps layout resource ids to binding classes. The LAYOUT constants, INTERNAL_LAYOUT_ID_LOOKUP and
 * InnerLayoutIdLookup must list the same thirteen layouts, or a layout stops binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 can only
   * mean "not one of this app's layouts".
   */
  private static final int LAYOUT_ACTIVITYCERTIFICATION = 1;

  private static final int LAYOUT_ACTIVITYCERTIFICATIONSUCCESS = 2;

  private static final int LAYOUT_ACTIVITYCHATBOT = 3;

  private static final int LAYOUT_ACTIVITYGUIDEPERMISSIONS = 4;

  private static final int LAYOUT_ACTIVITYMAIN = 5;

  private static final int LAYOUT_ACTIVITYPHONEBOOK = 6;

  private static final int LAYOUT_ACTIVITYWEBVIEW = 7;

  private static final int LAYOUT_DIALOGBOTTOMLOCATION = 8;

  private static final int LAYOUT_DIALOGCOMMON = 9;

  private static final int LAYOUT_DIALOGPROGRESS = 10;

  private static final int LAYOUT_DIALOGWEBVIEW = 11;

  private static final int LAYOUT_ITEMPHONEBOOK = 12;

  /**
   * The numbering follows neither name order nor table order; only being unique and above zero
   * matters, since each number is only stored in the table and matched in the switch.
   */
  private static final int LAYOUT_ACTIVITYMAPVIEW = 13;

  /**
   * Keyed by R.layout resource id; the initial capacity of 13 matches the entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    // Each put links a resource id to its local number; a layout left out here falls through
    // getDataBinder to null even if it has a case below.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_certification, LAYOUT_ACTIVITYCERTIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_certification_success, LAYOUT_ACTIVITYCERTIFICATIONSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_chatbot, LAYOUT_ACTIVITYCHATBOT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_guide_permissions, LAYOUT_ACTIVITYGUIDEPERMISSIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_phone_book, LAYOUT_ACTIVITYPHONEBOOK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web_view, LAYOUT_ACTIVITYWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_bottom_location, LAYOUT_DIALOGBOTTOMLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_common, LAYOUT_DIALOGCOMMON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_progress, LAYOUT_DIALOGPROGRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_webview, LAYOUT_DIALOGWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_phone_book, LAYOUT_ITEMPHONEBOOK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_map_view, LAYOUT_ACTIVITYMAPVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown layout ids come back as 0, skip the whole block and reach the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag must equal the layout/<name>_0 string checked in each case below; a
      // missing tag throws at once, before any case is tried.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case builds a binding only when the tag names the same layout as the resource id,
      // e.g. R.layout.dialog_common with tag layout/dialog_common_0 yields
      // DialogCommonBindingImpl; a mismatched tag throws IllegalArgumentException quoting the tag
      // received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCERTIFICATION: {
          if ("layout/activity_certification_0".equals(tag)) {
            return new ActivityCertificationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_certification is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCERTIFICATIONSUCCESS: {
          if ("layout/activity_certification_success_0".equals(tag)) {
            return new ActivityCertificationSuccessBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_certification_success is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHATBOT: {
          if ("layout/activity_chatbot_0".equals(tag)) {
            return new ActivityChatbotBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_chatbot is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGUIDEPERMISSIONS: {
          if ("layout/activity_guide_permissions_0".equals(tag)) {
            return new ActivityGuidePermissionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_guide_permissions is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPHONEBOOK: {
          if ("layout/activity_phone_book_0".equals(tag)) {
            return new ActivityPhoneBookBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_phone_book is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBVIEW: {
          if ("layout/activity_web_view_0".equals(tag)) {
            return new ActivityWebViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_web_view is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGBOTTOMLOCATION: {
          if ("layout/dialog_bottom_location_0".equals(tag)) {
            return new DialogBottomLocationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_bottom_location is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCOMMON: {
          if ("layout/dialog_common_0".equals(tag)) {
            return new DialogCommonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_common is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPROGRESS: {
          if ("layout/dialog_progress_0".equals(tag)) {
            return new DialogProgressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_progress is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGWEBVIEW: {
          if ("layout/dialog_webview_0".equals(tag)) {
            return new DialogWebviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_webview is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPHONEBOOK: {
          if ("layout/item_phone_book_0".equals(tag)) {
            return new ItemPhoneBookBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_phone_book is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAPVIEW: {
          if ("layout/activity_map_view_0".equals(tag)) {
            return new ActivityMapViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_map_view is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids not in INTERNAL_LAYOUT_ID_LOOKUP; null tells the caller this
    // mapper has no binding for the layout.
    return null;
  }

  /**
   * Multi-root variant: a null or empty array returns null before any lookup, a known layout whose
   * first view has no tag throws, and every other path returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag is treated like an unknown tag and gives 0.
    if (tag == null) {
      return 0;
    }
    // Reverse of the tag check in getDataBinder: e.g. layout/item_phone_book_0 gives
    // R.layout.item_phone_book, and a tag missing from the map gives 0 through the null check.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for ids not put in InnerBrLookup, so 1 gives activity while 2
    // gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 for the single dependency; the library mapper is created fresh on each call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * As a nested class its table is built only on first use; its entries must stay in step with the
   * constants in BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "activity");
    }
  }

  /**
   * Keys are the same tag strings checked in getDataBinder and values are R.layout ids; a tag
   * added there but not here makes getLayoutId return 0 for it.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout/activity_certification_0", R.layout.activity_certification);
      sKeys.put("layout/activity_certification_success_0", R.layout.activity_certification_success);
      sKeys.put("layout/activity_chatbot_0", R.layout.activity_chatbot);
      sKeys.put("layout/activity_guide_permissions_0", R.layout.activity_guide_permissions);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_phone_book_0", R.layout.activity_phone_book);
      sKeys.put("layout/activity_web_view_0", R.layout.activity_web_view);
      sKeys.put("layout/dialog_bottom_location_0", R.layout.dialog_bottom_location);
      sKeys.put("layout/dialog_common_0", R.layout.dialog_common);
      sKeys.put("layout/dialog_progress_0", R.layout.dialog_progress);
      sKeys.put("layout/dialog_webview_0", R.layout.dialog_webview);
      sKeys.put("layout/item_phone_book_0", R.layout.item_phone_book);
      sKeys.put("layout/activity_map_view_0", R.layout.activity_map_view);
    }
  }
}
