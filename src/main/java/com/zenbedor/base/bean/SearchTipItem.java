/*
 * Carries just the suggested text, in name.
 */
package com.zenbedor.base.bean;

/**
 * A search suggestion.
 */
public class SearchTipItem extends CommonItem {

    private static final long serialVersionUID = 1L;

    public String name;
}
