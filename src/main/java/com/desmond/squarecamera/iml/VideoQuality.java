/*
 * Empty marker annotation that RetentionPolicy.SOURCE drops at compilation.
 */
package com.desmond.squarecamera.iml;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VideoQuality {
}
