/*
 * Bundles Android UI helpers in a companion object: keyboard show and hide, tap-outside-to-hide
 * wiring, alert dialogs, date and number formatting, a phone number input watcher, and URL and
 * distance helpers. The three dialog builders configure the same alert layout with no title bar
 * and a transparent, centered window, then either fill the single OK button or swap in a
 * two-button row. Button clicks go to the nested listener interfaces before the dialog is
 * dismissed. The phone watcher rewrites the field from inside its own callback, so each rewrite
 * re-enters the watcher, and it writes the shared nocount value as it trims text.
 */
package dk.evbefen.obrovex.android.forms.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color.TRANSPARENT
import android.graphics.drawable.ColorDrawable
import android.icu.text.SimpleDateFormat
import android.location.Location
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import dk.evbefen.obrovex.android.forms.R
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class UiHelper{
    var count: Int = 0

    companion object {
        /**
         * Companion-level, so one value is shared by every caller. The phone watcher writes 10
         * when it trims a typed 15th character and 9 when it trims on deletion at length 9.
         */
        var nocount: Int = 0

        fun showSoftKeyBoard(context: Context) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }

        fun hideSoftKeyboard(context: Context) {
            try {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // If the context is not an Activity, or no view has focus, the cast or the !!
                // throws, and the empty catch turns the call into a no-op.
                imm.hideSoftInputFromWindow((context as Activity).currentFocus!!.windowToken, 0)
            }
            catch (e : Exception){}
        }

        /**
         * Walks the whole view tree depth first, so every non-EditText view, containers included,
         * hides the keyboard when touched. setOnTouchListener replaces any touch listener a view
         * already had.
         */
        fun setupUIForKeyBoard(view: View, context: Context) {
            if (view !is EditText) {
                view.setOnTouchListener { v, event ->
                    hideSoftKeyboard(context as Activity)
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // view still work after the keyboard is hidden.
                    false
                }
            }
            //If a layout container, iterate over children and seed recursion.
            if (view is ViewGroup) {
                for (i in 0 until view.getChildCount()) {
                    val innerView = view.getChildAt(i)
                    setupUIForKeyBoard(innerView,context)
                }
            }
        }

        fun showdialog(context: Context, title: String?, message: String?):Dialog {
            val sweetAlertDialog = Dialog(context)
            val window = sweetAlertDialog.getWindow()
            // The feature must be requested before setContentView, because Android rejects
            // requestFeature once content has been added.
            window!!.requestFeature(Window.FEATURE_NO_TITLE)
            sweetAlertDialog.setContentView(R.layout.alert_dialog_layout)
            // The transparent window background lets the layout's own background form the visible
            // dialog shape.
            window.setBackgroundDrawable(ColorDrawable(TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.CENTER)
            val txt_title = sweetAlertDialog.findViewById<TextView>(R.id.alert_title)
            val txt_message = sweetAlertDialog.findViewById<TextView>(R.id.alert_message)
            val ok_button = sweetAlertDialog.findViewById<Button>(R.id.alert_button)
            txt_title.text = title
            txt_message.text = message

            ok_button.setOnClickListener {
                sweetAlertDialog.dismiss()
            }
            // The context must be an Activity, or this cast throws after the dialog is built. A
            // finishing Activity gets the dialog back unshown, so callers should not assume it is
            // visible.
            if ((context as Activity).isFinishing==false) {
                sweetAlertDialog.show()
            }

            return sweetAlertDialog
        }

        @SuppressLint("DefaultLocale")
        fun formattedAccuracy(filteredAccuracy: Double):String {

            // Gives at least one integer digit and exactly two decimals. For example, 3.456
            // becomes "3.46" and 0.5 becomes "0.50", and the separator follows the default locale.
            val formatter :DecimalFormat = DecimalFormat("#0.00");
            return formatter.format(filteredAccuracy)
        }

        fun closeApplication(context: Context) {
            (context as Activity).moveTaskToBack(true)
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(1)
        }

        fun showSingleButtonDialogWithCallback(ctx: Context?,title: String?, messag: String?, positiveBtn: String?,
                                               isCancelable:Boolean, listener: OnSingleButtonDialogClickListener):Dialog {
            var sweetAlertDialog: Dialog
            try {
                 // A null ctx throws here and lands in the catch, where ctx!! throws again, so a
                 // null context ends in an exception.
                 sweetAlertDialog = Dialog(ctx!!)
                val window = sweetAlertDialog.window
                window!!.requestFeature(Window.FEATURE_NO_TITLE)
                sweetAlertDialog.setContentView(R.layout.alert_dialog_layout)
                window.setBackgroundDrawable(ColorDrawable(TRANSPARENT))
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.setGravity(Gravity.CENTER)
                val tv_title = sweetAlertDialog.findViewById<TextView>(R.id.alert_title)
                val txt_message = sweetAlertDialog.findViewById<TextView>(R.id.alert_message)
                val btn_positive = sweetAlertDialog.findViewById<Button>(R.id.alert_button)
                tv_title.text = title
                txt_message.text = messag
                btn_positive.text = positiveBtn
                val finalSweetAlertDialog = sweetAlertDialog
                btn_positive.setOnClickListener {
                    // The listener runs before dismiss, so it sees the dialog still showing.
                    listener.onDialogPositiveButtonClick(finalSweetAlertDialog)
                    finalSweetAlertDialog.dismiss()
                }
                sweetAlertDialog.setCancelable(isCancelable)
                sweetAlertDialog.show()
            }
            catch (e:Exception){
                // On any setup failure, the caller gets a fresh Dialog with no content that was
                // never shown.
                sweetAlertDialog = Dialog(ctx!!)
            }
            return sweetAlertDialog
        }

        fun showTwoButtonDialogWithCallBack(ctx: Context?, title: String?, message: String?,negativeBtn: String?
                                            , positiveBtn: String?,
                                            isCancelable: Boolean, listener: OnTwoButtonDialogClickListener):Dialog {
            var sweetAlertDialog: Dialog
            try {
                sweetAlertDialog = Dialog(ctx!!)
                val window = sweetAlertDialog.window
                window!!.requestFeature(Window.FEATURE_NO_TITLE)
                sweetAlertDialog.setContentView(R.layout.alert_dialog_layout)
                window.setBackgroundDrawable(ColorDrawable(TRANSPARENT))
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.setGravity(Gravity.CENTER)
                val tv_title = sweetAlertDialog.findViewById<TextView>(R.id.alert_title)
                val tv_message = sweetAlertDialog.findViewById<TextView>(R.id.alert_message)
                val txt_ok_btn = sweetAlertDialog.findViewById<Button>(R.id.alert_button)
                val llTwoButn = sweetAlertDialog.findViewById<LinearLayout>(R.id.layout_two_but)
                // Reuses the single-button layout by hiding its OK button and revealing the
                // two-button row.
                llTwoButn.visibility = View.VISIBLE
                txt_ok_btn.visibility = View.GONE

                val tv_negative = sweetAlertDialog.findViewById<TextView>(R.id.alert_cancel)
                val tv_positive = sweetAlertDialog.findViewById<TextView>(R.id.alert_continue)
                tv_title.text = title
                tv_message.text = message
                tv_negative.text = negativeBtn
                val finalSweetAlertDialog = sweetAlertDialog
                tv_negative.setOnClickListener {
                    listener.onDialogNegativeButtonClick(finalSweetAlertDialog)
                    finalSweetAlertDialog.dismiss()
                }
                tv_positive.text = positiveBtn
                tv_positive.setOnClickListener {
                    listener.onDialogPositiveButtonClick(finalSweetAlertDialog)
                    finalSweetAlertDialog.dismiss()
                }
                sweetAlertDialog.setCancelable(isCancelable)
                sweetAlertDialog.show()
            }
            catch (e:Exception){
                sweetAlertDialog = Dialog(ctx!!)
            }

            return sweetAlertDialog
        }


        /**
         * Keeps the calendar day of date and takes the clock time from restoTiming, with both read
         * in the default time zone. Seconds and milliseconds still come from date. For example,
         * 09:15:30 combined with a timing of 18:40 gives the same day at 18:40:30.
         */
        fun convertedDate(date: Date, restoTiming: Date): Date {


            val checkInCal = Calendar.getInstance()
            checkInCal.timeInMillis = date.time
            val currentCal = Calendar.getInstance()
            currentCal.timeInMillis = restoTiming.time
            checkInCal.set(Calendar.HOUR_OF_DAY, currentCal.get(Calendar.HOUR_OF_DAY))
            // HOUR and AM_PM come from the same calendar as HOUR_OF_DAY, so all three fields agree
            // whichever one the calendar resolves last.
            checkInCal.set(Calendar.HOUR, currentCal.get(Calendar.HOUR))
            checkInCal.set(Calendar.MINUTE, currentCal.get(Calendar.MINUTE))
            checkInCal.set(Calendar.AM_PM, currentCal.get(Calendar.AM_PM))
            return checkInCal.time
        }


        fun getModifiedDate(modified: Long) : String {
            return getModifiedDate(Locale.getDefault(), modified)
        }

        fun getModifiedDate(locale: Locale, modified: Long) : String {
                val simpleDateFormat =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // Asks the locale for its best ordering of the year, month, day, hour,
                        // minute and second fields. The Locale.ENGLISH pattern is used only on
                        // older SDK levels.
                        SimpleDateFormat(getDateFormat(locale))
                    } else {
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                    }

                return simpleDateFormat.format(Date(modified))
        }

        fun getDateFormat(locale: Locale): String
                = DateFormat.getBestDateTimePattern(locale, "yyyy-MM-dd HH:mm:ss")


        // Formats typed digits as (123) 456-7890 and keeps the cursor at the end.
        fun phoneTextListener(phone_edit: EditText, isformat: Boolean) {

            phone_edit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    Log.d("beforeTextChanged ", "s" + s + "start" + start + "count " + count + "after " + after)
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    Log.d("onTextChanged ", "s" + s + "start" + start + "count " + count + "length " + phone_edit.text.length)
                    val length = phone_edit.text.length
                    // A single typed character gives count 1. Each setText below re-enters with
                    // count equal to the new text's full length, so rewrites usually fall into the
                    // else branch and stop there. Tracing 1234567890: "1" becomes "(1", "(123"
                    // becomes "(123) ", "(123) 456" becomes "(123) 456-", and the 10th digit ends
                    // at "(123) 456-7890".
                    if (count == 1) {
                        if (length == 1 && !s.toString().equals("(", ignoreCase = true)) {
                            phone_edit.setText("($s")
                        }
                        if (length == 4 && !s.toString().contains(")")) {
                            phone_edit.setText("$s) ")
                        }
                        if (length == 9 && !s.toString().contains("-")) {
                            phone_edit.setText("$s-")
                        }
                        // A 15th typed character is cut off, which caps the field at 14
                        // characters.
                        if (length == 15) {
                            UiHelper.nocount = 10
                            phone_edit.setText(s.subSequence(0, length - 1))
                        }


                    } else {
                        // Handles deletions and pastes. Deleting back to a lone "(" clears the
                        // field.
                        if (length == 1 && s.toString().equals("(", ignoreCase = true)) {
                            phone_edit.setText("")
                        }
                        // Deleting the space after "(123) " leaves "(123)", and this removes two
                        // more characters to give "(12".
                        if (length == 5) {
                            phone_edit.setText(s.subSequence(0, length - 2))
                        }
                        // Deleting the dash of "(123) 456-" leaves "(123) 456", and this also
                        // drops the last digit to give "(123) 45".
                        if (length == 9) {
                            UiHelper.nocount = 9

                            phone_edit.setText(s.subSequence(0, length - 1))
                        }
                    }

                }

                override fun afterTextChanged(s: Editable) {
                    // Runs after every change, rewrites included, so the cursor always ends up
                    // after the last character.
                    phone_edit.setSelection(phone_edit.text.length)


                }
            })

        }

        fun openUrlOnBrowser(context: Context, s : String?) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(s))
            // If no installed app handles the view intent, startActivity throws
            // ActivityNotFoundException.
            context.startActivity(intent)
        }

        fun getDistance(currentLatitude : Double,currentLongitude : Double,lat : Double,lng : Double):Double {
            // The provider strings only label the Location objects and play no part in the
            // calculation.
            val locationA = Location("point A")
            locationA.latitude = currentLatitude
            locationA.longitude =currentLongitude
            val locationB = Location("point B")
            locationB.latitude = lat
            locationB.longitude = lng
            // distanceTo returns metres as a Float, which is widened to Double here.
            return locationA.distanceTo(locationB).toDouble()


        }



    }

    /**
     * Receives the dialog before the single button dismisses it.
     */
    interface OnSingleButtonDialogClickListener {
        fun onDialogPositiveButtonClick(dialog: Dialog)
    }

    /**
     * Receives the dialog from whichever of the two buttons was tapped, before it is dismissed.
     */
    interface OnTwoButtonDialogClickListener {
        fun onDialogPositiveButtonClick(dialog: Dialog)

        fun onDialogNegativeButtonClick(dialog: Dialog)
    }

}
