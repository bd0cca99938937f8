/*
 * Reads user data left in a React Native app's local-storage SQLite database and removes that
 * database afterward. getData calls getDatabase, which returns the raw JSON string, then parses it
 * in two stages: the outer object's authReducer field holds escaped JSON that is unescaped and
 * parsed again to reach userData. Because the database is deleted on every read, only the first
 * call can find data.
 */
package ru.gardador.api.utils

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.react.ReactData
import ru.gardador.api.data.react.ReactSavedUserData
import ru.gardador.api.data.react.ReactUserData

class ReactDB private constructor(
    private val context: Context
) {

    private val gson = Gson()

    // Reads the last stored value from the React Native storage, then deletes that database
    private fun getDatabase(): String? {
        var values: String? = null
        var db: SQLiteDatabase? = null
        var dbCursor: Cursor? = null
        try {
            // openOrCreateDatabase creates an empty database if none exists; the query then throws
            // on the missing table, values stays null, and the database is deleted below.
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null)
            dbCursor = db.rawQuery("SELECT * FROM $TABLE_CATALYST", null)

            if (dbCursor!!.moveToFirst()) {
                do {
                    values = if (dbCursor.isNull(1)) {
                        null
                    } else dbCursor.getString(1)
                } while (dbCursor.moveToNext())
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            try {
                dbCursor?.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            try {
                db?.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Deletion runs after the finally block, whether or not the read succeeded.
        try {
            context.deleteDatabase(DATABASE_NAME)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return values
    }

    fun getData(): ReactUserData? {
        val body = getDatabase()

        if (body != null)
            try {
                val oldDataBody = gson.fromJson<ReactData>(
                    body,
                    object : TypeToken<ReactData>(){}.type
                )

                // Turns escaped quotes back into plain ones, so {\"token\":1} becomes {"token":1}
                // before the second parse.
                val savedData = oldDataBody.authReducer.replace("\\\"", "\"")

                return gson.fromJson<ReactSavedUserData>(
                    savedData,
                    object : TypeToken<ReactSavedUserData>(){}.type
                ).userData
            } catch (ex: Exception) {
                ex.printStackTrace()
                return null
            }

        return null
    }

    companion object {
        private const val DATABASE_NAME = "RKStorage"
        private const val TABLE_CATALYST = "catalystLocalStorage"

        @JvmStatic
        fun newInstance(context: Context): ReactDB {
            return ReactDB(context)
        }
    }
}
