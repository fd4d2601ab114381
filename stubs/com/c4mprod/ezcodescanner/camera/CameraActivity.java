// Stand-in for the code scanner Unity plug-in's camera screen: an empty activity; scanning belongs
// to the plug-in, which is not part of this project.
package com.c4mprod.ezcodescanner.camera;

import android.app.Activity;

public class CameraActivity extends Activity {
}
