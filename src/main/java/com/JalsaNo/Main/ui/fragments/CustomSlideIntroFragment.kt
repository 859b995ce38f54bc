/*
 * Shows one intro slide. It inflates intro_slide and, once the view exists, fills the header text,
 * description and image from the fragment's argument bundle. The secondary constructor and
 * newInstance both fill that bundle, and the getters read it back on each access, so the values
 * survive the fragment being recreated.
 */
package com.JalsaNo.Main.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.JalsaNo.Main.R

class CustomSlideIntroFragment() : Fragment() {

    // The slide is kept in the arguments, so the fragment manager can make the fragment again
    // with the no-argument constructor after a rotation or process death.
    constructor(imageApp: Any?, titleHeader: CharSequence, strDescription: CharSequence?) : this() {
        arguments = Bundle().apply {
            // Only an Int resource id is stored; any other value, including null, leaves the key
            // out of the bundle.
            if (imageApp is Int) putInt("imageApp", imageApp)
            putCharSequence("titleHeader", titleHeader)
            putCharSequence("strDescription", strDescription)
        }
    }

    /**
     * requireArguments throws IllegalStateException when no bundle was set, as happens with the
     * bare no-argument constructor.
     */
    private val imageApp get() = requireArguments().get("imageApp")
    private val titleHeader get() = requireArguments().getCharSequence("titleHeader")
    private val strDescription get() = requireArguments().getCharSequence("strDescription")

    private lateinit var textHeader: TextView
    private lateinit var textDescription: TextView
    private lateinit var imgApp: ImageView


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.intro_slide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lateinit views are assigned only here, so they are usable only after onViewCreated
        // and not in onCreateView.
        textHeader = view.findViewById(R.id.tv_header_app_intro)
        textDescription = view.findViewById<View>(R.id.tv_description_app_intro) as TextView
        imgApp = view.findViewById<View>(R.id.img_header_app_intro) as ImageView

        textHeader.text = titleHeader

        textDescription.text = strDescription
        // Treats the stored value as a drawable resource id, the only type the constructor puts in
        // the bundle.
        imgApp.setImageResource(imageApp as Int)
    }

    companion object {

        /**
         * Builds the slide through the secondary constructor, so the values land in the argument
         * bundle.
         */
        fun  newInstance(
                imageDrawable: Any?,
                title: CharSequence,
                description: CharSequence?
        ) = CustomSlideIntroFragment(imageDrawable, title, description)
    }
}
