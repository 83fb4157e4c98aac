package com.misavio.bfsy.utils;

/**
 * Declares an empty class with no fields or methods.
 */
public class DBUtil {

}
