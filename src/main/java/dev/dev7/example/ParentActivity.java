/*
 * Base activity whose onStart stores the started activity in MainApplication.recentActivity, so
 * subclasses that override onStart must call super.onStart.
 */
package dev.dev7.example;

import androidx.appcompat.app.AppCompatActivity;

public class ParentActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        setRecentActivity();
    }

    public void setRecentActivity() {
        MainApplication.recentActivity = this;
    }
}
