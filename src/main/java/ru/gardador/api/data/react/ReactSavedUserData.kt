/*
 * Gson wrapper nesting ReactUserData under the JSON key userData.
 */
package ru.gardador.api.data.react

import com.google.gson.annotations.SerializedName

data class ReactSavedUserData(
    @SerializedName("userData")
    val userData: ReactUserData
)
