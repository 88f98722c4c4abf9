/*
 * Holds a swappable composable that draws one fixed string full width, centered, at 20 sp.
 */
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/** Shared composable lambda instances for the auth screens. */
public object AuthScreensLambdas {
  /**
   * Being an internal var, code in this module can replace this content; until then every call
   * draws the same text.
   */
  internal var codePlaceholder: @Composable () -> Unit = {
          Text(
              text = "ABCD-1234-EFGH-5678",
              modifier = Modifier.fillMaxWidth(),
              fontSize = 20.sp,
              textAlign = TextAlign.Center,
          )
      }
}
