/*
 * Subclasses the androidx FileProvider with no behaviour of its own.
 */
package maa.rallador_vaporwave_wallpapers.Utils;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {}
