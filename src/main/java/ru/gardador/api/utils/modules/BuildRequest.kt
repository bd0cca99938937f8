package ru.gardador.api.utils.modules

import okhttp3.Request

fun ApiUtils.buildRequest(url: String, needAuth: Boolean): Request.Builder {
    // Header names are case-insensitive, so the lowercase call overwrites the first.
    val requestBuilder = Request.Builder().url(url).header("Accept", apiVersion).header("User-Agent", deviceAgent).header("user-agent", deviceAgent)
    if (needAuth) requestBuilder.header("Authorization", token)
    return requestBuilder
}

/**
 * The work behind ApiUtils' own buildRequest: from outside the class its private member is not
 * seen, so this calls the extension above.
 */
internal fun buildRequestWork(url: String, utils: ApiUtils, needAuth: Boolean): Request.Builder =
    utils.buildRequest(url, needAuth)
