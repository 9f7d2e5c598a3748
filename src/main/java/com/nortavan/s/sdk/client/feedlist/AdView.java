package com.nortavan.s.sdk.client.feedlist;

import com.nortavan.s.sdk.client.data.AdData;

/**
 * A feed-list ad that the SDK renders itself (a template ad).
 */
public interface AdView extends AdData {
}
