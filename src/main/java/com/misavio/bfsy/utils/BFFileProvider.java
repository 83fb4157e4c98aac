/*
 * Subclasses FileProvider unchanged, so all behaviour comes from FileProvider itself.
 */
package com.misavio.bfsy.utils;

import android.support.v4.content.FileProvider;

public class BFFileProvider extends FileProvider {

}
