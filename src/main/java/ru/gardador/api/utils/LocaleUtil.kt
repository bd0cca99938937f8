/*
 * Swaps characters one by one between scripts using maps built by LocaleGenerator, held in a
 * lazily created singleton so the maps are built once. Each translate method looks up every
 * character as a one-char string and keeps any character its map lacks; blank input gives an empty
 * string.
 */
package ru.gardador.api.utils

import ru.gardador.api.generators.LocaleGenerator

class LocaleUtil private constructor() {

    private val ruDictionary = LocaleGenerator.generateRu()
    private val ruDictionary2 = LocaleGenerator.generateRu2()
    private val ruDictionary3 = LocaleGenerator.generateRu3()
    private val enDictionary = LocaleGenerator.generateEn()

    fun translateToEn(input: String): String {
        if (input.isBlank())
            return ""

        var ru = ""
        input.forEach {
            var ch = it.toString()
            val en = ruDictionary[ch]
            ru += en ?: ch
        }

        return ru
    }

    fun translateToEn2(input: String): String {
        if (input.isBlank())
            return ""

        var ru = ""
        input.forEach {
            var ch = it.toString()
            val en = ruDictionary2[ch]
            ru += en ?: ch
        }

        return ru
    }

    fun translateToEn3(input: String): String {
        if (input.isBlank())
            return ""

        var ru = ""
        input.forEach {
            var ch = it.toString()
            val en = ruDictionary3[ch]
            ru += en ?: ch
        }

        return ru
    }

    fun translateToEn4(input: String): String {
        if (input.isBlank())
            return ""

        var ru = ""
        // Copies the first map so the two overrides below stay local to this call and never alter
        // the shared dictionary.
        val mDictionary = ruDictionary.toMutableMap()
        // The two keys are written as Unicode escapes and are mapped to Latin c and C.
        mDictionary["\u0441"] = "c"
        mDictionary["\u0421"] = "C"
        input.forEach {
            var ch = it.toString()
            val en = mDictionary[ch]
            ru += en ?: ch
        }

        return ru
    }

    fun containsEnInRu(input: String): Boolean{
        // True as soon as any key of the English map occurs anywhere in input, ignoring case; an
        // empty map gives false.
        enDictionary.keys.forEach {
            if(input.contains(it, true))
                return true
        }

        return false
    }

    fun translateToRu(input: String): String {
        if (input.isBlank())
            return ""

        var ru = ""
        input.forEach {
            var ch = it.toString()
            val en = enDictionary[ch]
            ru += en ?: ch
        }

        return ru
    }

    companion object {

        @Volatile
        private var instance: LocaleUtil? = null

        @JvmStatic
        fun getInstance(): LocaleUtil {
            return instance ?: synchronized(this) {
                LocaleUtil().also { instance = it }
            }
        }
    }
}
