/*
 * Declares an empty public class with no fields or methods.
 */
package kr.belravik.caregiver;

public class DataBindingTriggerClass {}
