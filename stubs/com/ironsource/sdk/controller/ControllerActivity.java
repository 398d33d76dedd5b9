package com.ironsource.sdk.controller;

import android.app.Activity;

/** Stand-in for IronSource's own ad activity, which the SDK's lifecycle hooks leave out. */
public class ControllerActivity extends Activity {
}
