/*
 * Shows a date, time or date-and-time attribute and lets the user pick a new value through
 * platform dialogs, storing it as Unix seconds in the attribute's string value. bindViewHolder
 * shows the stored value with DATE_FORMATTER and wires the card click. The settings type then
 * chooses a time dialog alone, a date dialog alone, or a date dialog that opens a time dialog for
 * the chosen day. The date dialog's minimum date and BoundTimePicker stop picks earlier than the
 * current moment.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.DateTimeSettings
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class DateTimeAdapter(itemData: AttributeModel<DateTimeSettings>) :
        BasicAttributeAdapter<DateTimeAdapter.ViewHolder, DateTimeSettings>(itemData) {
    override fun getLayoutRes(): Int =
            R.layout.form_attr_datetime

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
                                holder: ViewHolder?,
                                position: Int,
                                payloads: MutableList<Any>?) {
        fillHeader(holder)
        (holder?.itemView)?.apply {
            // A missing, non-numeric or zero value leaves the label as it is. Otherwise the
            // seconds become milliseconds for the formatter, so 1700000000 is formatted as
            // 1700000000000 ms.
            if ((itemData.value?.toIntOrNull() ?: 0) != 0) {
                (findViewById<TextView>(R.id.dateTimeValue)).text = DATE_FORMATTER.format(
                        TimeUnit.SECONDS.toMillis((itemData.value?.toIntOrNull()
                                ?: 0).toLong()))
            }
            findViewById<CardView>(R.id.dateTimePickerContainer).setOnClickListener {
                // This is captured once per click. It seeds the dialogs' starting fields and the
                // date dialog's minimum date.
                val now = Calendar.getInstance()
                when (itemData.attributeSettings.type) {
                    // For time only, the picked hour and minute are set on today's date. Seconds
                    // and milliseconds keep their current values, so the stored seconds include
                    // the current second.
                    TIME_TYPE -> createTimePicker(it, now) { hour, minute ->
                        val calendar = Calendar.getInstance()
                        calendar.set(Calendar.HOUR_OF_DAY, hour)
                        calendar.set(Calendar.MINUTE, minute)
                        itemData.value = (TimeUnit.MILLISECONDS
                                .toSeconds(calendar.timeInMillis)).toString()
                    }
                    else -> {
                        // Any type other than the time type opens this dialog, DATE_TIME_TYPE
                        // included. The month passed in and received is zero-based, as Calendar
                        // uses it.
                        val datePickerDialog =
                                DatePickerDialog(it.context, 0, DatePickerDialog.OnDateSetListener { _, year, month, day ->
                                    when (itemData.attributeSettings.type) {
                                        // For date only, the picked day keeps the current time of
                                        // day from Calendar.getInstance().
                                        DATE_TYPE -> {
                                            val calendar = Calendar.getInstance()
                                            calendar.set(Calendar.YEAR, year)
                                            calendar.set(Calendar.MONTH, month)
                                            calendar.set(Calendar.DAY_OF_MONTH, day)
                                            itemData.value =
                                                    (TimeUnit.MILLISECONDS.toSeconds(calendar.timeInMillis)).toString()
                                        }
                                        else ->
                                            createTimePicker(it, (now.clone() as Calendar).apply { set(year, month, day) }) { hour, minute ->
                                                val calendar = Calendar.getInstance()
                                                // For date and time, the time dialog is given a copy
                                                // of now moved to the picked day, so BoundTimePicker
                                                // compares against that day. The stored result joins
                                                // that day with the picked hour and minute.
                                                calendar.set(Calendar.YEAR, year)
                                                calendar.set(Calendar.MONTH, month)
                                                calendar.set(Calendar.DAY_OF_MONTH, day)

                                                calendar.set(Calendar.HOUR_OF_DAY, hour)
                                                calendar.set(Calendar.MINUTE, minute)
                                                itemData.value =
                                                        (TimeUnit.MILLISECONDS.toSeconds(calendar.timeInMillis)).toString()
                                            }
                                    }
                                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                                        now.get(Calendar.DAY_OF_MONTH)).apply {
                                    // Days before today can't be chosen; because minDate is the
                                    // current instant, today itself stays selectable.
                                    datePicker.minDate = now.timeInMillis
                                }
                        datePickerDialog.show()
                    }
                }
            }
            findViewById<TextView>(R.id.time_value).setOnClickListener {
                Log.e("@@@@@", "Time Set ")
            }
        }
    }

    /**
     * The picker opens at the current hour and minute in 24-hour view, with the dialog's default
     * theme. The date of now is the day the picked time falls on.
     */
    private fun createTimePicker(view: View, now: Calendar, onTimeSelected: ((hourOfDay: Int, minute: Int) -> Unit)) {
        // date is assigned before show, so every onTimeChanged call compares against the day that
        // was passed in.
        BoundTimePicker(view.context, 0,
                TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                    onTimeSelected.invoke(hour, minute)
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).apply { date = now }.show()
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>)
        : FlexibleViewHolder(view, adapter)

    /**
     * The lower bound depends on the carried day: on a later day any hour and minute pass, and on
     * today only times from now on pass.
     */
    class BoundTimePicker : TimePickerDialog {
        constructor(context: Context?, listener: OnTimeSetListener?, hourOfDay: Int, minute: Int, is24HourView: Boolean) : super(context, listener, hourOfDay, minute, is24HourView)
        constructor(context: Context?, themeResId: Int, listener: OnTimeSetListener?, hourOfDay: Int, minute: Int, is24HourView: Boolean) : super(context, themeResId, listener, hourOfDay, minute, is24HourView)

        // The day the picked time falls on; null means today.
        var date: Calendar? = null

        // Keeps the picked time from going earlier than the current time
        override fun onTimeChanged(view: TimePicker?, hourOfDay: Int, minute: Int) {
            super.onTimeChanged(view, hourOfDay, minute)
            // The comparison uses the date picked before, or today's date.
            val selected = ((date ?: Calendar.getInstance()).clone() as Calendar).apply {
                set(Calendar.HOUR_OF_DAY, hourOfDay)
                set(Calendar.MINUTE, minute)
            }
            // Example: at 14:30 today, turning the wheels to 13:00 makes selected earlier than
            // now, so updateTime puts the dialog back to 14:30. With date set to tomorrow, 13:00
            // stays.
            if (Calendar.getInstance().timeInMillis > selected.timeInMillis) {
                Calendar.getInstance().apply {
                    updateTime(get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE))
                }
            }
        }
    }

    /**
     * These strings are compared with the settings' type in bindViewHolder. DATE_TIME_TYPE is
     * reached only through the else branches there.
     */
    companion object {
        const val DATE_TYPE = "date"
        const val TIME_TYPE = "time"
        @SuppressWarnings("unused")
        const val DATE_TIME_TYPE = "dateTime"

        val TIME_FORMATTER: SimpleDateFormat =
                SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        /**
         * Renders the stored instant day first, in the device's default time zone and locale.
         */
        val DATE_FORMATTER: SimpleDateFormat =
                SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
    }
}
