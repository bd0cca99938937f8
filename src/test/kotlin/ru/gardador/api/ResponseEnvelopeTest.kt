/*
 * Parses BaseRespond envelopes with Gson as the JSON arrives, and checks how the status decides
 * success and which message getErrorMessage gives.
 */
package ru.gardador.api

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.gardador.api.data.api.BaseRespond

class ResponseEnvelopeTest {
    /**
     * The anonymous TypeToken keeps the String type argument, which erasure would otherwise lose
     * before Gson sees it.
     */
    private fun parse(json: String): BaseRespond<String> =
        Gson().fromJson(json, object : TypeToken<BaseRespond<String>>() {}.type)

    @Test
    fun onlyStatus200IsSuccessAndTheFirstMessageIsShown() {
        val ok = parse("""{"status":200,"result":"x","messages":[]}""")
        assertTrue(ok.isSuccess)
        assertEquals("x", ok.result)
        // With an empty messages list the error message falls back to a fixed generic text.
        assertEquals("Произошла ошибка", ok.getErrorMessage())

        val refused = parse("""{"status":401,"result":null,"messages":["Нужно войти","второе"]}""")
        assertTrue(refused.isFail)
        // Of several messages only the first is shown.
        assertEquals("Нужно войти", refused.getErrorMessage())

        // A missing status reads as 500, so an envelope without one never counts as a success.
        val noStatus = parse("""{"result":"x"}""")
        assertEquals(500, noStatus.status)
        assertFalse(noStatus.isSuccess)

        assertFalse(BaseRespond.error<String>(BaseRespond.STATUS_ERROR_UNKNOWN_HOST, "Сервер недоступен").isSuccess)
    }
}
