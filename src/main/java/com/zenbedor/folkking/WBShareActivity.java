/*
 * Declares an empty class with no fields or methods.
 */
package com.zenbedor.folkking;

public class WBShareActivity{
}
