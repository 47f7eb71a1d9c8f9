package seldavel.nativetemplate

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd

/**
 * The saving screen's native ad place: hidden until an ad is set.
 */
class NativeTemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var nativeAd: NativeAd? = null

    init {
        visibility = GONE
    }

    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
        visibility = VISIBLE
    }
}
