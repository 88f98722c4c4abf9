import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Packages startUpdate as a no-argument function, so it can be passed where a plain click callback
 * is expected.
 */
internal class StartUpdateAction(
    private val installUpdate: suspend (AppVersionInfo, (UpdateProgress) -> Unit) -> Result<Unit>,
    private val scope: CoroutineScope,
    private val updateInfo: MutableState<AppVersionInfo>,
    private val updateStep: MutableState<UpdateProgress?>,
    private val updateDone: MutableState<Boolean>,
    private val updateError: MutableState<String?>,
): ()->Unit {
    /**
     * Each call forwards the same captured state holders to startUpdate.
     */
    override fun invoke() = startUpdate(installUpdate, scope, updateInfo, updateStep, updateDone, updateError)
}
