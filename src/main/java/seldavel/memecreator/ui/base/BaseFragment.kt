/*
 * Base fragment that inflates the layout named by its subclass and offers view models with the
 * Application injected. The doSubscribe overloads run a Flowable or Observable on the io
 * scheduler, deliver results on the main thread and keep each subscription in composite. Those
 * subscriptions are cleared when the fragment is destroyed.
 */
package seldavel.memecreator.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber

abstract class BaseFragment : Fragment() {
    /**
     * Layout resource id that onCreateView inflates.
     */
    abstract fun getLayoutRes(): Int

    var composite = CompositeDisposable()

    /**
     * activity!! throws if the fragment is not attached, so call this only between attach and
     * detach.
     */
    fun <T : BaseViewModel> obtainViewModel(clazz: Class<T>) = ViewModelProviders
        .of(this, AppViewModelProviderFactory(activity!!.application))
        .get(clazz)

    fun <T> doSubscribe(
        flowable: Flowable<T>,
        consumer: Consumer<T>,
        error: Consumer<Throwable>
    ) {
        // Work runs on an io thread while consumer and error run on the main thread, so they can
        // touch views.
        val disposable = flowable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer, error)
        composite.add(disposable)
    }

    fun <T> doSubscribe(
        flowable: Flowable<T>,
        subscriber: DisposableSubscriber<T>
    ) {

        // subscribeWith returns the given subscriber, so it is the object added to composite and
        // cleared with the rest.
        val subscribed = flowable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(subscriber)
        composite.add(subscribed)
    }

    /**
     * Observable overload; the parameter keeps the name flowable.
     */
    fun <T> doSubscribe(
        flowable: Observable<T>,
        consumer: Consumer<T>,
        error: Consumer<Throwable>
    ) {
        val disposable = flowable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer, error)
        composite.add(disposable)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getLayoutRes(), container, false)

    override fun onDestroy() {
        // clear, not dispose: MainActivity adds the same fragment again later, and a disposed
        // composite would end each new subscription at once.
        composite.clear()
        super.onDestroy()
    }
}
