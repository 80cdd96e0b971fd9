package app.session

/**
 * Builds the verification service SessionUploader asks for upload tokens: a SettingsRepository
 * over the locator's config and environment, sharing one SessionDataProvider (SessionFactory).
 */
internal class SessionProvider(private val owner: SessionUploader) : () -> SettingsRepository {
    override fun invoke(): SettingsRepository {
        val context = owner.appContext
        val locator = ServiceLocator.getInstance()
        val configRepository = locator.getConfigRepository()
        val environmentProvider = locator.getEnvironmentProvider()
        val contextBuilder = SessionFactory(owner).invoke() as SessionDataProvider
        return SettingsRepository(
            context,
            configRepository,
            environmentProvider,
            OcclusionConfig(),
            SdkPayloadBuilder(context, environmentProvider, configRepository),
            VerificationCache(context),
            contextBuilder
        )
    }
}
