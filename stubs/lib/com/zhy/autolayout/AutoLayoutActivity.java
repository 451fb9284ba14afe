package com.zhy.autolayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for AutoLayout's AutoLayoutActivity (not served here). The app only extends it (MapFilterActivity,
 * which needs the support fragment manager); layouts are used with their own sizes, without the
 * library's screen-size scaling.
 */
public class AutoLayoutActivity extends AppCompatActivity {
}
