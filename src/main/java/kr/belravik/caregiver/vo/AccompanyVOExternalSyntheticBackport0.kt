/*
 * Declares an empty class with no members or behaviour.
 */
package kr.belravik.caregiver.vo

public class `AccompanyVO$$ExternalSyntheticBackport0`
