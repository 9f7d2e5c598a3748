/*
 * Wraps a TTDrawFeedAd with all of TOUTFeedAD's behaviour, changing only the reported ad type from
 * 3 to 4.
 */
package com.zenbedor.base.config;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

public class TOUTDrawFeedAD extends TOUTFeedAD
{
        public TOUTDrawFeedAD( TTDrawFeedAd data )
        {
            super( data );
        }

        @Override
        public int getADType()
        {
            return 4;
        }
}
