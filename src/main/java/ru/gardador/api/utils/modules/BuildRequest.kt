package ru.gardador.api.utils.modules

import okhttp3.Request

fun ApiUtils.buildRequest(url: String, needAuth: Boolean): Request.Builder {
    // Header names are case-insensitive, so the lowercase call overwrites the first.
    val requestBuilder = Request.Builder().url(url).header("Accept", apiVersion).header("User-Agent", deviceAgent).header("user-agent", deviceAgent)
    if (needAuth) requestBuilder.header("Authorization", token)
    return requestBuilder
}
