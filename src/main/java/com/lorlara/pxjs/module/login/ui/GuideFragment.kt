/*
 * Shows one guide page: an image whose URL is passed in at creation time and loaded into the
 * inflated layout's image view when the view is built.
 */
package com.lorlara.pxjs.module.login.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.raltazo.mvvm.util.loadImage
import com.lorlara.pxjs.R

class GuideFragment : Fragment(){

    companion object {
        private const val TYPE: String = "type"
        /**
         * The URL goes into the arguments bundle under TYPE so it survives the system recreating
         * the fragment, which would lose constructor parameters.
         */
        fun newInstance(url: String): GuideFragment {
            val guideFragment = GuideFragment()
            guideFragment.arguments = bundleOf(TYPE to url)
            return guideFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A missing bundle or key gives an empty string, which is still passed to loadImage.
        val url: String = arguments?.getString(TYPE) ?: ""
        val view = inflater.inflate(R.layout.layout_guide_second, container, false)
        val ivGuide = view.findViewById<ImageView>(R.id.ivGuideSecond)
        ivGuide.loadImage(url)
        return view
    }
}
