// Stand-in for the tutorial library's TutorialActivity: shows the added Steps one page at a time
// with prev and next buttons; next on the last page, or prev on the first, ends the tutorial.
package com.hololo.tutorial.library;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each added Step by rewriting one page's views, not by paging through fragments.
 * addFragment redraws the current page, and onClick moves one page or, at either end, calls
 * finishTutorial.
 */
public class TutorialActivity extends AppCompatActivity implements View.OnClickListener {

    private final List<Step> steps = new ArrayList<>();
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_page);
        findViewById(R.id.prev).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
    }

    public void addFragment(Step step) {
        steps.add(step);
        show(current < 0 ? 0 : current);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next && current < steps.size() - 1) {
            show(current + 1);
        } else if (v.getId() == R.id.prev && current > 0) {
            show(current - 1);
        } else {
            finishTutorial();
        }
    }

    public void currentFragmentPosition(int position) {
    }

    public void finishTutorial() {
        finish();
    }

    private void show(int position) {
        boolean moved = position != current;
        current = position;
        Step step = steps.get(position);
        findViewById(R.id.tutorial_page).setBackgroundColor(step.backgroundColor);
        ((ImageView) findViewById(R.id.tutorial_image)).setImageResource(step.drawable);
        ((TextView) findViewById(R.id.tutorial_title)).setText(step.title);
        ((TextView) findViewById(R.id.tutorial_content)).setText(step.content);
        ((TextView) findViewById(R.id.tutorial_summary)).setText(step.summary);
        ((Button) findViewById(R.id.prev)).setText(position == 0 ? "Skip" : "Back");
        ((Button) findViewById(R.id.next)).setText(position == steps.size() - 1 ? "Finish" : "Next");
        if (moved) {
            currentFragmentPosition(position);
        }
    }
}
