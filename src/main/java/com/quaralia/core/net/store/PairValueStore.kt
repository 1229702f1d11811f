/*
 * Contract that tests a key-value pair and maps it to optional strings.
 */
package com.quaralia.core.net.store

interface PairValueStore {

    fun matches(key: String, value: String): Boolean

    fun resolve(key: String, value: String): Array<String>?

}
