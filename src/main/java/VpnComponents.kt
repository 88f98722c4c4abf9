/*
 * Shared Compose pieces for the screens. They include colors and shapes derived from the current
 * MaterialTheme, the main and subtle buttons, a modal dialog frame, rows for settings and debug
 * listings, the logo, and the theme and language pills. Every color is read from
 * MaterialTheme.colors at call time, so it follows whichever light or dark palette the caller
 * installed.
 */
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.cynorio.client.resources.Res
import com.cynorio.client.resources.logo_badge
import org.jetbrains.compose.resources.painterResource

val vpnTextFieldShape = RoundedCornerShape(12.dp)

/**
 * onSurface at 20% alpha, so the border tracks onSurface in both palettes.
 */
@Composable
fun vpnBorderColor(): Color = MaterialTheme.colors.onSurface.copy(alpha = 0.2f)

/**
 * Puts 6% onSurface over surface to get an opaque color just off the surface color.
 */
@Composable
fun vpnElevatedSurfaceColor(): Color =
    MaterialTheme.colors.onSurface.copy(alpha = 0.06f).compositeOver(MaterialTheme.colors.surface)

/**
 * Transparent indicators remove the text field's underline in both the focused and unfocused
 * states, leaving only the surface background.
 */
@Composable
fun vpnTextFieldColors(): TextFieldColors = TextFieldDefaults.textFieldColors(
    backgroundColor = MaterialTheme.colors.surface,
    focusedIndicatorColor = Color.Transparent,
    unfocusedIndicatorColor = Color.Transparent,
)

/** The main call to action; compact is the smaller form used inside dialogs. */
@Composable
fun VpnProButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The full form has a minimum width of 220 dp, 16 dp corners and 6 dp text padding. The
    // compact form keeps the caller's modifier as given, with 10 dp corners and no padding.
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(if (compact) 10.dp else 16.dp),
        modifier = if (compact) modifier else modifier.widthIn(min = 220.dp),
    ) {
        Text(text, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(if (compact) 0.dp else 6.dp))
    }
}

@Composable
fun SubtleTextButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    TextButton(onClick = onClick, modifier = modifier) {
        Text(text, color = MaterialTheme.colors.secondary)
    }
}

/** A modal card with a title and a back button; [onBack] also runs on a click outside. */
@Composable
fun VpnDialog(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Dialog(onDismissRequest = onBack) {
        // Width is capped at 420 dp. The title's weight takes the free space, which pushes Back to
        // the right edge.
        Surface(shape = RoundedCornerShape(16.dp), modifier = Modifier.widthIn(max = 420.dp)) {
            Column(Modifier.padding(20.dp)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(title, style = MaterialTheme.typography.h6, modifier = Modifier.weight(1f))
                    SubtleTextButton(strings().back, onBack)
                }
                content()
            }
        }
    }
}

/** One row of the settings and profile dialogs: icon, text, and an optional control at the end. */
@Composable
fun SettingsRow(
    icon: @Composable (Color, Dp) -> Unit,
    text: String,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // clickable is disabled when onClick is null, so rows without an action ignore clicks.
    Row(
        Modifier.fillMaxWidth()
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon gets the primary color and a 20 dp size, which is why the icon lambdas in
        // SettingsDialogLambdas take a Color and a Dp.
        icon(MaterialTheme.colors.primary, 20.dp)
        Text(text, modifier = Modifier.weight(1f).padding(start = 12.dp), color = MaterialTheme.colors.onSurface)
        trailing?.invoke()
    }
}

@Composable
fun DebugSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(title, color = MaterialTheme.colors.primary, fontWeight = FontWeight.Bold)
        content()
    }
}

@Composable
fun DebugRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        // The label and value split the row 40 to 60 by weight.
        Text(label, modifier = Modifier.weight(0.4f), color = MaterialTheme.colors.secondary, fontSize = 12.sp)
        Text(value, modifier = Modifier.weight(0.6f), color = MaterialTheme.colors.onBackground, fontSize = 12.sp)
    }
}

@Composable
fun Logo(modifier: Modifier = Modifier) {
    // The fixed 96 dp size is applied after the caller's modifier.
    Image(painterResource(Res.drawable.logo_badge), contentDescription = null, modifier = modifier.size(96.dp))
}

@Composable
fun ThemeToggleButton(isDark: Boolean, onToggle: () -> Unit) {
    OutlinedButton(onClick = onToggle, shape = RoundedCornerShape(50)) {
        // The label names the theme a click switches to, and it is the same English text in every
        // app language.
        Text(if (isDark) "Light" else "Dark", fontSize = 12.sp)
    }
}

@Composable
fun LanguagePill(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The same fully rounded outlined shape as ThemeToggleButton, with semibold text.
    OutlinedButton(onClick = onClick, shape = RoundedCornerShape(50), modifier = modifier) {
        Text(text, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}
