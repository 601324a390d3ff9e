/*
 * Binding variable ids; InnerBrLookup in DataBinderMapperImpl maps these same numbers back to
 * their names.
 */
package kr.belravik.caregiver;

public class BR {
  public static final int _all = 0;

  public static final int activity = 1;
}
