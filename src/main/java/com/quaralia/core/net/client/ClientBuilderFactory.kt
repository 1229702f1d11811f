/*
 * Contract for producing a preconfigured OkHttp client builder, with optional request encryption
 * and authorization.
 */
package com.quaralia.core.net.client

import com.quaralia.core.util.security.SecurityParam
import okhttp3.OkHttpClient

interface ClientBuilderFactory {
    fun createBuilder(param: SecurityParam?, withAuth: Boolean): OkHttpClient.Builder
}
