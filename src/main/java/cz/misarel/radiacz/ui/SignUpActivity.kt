/*
 * Shows the sign-up screen with a back button, a link to LoginActivity and a promo carousel that
 * swaps two texts and a dot indicator every two seconds, and closes itself whenever it resumes
 * with LogIn reporting a logged-in user.
 */
package cz.misarel.radiacz.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cz.misarel.radiacz.R
import cz.misarel.radiacz.ui.helper.LogIn
import cz.misarel.radiacz.ui.login.LoginActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SignUpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_sign_up)

        findViewById<Button>(R.id.button_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.sign_up_prihls).setOnClickListener {
            // This screen stays on the back stack under LoginActivity, and its onResume closes it
            // after a successful login.
            startActivity(Intent(this, LoginActivity::class.java))
        }


        val animTxtUp = findViewById<TextView>(R.id.text_sign_up_rotated_up)
        val animTxtDown = findViewById<TextView>(R.id.text_sign_up_rotated_down)
        val animTxtPos = findViewById<ImageView>(R.id.img_stat_dots)

        // Shared between loop iterations; it holds the last shown slide, from 0 before the first
        // tick up to 3.
        var position = 0

        // Cycles through the three promo texts every two seconds
        lifecycleScope.launch {
            // The loop runs in lifecycleScope, so it is cancelled when the activity is destroyed,
            // taking effect at the delay suspension.
            while (true) {
                runOnUiThread {

                    // Pre-increment picks the next slide: starting at 0 the ticks show 1, 2, 3,
                    // then the reset at 3 makes the next tick show 1 again.
                    when (++position) {
                        1 -> {
                            animTxtUp.text = getString(R.string.sign_up_rotate_1_up)
                            animTxtDown.text = getString(R.string.sign_up_rotate_1_down)

                            animTxtPos.setImageResource(R.drawable.ic_icon_pos_1)
                        }

                        2 -> {
                            animTxtUp.text = getString(R.string.sign_up_rotate_2_up)
                            animTxtDown.text = getString(R.string.sign_up_rotate_2_down)

                            animTxtPos.setImageResource(R.drawable.ic_icon_pos_2)
                        }

                        3 -> {
                            animTxtUp.text = getString(R.string.sign_up_rotate_3_up)
                            animTxtDown.text = getString(R.string.sign_up_rotate_3_down)

                            animTxtPos.setImageResource(R.drawable.ic_icon_pos_3)
                            position = 0
                        }

                        else -> position = 0
                    }
                }

                delay(2000L)
            }
        }
    }


    override fun onResume() {
        super.onResume()

        // Also runs on return from LoginActivity, so logging in there closes this screen as well.
        if (LogIn.isLogged()) {
            finish()
        }
    }
}
