/*
 * Shows the splash layout without a title bar, then after two seconds opens LoginActivity and
 * closes itself. onCreate posts mRunnable on a Handler, and onDestroy removes that pending
 * runnable so that leaving early does not launch login.
 */
package com.dalvevel.dominocounter.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.Window
import com.dalvevel.dominocounter.R

class SplashActivity : AppCompatActivity() {

    private var mDelayHandler: Handler? = null
    private val SPLASH_DELAY: Long = 2000 //2 segundos

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_splash)

        // A no-argument Handler binds to the current thread's looper, so mRunnable runs on the UI
        // thread.
        mDelayHandler = Handler()
        //vai esperar 2 segundos para abrir a tela de login
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
    }

    public override fun onDestroy() {
        // Cancels a launch that is still pending, for example when Back is pressed before the two
        // seconds pass.
        if (mDelayHandler != null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
        }
        super.onDestroy()
    }

    internal val mRunnable: Runnable = Runnable {
        if (!isFinishing) {
            val intent = Intent(applicationContext, LoginActivity::class.java)
            startActivity(intent)

            // Removes the splash from the back stack, so Back from login does not return here.
            finish()
        }
    }
}
