/*
 * Shows a progress spinner while an update step is set, and otherwise the update icon, in the same
 * color and size.
 */
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Composable
fun UpdateProgressIndicator(c: Color, sz: Dp, updateStep: MutableState<UpdateProgress?>) {
    if (updateStep.value != null) {
        // The stroke scales with the size, so a 24 dp indicator gets a 1.7 dp stroke.
        CircularProgressIndicator(
            modifier = Modifier.size(sz),
            color = c,
            strokeWidth = (sz / 24f) * 1.7f
        )
    } else {
        UpdateIcon(c, sz)
    }
}
