/**
 * Returns whatever resolveEndpointForDisplay yields for the endpoint, suspending while it runs.
 */
suspend fun loadEndpointLabel(endpoint: String): String {
    return resolveEndpointForDisplay(endpoint)
}
