/*
 * Wraps a string as a Holder whose value and size are fixed when it is built. A maxLength of zero
 * or less means no limit; a longer value either throws or is cut to maxLength characters.
 */
package com.JalsaNo.KeepAlive.Socket

class StringHolder(value: String, maxLength: Int = 0, substringIfLonger: Boolean = false) : Holder<String> {
    private val value: String = createValue(value, maxLength, substringIfLonger)
    private val size: Int = getValue().length

    private fun createValue(value: String, maxLength: Int, substringIfLonger: Boolean): String {
        if (maxLength > 0 && value.length > maxLength) {
            if (!substringIfLonger) throw IllegalArgumentException("Value's: {$value} size cannot be longer than $maxLength.")
            return value.substring(0, maxLength)
        }
        return value
    }

    override fun getValue(): String = value

    /**
     * Encodes as UTF-8, so for non-ASCII text the byte count can exceed getSize, which counts
     * characters: "é" has size 1 but gives 2 bytes.
     */
    override fun toBytes() = getValue().toByteArray()
    override fun getSize(): Int = size
}
