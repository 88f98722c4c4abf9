// Backend environments with their default base URLs.
enum class Environment(val defaultBaseUrl: String?) {
    LOCAL("http://devbox.example:8000"),
    DEV("https://dev.tunnelo.example"),
    PRODUCTION("https://tunnelo.example"),
}
