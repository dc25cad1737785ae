/*
 * Builds the ad object graph for one adType from the Android, application, render, open
 * measurement, impression and tracker components. Each private collaborator is a `by lazy`
 * property, so it is created on first access and then reused for the lifetime of this AdComponent,
 * and declaration order does not matter. createAdUtils and createAdController are the entry
 * points. Each call returns a new object, but all calls share the same cached collaborators, so
 * state held in them persists across calls.
 */
package app.ads

class AdComponent(
    val androidComponent: AndroidComponent,
    val applicationComponent: ApplicationComponent,
    val adType: AdType,
    val renderComponent: RenderComponent,
    val openMeasurementComponent: OpenMeasurementComponent,
    val config: AdConfig?,
    val impressionComponent: ImpressionComponent,
    val trackerComponent: TrackerComponent
) {

    /**
     * AssetLoader built from the application's file cache, time source and video repository plus
     * this component's adType and config; inside this class it is used only by createAdUtils.
     */
    private val adViewability: AssetLoader by lazy {
        AdAssetLoader(
            applicationComponent.fileCache(),
            applicationComponent.timeSource(),
            applicationComponent.videoRepository(),
            adType,
            config
        )
    }
    private val trackingEvents: app.ads.SessionTracker by lazy {
        app.ads.SessionTracker(trackerComponent.eventTracker())
    }
    private val defaultSettings: DefaultSettings by lazy {
        DefaultSettings()
    }
    /**
     * Depends on defaultSettings, so first access to playerState also creates the DefaultSettings;
     * adEventLogger is its only consumer here.
     */
    private val playerState: PlayerState by lazy {
        PlayerState(defaultSettings)
    }


    /**
     * The concrete VideoController is exposed as ViewabilityFlow and is handed to adSession, so it
     * is built when the presenter is first needed.
     */
    private val viewabilityFlow: app.ads.ViewabilityFlow by lazy {
        app.ads.VideoController(
            androidComponent.context,
            applicationComponent.videoCachePolicy(),
            applicationComponent.networkService(),
            applicationComponent.deviceInfo(),
            androidComponent.displayMetrics(),
            applicationComponent.videoRepository(),
            applicationComponent.downloader(),
            applicationComponent.timeSource(),
            applicationComponent.requestQueue(),
            config,
            applicationComponent.connectivityMonitor()
        )
    }
    /**
     * This references adViewHelper, which is declared further down; that is fine because lazy
     * initialisation runs only on first access, by which point every property delegate exists.
     */
    private val adSession: app.ads.presenter.Presenter by lazy {
        app.ads.AdPresenter(
            adType,
            applicationComponent.uiPoster(),
            viewabilityFlow,
            applicationComponent.sessionStore(),
            app.ads.presenter.AdPresenterHelper(androidComponent.uiHandler()),
            adViewHelper,
            openMeasurementComponent.sessionConfig,
            trackerComponent.eventTracker(),
            applicationComponent.backgroundExecutor()
        )
    }
    /**
     * Shares the same adViewHelper instance with adSession, so the presenter and this loader work
     * with one helper bound to the UI handler.
     */
    private val adPresenterLazy: app.ads.AdLoader2 by lazy {
        app.ads.AdLoader2(
            adType,
            applicationComponent.fileCache(),
            adViewHelper,
            eventTracker = trackerComponent.eventTracker()
        )
    }
    private val adViewHelper: app.ads.AdViewHelper by lazy {
        app.ads.AdViewHelper(androidComponent.uiHandler())
    }
    private val eventHelper: app.ads.EventHelper by lazy {
        app.ads.EventHelper()
    }
    private val eventLog: app.ads.EventLog by lazy {
        app.ads.EventLog()
    }
    /**
     * Pulls in adSessionLazy, so the first access here also forces creation of the open
     * measurement session through openMeasurementComponent.
     */
    private val adEventLogger: app.ads.AdEventLogger by lazy {
        app.ads.AdEventLogger(
            applicationComponent.uiPoster(),
            applicationComponent.fileCache(),
            playerState,
            applicationComponent.impressionCounter(),
            adType,
            applicationComponent.sessionStore(),
            applicationComponent.urlOpener(),
            config,
            openMeasurementComponent.sessionConfig,
            eventHelper,
            adSessionLazy,
            impressionComponent.impressionTracker(),
            trackerComponent.eventTracker(),
            applicationComponent.backgroundExecutor(),
            applicationComponent.timeSource()
        )
    }
    private val adRenderer: app.ads.AdRenderer by lazy {
        app.ads.AdRenderer(
            androidComponent.context,
            androidComponent.activityProvider(),
            applicationComponent.uiPoster(),
            trackingEvents,
            applicationComponent.sdkConfig(),
            config,
            applicationComponent.sessionStore(),
            adSessionLazy,
            trackerComponent.eventTracker()
        )
    }
    private val viewabilityProvider: app.ads.view.viewabilityProvider by lazy {
        app.ads.view.viewabilityProvider(
            applicationComponent.sessionStore(),
            applicationComponent.urlOpener(),
            trackerComponent.eventTracker(),
            applicationComponent.timeSource()
        )
    }
    private val adChoices: app.ads.AdChoices by lazy {
        app.ads.AdChoices(androidComponent.activityProvider(), eventLog)
    }
    private val videoView: app.ads.VideoView by lazy {
        app.ads.VideoView(trackerComponent.eventTracker())
    }

    /**
     * Reads openMeasurementSession once and keeps that value for the rest of this component's
     * life; adEventLogger, adRenderer and createAdController all receive this same cached object.
     */
    private val adSessionLazy: AdSession by lazy {
        openMeasurementComponent.openMeasurementSession
    }

    /**
     * First call triggers construction of adViewability, adSession (and with it viewabilityFlow
     * and adViewHelper) and adPresenterLazy; later calls reuse them.
     */
    fun createAdUtils() = AdUtils(
        adType,
        applicationComponent.uiPoster(),
        applicationComponent.networkService(),
        applicationComponent.sdkConfig(),
        adViewability,
        adSession,
        adPresenterLazy,
        config,
        trackerComponent.eventTracker(),
        applicationComponent.deviceInfo()
    )

    /**
     * First call builds adEventLogger, viewabilityProvider, adRenderer, adChoices and videoView
     * along with their own lazy dependencies; renderComponent.renderer() is asked again on every
     * call.
     */
    fun createAdController() = AdController(
        adType,
        applicationComponent.networkService(),
        applicationComponent.uiPoster(),
        applicationComponent.sdkConfig(),
        adEventLogger,
        viewabilityProvider,
        adSessionLazy,
        adRenderer,
        renderComponent.renderer(),
        adChoices,
        videoView,
        config,
        eventTracker = trackerComponent.eventTracker(),
        backgroundExecutor = applicationComponent.backgroundExecutor()
    )
}
