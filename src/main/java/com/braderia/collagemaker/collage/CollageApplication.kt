/*
 * Sets up process-wide objects when the application starts: a static reference to itself, a
 * context holder, Firebase, and a container whose billing repository wraps one Google Play data
 * source. The companion's getters read the lateinit instance, so they work only after onCreate has
 * run.
 */
package com.braderia.collagemaker.collage

import android.app.Application
import android.content.Context
import app.billing.core.repository.BillingRepository
import com.braderia.collagemaker.collage.billings.ProductIds
import com.cyvitix.billing.api.datasource.GooglePlayBillingDataSource
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The app's shared objects: one billing repository for every screen. */
class AppContainer(context: Context) {
    /**
     * The data source runs on a main-thread scope with a SupervisorJob, so one failing child
     * coroutine does not cancel the others. Nothing here cancels the scope.
     */
    val billingRepository = BillingRepository(
        GooglePlayBillingDataSource(
            context,
            CoroutineScope(SupervisorJob() + Dispatchers.Main),
            ProductIds.UNLOCK_ALL_SKUS.toList(),
            ProductIds.SUBSCRIPTION_SKUS.toList(),
            emptySet()
        )
    )
}

class CollageApplication : Application() {

    lateinit var appContainer: AppContainer

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so the steps that follow can already reach the companion's context
        // getters.
        instance = this
        config = AppConfig(this)
        FirebaseApp.initializeApp(this)
        // The container and its billing source are created last, after Firebase has been
        // initialised.
        appContainer = AppContainer(this)
    }

    /** The application context, for code that runs where no other context is at hand. */
    class AppConfig(private val context: Context) {
        fun getContext(): Context = context
    }

    companion object {
        @JvmField
        var config: AppConfig? = null

        lateinit var instance: CollageApplication

        fun getAppContext(): Context = instance.applicationContext

        fun getContext(): Context = instance
    }
}
