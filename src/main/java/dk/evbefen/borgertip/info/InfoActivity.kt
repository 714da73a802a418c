/*
 * Shows an info screen whose OK button opens the account screen and closes this one. Other screens
 * open it through the nested Launcher rather than building the Intent themselves.
 */
package dk.evbefen.borgertip.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.account.AccountActivity
import org.koin.android.ext.android.inject

class InfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        findViewById<CircularProgressButton>(R.id.btnOk).setOnClickListener { launchLoginScreen() }
    }

    private fun launchLoginScreen() {
        val launcher by inject<AccountActivity.Launcher>()
        launcher.launch(this, false)
        // Finishing right after the launch removes this screen from the back stack, so Back from
        // the account screen does not return here.
        finish()
    }

    class Launcher {
        fun launch(context: Context, noHistory: Boolean = false) {
            val intent = Intent(context, InfoActivity::class.java)
            // If an InfoActivity is already in the task, CLEAR_TOP finishes the activities above
            // it instead of stacking a second copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (noHistory) intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            context.startActivity(intent)
        }
    }
}
