/*
 * Describes one published app build as a serializable type, mapping snake_case keys to camelCase
 * properties.
 */
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any key is absent.
 */
@Serializable
data class AppVersionInfo(
    val platform: String,
    val version: String,
    @SerialName("file_size")
    val fileSize: Long,
    val sha256: String,
    val changelog: String,
    @SerialName("published_at")
    val publishedAt: String,
    @SerialName("download_url")
    val downloadUrl: String,
)
