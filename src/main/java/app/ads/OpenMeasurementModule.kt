/*
 * Supplies open measurement objects lazily. sessionConfig is built on first demand, and the
 * AdSession built from it and omUtils is cached, so openMeasurementSession returns one instance
 * per module.
 */
package app.ads

class OpenMeasurementModule(
    androidComponent: AndroidComponent,
    applicationComponent: ApplicationComponent
) : OpenMeasurementComponent {
    private val utilsLazy: OmUtils by lazy {
        OmUtils()
    }
    override val sessionConfig: SessionConfig by lazy {
        SessionConfig(
            androidComponent.context,
            androidComponent.preferences(),
            androidComponent.packageInfo(),
            applicationComponent.deviceInfo()

        )
    }
    private val sessionLazy: AdSession by lazy {
        AdSession(
            sessionConfig,
            omUtils
        )
    }
    val omUtils: OmUtils
        get() = utilsLazy
    override val openMeasurementSession: AdSession
        get() = sessionLazy
}
