/*
 * Gson type token for parsing a nullable ClassicRespond.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken

class ApiUtilsSendClassicRequestTypeToken : TypeToken<ClassicRespond?>()
