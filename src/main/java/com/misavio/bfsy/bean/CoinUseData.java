/*
 * Empty class: it declares no fields or methods.
 */
package com.misavio.bfsy.bean;

public class CoinUseData {
}
