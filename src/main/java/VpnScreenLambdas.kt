import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** Shared icon lambda instance for the VPN screen. */
public object VpnScreenLambdas {
  /**
   * Color and size are passed to SettingsIcon unchanged; the instance is shared until this var is
   * reassigned.
   */
  internal var settingsIcon: @Composable (Color, Dp) -> Unit = { c, sz -> SettingsIcon(c, sz) }
}
