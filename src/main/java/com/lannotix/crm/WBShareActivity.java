/*
 * Gives the app an activity that inherits all of WBShareCallBackActivity's behaviour unchanged.
 */
package com.lannotix.crm;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{
}
