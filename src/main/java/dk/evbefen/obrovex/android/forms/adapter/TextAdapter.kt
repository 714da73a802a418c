package dk.evbefen.obrovex.android.forms.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import dk.evbefen.obrovex.android.forms.FormFragment
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.TextAttributeSettings

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class TextAdapter(itemData: AttributeModel<TextAttributeSettings>) :
    BasicAttributeAdapter<TextAdapter.ViewHolder, TextAttributeSettings>(
        itemData
    ) {

    override val notifyOnUpdate: Boolean = false

    private var textWatcher: TextWatcher? = null

    internal var isWaiting: Boolean = false

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun getLayoutRes() =
        R.layout.form_attr_text

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder?,
        position: Int,
        payloads: MutableList<Any?>?
    ) {

        fillHeader(holder)

        itemData.onValueChanged = null

        // A new watcher is built on every bind. onViewAttached and onViewDetached add and remove
        // whichever instance is stored here at that moment, so the previous one is taken off the
        // field first, and a view that stays attached gets the new one at the end of the bind.
        holder?.itemView?.findViewById<TextInputEditText>(R.id.textAttributeValue)?.removeTextChangedListener(textWatcher)
        textWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // count is the number of inserted characters, so a pure deletion, including clearing
                // the field, sets the value to null at once. The debounced update later stores
                // whatever text remains.
                if (count == 0)
                    itemData.value = (null)
            }

            override fun afterTextChanged(editable: Editable?) {

                if (!isWaiting) {
                    // Debounce: takes the text over only after a pause in typing
                    GlobalScope.launch(Dispatchers.Main) {
                        // While this is true, further edits start no new coroutine. The text is
                        // read from editable after the delay, so it is the field's content at that
                        // moment, not the content at the first keystroke.
                        isWaiting = true
                        delay(1500)
                        isWaiting = false

                        val newValue = editable?.toString()

                        if (newValue != null) {
                            // Every branch stores newValue. The pattern only decides whether the
                            // field shows an error, and it is checked only when regex is
                            // non-empty.
                            if (itemData.attributeSettings.regex != null &&
                                itemData.attributeSettings.regex!!.isNotEmpty() &&
                                itemData.attributeSettings.pattern.matcher(newValue).matches()
                            ) {
                                itemData.value = newValue
                            } else if (itemData.attributeSettings.regex != null &&
                                itemData.attributeSettings.regex!!.isNotEmpty()
                            ) {
                                itemData.value = newValue
                                val editText = holder?.itemView?.findViewById<TextInputEditText>(R.id.textAttributeValue)
                                // Uses the default message when errorText is null or empty.
                                editText?.error = if( itemData.attributeSettings.errorText == null || itemData.attributeSettings.errorText!!.isEmpty())
                                {
                                    holder?.itemView?.context?.resources?.getString(R.string.text_attr_default_error)
                                }else{
                                    itemData.attributeSettings.errorText

                                }
                            }else{
                                itemData.value = newValue
                            }

                        }

                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        }

        // Throws if holder is null. The later holder?. calls therefore only run with a non-null
        // holder.
        val et = holder?.itemView!!.findViewById<TextInputEditText>(R.id.textAttributeValue)!!
        // Hides the keyboard when the field loses focus and shows it when the field gains focus.
        et.setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus.not()) {
                val inputMethodManager =
                    holder?.itemView?.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(
                    holder?.itemView!!.findViewById<TextInputEditText>(R.id.textAttributeValue)!!.windowToken,
                    0
                ) //hide keyboard
            }else{
                holder?.itemView!!.findViewById<TextInputEditText>(R.id.textAttributeValue)!!.requestFocus()
                showSoftKeyBoard(holder?.itemView?.context!!)
            }
        }

        // Checks the stored value at bind time, treating null as "". Unlike the typing path, this
        // sets errorText as is, with no default message. A valid value clears an error left on
        // the view.
        if (itemData.attributeSettings.regex != null && itemData.attributeSettings.regex!!.isNotEmpty() && !itemData.attributeSettings.pattern.matcher(
                itemData.value ?: ""
            ).matches()
        ) {
           holder?.itemView?.findViewById<TextInputEditText>(R.id.textAttributeValue)?.error = itemData.attributeSettings.errorText
        } else {
           holder?.itemView?.findViewById<TextInputEditText>(R.id.textAttributeValue)?.error = null
        }


        holder?.itemView?.findViewById<TextInputLayout>(R.id.editTextAttributeWrapper)?.hint = itemData.placeholder
        holder?.itemView?.findViewById<TextInputEditText>(R.id.textAttributeValue)?.hint = itemData.placeholder
        holder?.itemView?.findViewById<AppCompatTextView>(R.id.textAttributeHint)?.hint = itemData.placeholder
        holder?.itemView?.findViewById<TextInputEditText>(R.id.textAttributeValue)?.setText(itemData.value ?: "")
        if (et.isAttachedToWindow) et.addTextChangedListener(textWatcher)

        holder?.itemView?.findViewById<AppCompatTextView>(R.id.textAttributeHint)?.apply {
            // The hint label only stands in for an empty field; it is hidden once a value exists.
            visibility = if (itemData.value.isNullOrEmpty())
                View.VISIBLE
            else
                View.GONE
        }

        FormFragment.textInputEditText = holder?.itemView?.findViewById<TextInputEditText>(R.id.textAttributeValue)
        FormFragment.textInputLayout = holder?.itemView?.findViewById<TextInputLayout>(R.id.editTextAttributeWrapper)



        // Tapping the hint label hides it, moves focus to the input and opens the keyboard.
        holder?.itemView?.findViewById<AppCompatTextView>(R.id.textAttributeHint)?.setOnClickListener {
            // A field that gains focus here opens the keyboard in its focus listener already.
            val hadFocus = holder?.itemView?.findViewById<TextInputEditText>(R.id.textAttributeValue)?.hasFocus() == true
            holder?.itemView?.findViewById<TextInputEditText>(R.id.textAttributeValue)?.requestFocus()
            holder?.itemView?.findViewById<TextInputLayout>(R.id.editTextAttributeWrapper)?.requestFocus()
            holder?.itemView?.findViewById<AppCompatTextView>(R.id.textAttributeHint)?.apply {
                visibility = View.GONE
            }
            if (hadFocus) showSoftKeyBoard(holder?.itemView?.context!!)
        }
    }

    /**
     * toggleSoftInput flips the keyboard's current state, so calling it while the keyboard is
     * already open hides it.
     */
    fun showSoftKeyBoard(context: Context) {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)


    }


    /**
     * The watcher is attached only while the view is attached, so edits in a recycled view are not
     * written into this item.
     */
    override fun onViewAttached(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder,
        position: Int
    ) {
        super.onViewAttached(adapter, holder, position)

        holder.itemView.findViewById<TextInputEditText>(R.id.textAttributeValue)
            .addTextChangedListener(textWatcher)
    }

    override fun onViewDetached(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder,
        position: Int
    ) {
        super.onViewDetached(adapter, holder, position)

        holder.itemView.findViewById<TextInputEditText>(R.id.textAttributeValue)
            .removeTextChangedListener(textWatcher)
    }


    class ViewHolder(view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?) :
        FlexibleViewHolder(view, adapter)

}
