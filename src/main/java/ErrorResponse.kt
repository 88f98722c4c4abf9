/*
 * Carries one error message string as a kotlinx.serialization data class.
 */
import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(val error: String)
