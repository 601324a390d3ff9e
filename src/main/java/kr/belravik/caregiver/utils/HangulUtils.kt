/*
 * Matches Korean search queries in which a typed initial consonant stands for any syllable that
 * begins with it. It slides the query across the source and compares one character at a time.
 */
package kr.belravik.caregiver.utils

/**
 * 한글 검색 helper
 */
object HangulUtils {
    private const val SYLLABLE_FIRST = 0xAC00
    private const val SYLLABLE_LAST = 0xD7A3
    /** Syllables per initial consonant: 21 vowels x 28 finals. */
    private const val SYLLABLES_PER_INITIAL = 21 * 28
    private const val INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ"

    /**
     * True when query occurs in source, where an initial consonant (초성) in query matches any
     * syllable starting with it and every other character matches itself: "ㅎㄱ", "홍ㄱ" and "길동"
     * all match "홍길동". A null source matches nothing.
     */
    fun matchString(source: String?, query: String): Boolean {
        if (source == null) return false
        // Tries every start offset. A query longer than the source gives an empty range and so
        // false, while an empty query matches any non-null source, even an empty one.
        return (0..source.length - query.length).any { start ->
            query.indices.all { i -> matchChar(source[start + i], query[i]) }
        }
    }

    private fun matchChar(s: Char, q: Char): Boolean {
        if (s == q) return true
        // A different character can match only when the query character is an initial consonant
        // and the source character is a precomposed syllable in U+AC00..U+D7A3.
        if (q !in INITIALS || s.code !in SYLLABLE_FIRST..SYLLABLE_LAST) return false
        // Syllables are laid out from U+AC00 as initial x 588 + vowel x 28 + final, so integer
        // division recovers the initial: 가 (offset 0) gives index 0, ㄱ, and 홍 (0xD64D, offset
        // 10829) gives 18, ㅎ.
        return INITIALS[(s.code - SYLLABLE_FIRST) / SYLLABLES_PER_INITIAL] == q
    }
}
