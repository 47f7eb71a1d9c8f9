/*
 * A bottom sheet lets the user pick text size, letter case, font and color, and passes each choice
 * to a TextFontInterface callback that the caller sets. onCreateView inflates the layout and wires
 * up four controls: eight color swatches found by generated "cl_N" names, a seek bar with step
 * buttons, a case toggle, and a font spinner whose positions changeTextFont maps to font
 * resources. Each callback also reads the "apply all" checkbox through requireView, so it must
 * fire while the view exists. The callback reference is cleared on detach and on dismiss, and
 * later choices reach no one.
 */
package seldavel.memecreator.ui.creator.view

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import seldavel.memecreator.R
import seldavel.memecreator.data.model.Font
import seldavel.memecreator.ui.creator.adapter.FontItemAdapter

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class TextFontDialog(): BottomSheetDialogFragment() {

    private val colorID: ArrayList<Int> = ArrayList<Int>()
    private lateinit var parent: View
    private lateinit var seekBar: SeekBar
    private lateinit var btnAllCap: Button
    private lateinit var spinner: Spinner
    private lateinit var tvTextSize: TextView
    private lateinit var tvApplyAll: TextView
    private lateinit var downFont: ImageButton
    private lateinit var upFont: ImageButton
    /**
     * Public so it can be set before the view is created; only onCreateView reads it, for the
     * starting seek bar value and label.
     */
    var fontSize: Int = 25
    /**
     * When true, the button offers lowercase and the next click calls offAllCap.
     */
    private var allCap = true

    var textFontInterface: TextFontInterface? = null

    /**
     * onCreateView applies this spinner position, and the spinner's selection listener turns it
     * into a font through changeTextFont.
     */
    var selectedPos = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Drops the title area and applies the app's dialog theme before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.dialog_text_font, container, false)

        // Swatch IDs are looked up by name, cl_1 through cl_8. The layout must define all eight,
        // or findViewById returns null and setOnClickListener throws.
        for (i in 1..8) {
            val colorId: Int = resources.getIdentifier(
                "cl_$i", "id", activity!!.packageName
            )
            colorID.add(colorId)
            v.findViewById<View>(colorId).setOnClickListener(onClick)
        }

        seekBar = v.findViewById(R.id.seekbar_text_size)
        btnAllCap = v.findViewById(R.id.btn_all_cap)
        spinner = v.findViewById(R.id.font_spinner)
        tvTextSize = v.findViewById(R.id.tv_text_size)
        tvApplyAll = v.findViewById(R.id.tv_apply_all)
        downFont = v.findViewById(R.id.font_size_down)
        upFont = v.findViewById(R.id.font_size_up)

        // Each button steps the size by 2. SeekBar clamps progress to its range, and the change
        // goes through onProgressChanged like a drag.
        downFont.setOnClickListener {
            seekBar.progress = seekBar.progress - 2
        }
        upFont.setOnClickListener {
            seekBar.progress = seekBar.progress + 2
        }

        // Set before the listener is attached, so the starting value does not call updateSize.
        seekBar.progress = fontSize
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so the step buttons update the text just as dragging does.
                textFontInterface?.updateSize(progress, requireView().findViewById<CheckBox>(R.id.cb_apply_all).isChecked())
                tvTextSize.text = "" + progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        // Tapping the label flips the checkbox, so the label acts as part of it.
        tvApplyAll.setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cb_apply_all).isChecked = !requireView().findViewById<CheckBox>(R.id.cb_apply_all).isChecked
        }

        tvTextSize.text = "" + fontSize

        // The label names the action the button will take, not the current state: with allCap true
        // it reads "Lowercase".
        btnAllCap.text = if (allCap) "Lowercase" else "UPPERCASE"
        // Example: allCap is true, a click calls offAllCap(applyAll), the label becomes
        // "UPPERCASE" and allCap flips to false.
        btnAllCap.setOnClickListener {
            if (allCap) {
                textFontInterface?.offAllCap(requireView().findViewById<CheckBox>(R.id.cb_apply_all).isChecked())
                btnAllCap.text = "UPPERCASE"
            }
            else {
                textFontInterface?.setAllCap(requireView().findViewById<CheckBox>(R.id.cb_apply_all).isChecked())
                btnAllCap.text = "Lowercase"
            }

            allCap = !allCap
        }

        // This order must match the when branches in changeTextFont, which pick fonts by index;
        // reorder both together.
        val items: List<Font> = listOf<Font>(
            Font("Roboto Bold"),
            Font("Impact"),
            Font("Gotham"),
            Font("Preview"),
            Font("Comic Relief"),
            Font("Doge Sans Segular"),
            Font("Droid Serif"),
            Font("Eenvoudige Batik"),
            Font("Source Sans Pro"),
            Font("Anko Semi Bold"),
            Font("Segoe UI"),
            Font("Pressuru"),
        )

        val mAdapter = FontItemAdapter(activity!!.baseContext, android.R.layout.simple_spinner_item, items)
        spinner.setAdapter(mAdapter)

        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                changeTextFont(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        })
        spinner.setSelection(selectedPos)

        // Kept so the swatch helpers can find the selection markers after creation.
        parent = v

        // DialogFragment builds the dialog before onCreateView, so dialog is non-null here.
        dialog!!.setCanceledOnTouchOutside(true)

        return v
    }

    private fun changeTextFont(pos: Int) {
        // The starting value covers positions outside 0..11, which fall back to Roboto Bold.
        var typeface: Typeface? = ResourcesCompat.getFont(activity!!.baseContext, R.font.roboto_bold)

        when (pos) {
            0 -> typeface = ResourcesCompat.getFont(activity!!.baseContext, R.font.roboto_bold)
            1 -> typeface = ResourcesCompat.getFont(activity!!.baseContext, R.font.impact)
            2 -> typeface = ResourcesCompat.getFont(activity!!.baseContext, R.font.hotham)
            3 -> typeface = ResourcesCompat.getFont(activity!!.baseContext, R.font.preview)
            4 -> typeface = ResourcesCompat.getFont(activity!!.baseContext, R.font.comic_relief)
            5 -> typeface = ResourcesCompat.getFont(activity!!.baseContext, R.font.doge_sans_segular)
            6 -> typeface = ResourcesCompat.getFont(activity!!.baseContext, R.font.droid_serif)
            7 -> typeface = ResourcesCompat.getFont(activity!!.baseContext, R.font.eenvoudige_batik)
            8 -> typeface = ResourcesCompat.getFont(activity!!.baseContext, R.font.source_sans_pro)
            9 -> typeface = ResourcesCompat.getFont(activity!!.baseContext, R.font.anko_semi_bold)
            10 -> typeface = ResourcesCompat.getFont(activity!!.baseContext, R.font.seguibl)
            11 -> typeface = ResourcesCompat.getFont(activity!!.baseContext, R.font.pressuru)
        }

        // The position goes with the typeface so the receiver can store the index, for example to
        // set selectedPos later.
        textFontInterface?.changeFont(typeface, pos)
    }

    // Hides the selection marker ("cl_N_2") of every color swatch
    private fun clearSelectColor() {
        for (i in 1..8) {
            val colorId: Int = resources.getIdentifier(
                "cl_$i" + "_2", "id", activity!!.packageName)
            parent.findViewById<View>(colorId).visibility = View.INVISIBLE
        }
    }

    /**
     * Clears every marker first, so only the tapped swatch shows as selected.
     */
    private val onClick = View.OnClickListener { v ->
        clearSelectColor()
        selectColor(v)
    }

    private fun selectColor(v: View) {
        // The swatch's entry name, such as "cl_5", drives both the marker lookup and the color
        // choice.
        val nameColor = resources.getResourceEntryName(v.id)
        val colorId: Int = resources.getIdentifier(
            nameColor + "_2", "id", activity!!.packageName)
        parent.findViewById<View>(colorId).visibility = View.VISIBLE

        // Drops the three-character "cl_" prefix: "cl_5" becomes "5", then 5, which gives
        // color_orange.
        val substring: String = nameColor.substring(3)
        val currentColor = substring.toInt()
        // White is the fallback for any number outside 1..8.
        var color:Int = resources.getColor(R.color.color_white)
        when (currentColor) {
            1 -> color = resources.getColor(R.color.color_red)
            2 -> color = resources.getColor(R.color.color_grey)
            3 -> color = resources.getColor(R.color.color_white)
            4 -> color = resources.getColor(R.color.color_blue)
            5 -> color = resources.getColor(R.color.color_orange)
            6 -> color = resources.getColor(R.color.color_ping)
            7 -> color = resources.getColor(R.color.color_tear)
            8 -> color = resources.getColor(R.color.color_yellow)
        }
        textFontInterface?.changeColor(
            color,
            requireView().findViewById<CheckBox>(R.id.cb_apply_all).isChecked()
        )
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * After detach, choices reach no host until textFontInterface is set again.
     */
    override fun onDetach() {
        super.onDetach()
        textFontInterface = null
    }

    /**
     * Dismissing also drops the callback, so a reused instance needs it set again before showing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        textFontInterface = null
    }
}
