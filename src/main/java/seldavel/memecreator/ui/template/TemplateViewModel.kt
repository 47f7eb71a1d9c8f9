/*
 * Exposes trending templates; each read of trendingTemplate calls dataManager again, and nothing
 * is cached here.
 */
package seldavel.memecreator.ui.template

import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.ui.base.BaseViewModel
import io.reactivex.Flowable

open class TemplateViewModel : BaseViewModel() {

	val trendingTemplate: Flowable<List<Template>>
		get() = dataManager.getTrendingTemplate()

}
