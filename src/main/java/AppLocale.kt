/** The languages the app offers; [code] is what is saved and sent to the backend. */
enum class AppLocale(val code: String) {
    /**
     * The login screen offers the first entry that is not current, so with two entries it always
     * offers the other language.
     */
    EN("en"),
    RU("ru"),
}
