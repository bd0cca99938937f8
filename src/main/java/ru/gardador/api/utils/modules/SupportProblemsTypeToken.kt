/*
 * Keeps the nested generic BaseRespond<List<SupportProblem>> at runtime, which a plain class
 * literal would erase.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.support.SupportProblem

internal class SupportProblemsTypeToken: TypeToken<BaseRespond<List<SupportProblem>>>()
