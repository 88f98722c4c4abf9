import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** Shared icon and text lambda instances for the settings dialog. */
public object `ComposableSingletons$SettingsDialogKt` {
  /**
   * Each icon lambda passes color and size straight through unchanged, so the caller alone decides
   * tint and dimensions.
   */
  internal var `lambda$859672685`: @Composable (Color, Dp) -> Unit = { c, sz -> UpToDateIcon(c, sz) }
  /**
   * This lambda and the one below both draw NetworkIcon but are separate instances, so reassigning
   * one leaves the other unchanged.
   */
  internal var `lambda$_1630262261`: @Composable (Color, Dp) -> Unit = { c, sz -> NetworkIcon(c, sz) }
  internal var `lambda$505187511`: @Composable (Color, Dp) -> Unit = { c, sz -> AutostartIcon(c, sz) }
  internal var `lambda$1278229462`: @Composable (Color, Dp) -> Unit = { c, sz -> NetworkIcon(c, sz) }
  /**
   * Fixed domain text with default styling, unlike the sized icon lambdas.
   */
  internal var `lambda$645166030`: @Composable () -> Unit = {
          Text(
              text = "example.com",
          )
      }
  internal var `lambda$112666783`: @Composable (Color, Dp) -> Unit = { c, sz -> TariffIcon(c, sz) }
  internal var `lambda$240310494`: @Composable (Color, Dp) -> Unit = { c, sz -> SitesIcon(c, sz) }
  internal var `lambda$354488853`: @Composable (Color, Dp) -> Unit = { c, sz -> DevicesIcon(c, sz) }
  internal var `lambda$1492644019`: @Composable (Color, Dp) -> Unit = { c, sz -> CodeKeyIcon(c, sz) }
  internal var `lambda$1154063382`: @Composable (Color, Dp) -> Unit =
      { c, sz -> LogOutIcon(c, sz) }
}
