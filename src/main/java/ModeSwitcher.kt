/*
 * Renders a card where the user picks one of three connect modes from a row of pills and sees a
 * short description of the chosen mode. When the by-list mode is chosen, it also shows a toggle
 * between two site-list modes. The composable keeps no copy of either selection: both come in as
 * parameters, and each click only reports the new value through onSelect or onSitesListModeChange,
 * so the highlight moves only after the caller passes the new value back in. Its one piece of
 * local state is whether the details dialog is open. Tapping the description opens the dialog, and
 * the dialog's back action closes it.
 */
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

// Fixed height of the block under the pills, so switching modes doesn't resize the card
private val ModeInfoBlockHeight = 140.dp

@Composable
fun ModeSwitcher(
    selected: ConnectMode,
    onSelect: (ConnectMode) -> Unit,
    sitesListMode: SitesListMode,
    onSitesListModeChange: (SitesListMode) -> Unit,
    countryDisplayName: String?,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Reads the label set once per composition. It supplies the header, the pill labels and the
    // site-list labels below.
    val s = strings()
    // Starts false and is kept across recompositions by remember. Only the description row sets it
    // to true, and only the dialog's onBack sets it back to false.
    var showDetails by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else 0.5f)
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colors.surface)
            .border(1.dp, vpnBorderColor(), RoundedCornerShape(16.dp))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = s.sitesModeLabel.uppercase() + ":",
            modifier = Modifier.padding(bottom = 6.dp),
            color = MaterialTheme.colors.secondary,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.06.em,
        )
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .padding(2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The order of this list fixes the left-to-right order of the pills. Each pair links a
            // mode to the label it reports through onSelect.
            listOf(
                ConnectMode.Smart to s.modeSmart,
                ConnectMode.ByList to s.modeByList,
                ConnectMode.Full to s.modeFull,
            ).forEach { (mode, label) ->
                val isSelected = mode == selected
                // One colour is shared by the pill's icon and its label. The selected pill uses
                // primary and every other pill uses secondary.
                val pillColor = if (isSelected) MaterialTheme.colors.primary else MaterialTheme.colors.secondary
                // Only the selected pill gets a 15% primary tint behind it. The others stay
                // transparent, so the tint marks the choice without changing the pill's size.
                val pillBg = if (isSelected) MaterialTheme.colors.primary.copy(alpha = 0.15f) else Color.Transparent
                // Tapping a pill only calls onSelect with that pill's mode. With enabled false,
                // clickable ignores taps.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(pillBg)
                        .pointerHoverIcon(PointerIcon.Hand)
                        .clickable(enabled = enabled) { onSelect(mode) }
                        .padding(horizontal = 9.dp, vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Picks the icon for each mode. Every icon is drawn at 13dp in the pill's
                    // colour, so selected and unselected pills have the same size.
                    when (mode) {
                        ConnectMode.Smart -> SmartModeIcon(pillColor, 13.dp)
                        ConnectMode.ByList -> ByListModeIcon(pillColor, 13.dp)
                        ConnectMode.Full -> FullModeIcon(pillColor, 13.dp)
                    }
                    Text(
                        text = label,
                        modifier = Modifier.padding(start = 4.dp),
                        color = pillColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
        // The by-list panel appears and disappears inside this fixed-height box. Aligning to
        // TopStart keeps the description pinned at the top whether or not the panel is shown.
        Box(
            modifier = Modifier
                .height(ModeInfoBlockHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // This row's click does not check enabled, so the details dialog can open even
                // while the card is dimmed. The inner 4dp padding enlarges the tap area around the
                // text.
                Row(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .wrapContentWidth()
                        .heightIn(min = 34.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .pointerHoverIcon(PointerIcon.Hand)
                        .clickable { showDetails = true }
                        .padding(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The description is capped at 230dp wide, so longer text wraps into centred
                    // lines.
                    Text(
                        text = description(selected),
                        modifier = Modifier.widthIn(max = 230.dp),
                        color = MaterialTheme.colors.secondary,
                        fontSize = 11.sp,
                        textAlign = TextAlign.Center,
                    )
                }
                // The site-list toggle exists only for the by-list mode. In the other two modes
                // the space below the description stays empty.
                if (selected == ConnectMode.ByList) {
                    Column(
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(vpnElevatedSurfaceColor())
                            .border(1.dp, vpnBorderColor().copy(alpha = 0.4f), RoundedCornerShape(10.dp))
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = s.sitesModeLabel.uppercase(),
                            color = MaterialTheme.colors.primary,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 0.08.em,
                        )
                        Row(
                            modifier = Modifier.padding(top = 2.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // forEachIndexed supplies an index so a separator can go before every
                            // entry except the first. With these two entries, exactly one middle
                            // dot sits between them.
                            listOf(
                                SitesListMode.OnlyThese to s.sitesModeOnlyThese,
                                SitesListMode.AllExceptThese to s.sitesModeAllExceptThese,
                            ).forEachIndexed { index, (sitesMode, label) ->
                                if (index > 0) {
                                    Text(
                                        text = "\u00b7",
                                        modifier = Modifier.padding(horizontal = 6.dp),
                                        color = MaterialTheme.colors.secondary,
                                        fontSize = 11.sp,
                                    )
                                }
                                // The highlight compares against the sitesListMode parameter. A
                                // tap only calls onSitesListModeChange, and the colour changes
                                // once the caller passes the new mode back in.
                                val isSelected = sitesMode == sitesListMode
                                Text(
                                    text = label,
                                    modifier = Modifier
                                        .pointerHoverIcon(PointerIcon.Hand)
                                        .clickable(enabled = enabled) { onSitesListModeChange(sitesMode) },
                                    color = if (isSelected) MaterialTheme.colors.primary else MaterialTheme.colors.secondary,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is emitted after the Column rather than inside it. Because of this, the card's
    // alpha, clip and padding modifiers do not apply to it.
    if (showDetails) {
        // The dialog title follows the mode selected right now. If the selection changes while the
        // dialog is open, its title and text change with it.
        VpnDialog(
            title = title(selected),
            onBack = { showDetails = false },
        ) {
            // The user's country line appears only for Smart mode, and only when a country name
            // was passed. With a null name, the dialog shows just the mode details.
            if (selected == ConnectMode.Smart && countryDisplayName != null) {
                Text(text = strings().yourCountryLabel(countryDisplayName), color = MaterialTheme.colors.onSurface, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
            }
            Text(text = details(selected), color = MaterialTheme.colors.onSurface)
        }
    }
}
