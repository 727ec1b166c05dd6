/*
 * Subclasses the support library FileProvider unchanged, so it has its own class name.
 */
package com.belnofen.mirror.magic.n;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
