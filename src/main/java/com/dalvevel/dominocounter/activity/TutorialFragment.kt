/*
 * Runs an onboarding slideshow built on the tutorial library's TutorialActivity. onCreate adds six
 * steps in display order. The library reports the page being shown through
 * currentFragmentPosition, which stores it in page, and both onClick and finishTutorial read that
 * value. When the tutorial finishes on any recorded page other than 0, the flag "tutorialStatus"
 * is written to the shared preferences file and a toast says the tutorial will not appear again.
 */
package com.dalvevel.dominocounter.activity

import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import com.dalvevel.dominocounter.R
import com.hololo.tutorial.library.Step
import com.hololo.tutorial.library.TutorialActivity

class TutorialFragment : TutorialActivity() {
    /**
     * Null until the library first reports a position. It is used for logging and for the finish
     * check.
     */
    var page: Int? = null
    var prefs: SharedPreferences? = null
    /**
     * Same preferences file that ViewChampionshipActivity reads.
     */
    val PREFS_FILENAME = "com.dalvevel.dominocounter.prefs"
    val TAG = "TutorialFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Steps are shown in the order addFragment is called, and all of them share one background
        // color string.
        addFragment(
            Step.Builder().setTitle("Account created!")
                .setContent("You have successfully created an Five-up account!")
                .setBackgroundColor(Color.parseColor("#3F51B5"))
                .setDrawable(R.drawable.ic_login)
                .setSummary("The data provided so far is your email and your name, you can upload your photo later!")
                .build())

        addFragment(
            Step.Builder().setTitle("Cloud")
                .setContent("Now you can save data of your in-person games in the cloud")
                .setBackgroundColor(Color.parseColor("#3F51B5"))
                .setDrawable(R.drawable.ic_cloudy)
                .setSummary("Every match created is saved in the cloud, including players data, points of the match, date, hour and time elapsed. You only need two more steps to save your first match!")
                .build())

        addFragment(
            Step.Builder().setTitle("Championship")
                .setContent("Just choose a great name and click next! Yeah! Your championship is created!")
                .setBackgroundColor(Color.parseColor("#3F51B5"))
                .setDrawable(R.drawable.ic_championship_tutorial)
                .setSummary("The date and hour is created automatically! Later you can edit your championiship and upload a photo!")
                .build())

        addFragment(
            Step.Builder().setTitle("Add your Friends")
                .setContent("Invite your friends")
                .setBackgroundColor(Color.parseColor("#3F51B5"))
                .setDrawable(R.drawable.ic_add_player) // int top drawable
                .setSummary("Your friends have to download the app and login with a Google Account to appear to you!")
                .build())

        addFragment(
            Step.Builder().setTitle("Create a new Match")
                .setContent("Choose the players of the two teams for the in-person match and create the match here in Five-up!!!")
                .setBackgroundColor(Color.parseColor("#3F51B5"))
                .setDrawable(R.drawable.ic_in_person_match) // int top drawable
                .setSummary("Your friends have to be invited to this championship!")
                .build())

        // Sixth and final step; its summary describes the scoring rule.
        addFragment(
            Step.Builder().setTitle("Use the counter!")
                .setContent("Using the counter your friend can see the match in real time!")
                .setBackgroundColor(Color.parseColor("#3F51B5"))
                .setDrawable(R.drawable.ic_scoreboard)
                .setSummary("The team that achieves a multiplier of 5 (the sum of the two edges) gains one point! After 40 points you can end the match! Thedata is saved in the cloud and generate a monthly ranking!")
                .build())
    }

    /**
     * super.onClick runs first, so the library handles navigation, and the branches below only
     * log. Their order matters: the last two test the same ids without the isFinishing check. If
     * they came first, they would also catch the clicks meant for the first two branches.
     */
    override fun onClick(v: View?) {
        super.onClick(v)

        when {
            v?.id == R.id.prev && !isFinishing -> Log.d(TAG, "Previous page $page")
            v?.id == R.id.next && !isFinishing -> Log.d(TAG, "Next page $page")
            v?.id == R.id.prev -> Log.d(TAG, "Cancelled page $page")
            v?.id == R.id.next -> Log.d(TAG, "Finish page $page")
        }
    }

    override fun currentFragmentPosition(position: Int) {
        // Called by the library with the page now on screen; the value feeds the finish check
        // below.
        page = position
    }

    override fun finishTutorial() {
        super.finishTutorial()

        // Together with the inner check, the flag is written only when page is non-null and not 0.
        // For example, finishing at page 5 stores the flag, while finishing at page 0, or before
        // any position was reported, stores nothing.
        if (page == null || page != 0) {
            if (page != null) {
                // Loaded only here, at finish time.
                prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE)
                val editor = prefs!!.edit()
                editor.putBoolean("tutorialStatus", true)
                // apply writes in the background, so the toast does not wait for the disk.
                editor.apply()
                Toast.makeText(
                    this@TutorialFragment,
                    "This tutorial will not appear anymore!",
                    Toast.LENGTH_LONG)
                    .show()
                Log.d(TAG, "Finally finish button")
            }
        }
    }
}
