/*
 * Namespace URI that the custom layouts use to look up their XML attributes.
 */
package com.melnemex.common.layout;

public interface Constants {
	String NAMESPACE = "http://www.melnemex.com/android/widgets";

}
