/*
 * Lookups by DataBindingUtil go to MergedDataBinderMapper, which consults each mapper added in the
 * constructor, here just one.
 */
package androidx.databinding;

/**
 * The app-level mapper DataBindingUtil instantiates; written by hand because the build runs no
 * data-binding compiler. It merges the app's mapper, which brings in its own dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new kr.belravik.caregiver.DataBinderMapperImpl());
  }
}
