/*
 * Scales a coordinate by 10,000,000 into an Int and passes null through unchanged; for example,
 * 1.25 becomes 12500000.
 */
package kr.belravik.caregiver.vo

object Mapper {
    fun formattedLatOrLon(latOrLon: Double?): Int? {
        return latOrLon?.let {
            (it * 10_000_000).toInt()
        }
    }
}
