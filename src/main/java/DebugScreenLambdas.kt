import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** Debug section content showing the active network environment and endpoints. */
public object DebugScreenLambdas {
  /**
   * Runs inside a column, so the three rows stack top to bottom in this order: environment name,
   * base URL, bypass URL.
   */
  internal var environmentRows: @Composable ColumnScope.() -> Unit = {
          DebugRow("VPNPRO_ENV", environment.name)
          DebugRow("Base URL", baseUrl)
          DebugRow("Bypass URL", bypassBaseUrl)
      }
}
