package com.cyveto.zenralia.unity;

import com.zenralia.sdk.pay.activity.UnityPlayerActivity;

/**
 * The VR runtime's Unity host activity; the pay SDK reports to it as to UnityPlayerActivity.
 */
public class ZenraliaActivity extends UnityPlayerActivity {
}
