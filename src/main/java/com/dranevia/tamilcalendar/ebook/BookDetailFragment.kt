/*
 * Shows one book's detail screen from a Book passed in the fragment arguments under "bookObj".
 * onViewCreated reads that book and fills the toolbar title, cover, title, description, view count
 * and a row of tag chips, then sets up two clicks. The toolbar navigation click runs the
 * activity's back handling. The reader button opens BookReaderView only when the network status
 * reads online. The book field is set once in onViewCreated and read later by openReader, so the
 * reader can only start after that setup has run.
 */
package com.dranevia.tamilcalendar.ebook

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.ImageLoaderUtils
import com.dranevia.utils.NetworkUtils
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class BookDetailFragment : Fragment() {
    private lateinit var book: Book

    private fun goBack(view: View) {
        requireActivity().onBackPressed()
    }

    private fun openReader(view: View) {
        // The status string is compared without regard to case, so "online" and "ONLINE" both
        // pass; any other value shows the offline toast instead of starting the reader.
        if (NetworkUtils.getNetworkStatus(requireActivity()).equals("ONLINE", ignoreCase = true)) {
            val intent = Intent(requireActivity(), BookReaderView::class.java)
            val bundle = Bundle()
            // The reader receives only the id and the name, under the keys bId and bName, not the
            // whole Book.
            bundle.putInt("bId", book.bId!!)
            bundle.putString("bName", book.bName)
            intent.putExtras(bundle)
            startActivity(intent)
        } else {
            Toast.makeText(
                requireActivity(),
                resources.getText(R.string.ml_ebook_network_off),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_book_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any failure during setup, such as a host activity that is not an AppCompatActivity, is
        // printed and leaves the rest of the screen unfilled rather than ending the fragment.
        try {
            val arguments = arguments
            if (arguments != null) {
                val parsed: Book? = arguments.getParcelable<Book>("bookObj")
                // When there is no arguments bundle, the field stays unset and the next read of
                // book throws, which the outer catch absorbs.
                book = parsed ?: throw IllegalArgumentException("Book object missing in arguments")
            }
            val textView = view.findViewById<TextView>(R.id.txt_toolbar_header)
            textView.text = book!!.bName
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            val compatActivity = activity as AppCompatActivity
            // The toolbar must be installed as the support action bar before supportActionBar is
            // read on the next two lines.
            compatActivity.setSupportActionBar(toolbar)
            compatActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            compatActivity.supportActionBar!!.setDisplayShowHomeEnabled(true)
            toolbar.setNavigationOnClickListener { v -> goBack(v) }
            val coverImage = view.findViewById<ImageView>(R.id.img_book_cover)
            val bookTitle = view.findViewById<TextView>(R.id.lbl_book_title)
            val bookDescription = view.findViewById<TextView>(R.id.lbl_book_description)
            val chipGroup = view.findViewById<ChipGroup>(R.id.chip_group)
            val startReader = view.findViewById<TextView>(R.id.ebook_cta)
            val counterText = view.findViewById<TextView>(R.id.ebook_cnt)
            bookTitle.text = book.bName
            bookDescription.text = book.bShortDesc
            counterText.text = (book.vCount).toString()
            ImageLoaderUtils.loadImageWithPlaceholder(
                requireActivity(),
                book.bImg,
                coverImage,
                R.drawable.bg_book_placeholder,
                false
            )
            startReader.setOnClickListener { v -> openReader(v) }
            val array = book.btag
            // Tag chips have their own catch, so a missing or malformed tag list drops only the
            // chips, and the text, cover and click handlers set above stay in place; if the third
            // tag fails, the first two chips remain added.
            try {
                val length: Int = array!!.length()
                for (i in 0 until length) {
                    val chip: Chip = Chip(context)
                    val chipText = array[i].toString().trim()
                    chip.text = chipText
                    chip.isClickable = false
                    chip.setChipBackgroundColorResource(R.color.background_light)
                    chip.setChipCornerRadiusResource(R.dimen.chip_corner_radius)
                    chip.setChipStrokeWidthResource(R.dimen.chip_stroke_width)
                    chip.setTextColor(ContextCompat.getColor(requireActivity(), R.color.general_text_color))
                    chip.setEnsureMinTouchTargetSize(false)
                    // Being disabled and not clickable makes each chip a label only, and turning
                    // off the minimum touch target keeps chips at their compact size.
                    chip.isEnabled = false
                    chip.textSize = 13f
                    chipGroup.addView(chip)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
