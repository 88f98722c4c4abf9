/*
 * Checks how the app locale is chosen. A saved code wins; otherwise the system language is used if
 * supported, else English. setAppLocale swaps strings() and saves the code.
 */
import java.util.Locale
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame

class LocalizationTest {
    private val systemLocale = Locale.getDefault()

    @AfterTest
    fun restore() {
        Locale.setDefault(systemLocale)
        initAppLocale("en") {}
    }

    @Test
    fun initTakesTheSavedCodeElseTheSystemLanguage() {
        Locale.setDefault(Locale("ru"))
        initAppLocale("en") {}
        assertEquals(AppLocale.EN, getCurrentAppLocale())
        // "xx" is unknown, so the system's Russian wins. German is unsupported, so the result
        // falls back to English.
        initAppLocale("xx") {}
        assertEquals(AppLocale.RU, getCurrentAppLocale())
        Locale.setDefault(Locale.GERMAN)
        initAppLocale(null) {}
        assertEquals(AppLocale.EN, getCurrentAppLocale())
    }

    @Test
    fun stringsFollowSetAppLocaleWhichIsPersisted() {
        val saved = mutableListOf<String>()
        initAppLocale("en") { saved += it }
        assertSame(EnStrings, strings())
        setAppLocale(AppLocale.RU)
        assertSame(RuStrings, strings())
        assertEquals(listOf("ru"), saved)
    }

    @Test
    fun codeInputIsUppercasedGroupedAndCut() {
        // Input is upper-cased, stripped of separators, cut to 16 characters and grouped in fours.
        assertEquals("AB12-CD34-EF", formatCodeInput("ab12 cd34-ef"))
        assertEquals("ABCD-EFGH-IJKL-MNOP", formatCodeInput("abcdefghijklmnopqrst"))
        assertEquals("", formatCodeInput("- _"))
    }
}
