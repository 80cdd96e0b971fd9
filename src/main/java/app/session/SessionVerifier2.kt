package app.session

/** One verify call for a session being re-verified: the verification service's answer to it. */
internal class SessionVerifier2(
    private val context: VerificationContext,
    private val appKey: String,
    private val verificationService: SettingsRepository,
) {
    suspend fun run(): OperationResult = verificationService.verify(context, appKey)
}
