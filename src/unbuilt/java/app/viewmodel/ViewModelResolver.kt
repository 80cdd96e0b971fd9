package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.internal.ViewModelProviders
import kotlin.reflect.KClass

/**
 * Returns view models kept in a [ViewModelStore] by key, creating them through the factory
 * when the store holds none of the requested class under that key.
 */
class ViewModelResolver(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val extras: CreationExtras
) {
    /**
     * Returns the view model stored under [key] if it is an instance of [modelClass];
     * otherwise creates one with the factory and stores it under [key].
     */
    fun <T : ViewModel> resolveViewModel(
        modelClass: KClass<T>,
        key: String = ViewModelProviders.getDefaultKey(modelClass)
    ): T {
        // The store may hold nothing under this key (null) or a view model of another class; both
        // fail the instance check and lead to creation.
        var viewModel = store.get(key)

        if (modelClass.isInstance(viewModel)) {

            if (factory is ViewModelProvider.OnRequeryFactory) {
                // Non-null here because the instance check failed for null.
                factory.onRequery(viewModel!!)
            }
            return viewModel as T
        }

        val creationExtras = MutableCreationExtras(extras).also {
            // The key goes into the extras so the factory can read which key it is creating for.
            it[ViewModelProviders.ViewModelKey] = key
        }

        viewModel = CaptureStage.createViewModel(factory, modelClass, creationExtras)
        // Replaces whatever the store held under this key.
        store.put(key, viewModel)

        return viewModel as T
    }

}
