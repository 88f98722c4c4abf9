/*
 * Holds the chosen app language in Compose state, restores it from a saved code, and picks the
 * matching string set. initAppLocale should run before setAppLocale, because only initAppLocale
 * installs the persistence callback; until then, changes are not saved.
 */
import androidx.compose.runtime.mutableStateOf
import java.util.Locale

private val appLocaleState = mutableStateOf(AppLocale.EN)
private var persistLocale: (String) -> Unit = {}

fun getCurrentAppLocale(): AppLocale {
    return appLocaleState.value
}

private fun setCurrentAppLocale(locale: AppLocale) {
    appLocaleState.value = locale
}

fun setAppLocale(locale: AppLocale) {
    setCurrentAppLocale(locale)
    persistLocale(locale.code)
}

fun initAppLocale(savedCode: String?, onPersist: (String) -> Unit) {
    persistLocale = onPersist
    if (savedCode != null) {
        // A saved code that matches no entry falls through to system-language detection.
        val saved = AppLocale.entries.firstOrNull { it.code == savedCode }
        if (saved != null) {
            setCurrentAppLocale(saved)
            return
        }
    }
    // Fall back to the system language, then to English
    val detected = AppLocale.entries.firstOrNull { it.code == Locale.getDefault().language }
        ?: AppLocale.EN
    setCurrentAppLocale(detected)
}

/**
 * Any locale other than RU yields the English strings.
 */
fun strings(): AppStrings =
    if (getCurrentAppLocale() == AppLocale.RU) RuStrings else EnStrings
