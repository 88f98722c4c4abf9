/**
 * The steps of an update install, in the order they run.
 */
enum class UpdateProgress { DOWNLOADING, VERIFYING, INSTALLING }
