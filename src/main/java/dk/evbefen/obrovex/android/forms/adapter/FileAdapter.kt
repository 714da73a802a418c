/*
 * Binds a form attribute whose value is a file URI string to a row that either offers ways to pick
 * a file or previews the chosen one. bindViewHolder fills the shared header, hides any open soft
 * keyboard and applies the edit-only lockdown. It then branches on whether itemData.value is set.
 * An empty value shows an add icon and, unless edit-only, camera, image and file option cards. A
 * set value shows a Glide preview for image MIME types or a generic file icon otherwise. Tapping
 * an option card goes through openChosenOption, whose picker callback writes the picked URI back
 * into itemData.value.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.google.gson.JsonElement

import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.file.BottomFilePickerFragment
import dk.evbefen.obrovex.android.forms.model.AttributeModel

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import org.json.JSONObject

/**
 * Row adapter for a file attribute; itemData.value is handled as a string holding a URI, and the
 * JsonElement settings decide whether the generic file option is offered.
 */
class FileAdapter : BasicAttributeAdapter<FileAdapter.ViewHolder, JsonElement> {
    /**
     * Optional factory for the bottom-sheet picker; when it is null, tapping an option card does
     * nothing.
     */
    private val filePickerCreator : BottomFilePickerFragment.Creator?
    private val isEditOnly: Boolean

    /**
     * With the defaults, a plain call gives an editable row with no picker.
     */
    constructor(
        itemData: AttributeModel<JsonElement>,
        filePickerCreator: BottomFilePickerFragment.Creator? = null,
        isEditOnly: Boolean = false
    ) : super(itemData) {
        this.filePickerCreator = filePickerCreator
        this.isEditOnly = isEditOnly
    }

    override fun getLayoutRes(): Int {
        return R.layout.form_attr_file
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>?>
    ): ViewHolder {
        return ViewHolder(view, adapter)
    }


    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>?>?,
        holder: ViewHolder?,
        position: Int,
        payloads: MutableList<Any?>?
    ) {
        /**
         * The two flags passed are always opposite, so edit-only rows pass true then false and
         * editable rows pass false then true.
         */
        fillHeader(holder, isEditOnly, !isEditOnly)
        holder?.itemView?.let { rootView ->
            try{
                // Throws if the context is not an Activity or if nothing has focus (the !! on
                // currentFocus); the empty catch swallows either case so binding still goes on.
                val inputMethodManager =
                    holder.itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (inputMethodManager.isAcceptingText) {
                    inputMethodManager.hideSoftInputFromWindow(
                        (holder.itemView.context as Activity).currentFocus!!.windowToken,
                        0
                    )
                }
            }
            catch (ex :Exception){ }
            // Edit-only rows lose the container's focus and click handling and hide the label, all
            // three option cards and the options button. The branches below only re-show the label
            // and cards when not edit-only.
            if(isEditOnly){
                holder.itemView.findViewById<ConstraintLayout>(R.id.filePickerContainer).isFocusable = false
             holder.itemView.findViewById<ConstraintLayout>(R.id.filePickerContainer).isClickable = false
            holder.itemView.findViewById<ConstraintLayout>(R.id.filePickerContainer).isEnabled = true
            holder.itemView.findViewById<TextView>(R.id.fileAttrLabel).visibility = View.GONE
            holder.itemView.findViewById<MaterialCardView>(R.id.cameraItemContainer).visibility = View.GONE
            holder.itemView.findViewById<MaterialCardView>(R.id.imageItemContainer).visibility = View.GONE
            holder.itemView.findViewById<MaterialCardView>(R.id.fileItemContainer).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.chooseOptions).visibility = View.GONE
            }
            // A null or empty value means no file has been chosen yet, so the row shows the
            // add-image icon and no preview.
            if (itemData.value.isNullOrEmpty()) {
                holder.itemView.findViewById<ImageView>(R.id.filePreviewIcon).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.filePreview).visibility = View.GONE
                holder.itemView.findViewById<MaterialCardView>(R.id.cvImagePreview).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.fileAttrLabel).text = rootView.context.getString(R.string.file_attribute_label_no_file)
                holder.itemView.findViewById<ImageView>(R.id.filePreviewIcon).setImageResource(R.drawable.ic_add_image)
                if(!isEditOnly){
                    holder.itemView.findViewById<TextView>(R.id.fileAttrLabel).visibility = View.VISIBLE
                    // Scrolls the nested scroll view to the height of its first child, which is
                    // its bottom.
                    holder.itemView.findViewById<ImageView>(R.id.chooseOptions).setOnClickListener {
                        rootView.findViewById<NestedScrollView>(R.id.nestedScroll)
                            .smoothScrollTo(0,rootView.findViewById<NestedScrollView>(R.id.nestedScroll).getChildAt(0).height)
                    }
                    // All three cards start visible and focusable; the file card's visibility is
                    // then narrowed by the settings below.
                    holder.itemView.findViewById<MaterialCardView>(R.id.cameraItemContainer).isFocusable = true
                    holder.itemView.findViewById<MaterialCardView>(R.id.imageItemContainer).isFocusable = true
                    holder.itemView.findViewById<MaterialCardView>(R.id.fileItemContainer).isFocusable = true
                    holder.itemView.findViewById<MaterialCardView>(R.id.cameraItemContainer).visibility = View.VISIBLE
                    holder.itemView.findViewById<MaterialCardView>(R.id.imageItemContainer).visibility = View.VISIBLE
                    holder.itemView.findViewById<MaterialCardView>(R.id.fileItemContainer).visibility = View.VISIBLE
                    // The file option is only shown when the settings allow a non-image file format
                    if (itemData.attributeSettings != null) {
                        try {
                            // getString throws when "fileFormats" is missing and JSONObject throws
                            // on text that is not a JSON object; both land in the catch, which
                            // hides the file card.
                            val settingsJson = JSONObject(itemData.attributeSettings.toString())
                            val fileFormatsText = settingsJson.getString("fileFormats")
                            if(fileFormatsText.isNotEmpty()) {
                                // Formats are matched as exact, case-sensitive tokens with no
                                // trimming. For example, "png;pdf" gives ["png","pdf"], which
                                // contains "pdf", so the card shows. "png;jpg" matches nothing,
                                // and " pdf" or "PDF" also fail.
                                val fileFormats = fileFormatsText.split(";")
                                if (fileFormats.contains("wav")
                                    || fileFormats.contains("mp3")
                                    || fileFormats.contains("webm")
                                    || fileFormats.contains("mpg")
                                    || fileFormats.contains("mpeg")
                                    || fileFormats.contains("mp4")
                                    || fileFormats.contains("avi")
                                    || fileFormats.contains("mov")
                                    || fileFormats.contains("qt")
                                    || fileFormats.contains("wmv")
                                    || fileFormats.contains("flac")
                                    || fileFormats.contains("3gp")
                                    || fileFormats.contains("xls")
                                    || fileFormats.contains("xlsx")
                                    || fileFormats.contains("xlsm")
                                    || fileFormats.contains(
                                        "pdf"
                                    )
                                    || fileFormats.contains("doc")
                                    || fileFormats.contains("docx")
                                    || fileFormats.contains("txt")
                                    || fileFormats.contains("odt")
                                    || fileFormats.contains("gdoc")
                                ) {
                                    holder.itemView.findViewById<MaterialCardView>(R.id.fileItemContainer).visibility = View.VISIBLE
                                }
                                else{
                                    // INVISIBLE rather than GONE keeps the card's space, so the
                                    // camera and image cards do not move.
                                    holder.itemView.findViewById<MaterialCardView>(R.id.fileItemContainer).visibility = View.INVISIBLE}
                            }
                            else{
                                holder.itemView.findViewById<MaterialCardView>(R.id.fileItemContainer).visibility = View.INVISIBLE}

                        } catch (ex: Exception) {
                            holder.itemView.findViewById<MaterialCardView>(R.id.fileItemContainer).visibility = View.INVISIBLE

                        }
                    } else{
                        holder.itemView.findViewById<MaterialCardView>(R.id.fileItemContainer).visibility = View.INVISIBLE
                    }

                    itemData.attributeSettings.toString();

                    // The option index passed on is 0 for camera, 1 for image and 2 for file, and
                    // createFragment receives it unchanged.
                    holder.itemView.findViewById<MaterialCardView>(R.id.cameraItemContainer).setOnClickListener(){ openChosenOption(holder,0)  }
                    holder.itemView.findViewById<MaterialCardView>(R.id.imageItemContainer).setOnClickListener(){ openChosenOption(holder,1) }
                    holder.itemView.findViewById<MaterialCardView>(R.id.fileItemContainer).setOnClickListener(){ openChosenOption(holder,2) }
                } else {
                    // Edit-only rows with no value repeat the lockdown, so nothing can be picked.
                    holder.itemView.findViewById<MaterialCardView>(R.id.cameraItemContainer).visibility = View.GONE
                    holder.itemView.findViewById<MaterialCardView>(R.id.imageItemContainer).visibility = View.GONE
                    holder.itemView.findViewById<MaterialCardView>(R.id.fileItemContainer).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.chooseOptions).visibility = View.GONE
                    holder.itemView.findViewById<ConstraintLayout>(R.id.filePickerContainer).isFocusable = false
                    holder.itemView.findViewById<ConstraintLayout>(R.id.filePickerContainer).isClickable = false
                    holder.itemView.findViewById<ConstraintLayout>(R.id.filePickerContainer).isEnabled = true
                    holder.itemView.findViewById<TextView>(R.id.fileAttrLabel).visibility = View.GONE
                }
            } else {
                // getType returns null when the resolver cannot tell the type, and a null type
                // falls to the generic file icon branch.
                val file = Uri.parse(itemData.value)
                var mimeType =
                    holder.itemView.context.contentResolver.getType(file)
                // The check ignores case, so "image/png" and "IMAGE/JPEG" both take the preview
                // path.
                if(mimeType != null && mimeType.startsWith("image",true) ){
                    holder.itemView.findViewById<ImageView>(R.id.filePreviewIcon).visibility = View.GONE
                    if(!isEditOnly){
                        // The options button is only made visible here for editable rows;
                        // edit-only rows keep it hidden from the lockdown above.
                        holder.itemView.findViewById<ImageView>(R.id.chooseOptions).visibility = View.VISIBLE}
                    holder.itemView.findViewById<ImageView>(R.id.filePreview).visibility = View.VISIBLE
                    holder.itemView.findViewById<MaterialCardView>(R.id.cvImagePreview).visibility = View.VISIBLE
                // Glide loads the URI asynchronously into the preview view, tied to that view's
                // context.
                Glide
                    .with(holder.itemView.findViewById<ImageView>(R.id.filePreview).context)
                    .load(file)
                    .into(holder.itemView.findViewById<ImageView>(R.id.filePreview))
                } else{
                    holder.itemView.findViewById<ImageView>(R.id.filePreview).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.filePreviewIcon).visibility = View.VISIBLE
                    holder.itemView.findViewById<MaterialCardView>(R.id.cvImagePreview).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.filePreviewIcon).setImageResource(R.drawable.ic_edit_file)
                }

                // Both the image and the non-image branch end with the same "selected" label text.
                holder.itemView.findViewById<TextView>(R.id.fileAttrLabel).text = holder.itemView.context.getString(R.string.file_attribute_label_selected)
            }
        }
    }

    /**
     * Nothing is shown when the creator is null, when createFragment returns null, or when the
     * context is not an AppCompatActivity. A null holder throws at the !!.
     */
    private fun openChosenOption(holder: ViewHolder?, chosenOption: Int) {
       filePickerCreator?.createFragment(chosenOption) { uri ->
           itemData.value = uri.toString()
        }?.let { fragment ->
            val manager = (holder!!.itemView.context as? AppCompatActivity)?.supportFragmentManager ?: return
            // The picked URI reaches itemData.value only through the callback given to
            // createFragment.
            fragment.show(
                manager,
                "FilePickerDialog"
            )
        }
    }
}
