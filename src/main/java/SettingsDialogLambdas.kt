import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** Shared icon and text lambda instances for the settings dialog. */
public object SettingsDialogLambdas {
  /**
   * Each icon lambda passes color and size straight through unchanged, so the caller alone decides
   * tint and dimensions.
   */
  internal var upToDateIcon: @Composable (Color, Dp) -> Unit = { c, sz -> UpToDateIcon(c, sz) }
  /**
   * This lambda and systemVpnSettingsIcon both draw NetworkIcon but are separate instances, so
   * reassigning one leaves the other unchanged.
   */
  internal var networkSettingsIcon: @Composable (Color, Dp) -> Unit = { c, sz -> NetworkIcon(c, sz) }
  /**
   * Like the others, an internal var, so code in this module can replace the icon for every caller
   * at once.
   */
  internal var autostartIcon: @Composable (Color, Dp) -> Unit = { c, sz -> AutostartIcon(c, sz) }
  internal var systemVpnSettingsIcon: @Composable (Color, Dp) -> Unit = { c, sz -> NetworkIcon(c, sz) }
  /**
   * Fixed domain text with default styling, unlike the sized icon lambdas.
   */
  internal var siteDomainPlaceholder: @Composable () -> Unit = {
          Text(
              text = "example.com",
          )
      }
  internal var tariffIcon: @Composable (Color, Dp) -> Unit = { c, sz -> TariffIcon(c, sz) }
  internal var sitesIcon: @Composable (Color, Dp) -> Unit = { c, sz -> SitesIcon(c, sz) }
  internal var devicesIcon: @Composable (Color, Dp) -> Unit = { c, sz -> DevicesIcon(c, sz) }
  /**
   * The one lambda whose composable has a different name: myCodeIcon draws CodeKeyIcon.
   */
  internal var myCodeIcon: @Composable (Color, Dp) -> Unit = { c, sz -> CodeKeyIcon(c, sz) }
  internal var logOutIcon: @Composable (Color, Dp) -> Unit =
      { c, sz -> LogOutIcon(c, sz) }
}
