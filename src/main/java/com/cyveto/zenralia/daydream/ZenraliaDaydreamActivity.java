package com.cyveto.zenralia.daydream;

import com.zenralia.sdk.pay.activity.UnityPlayerActivity;

/**
 * The Daydream host activity; the pay SDK reports to it as to UnityPlayerActivity.
 */
public class ZenraliaDaydreamActivity extends UnityPlayerActivity {
}
