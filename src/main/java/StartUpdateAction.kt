import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Packages startUpdate as a no-argument function, so it can be passed where a plain click callback
 * is expected.
 */
internal class StartUpdateAction(
    private val installUpdate: (suspend (AppVersionInfo, (UpdateProgress) -> Unit) -> Result<Unit>)?,
    private val scope: CoroutineScope,
    private val updateInfo: MutableState<AppVersionInfo?>,
    private val updateStep: MutableState<UpdateProgress?>,
    private val updateDone: MutableState<Boolean>,
    private val updateError: MutableState<String?>,
): ()->Unit {
    /**
     * Each call forwards the same captured state holders to startUpdate.
     */
    override fun invoke() = startUpdate(installUpdate, scope, updateInfo, updateStep, updateDone, updateError)
}

/** The update row's install click: runs [installUpdate] on the found update and tracks its steps. */
internal fun startUpdate(
    installUpdate: (suspend (AppVersionInfo, (UpdateProgress) -> Unit) -> Result<Unit>)?,
    scope: CoroutineScope,
    updateInfo: MutableState<AppVersionInfo?>,
    updateStep: MutableState<UpdateProgress?>,
    updateDone: MutableState<Boolean>,
    updateError: MutableState<String?>,
) {
    // This reads the state again instead of capturing the shown info, so the click uses the
    // value current at click time.
    val info = updateInfo.value
    if (info != null && installUpdate != null) {
        scope.launch {
            val result = installUpdate(info) { step ->
                updateStep.value = step
            }
            result.onSuccess { updateDone.value = true }
            result.onFailure { e ->
                updateError.value = strings().cannotUpdateReason(e.message)
            }
            // This is cleared after both success and failure, so the row leaves its progress
            // text. On success, updateDone already takes priority in the text and the click.
            updateStep.value = null
        }
    }
}
