package com.baidu.mobad.feeds;

/** Stand-in for the Baidu feed ad SDK's request settings; the stand-in keeps none of them. */
public class RequestParameters {

    public static class Builder {
        public Builder confirmDownloading(boolean confirm) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
