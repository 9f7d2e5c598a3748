package com.zenbedor.ui.weixin;

import java.io.Serializable;

/**
 * An article pushed to the app: the page to open and its title.
 */
public class WebItem implements Serializable {

    /**
     * The fixed id keeps the serialized form stable for an object passed in an Intent or Bundle.
     */
    private static final long serialVersionUID = 1L;

    public String url;
    public String title;
}
